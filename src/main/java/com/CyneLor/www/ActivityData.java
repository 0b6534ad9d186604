/*
 * Holds one list row as strings: activity id, date, value, largest value and a "1"/"0" header
 * flag.
 */
package com.CyneLor.www;

class ActivityData
{
	String ActivityId;
	String Date;
	String Value;
	String MaxValue;
	String IsHeader;

	public ActivityData(String activityId, String date, String value, String max, String isHeader)
	{
		ActivityId = activityId;
		Date = date;
		Value = value;
		MaxValue = max;
		IsHeader = isHeader;
	}
}
