/*
 * Shows region data on two pager pages: a map that tints six region overlays by level for one
 * dated entry, and a history plot comparing one region's scaled i_value over the current season
 * with an earlier season, also drawn as 52 colored week cells. Data arrives from UserSession on
 * each resume and through onUpdated; setupData stores it, derives season pairs, resets the cursors
 * and, if the list is not empty, redraws both pages. The selected region, date index and
 * season-pair index are shared state that clicks change and the update methods read. initControls
 * must bind every view and formatter before data arrives.
 */
package com.fendaro.radar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.fendaro.R;
import com.fendaro.home.CustomBottom;
import com.fendaro.home.SingleInformationActivity;
import com.fendaro.provider.DatedValues;
import com.fendaro.provider.Region;
import com.fendaro.session.UserSession;
import com.fendaro.utils.LanguageIdentify;
import com.fendaro.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RadarActivity extends Activity implements View.OnClickListener,
        UserSession.OnDatedRegionValuesUpdatedListener {

    /**
     * The i_value that getSeriesForYear maps to 0.75 on the history plot; with the range fixed at
     * 0 to 0.81, i_values up to 864 stay inside it.
     */
    private static final int FENDARO_INTENCE_VALUE = 800;
    private CustomBottom tabbar;
    private Typeface daxBold;
    private Typeface daxReg;
    // First pager page
    private RadarPagesAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;
    private TextView map_activeRegionName;
    private TextView map_date;
    /**
     * Selected region as a digit string "1" to "6", compared with Region.name case-insensitively;
     * null until the first non-empty data set arrives.
     */
    private String currentRegionName;
    /**
     * Entries as last passed to setupData; updateMapUi indexes into it and getSeriesForYear scans
     * all of it.
     */
    private ArrayList<DatedValues> datedValues;
    /**
     * Index into datedValues of the entry shown on the map page; setupData sets it to the last
     * entry, or -1 for an empty list, which makes updateMapUi return without drawing, and
     * mapPrv/mapNext keep it within 0 to size - 1.
     */
    private int currentDateIndex;
    private ImageView img_map;
    private ImageView img_region_1;
    private ImageView img_region_2;
    private ImageView img_region_3;
    private ImageView img_region_4;
    private ImageView img_region_5;
    private ImageView img_region_6;
    private TextView thisYearsLabel;
    private TextView otherYearsLabel;
    // Hist page
    private TextView hist_date;
    /**
     * Season pairs (first year, second year) in the order getAllYearsPairs built them; the last
     * pair is taken as the current season and the others are candidates for comparison.
     */
    private ArrayList<Pair<Integer, Integer>> yearsPairs;
    private XYPlot radarPlot;
    /**
     * Line styles for the current-season and compared-season series, configured once in
     * initControls and reused on each redraw.
     */
    private LineAndPointFormatter seriesThisYearFormat;
    private LineAndPointFormatter seriesOtherYearFormat;
    /**
     * Week-cell rows for the current and compared season; initControls points them at either the
     * HD or the non-HD container, and fillWeeksData refills them.
     */
    private LinearLayout thisYearWeeks;
    private LinearLayout otherYearWeeks;
    private LinearLayout monthNames;
    /**
     * Index of the compared season in yearsPairs; starts at size - 2, and histPrev/histNext keep
     * it between 0 and size - 2, so it never reaches the last pair. It is -1 or -2 when fewer than
     * two pairs exist, a case updateHistUi handles by returning early.
     */
    private int currentYearsPairIndex;
    private TextView hist_selectedRegionName;
    /**
     * Highlight images over each region; updateSelectedRegion makes at most one visible, and
     * onWindowFocusChanged gives each the same layout params as its plain twin so they line up.
     */
    private ImageView img_region_1_selected;
    private ImageView img_region_2_selected;
    private ImageView img_region_3_selected;
    private ImageView img_region_4_selected;
    private ImageView img_region_5_selected;
    private ImageView img_region_6_selected;
    /**
     * Filled by onCreate from the default display; only its pixel width is used, to pick the
     * layout and the drawable size class.
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * True for widths of exactly 720 or 600 pixels; initControls then binds the HD label and
     * week-strip views and hides the others.
     */
    private boolean isHD;
    private String identity;
    /**
     * Size class flags read as a chain of ternaries when picking tab drawables. onCreate leaves
     * exactly one true: index 2 for widths of 800 and up, index 1 for 600 to 799 except 720, index
     * 0 otherwise. Indexes 1 and 2 select the same x-prefixed drawable, so only index 0 picks the
     * tab_ set.
     */
    private Boolean[] dimention = {true, false, false};
    /**
     * Display names from the language-specific array; region "N" is shown with element N - 1.
     */
    private String[] regionNames;
    private TextView header;

    @Override
    protected void onCreate(Bundle a_savedInstanceState) {
        super.onCreate(a_savedInstanceState);

        // Metriken der Ausgabefäche des Gerätes auslesen
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Nach Auflösung des Gerätes wird das Layout der View festgelegt
        if (metrics.widthPixels >= 800) {
            dimention[0] = false;
            dimention[1] = false;
            dimention[2] = true;
        } else if (metrics.widthPixels != 720 && metrics.widthPixels >= 600) {
            dimention[0] = false;
            dimention[1] = true;
            dimention[2] = false;
        }

        // Layout choice is by exact width: 720 loads radar_360 and 600 loads radar_600, both
        // marking the device HD; every other width, 800 and up included, uses radar. A 720 pixel
        // screen thus pairs radar_360 with the tab_ drawables.
        if (metrics.widthPixels == 720) {
            isHD = true;
            setContentView(R.layout.radar_360);
        } else if (metrics.widthPixels == 600) {
            isHD = true;
            setContentView(R.layout.radar_600);

        } else {
            isHD = false;
            setContentView(R.layout.radar);
        }

        // identity must be set before initControls, which builds resource names such as identity +
        // "_home2" and identity + "_month_names" from it; "f" selects the one alternative tab and
        // caption set.
        identity = LanguageIdentify.getLanguageFlag();
        initControls();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and clearing in onPause ties onUpdated to the foreground period of the
        // activity.
        UserSession.getInstance(this).setOnDatedValuesUpdatedListener(this);

        if ("f".equalsIgnoreCase(identity)) {
            tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_f : dimention[1] ? R.drawable.xtab_check_f : R.drawable.tab_check_f);
            tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure_act : dimention[1] ? R.drawable.xtab_mesure_act : R.drawable.tab_mesure_act);
            tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal : dimention[1] ? R.drawable.xtab_journal : R.drawable.tab_journal);
        } else {
            tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung_act : dimention[1] ? R.drawable.xtab_messung_act : R.drawable.tab_messung_act);
            tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch : dimention[1] ? R.drawable.xtab_tagebuch : R.drawable.tab_tagebuch);

        }

        // Reloads data on every resume, which also resets the map to the newest entry, the
        // comparison to the second to last season pair and the region to "5".
        setupData(UserSession.getInstance(this).getDatedRegionValues(this));
    }

    private void setupData(ArrayList<DatedValues> datedRegionValues) {
        // Store and setup current index to as most recent
        datedValues = datedRegionValues;
        // Reset before the size check: with an empty list it stays -1, which updateMapUi and the
        // map arrows treat as nothing to show, and an index left from a longer list can't be used
        // on a shorter one.
        currentDateIndex = -1;
        yearsPairs = getAllYearsPairs(datedRegionValues);
        // Points at the season before the current one; with pairs [A, B, C] it is 1, so C is
        // plotted against B.
        currentYearsPairIndex = yearsPairs.size() - 2;
        // Setup initial active region name
        if (datedRegionValues.size() > 0) {
            currentDateIndex = datedRegionValues.size() - 1;
            // Selecting region "5" also redraws both pages, so a non-empty update ends with fresh
            // views; an empty one redraws nothing.
            setCurrentRegionName("5");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Region overlays are sized and positioned relative to the map image
        int mapWidth = img_map.getWidth();
        int mapHeight = img_map.getHeight();

        // Overlays are laid out only when focus is gained, after the map has been measured; each
        // width, height and margin is a fixed fraction of the map size. For a 640 pixel wide map,
        // region 1 is round(640 * 0.565625) = 362 pixels wide with a left margin of 0.
        if (hasFocus) {
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(Math.round(mapWidth * 0.565625f), Math.round(mapHeight * 0.6282353f));
            relParams.setMargins(Math.round(mapWidth * 0.0f), Math.round(mapHeight * 0.32f), 0, 0);
            // Plain and selected overlays share one LayoutParams instance, so they cover the same
            // rectangle; a new instance is made for each region.
            img_region_1.setLayoutParams(relParams);
            img_region_1_selected.setLayoutParams(relParams);

            relParams = new RelativeLayout.LayoutParams(Math.round(mapWidth * 0.384375f), Math.round(mapHeight * 0.58117646f));
            relParams.setMargins(Math.round(mapWidth * 0.1765625f), Math.round(mapHeight * 0.16f), 0, 0);
            img_region_2.setLayoutParams(relParams);
            img_region_2_selected.setLayoutParams(relParams);

            relParams = new RelativeLayout.LayoutParams(Math.round(mapWidth * 0.2640625f), Math.round(mapHeight * 0.29882354f));
            relParams.setMargins(Math.round(mapWidth * 0.3015625f), Math.round(mapHeight * 0.09882353f), 0, 0);
            img_region_3.setLayoutParams(relParams);
            img_region_3_selected.setLayoutParams(relParams);

            relParams = new RelativeLayout.LayoutParams(Math.round(mapWidth * 0.28125f), Math.round(mapHeight * 0.39294118f));
            relParams.setMargins(Math.round(mapWidth * 0.4046875f), Math.round(mapHeight * 0.25882354f), 0, 0);
            img_region_4.setLayoutParams(relParams);
            img_region_4_selected.setLayoutParams(relParams);

            relParams = new RelativeLayout.LayoutParams(Math.round(mapWidth * 0.309375f), Math.round(mapHeight * 0.52235293f));
            relParams.setMargins(Math.round(mapWidth * 0.5171875f), Math.round(mapHeight * 0.0070588235f), 0, 0);
            img_region_5.setLayoutParams(relParams);
            img_region_5_selected.setLayoutParams(relParams);

            relParams = new RelativeLayout.LayoutParams(Math.round(mapWidth * 0.4796875f), Math.round(mapHeight * 0.64f));
            relParams.setMargins(Math.round(mapWidth * 0.5203125f), Math.round(mapHeight * 0.34117648f), 0, 0);
            img_region_6.setLayoutParams(relParams);
            img_region_6_selected.setLayoutParams(relParams);
        }
    }


    @Override
    public void onPause() {
        UserSession.getInstance(this).setOnDatedValuesUpdatedListener(null);
        super.onPause();
    }


    @Override
    public void onUpdated(ArrayList<DatedValues> datedValues) {
        // A pushed update takes the same path as a resume, so it also resets the chosen date,
        // season and region.
        setupData(datedValues);
    }

    @Override
    public void onClick(View a_v) {

        // Region overlays only change the selected region, keeping the date and season cursors;
        // each arrow moves one cursor and redraws only its own page.
        switch (a_v.getId()) {
            case R.id.hist_prv:
                histPrev();
                break;
            case R.id.hist_next:
                histNext();
                break;
            case R.id.img_region_1:
                setCurrentRegionName("1");
                break;
            case R.id.img_region_2:
                setCurrentRegionName("2");
                break;
            case R.id.img_region_3:
                setCurrentRegionName("3");
                break;
            case R.id.img_region_5:
                setCurrentRegionName("5");
                break;
            case R.id.img_region_6:
                setCurrentRegionName("6");
                break;
            case R.id.img_region_4:
                setCurrentRegionName("4");
                break;
            case R.id.map_prv:
                mapPrv();
                break;
            case R.id.map_next:
                mapNext();
                break;
        }
    }

    /**
     * Looks up and configures every view the update methods write to: the tab bar, header, both
     * pager pages, the HD or non-HD label set, month and region names, the plot and its
     * formatters, and the twelve region bitmaps. It runs from onCreate, so it finishes before
     * onResume calls setupData.
     */
    private void initControls() {

        tabbar = (CustomBottom) findViewById(R.id.custombottom);
        tabbar.init(this);

        daxBold = Typeface.createFromAsset(getAssets(), "Dax_Bold.ttf");
        daxReg = Typeface.createFromAsset(getAssets(), "Dax_Regular.ttf");


        header = (TextView) findViewById(R.id.header);
        // The header text id is looked up by a name built from the language prefix, so each
        // language needs its own _home2 string.
        header.setText(getResources().getIdentifier("@string/" + identity + "_home2", "value", getPackageName()));
        header.setTypeface(daxBold);


        Button goToSingleInfo = (Button) findViewById(R.id.goToSingleInfo);
        // The button is optional; layouts without it skip the listener.
        if (goToSingleInfo != null) {
            goToSingleInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getApplicationContext(), SingleInformationActivity.class);
                    startActivity(myIntent);
                    // Passing 0 for both animations switches activities without a transition.
                    overridePendingTransition(0, 0);
                }
            });
        }

        // Setup viewpager first time
        mAdapter = new RadarPagesAdapter(this);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // First page map resources
        View pageMap = mAdapter.getViewAt(0);
        map_activeRegionName = (TextView) pageMap.findViewById(R.id.active_region);
        map_date = (TextView) pageMap.findViewById(R.id.map_dateText);
        map_activeRegionName.setTypeface(daxBold);
        map_date.setTypeface(daxReg);

        pageMap.findViewById(R.id.map_prv).setOnClickListener(this);
        pageMap.findViewById(R.id.map_next).setOnClickListener(this);

        // Second page hist resources

        View pageHist = mAdapter.getViewAt(1);
        hist_date = (TextView) pageHist.findViewById(R.id.hist_dateText);
        hist_selectedRegionName = (TextView) pageHist.findViewById(R.id.active_region);
        hist_selectedRegionName.setTypeface(daxBold);
        hist_date.setTypeface(daxBold);

        TextView map_copyright = (TextView) pageMap.findViewById(R.id.sourceMapCopyright);
        TextView hist_copyright = (TextView) pageHist.findViewById(R.id.sourceCopyright);
        TextView axixTxt = (TextView) pageHist.findViewById(R.id.axisText);

        // Tab backgrounds and captions
        tabbar.tab1.setBackgroundResource(dimention[2] ? R.drawable.xtab_home : dimention[1] ? R.drawable.xtab_home : R.drawable.tab_home);
        tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check : dimention[1] ? R.drawable.xtab_check : R.drawable.tab_check);

        if ("f".equalsIgnoreCase(identity)) {
            tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_f : dimention[1] ? R.drawable.xtab_check_f : R.drawable.tab_check_f);
            tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure_act : dimention[1] ? R.drawable.xtab_mesure_act : R.drawable.tab_mesure_act);
            tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal : dimention[1] ? R.drawable.xtab_journal : R.drawable.tab_journal);
            map_copyright.setText(R.string.f_google_trends);
            hist_copyright.setText(R.string.f_google_trends);
            axixTxt.setText(R.string.f_axis_text);
        } else {
            tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung_act : dimention[1] ? R.drawable.xtab_messung_act : R.drawable.tab_messung_act);
            tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch : dimention[1] ? R.drawable.xtab_tagebuch : R.drawable.tab_tagebuch);
            map_copyright.setText(R.string.g_google_trends);
            hist_copyright.setText(R.string.g_google_trends);
            axixTxt.setText(R.string.g_axis_text);

        }

        pageHist.findViewById(R.id.hist_prv).setOnClickListener(this);
        pageHist.findViewById(R.id.hist_next).setOnClickListener(this);


        // Exactly one label and week-strip set is shown and bound to the fields, so later updates
        // touch only the visible set. Unused strips are GONE and take no space, while unused
        // labels stay INVISIBLE and keep theirs.
        if (!isHD) {
            pageHist.findViewById(R.id.thisYearsLabel).setVisibility(View.VISIBLE);
            pageHist.findViewById(R.id.otherYearsLabel).setVisibility(View.VISIBLE);
            pageHist.findViewById(R.id.fakeMonthsLabel).setVisibility(View.VISIBLE);

            pageHist.findViewById(R.id.thisYearsLabelHD).setVisibility(View.INVISIBLE);
            pageHist.findViewById(R.id.otherYearsLabelHD).setVisibility(View.INVISIBLE);
            pageHist.findViewById(R.id.fakeMonthsLabelHD).setVisibility(View.INVISIBLE);

            pageHist.findViewById(R.id.monthNames).setVisibility(View.VISIBLE);
            pageHist.findViewById(R.id.thisYearWeeks).setVisibility(View.VISIBLE);
            pageHist.findViewById(R.id.otherYearWeeks).setVisibility(View.VISIBLE);

            pageHist.findViewById(R.id.monthNamesHD).setVisibility(View.GONE);
            pageHist.findViewById(R.id.thisYearWeeksHD).setVisibility(View.GONE);
            pageHist.findViewById(R.id.otherYearWeeksHD).setVisibility(View.GONE);

            thisYearsLabel = (TextView) pageHist.findViewById(R.id.thisYearsLabel);
            otherYearsLabel = (TextView) pageHist.findViewById(R.id.otherYearsLabel);
            thisYearsLabel.setTextSize(getResources().getDimension(R.dimen.radar_hist_font_size));
            otherYearsLabel.setTextSize(getResources().getDimension(R.dimen.radar_hist_font_size));
            thisYearWeeks = (LinearLayout) pageHist.findViewById(R.id.thisYearWeeks);
            otherYearWeeks = (LinearLayout) pageHist.findViewById(R.id.otherYearWeeks);
            monthNames = (LinearLayout) pageHist.findViewById(R.id.monthNames);
        } else {

            pageHist.findViewById(R.id.thisYearsLabel).setVisibility(View.INVISIBLE);
            pageHist.findViewById(R.id.otherYearsLabel).setVisibility(View.INVISIBLE);
            pageHist.findViewById(R.id.fakeMonthsLabel).setVisibility(View.INVISIBLE);

            pageHist.findViewById(R.id.thisYearsLabelHD).setVisibility(View.VISIBLE);
            pageHist.findViewById(R.id.otherYearsLabelHD).setVisibility(View.VISIBLE);
            pageHist.findViewById(R.id.fakeMonthsLabelHD).setVisibility(View.VISIBLE);

            pageHist.findViewById(R.id.monthNames).setVisibility(View.GONE);
            pageHist.findViewById(R.id.thisYearWeeks).setVisibility(View.GONE);
            pageHist.findViewById(R.id.otherYearWeeks).setVisibility(View.GONE);

            pageHist.findViewById(R.id.monthNamesHD).setVisibility(View.VISIBLE);
            pageHist.findViewById(R.id.thisYearWeeksHD).setVisibility(View.VISIBLE);
            pageHist.findViewById(R.id.otherYearWeeksHD).setVisibility(View.VISIBLE);

            thisYearsLabel = (TextView) pageHist.findViewById(R.id.thisYearsLabelHD);
            otherYearsLabel = (TextView) pageHist.findViewById(R.id.otherYearsLabelHD);
            thisYearsLabel.setTextSize(getResources().getDimension(R.dimen.radar_hist_font_size_hd));
            otherYearsLabel.setTextSize(getResources().getDimension(R.dimen.radar_hist_font_size_hd));
            thisYearWeeks = (LinearLayout) pageHist.findViewById(R.id.thisYearWeeksHD);
            otherYearWeeks = (LinearLayout) pageHist.findViewById(R.id.otherYearWeeksHD);
            monthNames = (LinearLayout) pageHist.findViewById(R.id.monthNamesHD);


        }


        // Month headers are rebuilt from the language array; each TextView gets width 0 and weight
        // 1, so the columns share the row equally whatever the count. They use the non-HD font
        // size in both modes.
        monthNames.removeAllViews();
        int monthNamesResourceId = getResources().getIdentifier("@array/" + identity + "_month_names", "array", getApplicationContext().getPackageName());
        String[] monthNamesStr = getResources().getStringArray(monthNamesResourceId);

        for (int i = 0; i < monthNamesStr.length; i++) {
            TextView tv = new TextView(this);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            tv.setLayoutParams(lp);
            tv.setText(monthNamesStr[i]);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);

            tv.setTextSize(getResources().getDimension(R.dimen.radar_hist_font_size));
            tv.setTextColor(getResources().getColor(R.color.gray));

            monthNames.addView(tv);
        }

        // Resolved by the same prefix pattern; updateHistUi indexes this array by region number
        // minus one.
        int regionNamesResourceId = getResources().getIdentifier("@array/" + identity + "_region_names", "array", getApplicationContext().getPackageName());
        regionNames = getResources().getStringArray(regionNamesResourceId);


        radarPlot = (XYPlot) pageHist.findViewById(R.id.radarPlot);

        // setup the history plot:
        Paint bkgPaint = new Paint();
        bkgPaint.setColor(Color.WHITE);
        Paint gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(R.color.gray));
        gridPaint.setTextAlign(Paint.Align.RIGHT);

        // White paints hide the widget background, grid background and domain origin label; range
        // labels use the gray right-aligned paint.
        radarPlot.getGraphWidget().setBackgroundPaint(bkgPaint);
        radarPlot.getGraphWidget().setGridBackgroundPaint(bkgPaint);
        radarPlot.getGraphWidget().setDomainOriginLabelPaint(bkgPaint);
        radarPlot.getGraphWidget().setRangeLabelPaint(gridPaint);

        radarPlot.getLegendWidget().setVisible(false);

        // Null paints turn off grid lines and domain labels, leaving the range labels and the two
        // black origin lines.
        radarPlot.getGraphWidget().setDomainGridLinePaint(null);
        radarPlot.getGraphWidget().setRangeGridLinePaint(null);
        radarPlot.getGraphWidget().setDomainLabelPaint(null);
        radarPlot.setPlotPadding(0, 0, 10, getResources().getDimension(R.dimen.radar_hist_bottom_padding));
        radarPlot.setBorderPaint(null);

        radarPlot.getBackgroundPaint().setColor(Color.WHITE);
        radarPlot.setPlotMargins(0, 0, 0, 0);

        radarPlot.setDomainValueFormat(new DecimalFormat("0"));

        // The range is fixed at 0 to 0.81 so both series share one scale; with the 0.05 step the
        // ticks fall on 0, 0.05, up to 0.8.
        radarPlot.setRangeBoundaries(0f, BoundaryMode.FIXED, 0.81f, BoundaryMode.FIXED);

        radarPlot.calculateMinMaxVals();

        radarPlot.setTicksPerRangeLabel(1);
        // Label size is the dimension resource multiplied by the display density.
        radarPlot.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getDimension(R.dimen.radar_hist_axis) * getResources().getDisplayMetrics().density);
        radarPlot.getGraphWidget().getRangeLabelPaint().setAntiAlias(true);
        radarPlot.getGraphWidget().getRangeLabelPaint().setSubpixelText(true);
        radarPlot.getGraphWidget().setRangeAxisPosition(true, false, 0, "10000");

        radarPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 0.05f);

        // Labels one tick per band: 0.2, 0.4, 0.6 and 0.8 get the axis_200 to axis_800 strings,
        // every other tick an empty string, so the axis shows four labels. The bands are open at
        // the bottom, so 0.15 itself is blank while 0.2 is labeled.
        radarPlot.setRangeValueFormat(new Format() {
            @Override
            public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition fieldPosition) {

                Number num = (Number) obj;
                if (num.floatValue() > 0.15f && num.floatValue() <= 0.2f) {
                    toAppendTo.append(getString(R.string.axis_200));
                } else if (num.floatValue() > 0.35f && num.floatValue() <= 0.4f) {
                    toAppendTo.append(getString(R.string.axis_400));
                } else if (num.floatValue() > 0.55f && num.floatValue() <= 0.6f) {
                    toAppendTo.append(getString(R.string.axis_600));
                } else if (num.floatValue() > 0.75f && num.floatValue() <= 0.8f) {
                    toAppendTo.append(getString(R.string.axis_800));
                } else {
                    toAppendTo.append("");
                }

                return toAppendTo;
            }

            @Override
            public Object parseObject(String source, ParsePosition pos) {
                // Only format is used for drawing axis labels; parsing returns null.
                return null;
            }

        });
        radarPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
        radarPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);

        // line format for the current season:
        seriesThisYearFormat = new LineAndPointFormatter();
        seriesThisYearFormat.setPointLabelFormatter(new PointLabelFormatter());

        seriesThisYearFormat.configure(getApplicationContext(), R.xml.radar_this_year_formatter);

        // line format for the compared season:
        seriesOtherYearFormat = new LineAndPointFormatter();
        seriesOtherYearFormat.setPointLabelFormatter(new PointLabelFormatter());

        seriesOtherYearFormat.configure(getApplicationContext(), R.xml.radar_other_year_formatter);

        // Map regions
        img_map = (ImageView) pageMap.findViewById(R.id.mapImg);

        img_region_1 = (ImageView) pageMap.findViewById(R.id.img_region_1);
        // Each overlay bitmap is loaded from assets once here; updateMapUi only changes its color
        // filter and alpha afterwards.
        img_region_1.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_1.png", 1000));
        img_region_1.setOnClickListener(this);

        img_region_2 = (ImageView) pageMap.findViewById(R.id.img_region_2);
        img_region_2.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_2.png", 1000));
        img_region_2.setOnClickListener(this);

        img_region_3 = (ImageView) pageMap.findViewById(R.id.img_region_3);
        img_region_3.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_3.png", 1000));
        img_region_3.setOnClickListener(this);

        img_region_4 = (ImageView) pageMap.findViewById(R.id.img_region_4);
        img_region_4.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_4.png", 1000));
        img_region_4.setOnClickListener(this);


        img_region_5 = (ImageView) pageMap.findViewById(R.id.img_region_5);
        img_region_5.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_5.png", 1000));
        img_region_5.setOnClickListener(this);

        img_region_6 = (ImageView) pageMap.findViewById(R.id.img_region_6);
        img_region_6.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_6.png", 1000));
        img_region_6.setOnClickListener(this);

        // Highlight overlays get no click listener; taps reach the plain overlays.
        img_region_1_selected = (ImageView) pageMap.findViewById(R.id.img_region_1_selected);
        img_region_1_selected.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_1_selected.png", 1000));

        img_region_2_selected = (ImageView) pageMap.findViewById(R.id.img_region_2_selected);
        img_region_2_selected.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_2_selected.png", 1000));

        img_region_3_selected = (ImageView) pageMap.findViewById(R.id.img_region_3_selected);
        img_region_3_selected.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_3_selected.png", 1000));

        img_region_4_selected = (ImageView) pageMap.findViewById(R.id.img_region_4_selected);
        img_region_4_selected.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_4_selected.png", 1000));

        img_region_5_selected = (ImageView) pageMap.findViewById(R.id.img_region_5_selected);
        img_region_5_selected.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_5_selected.png", 1000));

        img_region_6_selected = (ImageView) pageMap.findViewById(R.id.img_region_6_selected);
        img_region_6_selected.setImageBitmap(Utils.getBitmapFromAsset(this, "maps_regions/radar_region_6_selected.png", 1000));

    }


    /**
     * Converts a region level to an opaque tint: 1, 2 and 3 give increasingly red colors, green
     * falling from 255 through 195 to 85, and every other value, 0 included, gives white.
     */
    private int mapColorForValue(int a_value) {
        int color;
        switch (a_value) {
            case 1:
                color = Color.argb(255, 255, 255, 85);
                break;
            case 2:
                color = Color.argb(255, 255, 195, 85);
                break;
            case 3:
                color = Color.argb(255, 255, 85, 85);
                break;
            default:
                color = Color.argb(255, 255, 255, 255);
                break;
        }
        return color;
    }

    private void updateMapUi() {

        // currentDateIndex is -1 when the data is empty, and there is nothing to show.
        if (currentDateIndex < 0) return;
        DatedValues currentValues = datedValues.get(currentDateIndex);
        // Date of the shown values
        SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMMMMMMM yyyy");
        map_date.setText(sdf.format(currentValues.date));

        // The caption and the highlight are refreshed before the tints; both read currentDateIndex
        // and currentRegionName.
        updateActivityString();

        // Update selected marker
        updateSelectedRegion();
        // Colors start at 0, fully transparent; a region missing from the entry keeps that value,
        // and SRC_ATOP with a transparent color leaves its bitmap unchanged. If a name appears
        // twice, the later region wins.
        int color1 = 0;
        int color2 = 0;
        int color3 = 0;
        int color4 = 0;
        int color5 = 0;
        int color6 = 0;
        for (Region region : currentValues.values) {

            if (region.name.equalsIgnoreCase("1")) {
                color1 = mapColorForValue(region.a_value);
            } else if (region.name.equalsIgnoreCase("2")) {
                color2 = mapColorForValue(region.a_value);
            } else if (region.name.equalsIgnoreCase("3")) {
                color3 = mapColorForValue(region.a_value);
            } else if (region.name.equalsIgnoreCase("4")) {
                color4 = mapColorForValue(region.a_value);
            } else if (region.name.equalsIgnoreCase("5")) {
                color5 = mapColorForValue(region.a_value);
            } else if (region.name.equalsIgnoreCase("6")) {
                color6 = mapColorForValue(region.a_value);
            }

        }

        // SRC_ATOP paints the tint only where the overlay bitmap is opaque, keeping each region's
        // outline; alpha 0.8 then lets the map show through.
        PorterDuffColorFilter colorFilter1 = new PorterDuffColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
        img_region_1.setColorFilter(colorFilter1);
        img_region_1.setAlpha(0.8f);

        PorterDuffColorFilter colorFilter2 = new PorterDuffColorFilter(color2, PorterDuff.Mode.SRC_ATOP);
        img_region_2.setColorFilter(colorFilter2);
        img_region_2.setAlpha(0.8f);

        PorterDuffColorFilter colorFilter3 = new PorterDuffColorFilter(color3, PorterDuff.Mode.SRC_ATOP);
        img_region_3.setColorFilter(colorFilter3);
        img_region_3.setAlpha(0.8f);

        PorterDuffColorFilter colorFilter4 = new PorterDuffColorFilter(color4, PorterDuff.Mode.SRC_ATOP);
        img_region_4.setColorFilter(colorFilter4);
        img_region_4.setAlpha(0.8f);

        PorterDuffColorFilter colorFilter5 = new PorterDuffColorFilter(color5, PorterDuff.Mode.SRC_ATOP);
        img_region_5.setColorFilter(colorFilter5);
        img_region_5.setAlpha(0.8f);

        PorterDuffColorFilter colorFilter6 = new PorterDuffColorFilter(color6, PorterDuff.Mode.SRC_ATOP);
        img_region_6.setColorFilter(colorFilter6);
        img_region_6.setAlpha(0.8f);

    }

    /**
     * Maps a normalized value to a hue: 0 gives 90 degrees, 0.4 and above give 0 degrees.
     */
    private float getHueValueFrom(float pValue) {
        // Worked example: 0.2 becomes 0.5 after scaling and inverting, 0.125 after the quarter, so
        // 45 degrees. Only the low side is clamped, so a negative input gives more than 90, e.g.
        // -0.4 gives 180.
        float value = pValue;
        value = value * 2.5f;
        value = 1 - value;
        value = (value < 0) ? 0 : value;
        value *= 0.25f;
        return 360 * value;
    }

    /**
     * Redraws the history page from yearsPairs, currentYearsPairIndex and currentRegionName. Both
     * series are rebuilt by getSeriesForYear each time, so a region change needs nothing else.
     * With fewer than two pairs there is nothing to compare and the page keeps what it showed
     * before.
     */
    private void updateHistUi() {
        if (yearsPairs.size() < 2) return;
        Pair<Integer, Integer> otherYearPair = yearsPairs.get(currentYearsPairIndex);
        String otherYearsText = String.valueOf(otherYearPair.first) + "-" + String.valueOf(otherYearPair.second);

        hist_date.setText(otherYearsText);

        // The last pair is the current season; currentYearsPairIndex is at most size - 2, so the
        // two series never come from the same pair.
        Pair<Integer, Integer> thisYearPair = yearsPairs.get(yearsPairs.size() - 1);

        ArrayList<Number> thisYearNumbers = getSeriesForYear(thisYearPair);
        ArrayList<Number> otherYearNumbers = getSeriesForYear(yearsPairs.get(currentYearsPairIndex));

        XYSeries seriesThisYear = new SimpleXYSeries(thisYearNumbers, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "SeriesThisYear");
        XYSeries seriesOtherYear = new SimpleXYSeries(otherYearNumbers, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "SeriesOtherYear");

        // clear drops the previous series; without it each redraw would add two more lines.
        radarPlot.clear();
        radarPlot.addSeries(seriesThisYear, seriesThisYearFormat);
        radarPlot.addSeries(seriesOtherYear, seriesOtherYearFormat);
        radarPlot.redraw();

        // The week strips get the same scaled values as the plot lines, in the same order.
        fillWeeksData(thisYearWeeks, thisYearNumbers);

        thisYearsLabel.setText(String.valueOf(thisYearPair.first) + "-" + String.valueOf(
                thisYearPair.second));
        fillWeeksData(otherYearWeeks, otherYearNumbers);
        otherYearsLabel.setText(otherYearsText);
        // Region names are 1-based digits; a null or non-numeric name, or a number outside the
        // array, leaves the label empty instead of throwing.
        try
        {
            Integer val = Integer.valueOf(currentRegionName);
            hist_selectedRegionName.setText(regionNames[val - 1]);
        }
        catch (Exception e) {
            hist_selectedRegionName.setText("");
        }
    }

    /**
     * Both pages depend on the region, so both are redrawn; the date and season cursors are kept.
     */
    private void setCurrentRegionName(String str) {

        currentRegionName = str;
        updateMapUi();
        updateHistUi();
    }

    /**
     * Stops at the oldest entry; at -1, with empty data, neither arrow moves and updateMapUi
     * returns early.
     */
    private void mapPrv() {
        if (currentDateIndex > 0) currentDateIndex -= 1;
        updateMapUi();
    }

    private void mapNext() {
        if (currentDateIndex < datedValues.size() - 1) currentDateIndex += 1;
        updateMapUi();
    }

    private void histNext() {
        // Capped at size - 2 because the last pair is the current season, already shown as the
        // other line.
        if (currentYearsPairIndex < yearsPairs.size() - 2) currentYearsPairIndex += 1;
        updateHistUi();
    }

    private void histPrev() {
        if (currentYearsPairIndex > 0) currentYearsPairIndex -= 1;
        updateHistUi();
    }


    /**
     * Hides all six highlights, then shows the one matching currentRegionName; any other name
     * leaves none visible.
     */
    private void updateSelectedRegion() {
        img_region_1_selected.setVisibility(View.INVISIBLE);
        img_region_2_selected.setVisibility(View.INVISIBLE);
        img_region_3_selected.setVisibility(View.INVISIBLE);
        img_region_4_selected.setVisibility(View.INVISIBLE);
        img_region_5_selected.setVisibility(View.INVISIBLE);
        img_region_6_selected.setVisibility(View.INVISIBLE);

        if (currentRegionName.equalsIgnoreCase("1")) {
            img_region_1_selected.setVisibility(View.VISIBLE);
        } else if (currentRegionName.equalsIgnoreCase("2")) {
            img_region_2_selected.setVisibility(View.VISIBLE);
        } else if (currentRegionName.equalsIgnoreCase("3")) {
            img_region_3_selected.setVisibility(View.VISIBLE);
        } else if (currentRegionName.equalsIgnoreCase("4")) {
            img_region_4_selected.setVisibility(View.VISIBLE);
        } else if (currentRegionName.equalsIgnoreCase("5")) {
            img_region_5_selected.setVisibility(View.VISIBLE);
        } else if (currentRegionName.equalsIgnoreCase("6")) {
            img_region_6_selected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the map caption from the selected region's level in the shown entry; called only from
     * updateMapUi after the -1 check, so the index is valid. A region absent from the entry counts
     * as level 0, and level 3 shares the _higt string with every value outside 0 to 2.
     */
    private void updateActivityString() {
        DatedValues currentValues = datedValues.get(currentDateIndex);
        int functionDigit = 0;

        for (Region region : currentValues.values) {
            if (region.name.equalsIgnoreCase(currentRegionName)) {
                functionDigit = region.a_value;
                // Only the first matching region is used.
                break;
            }
        }
        String activityString;

        switch (functionDigit) {
            case 0:
                activityString = getString(getResources().getIdentifier("@string/" + identity + "_minimal", "value", getPackageName()));
                break;
            case 1:
                activityString = getString(getResources().getIdentifier("@string/" + identity + "_low", "value", getPackageName()));
                break;
            case 2:
                activityString = getString(getResources().getIdentifier("@string/" + identity + "_moderate", "value", getPackageName()));
                break;
            case 3:
                activityString = getString(getResources().getIdentifier("@string/" + identity + "_higt", "value", getPackageName()));
                break;
            default:
                activityString = getString(getResources().getIdentifier("@string/" + identity + "_higt", "value", getPackageName()));
                break;
        }
        map_activeRegionName.setText(getString(getResources().getIdentifier("@string/" + identity + "_active_region", "value", getPackageName())) + ": " + activityString);
    }

    /**
     * Collects the selected region's scaled i_value from each entry inside the season window, in
     * list order. The Date constructor takes year minus 1900 and a zero-based month in local time,
     * so month 5 is June and month 6 July: for a pair (N, N + 1) the window is strictly after the
     * start of June 30 of N and strictly before the start of July 1 of N + 1. The initial capacity
     * of 60 is only a size hint.
     */
    private ArrayList<Number> getSeriesForYear(Pair<Integer, Integer> pair) {

        ArrayList<Number> arr = new ArrayList<Number>(60);

        // The season ranges from July 1 of the first year to June 30 of the second year
        Date dateStart = new Date(pair.first - 1900, 5, 30);
        Date dateEnd = new Date(pair.second - 1900, 6, 1);

        for (DatedValues values : datedValues) {
            if (values.date.after(dateStart) && values.date.before(dateEnd)) {
                for (Region region : values.values) {
                    if (region.name.equalsIgnoreCase(currentRegionName)) {
                        // Scales i_value so that FENDARO_INTENCE_VALUE lands at 0.75, e.g. 800
                        // gives 0.75 and 400 gives 0.375. The cast keeps the division in floating
                        // point. The plot range is fixed at 0 to 0.81, so values above 864 lie
                        // beyond the top. Points are appended in list order, one per matching
                        // region per entry.
                        float val = 0.75f * (region.i_value / (float) FENDARO_INTENCE_VALUE);
                        arr.add(val);

                    }
                }
            }
        }
        return arr;
    }

    /**
     * Always creates 52 equal cells, one per point: cells with a value are colored by
     * getHueValueFrom at saturation and brightness 0.8, the rest gray, and points past the 52nd
     * are dropped. For example 0.375 (i_value 400) gives hue 5.625 degrees, near red, and 0 gives
     * 90. Old cells are removed first so redraws don't stack.
     */
    private void fillWeeksData(LinearLayout weeksContainer, ArrayList<Number> normalizedData) {
        weeksContainer.removeAllViews();
        for (int i = 0; i < 52; i++) {
            TextView tv = new TextView(this);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // One pixel margins on each side leave a visible gap between neighboring cells.
            lp.leftMargin = 1;
            lp.rightMargin = 1;

            tv.setLayoutParams(lp);
            if (i < normalizedData.size()) {
                float value = normalizedData.get(i).floatValue();

                float hsv[] = {getHueValueFrom(value), 0.8f, 0.8f};

                tv.setBackgroundColor(Color.HSVToColor(hsv));
            } else {
                tv.setBackgroundColor(Color.GRAY);
            }

            weeksContainer.addView(tv);
        }
    }

    /**
     * Walks entries in list order, tracking lastKnownYear as getYear (years since 1900) of the
     * newest year seen minus one. When an entry's year differs, a pair is closed from the tracked
     * year to the entry's year minus one, in calendar years. Trace for years N, N, N+1, N+2: the
     * first sets N-1, the second matches, N+1 emits (N-1, N), N+2 emits (N, N+1). If N+2 is the
     * current year, (N+1, N+2) is appended; otherwise the newest year yields no pair. A jump from
     * N to N+2 emits (N-1, N+1). An empty list gives no pairs.
     */
    private static ArrayList<Pair<Integer, Integer>> getAllYearsPairs(ArrayList<DatedValues> datedValues) {
        // Store all years pairs for example [2010-2011] [2011-2012] ...
        ArrayList<Pair<Integer, Integer>> years = new ArrayList<Pair<Integer, Integer>>();
        // -1 marks that no entry has been seen yet.
        int lastKnownYear = -1;
        // Calculate all years pairs (year-nextYear)
        for (DatedValues values : datedValues) {
            if (lastKnownYear == -1 || values.date.getYear() - 1 != lastKnownYear) {
                if (lastKnownYear != -1) {
                    Pair<Integer, Integer> yearsPair = new Pair<Integer, Integer>(lastKnownYear + 1900,
                            values.date.getYear() + 1900 - 1);
                    years.add(yearsPair);
                }
                lastKnownYear = values.date.getYear() - 1;
            }
        }
        // now.getYear() is also years since 1900, matching the tracked value's units.
        Date now = new Date();
        // If the last entry is from the current year, add the pair previous year - current year
        if (lastKnownYear + 1 == now.getYear()) {
            years.add(new Pair<Integer, Integer>(lastKnownYear + 1900, lastKnownYear + 1900 + 1));
        }
        return years;
    }


}
