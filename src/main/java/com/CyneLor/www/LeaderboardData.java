/*
 * Holds one leaderboard row as plain strings. LeaderboardAdapter parses Total as a number and
 * compares IsUser and IsPicture with flag strings such as "0".
 */
package com.CyneLor.www;

class LeaderboardData {
    String Name;
    String Position;
    String Total;
    String Link;
    String Image;
    String MaxValue;
    String IsUser;
    String IsTeam;
    String IsPicture;

    public LeaderboardData(String name, String position, String total, String linkcode, String image, String maxValue, String isUser, String isTeam, String isPicture){
        Name = name;
        Position = position;
        Total = total;
        Link = linkcode;
        Image = image;
        MaxValue = maxValue;
        IsUser = isUser;
        IsTeam = isTeam;
        IsPicture = isPicture;
    }
}
