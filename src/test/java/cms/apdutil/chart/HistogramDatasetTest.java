/*
 * Checks HistogramDataset bin counts and bin edges, both over the data's own range and over a
 * given range, and the chart that createHistogram builds around it, using six values from 0 to 4.
 */
package cms.apdutil.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.junit.Test;

public class HistogramDatasetTest {

  static final Number[] DATA = { new Double(0), new Double(1), new Double(1.5), new Double(2),
                                 new Double(3), new Double(4) };

  static int[] counts(HistogramDataset h, int series) {
    int[] c = new int[h.getItemCount(series)];
    for( int i = 0 ; i < c.length ; i++ ) { c[i] = h.getY(series, i).intValue(); }
    return c;
  }

  @Test
  public void countsEveryValueIntoBinsOverTheDataRange() {
    HistogramDataset h = new HistogramDataset(DATA, "data", 4);
    // The data spans 0 to 4, and 4 bins over that range gives a width of 1.
    assertEquals(1.0, h.getBinWidth().doubleValue(), 0.0);
    // the maximum, 4, stands on the end of the last bin and is counted in it
    assertEquals("[1, 2, 1, 2]", java.util.Arrays.toString(counts(h, 0)));
    assertEquals(1.0, h.getStartXValue(0, 1), 0.0);
    assertEquals(2.0, h.getEndXValue(0, 1), 0.0);
    // Y runs from 0 up to the bin's count; bin 1, [1, 2), holds 1 and 1.5, so it ends at 2.
    assertEquals(0.0, h.getStartYValue(0, 1), 0.0);
    assertEquals(2.0, h.getEndYValue(0, 1), 0.0);

    JFreeChart chart = HistogramDataset.createHistogram("t", "x", "y", h, true, true, false);
    assertSame(h, chart.getXYPlot().getDataset());
    // The x axis is not stretched to include 0.
    assertFalse(((NumberAxis) chart.getXYPlot().getDomainAxis()).autoRangeIncludesZero());
    assertEquals("x", chart.getXYPlot().getDomainAxis().getLabel());
  }

  @Test
  public void givenRangeLeavesOutValuesOutsideIt() {
    HistogramDataset h = new HistogramDataset();
    // The range 1 to 3 in two bins of width 1 gives [1, 2) with 1 and 1.5 and [2, 3] with 2 and 3;
    // 0 and 4 are dropped.
    h.add(DATA, "range", 1.0, 3.0, 2);
    h.add(DATA, "all", 2);
    h.add(DATA, "twenty");
    assertEquals(3, h.getSeriesCount());
    assertEquals("range", h.getSeriesName(0));
    assertEquals("[2, 2]", java.util.Arrays.toString(counts(h, 0)));
    assertEquals(1.0, h.getXValue(0, 0), 0.0);
    // each series keeps its own bin width
    assertEquals(2.0, h.getEndXValue(0, 0), 0.0);
    // its own range again, 0 to 4, in two bins
    assertEquals("[3, 3]", java.util.Arrays.toString(counts(h, 1)));
    // no bin count given: 20 bins over the data's own range
    assertEquals(20, h.getItemCount(2));
    // 20 bins over 0 to 4 gives a width of 0.2.
    assertEquals(0.2, h.getEndXValue(2, 0), 1e-9);
  }

}
