package de.fendelia.android.ddtram.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.android.ddtram.vvo.models.ContactPoint;
import de.fendelia.android.ddtram.vvo.models.StationPoint;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the points the user has used and the routes between them, each with a usage count.
 * open() must run before any other call, and close() ends use of the database.
 */
public class FavoritesDatasource
{
	private static final String DATABASE_NAME = "favorites.db";
	private static final int DATABASE_VERSION = 1;

	private static final String POINT_COLUMNS = "points._id, points.type, points.title, points.subtitle, "
			+ "points.vvoid, points.contact_id, points.longitude, points.latitude";

	private SQLiteDatabase _database;
	private FavoritesHelper _helper;

	public FavoritesDatasource(Context context)
	{
		_helper = new FavoritesHelper(context);
	}

	public void open()
	{
		_database = _helper.getWritableDatabase();
	}

	public void close()
	{
		_database.close();
	}

	/**
	 * All stored points, most used first.
	 */
	public LinkedList<AbstractPoint> getFavoritePoints()
	{
		Cursor cursor = _database.rawQuery("SELECT " + POINT_COLUMNS
				+ " FROM points ORDER BY points.usage DESC, points._id", null);
		return readPoints(cursor);
	}

	/**
	 * Stores the point, or counts one more use of the stored point it equals.
	 * 
	 * @return the row id of the point
	 */
	public long addFavoritePoint(AbstractPoint point)
	{
		long id = findPoint(point);
		if (id > 0)
		{
			_database.execSQL("UPDATE points SET usage = usage + 1 WHERE _id = ?", new Object[] { id });
			return id;
		}
		ContentValues cv = new ContentValues();
		cv.put("title", point.getTitle());
		cv.put("subtitle", point.getSubtitle());
		cv.put("usage", 1);
		if (point instanceof ContactPoint)
		{
			ContactPoint contact = (ContactPoint) point;
			cv.put("type", AbstractPoint.TYPE_LOCATION);
			cv.put("contact_id", contact.getID());
			cv.put("longitude", contact.getLongitude());
			cv.put("latitude", contact.getLatitude());
		}
		else
		{
			cv.put("type", AbstractPoint.TYPE_STATION);
			cv.put("vvoid", ((StationPoint) point).getVVOID());
		}
		return _database.insert("points", null, cv);
	}

	/**
	 * Counts one use of the route from one stored point to another.
	 */
	public void addFavouriteRoute(long startId, long targetId)
	{
		String[] args = { startId + "", targetId + "" };
		Cursor cursor = _database.query("routes", new String[] { "_id" }, "start_id = ? AND target_id = ?", args,
				null, null, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists)
		{
			_database.execSQL("UPDATE routes SET usage = usage + 1 WHERE start_id = ? AND target_id = ?", args);
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("start_id", startId);
			cv.put("target_id", targetId);
			cv.put("usage", 1);
			_database.insert("routes", null, cv);
		}
	}

	/**
	 * The stored targets of routes from the given point, most used first. Empty when the point is
	 * not stored.
	 */
	public List<AbstractPoint> getFavoriteTripTargets(AbstractPoint start)
	{
		String[] args = { findPoint(start) + "" };
		Cursor cursor = _database.rawQuery("SELECT " + POINT_COLUMNS
				+ " FROM routes JOIN points ON points._id = routes.target_id"
				+ " WHERE routes.start_id = ? ORDER BY routes.usage DESC, routes._id", args);
		return readPoints(cursor);
	}

	/**
	 * Forgets all points and routes.
	 */
	public void resetFavourites()
	{
		_database.delete("routes", null, null);
		_database.delete("points", null, null);
	}

	/**
	 * The row id of the stored point that equals the given one, or -1. Stations match by their
	 * VVO id, contacts by title and address regardless of case.
	 */
	private long findPoint(AbstractPoint point)
	{
		Cursor cursor;
		if (point instanceof ContactPoint)
		{
			cursor = _database.query("points", new String[] { "_id" },
					"type = ? AND title = ? COLLATE NOCASE AND subtitle = ? COLLATE NOCASE",
					new String[] { AbstractPoint.TYPE_LOCATION + "", point.getTitle(), point.getSubtitle() },
					null, null, null);
		}
		else
		{
			cursor = _database.query("points", new String[] { "_id" }, "type = ? AND vvoid = ?",
					new String[] { AbstractPoint.TYPE_STATION + "", ((StationPoint) point).getVVOID() + "" },
					null, null, null);
		}
		long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
		cursor.close();
		return id;
	}

	private LinkedList<AbstractPoint> readPoints(Cursor cursor)
	{
		LinkedList<AbstractPoint> points = new LinkedList<AbstractPoint>();
		while (cursor.moveToNext())
		{
			String title = cursor.getString(2);
			String subtitle = cursor.getString(3);
			if (cursor.getInt(1) == AbstractPoint.TYPE_LOCATION)
			{
				points.add(new ContactPoint(cursor.getLong(5), title, subtitle, cursor.getDouble(6), cursor
						.getDouble(7)));
			}
			else
			{
				points.add(new StationPoint(title, subtitle, cursor.getLong(4)));
			}
		}
		cursor.close();
		return points;
	}

	/**
	 * Creates the "points" and "routes" tables.
	 */
	private static class FavoritesHelper extends SQLiteOpenHelper
	{
		FavoritesHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE points (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, "
					+ "title TEXT, subtitle TEXT, vvoid INTEGER, contact_id INTEGER, longitude REAL, latitude REAL, "
					+ "usage INTEGER NOT NULL DEFAULT 0)");
			db.execSQL("CREATE TABLE routes (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_id INTEGER NOT NULL, "
					+ "target_id INTEGER NOT NULL, usage INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS routes");
			db.execSQL("DROP TABLE IF EXISTS points");
			onCreate(db);
		}
	}
}
