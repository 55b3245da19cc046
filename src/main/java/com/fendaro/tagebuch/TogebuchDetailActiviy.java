/*
 * Shows and edits the diary entry for one day: a fever text, free notes and five symptoms, each
 * rated 0 to 4 with a radio group. onCreate picks a layout and tab art from the screen width, then
 * initControls binds the views, reads the launch extras into fields and loads the entry for the
 * calendar day. The previous and next buttons move that calendar by one day and reload, and the
 * done button saves the form under the calendar's current day before going back to
 * TagebuchActivity. The back extras (date, position, months, years) are never changed here; they
 * are only handed back when returning.
 */
package com.fendaro.tagebuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.home.CustomBottom;
import com.fendaro.provider.SymptomsTuple;
import com.fendaro.provider.TagebuchTuple;
import com.fendaro.session.UserSession;
import com.fendaro.utils.LanguageIdentify;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TogebuchDetailActiviy extends Activity implements android.view.View.OnClickListener{
	
	private Context context =null;
	private Date mDate;
	/**
	 * Position, month and year values from the launching screen, held only so they can be passed
	 * back unchanged to TagebuchActivity; each stays 0 when its extra is missing.
	 */
	private int mPosClicked;
	private int mMonth;
	private int mYear;
	private int mSelMonth;
	private int mSelYear;
	private DisplayMetrics metrics=new DisplayMetrics();
    /**
     * Width class flags: index 2 is set for widths of 800 or more, index 1 for 600 to 799 except
     * 720, and index 0 (the default) otherwise, including exactly 720.
     */
    private Boolean dimension[] = { true, false, false };
	
	/**
	 * Intent keys written by the two startTagebuchDetailsActivity overloads and read back in
	 * initControls.
	 */
	private static final String EXTRA_DATE = "TogebuchDetailActiviy.dateOfInterest";
	private static final String EXTRA_POS = "TogebuchDetailActiviy.posClicked";
	private static final String EXTRA_MONTH = "TogebuchDetailActiviy.month";
	private static final String EXTRA_YEAR = "TogebuchDetailActiviy.year";
	private static final String EXTRA_SMONTH = "TogebuchDetailActiviy.smonth";
	private static final String EXTRA_SYEAR = "TogebuchDetailActiviy.syear";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// The metrics must be filled before the width checks below, since both the flags and the
		// layout choice read widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	      if (metrics.widthPixels >= 800) {

	          dimension[0] = false;
	          dimension[1] = false;
	          dimension[2] = true;

	      } else if (metrics.widthPixels == 720) {

	      } else if (metrics.widthPixels >= 600) {

	          dimension[0] = false;
	          dimension[1] = true;
	          dimension[2] = false;
	      }

      // The layout choice uses exact widths: 720 gives the 360 layout, exactly 600 the 600 layout,
      // and any other width (for example 800 or 480) the default one.
      if (metrics.widthPixels == 720) {
          setContentView(R.layout.togebuch_details_360);
      } else if (metrics.widthPixels == 600) {
          setContentView(R.layout.togebuch_details_600);
      } else {
          setContentView(R.layout.togebuch_details);
      }
		// context and identity must be set before initControls, which passes context to the bottom
		// bar and builds every resource name from identity.
		context = this;
		identity=LanguageIdentify.getLanguageFlag();
		initControls();
	}
	
	private void initControls(){		
		// The bold font is shared by the header text and the back button.
		Typeface face = Typeface.createFromAsset(getAssets(), "Dax_Bold.ttf");
		//Setting custom bottom
		CustomBottom cbottom = (CustomBottom)findViewById(R.id.custombottom);
		cbottom.init(context);		
		// Both the wide and the middle width class pick the x prefixed drawable, so only the
		// default class uses the plain tab images.
		cbottom.tab1.setBackgroundResource(dimension[2] ? R.drawable.xtab_home : (dimension[1]) ? R.drawable.xtab_home : R.drawable.tab_home);
		cbottom.tab2.setBackgroundResource(dimension[2] ? R.drawable.xtab_check : (dimension[1]) ? R.drawable.xtab_check : R.drawable.tab_check);
		// A language flag of "f", in any case, selects the mesure and journal images; every other
		// flag selects the messung and tagebuch ones. The fourth tab always uses the active
		// variant.
		if ("f".equalsIgnoreCase(identity)){
			cbottom.tab3.setBackgroundResource(dimension[2] ? R.drawable.xtab_mesure : (dimension[1]) ? R.drawable.xtab_mesure : R.drawable.tab_mesure);
			cbottom.tab4.setBackgroundResource(dimension[2] ? R.drawable.xtab_journal_act : (dimension[1]) ? R.drawable.xtab_journal_act : R.drawable.tab_journal_act);		
		}else{			
			cbottom.tab3.setBackgroundResource(dimension[2] ? R.drawable.xtab_messung : (dimension[1]) ? R.drawable.xtab_messung : R.drawable.tab_messung);
			cbottom.tab4.setBackgroundResource(dimension[2] ? R.drawable.xtab_tagebuch_act : (dimension[1]) ? R.drawable.xtab_tagebuch_act : R.drawable.tab_tagebuch_act);			
		}
		
		//Set header 
		TextView txt = (TextView)findViewById(R.id.header);
		// Text resources are looked up by a name built from the language flag, so a flag of "f"
		// asks for f_journal_title_inner; each language needs its own set of these names.
		txt.setText(getResources().getIdentifier("@string/"+identity+"_journal_title_inner", "value", getPackageName()));
		txt.setTypeface(face);
		Button btn = (Button)findViewById(R.id.button1);
		btn.setTypeface(face);
		btn.setText(getResources().getIdentifier("@string/"+identity+"_measure_back", "value", getPackageName()));
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns with the original date and list values, not the day now shown, and
				// without a transition animation.
				TagebuchActivity.startTagebuchActivity(TogebuchDetailActiviy.this, mDate, mPosClicked, mMonth, mYear, mSelMonth, mSelYear);
				overridePendingTransition(0,0);
			}
		});
		
		TextView td_teTextView1 = (TextView)findViewById(R.id.td_textView_1);
		TextView td_teTextView2 = (TextView)findViewById(R.id.td_textView_2);
		TextView td_teTextView3 = (TextView)findViewById(R.id.td_textView_3);
		TextView td_teTextView4 = (TextView)findViewById(R.id.td_textView_4);
		TextView td_teTextView5 = (TextView)findViewById(R.id.td_textView_5);
		TextView td_teTextView6 = (TextView)findViewById(R.id.td_textView_6);
		TextView td_teTextView7 = (TextView)findViewById(R.id.td_textView_7);
		td_teTextView1.setText(getResources().getIdentifier("@string/"+identity+"_td_1_textView", "value", getPackageName()));
		td_teTextView2.setText(getResources().getIdentifier("@string/"+identity+"_td_2_textView", "value", getPackageName()));
		td_teTextView3.setText(getResources().getIdentifier("@string/"+identity+"_td_3_textView", "value", getPackageName()));
		td_teTextView4.setText(getResources().getIdentifier("@string/"+identity+"_td_4_textView", "value", getPackageName()));
		td_teTextView5.setText(getResources().getIdentifier("@string/"+identity+"_td_5_textView", "value", getPackageName()));
		td_teTextView6.setText(getResources().getIdentifier("@string/"+identity+"_td_6_textView", "value", getPackageName()));
		td_teTextView7.setText(getResources().getIdentifier("@string/"+identity+"_td_7_textView", "value", getPackageName()));
		// The edit fields and radio groups are kept in fields because setUiFromTagebuchTuple and
		// createTagebuchTupleFromUi read and write them on every day change and save.
		feiberEdit = (EditText)findViewById(R.id.feiberEdit);
		notizenEdit = (EditText)findViewById(R.id.notizenEdit);	
		
		halsschmerzenRadio = (RadioGroup)findViewById(R.id.td_segment_text1);
		schnupfenRadio = (RadioGroup)findViewById(R.id.td_segment_text2);
		kopfschmerzenRadio = (RadioGroup)findViewById(R.id.td_segment_text3);
		gliederschmerzenRadio = (RadioGroup)findViewById(R.id.td_segment_text4);
		hustenRadio = (RadioGroup)findViewById(R.id.td_segment_text5);
		
		findViewById(R.id.td_prv).setOnClickListener(this);
		findViewById(R.id.td_next).setOnClickListener(this);
		findViewById(R.id.td_btn_done).setOnClickListener(this);
		findViewById(R.id.buttonGoToGraph).setOnClickListener(this);
		
		td_dateText=(TextView)findViewById(R.id.td_dateText);
		
		// The calendar starts at the current moment and is only moved to the passed date when that
		// extra is present.
		calendar = Calendar.getInstance();
    	// Four or more M letters make SimpleDateFormat print the full month name, so the text
    	// shows a two digit day, the full month in the default locale, and a four digit year.
    	sdf = new SimpleDateFormat("dd. MMMMMMMMM yyyy");
    	
		if(getIntent().hasExtra(EXTRA_DATE)){
			// A missing date leaves mDate null, which is later handed back to TagebuchActivity as
			// it is.
			mDate = new Date(getIntent().getLongExtra(EXTRA_DATE, 0));
			calendar.setTime(mDate);
		}
		if(getIntent().hasExtra(EXTRA_POS)){
			mPosClicked = getIntent().getIntExtra(EXTRA_POS, 0);
		}
		if(getIntent().hasExtra(EXTRA_MONTH)){
			mMonth = getIntent().getIntExtra(EXTRA_MONTH, 0);
		}
		if(getIntent().hasExtra(EXTRA_YEAR)){
			mYear = getIntent().getIntExtra(EXTRA_YEAR, 0);
		}
		if(getIntent().hasExtra(EXTRA_SMONTH)){
			mSelMonth = getIntent().getIntExtra(EXTRA_SMONTH, 0);
		}
		if(getIntent().hasExtra(EXTRA_SYEAR)){
			mSelYear = getIntent().getIntExtra(EXTRA_SYEAR, 0);
		}
		
		// Needs every view above already bound, since it writes the date text, the edit fields and
		// all five groups.
		updateUiAccordingToCalendar();
	}	
	
	/**
	 * Puts only the date, so the opened screen keeps 0 for position, months and years and passes
	 * those zeros back when returning.
	 */
	public static void startTagebuchDetailsActivity(final Context caller
			, final Date dateOfInterest){
		final Intent intent = new Intent(caller, TogebuchDetailActiviy.class);
		if(dateOfInterest!=null){
			intent.putExtra(EXTRA_DATE, dateOfInterest.getTime());
		}		
		caller.startActivity(intent);
	}
	
	/**
	 * Carries the launching screen's position, months and years so they can be handed back
	 * unchanged on return; a null date is left out and the screen then starts on today.
	 */
	public static void startTagebuchDetailsActivity(final Context caller, final Date dateOfInterest
			, final int posClicked, final int month, final int year, final int selMonth, final int selYear){
		final Intent intent = new Intent(caller, TogebuchDetailActiviy.class);
		if(dateOfInterest!=null){
			intent.putExtra(EXTRA_DATE, dateOfInterest.getTime());
		}	
		intent.putExtra(EXTRA_POS, posClicked);
		intent.putExtra(EXTRA_MONTH, month);
		intent.putExtra(EXTRA_YEAR, year);
		intent.putExtra(EXTRA_SMONTH, selMonth);
		intent.putExtra(EXTRA_SYEAR, selYear);
		
		caller.startActivity(intent);
	}
	
	private EditText feiberEdit;
	private EditText notizenEdit;	
	/**
	 * The day being shown; both loading and saving go through it, so it may differ from mDate
	 * after the day buttons are used.
	 */
	private Calendar calendar;
	private TextView td_dateText;
	private SimpleDateFormat sdf;
	/**
	 * Id of the button last tapped in each group, or 0 for none, used by the tap to clear
	 * listeners.
	 */
	private int halsschmerzenRadioId;
	private int schnupfenRadioId;
	private int kopfschmerzenRadioId;
	private int gliederschmerzenRadioId;
	private int hustenRadioId;
	private RadioGroup halsschmerzenRadio;
	private RadioGroup schnupfenRadio;
	private RadioGroup kopfschmerzenRadio;
	private RadioGroup gliederschmerzenRadio;
	private RadioGroup hustenRadio;
	private String identity;
	
	@Override
	public void onClick(final View v) {		
		switch(v.getId()){
		case R.id.buttonGoToGraph:
			TagebuchTemperatureGraphActivity.startTempGraphActivity(this);
			break;
		case R.id.td_prv:
			// Calendar.add rolls across month and year ends, so stepping back from the first of a
			// month lands on the last day of the month before.
			calendar.add(Calendar.DATE, -1);
			// Reloads the form from storage for the new day; unsaved edits for the day left are
			// dropped.
			updateUiAccordingToCalendar();
			break;
		case R.id.td_next:
			calendar.add(Calendar.DATE, 1);
			updateUiAccordingToCalendar();
			break;
		case R.id.td_btn_done:
			// Saves under calendar.getTime(), the day now shown, and then goes back with the
			// original mDate.
			final TagebuchTuple tuple = createTagebuchTupleFromUi();
			UserSession.getInstance(TogebuchDetailActiviy.this).getTagebuchProvider()
				.setTagebuchTupleWithDate(TogebuchDetailActiviy.this, calendar.getTime(), tuple);
			TagebuchActivity.startTagebuchActivity(this, mDate, mPosClicked, mMonth, mYear, mSelMonth, mSelYear);
			overridePendingTransition(0,0);
			break;
		}
	}
	
	private void updateDateText(){
		td_dateText.setText(sdf.format(calendar.getTime()));
	}
	
	private void updateUiAccordingToCalendar(){
		updateDateText();
		// The provider yields null when nothing is stored for that day, which
		// setUiFromTagebuchTuple turns into an empty form.
		TagebuchTuple tp = UserSession.getInstance(this).getTagebuchProvider()
				.getTagebuchByDate(calendar.getTime());
		setUiFromTagebuchTuple(tp);
	}
	
	private void setUiFromTagebuchTuple(TagebuchTuple data){
		// With no stored entry, a fresh tuple with all five symptoms at 0 clears every group; the
		// text fields get whatever the new tuple holds.
		if(data==null){
			data = new TagebuchTuple();			
			data.symptomsTuple = new SymptomsTuple(0, 0, 0, 0, 0);
		}
		feiberEdit.setText(data.fieber, TextView.BufferType.EDITABLE);
		notizenEdit.setText(data.notizen, TextView.BufferType.EDITABLE);
		// The remembered ids reset on each load, so a button checked from stored data takes two
		// taps to clear: the first only records its id, the second matches and clears.
		halsschmerzenRadioId = schnupfenRadioId = kopfschmerzenRadioId = gliederschmerzenRadioId = hustenRadioId = 0;
        // A plain RadioGroup cannot be cleared by tapping. If the tapped button was also the one
        // tapped last, the group is cleared here, so a second tap resets the symptom to 0. Otherwise
        // its id is remembered for the next tap. The same pattern repeats for each group below.
        View.OnClickListener onChangeListener = new View.OnClickListener() {
    		public void onClick(View v) {
    			 if (halsschmerzenRadioId == halsschmerzenRadio.getCheckedRadioButtonId()) {
					 halsschmerzenRadio.clearCheck();
					 halsschmerzenRadioId = 0;
				 } else {
					 //not checked, save this button id
					 halsschmerzenRadioId = v.getId();
				 }
    		}
    	};
    	// Clearing first makes sure a group shows no choice when the stored value is 0 or outside
    	// 1 to 4; otherwise the previous day's choice would stay checked. Each load also sets
    	// fresh listeners on the buttons, replacing the old ones.
    	halsschmerzenRadio.clearCheck();
    	((RadioButton) findViewById(R.id.td_st1_button_one)).setChecked(data.symptomsTuple.halsschmerzen==1);
    	((RadioButton)findViewById(R.id.td_st1_button_one)).setOnClickListener(onChangeListener);
    	((RadioButton) findViewById(R.id.td_st1_button_two)).setChecked(data.symptomsTuple.halsschmerzen==2);
    	((RadioButton)findViewById(R.id.td_st1_button_two)).setOnClickListener(onChangeListener);
    	((RadioButton) findViewById(R.id.td_st1_button_three)).setChecked(data.symptomsTuple.halsschmerzen==3);
    	((RadioButton)findViewById(R.id.td_st1_button_three)).setOnClickListener(onChangeListener);
    	((RadioButton) findViewById(R.id.td_st1_button_four)).setChecked(data.symptomsTuple.halsschmerzen==4);
    	((RadioButton)findViewById(R.id.td_st1_button_four)).setOnClickListener(onChangeListener);
    	
    	View.OnClickListener schnupfenOnChangeListener = new View.OnClickListener() {
    		public void onClick(View v) {
   			 if (schnupfenRadioId == schnupfenRadio.getCheckedRadioButtonId()) {
					 schnupfenRadio.clearCheck();
					 schnupfenRadioId = 0;
				 } else {
					 //not checked, save this button id
					 schnupfenRadioId = v.getId();
				 }
   		}
    	};
    	// Same steps as the group above: clear, check the button matching the stored value 1 to 4,
    	// and set the tap to clear listener.
    	schnupfenRadio.clearCheck();
    	((RadioButton) findViewById(R.id.td_st2_button_one)).setChecked(data.symptomsTuple.schnupfen==1);
    	((RadioButton)findViewById(R.id.td_st2_button_one)).setOnClickListener(schnupfenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st2_button_two)).setChecked(data.symptomsTuple.schnupfen==2);
    	((RadioButton)findViewById(R.id.td_st2_button_two)).setOnClickListener(schnupfenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st2_button_three)).setChecked(data.symptomsTuple.schnupfen==3);
    	((RadioButton)findViewById(R.id.td_st2_button_three)).setOnClickListener(schnupfenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st2_button_four)).setChecked(data.symptomsTuple.schnupfen==4);
    	((RadioButton)findViewById(R.id.td_st2_button_four)).setOnClickListener(schnupfenOnChangeListener);
    	
    	View.OnClickListener kopfschmerzenOnChangeListener = new View.OnClickListener() {
    		public void onClick(View v) {
    			 if (kopfschmerzenRadioId == kopfschmerzenRadio.getCheckedRadioButtonId()) {
					 kopfschmerzenRadio.clearCheck();
					 kopfschmerzenRadioId = 0;
				 } else {
					 //not checked, save this button id
					 kopfschmerzenRadioId = v.getId();
				 }
    		}
    	};
    	kopfschmerzenRadio.clearCheck();
    	((RadioButton) findViewById(R.id.td_st3_button_one)).setChecked(data.symptomsTuple.kopfschmerzen==1);
    	((RadioButton)findViewById(R.id.td_st3_button_one)).setOnClickListener(kopfschmerzenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st3_button_two)).setChecked(data.symptomsTuple.kopfschmerzen==2);
    	((RadioButton)findViewById(R.id.td_st3_button_two)).setOnClickListener(kopfschmerzenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st3_button_three)).setChecked(data.symptomsTuple.kopfschmerzen==3);
    	((RadioButton)findViewById(R.id.td_st3_button_three)).setOnClickListener(kopfschmerzenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st3_button_four)).setChecked(data.symptomsTuple.kopfschmerzen==4);
    	((RadioButton)findViewById(R.id.td_st3_button_four)).setOnClickListener(kopfschmerzenOnChangeListener);
    	
    	View.OnClickListener gliederschmerzenOnChangeListener = new View.OnClickListener() {
    		public void onClick(View v) {
    			 if (gliederschmerzenRadioId == gliederschmerzenRadio.getCheckedRadioButtonId()) {
					 gliederschmerzenRadio.clearCheck();
					 gliederschmerzenRadioId = 0;
				 } else {
					 //not checked, save this button id
					 gliederschmerzenRadioId = v.getId();
				 }
    		}
    	};
    	gliederschmerzenRadio.clearCheck();
    	((RadioButton) findViewById(R.id.td_st4_button_one)).setChecked(data.symptomsTuple.gliederschmerzen==1);
    	((RadioButton)findViewById(R.id.td_st4_button_one)).setOnClickListener(gliederschmerzenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st4_button_two)).setChecked(data.symptomsTuple.gliederschmerzen==2);
    	((RadioButton)findViewById(R.id.td_st4_button_two)).setOnClickListener(gliederschmerzenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st4_button_three)).setChecked(data.symptomsTuple.gliederschmerzen==3);
    	((RadioButton)findViewById(R.id.td_st4_button_three)).setOnClickListener(gliederschmerzenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st4_button_four)).setChecked(data.symptomsTuple.gliederschmerzen==4);
    	((RadioButton)findViewById(R.id.td_st4_button_four)).setOnClickListener(gliederschmerzenOnChangeListener);
    	
    	View.OnClickListener hustenOnChangeListener = new View.OnClickListener() {
    		public void onClick(View v) {
    			 if (hustenRadioId == hustenRadio.getCheckedRadioButtonId()) {
					 hustenRadio.clearCheck();
					 hustenRadioId = 0;
				 } else {
					 //not checked, save this button id
					 hustenRadioId = v.getId();
				 }
    		}
    	};
    	hustenRadio.clearCheck();
    	((RadioButton) findViewById(R.id.td_st5_button_one)).setChecked(data.symptomsTuple.husten==1);
    	((RadioButton)findViewById(R.id.td_st5_button_one)).setOnClickListener(hustenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st5_button_two)).setChecked(data.symptomsTuple.husten==2);
    	((RadioButton)findViewById(R.id.td_st5_button_two)).setOnClickListener(hustenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st5_button_three)).setChecked(data.symptomsTuple.husten==3);
    	((RadioButton)findViewById(R.id.td_st5_button_three)).setOnClickListener(hustenOnChangeListener);
    	((RadioButton) findViewById(R.id.td_st5_button_four)).setChecked(data.symptomsTuple.husten==4);
    	((RadioButton)findViewById(R.id.td_st5_button_four)).setOnClickListener(hustenOnChangeListener);
	}
	
	/**
	 * Turns the form into a new tuple; it is the reverse of setUiFromTagebuchTuple, so a saved and
	 * reloaded day shows the same buttons.
	 */
	private TagebuchTuple createTagebuchTupleFromUi(){
		final TagebuchTuple r = new TagebuchTuple();
		// The fever and notes are saved as the raw text, with no parsing or checks; an empty field
		// becomes an empty string.
		r.fieber = feiberEdit.getText().toString();
		r.notizen = notizenEdit.getText().toString();
		r.symptomsTuple = new SymptomsTuple();

		// Buttons one to four map to values 1 to 4. With nothing checked the group reports -1,
		// which falls to the default and stores 0, so a cleared group saves as no symptom.
		switch (halsschmerzenRadio.getCheckedRadioButtonId()) {
			case R.id.td_st1_button_one:
				r.symptomsTuple.halsschmerzen = 1;
				break;
			case R.id.td_st1_button_two:
				r.symptomsTuple.halsschmerzen = 2;
				break;
			case R.id.td_st1_button_three:
				r.symptomsTuple.halsschmerzen = 3;
				break;
			case R.id.td_st1_button_four:
				r.symptomsTuple.halsschmerzen = 4;
				break;
			default:
				r.symptomsTuple.halsschmerzen = 0;
				break;
		}
		
		// Same mapping for the second group, using its own button ids.
		switch (schnupfenRadio.getCheckedRadioButtonId()) {
			case R.id.td_st2_button_one:
				r.symptomsTuple.schnupfen = 1;
				break;
			case R.id.td_st2_button_two:
				r.symptomsTuple.schnupfen = 2;
				break;
			case R.id.td_st2_button_three:
				r.symptomsTuple.schnupfen = 3;
				break;
			case R.id.td_st2_button_four:
				r.symptomsTuple.schnupfen = 4;
				break;				
			default:
				r.symptomsTuple.schnupfen = 0;
				break;
		}
		
		// Same mapping for the third group.
		switch (kopfschmerzenRadio.getCheckedRadioButtonId()) {
			case R.id.td_st3_button_one:
				r.symptomsTuple.kopfschmerzen = 1;
				break;
			case R.id.td_st3_button_two:
				r.symptomsTuple.kopfschmerzen = 2;
				break;
			case R.id.td_st3_button_three:
				r.symptomsTuple.kopfschmerzen = 3;
				break;
			case R.id.td_st3_button_four:
				r.symptomsTuple.kopfschmerzen = 4;
				break;
			default:
				r.symptomsTuple.kopfschmerzen = 0;
				break;
		}
		
		// Same mapping for the fourth group.
		switch (gliederschmerzenRadio.getCheckedRadioButtonId()) {
			case R.id.td_st4_button_one:
				r.symptomsTuple.gliederschmerzen = 1;
				break;
			case R.id.td_st4_button_two:
				r.symptomsTuple.gliederschmerzen = 2;
				break;
			case R.id.td_st4_button_three:
				r.symptomsTuple.gliederschmerzen = 3;
				break;
			case R.id.td_st4_button_four:
				r.symptomsTuple.gliederschmerzen = 4;
				break;				
			default:
				r.symptomsTuple.gliederschmerzen = 0;
				break;
		}
		
		// Same mapping for the fifth group; every symptom field of the new tuple is set, none is
		// left unassigned.
		switch (hustenRadio.getCheckedRadioButtonId()) {
			case R.id.td_st5_button_one:
				r.symptomsTuple.husten = 1;
				break;
			case R.id.td_st5_button_two:
				r.symptomsTuple.husten = 2;
				break;
			case R.id.td_st5_button_three:
				r.symptomsTuple.husten = 3;
				break;
			case R.id.td_st5_button_four:
				r.symptomsTuple.husten = 4;
				break;
			default:
				r.symptomsTuple.husten = 0;
				break;
		}
		// The caller owns the new tuple; the save path passes it straight to the provider with the
		// shown day.
		return r;
	}
	
}
