/*
 * Limits how often downloads run by keeping one timestamp row, prefixed with "s", in the database
 * download table. timePolicyIsOk reads the latest such row and allows a download only when enough
 * time has passed. setDownloadDataOnDB replaces that row with the current time. Each method opens
 * its own helper through apreDB and closes it itself, reusing the shared dbHelper and cursor
 * fields.
 */
package sil.satorbit.utilities;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.Calendar;
import java.util.Date;

import sil.SGP4.silvio.GlobalSilvio;
import sil.database.DataBaseHelper;

public class DownPolicySpaceTrack
{
	// To evaluate if device can to make a download from Space-Track service

	DataBaseHelper dbHelper  = null;
	Cursor cursor;
	Context context = null;

	public DownPolicySpaceTrack(Context context) {
		this.context = context;
	}

	public boolean timePolicyIsOk ()
		// Evaluates the latest download from celestrack, to limit how often a download can run
	{
		double latestDateJD = GlobalSilvio.getJDofDateObjectInCurrentLocale(new Date());
		double lastJDInDB = 0.0;
		String dbLatestJDValue = "";

		try
		{
			// Answers true only if the last download is older than the threshold
			dbHelper = apreDB();

			cursor = dbHelper.getDownloadJdTime();

			if(cursor.moveToFirst())
			{
				do
				{
					String x = cursor.getString(0);

					// Only rows starting with "s" hold the timestamp. The prefix is stripped
					// before parsing, and when several rows match, the last one read wins.
					if (x.substring(0,1).equals("s"))
					{
						dbLatestJDValue = cursor.getString(0).substring(1);
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}

			dbHelper.close();
		}

		if (!dbLatestJDValue.equals(""))
		{
			lastJDInDB = Double.parseDouble(dbLatestJDValue);
			// JD values count days, so 0.16667 is about four hours. For example, stored 100.0 and
			// now 100.2 give 0.2, which allows a download. With no stored row the method returns
			// true.
			return latestDateJD - lastJDInDB > 0.16667;

		}
		else {
			return true;
		}
	}

	public boolean isFrom10To50minute()
		// True when the current minute is strictly between 10 and 50
	{

		Calendar cal = Calendar.getInstance();
		double minute = cal.get(Calendar.MINUTE);

		// For example, minute 10 gives false and minute 11 gives true. The minute comes from the
		// device's default time zone.
		if (minute > 10 && minute < 50)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setDownloadDataOnDB ()
	{
		double latestDateJD = GlobalSilvio.getJDofDateObjectInCurrentLocale(new Date());
		String dbLatestJDValueS = "celestrack";

		try
		{
			dbHelper = apreDB();

			cursor = dbHelper.getDownloadJdTime();

			if(cursor.moveToFirst())
			{
				do
				{
					String lastEntryInDBJdTime = cursor.getString(0);

					if (lastEntryInDBJdTime.startsWith("s"))
					{
						dbLatestJDValueS = lastEntryInDBJdTime;
					}
				}
				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		// The "celestrack" default means no "s" row was found, so nothing is removed. Otherwise
		// the last matched row is deleted before the new one is inserted, which keeps a single
		// timestamp row.
		if (!dbLatestJDValueS.equals("celestrack"))
		{
			dbHelper.removeSingleDataFromTableDownload(dbLatestJDValueS);
		}

		dbHelper.inserisciJdTimeDownloadInDB("s" + Double.toString(latestDateJD));

		dbHelper.close();
	}

	public DataBaseHelper apreDB()
	{
		try
		{
			dbHelper = new DataBaseHelper(context);

		}
		catch (Exception e)
		{

		}

		dbHelper.createDataBase();

		try
		{
			dbHelper.openDataBase();

		}
		catch(SQLException sqle)
		{

		}

		return dbHelper;

	}

	public void chiudeDB()
	{
		dbHelper.close();
	}

}
