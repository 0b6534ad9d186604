/*
 * Estimates steps from minutes of a timed activity, and minutes from steps, using a fixed
 * per-minute step rate for each activity. A static initializer fills five lookup maps once, when
 * the class loads: a full activity list keyed 0–126, a shorter common list keyed 0–58, two maps
 * that translate between a common-list position and a full-list key written as a decimal string,
 * and the step rates keyed by that same string. GetSteps and GetMinutes multiply or divide by a
 * rate, GetRow turns either kind of reference into a number, and GetName turns a full-list key
 * back into its label. Missing keys give 0 or an empty string rather than an exception.
 */
package com.CyneLor.www;

import java.util.HashMap;
import java.util.Map;

/*
|--------------------------------------------------------------------------
| Conversion of activity to steps
|--------------------------------------------------------------------------
|
| Time based activities are converted to steps using an estimated number of
| steps per minute for each activity.
|
*/

public class StepConversion {

    /**
     * Holds 127 entries with consecutive keys 0–126, where key 0 is the placeholder label. The
     * same numbers, written as strings, are the keys of IndexSteps and the input accepted by
     * GetName.
     */
    public static Map<Integer, String> RowName = new HashMap<Integer, String>();  //Name - row index
    /**
     * Holds 59 entries keyed 0–58. Each label is a copy of a RowName label, so a renamed activity
     * has to be changed in both maps.
     */
    public static Map<Integer, String> RowNameCommon = new HashMap<Integer, String>();  //Name of common activities - row index
    /**
     * Maps a position in RowNameCommon to the RowName key of the same activity. For example, 22
     * ("Jogging") maps to "55", which is Jogging in RowName.
     */
    public static Map<Integer, String> RowIndex = new HashMap<Integer, String>();  //row index (original table row) - index row
    /**
     * Holds the exact inverse of RowIndex. GetRow reads it when type is 7, so an entry added to
     * one map needs its mirror in the other.
     */
    public static Map<String, Integer> IndexRow = new HashMap<String, Integer>();  //index row - row index
    /**
     * Each value is the number of steps counted per minute of that activity. Keys are strings, so
     * a lookup must use the plain decimal form: "55" matches, while "055" or " 55" do not.
     */
    public static Map<String, Integer> IndexSteps = new HashMap<String, Integer>();  //index row - steps
    
