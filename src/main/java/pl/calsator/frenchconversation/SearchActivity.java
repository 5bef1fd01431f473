/*
 * Runs one query when the screen is created, hands its cursor to a list adapter, and closes the
 * cursor and then the helper when the screen is destroyed, so the cursor stays open while the list
 * shows.
 */
package pl.calsator.frenchconversation;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import pl.calsator.frenchconversation.db.DataBaseHelper;

/**
 * Lists the lessons rows whose value or meaning contains the "wordToSearch" extra.
 */
public class SearchActivity extends FrenchActivity {

	/**
	 * Paired by position: value goes to conv_word and meaning to conv_meaning.
	 */
	private static String[] FROM = { "value", "meaning" };
	private static int[] TO = { R.id.conv_word, R.id.conv_meaning };

	private DataBaseHelper dataBaseHelper;
	private Cursor mCursorDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		// Percent signs let LIKE match anywhere in the text, so "ch" becomes "%ch%"; the same
		// pattern is bound to both placeholders.
		String pattern = "%" + getIntent().getStringExtra("wordToSearch") + "%";
		dataBaseHelper = new DataBaseHelper(this);
		mCursorDB = dataBaseHelper.getReadableDatabase().rawQuery(
				"SELECT _id, Lesson, value, meaning FROM lessons WHERE value LIKE ? OR meaning LIKE ?",
				new String[] { pattern, pattern });

		ListView searchList = (ListView) findViewById(R.id.searchlist);
		searchList.setAdapter(new SimpleCursorAdapter(this, R.layout.row_conver, mCursorDB, FROM, TO));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCursorDB.close();
		dataBaseHelper.close();
	}
}
