package de.fendelia.android.ddtram.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the "stations" table that StationsDatasource reads and writes.
 */
public class StationCollectorHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "stations.db";
	private static final int DATABASE_VERSION = 1;

	private static final String CREATE_STATIONS = "CREATE TABLE stations ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT, city TEXT, local_only BOOLEAN, "
			+ "latitude INTEGER, longitude INTEGER, vvoid INTEGER)";

	public StationCollectorHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_STATIONS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS stations");
		onCreate(db);
	}
}
