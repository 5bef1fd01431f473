package pl.calsator.frenchconversation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that holds the lessons table; FrenchConversation fills it from R.xml.data.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "frenchconversation.db";
	/**
	 * Raising this runs onUpgrade on databases already created at version 1.
	 */
	private static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column must be named _id for cursor adapters such as SearchActivity's list.
		db.execSQL("CREATE TABLE lessons (_id INTEGER PRIMARY KEY AUTOINCREMENT, Lesson INTEGER, value TEXT, meaning TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
