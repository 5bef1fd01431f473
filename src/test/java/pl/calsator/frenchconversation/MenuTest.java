/*
 * Robolectric tests of the menu. The first start loads the lessons table once behind a progress
 * dialog, and recreating the screen during that load neither duplicates rows nor leaves a dialog
 * open. The about and search buttons open their screens, and search refuses a one-letter word.
 * startMenu, waitForLoad, allRows and listedIds are shared with ConversationActivityTest; allRows
 * reads the table through DataBaseHelper, and lists are compared with it by _id.
 */
package pl.calsator.frenchconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pl.calsator.frenchconversation.db.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Starts the menu and waits until its first-run load has closed the progress dialog. */
	static FrenchConversation startMenu() {
		FrenchConversation menu = Robolectric.buildActivity(FrenchConversation.class).setup().get();
		waitForLoad();
		return menu;
	}

	/** Waits until the latest dialog, the progress dialog of a first-run load, has closed. */
	static void waitForLoad() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each round idles the main looper and sleeps 10 ms, for up to 500 rounds (at least 5 s of
		// sleep). A null dialog returns at once, and one still showing after that returns without
		// failing, leaving the caller's checks to catch it.
		for (int i = 0; i < 500 && dialog != null && dialog.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interruption becomes a test failure rather than a shorter wait.
				throw new AssertionError(e);
			}
		}
	}

	/** Every row of the lessons table as { _id, Lesson, value, meaning }. */
	static List<String[]> allRows() {
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		// Like SearchActivity's query, this one has no ORDER BY, so id comparisons rely on both
		// reading rows in the same order.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT _id, Lesson, value, meaning FROM lessons", null);
		List<String[]> rows = new ArrayList<String[]>();
		while (cursor.moveToNext()) {
			rows.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3) });
		}
		cursor.close();
		helper.close();
		return rows;
	}

	/** The _id of each row an adapter over a lessons cursor lists. */
	static List<String> listedIds(ListAdapter adapter) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A cursor adapter's item is its cursor moved to position i; column 0 is taken to be
			// _id, as in the queries of allRows and SearchActivity.
			ids.add(((Cursor) adapter.getItem(i)).getString(0));
		}
		return ids;
	}

	@Test
	public void firstStartFillsEveryLessonOnceAndSecondStartLoadsNothing() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pl.calsator.frenchconversation");
		assertEquals(FrenchConversation.class.getName(), launch.getComponent().getClassName());
		startMenu();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The latest dialog must be the first-run progress dialog, already closed by startMenu's
		// wait.
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());

		List<String[]> rows = allRows();
		Set<String> distinct = new HashSet<String>();
		Set<String> lessons = new HashSet<String>();
		for (String[] row : rows) {
			// The key leaves out _id, which is unique per row anyway, so a row with the same
			// Lesson, value and meaning loaded twice fails here.
			assertTrue("duplicate row " + row[2], distinct.add(row[1] + "|" + row[2] + "|" + row[3]));
			lessons.add(row[1]);
		}
		// The number of distinct Lesson values must equal the MATERIALS constant.
		assertEquals(FrenchActivity.MATERIALS, lessons.size());

		// A second start must show no new dialog and add no rows.
		Robolectric.buildActivity(FrenchConversation.class).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(rows.size(), allRows().size());
	}

	@Test
	public void rotationDuringFirstLoadKeepsOneLoadAndClosesEveryDialog() {
		// A write lock held here keeps the loader from inserting until the screen has been
		// recreated.
		SQLiteDatabase lock = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		lock.beginTransactionNonExclusive();
		ActivityController<FrenchConversation> controller = Robolectric.buildActivity(FrenchConversation.class).setup();
		Dialog first = ShadowDialog.getLatestDialog();
		// Recreating the screen while the insert waits must dismiss the first screen's dialog and
		// show one on the new screen.
		controller.recreate();
		assertFalse(first.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Releasing the lock lets the blocked load go on.
		lock.endTransaction();
		lock.close();
		waitForLoad();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Finding no duplicates after the wait shows the load ran only once across both screens.
		Set<String> distinct = new HashSet<String>();
		for (String[] row : allRows()) {
			assertTrue("duplicate row " + row[2], distinct.add(row[1] + "|" + row[2] + "|" + row[3]));
		}
	}

	@Test
	public void aboutButtonOpensAboutScreen() {
		FrenchConversation menu = startMenu();
		menu.findViewById(R.id.about_button).performClick();

		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertNotNull(about.findViewById(R.id.about_text));
	}

	/**
	 * Each call starts a fresh menu, searches for word and returns the _id list of the opened
	 * search screen.
	 */
	private List<String> search(String word) {
		FrenchConversation menu = startMenu();
		((EditText) menu.findViewById(R.id.search_word)).setText(word);
		menu.findViewById(R.id.search_bttn).performClick();

		Intent next = shadowOf(menu).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		return listedIds(((ListView) search.findViewById(R.id.searchlist)).getAdapter());
	}

	@Test
	public void searchListsEveryRowHoldingTheWordAndNoOther() {
		List<String> listed = search("ch");
		List<String> expected = new ArrayList<String>();
		for (String[] row : allRows()) {
			// Lowercasing mirrors LIKE, which ignores case for ASCII letters; requiring more than
			// one match keeps the check from passing on a trivial list.
			if (row[2].toLowerCase().contains("ch") || row[3].toLowerCase().contains("ch")) {
				expected.add(row[0]);
			}
		}
		assertTrue(expected.size() > 1);
		assertEquals(expected, listed);
		// A word with no match still opens the search screen, with an empty list.
		assertTrue(search("xyz").isEmpty());
	}

	@Test
	public void oneLetterShowsAlertAndStartsNothing() {
		FrenchConversation menu = startMenu();
		((EditText) menu.findViewById(R.id.search_word)).setText("a");
		// A one-letter word must raise the msg_short alert instead of a search; the alert's
		// positive button closes it, and nothing starts.
		menu.findViewById(R.id.search_bttn).performClick();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.msg_short), shadowOf(alert).getMessage());
		assertEquals(menu.getString(R.string.msg_yes), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
