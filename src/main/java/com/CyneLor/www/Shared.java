/*
 * Static helpers with no state: URL-encoding of request values, conversion between a count of
 * seconds and "H:MM:SS" text or its separate parts, a numeric check used by the three-part parser,
 * and an MD5 hex digest.
 */
package com.CyneLor.www;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Shared {
    /**
     * URL-encodes typed text for a request value, so that '&', '=', '+', '%' and '#' reach the
     * server as typed.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were unsupported the text would be returned unencoded.
            return text;
        }
    }

    /**
     * Hours are not padded or limited, so 3725 gives "1:02:05" and 90000 gives "25:00:00".
     */
    public static String convertToTime(double Seconds) {
        // Rounded first, so 119.7 gives "0:02:00" rather than 60 seconds.
        Seconds = Math.round(Seconds);
        long hour = 0;
        if (Seconds >= 3600) {
            hour = (long)Math.floor(Seconds/3600);
            Seconds = Seconds - (3600 * hour);
        }
        long min = 0;
        if (Seconds >= 60) {
            min = (long)Math.floor(Seconds/60);
            Seconds = Seconds - (60 * min);
        }
        long sec = Math.round(Seconds);
        // Padding with spaces then replacing them with zeros keeps minutes and seconds at two
        // digits, for example 5 becomes "05".
        String time = String.valueOf(hour) + ":" + String.format("%2s", min).replace(' ', '0') + ":" + String.format("%2s", sec).replace(' ', '0');
        return time;
    }
    /**
     * Whole hours only, without rounding: 7199 gives "1" and anything below 3600 gives "0".
     */
    public static String getHoursFromTime(double Seconds) {
        long hour = 0;
        if (Seconds >= 3600) {
            hour = (long)Math.floor(Seconds/3600);
            Seconds = Seconds - (3600 * hour);
        }
        return String.valueOf(hour);
    }
    public static String getMinutesFromTime(double Seconds) {
        // Input is always in seconds, we are going to truncate the hours
        long hour = 0;
        if (Seconds >= 3600) {
            hour = (long)Math.floor(Seconds/3600);
            Seconds = Seconds - (3600 * hour);
        }
        long min = 0;
        if (Seconds >= 60) {
            min = (long)Math.floor(Seconds/60);
        }
        // Minutes within the hour, two digits: 3725 gives "02".
        return String.format("%2s", min).replace(' ', '0');
    }
    public static String getSecondsFromTime(double Seconds) {
        // Input is always in seconds, we are going to truncate the hours
        long hour = 0;
        if (Seconds >= 3600) {
            hour = (long)Math.floor(Seconds/3600);
            Seconds = Seconds - (3600 * hour);
        }
        long min = 0;
        if (Seconds >= 60) {
            min = (long)Math.floor(Seconds/60);
            Seconds = Seconds - (60 * min);
        }
        long sec = Math.round(Seconds);
        // Seconds within the minute, rounded and two digits: 3725 gives "05".
        return String.format("%2s", sec).replace(' ', '0');
    }
    public static void convertToTime(double Seconds, String Hour, String Min, String Sec) {
        long hour = 0;
        if (Seconds >= 3600) {
            hour = (long)Math.floor(Seconds/3600);
            Seconds = Seconds - (3600 * hour);
        }
        long min = 0;
        if (Seconds >= 60) {
            min = (long)Math.floor(Seconds/60);
            Seconds = Seconds - (60 * min);
        }
        long sec = Math.round(Seconds);
        Hour = String.valueOf(hour);
        Min = String.valueOf(min);
        Sec = String.valueOf(sec);
    }
    public static double convertToSeconds(String Time) {
        // "1:02:05" gives 3725, "2:05" gives 125 and "5" gives 5; four or more parts leave all
        // three at zero, so the result is 0.
        String[] TimeParts = Time.split(":");
        double Seconds = 0;
        double Hour = 0;
        double Min = 0;
        double Sec = 0;
        if (TimeParts.length == 3) {
            // A part that is not a number, including an empty one such as in "" or "1::5", makes
            // Double.valueOf throw NumberFormatException.
            Hour = Double.valueOf(TimeParts[0]);
            Min = Double.valueOf(TimeParts[1]);
            Sec = Double.valueOf(TimeParts[2]);
        } else if (TimeParts.length == 2) {
            Min = Double.valueOf(TimeParts[0]);
            Sec = Double.valueOf(TimeParts[1]);
        } else if (TimeParts.length == 1) {
            Sec = Double.valueOf(TimeParts[0]);
        }
        Seconds = (Hour * 3600) + (Min * 60) + Sec;
        return Seconds;
    }
    public static double convertToSeconds(String Hour, String Min, String Sec) {
        // Non-numeric parts count as zero

        double Seconds = 0;
        double _Hour = 0;
        double _Min = 0;
        double _Sec = 0;

        if (isNumeric(Hour)) {
            _Hour = Double.valueOf(Hour);
        }
        if (isNumeric(Min)) {
            _Min = Double.valueOf(Min);
        }
        if (isNumeric(Sec)) {
            _Sec = Double.valueOf(Sec);
        }

        // For example ("1", "x", "5") gives 3600 + 0 + 5 = 3605.
        Seconds = (_Hour * 3600) + (_Min * 60) + _Sec;
        return Seconds;
    }
    public static boolean isNumeric(String str) {
        try {
            // Double.parseDouble accepts surrounding spaces, exponent forms and "NaN" or
            // "Infinity", so those all count as numeric.
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public static String getMD5(String str){
        StringBuffer MD5Hash = new StringBuffer();
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform's default charset to turn the string into bytes before hashing.
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();


            for (int i = 0; i < messageDigest.length; i++) {
                // The 0xFF mask stops negative bytes from sign-extending, and the loop pads to two
                // characters, giving 32 lowercase hex digits in all.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                MD5Hash.append(h);
            }
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If MD5 is not available the buffer is still empty, so an empty string is returned.
        return MD5Hash.toString();
    }
}
