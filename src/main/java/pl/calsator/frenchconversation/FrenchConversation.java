/*
 * Main menu: each lesson button opens ConversationActivity with its lesson number, the search
 * button opens SearchActivity with the typed word, and About opens AboutActivity. On creation it
 * checks whether the lessons table has any row. If the table is empty, a worker thread fills it
 * from the data XML resource while a progress dialog that cannot be cancelled blocks the menu. The
 * dialog and the handler that closes it are static, so a menu recreated during the load shows a
 * new dialog without starting a second load.
 */
package pl.calsator.frenchconversation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import pl.calsator.frenchconversation.db.DataBaseHelper;

public class FrenchConversation extends FrenchActivity implements OnClickListener, Runnable {

	private static final String TAG = "ConversationActivity";

	/**
	 * Shared by every menu, as a load outlives the screen that started it (a rotation); set from
	 * the start of a first-run load until the handler closes it, so a menu created meanwhile
	 * starts no second load.
	 */
	private static ProgressDialog pd;

	private Button greetingsMenuButton;
	private Button personsButton;
	private Button roadButton;
	private Button hotelButton;
	private Button mealButton;
	private Button aboutButton;
	private ImageButton searchButton;
	private Button numbersButton;
	private Button workButton;
	private Button dateButton;
	private Button colorsButton;
	private Button bodyButton;
	private Button adjectivesButton;
	private Button homeButton;
	private Button transportButton;
	private Button travelButton;
	private Button vegetablesButton;
	private Button foodButton;
	private Button animalsButton;
	private Button schoolButton;
	private Button entertainmentButton;
	private Button geometryButton;
	private Button materialsButton;
	
	private DataBaseHelper dataBaseHelper;
	private EditText searchEdit;
	/**
	 * Columns selected by the emptiness check in populateData.
	 */
	private static String[] FROM = { "_id", "Lesson", "value", "meaning" };

    private AdView adView;

	private boolean dbExist;
    
