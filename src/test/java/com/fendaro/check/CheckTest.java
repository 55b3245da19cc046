/*
 * Tests the immune check flow from the intro through the nine questions to the result page and on
 * to the store finder. Screens are built with TestSupport.start. startNext checks which activity a
 * click asked for and builds it. After each test the process-wide UserSession is ended, so no
 * state carries into the next test.
 */
package com.fendaro.check;

import static com.fendaro.TestSupport.start;
import static com.fendaro.TestSupport.startNext;
import static com.fendaro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.fendaro.R;
import com.fendaro.TestSupport;
import com.fendaro.fachges.StoreFinderMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CheckTest {

	/**
	 * The four answer buttons in order. The test treats button i as worth i + 1 points.
	 */
	private static final int[] OPTIONS = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3 };

	@After
	public void endSession() throws Exception {
		// Ends the shared session so that the next test starts fresh.
		TestSupport.resetSession();
	}

	@Test
	public void introStartOpensTheQuestions() {
		CheckStartActivity intro = start(CheckStartActivity.class);
		// Without qualifiers the German resources apply.
		assertTrue(text(intro, R.id.txt_check_info).startsWith("Neun kurze Fragen"));
		intro.findViewById(R.id.start).performClick();
		startNext(QuestionsActivity.class);
	}

	@Test
	@Config(qualifiers = "fr")
	public void nineAnswersOpenTheResultWithTheirSum() {
		QuestionsActivity questions = start(QuestionsActivity.class);
		int sum = 0;
		// Question q is answered with button q % 4. The buttons used are 0,1,2,3,0,1,2,3,0, giving
		// 1+2+3+4+1+2+3+4+1 = 21 points, which the French page then shows in the "Moyen" band.
		for (int q = 0; q < 9; q++) {
			assertEquals((q + 1) + "/9", text(questions, R.id.counter));
			// Each button's label must come from the French options array, at the same index as
			// the button.
			assertEquals(questions.getResources().getStringArray(R.array.f_check_options0)[q % 4], text(questions, OPTIONS[q % 4]));
			questions.findViewById(OPTIONS[q % 4]).performClick();
			sum += q % 4 + 1;
			// No screen may open before the ninth "next".
			assertNull(shadowOf(questions).peekNextStartedActivity());
			questions.findViewById(R.id.next).performClick();
		}
		Intent result = shadowOf(questions).getNextStartedActivity();
		assertEquals(ResultTextActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(sum, result.getIntExtra("result", 0));

		ResultTextActivity page = start(ResultTextActivity.class, result);
		assertEquals("Votre résultat", text(page, R.id.header));
		assertTrue(text(page, R.id.txt_result).startsWith("Moyen"));
	}

	@Test
	public void nextWaitsForAnAnswerAndPreviousKeepsIt() {
		QuestionsActivity questions = start(QuestionsActivity.class);
		assertEquals("Wie oft sind Sie erkältet?", text(questions, R.id.txt_check_question));
		// "next" without a checked answer keeps the counter at 1/9.
		questions.findViewById(R.id.next).performClick();
		assertEquals("1/9", text(questions, R.id.counter));

		questions.findViewById(R.id.radio2).performClick();
		// The layout around the button advances as well.
		questions.findViewById(R.id.linear_next).performClick();
		assertEquals("2/9", text(questions, R.id.counter));
		assertEquals("Wie oft schlafen Sie schlecht?", text(questions, R.id.txt_check_question));
		// A new question starts with no answer checked.
		assertEquals(-1, ((RadioGroup) questions.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());

		questions.findViewById(R.id.prv).performClick();
		assertEquals("1/9", text(questions, R.id.counter));
		// Going back restores the answer given earlier.
		assertEquals(R.id.radio2, ((RadioGroup) questions.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
	}

	/**
	 * Opens the result page for a given score and returns its text.
	 */
	private static String resultFor(int score) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultTextActivity.class).putExtra("result", score);
		return text(start(ResultTextActivity.class, intent), R.id.txt_result);
	}

	@Test
	public void scoreBandsPickTheResultText() {
		// Tests the band edges. The lowest score, 9, is nine times 1 point, and 18 is still in the
		// first band. 19 starts the second band, and 36, nine times 4 points, is in the last. 37
		// lies above every band and gives empty text.
		assertTrue(resultFor(9).startsWith("Gut geschützt"));
		assertTrue(resultFor(18).startsWith("Gut geschützt"));
		assertTrue(resultFor(19).startsWith("Mittel"));
		assertTrue(resultFor(36).startsWith("Geschwächt"));
		assertEquals("", resultFor(37));
	}

	@Test
	public void resultButtonOpensTheStoreFinderAndBackReturns() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultTextActivity.class).putExtra("result", 30);
		ResultTextActivity page = start(ResultTextActivity.class, intent);
		assertEquals("Apotheke in der Nähe finden", text(page, R.id.result_button));
		page.findViewById(R.id.result_button).performClick();
		startNext(StoreFinderMapActivity.class);
		// button1 is the back button here; it only finishes the page.
		page.findViewById(R.id.button1).performClick();
		assertTrue(page.isFinishing());
	}
}
