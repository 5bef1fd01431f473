/*
 * Robolectric tests that open lessons from the menu and check three things: each lesson's two
 * tabbed lists against the lessons table, speech for a tapped row once the speech-data check
 * passes, and an install offer when that check fails. openLesson taps a button, builds the lesson
 * from the started intent and keeps its speech-data check request in checkIntent, which the tests
 * answer through receiveResult.
 */
package pl.calsator.frenchconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

	/**
	 * Ordered by lesson: the button at index i must open lesson FrenchActivity.GREETINGS + i, so
	 * inserting or moving an entry shifts every lesson after it.
	 */
	private static final int[] BUTTONS = { R.id.greetings_menu_button, R.id.question_about_the_person_button,
			R.id.question_about_the_road_button, R.id.booking_hotel_and_flight_button, R.id.ordering_meal_button,
			R.id.numbers_button, R.id.work_button, R.id.date_button, R.id.colors_button, R.id.body_button,
			R.id.adjectives_button, R.id.home_button, R.id.transport_button, R.id.travel_button,
			R.id.vegetables_button, R.id.food_button, R.id.animals_button, R.id.school_button,
			R.id.entertainment_button, R.id.geometry_button, R.id.materials_button };

	/**
	 * receiveResult must be given this same intent for the answer to reach the lesson.
	 */
	private Intent checkIntent;

	/** Taps a lesson button of the menu and starts the screen it asks for. */
	private ConversationActivity openLesson(FrenchConversation menu, int buttonId) {
		menu.findViewById(buttonId).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
		ConversationActivity lesson = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
		checkIntent = shadowOf(lesson).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, checkIntent.getAction());
		// Takes the next plain started intent off the queue, so a later getNextStartedActivity in
		// a test sees only what the lesson starts afterwards.
		shadowOf(lesson).getNextStartedActivity();
		return lesson;
	}

	@Test
	public void eachLessonButtonListsItsOwnRowsInBothTabs() {
		FrenchConversation menu = MenuTest.startMenu();
		List<String[]> rows = MenuTest.allRows();
		for (int i = 0; i < BUTTONS.length; i++) {
			// For i = 2 this is GREETINGS + 2, the lesson of the third button.
			int lessonNumber = FrenchActivity.GREETINGS + i;
			ConversationActivity lesson = openLesson(menu, BUTTONS[i]);
			assertEquals(lessonNumber, lesson.getIntent().getIntExtra("numerConversation", 0));

			List<String> expected = new ArrayList<String>();
			String[] first = null;
			// Collects the _id of this lesson's rows in table order and keeps the first such row
			// to check against the top list item.
			for (String[] row : rows) {
				if (row[1].equals(Integer.toString(lessonNumber))) {
					expected.add(row[0]);
					first = first == null ? row : first;
				}
			}
			// Without this check, a lesson with no rows would pass with two empty lists.
			assertFalse(expected.isEmpty());
			ListView polishFrench = (ListView) lesson.findViewById(R.id.listpl);
			assertEquals(expected, MenuTest.listedIds(polishFrench.getAdapter()));
			// The Polish-French tab puts the meaning on top and the French-Polish tab the value,
			// while both rows show the same two texts.
			assertRowShows(polishFrench, first, R.id.conv_meaning);

			lesson.getTabHost().setCurrentTab(1);
			ListView frenchPolish = (ListView) lesson.findViewById(R.id.listfr);
			assertEquals(expected, MenuTest.listedIds(frenchPolish.getAdapter()));
			assertRowShows(frenchPolish, first, R.id.conv_word);
		}
	}

	/** The list's first row shows the row's value and meaning, the view firstId on top. */
	private static void assertRowShows(ListView list, String[] row, int firstId) {
		ViewGroup view = (ViewGroup) list.getAdapter().getView(0, null, list);
		// The first child's id tells which of the two text views the row layout places on top.
		assertEquals(firstId, view.getChildAt(0).getId());
		assertEquals(row[2], ((TextView) view.findViewById(R.id.conv_word)).getText().toString());
		assertEquals(row[3], ((TextView) view.findViewById(R.id.conv_meaning)).getText().toString());
	}

	@Test
	public void tappedRowIsSpokenInEitherTabOncePassed() {
		ConversationActivity lesson = openLesson(MenuTest.startMenu(), R.id.greetings_menu_button);
		// A passing answer makes the lesson create its speech engine, which the shadow's last
		// instance then records.
		shadowOf(lesson).receiveResult(checkIntent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

		ListView polishFrench = (ListView) lesson.findViewById(R.id.listpl);
		// Position 0 of the greetings list must speak "Bonjour" and position 2 of the French tab
		// "Au revoir", so both checks depend on the loaded greetings rows.
		shadowOf(polishFrench).performItemClick(0);
		assertEquals("Bonjour", tts.getLastSpokenText());

		lesson.getTabHost().setCurrentTab(1);
		shadowOf((ListView) lesson.findViewById(R.id.listfr)).performItemClick(2);
		assertEquals("Au revoir", tts.getLastSpokenText());
	}

	@Test
	public void missingSpeechDataOffersInstall() {
		ConversationActivity lesson = openLesson(MenuTest.startMenu(), R.id.greetings_menu_button);
		shadowOf(lesson).receiveResult(checkIntent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lesson.getString(R.string.msg_internet), shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button click posted before the started intent
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(lesson).getNextStartedActivity().getAction());

		// A second failed answer shows a new alert; declining it starts nothing, and no speech
		// engine has been created anywhere in the test.
		shadowOf(lesson).receiveResult(checkIntent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertNull(shadowOf(lesson).getNextStartedActivity());
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}
}
