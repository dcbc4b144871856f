/*
 * Turns arrays of raw numbers into histogram series for a JFreeChart bar chart. Each data
 * constructor or add call first sets the range and the bin count, then derives the bin width. The
 * range is either the data's own minimum and maximum or one given by the caller. compute then
 * builds a series of zero counts and tallies every value into it. The range, count and width live
 * in shared fields that each call overwrites, while binWidths keeps each series' own width so the
 * interval methods can size its bars. The dataset methods delegate to the inner
 * XYSeriesCollection, and createHistogram wraps a dataset in a chart.
 */
package cms.apdutil.chart;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.AbstractIntervalXYDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Counts raw numbers into equal-width bins and exposes each set of counts as one series. The bin
 * start is the x value, the count is the y value, and each bar spans [x, x + binWidth), with the
 * binWidth of its own series.
 */
public class HistogramDataset extends AbstractIntervalXYDataset implements IntervalXYDataset {

  /**
   * startX and endX hold the range of the most recent series; every add overwrites them, so the
   * getters below describe only the last series added.
   */
  double startX = 0.;
  double endX = 0.;

  /**
   * Kept equal to (endX - startX) / numBins for the last series; compute reads it to place the
   * bins and then copies it into binWidths.
   */
  double binWidth = 0.;
  int numBins = 0;

  XYSeriesCollection histograms;
  // the bin width of each series, in the order the series were added
  ArrayList binWidths = new ArrayList();

  /**
   * Starts with no series; the range fields stay at zero until an add call sets them.
   */
  public HistogramDataset() {
    histograms = new XYSeriesCollection();
  }

  /**
   * Uses 20 bins over the data's own range; for example, data spanning 0 to 10 gives a bin width
   * of 0.5.
   */
  public HistogramDataset(Number[] rawData, String name) {
    setExtentsByData(rawData);
    numBins = 20;
    binWidth = (endX - startX)/numBins;
    histograms = new XYSeriesCollection();
    compute(rawData, name);
  }

  /**
   * n must be at least 1, because compute reads the x of bin n - 1, which does not exist when
   * there are no bins.
   */
  public HistogramDataset(Number[] rawData, String name, int n) {
    setExtentsByData(rawData);
    numBins = n;
    binWidth = (endX - startX)/numBins;
    histograms = new XYSeriesCollection();
    compute(rawData, name);
  }

  public void add(Number[] rawData, String name) {
    setExtentsByData(rawData);
    // 20 bins over the data's own range, as in the constructor
    setNumBins(20);
    compute(rawData, name);
  }

  public void add(Number[] rawData, String name, int n) {
    setExtentsByData(rawData);
    setNumBins(n);
    compute(rawData, name);
  }

  /**
   * The caller gives the range directly. Values below s, or above e, fall in no bin and are
   * not counted.
   */
  public void add(Number[] rawData, String name, double s, double e, int n) {
    // The explicit range replaces the one left by any earlier add.
    startX = s;
    endX = e;
    setNumBins(n);
    compute(rawData, name);
  }

  public Number getStartingPoint() {
    return new Double(startX);
  }

  public Number getEndingPoint() {
    return new Double(endX);
  }

  public Number getNumberOfBins() {
    return new Integer(numBins);
  }

  public Number getBinWidth() {
    return new Double(binWidth);
  }


  /**
   * Builds a vertical bar chart in which each bar spans getStartX to getEndX, so each series keeps
   * its own bin width.
   */
  public static JFreeChart createHistogram(
    String title, String xLabel, String yLabel, HistogramDataset h, boolean showLegend,
    boolean showToolTips, boolean showURLs ) {

    JFreeChart chart = ChartFactory.createXYBarChart(
      title, xLabel, false, yLabel, h, PlotOrientation.VERTICAL, showLegend, showToolTips, showURLs );

    // A fresh axis replaces the default domain axis so that the range fits the data rather than
    // being stretched to include zero.
    NumberAxis hAxis = new NumberAxis(xLabel);
    hAxis.setAutoRange(true);
    hAxis.setAutoRangeIncludesZero(false);
    chart.getXYPlot().setDomainAxis(hAxis);


    NumberAxis vAxis = (NumberAxis) chart.getXYPlot().getRangeAxis();
    vAxis.setAutoRange(true);
    vAxis.setAutoRangeIncludesZero(false);
    // Counts are whole numbers, so integer tick units keep the count axis free of fractional
    // ticks.
    TickUnitSource units = NumberAxis.createIntegerTickUnits();
    vAxis.setStandardTickUnits(units);

    return chart;
  }