    /**
     * Bound to the main looper, so the dismiss posted from the loader thread runs on the UI
     * thread, on the dialog of the menu shown at that time.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
    	   @Override
    	   public void handleMessage(Message msg) {
    	     pd.dismiss();
    	     pd = null;
    	   }
    	};
	
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard hidden when the menu opens, even though it contains the search
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.menu);

        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

		findButton();
		findEditText();
		setListener();
		
		// Run last, so the buttons are already wired when the progress dialog, if needed, appears
		// over them.
		populateData();
	}

	private void findButton() {

		greetingsMenuButton = (Button) findViewById(R.id.greetings_menu_button);
		personsButton = (Button) findViewById(R.id.question_about_the_person_button);
		roadButton = (Button) findViewById(R.id.question_about_the_road_button);
		hotelButton = (Button) findViewById(R.id.booking_hotel_and_flight_button);
		mealButton = (Button) findViewById(R.id.ordering_meal_button);
		aboutButton = (Button) findViewById(R.id.about_button);
		searchButton = (ImageButton) findViewById(R.id.search_bttn);
		numbersButton = (Button) findViewById(R.id.numbers_button);
		workButton = (Button) findViewById(R.id.work_button);
		dateButton = (Button) findViewById(R.id.date_button);
		colorsButton = (Button) findViewById(R.id.colors_button);
		bodyButton = (Button) findViewById(R.id.body_button);
		adjectivesButton = (Button) findViewById(R.id.adjectives_button);
		homeButton = (Button) findViewById(R.id.home_button);
		transportButton = (Button) findViewById(R.id.transport_button);
		travelButton = (Button) findViewById(R.id.travel_button);
		vegetablesButton = (Button) findViewById(R.id.vegetables_button);
		foodButton = (Button) findViewById(R.id.food_button);
		animalsButton = (Button) findViewById(R.id.animals_button);
		schoolButton = (Button) findViewById(R.id.school_button);
		entertainmentButton = (Button) findViewById(R.id.entertainment_button);
		geometryButton = (Button) findViewById(R.id.geometry_button);
		materialsButton = (Button) findViewById(R.id.materials_button);
	}

	private void findEditText() {
		
		searchEdit = (EditText) findViewById(R.id.search_word);
		
	}
	
	private void setListener() {

		greetingsMenuButton.setOnClickListener(this);
		personsButton.setOnClickListener(this);
		roadButton.setOnClickListener(this);
		hotelButton.setOnClickListener(this);
		mealButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		numbersButton.setOnClickListener(this);
		workButton.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		colorsButton.setOnClickListener(this);
		bodyButton.setOnClickListener(this);
		adjectivesButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		transportButton.setOnClickListener(this);
		travelButton.setOnClickListener(this);
		vegetablesButton.setOnClickListener(this);
		foodButton.setOnClickListener(this);
		animalsButton.setOnClickListener(this);
		schoolButton.setOnClickListener(this);
		entertainmentButton.setOnClickListener(this);
		geometryButton.setOnClickListener(this);
		materialsButton.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id. Each lesson button maps to its lesson constant, and ids
	 * that are not listed are ignored.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.search_bttn:
			createIntentSearch(SearchActivity.class, searchEdit.getEditableText().toString());
			break;

		case R.id.greetings_menu_button:
			createIntent(ConversationActivity.class, GREETINGS);
			break;

		case R.id.question_about_the_person_button:
			createIntent(ConversationActivity.class, PERSONS);
			break;

		case R.id.question_about_the_road_button:
			createIntent(ConversationActivity.class, ROAD);
			break;

		case R.id.booking_hotel_and_flight_button:
			createIntent(ConversationActivity.class, HOTELS);
			break;

		case R.id.ordering_meal_button:
			createIntent(ConversationActivity.class, MEAL);
			break;
			
		case R.id.work_button:
			createIntent(ConversationActivity.class, WORK);
			break;
			
		case R.id.numbers_button:
			createIntent(ConversationActivity.class, NUMBERS);
			break;
			
		case R.id.date_button:	
			createIntent(ConversationActivity.class, DATE);
			break;
			
		case R.id.colors_button:	
			createIntent(ConversationActivity.class, COLORS);
			break;
			
		case R.id.body_button:		
			createIntent(ConversationActivity.class, BODY);
			break;
			
		case R.id.adjectives_button:	
			createIntent(ConversationActivity.class, ADJECTIVES);
			break;
			
		case R.id.home_button:	
			createIntent(ConversationActivity.class, HOME);	
			break;
			
		case R.id.transport_button:	
			createIntent(ConversationActivity.class, TRANSPORT);	
			break;
			
		case R.id.travel_button:	
			createIntent(ConversationActivity.class, TRAVEL);	
			break;
		
		case R.id.vegetables_button:
			createIntent(ConversationActivity.class, VEGETABLES);	
			break;
			
		case R.id.food_button:
			createIntent(ConversationActivity.class, FOOD);	
			break;
			
		case R.id.animals_button:	
			createIntent(ConversationActivity.class, ANIMALS);	
			break;
			
		case R.id.school_button:	
			createIntent(ConversationActivity.class, SCHOOL);	
			break;
			
		case R.id.entertainment_button:	
			createIntent(ConversationActivity.class, ENTERTAINMENT);	
			break;
			
		case R.id.geometry_button:	
			createIntent(ConversationActivity.class, GEOMETRY);	
			break;
		
		case R.id.materials_button:	
			createIntent(ConversationActivity.class, MATERIALS);	
			break;	
			
		case R.id.about_button:
			startActivity(new Intent(this, AboutActivity.class));
			break;
			
		default:
			break;

		}

	}

	public void createIntent(Class<?> cls, int defConv) {
		Intent mIntent = new Intent(this, cls);
		// The key must match the one ConversationActivity reads; that screen falls back to 0
		// without it.
		mIntent.putExtra("numerConversation", defConv);
		startActivity(mIntent);
	}

	public void createIntentSearch(Class<?> mCls, String mWord) {
		// getWord reads the search field itself rather than mWord. With fewer than 2 characters it
		// shows an alert and no activity is started.
		if (getWord()) {
		Intent mIntent = new Intent(this, mCls);
		mIntent.putExtra("wordToSearch", mWord);
		startActivity(mIntent);
		}
	}
	
	private void populateData() {
		
		dataBaseHelper = new DataBaseHelper(this);
		// Read first, because pd is static: non-null means a load started by an earlier menu
		// instance is still running.
		boolean loadRunning = pd != null;
		
		String tempString = "";
		
	    SQLiteDatabase sdb = dataBaseHelper.getReadableDatabase();
	    Cursor mCursor = sdb.query("lessons", FROM, null, null, null, null, null);
	    
	    // On an empty table moveToFirst returns false, so getString below throws
	    // CursorIndexOutOfBoundsException and tempString keeps its initial empty value.
	    mCursor.moveToFirst();

		try {		
			// Parse errors in the version resource are only printed and do not stop the emptiness
			// check.
			getVersionDataBase();			
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		try {
			// Column 1 is Lesson, as ordered in FROM.
			tempString = mCursor.getString(1);
			}
	    // If created database is empty Exception is invoked
		catch (CursorIndexOutOfBoundsException e) {
		}
	    finally	{    
	    	// Cursor and helper are closed here; the loader thread opens its own helper.
	    	mCursor.close();
	    	dataBaseHelper.close();
	    }
	
		// Example: on a first run the table is empty, so a dialog is shown and the thread started.
		// If the screen is rotated mid-load, the new menu finds pd set, shows its own dialog and
		// starts nothing.
		if(tempString == "" || loadRunning) {
			pd = ProgressDialog.show(this, getResources().getString(R.string.progress_dial), getResources().getString(R.string.data_loading), true, false);
		    // The XML import runs off the UI thread; the dialog cannot be cancelled and closes
		    // through the handler. A menu recreated during the load waits for the running one.
		    if (!loadRunning) {
		    	Thread thread = new Thread(this);
		    	thread.start();
		    }
		   }
	}

	/**
	 * Runs on the worker thread. Parse errors are only printed, and the message is sent in either
	 * case, so the dialog is closed even after a failed load.
	 */
	public void run() {
		   try {
			   loadDataBatch();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    handler.sendEmptyMessage(0);
		  }
	
	/**
	 * Walks the data resource event by event and inserts one row for each "lessons" start tag,
	 * using only the lesson, value and meaning attributes.
	 */
	private void loadDataBatch() throws XmlPullParserException, IOException {
			
		// A separate helper opened for writing, since the one used in populateData is already
		// closed.
		DataBaseHelper dataBaseHelperTemp = new DataBaseHelper(this);
	    SQLiteDatabase sdb = dataBaseHelperTemp.getWritableDatabase();

		// A single ContentValues is reused for every row; Lesson is overwritten each time, while
		// value and meaning are put only when the attribute is present.
		ContentValues values = new ContentValues();
		
	
		XmlResourceParser parser = getResources().getXml(R.xml.data);
		
		// -1 is not a parser event, so the first pass only advances the parser to its first event.
		int eventType = -1;
		while (eventType != XmlResourceParser.END_DOCUMENT) {
			if (eventType == XmlResourceParser.START_TAG) {
				if (parser.getName().equals(XML_TAG_LESSONS)) {
					
					String idNumber = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_ID); 
					// The id and lesson attributes must be decimal integers; new Integer throws
					// NumberFormatException when one is missing or not numeric.
					int idInt = new Integer(idNumber);

					String lessonNumber = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_LESSON);
					int lessonNum = new Integer(lessonNumber);
	
					String wordValue = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_VALUE);
					String wordMeaning = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_MEANING);
					
					values.put("Lesson", lessonNum);
					if (wordValue != null) values.put("value", wordValue);
					if (wordMeaning != null) values.put("meaning", wordMeaning);

					sdb.insert("lessons", null, values);

				}
			}
			eventType = parser.next();
		}
		parser.close();
		dataBaseHelperTemp.close();
	}
	
	/**
	 * Returns the ver attribute of the last "database" tag in the ver resource, or 0 if there is
	 * none; e.g. ver="3" gives 3.
	 */
	private int getVersionDataBase() throws XmlPullParserException,
		IOException {
		int idVer = 0;
		XmlResourceParser parser = getResources().getXml(R.xml.ver);
		
			int eventType = -1;
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {
					if (parser.getName().equals(XML_TAG_DATABASE)) {
						
						String idVersion = parser.getAttributeValue(null, XML_TAG_DATABASE_ATTRIBUTE_VERSION); 
						idVer = new Integer(idVersion);
						
					}
				}
				eventType = parser.next();
			}
			parser.close();
			return idVer;
		}

	
	/**
	 * Returns true only for text of at least 2 characters. For example "a" shows the alert and
	 * returns false, while "ab" returns true.
	 */
	private boolean getWord() {
		
		String tempString;
		boolean mTurnOn = true;

		tempString = searchEdit.getText().toString();
		if (tempString.length() < 2) {
			mTurnOn = false;
			allertMsg();
		} else {
			return mTurnOn;
		}
		return mTurnOn;
	}

	private void allertMsg() {
		// setCancelable(false) means only the button closes this alert.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.msg_short)).setCancelable(false).setPositiveButton(getResources().getString(R.string.msg_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

    @Override
    public void onPause() {

        // The ad is paused before the menu pauses and resumed after it resumes, matching the
        // lifecycle order.
        adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        adView.resume();

    }
	public void onDestroy() {

        adView.destroy();

        // The load goes on; the dialog goes with this screen, and a recreated menu shows its own.
        if (pd != null) pd.dismiss();

		super.onDestroy();

		// Releases the helper created in populateData.
		dataBaseHelper.close();
	}
}