    /**
     * Runs once, when the class is first used, so every map is filled before any static method can
     * read it. Adding an activity means adding a RowName label and an IndexSteps rate under the
     * same number. If it belongs in the common list, it also needs a RowNameCommon label plus
     * matching RowIndex and IndexRow entries.
     */
    static
    {
        //Name and row index
        RowName.put(0, "-- Select --");
        // Labels from key 1 onward are in alphabetical order, and no key is skipped up to 126.
        RowName.put(1, "Aerobic dancing class");
        RowName.put(2, "Aerobic fitness class");
        RowName.put(3, "Aerobics, low impact");
        RowName.put(4, "Aerobics, step");
        RowName.put(5, "Backpacking");
        RowName.put(6, "Badminton, casual");
        RowName.put(7, "Badminton, competitive");
        RowName.put(8, "Ballet dancing");
        RowName.put(9, "Baseball");
        RowName.put(10, "Basketball, game");
        RowName.put(11, "Basketball, recreational");
        RowName.put(12, "Bicycling, easy pace");
        RowName.put(13, "Bicycling, moderate pace");
        RowName.put(14, "Bicycling, vigorous pace");
        RowName.put(15, "Billiards/pool");
        RowName.put(16, "Bowling");
        RowName.put(17, "Bowling, video");
        RowName.put(18, "Boxing, non-competitive");
        RowName.put(19, "Boxing, competitive");
        RowName.put(20, "Calisthenics");
        RowName.put(21, "Canoeing");
        RowName.put(22, "Cheerleading");
        RowName.put(23, "Children's playground game");
        RowName.put(24, "Circuit training");
        RowName.put(25, "Climbing, rock / mountain");
        RowName.put(26, "Cooking");
        RowName.put(27, "Croquet");
        RowName.put(28, "Dancing, class");
        RowName.put(29, "Dancing, salsa/country/swing");
        RowName.put(30, "Dancing");
        RowName.put(31, "Drill team");
        RowName.put(32, "Electronic sports");
        RowName.put(33, "Elliptical trainer");
        RowName.put(34, "Fencing");
        RowName.put(35, "Firewood-carrying/chopping");
        RowName.put(36, "Fishing");
        RowName.put(37, "Football");
        RowName.put(38, "Frisbee");
        RowName.put(39, "Gardening");
        RowName.put(40, "Golf, carrying clubs");
        RowName.put(41, "Golf, powered cart");
        RowName.put(42, "Grocery shopping");
        RowName.put(43, "Gymnastics");
        RowName.put(44, "Handball");
        RowName.put(45, "Hiking");
        RowName.put(46, "Hiking, orienteering");
        RowName.put(47, "Hockey, field and ice");
        RowName.put(48, "Home /auto repair");
        RowName.put(49, "Horseback riding");
        RowName.put(50, "Horseshoes");
        RowName.put(51, "Housework, light");
        RowName.put(52, "Ice skating, general");
        RowName.put(53, "Ice skating, moderate");
        RowName.put(54, "In-line skating");
        RowName.put(55, "Jogging");
        RowName.put(56, "Judo & Karate");
        RowName.put(57, "Jumping rope, fast");
        RowName.put(58, "Jumping rope, moderate");
        RowName.put(59, "Kayaking");
        RowName.put(60, "Kickball");
        RowName.put(61, "Kickboxing");
        RowName.put(62, "Lacrosse");
        RowName.put(63, "Miniature golf");
        RowName.put(64, "Mopping");
        RowName.put(65, "Mowing lawn");
        RowName.put(66, "Painting(a room)");
        RowName.put(67, "Pilates");
        RowName.put(68, "Punching bag");
        RowName.put(69, "Raking lawn/leaves");
        RowName.put(70, "Racquetball, casual");
        RowName.put(71, "Racquetball, competitive");
        RowName.put(72, "Rock climbing");
        RowName.put(73, "Rollerblading");
        RowName.put(74, "Rowing");
        RowName.put(75, "Rowing machine");
        RowName.put(76, "Rugby");
        RowName.put(77, "Running, 12-minute mile");
        RowName.put(78, "Running, 10-minute mile");
        RowName.put(79, "Running, 8-minute mile");
        RowName.put(80, "Sailing, boat and board");
        RowName.put(81, "Scrubbing floors");
        RowName.put(82, "Scuba Diving");
        RowName.put(83, "Shopping");
        RowName.put(84, "Shoveling snow");
        RowName.put(85, "Skateboarding");
        RowName.put(86, "Skeeball");
        RowName.put(87, "Skiing, light / moderate");
        RowName.put(88, "Skiing, cross-country");
        RowName.put(89, "Sledding");
        RowName.put(90, "Snowboarding");
        RowName.put(91, "Snowmobiling");
        RowName.put(92, "Snowshoeing");
        RowName.put(93, "Soccer, recreational");
        RowName.put(94, "Soccer, competitive");
        RowName.put(95, "Softball");
        RowName.put(96, "Spinning");
        RowName.put(97, "Squash");
        RowName.put(98, "Stair climbing, machine");
        RowName.put(99, "Stair climbing, down stairs");
        RowName.put(100, "Stair climbing, up stairs");
        RowName.put(101, "Stretching");
        RowName.put(102, "Surfing");
        RowName.put(103, "Swimming, backstroke");
        RowName.put(104, "Swimming, butterfly");
        RowName.put(105, "Swimming, freestyle");
        RowName.put(106, "Swimming, leisure");
        RowName.put(107, "Swimming, treading water");
        RowName.put(108, "Table tennis");
        RowName.put(109, "Tae Bo");
        RowName.put(110, "Tae Kwon Do");
        RowName.put(111, "Tai Chi");
        RowName.put(112, "Tennis");
        RowName.put(113, "Trampoline");
        RowName.put(114, "Vacuuming");
        RowName.put(115, "Volleyball");
        RowName.put(116, "Walking, stroll");
        RowName.put(117, "Walking, average");
        RowName.put(118, "Washing a car");
        RowName.put(119, "Water aerobics");
        RowName.put(120, "Water polo");
        RowName.put(121, "Water skiing");
        RowName.put(122, "Waxing a car");
        RowName.put(123, "Weight lifting");
        RowName.put(124, "Wrestling");
        RowName.put(125, "Yard work");
        RowName.put(126, "Yoga");
        
        //Name of common activities and row index
        RowNameCommon.put(0, "-- Select --");
        // Common positions 1–58 list the activities in the same alphabetical order as their
        // RowName keys. Because of this, the RowIndex values below rise steadily as the position
        // rises.
        RowNameCommon.put(1, "Aerobic fitness class");
        RowNameCommon.put(2, "Aerobics, low impact");
        RowNameCommon.put(3, "Basketball, recreational");
        RowNameCommon.put(4, "Bicycling, easy pace");
        RowNameCommon.put(5, "Bicycling, moderate pace");
        RowNameCommon.put(6, "Bicycling, vigorous pace");
        RowNameCommon.put(7, "Bowling");
        RowNameCommon.put(8, "Boxing, non-competitive");
        RowNameCommon.put(9, "Calisthenics");
        RowNameCommon.put(10, "Circuit training");
        RowNameCommon.put(11, "Dancing");
        RowNameCommon.put(12, "Elliptical trainer");
        RowNameCommon.put(13, "Gardening");
        RowNameCommon.put(14, "Golf, carrying clubs");
        RowNameCommon.put(15, "Golf, powered cart");
        RowNameCommon.put(16, "Handball");
        RowNameCommon.put(17, "Hiking");
        RowNameCommon.put(18, "Hockey, field and ice");
        RowNameCommon.put(19, "Horseback riding");
        RowNameCommon.put(20, "Housework, light");
        RowNameCommon.put(21, "Ice skating, general");
        RowNameCommon.put(22, "Jogging");
        RowNameCommon.put(23, "Judo & Karate");
        RowNameCommon.put(24, "Jumping rope, fast");
        RowNameCommon.put(25, "Jumping rope, moderate");
        RowNameCommon.put(26, "Kayaking");
        RowNameCommon.put(27, "Kickboxing");
        RowNameCommon.put(28, "Mowing lawn");
        RowNameCommon.put(29, "Pilates");
        RowNameCommon.put(30, "Punching bag");
        RowNameCommon.put(31, "Racquetball, casual");
        RowNameCommon.put(32, "Rock climbing");
        RowNameCommon.put(33, "Rowing machine");
        RowNameCommon.put(34, "Running, 12-minute mile");
        RowNameCommon.put(35, "Running, 10-minute mile");
        RowNameCommon.put(36, "Running, 8-minute mile");
        RowNameCommon.put(37, "Sailing, boat and board");
        RowNameCommon.put(38, "Skiing, light / moderate");
        RowNameCommon.put(39, "Skiing, cross-country");
        RowNameCommon.put(40, "Snowboarding");
        RowNameCommon.put(41, "Snowshoeing");
        RowNameCommon.put(42, "Soccer, recreational");
        RowNameCommon.put(43, "Softball");
        RowNameCommon.put(44, "Spinning");
        RowNameCommon.put(45, "Squash");
        RowNameCommon.put(46, "Stair climbing, machine");
        RowNameCommon.put(47, "Stretching");
        RowNameCommon.put(48, "Surfing");
        RowNameCommon.put(49, "Swimming, leisure");
        RowNameCommon.put(50, "Tennis");
        RowNameCommon.put(51, "Vacuuming");
        RowNameCommon.put(52, "Volleyball");
        RowNameCommon.put(53, "Walking, average");
        RowNameCommon.put(54, "Water aerobics");
        RowNameCommon.put(55, "Water skiing");
        RowNameCommon.put(56, "Weight lifting");
        RowNameCommon.put(57, "Yard work");
        RowNameCommon.put(58, "Yoga");
        
        
        //row index and index row
        RowIndex.put(0, "0");
        // Maps position 1 to "2", the RowName key of "Aerobic fitness class". Each line here can
        // be checked the same way: the RowNameCommon label at the left key must equal the RowName
        // label at the right value.
        RowIndex.put(1, "2");
        RowIndex.put(2, "3");
        RowIndex.put(3, "11");
        RowIndex.put(4, "12");
        RowIndex.put(5, "13");
        RowIndex.put(6, "14");
        RowIndex.put(7, "16");
        RowIndex.put(8, "18");
        RowIndex.put(9, "20");
        RowIndex.put(10, "24");
        RowIndex.put(11, "30");
        RowIndex.put(12, "33");
        RowIndex.put(13, "39");
        RowIndex.put(14, "40");
        RowIndex.put(15, "41");
        RowIndex.put(16, "44");
        RowIndex.put(17, "45");
        RowIndex.put(18, "47");
        RowIndex.put(19, "49");
        RowIndex.put(20, "51");
        RowIndex.put(21, "52");
        RowIndex.put(22, "55");
        RowIndex.put(23, "56");
        RowIndex.put(24, "57");
        RowIndex.put(25, "58");
        RowIndex.put(26, "59");
        RowIndex.put(27, "61");
        RowIndex.put(28, "65");
        RowIndex.put(29, "67");
        RowIndex.put(30, "68");
        RowIndex.put(31, "70");
        RowIndex.put(32, "72");
        RowIndex.put(33, "75");
        RowIndex.put(34, "77");
        RowIndex.put(35, "78");
        RowIndex.put(36, "79");
        RowIndex.put(37, "80");
        RowIndex.put(38, "87");
        RowIndex.put(39, "88");
        RowIndex.put(40, "90");
        RowIndex.put(41, "92");
        RowIndex.put(42, "93");
        RowIndex.put(43, "95");
        RowIndex.put(44, "96");
        RowIndex.put(45, "97");
        RowIndex.put(46, "98");
        RowIndex.put(47, "101");
        RowIndex.put(48, "102");
        RowIndex.put(49, "106");
        RowIndex.put(50, "112");
        RowIndex.put(51, "114");
        RowIndex.put(52, "115");
        RowIndex.put(53, "117");
        RowIndex.put(54, "119");
        RowIndex.put(55, "121");
        RowIndex.put(56, "123");
        RowIndex.put(57, "125");
        RowIndex.put(58, "126");

        IndexRow.put("0", 0);
        // Each line mirrors one RowIndex line with key and value swapped. For example, "2" maps to
        // 1, so a round trip through both maps returns the starting value.
        IndexRow.put("2", 1);
        IndexRow.put("3", 2);
        IndexRow.put("11", 3);
        IndexRow.put("12", 4);
        IndexRow.put("13", 5);
        IndexRow.put("14", 6);
        IndexRow.put("16", 7);
        IndexRow.put("18", 8);
        IndexRow.put("20", 9);
        IndexRow.put("24", 10);
        IndexRow.put("30", 11);
        IndexRow.put("33", 12);
        IndexRow.put("39", 13);
        IndexRow.put("40", 14);
        IndexRow.put("41", 15);
        IndexRow.put("44", 16);
        IndexRow.put("45", 17);
        IndexRow.put("47", 18);
        IndexRow.put("49", 19);
        IndexRow.put("51", 20);
        IndexRow.put("52", 21);
        IndexRow.put("55", 22);
        IndexRow.put("56", 23);
        IndexRow.put("57", 24);
        IndexRow.put("58", 25);
        IndexRow.put("59", 26);
        IndexRow.put("61", 27);
        IndexRow.put("65", 28);
        IndexRow.put("67", 29);
        IndexRow.put("68", 30);
        IndexRow.put("70", 31);
        IndexRow.put("72", 32);
        IndexRow.put("75", 33);
        IndexRow.put("77", 34);
        IndexRow.put("78", 35);
        IndexRow.put("79", 36);
        IndexRow.put("80", 37);
        IndexRow.put("87", 38);
        IndexRow.put("88", 39);
        IndexRow.put("90", 40);
        IndexRow.put("92", 41);
        IndexRow.put("93", 42);
        IndexRow.put("95", 43);
        IndexRow.put("96", 44);
        IndexRow.put("97", 45);
        IndexRow.put("98", 46);
        IndexRow.put("101", 47);
        IndexRow.put("102", 48);
        IndexRow.put("106", 49);
        IndexRow.put("112", 50);
        IndexRow.put("114", 51);
        IndexRow.put("115", 52);
        IndexRow.put("117", 53);
        IndexRow.put("119", 54);
        IndexRow.put("121", 55);
        IndexRow.put("123", 56);
        IndexRow.put("125", 57);
        IndexRow.put("126", 58);


        //index row and steps
        IndexSteps.put("0", 0);    //nothing
        // A rate of 127 means 10 minutes of this activity count as 1270 steps in GetSteps.
        IndexSteps.put("1", 127);    //Aerobic dancing class
        IndexSteps.put("2", 181);    //Aerobic fitness class
        IndexSteps.put("3", 125);    //Aerobics, low impact
        IndexSteps.put("4", 153);    //Aerobics, step
        IndexSteps.put("5", 181);    //Backpacking
        IndexSteps.put("6", 131);    //Badminton, casual
        IndexSteps.put("7", 203);    //Badminton, competitive
        IndexSteps.put("8", 120);    //Ballet dancing
        IndexSteps.put("9", 130);    //Baseball
        IndexSteps.put("10", 145);    //Basketball, game
        IndexSteps.put("11", 130);    //Basketball, recreational
        IndexSteps.put("12", 130);    //Bicycling, easy pace
        IndexSteps.put("13", 170);    //Bicycling, moderate pace
        IndexSteps.put("14", 200);    //Bicycling, vigorous pace
        IndexSteps.put("15", 76);    //Billiards/pool
        IndexSteps.put("16", 71);    //Bowling
        IndexSteps.put("17", 61);    //Bowling, video
        IndexSteps.put("18", 131);    //Boxing, non-competitive
        IndexSteps.put("19", 222);    //Boxing, competitive
        IndexSteps.put("20", 106);    //Calisthenics
        IndexSteps.put("21", 91);    //Canoeing
        IndexSteps.put("22", 100);    //Cheerleading
        IndexSteps.put("23", 136);    //Children's playground game
        IndexSteps.put("24", 199);    //Circuit training
        IndexSteps.put("25", 270);    //Climbing, rock / mountain
        IndexSteps.put("26", 61);    //Cooking
        IndexSteps.put("27", 76);    //Croquet
        IndexSteps.put("28", 109);    //Dancing, class
        IndexSteps.put("29", 109);    //Dancing, salsa/country/swing
        IndexSteps.put("30", 109);    //Dancing
        IndexSteps.put("31", 153);    //Drill team
        IndexSteps.put("32", 91);    //Electronic sports
        IndexSteps.put("33", 203);    //Elliptical trainer
        IndexSteps.put("34", 182);    //Fencing
        IndexSteps.put("35", 60);    //Firewood-carrying/chopping
        IndexSteps.put("36", 91);    //Fishing
        IndexSteps.put("37", 199);    //Football (same as Circuit training)
        IndexSteps.put("38", 91);    //Frisbee
        IndexSteps.put("39", 80);    //Gardening
        IndexSteps.put("40", 109);    //Golf, carrying clubs
        IndexSteps.put("41", 80);    //Golf, powered cart
        IndexSteps.put("42", 67);    //Grocery shopping
        IndexSteps.put("43", 121);    //Gymnastics
        // Handball here and Squash below share the largest rate, 348. That rate bounds how large a
        // duration GetSteps can multiply before its int result wraps past Integer.MAX_VALUE, at
        // roughly 6.17 million minutes.
        IndexSteps.put("44", 348);    //Handball
        IndexSteps.put("45", 172);    //Hiking
        IndexSteps.put("46", 232);    //Hiking, orienteering
        IndexSteps.put("47", 240);    //Hockey, field and ice
        IndexSteps.put("48", 91);    //Home /auto repair
        IndexSteps.put("49", 90);    //Horseback riding
        IndexSteps.put("50", 71);    //Horseshoes
        IndexSteps.put("51", 72);    //Housework, light
        IndexSteps.put("52", 84);    //Ice skating, general
        IndexSteps.put("53", 122);    //Ice skating, moderate
        IndexSteps.put("54", 190);    //In-line skating
        IndexSteps.put("55", 181);    //Jogging
        IndexSteps.put("56", 236);    //Judo & Karate
        IndexSteps.put("57", 300);    //Jumping rope, fast
        IndexSteps.put("58", 250);    //Jumping rope, moderate
        IndexSteps.put("59", 152);    //Kayaking
        IndexSteps.put("60", 212);    //Kickball
        IndexSteps.put("61", 290);    //Kickboxing
        IndexSteps.put("62", 242);    //Lacrosse
        IndexSteps.put("63", 91);    //Miniature golf
        IndexSteps.put("64", 60);    //Mopping
        IndexSteps.put("65", 120);    //Mowing lawn
        IndexSteps.put("66", 78);    //Painting(a room)
        IndexSteps.put("67", 91);    //Pilates
        IndexSteps.put("68", 180);    //Punching bag
        IndexSteps.put("69", 121);    //Raking lawn/leaves
        IndexSteps.put("70", 181);    //Racquetball, casual
        IndexSteps.put("71", 254);    //Racquetball, competitive
        IndexSteps.put("72", 244);    //Rock climbing
        IndexSteps.put("73", 156);    //Rollerblading
        IndexSteps.put("74", 147);    //Rowing
        IndexSteps.put("75", 212);    //Rowing machine
        IndexSteps.put("76", 303);    //Rugby
        IndexSteps.put("77", 178);    //Running, 12-minute mile
        IndexSteps.put("78", 222);    //Running, 10-minute mile
        IndexSteps.put("79", 278);    //Running, 8-minute mile
        IndexSteps.put("80", 91);    //Sailing, boat and board
        IndexSteps.put("81", 71);    //Scrubbing floors
        IndexSteps.put("82", 203);    //Scuba Diving
        IndexSteps.put("83", 70);    //Shopping
        IndexSteps.put("84", 145);    //Shoveling snow
        IndexSteps.put("85", 102);    //Skateboarding
        IndexSteps.put("86", 52);    //Skeeball
        IndexSteps.put("87", 109);    //Skiing, light / moderate
        IndexSteps.put("88", 114);    //Skiing, cross-country
        IndexSteps.put("89", 158);    //Sledding
        IndexSteps.put("90", 182);    //Snowboarding
        IndexSteps.put("91", 106);    //Snowmobiling
        IndexSteps.put("92", 181);    //Snowshoeing (same as jogging)
        IndexSteps.put("93", 181);    //Soccer, recreational
        IndexSteps.put("94", 145);    //Soccer, competitive
        IndexSteps.put("95", 152);    //Softball
        IndexSteps.put("96", 200);    //Spinning
        IndexSteps.put("97", 348);    //Squash
        IndexSteps.put("98", 200);    //Stair climbing, machine
        IndexSteps.put("99", 71);    //Stair climbing, down stairs
        IndexSteps.put("100", 181);    //Stair climbing, up stairs
        // At 15, Stretching has the smallest nonzero rate. For example, 100 steps convert back to
        // 100 / 15 = 6 minutes, because integer division drops the remainder.
        IndexSteps.put("101", 15);    //Stretching
        IndexSteps.put("102", 91);    //Surfing
        IndexSteps.put("103", 181);    //Swimming, backstroke
        IndexSteps.put("104", 272);    //Swimming, butterfly
        IndexSteps.put("105", 181);    //Swimming, freestyle
        IndexSteps.put("106", 174);    //Swimming, leisure
        IndexSteps.put("107", 116);    //Swimming, treading water
        IndexSteps.put("108", 120);    //Table tennis
        IndexSteps.put("109", 250);    //Tae Bo
        IndexSteps.put("110", 290);    //Tae Kwon Do
        IndexSteps.put("111", 40);    //Tai Chi
        IndexSteps.put("112", 200);    //Tennis
        IndexSteps.put("113", 90);    //Trampoline
        IndexSteps.put("114", 94);    //Vacuuming
        IndexSteps.put("115", 91);    //Volleyball
        IndexSteps.put("116", 61);    //Walking, stroll
        IndexSteps.put("117", 84);    //Walking, average
        IndexSteps.put("118", 71);    //Washing a car
        IndexSteps.put("119", 116);    //Water aerobics
        IndexSteps.put("120", 303);    //Water polo
        IndexSteps.put("121", 145);    //Water skiing
        IndexSteps.put("122", 80);    //Waxing a car
        IndexSteps.put("123", 67);    //Weight lifting (same as Grocery shopping)
        IndexSteps.put("124", 145);    //Wrestling (same as Soccer, competitive)
        IndexSteps.put("125", 89);    //Yard work
        IndexSteps.put("126", 45);    //Yoga
    }
    
