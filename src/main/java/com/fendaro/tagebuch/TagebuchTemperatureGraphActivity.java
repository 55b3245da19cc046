/*
 * Shows the stored temperature readings as a date-based line graph with a dashed line at 37
 * degrees, and lets the user pan it sideways by dragging. onCreate sets up the buttons and the
 * plot's axes, formats and marker once. Each onResume reloads the readings through updateHistUi,
 * which rebuilds the series, shows the seven days ending at the latest reading and seeds
 * minXY/maxXY. onTouch then shifts that window: scroll turns finger movement in pixels into time,
 * and clampToDomainBounds keeps the window between the first and last reading. With a single
 * reading the graph stays still: the line is hidden, a padding point is added and touches are
 * ignored.
 */
package com.fendaro.tagebuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlotZoomPan;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.androidplot.xy.YValueMarker;
import com.fendaro.R;
import com.fendaro.session.UserSession;
import com.fendaro.utils.LanguageIdentify;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class TagebuchTemperatureGraphActivity extends Activity implements
		View.OnTouchListener{
	private Button backBtn;
	private Button symptomeBtn;
	private String identity;
	private XYPlotZoomPan tempPlot;
	private XYSeries seriesTemperatures;
	private LineAndPointFormatter seriesTemperatureFormat;
	// We will use these vars to store the last point of first or second finger;
	static final int NONE = 0;
	static final int ONE_FINGER_DRAG = 1;
	static final int TWO_FINGERS_DRAG = 2;
	/**
	 * Gesture state, set to ONE_FINGER_DRAG or TWO_FINGERS_DRAG by the down events and read by
	 * ACTION_MOVE; NONE makes moves do nothing.
	 */
	int mode = NONE;
	PointF firstFinger;
	float distBetweenFingers;
	boolean stopThread = false;

	// We will keep here two points that defines what range of points will be shown now in graph
	private PointF minXY;
	/**
	 * Current visible window; x holds epoch milliseconds. Both points stay null until a load with
	 * at least one parseable reading, and only their x values are changed by panning.
	 */
	private PointF maxXY;
	/**
	 * Stays true from onCreate until a load finds two or more readings; while true, onTouch
	 * ignores every event.
	 */
	private boolean singlePointMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singlePointMode = true;
		setContentView(R.layout.tagebuch_temperature_graph);
		identity=LanguageIdentify.getLanguageFlag();
		Typeface daxBold = Typeface.createFromAsset(getAssets(), "Dax_Bold.ttf");
		//Back button
		backBtn=(Button) findViewById(R.id.button1);
		backBtn.setTypeface(daxBold);
		// The label's resource id is looked up at runtime by a name built from the language prefix
		// plus a fixed suffix, so each language needs its own entry.
		backBtn.setText(getResources().getIdentifier("@string/"+identity+"_measure_back", "value", getPackageName()));
		backBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v){
	    		overridePendingTransition(0, 0);
				onBackPressed();
	    	}
	    });
		symptomeBtn=(Button) findViewById(R.id.button2);
		symptomeBtn.setTypeface(daxBold);
		symptomeBtn.setText(getResources().getIdentifier("@string/"+identity+"_to_symptomes", "value", getPackageName()));
		symptomeBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view){
	    		TagebuchSymptomsGraphActivity.startSympromsGraph(TagebuchTemperatureGraphActivity.this);
	    	}
	    });
		TextView header=(TextView) findViewById(R.id.header);
		header.setText(getResources().getIdentifier("@string/"+identity+"_temp_graph_activity_name", null, getPackageName()));
		tempPlot = (XYPlotZoomPan) findViewById(R.id.tempPlot);
		tempPlot.setZoomHorizontally(true);
		tempPlot.setZoomVertically(false);
		tempPlot.setZoomEnabled(false);
		Paint bgPaint = new Paint();
		bgPaint.setColor(Color.WHITE);
		Paint grPaint = new Paint();
		grPaint.setColor(getResources().getColor(R.color.gray));
		grPaint.setTextAlign(Paint.Align.RIGHT);
		tempPlot.getGraphWidget().setBackgroundPaint(bgPaint);
		tempPlot.getGraphWidget().setGridBackgroundPaint(bgPaint);
		tempPlot.getGraphWidget().setDomainOriginLabelPaint(bgPaint);
		tempPlot.getGraphWidget().setRangeOriginLabelPaint(grPaint);
		tempPlot.getGraphWidget().setRangeLabelPaint(grPaint);
		tempPlot.getGraphWidget().setDomainLabelPaint(grPaint);
		// The dimension is multiplied by the display density before being used as the text size.
		tempPlot.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimension(R.dimen.temp_hist_font_size)
																	*getResources().getDisplayMetrics().density);
		tempPlot.getGraphWidget().getDomainLabelPaint().setAntiAlias(true);
		tempPlot.getGraphWidget().getDomainLabelPaint().setSubpixelText(true);
		tempPlot.getGraphWidget().setDomainAxisPosition(true, false, 10, "dd.mm.yy");
		tempPlot.getLegendWidget().setVisible(false);
		tempPlot.setTicksPerDomainLabel(1);
		tempPlot.setTicksPerRangeLabel(1);
		
		tempPlot.getGraphWidget().setDomainGridLinePaint(null);
		tempPlot.setPlotPadding(0, 0, 10, getResources().getDimension(R.dimen.temp_hist_bottom_padding));
		tempPlot.setBorderPaint(null);
		tempPlot.getBackgroundPaint().setColor(Color.WHITE);
		
		tempPlot.setPlotMargins(0,0,0, 0);
		// The y axis is fixed at 36 to 42.1 degrees whatever the data, and with the 1.0 step at
		// 126 it gets grid lines at 36, 37 … 42.
		tempPlot.setRangeBoundaries(36f, BoundaryMode.FIXED, 42.1f, BoundaryMode.FIXED);
		tempPlot.calculateMinMaxVals();
		tempPlot.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getDimension(R.dimen.temp_hist_font_size)
				*getResources().getDisplayMetrics().density);
		tempPlot.getGraphWidget().getRangeLabelPaint().setAntiAlias(true);
		tempPlot.getGraphWidget().getRangeLabelPaint().setSubpixelText(true);
		tempPlot.getGraphWidget().setRangeAxisPosition(true, false, 2, "a40aa");
		tempPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 1.0d);
		// The pattern rounds labels to whole degrees and appends two spaces as a literal suffix,
		// so 38.6 shows as "39  ".
		tempPlot.setRangeValueFormat(new DecimalFormat("#  "));
		// One domain tick per day, since 86400000 ms = 24 × 60 × 60 × 1000.
		tempPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 86400000);
		tempPlot.setDomainValueFormat(new Format() {
			// Formats the epoch timestamp of a domain value as a date label.
			private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

			@Override
			public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
				// Domain values are epoch milliseconds, so any Number is accepted and read as a
				// long.
				Number num = (Number) object;
				Date date = new Date(num.longValue());
				return dateFormat.format(date, buffer, field);
			}

			@Override
			public Object parseObject(String string, ParsePosition position) {
				return null;  // Parsing is not supported.
			}
		});
		
		tempPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
		tempPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);
		
		//Temperature marker
		YValueMarker marker = new YValueMarker(37.0f,"");
		marker.getLinePaint().setStyle(Paint.Style.STROKE);
		marker.getLinePaint().setStrokeWidth(2f);
		marker.getLinePaint().setPathEffect(new DashPathEffect(new float[]{10,10},0));
		tempPlot.addMarker(marker);
		
		seriesTemperatureFormat = new LineAndPointFormatter();
		seriesTemperatureFormat.setPointLabelFormatter(new PointLabelFormatter());
		seriesTemperatureFormat.configure(getApplicationContext(),R.xml.temperature_formatter);
		
		tempPlot.setOnTouchListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateHistUi();
	}
	
	/**
	* Launch the activity.
	*/
	public static void startTempGraphActivity(Context caller) {
		Intent intent = new Intent(caller, TagebuchTemperatureGraphActivity.class);
		caller.startActivity(intent);
	}	

	
	/**
	* Reloads all stored temperatures and redraws the graph.
	*/
	private void updateHistUi() {
		LinkedHashMap<Date,String> datas;
		datas = UserSession.getInstance(this).getTagebuchProvider().getAllTemperatures();
		// Clearing first stops repeated onResume calls from stacking copies of the series; if no
		// data follows, the plot stays empty.
		tempPlot.clear();
		if (datas.size()!=0){
			ArrayList<Number> temperatureNumbers = new ArrayList<Number>(datas.size());
			ArrayList<Number> dateNumbers = new ArrayList<Number>(datas.size());
			for (Map.Entry<Date, String> e:datas.entrySet())
				try{
					// Readings are stored as strings. Entries that don't parse are skipped as a
					// pair, so the two lists stay matched index by index.
					Float temperature = Float.valueOf(e.getValue());
					temperatureNumbers.add(temperature);
					dateNumbers.add(e.getKey().getTime());
				}
				catch (NumberFormatException ex){}

			if (dateNumbers.isEmpty())
				return;

			// The colours from the resource again, in case an earlier single point changed them.
			seriesTemperatureFormat.configure(getApplicationContext(),R.xml.temperature_formatter);
			//Single point mode: hide the line and add an invisible second point 4 days later
			if (dateNumbers.size()==1) {
				singlePointMode = true;
				// Gives the point the line's colour from the resource, which was just reloaded,
				// before the line itself is made invisible.
				seriesTemperatureFormat.getVertexPaint().setColor(seriesTemperatureFormat.getLinePaint().getColor());
				seriesTemperatureFormat.getLinePaint().setColor(Color.TRANSPARENT);

				// The padding point is 4 days later, i.e. 345600000 ms. The product stays within
				// int range.
				dateNumbers.add(dateNumbers.get(0).longValue() + 86400000 * 4);
				// A value of 0 lies below the fixed 36-degree floor, so this padding point is
				// never drawn inside the plot.
				temperatureNumbers.add(0);
			}else singlePointMode = false;

			seriesTemperatures = new SimpleXYSeries(dateNumbers, temperatureNumbers, "Temperatures");
			tempPlot.addSeries(seriesTemperatures, seriesTemperatureFormat);
			// Show the last 7 days
			tempPlot.setDomainBoundaries(dateNumbers.get(dateNumbers.size()-1).longValue() - 7 * 86400000, dateNumbers.get(dateNumbers.size() - 1).longValue(), BoundaryMode.FIXED);

			tempPlot.calculateMinMaxVals();
			// These calculated bounds become the starting window that onTouch pans.
			minXY = new PointF(tempPlot.getCalculatedMinX().floatValue(), tempPlot.getCalculatedMinY().floatValue());
			maxXY = new PointF(tempPlot.getCalculatedMaxX().floatValue(), tempPlot.getCalculatedMaxY().floatValue());
			tempPlot.redraw();
		}
	}
	
	
	/**
	 * Always returns true, so the plot consumes every touch. The masked action drops the pointer
	 * index, letting secondary-finger events match the cases below.
	 */
	public boolean onTouch(View arg0, MotionEvent event) {
		// Control the start of dragging or zooming
		if (!singlePointMode)
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // Single finger touches
			firstFinger = new PointF(event.getX(), event.getY());
			mode = ONE_FINGER_DRAG;
			stopThread = true;
			break;
		case MotionEvent.ACTION_UP: // Last finger leaved
		// Lifting either finger ends the gesture. Dragging resumes only after a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			// First finger still be in screen but second finger leave
			
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // When second finger
												// touch to screen
			distBetweenFingers = spacing(event);
			// A second finger closer than 5 px to the first doesn't start a pinch, which keeps the
			// later divisor at 257 from starting near zero.
			if (distBetweenFingers > 5f) {
				mode = TWO_FINGERS_DRAG;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves before any data has loaded are ignored.
			if (minXY != null && maxXY != null) { // If data is ready?
				if (mode == ONE_FINGER_DRAG) { // Do finger drag, scrolling
					PointF oldFirstFinger = firstFinger;
					firstFinger = new PointF(event.getX(), event.getY());
					// Dragging right gives a negative pan, moving the window toward earlier dates;
					// dragging left moves it toward later ones.
					scroll(oldFirstFinger.x - firstFinger.x);
					tempPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
					tempPlot.redraw();
				} else if (mode == TWO_FINGERS_DRAG) {
					float oldDist = distBetweenFingers;
					distBetweenFingers = spacing(event);
					// This is the ratio of old to new finger spacing, e.g. fingers spreading from
					// 200 to 400 px gives 0.5.
					zoom(oldDist / distBetweenFingers);
					tempPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
					tempPlot.redraw();
				}

			}
			break;
		}
		return true;
	}
	
	// Zooming is not implemented.
	private void zoom(float scale) {
	}

	/**
	 * Pans the plot left/right
	 * @param pan the distance to pan.
	 */
	private void scroll(float pan) {
		if (maxXY!=null && minXY!=null){
			float domainSpan = maxXY.x - minXY.x;
			// Domain units per pixel of plot width:
			float step = domainSpan / tempPlot.getWidth();
			float offset = pan * step;
			minXY.x = minXY.x + offset;
			maxXY.x = maxXY.x + offset;
		
			clampToDomainBounds(domainSpan);
		}
	}
	
	/**
	 * Treats the series' first and last x as the scroll limits, which holds only if the provider
	 * returned the dates in ascending order.
	 */
	private void clampToDomainBounds(float domainSpan) {
		float leftBoundary = seriesTemperatures.getX(0).floatValue();
		float rightBoundary = seriesTemperatures.getX(seriesTemperatures.size()-1).floatValue();
		// enforce left and right scroll boundaries:
		if(minXY.x < leftBoundary) {
			minXY.x = leftBoundary;
			maxXY.x = leftBoundary + domainSpan;
		} else if(maxXY.x > rightBoundary) {
			maxXY.x = rightBoundary;
			minXY.x = rightBoundary - domainSpan;
		}
	}

	/**
	 * Straight-line pixel distance between the first two pointers. It is called only on events
	 * that carry a second pointer.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

}
