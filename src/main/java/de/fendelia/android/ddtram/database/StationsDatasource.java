/*
 * Keeps a local SQLite table of stations seen in trip results and serves them back, either as the
 * rows still flagged local_only or as name suggestions. open must run before any other call,
 * because every query uses the database it obtains, and close releases it. addStation stores each
 * stop once and flags it. getCollectedStations reads the flagged rows and can clear the flag, so
 * the next read yields only stations added since then.
 */
package de.fendelia.android.ddtram.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.fendelia.android.ddtram.vvo.models.CollectedStation;
import de.fendelia.vvo.models.TripStop;

import java.util.ArrayList;
import java.util.List;

public class StationsDatasource
{
	private SQLiteDatabase _database;
	private StationCollectorHelper _helper;

	/**
	 * A stop counts as already stored only when id, longitude and latitude all match, so the same
	 * id at other coordinates gets its own row.
	 */
	private static final String SELECT_FOR_INSERT_WHERE = "vvoid"
			+ " = ? "
			+ " AND " + "longitude"
			+ " = ? "
			+ " AND " + "latitude" + " = ?";

	/**
	 * Column set shared by all queries; readers look columns up by name, so the order here does
	 * not matter.
	 */
	private static final String[] SELECTION = { "_id",
			"name",
			"city",
			"local_only",
			"latitude", "longitude",
			"vvoid" };

	public StationsDatasource(Context context)
	{
		_helper = new StationCollectorHelper(context);
	}

	public void open()
	{
		_database = _helper.getWritableDatabase();
	}

	public void close()
	{
		_database.close();
	}

	public void addStation(TripStop stopPoint)
	{
		boolean exists = false;
		// Values are bound as strings and fill the three placeholders in order: id, longitude,
		// latitude.
		String[] args =
		{ stopPoint.getId() + "", stopPoint.getLongitude() + "", stopPoint.getLatitude() + "" };
		Cursor cursor = _database.query("stations", SELECTION,
				SELECT_FOR_INSERT_WHERE, args, null, null, null);
		if (cursor != null)
		{
			exists = cursor.moveToFirst();
			cursor.close();
		}
		if (!exists)
		{
			ContentValues cv = new ContentValues();
			cv.put("name", stopPoint.getName());
			cv.put("city", stopPoint.getCity());
			cv.put("vvoid", stopPoint.getId());
			// New rows start flagged so that getCollectedStations returns them.
			cv.put("local_only", true);
			cv.put("longitude", stopPoint.getLongitude());
			cv.put("latitude", stopPoint.getLatitude());
			_database.insert("stations", null, cv);
		}
	}

	public List<CollectedStation> getCollectedStations(boolean updateAll)
	{
		// SQLite stores the flag as 1, so it is compared with that.
		String[] args =
		{ "1" };
		Cursor cursor = _database.query("stations", SELECTION,
				"local_only" + " = ?", args, null, null, null);
		List<CollectedStation> stations = new ArrayList<CollectedStation>();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String city = cursor.getString(cursor
						.getColumnIndex("city"));
				long vvoid = cursor.getLong(cursor
						.getColumnIndex("vvoid"));
				long longitude = cursor.getLong(cursor
						.getColumnIndex("longitude"));
				long latitude = cursor.getLong(cursor
						.getColumnIndex("latitude"));
				stations.add(new CollectedStation(vvoid, name, city, longitude, latitude));
			}
			cursor.close();
		}
		// The flag is cleared on every row, not just the ones read. With updateAll false, the same
		// rows come back on the next call.
		if (updateAll)
		{
			ContentValues values = new ContentValues();
			values.put("local_only", false);
			_database.update("stations", values, null, null);
		}
		return stations;
	}

	public List<CollectedStation> getSuggestions(String userInput)
	{
		// Wraps the input for a substring match, for example "Post" becomes "%Post%". An empty
		// input matches every non-null name, and any % or _ the user types acts as a wildcard.
		String[] args = { "%" + userInput + "%" };
		Cursor cursor = _database.query("stations", SELECTION,
				"name" + " LIKE ?", args, null, null,
				"name");

		List<CollectedStation> suggestions = new ArrayList<CollectedStation>();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String city = cursor.getString(cursor
						.getColumnIndex("city"));
				long vvoid = cursor.getLong(cursor
						.getColumnIndex("vvoid"));
				long longitude = cursor.getLong(cursor
						.getColumnIndex("longitude"));
				long latitude = cursor.getLong(cursor
						.getColumnIndex("latitude"));
				suggestions.add(new CollectedStation(vvoid, name, city, longitude, latitude));
			}
			cursor.close();
		}
		return suggestions;
	}

}
