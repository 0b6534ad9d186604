/*
 * Reads one health figure from the Samsung Health data store and reduces it to a number for a
 * single evaluated date. A request method builds a read request for the daily step trend (sorted
 * newest first), for sleep records or for exercise records, and attaches the shared listener to
 * it. The listener chooses a column from the numeric _dataSource code, walks the result cursor and
 * accumulates a running total. It then converts that total to display units and disconnects the
 * store. The evaluated Calendar is shared by the query bounds and the date matching.
 */
package com.CyneLor.www;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class SamsungHealth
{
	/**
	 * Connected data store used by both request methods; the listener disconnects it after
	 * handling a result.
	 */
	private HealthDataStore _store;
	/**
	 * Evaluated day; getStartTimeOfToday zeroes its time fields in place, so after an exercise or
	 * sleep read it holds local midnight of that day.
	 */
	private Calendar _evalDate;
	/**
	 * Numeric code kept as a string; it selects the column read, the row filter and the output
	 * unit.
	 */
	private String _dataSource;
	private Context _applicationContext;
	
	/** Listener for read request. */
	private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> mListener = new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>()
	{
		// Maps _dataSource to a column, adds matching rows into runningTotal, then formats the
		// total by unit group; codes with no branch get an empty column name.
		@Override
		public void onResult(HealthDataResolver.ReadResult result)
		{
			String actualDate = "";
			String columnName = "duration";

			// Codes 1, 2, 4 and 7 read step-trend columns, 3 and 9 to 17 read exercise duration or
			// distance, and 8 reads sleep start times.
			if (_dataSource.equals("1"))
			{
				columnName = "count";
			}
			else if (_dataSource.equals("2"))
			{
				columnName = "distance";
			}
			else if (_dataSource.equals("3"))
			{
				columnName = "duration";
			}
			else if (_dataSource.equals("4"))
			{
				columnName = "calorie";
			}
			else if (_dataSource.equals("7"))
			{
				columnName = "distance";
			}
			else if (_dataSource.equals("8"))
			{
				columnName = "start_time";
			}
			else if (_dataSource.equals("9"))
			{
				columnName = "distance";
			}
			else if (_dataSource.equals("10"))
			{
				columnName = "distance";
			}
			else if (_dataSource.equals("11"))
			{
				columnName = "duration";
			}
			else if (_dataSource.equals("12"))
			{
				columnName = "distance";
			}
			else if (_dataSource.equals("13"))
			{
				columnName = "distance";
			}
			else if (_dataSource.equals("14"))
			{
				columnName = "duration";
			}
			else if (_dataSource.equals("15"))
			{
				columnName = "distance";
			}
			else if (_dataSource.equals("16"))
			{
				columnName = "distance";
			}			
			else if (_dataSource.equals("17"))
			{
				columnName = "duration";
			}
			else
			{
				columnName = "";
			}
			// Formatted as MM/dd/yyyy in the device default zone; every date comparison below is
			// against this string.
			actualDate = getEvalDate( _evalDate);

			double runningTotal = 0;
			// Declared outside the try so the finally block can close the cursor even if a column
			// read throws.
			Cursor c = null;
			try {
				c = result.getResultCursor();
				if (c != null) {
					while (c.moveToNext())
					{
						// Code 3 adds the duration of every returned exercise row, with no
						// exercise_type filter.
						if (_dataSource.equals("3"))
						{
							runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
						}
						else if (_dataSource.equals("8"))		// Sleep: add the duration of the first session starting on the evaluated date
						{
							long startTime = c.getLong(c.getColumnIndex(columnName));

							// Formatted in the device zone, as the evaluated date is.
							SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy");
							dtf.setTimeZone(TimeZone.getDefault());

							String theDate = dtf.format(startTime);
							if (theDate.equals(actualDate))		// If the start date matches the evaluated date add the duration value
							{
								// Sleep length is end minus start in milliseconds; the break means
								// a second session starting on the same date, later in cursor
								// order, is not added.
								long endTime = c.getLong(c.getColumnIndex("end_time"));
								runningTotal = runningTotal + (endTime - startTime);
								break;
							}
						}
						else if (_dataSource.equals("9"))
						{
							if (c.getDouble(c.getColumnIndex("exercise_type")) == 1002 || c.getDouble(c.getColumnIndex("exercise_type")) == 15005)		// Only count matching exercise types.
							{
							runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
							}
						}
						else if (_dataSource.equals("10"))
						{
							// Same type filter as code 9; codes 9, 10 and 11 differ only in the
							// column summed.
							if (c.getDouble(c.getColumnIndex("exercise_type")) == 1002 || c.getDouble(c.getColumnIndex("exercise_type")) == 15005)
							{
								runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
							}
						}
						else if (_dataSource.equals("11"))
						{
							if (c.getDouble(c.getColumnIndex("exercise_type")) == 1002 || c.getDouble(c.getColumnIndex("exercise_type")) == 15005)
							{
								runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
							}
						}
						else if (_dataSource.equals("12"))
						{
							// Codes 12, 13 and 14 share this three-value exercise_type filter.
							if (c.getDouble(c.getColumnIndex("exercise_type")) == 13004 || c.getDouble(c.getColumnIndex("exercise_type")) == 15003 || c.getDouble(c.getColumnIndex("exercise_type")) == 11007)
							{
								runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
							}
						}
						else if (_dataSource.equals("13"))
						{
							if (c.getDouble(c.getColumnIndex("exercise_type")) == 13004 || c.getDouble(c.getColumnIndex("exercise_type")) == 15003 || c.getDouble(c.getColumnIndex("exercise_type")) == 11007)
							{
								runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
							}
						}
						else if (_dataSource.equals("14"))
						{
							if (c.getDouble(c.getColumnIndex("exercise_type")) == 13004 || c.getDouble(c.getColumnIndex("exercise_type")) == 15003 || c.getDouble(c.getColumnIndex("exercise_type")) == 11007)
							{
								runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
							}
						}
						else if (_dataSource.equals("15"))
						{
							// Codes 15, 16 and 17 accept a single exercise_type value.
							if (c.getDouble(c.getColumnIndex("exercise_type")) == 14001 )
							{
								runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
							}
						}
						else if (_dataSource.equals("16"))
						{
							if (c.getDouble(c.getColumnIndex("exercise_type")) == 14001 )
							{
								runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
							}
						}
						else if (_dataSource.equals("17"))
						{
							if (c.getDouble(c.getColumnIndex("exercise_type")) == 14001 )
							{
								runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
							}
						}
						else
						{
							// A daily row matches when day_time, the UTC midnight of its day,
							// formats in UTC to the evaluated date. The first match ends the loop,
							// and readStepData sorts rows newest first.
							long startTime = c.getLong(c.getColumnIndex("day_time"));

							SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy");
							dtf.setTimeZone(TimeZone.getTimeZone("UTC"));
							String theDate = dtf.format(startTime);
							if (theDate.equals(actualDate))		// If the date matches the evaluated date add the value
							{
								runningTotal = runningTotal + c.getDouble(c.getColumnIndex(columnName));
								break;
							}
						}
					}
				}
			} finally {
				// Releases the cursor both on normal exit and when reading a row throws.
				if (c != null) {
					c.close();
				}
			}

			// Codes 2, 9, 12 and 15 are reported in miles; the other groups use minutes,
			// kilometers, hours or whole units.
			if (_dataSource.equals("2") || _dataSource.equals("9") || _dataSource.equals("12") || _dataSource.equals("15"))
			{
				double mile = runningTotal / 1000;		// kilometer;
				mile *= 0.621371;						// convert to mile.
				// RoundingMode.DOWN truncates instead of rounding, and #.## drops trailing zeros:
				// 5000 m gives 3.106855 miles, formatted as "3.1".
				DecimalFormat df2 = new DecimalFormat("#.##");
				df2.setRoundingMode(RoundingMode.DOWN);
				String formatData = df2.format(mile);
			}
			else if (_dataSource.equals("3")  || _dataSource.equals("11") || _dataSource.equals("14") || _dataSource.equals("17"))		// ms to minutes
			{
				// Milliseconds to whole minutes, rounded half up: 1,830,000 ms is 30.5 minutes,
				// giving "31".
				String stringData =  String.valueOf(Math.round(((runningTotal/1000)/60)));
			}
			else if (_dataSource.equals("7") || _dataSource.equals("10") || _dataSource.equals("13") || _dataSource.equals("16"))
			{
				// Meters to kilometers truncated to two decimals: 12345 m gives 12.345, formatted
				// as "12.34".
				double meter = runningTotal;						// The meter value
				double kilometer = meter / 1000;
				DecimalFormat df2 = new DecimalFormat("#.##");
				df2.setRoundingMode(RoundingMode.DOWN);
				String formatData = df2.format(kilometer);
			}
			else if (_dataSource.equals("8"))
			{
				DecimalFormat df2 = new DecimalFormat("#.##");
				df2.setRoundingMode(RoundingMode.DOWN);
				// The divisor is 3,600,000; 27,000,000 ms of sleep gives 7.5 hours, formatted as
				// "7.5".
				String formatData = df2.format(runningTotal/(1000 * 60 * 60));		// ms to hour.
			}
			else
			{
				// Steps, calories and unmapped codes keep whole units; String.valueOf on a double
				// keeps a decimal part, so 8432 becomes "8432.0".
				String stringData = String.valueOf(Math.floor(runningTotal));
			}

			// Also reached when the cursor is null, so every delivered result ends the connection.
			_store.disconnectService();
		}
	};

	/**
	 * Only stores its arguments and starts no read. The Calendar is kept by reference, so the
	 * caller sees its time fields reset by a later exercise or sleep read.
	 */
	public SamsungHealth(String dataSource, Calendar evalDate, Context applicationContext, HealthDataStore store)
	{
		_dataSource = dataSource;
		_evalDate = evalDate;
		_applicationContext = applicationContext;
		_store = store;
	}

	/** Read the daily step trend, newest first. */
	private void readStepData()
	{
		// Filters on source_type equal to -2 and sorts by day_time descending, so the listener's
		// break stops at the newest row for the evaluated date.
		HealthDataResolver resolver = new HealthDataResolver(_store, null);

		// Create Filter
		HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("source_type", -2);
		HealthDataResolver.ReadRequest readreq = null;

		// Create Filter with the dataType
		readreq = new HealthDataResolver.ReadRequest.Builder()
				.setDataType("com.samsung.shealth.step_daily_trend")
				.setFilter(filter)

				.setSort("day_time", HealthDataResolver.SortOrder.DESC)
				.build();
		// Exceptions from issuing the read are swallowed, and the listener is then never attached.
		try
		{
			// Request the data
			resolver.read(readreq).setResultListener(mListener);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Sleep (code 8) asks for all sleep records and leaves date matching to the listener; every
	 * other code asks for exercise rows whose start_time falls in the evaluated day.
	 */
	private void readHealthData()
	{
		HealthDataResolver.ReadRequest rr = null;
		HealthDataResolver resolver = new HealthDataResolver(_store, null);

		// Both bounds zero evalDate's time fields in place. The end is start plus DAY_IN_MILLIS
		// (86,400,000), and lessThanEquals makes it inclusive, so a row starting exactly at the
		// next midnight also matches.
		long startTime = getStartTimeOfToday(_evalDate);

		long endTime = getEndTimeOfToday(_evalDate);

		HealthDataResolver.Filter filter = HealthDataResolver.Filter.and(HealthDataResolver.Filter
				.greaterThanEquals("start_time", startTime), HealthDataResolver.Filter
				.lessThanEquals("start_time", endTime));

		if (_dataSource.equals("8"))
		{
			// For sleep the day filter is not applied: setFilter(null) returns every sleep record,
			// with only start_time and end_time.
			rr = new HealthDataResolver.ReadRequest.Builder().setDataType("com.samsung.health.sleep")
					.setProperties(new String[]{"start_time", "end_time"})
					.setFilter(null)
					.build();
		}
		else
		{
			// These three properties are the only columns the listener's exercise branches read.
			rr = new HealthDataResolver.ReadRequest.Builder().setDataType("com.samsung.health.exercise").setProperties(new String[]{"duration", "distance", "exercise_type"})
					.setFilter(filter).build();
		}

		try
		{
			// Request the data
			resolver.read(rr).setResultListener(mListener);
		}
		catch (Exception e)
		{
			String error = e.getMessage();
		}
	}

	/**
	 * Mutates the passed Calendar, setting its clock to 00:00:00.000 in the Calendar's own zone,
	 * and returns that instant in epoch milliseconds.
	 */
	private long getStartTimeOfToday(Calendar evalDate)
	{
		evalDate.set(Calendar.HOUR_OF_DAY, 0);
		evalDate.set(Calendar.MINUTE, 0);
		evalDate.set(Calendar.SECOND, 0);
		evalDate.set(Calendar.MILLISECOND, 0);

		return evalDate.getTimeInMillis();
	}

	private long getEndTimeOfToday(Calendar calendar)
	{
		// Calling the start method again changes nothing further because the fields are already
		// zeroed; the result is exactly DAY_IN_MILLIS later.
		return getStartTimeOfToday(calendar) + DateUtils.DAY_IN_MILLIS;
	}

	private String getEvalDate(Calendar evalDate)
	{
		// No zone is set, so the date is rendered in the device default zone, like the sleep
		// branch but unlike the UTC formatting of day_time.
		SimpleDateFormat ft =
				new SimpleDateFormat("MM/dd/yyyy");
		String dateString= ft.format(evalDate.getTime());
		return dateString;
	}
}
