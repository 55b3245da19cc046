/*
 * Wraps the SQLite file "fendaro.db" at schema version 1 and fills it from the asset script
 * "fendaro.sql" when the file is first created. createDataBase triggers that creation by opening
 * the database for writing, and reports a failed script as an IOException. openDataBase must run
 * before either query method, because both read through the `database` field, which stays null
 * until then. Each query returns an open Cursor that the caller reads by column index.
 */
package com.fendaro.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's database of stores and test dates, built on first run from the SQL script shipped in
 * the assets.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "fendaro.db";
	private static final String DB_SCRIPT = "fendaro.sql";

	private final Context context;
	private SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Builds the database from the script unless it already exists.
	 */
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void openDataBase() {
		database = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = context.getAssets().open(DB_SCRIPT);
			// Splits the script at a semicolon followed by whitespace up to a newline, so each
			// statement must end a line with ";". A semicolon in the middle of a line does not
			// split it.
			Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
			while (statements.hasNext()) {
				db.execSQL(statements.next());
			}
			statements.close();
		} catch (IOException e) {
			// onCreate cannot throw the checked IOException, so it is wrapped in the unchecked
			// SQLException. createDataBase turns that back into an IOException.
			throw new SQLException("Unable to read " + DB_SCRIPT, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor getAddresses() {
		// Columns come back in this fixed order, from 0 for name to 5 for longitude, matching the
		// fields of MapAddressDetails.
		return database.rawQuery("SELECT name, street, zipcode, place, latitude, longitude FROM stores", null);
	}

	public Cursor getAllTestDateResult() {
		return database.rawQuery("SELECT date FROM testdates ORDER BY date", null);
	}
}
