/*
 * Builds a JFreeChart line plot of per-image ROI statistics against acquisition time, one line per
 * supplied series, and shows it in a ChartPanel. Each valid point's y value is the maximum or the
 * mean pixel value, chosen by a config switch. Its x value is seconds since the earliest
 * acquisition across all series, and a percentage of a reference point is always computed
 * alongside it. setRelative and setReferenceIndex rebuild the chart through createChart, which
 * also refills the series map read by the tooltips, the clipboard export and the secondary
 * capture. When data is too sparse or units differ, a chart with no axes and only a message
 * replaces the plot, and the inconsistent flag is raised.
 */
package com.renvorio.pacs.impaxee.statistics;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.impaxee.utils.TSVCreator;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.ConversionType;
import com.renvorio.pacs.listtext.dicomobject.module.image.ImagePixel;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;
import com.renvorio.pacs.listtext.lta.util.Modality;
import com.renvorio.pacs.listtext.pixeldata.frame.PixelDataUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.SecondaryCapture;
import com.dordarex.jvision.overlay.OverlayInformationID;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Line chart of statistics for a list of series, parameterised by the data type each series holds.
 */
public class StatisticsChart<T extends IStatisticsChartData> {

    private final static ALogger log = ALogger.getLogger(StatisticsChart.class);

    /**
     * Label of the x axis, also used in tooltips and as a clipboard column header; x values are
     * seconds.
     */
    static final String X_AXIS_UNIT = "sec";
    /**
     * Axis label for relative mode, built once by the static block from "%" plus the maximum or
     * average label.
     */
    static final String RELATIVE_Y_AXIS_UNIT;

    /**
     * Fill colour of the highlighted data point drawn by HighlightingXYLineAndShapeRenderer.
     */
    private final static Color HIGHLIGHTED_DATA_POINT_FILL_COLOR = Color.DARK_GRAY;
    private final static Color HIGHLIGHTED_DATA_POINT_OUTLINE_COLOR = new Color(236, 236, 236);

    /**
     * Time origin in milliseconds for the x axis. Every x value is the acquisition time minus this
     * value.
     */
    private final long earliestAcquisitionDateTime;

    private final boolean isLegendEnabled;
    private final boolean isZoomEnabled;

    private final ChartPanel chartPanel;
    private final List<? extends IStatisticsChartSeries<T>> chartSeries;

    /**
     * Replaced on each rebuild; getInconsistencyMessage reads the no-data message from whichever
     * chart is current.
     */
    private JFreeChart chart;

    /**
     * Maps each plotted XYSeries to its computed points and units. createChart refills it, and
     * tooltips, clipboard export and table captures iterate it in insertion order.
     */
    private Map<XYSeries, ChartSeriesData> seriesMap;