  /**
   * Scans once for the minimum and maximum, starting from the first element; an empty array throws
   * at data[0], and when all values are equal, startX equals endX and the bin width is zero.
   */
  private void setExtentsByData(Number[] data) {
    startX = data[0].doubleValue();
    endX = data[0].doubleValue();
    for(int i = 0; i < data.length; i++) {
      double d = data[i].doubleValue();
      if(d >= endX) endX = d;
      if(d <= startX) startX = d;
    }
  }


  /**
   * Reads the current startX and endX, so the extents must be set before this call, as every add
   * does.
   */
  private void setNumBins(int n) {
    numBins = n;
    binWidth = (endX - startX)/numBins;
  }


  private void setBinWidth(double w) {
    binWidth = w;
    numBins = (int) ((startX - endX)/binWidth);
  }


  private void compute(Number[] rawData, String name) {
    XYSeries hist = new XYSeries(name);
    hist.clear();

    // Adds one zero-count item per bin first, so that counts can later be updated by index j; bin
    // i starts at startX + i * binWidth.
    for(int i = 0; i < numBins; i++) {
      double binStart = startX + i*binWidth;
      hist.add(binStart, new Integer(0));
    }

    Double extraX = new Double(hist.getX(numBins - 1).doubleValue() + binWidth);


    for(int i = 0; i < rawData.length; i++) {
      double n = rawData[i].doubleValue();
      // Value n belongs to bin j when binStart <= n < binStop; the last bin also holds n == endX.
      // Every value scans all bins.
      for(int j = 0; j < numBins; j++) {
        double binStart = startX+j*binWidth;
        double binStop = startX+(j+1)*binWidth;
        // With startX 0, endX 10 and 5 bins, the width is 2. A value of 2 fails bin 0 because 2 <
        // 2 is false, so it lands in bin 1. The value 10 fails every n < binStop test and is
        // caught only by the last-bin rule, in bin 4. binStop uses the same formula as the next
        // binStart, so the bins neither overlap nor leave gaps.
        if(n >= binStart && (n < binStop || j == numBins - 1 && n == endX)) {
          // The cast holds because every y in this series was stored as an Integer.
          int c = ((Integer) hist.getY(j)).intValue();
          c++;
          hist.update(j, new Integer(c));
        }
      }
    }

    // binWidths is appended in step with histograms, so index i refers to the same histogram in
    // both lists; getEndX depends on this.
    histograms.addSeries(hist);
    binWidths.add(new Double(binWidth));

  }


  // item delegation

  public int getSeriesCount() {
    return histograms.getSeriesCount();
  }

  public String getSeriesName(int series) {
    return histograms.getSeriesName(series);
  }

  public int getItemCount(int series) {
    return histograms.getItemCount(series);
  }

  public Number getX(int series, int item) {
    return histograms.getX(series, item);
  }

  public Number getY(int series, int item) {
    return histograms.getY(series, item);
  }


  // item delegation - IntervalXYDataset


  public Number getStartX(int series, int item) {
    // A bar starts at its bin start, the same value that getX returns.
    return histograms.getX(series, item);
  }

  public Number getStartY(int series, int item) {
    // Zero, so every bar rises from the baseline up to its count.
    return new Double(0.);
  }

  public Number getEndX(int series, int item) {
    // Adds the width stored for this series rather than the current binWidth field, so earlier
    // series keep their own bar widths after later adds change that field.
    double x = histograms.getX(series, item).doubleValue();
    return new Double(x + ((Double) binWidths.get(series)).doubleValue());
  }

  public Number getEndY(int series, int item) {
    return histograms.getY(series, item);
  }


  /**
   * Demonstration: puts 10000 standard normal samples into 100 bins over their own range, prints
   * the bin facts to standard error and shows the chart in a 400 by 400 window.
   */
  public static void main(String[] args) {

    int NUM_DATA = 10000;

    Random rand = new Random();

    Number[] data = new Number[NUM_DATA];
    for(int i = 0; i < NUM_DATA; i++) {
      double x = rand.nextGaussian();
      data[i] = new Double(x);
    }

    HistogramDataset h = new HistogramDataset(data, "gauss", 100);

    System.err.println("==== histogram info ======");
    System.err.println("start:     " + h.getStartingPoint());
    System.err.println("end:       " + h.getEndingPoint());
    System.err.println("numBins:   " + h.getNumberOfBins());
    System.err.println("binWidth:  " + h.getBinWidth());
    System.err.println("==========================");

    JFreeChart chart = HistogramDataset.createHistogram("Title", "Data", "Counts", h, true, true, false);

    ChartPanel chartPanel = new ChartPanel(chart);
    chartPanel.setMouseZoomable(true);

    JFrame frame = new JFrame("Histogram");
    frame.getContentPane().add(chartPanel);
    frame.setSize(new Dimension(400,400));
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);

  }


}
