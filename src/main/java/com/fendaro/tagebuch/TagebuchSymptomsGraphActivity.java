/*
 * Plots diary symptom scores over time as five lines, with dates in milliseconds on the x axis and
 * scores on a fixed y range labelled with severity words. onCreate styles the plot once and builds
 * the formatters. onResume then calls updateHistUi, which reads every symptom entry from the
 * session's diary provider, rebuilds the series and shows the week that ends at the last date.
 * onTouch pans that one-week window with one finger through scroll and clampToDomainBounds. Those
 * two share the minXY and maxXY window with updateHistUi and are bounded by the first and last
 * dates. With a single entry, a second filler point is added and touches are ignored.
 */
package com.fendaro.tagebuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlotZoomPan;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.fendaro.R;
import com.fendaro.provider.SymptomsTuple;
import com.fendaro.session.UserSession;
import com.fendaro.utils.LanguageIdentify;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class TagebuchSymptomsGraphActivity extends Activity implements View.OnTouchListener {

	private Button backBtn;
	private String identity;
	private XYPlotZoomPan symptPlot;
	private XYSeries seriesHalsschmerzen;
	private LineAndPointFormatter seriesHalsschmerzenFormat;
	private LineAndPointFormatter seriesSchnupfenFormat;
	private LineAndPointFormatter seriesKopfschmerzenFormat;
	private LineAndPointFormatter seriesGliederschmerzenFormat;
	private LineAndPointFormatter seriesHustenFormat;

	/**
	 * Visible window; only the x values are used, and scroll moves both ends by the same amount.
	 */
	private PointF minXY; 
	private PointF maxXY;

	/**
	 * Starts true in onCreate and stays so until updateHistUi finds at least two entries; while
	 * true, onTouch does nothing.
	 */
	private boolean singlePointMode;


	static final int NONE = 0;
	static final int ONE_FINGER_DRAG = 1;
	static final int TWO_FINGERS_DRAG = 2;

	/**
	 * One of NONE, ONE_FINGER_DRAG or TWO_FINGERS_DRAG; set by down and pointer-down events and
	 * reset to NONE by any lifted finger.
	 */
	int mode = NONE;

	/**
	 * Replaced on every move, so each move pans by the distance since the previous event, not
	 * since the first touch.
	 */
	PointF firstFinger;
	float distBetweenFingers;

	boolean stopThread = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singlePointMode = true;
		setContentView(R.layout.tagebuch_symptom_graph);

		// Language flag used as a prefix in resource names, e.g. a flag of g makes the back button
		// look up g_measure_back.
		identity = LanguageIdentify.getLanguageFlag();
		final Typeface face = Typeface.createFromAsset(getAssets(),
				"Dax_Bold.ttf");
		backBtn = (Button) findViewById(R.id.button1);
		backBtn.setTypeface(face);
		backBtn.setText(getResources().getIdentifier(
				"@string/" + identity + "_measure_back", "value",
				getPackageName()));
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				overridePendingTransition(0, 0);
				onBackPressed();
			}
		});

		TextView header = (TextView) findViewById(R.id.header);
		header.setText(getResources().getIdentifier(
				"@string/" + identity + "_to_symptomes", null, getPackageName()));
		
		symptPlot = (XYPlotZoomPan) findViewById(R.id.symptPlot);
		
		// The plot's own zoom is switched off; panning comes only from this activity's onTouch.
		symptPlot.setZoomHorizontally(true);
		symptPlot.setZoomVertically(false);
		symptPlot.setZoomEnabled(false);
		
		Paint bgPaint               = new Paint();
		bgPaint.setColor(Color.WHITE);
		// small paint for drawing the label text
		final Paint grPaint            = new Paint();
		grPaint.setColor(getResources().getColor(R.color.gray));
		grPaint.setTextAlign(Paint.Align.RIGHT);

		symptPlot.getLegendWidget().getTextPaint().setColor(grPaint.getColor());
		// The dimension is multiplied by the display density; the same scaling is used for the
		// domain and range label sizes.
		symptPlot.getLegendWidget().getTextPaint().setTextSize(getResources().getDimension(R.dimen.sympt_hist_legend_font_size) * getResources().getDisplayMetrics().density);
		symptPlot.getLegendWidget().setSize(new SizeMetrics(getResources().getDimension(R.dimen.sympt_hist_legend_height), SizeLayoutType.ABSOLUTE, .9f, SizeLayoutType.RELATIVE));
		symptPlot.getLegendWidget().position(getResources().getDimension(R.dimen.sympt_hist_left_padding), XLayoutStyle.ABSOLUTE_FROM_LEFT, -PixelUtils.dpToPix(15), YLayoutStyle.ABSOLUTE_FROM_BOTTOM, AnchorPosition.LEFT_BOTTOM);
		symptPlot.getGraphWidget().setBackgroundPaint(bgPaint);
		symptPlot.getGraphWidget().setGridBackgroundPaint(bgPaint);
		symptPlot.getGraphWidget().setDomainOriginLabelPaint(bgPaint);
		symptPlot.getGraphWidget().setRangeLabelPaint(grPaint);
		symptPlot.getGraphWidget().setRangeOriginLabelPaint(grPaint);
		symptPlot.getGraphWidget().setDomainLabelPaint(grPaint);
		symptPlot.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimension(R.dimen.sympt_hist_font_size) * getResources().getDisplayMetrics().density);
		symptPlot.getGraphWidget().getDomainLabelPaint().setAntiAlias(true);
		symptPlot.getGraphWidget().getDomainLabelPaint().setSubpixelText(true);
		symptPlot.getGraphWidget().setDomainAxisPosition(true, false, 10, "dd.mm.yy");
		symptPlot.setTicksPerDomainLabel(1);
		symptPlot.setTicksPerRangeLabel(1);

		symptPlot.getGraphWidget().setDomainGridLinePaint(null);
		symptPlot.setPlotPadding(0.0f, 0.0f, 10.0f, this.getResources().getDimension(R.dimen.sympt_hist_bottom_padding));
		symptPlot.setBorderPaint(null);
		symptPlot.getBackgroundPaint().setColor(Color.WHITE);
		symptPlot.setPlotMargins(0.0f, 0.0f, 0.0f, 0.0f);

		// The y range stays from 1 to 4.2 whatever the data, so scores 1 to 4 always sit at the
		// same height.
		symptPlot.setRangeBoundaries(1, BoundaryMode.FIXED, 4.2d, BoundaryMode.FIXED);
		symptPlot.calculateMinMaxVals();

		symptPlot.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getDimension(R.dimen.sympt_hist_font_size) * getResources().getDisplayMetrics().density);
		symptPlot.getGraphWidget().getRangeLabelPaint().setAntiAlias(true);
		symptPlot.getGraphWidget().getRangeLabelPaint().setSubpixelText(true);
		symptPlot.getGraphWidget().setRangeAxisPosition(true, false, 0, "moderesaaa");

		// One tick per whole score, so each tick lands on one case of the range formatter below.
		symptPlot.setRangeStep (XYStepMode.INCREMENT_BY_VAL, 1);

		
		symptPlot.setRangeValueFormat (new Format() {

			@Override
			public StringBuffer format(Object obj, StringBuffer toAppendTo,
					FieldPosition pos) {

				Number numVal = (Number) obj;

				// intValue truncates, so a tick at 3.0 takes the tagebuch_mittlerre string, f_
				// when the flag is f and g_ for any other flag; any value outside 1 to 4 gets an
				// empty label.
				switch (numVal.intValue()) {

				case 1:
					toAppendTo.append(getString(identity.equalsIgnoreCase("f")?R.string.f_tagebuch_keine:R.string.g_tagebuch_keine)).append(" ");
					break;
				case 2:
					toAppendTo.append(getString(identity.equalsIgnoreCase("f")?R.string.f_tagebuch_leichte:R.string.g_tagebuch_leichte)).append(" ");
					break;
				case 3:
					toAppendTo.append(getString(identity.equalsIgnoreCase("f")?R.string.f_tagebuch_mittlerre:R.string.g_tagebuch_mittlerre)).append(" ");
					break;
				case 4:
					toAppendTo.append(getString(identity.equalsIgnoreCase("f")?R.string.f_tagebuch_starke:R.string.g_tagebuch_starke)).append(" ");
					break;
				default:
					toAppendTo.append("");
					break;
				}
				return toAppendTo;	
			}

			@Override
			public Object parseObject(String source, ParsePosition pos) {
				// Parsing is not supported; the plot only needs this Format for output.
				return null;
			}

		});

		// one day in milliseconds
		symptPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 24 * 3600 * 1000);

		symptPlot.setDomainValueFormat(new Format() {

			// Each Format instance has its own SimpleDateFormat, so the pattern dd.MM.yy applies
			// only to these domain labels.
			private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

			@Override
			public StringBuffer format(Object obj, StringBuffer toAppendTo,
					FieldPosition pos) {

				// x values are epoch milliseconds, as put in by updateHistUi from Date.getTime.
				long timestamp = ((Number) obj).longValue();
				Date date = new Date(timestamp);
				return dateFormat.format(date, toAppendTo, pos);
			}

			@Override
			public Object parseObject(String source, ParsePosition pos) {
				return null;
			}
		});

		symptPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
		symptPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);

		// Formatters are built once and reused on every update; the single-point branch changes
		// their paints in place, and each update configures them from the resources first.
		seriesHalsschmerzenFormat = createFormatter(R.xml.halsschmerzen_formatter);
		seriesSchnupfenFormat = createFormatter(R.xml.schnupfen_formatter);
		seriesKopfschmerzenFormat = createFormatter(R.xml.kopfschmerzen_formatter);
		seriesGliederschmerzenFormat = createFormatter(R.xml.gliederschmerzen_formatter);
		seriesHustenFormat = createFormatter(R.xml.husten_formatter);


		symptPlot.setOnTouchListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateHistUi();
	}

	public static void startSympromsGraph(Context caller) {
		Intent intent = new Intent(caller, TagebuchSymptomsGraphActivity.class);
		caller.startActivity(intent);
	}

	/**
	 * configure fills the formatter's line and vertex paints from the XML resource; the point
	 * label formatter is attached before that.
	 */
	private LineAndPointFormatter createFormatter(int resId) {
		LineAndPointFormatter seriesFormat;

		seriesFormat = new LineAndPointFormatter();

		PointLabelFormatter plf = new PointLabelFormatter();
		seriesFormat.setPointLabelFormatter(plf);
		seriesFormat.configure(getApplicationContext(), resId);
		return seriesFormat;
	}


	private void updateHistUi() {

		// getInstance(this) only uses the context when it creates the session; otherwise it
		// returns the existing one.
		LinkedHashMap<Date, SymptomsTuple> datas = UserSession.getInstance(this).getTagebuchProvider().getAllSymptoms();
		// Cleared before the empty check, so having no entries leaves an empty plot instead of
		// stale series.
		symptPlot.clear();

		if (datas.size() == 0) {
			return;
		}

		// These lists stay index-aligned in the map's iteration order. clampToDomainBounds treats
		// the first and last dates as the left and right ends, so that order has to be ascending.
		ArrayList<Number> dateNumbers   = new ArrayList<Number>(datas.size());
		ArrayList<Number> halsschmerzenNumbers    = new ArrayList<Number>(datas.size());
		ArrayList<Number> schnupfenNumbers = new ArrayList<Number>(datas.size());
		ArrayList<Number> kopfschmerzenNumbers = new ArrayList<Number>(datas.size());
		ArrayList<Number> gliederschmerzenNumbers = new ArrayList<Number>(datas.size());
		ArrayList<Number> hustenNumbers = new ArrayList<Number>(datas.size());


		for (Map.Entry<Date, SymptomsTuple> e : datas.entrySet()) {

			halsschmerzenNumbers.add(e.getValue().halsschmerzen);    		
			schnupfenNumbers.add(e.getValue().schnupfen);
			kopfschmerzenNumbers.add(e.getValue().kopfschmerzen);
			gliederschmerzenNumbers.add(e.getValue().gliederschmerzen);
			hustenNumbers.add(e.getValue().husten);

			dateNumbers.add(e.getKey().getTime());
		}

		// The colours from the resources again, in case an earlier single entry changed them.
		seriesHalsschmerzenFormat.configure(getApplicationContext(), R.xml.halsschmerzen_formatter);
		seriesSchnupfenFormat.configure(getApplicationContext(), R.xml.schnupfen_formatter);
		seriesKopfschmerzenFormat.configure(getApplicationContext(), R.xml.kopfschmerzen_formatter);
		seriesGliederschmerzenFormat.configure(getApplicationContext(), R.xml.gliederschmerzen_formatter);
		seriesHustenFormat.configure(getApplicationContext(), R.xml.husten_formatter);

		// handle case if there's only one data entry
		if(datas.size() == 1)
		{
			singlePointMode = true;
			// copy the color and make the graph line transparent
			seriesHalsschmerzenFormat.getVertexPaint().setColor(seriesHalsschmerzenFormat.getLinePaint().getColor());
			seriesHalsschmerzenFormat.getLinePaint().setColor(Color.TRANSPARENT);

			seriesSchnupfenFormat.getVertexPaint().setColor(seriesSchnupfenFormat.getLinePaint().getColor());
			seriesSchnupfenFormat.getLinePaint().setColor(Color.TRANSPARENT);

			seriesKopfschmerzenFormat.getVertexPaint().setColor(seriesKopfschmerzenFormat.getLinePaint().getColor());
			seriesKopfschmerzenFormat.getLinePaint().setColor(Color.TRANSPARENT);

			seriesGliederschmerzenFormat.getVertexPaint().setColor(seriesGliederschmerzenFormat.getLinePaint().getColor());
			seriesGliederschmerzenFormat.getLinePaint().setColor(Color.TRANSPARENT);

			seriesHustenFormat.getVertexPaint().setColor(seriesHustenFormat.getLinePaint().getColor());
			seriesHustenFormat.getLinePaint().setColor(Color.TRANSPARENT);

			// The filler score 0 lies below the fixed range from 1 to 4.2.
			halsschmerzenNumbers.add(0);
			schnupfenNumbers.add(0);
			kopfschmerzenNumbers.add(0);
			gliederschmerzenNumbers.add(0);
			hustenNumbers.add(0);

			// add a second point four days later
			dateNumbers.add(dateNumbers.get(0).longValue()+4L*24*3600*1000);
		}
		else
		{
			singlePointMode = false;
		}

		seriesHalsschmerzen   		= new SimpleXYSeries(dateNumbers, halsschmerzenNumbers, getString(getResources().getIdentifier( "@string/" +  identity + "_td_2_textView", "value", getPackageName())));
		symptPlot.addSeries(seriesHalsschmerzen, seriesHalsschmerzenFormat);

		XYSeries seriesSchnupfen = new SimpleXYSeries(dateNumbers, schnupfenNumbers, getString(getResources().getIdentifier( "@string/" +  identity + "_td_3_textView", "value", getPackageName())));
		symptPlot.addSeries(seriesSchnupfen, seriesSchnupfenFormat);

		XYSeries seriesKopfschmerzen = new SimpleXYSeries(dateNumbers, kopfschmerzenNumbers, getString(getResources().getIdentifier( "@string/" +  identity + "_td_4_textView", "value", getPackageName())));
		symptPlot.addSeries(seriesKopfschmerzen, seriesKopfschmerzenFormat);

		XYSeries seriesGliederschmerzen = new SimpleXYSeries(dateNumbers, gliederschmerzenNumbers, getString(getResources().getIdentifier( "@string/" +  identity + "_td_5_textView", "value", getPackageName())));
		symptPlot.addSeries(seriesGliederschmerzen, seriesGliederschmerzenFormat);

		XYSeries seriesHusten = new SimpleXYSeries(dateNumbers, hustenNumbers, getString(getResources().getIdentifier( "@string/" +  identity + "_td_6_textView", "value", getPackageName())));
		symptPlot.addSeries(seriesHusten, seriesHustenFormat);

		// show the last week
		symptPlot.setDomainBoundaries(dateNumbers.get(dateNumbers.size()-1).longValue() - 7L * 24 * 3600 * 1000 , dateNumbers.get(dateNumbers.size()-1).longValue(), BoundaryMode.FIXED);
		symptPlot.calculateMinMaxVals();

		// These start as the plot's calculated bounds after the fixed window is set; after that,
		// only scroll changes them.
		this.minXY = new PointF(symptPlot.getCalculatedMinX().floatValue(), symptPlot.getCalculatedMinY().floatValue());
		this.maxXY = new PointF(symptPlot.getCalculatedMaxX().floatValue(), symptPlot.getCalculatedMaxY().floatValue());

		symptPlot.redraw();
	}



	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// handle touch events here	
		
		if(!this.singlePointMode)
		{

			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
	
				// Records where the drag starts; each later move compares against the previous
				// position.
				firstFinger = new PointF(event.getX(), event.getY());
				mode = ONE_FINGER_DRAG;
				stopThread = true;
	
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends all dragging, so a finger left on the screen does not
				// pan until it is put down again.
				mode = NONE;
				break;
	
			case MotionEvent.ACTION_POINTER_DOWN:
				distBetweenFingers = spacing(event);
				// A second finger closer than 5 pixels to the first does not start two-finger
				// mode.
				if(distBetweenFingers > 5f)
				{
					mode = TWO_FINGERS_DRAG;
				}
	
				break;
			case MotionEvent.ACTION_MOVE:
				if(this.minXY != null && this.maxXY != null)
				{
					if(mode == ONE_FINGER_DRAG)
					{
						PointF oldFirstFinger1 = firstFinger;
	
						firstFinger = new PointF(event.getX(), event.getY());
						// Old x minus new x: a finger moving left gives a positive pan, which
						// moves the window toward later dates.
						scroll(oldFirstFinger1.x - firstFinger.x);
						this.symptPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
						symptPlot.redraw();
					}
					else if(mode == TWO_FINGERS_DRAG)
					{
	
						float oldDist = distBetweenFingers;
						distBetweenFingers = spacing(event);
						zoom(oldDist / distBetweenFingers);
						this.symptPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
						symptPlot.redraw();
					}
				}
				break;
			}
		}
		
		// Every event is consumed, including in single-point mode, where nothing is changed.
		return true;
	}

	private void zoom(float scale) {
	}

	/**
	 * Pans the visible portion of the domain.  
	 * @param pan horizontal finger movement in pixels
	 */
	private void scroll(float pan) {

		if(this.maxXY != null && this.minXY != null)
		{
			// Converts pixels to milliseconds. For example, a 604,800,000 ms span on a
			// 1080-pixel-wide plot gives 560,000 ms per pixel, so a 10-pixel pan shifts both ends
			// by 5,600,000 ms.
			float domainSpan = maxXY.x - minXY.x;
			float step = domainSpan / symptPlot.getWidth();
			float offset = pan * step;
			minXY.x = minXY.x + offset;
			maxXY.x = maxXY.x + offset;
			clampToDomainBounds(domainSpan);
		}
	}

	/**
	 * Ensures that the current boundaries of the plot do not exceed the
	 * domain boundaries defined by the associated series'.
	 * @param domainSpan width of the visible domain
	 */
	private void clampToDomainBounds(float domainSpan) {
		// All five series share dateNumbers, so the first series' x values bound the whole plot.
		float leftBoundary = seriesHalsschmerzen.getX(0).floatValue();
		float rightBoundary = seriesHalsschmerzen.getX(seriesHalsschmerzen.size() - 1).floatValue();

		// enforce left scroll boundary:
		if(minXY.x < leftBoundary) {
			minXY.x = leftBoundary;
			maxXY.x = leftBoundary + domainSpan;
		} else if(maxXY.x > rightBoundary) {
			maxXY.x = rightBoundary;
			minXY.x = rightBoundary - domainSpan;
		}
	}

	/**
	 * Determines the spacing between the first two fingers
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry at least two pointers; it is only called
		// on pointer-down and on two-finger moves.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

}
