/*
 * Renders leaderboard rows: each shows position, name, a formatted total, a bar whose width is
 * proportional to the total against a shared maximum, a tint chosen by the row's user flag, and an
 * avatar. getView does all the binding. drawInitial and intToARGB build a coloured initials badge,
 * which is used both when a row has no picture and when Picasso fails to load one. CircleTransform
 * crops loaded pictures into a circle. Because each position has its own view type, a row is
 * filled once, when first inflated, and is then reused only for that same position.
 */
package com.CyneLor.www;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

class LeaderboardAdapter implements android.widget.ListAdapter {
    Context context;
    ArrayList<LeaderboardData> arrayList;
    /**
     * Largest total on the board; bar widths are scaled so that this value spans the available
     * width.
     */
    double _max;
    /**
     * "1" rounds totals to whole numbers; any other value rounds them to two decimals.
     */
    String _isRounding;

    public LeaderboardAdapter(Context context, ArrayList<LeaderboardData> arrayList, double max, String isRounding){
        this.arrayList = arrayList;
        this.context = context;
        this._max = max;
        this._isRounding = isRounding;
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Observers are not kept, so this adapter never signals data changes to the list.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index boxed as an Integer rather than the LeaderboardData stored at that
        // index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //get the current Data item
        final LeaderboardData leaderboard = arrayList.get(position);

        double pixelsPerUnit = 0;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        //screen width left for the graph bar (minus 80dp), scaled to the maximum value
        Resources r = context.getResources();
        float px = 80 * (r.getDisplayMetrics().density);
        // Example: 1080 px screen at density 3 leaves 1080 - 240 = 840 px; with _max 420 that is 2
        // px per unit, so a total of 100 gets a 200 px bar.
        pixelsPerUnit = (metrics.widthPixels - px) / _max;

        //rows are only filled in when first inflated; every position has its own view type
        if(convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.list_leaderboard, null);
            // Attaching a listener marks the row clickable, so taps end in this empty handler
            // instead of being passed on as list item clicks.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                }
            });

            TextView columnOne = (TextView) convertView.findViewById(R.id.list_pos);
            TextView columnTwo = (TextView) convertView.findViewById(R.id.list_user);
            TextView columnStat = (TextView) convertView.findViewById(R.id.list_total);
            final ImageView columnFour = (ImageView) convertView.findViewById(R.id.list_image);
            TextView columnThree = (TextView) convertView.findViewById(R.id.list_graph);

            //set the textviews with sended data
            columnOne.setText(leaderboard.Position);
            columnTwo.setText(leaderboard.Name);


            //format
            double val = Double.parseDouble(leaderboard.Total);
            // Example: with "1", 12.6 becomes 13.0; otherwise 12.345 becomes
            // Math.round(1234.5)/100 = 12.35.
            if(_isRounding.equals("1"))
                val = Math.round(val);
            else
                val = Math.round(val*100)/ (double)100;
            // Formatting uses the device locale's grouping and decimal marks, so 1234.5 shows as
            // "1,234.5" in an English locale.
            columnStat.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(val));

            // The bar width uses the unrounded total, so it can differ slightly from the number
            // shown.
            columnThree.setWidth((int) Math.round(Double.valueOf(leaderboard.Total) * pixelsPerUnit));

            // The alpha byte 1A gives roughly 10% opacity. IsUser "0" selects red, "2" selects
            // green, and any other value keeps blue.
            int _backColor = Color.parseColor("#1A0000FF");
            if(leaderboard.IsUser.equals("0"))
                _backColor = Color.parseColor("#1AFF0000");
            else if(leaderboard.IsUser.equals("2"))
                _backColor = Color.parseColor("#1A00FF00");

            columnThree.setBackgroundColor(_backColor);

            // Takes the first letter of the name plus the first letter of its second
            // space-separated word, so "alpha beta" gives "AB". A double space leaves an empty
            // second part, so only one letter is used.
            String fullLetter  = "";
            if(leaderboard.Name.length() > 0) {
                fullLetter = leaderboard.Name.substring(0, 1).toUpperCase();
                String[] nameParts = leaderboard.Name.split(" ");
                if (nameParts.length > 1) {
                    if (nameParts[1].length() > 0) {
                        fullLetter += nameParts[1].substring(0, 1).toUpperCase();
                    }
                }
            }
            final String finalLetter = fullLetter;

            // Any IsPicture value other than "0" tries to load an image.
            if(leaderboard.IsPicture.equals("0")){ //Letter
                drawInitial(finalLetter, columnFour);
            }
            else { //Picture
                // fit() resizes the picture to the ImageView's bounds, and the circle crop is
                // applied to the loaded bitmap.
                Picasso.with(context)
                        .load("https://s3.amazonaws.com/crpictures/" +leaderboard.Image)
                        .transform(new CircleTransform())
                        .fit()
                        .into(columnFour, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // A failed load falls back to the same initials badge used for
                                // rows without a picture.
                                drawInitial(finalLetter, columnFour);
                            }
                        });
            }

        }

        // A recycled view is returned untouched, because its content already belongs to this
        // position.
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * One view type per row, which matches getItemViewType returning the position.
     */
    @Override
    public int getViewTypeCount() {
        return arrayList.size();
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when arrayList has no entries.
        return false;
    }

    /**
     * Draws a 40x40 px filled circle, coloured from the letters, with the letters centred in white
     * on top.
     */
    public static void drawInitial(String fullLetter, ImageView columnFour){
        Bitmap tempBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The colour depends only on the letters, not on the row, so equal initials share a
        // colour.
        String hexC = intToARGB(Shared.getMD5(fullLetter).hashCode());
        // intToARGB drops leading zeros, so short results are left-padded with "f". For example,
        // 0x000A0B0C gives "88abc" (5 chars), which is padded with "fff" to "fff88abc", an opaque
        // colour. Any parse failure falls back to light grey.
        String hexColor = "ffffffff".substring(hexC.length()) + hexC;
        try {
            p.setColor(Color.parseColor("#"+hexColor));
        }  catch (Exception e) {
            p.setColor(Color.parseColor("#d3d3d3d3"));
        }
        // Centre (20,20) with radius 20 fills the whole bitmap.
        tempCanvas.drawCircle(20, 20, 20, p);
        p.setTextSize(24);
        p.setColor(Color.parseColor("#FFFFFF"));
        p.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent+ascent moves the baseline down until
        // the glyphs are vertically centred.
        tempCanvas.drawText(fullLetter, tempCanvas.getWidth()/2, (int)((tempCanvas.getHeight()/2) - ((p.descent() + p.ascent()) / 2)) , p);
        columnFour.setImageBitmap(tempBitmap);
    }

    /**
     * Uses only the low three bytes and prefixes an "88" alpha. Each byte yields one or two hex
     * digits, so the result is 5 to 8 characters long.
     */
    public static String intToARGB (int num) {
        return "88" +
                Integer.toHexString((num >> 16) & 0xFF) +
                Integer.toHexString((num >> 8) & 0xFF) +
                Integer.toHexString(num & 0xFF);

    }

    /**
     * A Picasso transformation that crops the centred square, paints it as a circle through a
     * shader, and outlines it with a faint dark ring and, optionally, a white separator ring.
     */
    class CircleTransform implements Transformation {
        boolean mCircleSeparator = false;

        public CircleTransform() {
            this.mCircleSeparator = false;
        }

        public CircleTransform(boolean circleSeparator) {
            mCircleSeparator = circleSeparator;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Example: a 200x100 source gives size 100, x = 50, y = 0, cutting the middle square.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself when nothing is cropped. Picasso expects
            // the source to be recycled only when a different bitmap is returned.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setShader(shader);
            // The radius is 1 px less than half the size, so the 1 px outline stays inside the
            // bitmap.
            float r = size/2f-1;
            canvas.drawCircle(size/2f, size/2f, r, paint);
            Paint paint2 = new Paint();
            paint2.setStyle(Paint.Style.STROKE);
            // Alpha 84 of 255 gives about a third-opaque black.
            paint2.setColor(Color.argb(84, 0, 0, 0));
            paint2.setAntiAlias(true);
            paint2.setStrokeWidth(1);
            canvas.drawCircle(size/2f, size/2f, r, paint2);

            if (mCircleSeparator) {
                paint2.setColor(Color.parseColor("#ffffff"));
                paint2.setStrokeWidth(4);
                // The 4 px stroke is centred 1 px beyond the bitmap's half-width, so only its
                // inner part is visible.
                canvas.drawCircle(size/2f, size/2f, size/2f+1, paint2);
            }

            // The square copy can be freed once it has been painted into the new bitmap.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key for caching, and it is the same whether or not the separator
            // is drawn.
            return "circle";
        }
    }
}