    //Get the names of the possible activities
    public static String[] GetNameArray()
    {
        // Returns the labels in the order the HashMap iterates its values, 127 in all, including
        // the placeholder. A caller that treats an array position as a RowName key depends on that
        // iteration order.
        return RowName.values().toArray(new String[0]);
    }

    /**
     * Returns the 59 common labels, placeholder included, in the HashMap's iteration order.
     */
    public static String[] GetNameCommonArray()
    {
        return RowNameCommon.values().toArray(new String[0]);
    }
    
    //Get steps based on index row and duration
    public static int GetSteps(int duration, String indexRow)
    {
        // The rate is looked up by the full-list key as a string. For example, 30 minutes of "55"
        // (Jogging, rate 181) gives 30 × 181 = 5430 steps. A key with no rate, null included,
        // gives 0.
        if(IndexSteps.containsKey(indexRow))
            return duration * IndexSteps.get(indexRow);
        else
            return 0;
    }

    //Get minutes based on index row and steps
    public static int GetMinutes(int steps, String indexRow)
    {
        // Integer division truncates. For example, 5500 steps of "55" give 5500 / 181 = 30
        // minutes, since 30 × 181 = 5430 and the remaining 70 steps are dropped. For "0", whose
        // rate is 0, the divisor becomes 1, so the result equals the step count. An unknown key
        // gives 0.
        if(IndexSteps.containsKey(indexRow))
            return steps / (IndexSteps.get(indexRow) == 0 ? 1 : IndexSteps.get(indexRow));
        else
            return 0;
    }