    private DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);

    private boolean isRelative = false;
    /**
     * Set true by createEmptyChart and reset to false when a series with enough points is built.
     */
    private boolean isInconsistent = false;

    /**
     * Index of the point shown as 100% and highlighted. createChart can lower it so it fits every
     * series.
     */
    private int referenceIndex = 0;

    /**
     * Screen scaling used for fonts and tooltip sizes; createSecondaryCapture sets it to 1.
     */
    private double scalingFactor = GUI.getScaleDiagnosticFactor();

    private static final String HTML_BR = "<br>";
    private static final char BLANK = ' ';
    private static final String EMPTY_STRING = "";

    /**
     * Read once at class load, so changing the setting needs a restart to affect labels and
     * values.
     */
    private static final boolean useMaximumPixelValue = Config.impaxee.jvision.OVERLAY.Statistics.useMaximumPixelValue
        .get(); // maximum value otherwise average value of pixel value is taken
    private static final Color baseColor = Color.white;
    /**
     * Width and height in pixels of each rendered chart capture and of the table pages.
     */
    private static final int SC_CHART_SIZE = 512;

    //@formatter:off
    private static final Color[] DEFAULT_COLORS = {
        new Color(55, 218, 255),
        new Color(255, 201, 0),
        new Color(255, 0, 171),
        new Color(255, 94, 35),
        new Color( 30, 255, 0), 
        new Color(0, 255, 151)
        };
	//@formatter:on

    // must run after useMaximumPixelValue has been initialized
    static {
        // For example, with the maximum setting this yields "% (" followed by the maximum label
        // and ")".
        RELATIVE_Y_AXIS_UNIT = formatYUnit("%");
    }

    /**
     * Uses the defaults: legend shown and zooming allowed.
     */
    public StatisticsChart(List<? extends IStatisticsChartSeries<T>> chartSeries) {
        this(chartSeries, true, true);
    }

    /**
     * The constructor of this class.
     * 
     * @param chartSeries
     *            A list of {@link IStatisticsChartSeries}
     * @param isLegendEnabled
     *            A flag indicating, whether the chart will display a legend.
     * @param isZoomEnabled
     *            A flag indicating, whether the user can zoom in and out of the displayed graphics.
     */
    public StatisticsChart(List<? extends IStatisticsChartSeries<T>> chartSeries, boolean isLegendEnabled,
            boolean isZoomEnabled) {
        // Computed before the chart is built because createChart measures every x value from this
        // origin.
        this.earliestAcquisitionDateTime = calculateEarliestAcquisitionTime(chartSeries);
        this.isLegendEnabled = isLegendEnabled;
        this.isZoomEnabled = isZoomEnabled;
        this.chartSeries = chartSeries;

        // Any failure while building the chart is logged and replaced by a message chart, so
        // construction still yields a usable panel.
        try {
            this.chart = createChart();
        } catch (Exception e) {
            log.error("Creating chart failed.", e);
            this.chart = createEmptyChart(Messages.getString("StatisticsChart.InternalError"));
        }

        // Arguments: no properties, save or print menu items, zoom as configured, and tooltips on
        // so ExtendedToolTipGenerator is used.
        this.chartPanel = new ChartPanel(chart, false, false, false, isZoomEnabled, true);
        this.chartPanel.setMouseZoomable(isZoomEnabled);
        // Keeps tooltips visible for 15 seconds instead of the Swing default.
        this.chartPanel.setDismissDelay(15000); // 15s
        this.chartPanel.setOpaque(false);
    }

    /**
     * @return The point in time at which the very first measurement was taken, regardless of the series
     */
    private static <T extends IStatisticsChartData> long calculateEarliestAcquisitionTime(
            Iterable<? extends IStatisticsChartSeries<T>> chartSeries) {
        // Starts at Long.MAX_VALUE so that the first series' first point always replaces it; with
        // no series at all, that value is returned.
        long earliestAcquisitionDateTime = Long.MAX_VALUE;
        for (IStatisticsChartSeries<T> seriesData : chartSeries) {

            // Reads element 0 of the sorted list, so each series needs at least one data point.
            long firstAcquisitionDateTime = StatisticsChartDataPoint.createSortedList(seriesData.getData()).get(0)
                .getAcquisitionDateTime();

            if (firstAcquisitionDateTime < earliestAcquisitionDateTime) {
                earliestAcquisitionDateTime = firstAcquisitionDateTime;
            }
        }
        return earliestAcquisitionDateTime;
    }

    /**
     * @return The panel in which the chart is displayed
     */
    public ChartPanel getChartPanel() {
        return this.chartPanel;
    }

    /**
     * Sets a value, which determines, whether the chart will show the absolute values or the relative values
     * 
     * @param isRelative
     *            Flag, whether the chart will show relative values
     */
    public void setRelative(boolean isRelative) {
        this.isRelative = isRelative;
        updateChart();
    }

    /**
     * Sets the index of the value every data point is compared to when showing relative values, i.e. the data point with this index will be 100%
     * 
     * @param referenceIndex
     *            The index of the value every data point is compared to when showing relative values.
     */
    public void setReferenceIndex(int referenceIndex) {
        this.referenceIndex = referenceIndex;
        updateChart();
    }

    /**
     * @return The index of the reference value
     */
    public int getReferenceIndex() {
        return this.referenceIndex;
    }

    /**
     * Gets the color of the series
     * 
     * @param seriesIndex
     *            The number of the series
     * @return The color of the series
     */
    public Color getSeriesColor(int seriesIndex)
    {
        // Asks the renderer for the paint it uses for this index, including the colours set in
        // createChart. Casting to XYLineAndShapeRenderer works for both the data chart and the
        // empty chart.
        Paint paint = ((XYLineAndShapeRenderer) ((XYPlot) chartPanel.getChart().getPlot()).getRenderer())
            .lookupSeriesPaint(seriesIndex);

        // Returns null when the paint is not a plain Color, for example a gradient.
        if (paint instanceof Color) {
            return (Color) paint;
        }

        return null;
    }

    /**
     * Marks the reference point of every series. seriesIndex is ignored here but available to
     * subclasses that override this.
     */
    protected boolean isHighlighted(int seriesIndex, int itemIndex) {
        return itemIndex == this.referenceIndex;
    }

    /**
     * Creates the JFreeChart, which is then displayed in the statistics panel
     * 
     * @return The chart
     */
    private JFreeChart createChart() {
        // The first valid point fixes the unit; every later valid point of any series must match
        // it.
        String yUnit = null;
        String formattedYUnit = null;
        ArrayList<XYSeries> seriesList = new ArrayList<XYSeries>();
        seriesMap = new LinkedHashMap<XYSeries, ChartSeriesData>();
        for (IStatisticsChartSeries<T> seriesData : chartSeries) {

            IStatistics stats = null;

            // Only points whose statistics report valid contribute; invalid ones are skipped
            // without a gap marker.
            List<StatisticsChartDataPoint<T>> data = StatisticsChartDataPoint.create(seriesData.getData());
            List<ChartDataPoint> chartDataList = new ArrayList<ChartDataPoint>();

            for (StatisticsChartDataPoint<T> osd : data) {

                ChartDataPoint chartData = new ChartDataPoint();
                T presObj = osd.getData();
                long acquisitionDateTimeMillis = osd.getAcquisitionDateTime();

                if (presObj.getStatistics().isValid()) {

                    // Kept outside the inner loop so that, after it, a non-null value shows at
                    // least one valid point was found.
                    stats = presObj.getStatistics();

                    String currentUnit = stats.getUnit();

                    if (yUnit == null) {
                        yUnit = currentUnit;
                        formattedYUnit = formatYUnit(yUnit);
                    }
                    // A unit mismatch aborts the whole chart. For example, a series in HU followed
                    // by one in another unit shows the inconsistent-data message.
                    if (!CompareUtils.equals(yUnit, currentUnit)) {
                        log.warn("Different units: '" + yUnit + "' vs. '" + currentUnit + "'");
                        return createEmptyChart(Messages.getString("Chart.InconsistentData"));
                    }

                    // Example: with the mean setting, a ROI with max 300 and mean 120 plots 120.
                    double yValue = useMaximumPixelValue ? stats.getMax() : stats.getMean();
                    chartData.setY(yValue);

                    // Example: a point acquired 2500 ms after the earliest acquisition of all
                    // series gets x = 2.5 seconds.
                    double sec = (acquisitionDateTimeMillis - this.earliestAcquisitionDateTime) / 1000.0;
                    chartData.setX(sec);

                    chartData.setAcquisitionDateTime(acquisitionDateTimeMillis);

                    // Series Number from the image's DICOM dataset, defaulting to 0 when absent.
                    // It is shown in tooltips and in the first clipboard column.
                    final int seriesNumber = presObj.getImageInformation().getDataset()
                        .getInt(Tag.SeriesNumber, 0);
                    chartData.setSeriesNumber(seriesNumber);

                    chartDataList.add(chartData);
                }
            }

            // A series needs two or more valid points. Otherwise the whole chart becomes the
            // not-enough-data message, even if other series are fine.
            if (!chartDataList.isEmpty() && chartDataList.size() >= 2 && stats != null) {

                isInconsistent = false;

                ChartSeriesData chartSeriesData = new ChartSeriesData();
                chartSeriesData.setYUnit(formattedYUnit);
                chartSeriesData.setXUnit(X_AXIS_UNIT);
                chartSeriesData.setROIName(seriesData.getName());
                chartSeriesData.setChartData(chartDataList);

                // Clamping only ever lowers the index, so after all series it is below every
                // series' size. The multi-series tooltip relies on this to index each series at
                // the reference item.
                if (referenceIndex >= chartSeriesData.getChartData().size()) {
                    referenceIndex = chartSeriesData.getChartData().size() - 1;
                }

                XYSeries series = new XYSeries(chartSeriesData.getROIName());
                ChartDataPoint referenceData = chartSeriesData.getChartData().get(referenceIndex);
                for (ChartDataPoint chartData : chartSeriesData.getChartData()) {
                    // The percentage is always computed so tooltips and clipboard can show both
                    // modes. Example: y = 150 with reference y = 120 gives 125%. A reference y of
                    // 0 gives infinite or NaN percentages.
                    chartData.setYRel(chartData.getY() * 100 / referenceData.getY());
                    // The plotted value follows the current mode, while the ChartSeriesData keeps
                    // both.
                    if (isRelative) {
                        series.add(chartData.getX(), chartData.getYRel());
                    } else {
                        series.add(chartData.getX(), chartData.getY());
                    }
                }

                if (!series.isEmpty()) {
                    seriesList.add(series);
                    seriesMap.put(series, chartSeriesData);
                }
            } else {
                return createEmptyChart(Messages.getString("StatisticsChart.NotEnoughData"));
            }
        }

        cleanUpSeriesMap();

        // Second size check on the single remaining series; with one series below two points the
        // message chart is shown.
        if (seriesMap.size() == 1) {
            Iterator<ChartSeriesData> iterator = seriesMap.values().iterator();
            ChartSeriesData csd = iterator.next();

            if (csd.getChartData().size() < 2) {
                return createEmptyChart(Messages.getString("StatisticsChart.NotEnoughData"));
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        for (XYSeries xySeries : seriesList) {
            dataset.addSeries(xySeries);
        }

        // The axis label follows the mode, and the relative label also names maximum or average.
        String yAxisUnit = isRelative ? RELATIVE_Y_AXIS_UNIT : formattedYUnit;

        JFreeChart lineChart = ChartFactory.createXYLineChart(null, X_AXIS_UNIT, yAxisUnit, dataset,
            PlotOrientation.VERTICAL,
            isLegendEnabled, true, false);

        // Null background paint lets the transparent panel show through the chart.
        lineChart.setBackgroundPaint(null);

        XYPlot plot = (XYPlot) lineChart.getPlot();

        final XYLineAndShapeRenderer renderer = new HighlightingXYLineAndShapeRenderer();

        renderer.setSeriesLinesVisible(0, true);
        renderer.setSeriesShapesVisible(0, true);

        // The tooltip generator receives the live seriesMap, so it sees the same entries as the
        // clipboard and capture code.
        renderer.setBaseToolTipGenerator(new ExtendedToolTipGenerator(seriesMap));

        // On monochrome displays every series is drawn white, so only the legend and tooltips tell
        // them apart.
        if (GuiUtil.isOnColorMonitor()) {
            for (int j = 0; j < dataset.getSeriesCount() && DEFAULT_COLORS.length > j; j++) {

                renderer.setSeriesPaint(j, DEFAULT_COLORS[j]);
            }
        } else {
            for (int j = 0; j < dataset.getSeriesCount(); j++) {
                renderer.setSeriesPaint(j, baseColor);
            }
        }

        plot.setRenderer(renderer);

        // A fully transparent plot area, matching the non-opaque ChartPanel.
        plot.setBackgroundAlpha(0f);

        int defaultFontSize = getDefaultFontSize();
        Font font;

        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        // Lets the y range fit the data instead of always starting at zero, which shows small
        // changes more clearly.
        yAxis.setAutoRangeIncludesZero(false);
        // Tick labels plain and axis labels bold, all at the scaled default size and in white.
        font = yAxis.getTickLabelFont().deriveFont(Font.PLAIN, defaultFontSize);
        yAxis.setTickLabelFont(font);
        yAxis.setTickLabelPaint(baseColor);
        font = yAxis.getLabelFont().deriveFont(Font.BOLD, defaultFontSize);
        yAxis.setLabelFont(font);
        yAxis.setLabelPaint(baseColor);

        ValueAxis xAxis = plot.getDomainAxis();
        font = xAxis.getTickLabelFont().deriveFont(Font.PLAIN, defaultFontSize);
        xAxis.setTickLabelFont(font);
        xAxis.setTickLabelPaint(baseColor);
        font = xAxis.getLabelFont().deriveFont(Font.BOLD, defaultFontSize);
        xAxis.setLabelFont(font);
        xAxis.setLabelPaint(baseColor);

        // The legend exists only when isLegendEnabled was true.
        LegendTitle legend = lineChart.getLegend();
        if (legend != null) {
            font = legend.getItemFont().deriveFont(Font.PLAIN, defaultFontSize);
            legend.setItemFont(font);
            legend.setItemPaint(baseColor);
            legend.setBackgroundPaint(null);
        }

        return lineChart;
    }

    /**
     * Builds the y axis label: the unit, a blank, then the maximum or average label in
     * parentheses. A null unit gives only the parenthesised label.
     */
    static String formatYUnit(String yUnit) {

        StringBuilder yUnitBuilder = new StringBuilder();
        if (yUnit != null) {
            yUnitBuilder.append(yUnit);
            yUnitBuilder.append(BLANK);
        }

        yUnitBuilder.append('(');

        if (useMaximumPixelValue) {
            yUnitBuilder.append(OverlayInformationID.MAXIMUM);
        } else {
            yUnitBuilder.append(OverlayInformationID.AVERAGE);
        }

        yUnitBuilder.append(')');

        return yUnitBuilder.toString();
    }

    /**
     * Removes map entries whose chart data has fewer than two points. The map feeds tooltips,
     * clipboard export and table captures.
     */
    private void cleanUpSeriesMap() {
        // remove series with less than 2 data points
        for (Iterator<ChartSeriesData> iter = seriesMap.values().iterator(); iter.hasNext();) {

            ChartSeriesData data = iter.next();
            if (data.getChartData().size() < 2) {
                iter.remove();
            }
        }
    }

    /**
     * Builds a chart with an empty dataset, so JFreeChart draws only the plot's no-data message,
     * and records that the chart is inconsistent.
     */
    private JFreeChart createEmptyChart(String message) {

        JFreeChart emptyChart =
                ChartFactory.createXYLineChart(null, EMPTY_STRING, EMPTY_STRING, new XYSeriesCollection(),
                    PlotOrientation.VERTICAL, false, false, false);

        emptyChart.setBackgroundPaint(null);

        XYPlot inconsistentPlot = (XYPlot) emptyChart.getPlot();
        ((XYLineAndShapeRenderer) inconsistentPlot.getRenderer()).setSeriesLinesVisible(0, false);
        ((XYLineAndShapeRenderer) inconsistentPlot.getRenderer()).setSeriesShapesVisible(0, false);
        ((XYLineAndShapeRenderer) inconsistentPlot.getRenderer())
            .setSeriesPaint(0, GuiUtil.isOnColorMonitor() ? DEFAULT_COLORS[0] : baseColor);

        inconsistentPlot.setBackgroundAlpha(0f);

        // Removing both axes and hiding gridlines and outline leaves the message as the only
        // visible content.
        inconsistentPlot.setDomainAxis(null);
        inconsistentPlot.setRangeAxis(null);

        inconsistentPlot.setDomainGridlinesVisible(false);
        inconsistentPlot.setRangeGridlinesVisible(false);
        inconsistentPlot.setOutlineVisible(false);

        Font font = inconsistentPlot.getNoDataMessageFont().deriveFont(Font.BOLD, getDefaultFontSize());

        // getInconsistencyMessage later returns this text from the plot.
        inconsistentPlot.setNoDataMessage(message);
        inconsistentPlot.setNoDataMessageFont(font);
        inconsistentPlot.setNoDataMessagePaint(baseColor);

        isInconsistent = true;

        return emptyChart;
    }

    private int getDefaultFontSize() {

        // Rounds 13 points times the scaling: factor 1.5 gives 19.5 + 0.5 = 20, and factor 1.0
        // gives 13.5, truncated to 13.
        return (int) (13.0 * scalingFactor + 0.5f);
    }

    /**
     * Updates the chart, e.g. if setRelative has been called
     */
    public void updateChart() {
        try {
            this.chart = createChart();
            this.chartPanel.setChart(chart);
            // Zooming is set again after setChart so the new chart keeps the configured zoom
            // behaviour.
            this.chartPanel.setMouseZoomable(isZoomEnabled);
        } catch (Exception e) {
            log.error("Creating line chart failed.", e);
        }
    }

    public boolean isInconsistent() {
        return isInconsistent;
    }

    /**
     * Returns null while the chart holds real data.
     */
    public String getInconsistencyMessage() {
        if (isInconsistent) {
            return chart.getPlot().getNoDataMessage();
        }
        return null;
    }

    /**
     * Copies a tab-separated representation of the contents of the chart to the clipboard
     */
    public void copyToClipboard() {
        // Without a built series map there is nothing to export.
        if (seriesMap == null) {
            return;
        }

        // The first three columns are shared by all series: Series Number, seconds, and
        // acquisition time. Each series then adds an absolute column and a percentage column.
        List<String> headers = new ArrayList<String>();
        headers.add(DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(Tag.SeriesNumber));
        headers.add(X_AXIS_UNIT);
        headers.add(Messages.getString("StatisticsChart.AcquisitionTime"));

        List<List<String>> rowDataList = new ArrayList<List<String>>();

        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        boolean firstEntry = true;

        // Rows are lined up by point index across series. The first series creates the rows, and
        // each later series appends its two values to the row with the same index.
        for (Map.Entry<XYSeries, ChartSeriesData> mapEntry : seriesMap.entrySet()) {
            ChartSeriesData seriesData = mapEntry.getValue();

            String unitSuffix = BLANK + seriesData.getROIName();
            String roiYUnit = seriesData.getYUnit() + unitSuffix;
            String roiPercent = RELATIVE_Y_AXIS_UNIT + unitSuffix;

            headers.add(roiYUnit);
            headers.add(roiPercent);

            List<ChartDataPoint> chartDataList = seriesData.getChartData();
            for (int i = 0; i < chartDataList.size(); i++) {
                ChartDataPoint chartData = chartDataList.get(i);
                // The first series fills the shared columns and its own two values in one pass.
                if (firstEntry) {
                    List<String> rowData = new ArrayList<String>();
                    rowData.add(Integer.toString(chartData.getSeriesNumber()));
                    rowData.add(decimalFormat.format(chartData.getX()));
                    rowData.add(timeFormatter.format(chartData.getAcquisitionDateTime()));
                    rowData.add(decimalFormat.format(chartData.getY()));
                    rowData.add(decimalFormat.format(chartData.getYRel()));
                    rowDataList.add(rowData);
                } else {
                    // A later series longer than the rows so far adds a row. Its shared columns
                    // come from its own point, and the earlier series' columns are filled with
                    // blanks.
                    if (i >= rowDataList.size()) {
                        List<String> newRow = new ArrayList<String>();
                        newRow.add(Integer.toString(chartData.getSeriesNumber()));
                        newRow.add(decimalFormat.format(chartData.getX()));
                        newRow.add(timeFormatter.format(chartData.getAcquisitionDateTime()));
                        // headers already includes this series' two columns, so padding stops two
                        // short. Example: 7 headers with two series pad the new row to 5 cells,
                        // and the two appended values make 7.
                        while (newRow.size() < headers.size() - 2) {
                            newRow.add(EMPTY_STRING);
                        }
                        rowDataList.add(newRow);
                    }
                    List<String> rowData = rowDataList.get(i);
                    rowData.add(decimalFormat.format(chartData.getY()));
                    rowData.add(decimalFormat.format(chartData.getYRel()));
                    rowDataList.set(i, rowData);
                }
            }

            firstEntry = false;
        }

        // TSVCreator receives the chart panel along with the headers and rows.
        final TSVCreator tsvCreator = new TSVCreator(headers, rowDataList, chartPanel);
        tsvCreator.copyToClipboard();
    }

    /**
     * Create a secondary capture-image of the current chart and data (both absolute and relative)
     * 
     * @param view
     *            A reference to the view currently shown
     * @return The secondary capture series data
     */
    public ISeriesData createSecondaryCapture(View view) {

        // Captures are rendered at scaling 1, so the chart images use the 13-point base font
        // regardless of screen scaling.
        try {
            scalingFactor = 1.0f;
            updateChart();

            // The new OT series is created under the study that holds the currently shown frame.
            ISeriesData series =
                    view.getFrameData().getParent().getParent().createSeriesData(Modality.OT.dicom());

            String seriesDescription = Messages.getString("StatisticsChart.SeriesDescription");

            series.getDicomObject().setString(Tag.SeriesDescription, VR.LO, seriesDescription);

            // the successive lines of code create the secondary capture images
            createChartSC(series);
            // The second capture shows the opposite mode to the one on screen. The flag is toggled
            // back at the end and the chart is rebuilt, so the panel shows the original mode again.
            isRelative = !isRelative;
            updateChart();

            createChartSC(series);
            createTableSC(series);

            // Runs the secondary capture of the view's visualisation, attaching the series and its
            // chart and table objects.
            SecondaryCapture secondaryCapture = SecondaryCapture.createImageCapture(Collections.singletonList(view
                .getVis()));
            secondaryCapture.putSCSeries(series.getParent(), series);
            secondaryCapture.run();

            // The description is written again after the capture runs, on the series and each of
            // its objects, so each ends up with the statistics description.
            series.getDicomObject().setString(Tag.SeriesDescription, VR.LO, seriesDescription);
            for (IImageObjectData objData : series.getObjects()) {
                objData.getDicomObject().setString(Tag.SeriesDescription, VR.LO, seriesDescription);
            }
            isRelative = !isRelative;
            updateChart();

            return series;
        } catch (Exception e) {
            log.error("Creating secondary capture failed.", e);
            return null;
        }
    }

    private void createChartSC(ISeriesData series) {
        // Renders whatever chart is current, so the caller must rebuild it in the wanted mode
        // first.
        BufferedImage bi = chart.createBufferedImage(SC_CHART_SIZE, SC_CHART_SIZE);
        createSCData(series, bi);
    }

    private void createTableSC(ISeriesData series) {
        for (Map.Entry<XYSeries, ChartSeriesData> mapEntry : seriesMap.entrySet()) {

            // A table may span several images, and each becomes a separate secondary capture
            // object.
            StatisticsTable statisticsTable = new StatisticsTable(mapEntry.getValue(), SC_CHART_SIZE, SC_CHART_SIZE);

            for (BufferedImage bi : statisticsTable.getBufferdImages()) {
                createSCData(series, bi);
            }
        }
    }

    /**
     * Adds one Secondary Capture object holding the image, marked as derived secondary and
     * workstation-converted, with the product vendor, name and version as capture device.
     */
    private void createSCData(ISeriesData series, BufferedImage bi) {
        IImageObjectData iod = series.createObjectData(IImageObjectData.class, UID.SecondaryCaptureImageStorage,
            UID.ExplicitVRLittleEndian);
        Attributes dcm = iod.getImageInformation().getDataset();
        dcm.setString(Tag.ImageType, VR.CS, ImageType.getDerivedSecondary());
        dcm.setString(Tag.ImageComments, VR.LT, Messages.getString("StatisticsChart.ImageComment"));

        dcm.setString(Tag.Manufacturer, VR.LO, Product.getProductVendor());
        dcm.setString(Tag.ConversionType, VR.CS, ConversionType.Workstation.dicom());

        dcm.setString(Tag.SecondaryCaptureDeviceManufacturer, VR.LO, Product.getProductVendor());
        dcm.setString(Tag.SecondaryCaptureDeviceManufacturerModelName, VR.LO, Product.getProductName());
        dcm.setString(Tag.SecondaryCaptureDeviceSoftwareVersions, VR.LO, Product.getVersionString());

        // The pixel module attributes from the image are merged into the dataset before
        // initFromDicomObject, so the object is initialised with matching pixel attributes. The
        // frame is then stored at index 0.
        ImagePixel ip = ImagePixel.create(bi);
        IPixelDataFrame<?> pdf = PixelDataUtilities.createPixelDataFrame(ip, bi);
        dcm.addAll(ip.toDataset());

        iod.initFromDicomObject(dcm);
        iod.setFrame(pdf, 0);
    }

    /**
     * Builds HTML tooltips showing Series Number, seconds, acquisition time, absolute value and
     * percentage for the hovered point.
     */
    private class ExtendedToolTipGenerator implements XYToolTipGenerator {
        private Map<XYSeries, ChartSeriesData> xySeriesMap;
        private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

        public ExtendedToolTipGenerator(Map<XYSeries, ChartSeriesData> seriesMap) {
            this.xySeriesMap = seriesMap;
        }

        @Override
        public String generateToolTip(XYDataset dataset, int series, int item) {

            StringBuilder stringBuilder = new StringBuilder();

            if (dataset instanceof XYSeriesCollection) {

                // Finds the computed data for the hovered series through the map; series not in
                // the map get no tooltip.
                ChartSeriesData csd = xySeriesMap.get(((XYSeriesCollection) dataset).getSeries(series));

                if (csd != null) {

                    // The item index is used directly as the position in the chart data list.
                    ChartDataPoint chartData = csd.getChartData().get(item);
                    Date date = new Date(chartData.getAcquisitionDateTime());

                    stringBuilder.append("<html>");
                    // Font tags are added only for scaling above 1. Example: factor 2.0 gives 3.0
                    // * 2.0 + 0.5 = 6.5, truncated to HTML size 6.
                    boolean isFontScalingEnabled = scalingFactor > 1.0;

                    if (isFontScalingEnabled) {
                        final int htmlFontSize = (int) (3.0 * scalingFactor + 0.5f);
                        stringBuilder.append("<font size=" + htmlFontSize + ">");
                    }

                    stringBuilder.append("Seq. Nr. ");
                    stringBuilder.append(chartData.getSeriesNumber());
                    stringBuilder.append(HTML_BR);
                    stringBuilder.append(decimalFormat.format(chartData.getX()));
                    stringBuilder.append(BLANK);
                    stringBuilder.append(X_AXIS_UNIT);
                    stringBuilder.append(HTML_BR);
                    stringBuilder.append(timeFormatter.format(date));
                    stringBuilder.append(HTML_BR);

                    // In relative mode the reference point is 100% for every series, so with
                    // several series this branch lists each series' absolute value at that index.
                    // The index is within every series because createChart clamped it.
                    if (isRelative && referenceIndex == item &&
                            xySeriesMap.size() > 1) {

                        // in this case a comparison of all visible data points is more useful
                        for (Map.Entry<XYSeries, ChartSeriesData> mapEntry : xySeriesMap.entrySet()) {
                            ChartDataPoint data = mapEntry.getValue().getChartData().get(item);
                            stringBuilder.append(decimalFormat.format(data.getY()));
                            stringBuilder.append(BLANK);
                            stringBuilder.append(mapEntry.getValue().getYUnit());
                            stringBuilder.append(BLANK);
                            stringBuilder.append(mapEntry.getValue().getROIName());
                            stringBuilder.append(HTML_BR);
                        }
                    } else {
                        stringBuilder.append(decimalFormat.format(chartData.getY()));
                        stringBuilder.append(BLANK);
                        stringBuilder.append(csd.getYUnit());
                        stringBuilder.append(HTML_BR);
                    }

                    // The percentage line always ends the tooltip, whichever mode the chart shows.
                    stringBuilder.append(decimalFormat.format(chartData.getYRel()));
                    stringBuilder.append(BLANK);
                    stringBuilder.append(RELATIVE_Y_AXIS_UNIT);

                    if (isFontScalingEnabled) {
                        stringBuilder.append("</font>");
                    }

                    stringBuilder.append("</html>");

                    return stringBuilder.toString();
                }
            }
            return null;
        }
    }

    /**
     * Draws each point's fill and outline in the series colour, except points for which
     * isHighlighted is true, which get dark gray fill and light outline.
     */
    private class HighlightingXYLineAndShapeRenderer extends XYLineAndShapeRenderer {
        HighlightingXYLineAndShapeRenderer() {

            // Without these flags the renderer would ignore the fill and outline overrides below.
            setUseFillPaint(true);
            setUseOutlinePaint(true);
        }

        @Override
        public Paint getSeriesFillPaint(int series) {
            return getSeriesPaint(series);
        }

        @Override
        public Paint getSeriesOutlinePaint(int series) {
            return getSeriesPaint(series);
        }

        @Override
        public Paint getItemFillPaint(int row, int column) {
            // row is the series index and column the item index, as JFreeChart passes them.
            if (isHighlighted(row, column)) {
                return HIGHLIGHTED_DATA_POINT_FILL_COLOR;
            }
            return getItemPaint(row, column);
        }

        @Override
        public Paint getItemOutlinePaint(int row, int column) {
            if (isHighlighted(row, column)) {
                return HIGHLIGHTED_DATA_POINT_OUTLINE_COLOR;
            }
            return getItemPaint(row, column);
        }
    }
}
