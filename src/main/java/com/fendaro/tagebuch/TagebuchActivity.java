/*
 * Shows a diary calendar: a Monday-first month grid whose cells are marked when the session's
 * TagebuchProvider has an entry for that day, and a text area that renders the selected day's
 * symptoms and notes as HTML. onCreate reads the extras written by startTagebuchActivity, picks
 * the displayed month and the selection, and builds a GridCellAdapter; the arrow buttons and
 * onResume rebuild it through setGridCellAdapterToDate. The adapter keeps one string per cell of
 * the form day-COLOR-MonthName-year, and getView writes a day-MonthName-year tag on each cell that
 * the grid's click handler parses back into a Date. The fields month, year, selectedDate,
 * selectedMonth, selectedYear, posClicked and mSize are shared by all these paths; months are
 * 1-based there but 0-based inside the adapter and in Date calls.
 */
package com.fendaro.tagebuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.home.CustomBottom;
import com.fendaro.provider.TagebuchProvider;
import com.fendaro.provider.TagebuchTuple;
import com.fendaro.session.UserSession;
import com.fendaro.utils.DatabaseHelper;
import com.fendaro.utils.LanguageIdentify;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TagebuchActivity extends Activity implements View.OnClickListener
{
	
	private Context context;		
	private DatabaseHelper db = null;	
	private LinearLayout calendarHeader;
	private TextView header;
	private ListView list;
	private CustomBottom tabbar;	
	/**
	 * Dates read from the database in initControls, in reversed cursor order; a tap on the list
	 * passes the entry at the tapped position to the detail activity.
	 */
	private ArrayList<String> datedist = new ArrayList<String>();
	/**
	 * Extra keys written by startTagebuchActivity and read back in onCreate, so both sides must
	 * use the same constants.
	 */
	private static final String EXTRA_DATE = "TagebuchActivity.dateOfInterest";
	private static final String EXTRA_POS = "TagebuchActivity.posClicked";
	private static final String EXTRA_MONTH = "TagebuchActivity.month";
	private static final String EXTRA_YEAR = "TagebuchActivity.year";
	private static final String EXTRA_SMONTH = "TagebuchActivity.smonth";
	private static final String EXTRA_SYEAR = "TagebuchActivity.syear";
	/**
	 * Language flag; "f" switches labels, month names and weekday headers to French, and the flag
	 * is also spliced into resource names such as identity + "_journal_title".
	 */
	private String identity;
	
	private DisplayMetrics metrics = new DisplayMetrics();	
	/**
	 * Size class flags, index 0 small, 1 medium, 2 large; any non-small class selects the
	 * x-prefixed tab drawables.
	 */
	private Boolean[] dimention = {true, false, false};
	private int activityStatus = 0;
	protected ScrollView mScrollView;
	protected int mDisplayWidth;
	
	private TextView symptText;
	/**
	 * German defaults that onCreate overwrites with French text when identity is "f";
	 * getSymptomeFromTuple and setSymptom read them.
	 */
	String fieberLabel = "Fieber";
	String halsschmerzenLabel = "Halsschmerzen";
	String schnupfenLabel = "Schnupfen";
	String kopfschmerzenLabel = "Kopfschmerzen";
	String gliederschmerzenLabel = "Gliederschmerzen";
	String hustenLabel = "Husten";
	String notizenLabel = "<b>Notizen</b>";
	String keineBeschwerden = "keine Beschwerden";
	String leichteBeschwerden = "leichte Beschwerden";
	String mittlereBeschwerden = "mittlere Beschwerden";
	String starkeBeschwerden = "starke Beschwerden";
	
	/**
	 * English names used only as keys inside the cell strings and by monthAsValue, never shown;
	 * the visible month title comes from monthList.
	 */
	private final String[] months =
	{
		"January", "February", "March",
		"April", "May", "June", "July",
		"August", "September", "October",
		"November", "December"
	};
	
	private Typeface daxReg;
	
	private TextView currentMonth;
	private ImageView prevMonth;
	private ImageView nextMonth;
	private GridView calendarView;
	private GridCellAdapter adapter;
	/**
	 * Used only to turn the displayed month into a 0-based index into monthList for the title.
	 */
	private Calendar _calendar;
	/**
	 * Displayed month (1 to 12) and year.
	 */
	private int month, year;
	/**
	 * The displayed month and year at the moment the selection was made, not necessarily those of
	 * selectedDate when a grey cell from a neighbouring month was picked.
	 */
	private int selectedMonth, selectedYear;
	private Date selectedDate;
	/**
	 * Grid position of the selected cell, counting the leading cells from the previous month.
	 */
	int posClicked;
	/**
	 * Localised month names indexed 0 to 11, matching Calendar.MONTH.
	 */
	private ArrayList<String> monthList;
	private Button back;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The metrics must be filled before the width checks below read widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		//// DEFINE THE SIZE CLASS BY SCREEN WIDTH
		if(metrics.widthPixels >= 800)
		{			
		dimention[0] = false; dimention[1] = false; dimention[2] = true;
		}else
		{
		// A width of exactly 720 keeps the default small class even though it is at least 600, so
		// 720 px uses the non-x drawables.
		if(metrics.widthPixels == 720)
		{
		}else if(metrics.widthPixels >= 600)
		{
		dimention[0] = false; dimention[1] = true; dimention[2] = false;				
		}
		}
		
		// The layout is chosen by exact width only, so for example 768 px falls through to the
		// default layout.
		if(metrics.widthPixels == 720)
		{
		setContentView(R.layout.togebuch_360);
		}
		else if(metrics.widthPixels == 600)
		{
		setContentView(R.layout.togebuch_600);
		}else		
		{
		setContentView(R.layout.togebuch);
		}
		
		  
		this.context = this;
		this.db = new DatabaseHelper(context);		
		identity = LanguageIdentify.getLanguageFlag();  
		
		// Must run after identity and db are set and before any setTypeface call below, because
		// initControls loads daxReg and reads the database.
		initControls();
				
	    // Month names and symptom labels for the current language
		monthList = new ArrayList<String>();			
		// Entries are added in calendar order so index 0 is January, matching Calendar.MONTH.
		if("f".equalsIgnoreCase(identity))
		{		
		monthList.add(0, getResources().getString(R.string.f_jan));
		monthList.add(1, getResources().getString(R.string.f_feb));
		monthList.add(2, getResources().getString(R.string.f_mar));
		monthList.add(3, getResources().getString(R.string.f_apr));
		monthList.add(4, getResources().getString(R.string.f_may));
		monthList.add(5, getResources().getString(R.string.f_jun));
		monthList.add(6, getResources().getString(R.string.f_jul));
		monthList.add(7, getResources().getString(R.string.f_aug));
		monthList.add(8, getResources().getString(R.string.f_sep));
		monthList.add(9, getResources().getString(R.string.f_oct));
		monthList.add(10, getResources().getString(R.string.f_nov));
		monthList.add(11, getResources().getString(R.string.f_dec));
				
		fieberLabel = "Fi\u00E8vre";
		halsschmerzenLabel = "Maux de gorge";
		schnupfenLabel = "Rhume";
		kopfschmerzenLabel = "Mal de t\u00EAte";
		gliederschmerzenLabel = "Douleurs des membres";
		hustenLabel = "Toux";
		notizenLabel = "<b>Notes</b>";
		keineBeschwerden = "pas de sympt\u00F4mes";
		leichteBeschwerden = "l\u00E9gers sympt\u00F4mes";
		mittlereBeschwerden = "sympt\u00F4mes mod\u00E9r\u00E9s";
		starkeBeschwerden = "sympt\u00F4mes prononc\u00E9s";
		
		}else
		{
		monthList.add(0, getResources().getString(R.string.g_jan));
		monthList.add(1, getResources().getString(R.string.g_feb));
		monthList.add(2, getResources().getString(R.string.g_mar));
		monthList.add(3, getResources().getString(R.string.g_apr));
		monthList.add(4, getResources().getString(R.string.g_may));
		monthList.add(5, getResources().getString(R.string.g_jun));
		monthList.add(6, getResources().getString(R.string.g_jul));
		monthList.add(7, getResources().getString(R.string.g_aug));
		monthList.add(8, getResources().getString(R.string.g_sep));
		monthList.add(9, getResources().getString(R.string.g_oct));
		monthList.add(10, getResources().getString(R.string.g_nov));
		monthList.add(11, getResources().getString(R.string.g_dec));
		}

		prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);		
		nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);		
		calendarView = (GridView) this.findViewById(R.id.calendar);
		calendarHeader = (LinearLayout) this.findViewById(R.id.linLayout);
		calendarHeader.measure(0,0);
		
		selectedDate = null;
		Intent intent = getIntent();
		if( intent.hasExtra(EXTRA_DATE) )
		{
			// The date travels as epoch milliseconds, as startTagebuchActivity puts it.
			long millis = intent.getLongExtra(EXTRA_DATE, 0);
			selectedDate = new Date(millis);
		}
		
		posClicked = 0;
		if( intent.hasExtra(EXTRA_POS) )
			posClicked = intent.getIntExtra(EXTRA_POS, 0);
		
		// Extras that are absent leave these fields at 0.
		if( intent.hasExtra(EXTRA_MONTH) )
			month = intent.getIntExtra(EXTRA_MONTH, 0);
		
		if( intent.hasExtra(EXTRA_YEAR) )
			year = intent.getIntExtra(EXTRA_YEAR, 0);

		if( intent.hasExtra(EXTRA_SMONTH) )
			selectedMonth = intent.getIntExtra(EXTRA_SMONTH, 0);
		
		if( intent.hasExtra(EXTRA_SYEAR) )
			selectedYear = intent.getIntExtra(EXTRA_SYEAR, 0);
		

		if( selectedDate != null )
		{
			// Initialize calendar
			_calendar = Calendar.getInstance(Locale.getDefault());
			// month is 1-based and Date wants years since 1900, e.g. year 2015 and month 3 give
			// Date(115, 2, 1), the first of March 2015.
			_calendar.setTime(new Date(year - 1900, month - 1, 1));
		}
		else
		{
			// Initialize calendar for current date
			_calendar = Calendar.getInstance(Locale.getDefault());
			// Stored 1-based to match the extras and the adapter constructor.
			month = _calendar.get(Calendar.MONTH) + 1;
			year = _calendar.get(Calendar.YEAR);
		}

		// Current Month display
		
		currentMonth = (TextView) this.findViewById(R.id.currentMonth);
		currentMonth.setText(monthList.get(_calendar.get(Calendar.MONTH)) + " " + year);
		currentMonth.setTypeface(daxReg);

		// Initialize the GridCellAdapter
		adapter = new GridCellAdapter(this, R.id.calendar_day_gridcell, month, year, -1);

		// With no date passed the grid shows today's month, so printMonth has found today and
		// recorded its date and cell index; getCurrentMonth is 0-based, hence the + 1.
		if( selectedDate == null )
		{
			// take current date as selected date
			selectedDate = adapter.getCurrentDate();
			posClicked = adapter.getCurrentIndex();
			selectedMonth = adapter.getCurrentMonth() + 1;
			selectedYear = adapter.getCurrentYear();
		}

		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);

		TextView textMon = (TextView)findViewById(R.id.d_monday); textMon.setTypeface(daxReg);
		TextView textTue = (TextView)findViewById(R.id.d_tuesday); textTue.setTypeface(daxReg);
		TextView textWed = (TextView)findViewById(R.id.d_wednesday); textWed.setTypeface(daxReg);
		TextView textThu = (TextView)findViewById(R.id.d_thursday); textThu.setTypeface(daxReg);
		TextView textFri = (TextView)findViewById(R.id.d_friday); textFri.setTypeface(daxReg);
		TextView textSat = (TextView)findViewById(R.id.d_saturday); textSat.setTypeface(daxReg);
		TextView textSun = (TextView)findViewById(R.id.d_sunday); textSun.setTypeface(daxReg);
		
		// Only French replaces the weekday headers; other languages keep the texts from the
		// layout.
		if("f".equalsIgnoreCase(identity))
		{		
		textMon.setText(R.string.f_monday);
		textTue.setText(R.string.f_tuesday);
		textWed.setText(R.string.f_wednesday);
		textThu.setText(R.string.f_thursday);
		textFri.setText(R.string.f_friday);
		textSat.setText(R.string.f_saturday);
		textSun.setText(R.string.f_sunday);		
		}
		
		ImageView imageView = (ImageView) findViewById(R.id.imagePlus);
		imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Hands the selection and the displayed month to the detail screen;
				// overridePendingTransition(0, 0) turns off the transition animation.
				if( selectedDate != null )
				{
					TogebuchDetailActiviy.startTagebuchDetailsActivity(TagebuchActivity.this, selectedDate, posClicked, month, year, selectedMonth, selectedYear);
					overridePendingTransition(0, 0);
				}
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		// Width in pixels, the base for the note area's height and the cell size.
		mDisplayWidth = display.getWidth();

		symptText = (TextView) findViewById(R.id.symptText);
		symptText.setTypeface(daxReg);
		mScrollView = (ScrollView) findViewById(R.id.scrollLayout);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) symptText.getLayoutParams();
		// The empty note area is 16 percent of the screen width tall, e.g. 720 px gives 115 px.
		p.height = (int) ((mDisplayWidth * 1.6f) * 0.1f);
		symptText.setLayoutParams(p);

		// Set height of gridview
		int count = adapter.getCount();
		// Both spacing and padding come in pixels, so the cell size below is in pixels.
		int columnSpacing = getResources().getDimensionPixelOffset(R.dimen.calendar_spacing);
		int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.calendar_padding);

		// Cell side for seven columns, e.g. width 720, padding 10 and spacing 2 give (720 - 20 -
		// 12) / 7 = 98 px.
		mSize = (int) ((mDisplayWidth - 2 * horizontalPadding - 6 * columnSpacing) / 7.0f);

		// Rows are rounded up; 35 cells give 5 rows and, with the numbers above, a height of 98 *
		// 5 + 4 * 2 = 498 px, so every row is visible without scrolling.
		int rownum = count / 7 + (count % 7 > 0 ? 1 : 0);
		calendarView.getLayoutParams().height = mSize * rownum + (rownum - 1) * columnSpacing;
		calendarView.getLayoutParams().width = mSize * 7 + 6 * columnSpacing;
		// The column width is set only here; setGridCellAdapterToDate reuses mSize without setting
		// it again.
		calendarView.setColumnWidth(mSize);

		calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// setBackground treats the position as a child index, which holds because the grid
				// is sized above to show all rows from position 0.
				adapter.setBackground(position);

				// The tag has the form day-MonthName-year, so index 1 is the English month name
				// and monthAsValue turns it into a 0-based month.
				String[] day_color = ((String) v.getTag()).split("-");
				int theday = Integer.valueOf(day_color[0]);
				int themonth = monthAsValue(day_color[1]);				
				int theyear = Integer.valueOf(day_color[2]);
				selectedDate = new Date(theyear - 1900, themonth, theday);
				// The displayed month is recorded rather than the clicked cell's month, so
				// onResume and setGridCellAdapterToDate treat the selection as belonging to the
				// shown page.
				selectedMonth = month;
				selectedYear = year;
				posClicked = position;
				// Looks up the entry for the chosen day; no entry clears the text and restores the
				// fixed height, otherwise the area wraps the HTML summary.
				TagebuchProvider tagebuchProvider = UserSession.getInstance(TagebuchActivity.this).getTagebuchProvider();							
				TagebuchTuple tuple = tagebuchProvider.getTagebuchByDate(selectedDate);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) symptText.getLayoutParams();
				if(tuple == null)
				{
					symptText.setText("");
					p.height = (int) ((mDisplayWidth * 1.6f) * 0.1f);					
				}
				else
				{
					p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					symptText.setText(Html.fromHtml(getSymptomeFromTuple(tuple)));
				}
				symptText.setLayoutParams(p);				
			}
		});
	}

	/**
	 * Side of one calendar cell in pixels, computed once in onCreate and used by getView and
	 * setGridCellAdapterToDate.
	 */
	int mSize;	
	
	// Inner Class
	public class GridCellAdapter extends BaseAdapter
	{
		private static final String tag = "GridCellAdapter";
		private final Context _context;

		/**
		 * One string per grid cell, day-COLOR-MonthName-year, where COLOR is GREY for neighbouring
		 * months, BLUE for today and WHITE otherwise; its size is always a multiple of 7 after
		 * printMonth.
		 */
		private final List<String> list;
		/**
		 * Displayed month, 1-based, as passed by the activity.
		 */
		private final int month;
		private final int year;

		private final String[] weekdays = new String[]
		{ "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

		/**
		 * Non-leap lengths; February gets its extra day where a leap year is checked.
		 */
		private final int[] daysOfMonth = new int[]
		{ 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		private int daysInMonth;
		/**
		 * Today's date, read once in the constructor; currentMonth is 0-based.
		 */
		private int currentDayOfMonth;
		private int currentWeekDay;
		private int currentMonth;
		private int currentYear;		
		/**
		 * Position of today's cell; it stays 0 and mCurrentDate stays null when the shown month
		 * does not contain today.
		 */
		private int mCurrentIndex;
		private Date mCurrentDate;
		private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		/**
		 * oldDay is the day number to keep selected after a month change, or -1; oldDayIndex is
		 * its cell position, or -1 when no day matches.
		 */
		private int oldDay;
		private int oldDayIndex;

		protected float padding;

		public GridCellAdapter(Context context, int textViewResourceId, int month, int year, int day)
		{
			super();
			this._context = context;			
			this.list = new ArrayList<String>();
			this.month = month;
			this.year = year;

			viewList = new ArrayList<View>();

			// Records today so printMonth can mark today's cell.
			Calendar calendar = Calendar.getInstance();
			setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
			setCurrentMonth(calendar.get(Calendar.MONTH));
			setCurrentYear(calendar.get(Calendar.YEAR));

			// Clamps the wanted day to the month length, e.g. day 31 with month 2 of 2016 gives 29
			// because 2016 is a leap year.
			oldDay = day;
			GregorianCalendar cal = new GregorianCalendar(year, (month - 1), 1);
			int dm = daysOfMonth[month - 1];
			if( cal.isLeapYear(year) && month-1 == 1 )
				dm += 1;

			if( oldDay > dm )
				oldDay = dm;

			oldDayIndex = -1;
			// Must follow the oldDay clamp, because printMonth compares each day with oldDay to
			// set oldDayIndex.
			printMonth(month, year);
			// 20 dp converted to pixels for the current screen density.
			padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		}

		private int getOldDayIndex()
		{
			return oldDayIndex;
		}

		private int getOldDay()
		{
			return oldDay;
		}
		
		private String getWeekDayAsString(int i)
		{
			return weekdays[i];
		}

		private int getNumberOfDaysOfMonth(int i)
		{
			return daysOfMonth[i];
		}

		@Override
		public String getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		/**
		 * Fills the cell list for the given month (1-based) and year.
		 */
		private void printMonth(int mm, int yy)
		{		
			int trailingSpaces = 0;
			int daysInPrevMonth = 0;
			
			// Converts to the 0-based month used by the arrays and GregorianCalendar.
			int currentMonth = mm - 1;
			String currentMonthName = getMonthAsString(currentMonth);
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);		

			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);

			int nextMonth;            
			int prevMonth;            
			int prevYear;          
			int nextYear;        
	
			// December and January wrap into the next and previous year; other months stay in the
			// same year.
			if( currentMonth == 11 )
			{          
				prevMonth = currentMonth - 1;          
				nextMonth = 0;         
				prevYear = yy;          
				nextYear = yy + 1;                    
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);    
			}
			else if( currentMonth == 0 )
			{          
				prevMonth = 11;          
				prevYear = yy - 1;          
				nextYear = yy;          
				nextMonth = 1;          
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);     
			}
			else          
			{          
				prevMonth = currentMonth - 1;          
				nextMonth = currentMonth + 1;          
				nextYear = yy;          prevYear = yy;       
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);       
			}

			// A leap February has 29 days before March.
			if( prevMonth == 1 && cal.isLeapYear(prevYear) )
				++daysInPrevMonth;

			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; the grid starts on Monday.
			int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK);			
			// Leading cells before day 1: Sunday needs 6, Monday none, otherwise DAY_OF_WEEK - 2,
			// e.g. a Wednesday start (4) gives 2.
			if( currentWeekDay == Calendar.SUNDAY )
			{
				trailingSpaces = 6;
			}
			else if( currentWeekDay == Calendar.MONDAY )
			{
				trailingSpaces = 0;
			}
			else
			{
				trailingSpaces = currentWeekDay - 2;
			}			

			// mm is 1-based, so 2 is February.
			if( cal.isLeapYear(cal.get(Calendar.YEAR)) && mm == 2 )
				++daysInMonth;
			
			int index = 0;
			// Makes the first leading cell show daysInPrevMonth - trailingSpaces + 1.
			int compensate = 1;
			
			// Days of the previous month
			for(int i = 0; i < trailingSpaces; i++)			
			{				
				// With 2 leading cells and a 30-day previous month, this adds 29 and 30.
				list.add(String.valueOf((daysInPrevMonth - trailingSpaces + compensate) + i) + "-" + "GREY" + "-" + getMonthAsString(prevMonth) + "-"+ prevYear);	
				index++;
			}
			
			// Current Month Days
			for(int i = 1; i <= daysInMonth; i++)
			{
				// Only the cell matching today's day, month and year is BLUE, and only then are
				// mCurrentDate and mCurrentIndex set.
				if( i == getCurrentDayOfMonth() && currentMonth == getCurrentMonth() && yy == getCurrentYear() )
				{
					list.add(String.valueOf(i) + "-" + "BLUE" + "-" + getMonthAsString(currentMonth) + "-" + yy);
					mCurrentDate = new Date(yy - 1900, currentMonth, i);
					mCurrentIndex = index;
				} else
					list.add(String.valueOf(i) + "-" + "WHITE" + "-" + getMonthAsString(currentMonth) + "-" + yy);
				// Searches only the current month's days, so the kept selection never lands on a
				// grey cell.
				if( i == oldDay )
					oldDayIndex = index;

				index++;
			}
			
			// Days of the next month, filling up the last week
			for(int i = 0; i < list.size() % 7; i++)
			{
				// The bound list.size() % 7 is re-read after each add, so with r = size % 7
				// greater than 0 exactly 7 - r cells are added, e.g. 33 cells become 35; a
				// multiple of 7 adds none.
				list.add(String.valueOf(i + 1) + "-" + "GREY" + "-" + getMonthAsString(nextMonth) + "-" + nextYear );
			}
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		ArrayList<View> viewList;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled cell when the grid passes one, otherwise inflates a new one.
			View row = convertView;
			if( row == null )
			{
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.day_gridcell, parent, false);
			}			

			// The provider is queried once per bound cell to decide whether the entry marker
			// shows.
			final TagebuchProvider tagebuchProvider = UserSession.getInstance(TagebuchActivity.this).getTagebuchProvider();
			
			// Index 1 of the parts is the colour and is not part of the date.
			String[] day_color = list.get(position).split("-");
			String theday = day_color[0];
			String themonth = day_color[2];
			String theyear = day_color[3];

			// Builds the cell's own date, which for grey cells lies in the neighbouring month.
			int year = Integer.valueOf(theyear) - 1900;
			int day = Integer.valueOf(theday);
			int month = monthAsValue(themonth);
			Date date = new Date(year, month, day);
			TagebuchTuple tuple = tagebuchProvider.getTagebuchByDate(date);
			
			ImageView haveEvent = (ImageView) row.findViewById(R.id.haveEvent);
			// The marker is shown only when the provider returns an entry for the date.
			if(tuple == null)
			{
				haveEvent.setVisibility(View.GONE);
			}
			else
			{				
				haveEvent.setVisibility(View.VISIBLE);					
			}

			gridcell = (TextView) row.findViewById(R.id.calendar_day_gridcell);
			gridcell.setTypeface(daxReg);
			gridcell.setText(theday);
			// The tag leaves out the colour, giving the day-MonthName-year form the activity's
			// click handler parses.
			row.setTag(theday + "-" + themonth + "-" + theyear);
			
			// The three checks are exclusive because each entry carries exactly one of these
			// colours.
			if(day_color[1].equals("GREY") )
			{
				gridcell.setTextColor(getResources().getColor(R.color.cal_day_dis));
			}
			if( day_color[1].equals("WHITE") )
			{
				gridcell.setTextColor(getResources().getColor(R.color.cal_day));
			}
			if( day_color[1].equals("BLUE") )
			{
				gridcell.setTextColor(getResources().getColor(R.color.cal_day_green));
			}
			
			// Square cells of mSize pixels match the column width and grid height set in the
			// activity.
			row.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));		
			return row;
		}

		public void setBackground(int position)
		{
			// Only the cell views currently attached to the grid are changed; the selected one
			// gets cal_sel and every other one cal_bkg.
			int count = calendarView.getChildCount();
			for (int i = 0; i < count; ++i)
			{
				RelativeLayout view = (RelativeLayout) calendarView.getChildAt(i);
				if( position == i )
				{
					view.setBackgroundResource(R.color.cal_sel);
				}
				else
				{
					view.setBackgroundResource(R.color.cal_bkg);
				}
			}
		}

		/**
		 * Holds the day TextView of the most recently bound cell; getView overwrites it on each
		 * call.
		 */
		private TextView gridcell;

		public int getCurrentDayOfMonth()
		{
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth)
		{
			this.currentDayOfMonth = currentDayOfMonth;
		}

		public void setCurrentWeekDay(int currentWeekDay)
		{
			this.currentWeekDay = currentWeekDay;
		}

		public int getCurrentWeekDay()
		{
			return currentWeekDay;
		}
		
		/**
		 * 0-based, unlike the activity's month.
		 */
		public int getCurrentMonth()
		{
			return currentMonth;
		}

		private void setCurrentMonth(int currentMonth)
		{
			this.currentMonth = currentMonth;
		}

		public int getCurrentYear()
		{
			return currentYear;
		}
		
		private void setCurrentYear(int currentYear)
		{
			this.currentYear = currentYear;
		}

		/**
		 * Meaningful only after printMonth has found today in the shown month.
		 */
		private int getCurrentIndex()
		{
			return mCurrentIndex;
		}

		private Date getCurrentDate()
		{
			return mCurrentDate;
		}
	}

	/**
	 * Maps an English name from months to its 0-based index, or -1 when it is not one of them.
	 */
	private int monthAsValue(String monthName)
	{
		int i = 0;
		for (final String mName : months)
		{
			if( mName.equals(monthName) )
			{
				return i;
			}
			i++;
		}

		return -1;
	}

	@Override
	public void onClick(View v)
	{
		// Moves one month back, wrapping from January to December of the previous year.
		if( v == prevMonth )
		{
			if( month <= 1 )
			{
				month = 12;
				year--;
			}
			else
			{
				month--;
			}

			// Passes the selected day-of-month so the same day is selected in the new month,
			// clamped by the adapter; this relies on selectedDate having been set in onCreate.
			setGridCellAdapterToDate(month, year, selectedDate.getDate());
		}
		if( v == nextMonth )
		{
			// Moves one month forward, wrapping from December to January of the next year.
			if( month > 11 )
			{
				month = 1;
				year++;
			}
			else
			{
				month++;
			}

			setGridCellAdapterToDate(month, year, selectedDate.getDate());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Repeats the tab backgrounds set in initControls for the current language and size class.
		if("f".equalsIgnoreCase(identity))
		{
		tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_f : dimention[1] ? R.drawable.xtab_check_f : R.drawable.tab_check_f);
		tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure : dimention[1] ? R.drawable.xtab_mesure : R.drawable.tab_mesure);
		tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal_act : dimention[1] ? R.drawable.xtab_journal_act : R.drawable.tab_journal_act);
		}else
		{
		tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung : dimention[1] ? R.drawable.xtab_messung : R.drawable.tab_messung);
		tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch_act : dimention[1] ? R.drawable.xtab_tagebuch_act : R.drawable.tab_tagebuch_act);			
		}
		// When the grid still shows the month of the selection, rebuilds it with day -1, which
		// keeps selectedDate, so getView re-reads every cell's entry marker and the summary and
		// highlight are refreshed.
		if( selectedDate != null && month == selectedMonth && year == selectedYear )
		{
			
			setGridCellAdapterToDate(month, year, -1);
		}
	}
	
	
	private void initControls()
	{
		// Reads the "activity" extra, 1 when absent.
		activityStatus = getIntent().getIntExtra("activity", 1);
		tabbar = (CustomBottom) findViewById(R.id.custombottom);
		// The tab views tab1 to tab4 are used only after init.
		tabbar.init(this.context);
		tabbar.tab1.setBackgroundResource(dimention[2] ? R.drawable.xtab_home : dimention[1] ? R.drawable.xtab_home : R.drawable.tab_home);
		tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check : dimention[1] ? R.drawable.xtab_check : R.drawable.tab_check);
		if("f".equalsIgnoreCase(identity))
		{
			
		tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_f : dimention[1] ? R.drawable.xtab_check_f : R.drawable.tab_check_f);
		tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure : dimention[1] ? R.drawable.xtab_mesure : R.drawable.tab_mesure);
		tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal_act : dimention[1] ? R.drawable.xtab_journal_act : R.drawable.tab_journal_act);
		}else
		{	
		tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung : dimention[1] ? R.drawable.xtab_messung : R.drawable.tab_messung);
		tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch_act : dimention[1] ? R.drawable.xtab_tagebuch_act : R.drawable.tab_tagebuch_act);
		}
		
		// Both typefaces are loaded from the app's assets; daxReg is kept for the calendar cells
		// and labels, daxBold is used only for the header.
		Typeface daxBold = Typeface.createFromAsset(getAssets(), "Dax_Bold.ttf");
		daxReg = Typeface.createFromAsset(getAssets(), "Dax_Regular.ttf");
		
		header = (TextView) findViewById(R.id.header);
		// Looks up the title by a name built from the language flag, e.g. "f" gives
		// "@string/f_journal_title".
		header.setText(getResources().getIdentifier("@string/"+identity+"_journal_title", "value", getPackageName()));
		header.setTypeface(daxBold);
		
		list = (ListView) findViewById(R.id.listView1);
		list.setCacheColorHint(0);
		
		try
		{
			// Cleared first so a repeated call does not duplicate dates.
			datedist.clear();
			db.openDataBase();
			Cursor c = db.getAllTestDateResult();
			if (c.getCount() != 0)
			{
				if(c.moveToFirst())
				{
					do
					{
						datedist.add(c.getString(0));						
					} while (c.moveToNext());
				}
			}					
			c.close();
			db.close();
			
			// Reverses the cursor order; list positions index this reversed order.
			Collections.reverse(datedist);
		} 
		catch (Exception e)
		{
			// Any failure while reading is only printed, leaving datedist with whatever was added
			// so far, and the cursor and database are not closed on that path.
			e.printStackTrace();
		}
		
		list.setOnItemClickListener( 
				new AdapterView.OnItemClickListener()
				{					
					@Override
					public void onItemClick(final AdapterView<?> parent, View view, int pos, long id)
					{					
						// Sends the tapped date string under the key "datedist".
						Intent intent = new Intent(context, TogebuchDetailActiviy.class);
						intent.putExtra("datedist", datedist.get(pos));
						startActivity(intent);
					}
				});		
	}
	
	private void setGridCellAdapterToDate(int month, int year, int day)
	{
		// A new adapter recomputes the cells, today's mark and the kept day's index for the given
		// 1-based month and year.
		adapter = new GridCellAdapter(this, R.id.calendar_day_gridcell, month, year, day);
		// The calendar is set only to get the title's 0-based month index.
		_calendar.set(year, month - 1, 1);
		currentMonth.setText(monthList.get(_calendar.get(Calendar.MONTH)) + " " + year);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);	
		
		// Set height of gridview
		int count = adapter.getCount();
		// Recomputes the grid height for the new row count with the mSize from onCreate, because a
		// month can need 4, 5 or 6 rows.
		int columnSpacing = getResources().getDimensionPixelOffset(R.dimen.calendar_spacing);
		int rownum = count / 7 + (count % 7 > 0 ? 1 : 0);
		calendarView.getLayoutParams().height = mSize * rownum + (rownum - 1) * columnSpacing;
		calendarView.getLayoutParams().width = mSize * 7 + 6 * columnSpacing;
		
		// day is -1 from onResume and a day-of-month from the arrows; a clamped day always finds
		// its cell, e.g. 31 January then next in 2015 selects 28 February at position 6 + 27 = 33,
		// since that month starts on a Sunday.
		if( day != -1 )
		{
			int index = adapter.getOldDayIndex();
			int oldDayNumber = adapter.getOldDay();
			// The selection moves into the shown month, so the highlight check below passes.
			if( index != -1 )
			{
				posClicked = index;
				selectedDate = new Date(year - 1900, month - 1, oldDayNumber);
				selectedMonth = month;
				selectedYear = year;
			}
		}

		// Refreshes the note area for the selection, with the same height rules as the grid's
		// click handler.
		if( selectedDate != null )
		{
			final TagebuchProvider tagebuchProvider = UserSession.getInstance(this).getTagebuchProvider();		
		    final TagebuchTuple tuple = tagebuchProvider.getTagebuchByDate(selectedDate);
			if(tuple == null)
			{
				symptText.setText("");
				symptText.getLayoutParams().height = (int) ((mDisplayWidth * 1.6f) * 0.1f);
			}
			else
			{				
				symptText.setText(Html.fromHtml(getSymptomeFromTuple(tuple)));				
				symptText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			
			// A selection from another month is not highlighted on this page.
			if( selectedMonth == month && selectedYear == year )
			{
				// Posted so it runs after the grid has laid out the new adapter's cells; called at
				// once, setBackground would find the old or no child views.
				calendarView.post(new Runnable()
				{
					@Override
					public void run()
					{
						adapter.setBackground(posClicked);
					}
				});
			}
		}
	}

	/**
	 * sign 1 to 4 selects keineBeschwerden to starkeBeschwerden. Any other value leaves only
	 * "name: ".
	 */
	private String setSymptom(String rootsymptom, int sign) 
	{		
	    String sympString = "";
	    sympString += rootsymptom;
	    sympString += ": ";
	    // For example "Husten" with sign 3 gives "Husten: mittlere Beschwerden".
	    switch (sign)
		{
		case 1:
			
			sympString += keineBeschwerden;
			break;
		case 2:
			sympString += leichteBeschwerden;
			break;
		case 3: 
			sympString +=mittlereBeschwerden; 
			break;
		case 4:
			sympString +=starkeBeschwerden; 
			break;
		}    
	    return sympString;	    
	}
	
	private String getSymptomeFromTuple(TagebuchTuple tuple)
	{
		String symptome = "";
		
		// The bold title appears only when there is fever text or a nonzero symptom; notes alone
		// start without a title.
		if((tuple.fieber != null && !tuple.fieber.equals(""))|| 
				(tuple.symptomsTuple != null 
				&&(tuple.symptomsTuple.gliederschmerzen != 0 || 
				tuple.symptomsTuple.halsschmerzen != 0 || tuple.symptomsTuple.husten != 0
				|| tuple.symptomsTuple.kopfschmerzen != 0 || tuple.symptomsTuple.schnupfen !=0)))
		{			

		// The title's resource name is built from the language flag, e.g. "f" gives
		// "f_to_symptomes".
		String title = getString(getResources().getIdentifier("@string/"+identity+"_to_symptomes", "value", getPackageName()));
		
		symptome += "<b>"+title+"</b>:";		
		}
		
		// Each item starts with <br>, e.g. fever "38.5" and cough 2 give "<b>title</b>:<br>Fieber:
		// 38.5&deg C<br>Husten: leichte Beschwerden".
		if(tuple.fieber != null && !tuple.fieber.equals(""))
		{
			
			symptome += "<br>";
			symptome += fieberLabel;
			symptome += ": ";
			symptome += tuple.fieber;
			symptome += "&deg C";
		}
		if(tuple.symptomsTuple != null && tuple.symptomsTuple.halsschmerzen != 0)
		{
			symptome += "<br>";
			symptome += setSymptom(halsschmerzenLabel, tuple.symptomsTuple.halsschmerzen);
		}
		if(tuple.symptomsTuple != null && tuple.symptomsTuple.schnupfen != 0)
		{
			symptome += "<br>";
			symptome += setSymptom(schnupfenLabel, tuple.symptomsTuple.schnupfen);
		}
		if(tuple.symptomsTuple != null && tuple.symptomsTuple.kopfschmerzen != 0)
		{
			symptome += "<br>";
			symptome += setSymptom(kopfschmerzenLabel, tuple.symptomsTuple.kopfschmerzen);
		}
		if(tuple.symptomsTuple != null && tuple.symptomsTuple.gliederschmerzen != 0)
		{
			symptome += "<br>";
			symptome += setSymptom(gliederschmerzenLabel, tuple.symptomsTuple.gliederschmerzen);
		}
		if(tuple.symptomsTuple != null && tuple.symptomsTuple.husten != 0)
		{
			symptome += "<br>";
			symptome += setSymptom(hustenLabel, tuple.symptomsTuple.husten);
		}
		// Notes follow on their own line after the bold label and are inserted as given into the
		// HTML.
		if(tuple.notizen != null && !tuple.notizen.equals(""))
		{
			symptome += "<br>";
			symptome += notizenLabel;
			symptome += ":<br>";
			symptome += tuple.notizen;
		}
		return symptome;
	}
	
	
		
	/**
	 * Index is 0-based; the result is the English key used in cell strings, not a display name.
	 */
	private String getMonthAsString(int i)
	{
		return months[i];
	}

	public static void startTagebuchActivity(Context caller, Date dateOfInterest, int posClicked, int month, int year, int selMonth, int selYear)
	{
		// Counterpart of onCreate's extra parsing; month and the selected month are 1-based, and
		// the date is left out when null, so the opened screen then shows today's month.
		Intent intent = new Intent(caller, TagebuchActivity.class);
		if( dateOfInterest != null )
			intent.putExtra(EXTRA_DATE, dateOfInterest.getTime());

		intent.putExtra(EXTRA_POS, posClicked);
		intent.putExtra(EXTRA_MONTH, month);
		intent.putExtra(EXTRA_YEAR, year);
		intent.putExtra(EXTRA_SMONTH, selMonth);
		intent.putExtra(EXTRA_SYEAR, selYear);
		caller.startActivity(intent);
	}
}