    //Get row of other table based on type and activity index
    public static int GetRow(int type, String activity)
    {
        // Stays 0 when the lookup misses or the parse fails, which is the same value as the
        // placeholder row.
        int row_index = 0;

        // Type 7 reads activity as a RowName key and translates it to a common-list position. For
        // example, "55" gives 22. A key outside the common list, or null, gives 0.
        if(type == 7)  //Start to name -- check name table
        {
            if(IndexRow.containsKey(activity))
                row_index = IndexRow.get(activity);
        }
        else  //Row index as parameter
        {
            try {
                // Any other type takes the string as the row number itself, so "55" gives 55. Text
                // that does not parse, including null, throws NumberFormatException, which is
                // swallowed, so the result stays 0.
                row_index = Integer.parseInt(activity);
            } catch(Exception e) {}
        }

        return row_index;
    }


    /**
     * Converts a full-list key, given as a string, into its RowName label. For example, "117"
     * gives "Walking, average".
     */
    public static String GetName(String index_row)
    {
        String name = "";
        int row_index = 0;

        try {
            // A string that does not parse leaves row_index at 0, so it yields the placeholder
            // label rather than an empty string.
            row_index = Integer.parseInt(index_row);
        } catch(Exception e) {}

        // A number outside 0–126, negative values included, finds no entry, so the result stays
        // the empty string.
        if(RowName.containsKey(row_index))
            name = RowName.get(row_index);

        return name;
    }

}
