/*
 * Shows the phrases of one lesson in two tabs and speaks a phrase aloud in French when its row is
 * tapped. onCreate reads the lesson number from the intent, queries the lessons table for that
 * lesson and binds the resulting cursor to the first tab's list; each tab switch rebinds that same
 * cursor with a different row layout. Speech comes in three asynchronous steps: a voice-data check
 * is started, its result creates the TextToSpeech engine, and onInit then sets French. Taps made
 * before the engine exists say nothing.
 */
package pl.calsator.frenchconversation;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

import pl.calsator.frenchconversation.db.DataBaseHelper;

public class ConversationActivity extends TabActivity implements OnTabChangeListener, OnInitListener {

	/**
	 * Tags identify the two tabs, both when they are added and when onTabChanged decides which
	 * list to rebind.
	 */
	private static final String LIST1_TAB_TAG = "ListPl";
	private static final String LIST2_TAB_TAG = "ListFr";
	private ListView listPlFr, listFrPl;
		
	private static final String TAG = "ConversationActivity";

	/**
	 * A single managed cursor over the lesson's rows, shared by the adapters of both tabs and
	 * closed in onDestroy.
	 */
	private Cursor mCursorDB;

	/**
	 * The lesson number from the "numerConversation" extra, or 0 when the extra is absent, in
	 * which case nothing is loaded.
	 */
	private int mNumberConv;

	/**
	 * Holds the "value" column in cursor order, so a tapped row's position in either list indexes
	 * the word to speak.
	 */
	private ArrayList<String> mArrayList = new ArrayList<String>();

	private static String[] FROM = { "_id", "Lesson", "value", "meaning" };
	// Only the value and meaning columns are bound to views
	private static int[] TO = { 0, 0, R.id.conv_word, R.id.conv_meaning, 0 };

	private SimpleCursorAdapter adapter, adapter2;
	private View view;

	private DataBaseHelper dataBaseHelper;
	
	/**
	 * Request code that lets onActivityResult recognise the voice-data check started in onCreate.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	private TextToSpeech mTts;
	/**
	 * The check counts as passed only when its result code equals this value.
	 */
	private int result_code = TextToSpeech.Engine.CHECK_VOICE_DATA_PASS;

