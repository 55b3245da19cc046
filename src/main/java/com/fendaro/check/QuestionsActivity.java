/*
 * Runs a nine-question multiple-choice check and passes the summed score to ResultTextActivity.
 * initQuestion fills the shared radio group for the given question, showing only as many options
 * as it has and tagging each with its score, and re-checks an earlier answer if one was saved. The
 * click listener stores the checked option at the current index, moves currentQuestion forward or
 * back, and after the last question sends the total. answers grows only when the current question
 * is the first unanswered one, so entry i always belongs to question i.
 */
package com.fendaro.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.home.CustomBottom;
import com.fendaro.home.SingleInformationActivity;
import com.fendaro.utils.LanguageIdentify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QuestionsActivity extends Activity {
	/**
	 * Used only to detect the last question; the counter text below has its own literal 9.
	 */
	public static final int TOTAL_QUESTIONS = 9;
	private CustomBottom tabbar;
	private Context context = null;
	private TextView header, txt_check_questions, counter;
	private Button next, prv, back;
	private RadioGroup radioGroup;
	private String identify;

	/**
	 * Entry i holds the answer to question i; going back and answering again replaces an entry,
	 * never removes it.
	 */
	List<Answer> answers = new ArrayList<QuestionsActivity.Answer>();

	private static class Answer {
		/**
		 * The checked RadioButton's view id, used to restore the selection when the question is
		 * shown again.
		 */
		int optionId;

		/**
		 * Score taken from the radio's tag, which initQuestion sets from the question's values
		 * array.
		 */
		int value;

		public Answer(int optionId, int value) {
			super();
			this.optionId = optionId;
			this.value = value;
		}

		/**
		 * Adds every stored value; an empty collection gives 0. For example answers scored 2, 0
		 * and 3 sum to 5.
		 */
		static int totalSum(Collection<Answer> answers) {
			int result = 0;
			for (Answer answer : answers) {
				result+=answer.value;
			}
			return result;
		}

	}

	/**
	 * Zero-based index of the shown question, from 0 to TOTAL_QUESTIONS - 1.
	 */
	int currentQuestion = 0;

	private DisplayMetrics metrics = new DisplayMetrics();

	private Boolean[] dimention = { true, false, false };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.e("width", metrics.widthPixels + "   " + metrics.heightPixels);
		if (metrics.widthPixels >= 800) {
			dimention[0] = false;
			dimention[1] = false;
			dimention[2] = true;
		} else if (metrics.widthPixels == 720) {

		} else if (metrics.widthPixels >= 600) {
			dimention[0] = false;
			dimention[1] = true;
			dimention[2] = false;
		}

		 if(metrics.widthPixels == 720)
			 setContentView(R.layout.questions_360);
		 else
			 if(metrics.widthPixels == 600)
			    setContentView(R.layout.questions_600);
		 else
			   
		setContentView(R.layout.questions);
		context = this;
		identify = LanguageIdentify.getLanguageFlag();
		initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ("f".equalsIgnoreCase(identify)) {

			// Repeats the language-specific tab images from initControls each time the screen
			// returns to the front.
			tabbar.tab2.setBackgroundResource((dimention[2] || dimention[1]) ? R.drawable.xtab_check_act_f : R.drawable.tab_check_act_f);
			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure : (dimention[1] ? R.drawable.xtab_mesure : R.drawable.tab_mesure));
			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal : (dimention[1] ? R.drawable.xtab_journal : R.drawable.tab_journal));

		} else {

			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung : (dimention[1] ? R.drawable.xtab_messung : R.drawable.tab_messung));

			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch : (dimention[1] ? R.drawable.xtab_tagebuch : R.drawable.tab_tagebuch));
		}
	}

	private void initControls() {

		tabbar = (CustomBottom) findViewById(R.id.custombottom);
		tabbar.init(context);
		tabbar.tab1.setBackgroundResource(dimention[2] ? R.drawable.xtab_home : (dimention[1] ? R.drawable.xtab_home : R.drawable.tab_home));
		tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_act : (dimention[1] ? R.drawable.xtab_check_act : R.drawable.tab_check_act));
		if ("f".equalsIgnoreCase(identify)) {
			tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_act_f : (dimention[1] ? R.drawable.xtab_check_act_f : R.drawable.tab_check_act_f));
			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure : (dimention[1] ? R.drawable.xtab_mesure : R.drawable.tab_mesure));
			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal : (dimention[1] ? R.drawable.xtab_journal : R.drawable.tab_journal));

		} else {
			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung : (dimention[1] ? R.drawable.xtab_messung : R.drawable.tab_messung));

			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch : (dimention[1] ? R.drawable.xtab_tagebuch : R.drawable.tab_tagebuch));
		}
		Typeface daxBold = Typeface.createFromAsset(getAssets(),
				"Dax_Bold.ttf");
		Typeface daxReg = Typeface.createFromAsset(getAssets(),
				"Dax_Regular.ttf");

		header = (TextView) findViewById(R.id.header);
		header.setText(getResources().getIdentifier(
				"@string/" + identify + "_home1", "value", getPackageName()));
		header.setTypeface(daxBold);
		Button goToSingleInfo = (Button) findViewById(R.id.goToSingleInfo);
		if (goToSingleInfo != null) {
			goToSingleInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							SingleInformationActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
		}

		txt_check_questions = (TextView) findViewById(R.id.txt_check_question);
		txt_check_questions.setTypeface(daxReg);
		next = (Button) findViewById(R.id.next);
		prv = (Button) findViewById(R.id.prv);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		counter = (TextView) findViewById(R.id.counter);
		counter.setTypeface(daxBold);

		TextView title = (TextView) findViewById(R.id.txt_check_question_title);
		if ("f".equalsIgnoreCase(identify))
			title.setText(getString(R.string.f_check_title));
		else
			title.setText(getString(R.string.g_check_title));
		LinearLayout linear_prv = (LinearLayout) findViewById(R.id.linear_prv);
		LinearLayout linear_next = (LinearLayout) findViewById(R.id.linear_next);

		// The button and its surrounding layout share one listener, so a tap on either area has
		// the same effect.
		linear_prv.setOnClickListener(clickListener);
		linear_next.setOnClickListener(clickListener);

		next.setOnClickListener(clickListener);
		prv.setOnClickListener(clickListener);
		// Shows the first question; currentQuestion is still 0 here, so no stored answer is
		// restored.
		initQuestion(0);

	}

	/**
	 * Callers pass the current value of currentQuestion, because the stored answer is read by
	 * currentQuestion and not by qId.
	 */
	private void initQuestion(int qId) {
		TextView title = (TextView) findViewById(R.id.txt_check_question_title);
		if (qId > 0)
			title.setVisibility(View.GONE);
		else
			title.setVisibility(View.VISIBLE);
		txt_check_questions.setText(getResources().getIdentifier(
				"@string/" + identify + "_check_question" + qId, null,
				getPackageName()));
		radioGroup.clearCheck();

		// hide every option together with the view placed before it
		for (RadioButton rb : getRadioButtons(radioGroup)) {
			rb.setVisibility(View.INVISIBLE);
			int rbPos = radioGroup.indexOfChild(rb);
			// Each RadioButton must have a sibling just before it; that sibling is hidden and
			// shown together with the option.
			radioGroup.getChildAt(rbPos - 1).setVisibility(View.INVISIBLE);
		}

		String[] options = getResources()
				.getStringArray(
						getResources().getIdentifier("@array/" + identify + "_check_options" + qId,
								null, getPackageName()));
		// The values array is shared by both languages and needs at least as many entries as this
		// question's options array.
		int[] optionValues = getResources().getIntArray(getResources().getIdentifier("@array/check_options"+qId+"_values", null, getPackageName()));
		RadioButton radio = null;
		for (int optionI = 0; optionI < options.length; optionI++) {
			// Options fill radio0, radio1 and so on in order, so a question with three options
			// uses the first three buttons and the rest stay hidden.
			radio = (RadioButton) findViewById(getResources().getIdentifier(
					"@id/radio" + (optionI), "layout", getPackageName()));
			// On API level 17 and above each option gets a left padding of 10 pixels.
			if (Build.VERSION.SDK_INT >= 17)
				radio.setPadding(10, 0, 0, 0);
			radio.setText(options[optionI]);
			radio.setTag(optionValues[optionI]);
			radio.setVisibility(View.VISIBLE);
			int rbPos = radioGroup.indexOfChild(radio);
			radioGroup.getChildAt(rbPos - 1).setVisibility(View.VISIBLE);

		}
		// radio is the last option shown, so the child after it is made visible; this needs at
		// least one option and a sibling after the last used button.
		int rbPos = radioGroup.indexOfChild(radio);
		radioGroup.getChildAt(rbPos + 1).setVisibility(View.VISIBLE);
		// Shows the one-based position, for example qId 0 displays 1/9.
		counter.setText("" + (qId + 1) + "/9");
		
		// Only questions answered before have an entry, so moving back, or forward again to an
		// answered question, restores the earlier choice.
		if (currentQuestion < answers.size()) {
			radioGroup.check(answers.get(currentQuestion).optionId);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next:
			case R.id.linear_next:
				int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
				// Without a checked option next does nothing, so a question cannot be skipped.
				if (checkedRadioButtonId != -1) {
					Answer answer = new Answer(checkedRadioButtonId, (Integer)(findViewById(checkedRadioButtonId).getTag()));
					// Appends when this is the first unanswered question, otherwise overwrites the
					// earlier answer, keeping index and question number equal.
					if (currentQuestion == answers.size())
						answers.add(answer);
					else
						answers.set(currentQuestion, answer);

					// On question index 8, the ninth, the else branch runs; pressing next there
					// again replaces that answer and starts the result screen once more.
					if (currentQuestion < TOTAL_QUESTIONS - 1)
						initQuestion(++currentQuestion);
					else {
						// last question answered: show the result for the summed values
						 Intent intent =new Intent(context, ResultTextActivity.class);
						 intent.putExtra("result", Answer.totalSum(answers));
						 startActivity(intent);
					}
					
				}
				break;
			case R.id.prv:
			case R.id.linear_prv:
				// Previous stops at the first question; the earlier question is shown with its
				// stored answer checked.
				if (currentQuestion > 0)
					initQuestion(--currentQuestion);
				break;

			}

		}
	};

	/**
	 * Collects only RadioButton children in layout order, skipping the other views between them.
	 */
	private List<RadioButton> getRadioButtons(RadioGroup radioGroup) {
		int count = radioGroup.getChildCount();
		ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
		for (int i = 0; i < count; i++) {
			View o = radioGroup.getChildAt(i);
			if (o instanceof RadioButton) {
				radioButtons.add((RadioButton) o);
			}
		}
		return radioButtons;
	}

}