	private TabHost tabHost;
    private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);

		setContentView(R.layout.conversation);

        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

		// The check runs as a separate activity, so mTts stays null until onActivityResult
		// receives its answer.
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

		mNumberConv = getIntent().getExtras().getInt("numerConversation", 0);

		listPlFr = (ListView) findViewById(R.id.listpl);
		listFrPl = (ListView) findViewById(R.id.listfr);

		// Both tabs list the same rows in the same order, so both click handlers look up the word
		// by position in mArrayList.
		listPlFr.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "List value: " + mArrayList.get(position));
				sayWord(mArrayList.get(position));
			}
		});

		listFrPl.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "List value: " + mArrayList.get(position));
				sayWord(mArrayList.get(position));
			}
		});

		// With lesson 0, no database is opened and the lists get no adapter, so mCursorDB stays
		// null.
		if (mNumberConv != 0) {
			dataBaseHelper = new DataBaseHelper(this);
			mCursorDB = getValue(mNumberConv);
			mArrayList = getValueForVoice(mNumberConv);
			showPlValue(mCursorDB);
		}
		findSetupTab();
	}

	private void findSetupTab() {

		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		// The content factories hand back the ListViews already inflated from the layout instead
		// of building new views.
		tabHost.addTab(tabHost.newTabSpec(LIST1_TAB_TAG).setIndicator(getResources().getString(R.string.polish_french))
				.setContent(new TabContentFactory() {

					@Override
					public View createTabContent(String tag) {
						return listPlFr;
					}
				}));

		tabHost.addTab(tabHost.newTabSpec(LIST2_TAB_TAG).setIndicator(getResources().getString(R.string.french_polish))
				.setContent(new TabContentFactory() {

					@Override
					public View createTabContent(String tag) {
						return listFrPl;
					}
				}));

		tabHost.setCurrentTabByTag(LIST1_TAB_TAG);
	}

	@Override
	public void onTabChanged(String tabName) {
		// Each switch builds a fresh adapter over the same cursor; only the row layout differs,
		// row_conver for one tab and row_conver_fr for the other.
		if (tabName.equals(LIST1_TAB_TAG)) {
			showPlValue(mCursorDB);
		} else if (tabName.equals(LIST2_TAB_TAG)) {
			showFrValue(mCursorDB);
		}
	}

	/**
	 * Builds the query from the lesson number, e.g. numb 5 gives "... WHERE Lesson = 5".
	 * startManagingCursor ties the cursor to the activity's lifecycle.
	 */
	private Cursor getValue(int numb) {
		SQLiteDatabase sdb = dataBaseHelper.getReadableDatabase();
		String rowId = Integer.toString(numb);
		String queryString = "SELECT _id, Lesson, value, meaning FROM lessons WHERE Lesson = " + rowId;
		Cursor mCursor = sdb.rawQuery(queryString, null);
		startManagingCursor(mCursor);
		return mCursor;
	}

	/**
	 * Runs the same query as getValue, copies each row's "value" into a list and closes its own
	 * cursor, so the list does not depend on the managed one.
	 */
	private ArrayList<String> getValueForVoice(int numb) {
		ArrayList<String> value = new ArrayList<String>();
		SQLiteDatabase sdb = dataBaseHelper.getReadableDatabase();
		String rowId = Integer.toString(numb);
		String queryString = "SELECT _id, Lesson, value, meaning FROM lessons WHERE Lesson = " + rowId;
		Cursor mCursor = sdb.rawQuery(queryString, null);
		// On an empty result moveToFirst returns false and isAfterLast is already true, so the
		// loop is skipped and the list stays empty.
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			value.add(mCursor.getString(mCursor.getColumnIndex("value")));
			mCursor.moveToNext();
		}
		mCursor.close();
		return value;
	}

	private void showPlValue(Cursor mCur) {

		adapter = new SimpleCursorAdapter(this, R.layout.row_conver, mCur, FROM, TO);

		// A NullPointerException from setting the adapter is only logged, and the list is left as
		// it was.
		try {
			listPlFr.setAdapter(adapter);
		} catch (NullPointerException e) {
			Log.i(TAG, "Error empty table");
		}

	}

	private void showFrValue(Cursor mCur) {

		adapter2 = new SimpleCursorAdapter(this, R.layout.row_conver_fr, mCur, FROM, TO);

		try {
			listFrPl.setAdapter(adapter2);
		} catch (NullPointerException e) {
			Log.i(TAG, "Error empty table");
		}
	}
	
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// If French is missing or unsupported, only an error is logged; mTts is kept, and
			// sayWord still passes words to it.
			int result = mTts.setLanguage(Locale.FRANCE);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("Calsator Voice", "Language is not available.");
			}
		} else {
			// Initialization failed.
			Log.e("Calsator Voice", "Could not initialize TextToSpeech.");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == result_code) {
				// Passing this as the init listener makes the engine call onInit once it has
				// started.
				mTts = new TextToSpeech(this, this);
			} else {
				// Otherwise the user is asked whether to install voice data. The dialog cannot be
				// dismissed by back, and "no" leaves mTts null, so taps stay silent.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.msg_internet)).setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								installTTS();
							}
						}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	public void installTTS() {
		Intent dataIntent = new Intent();
		// Opens the system installer for voice data; this activity is not told whether the install
		// finished.
		dataIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		startActivity(dataIntent);
	}

	private void sayWord(String mString) {
		// mTts is null until the voice check passes, so earlier taps are ignored.
		if (mTts != null) {
			// QUEUE_FLUSH drops any speech still playing, so the most recently tapped word is
			// spoken at once.
			mTts.speak(mString, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

    @Override
    public void onPause() {

        // The ad is paused before the activity itself pauses, and resumed in onResume only after
        // the activity has resumed.
        adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        adView.resume();

        Log.d(TAG, "Cursor is open");
    }
	
	@Override
	public void onDestroy() {

        adView.destroy();

		super.onDestroy();
		// Releases the helper and the lesson cursor opened in onCreate.
		dataBaseHelper.close();
		mCursorDB.close();
		
		if (mTts != null) {
			// shutdown releases the speech engine; it only exists if the voice check passed.
			mTts.shutdown();
		}
	}
}
