/*
 * Drives the ChartDialog steps (chart type, data, options, generate) by pressing its buttons by
 * label on the event thread over a four-row model. Each test checks the chart that results, the
 * errors listed for cells that are not numbers, or the messages for bad histogram settings.
 */
package cms.apdutil.netquery;

import static cms.apdutil.netquery.TestSupport.click;
import static cms.apdutil.netquery.TestSupport.clickThenCloseDialog;
import static cms.apdutil.netquery.TestSupport.find;
import static cms.apdutil.netquery.TestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChartDialogTest {

  ChartDialog dialog;
  Container cp;

  @Before
  public void open() throws Exception {
    // The columns are x, y and name; name holds letters, so it never parses as a number.
    final DefaultTableModel model = new DefaultTableModel(new Object[][] {
      { "1", "10", "a" }, { "2", "20", "b" }, { "3", "15", "c" }, { "4", "20", "d" } },
      new Object[] { "x", "y", "name" });
    onEdt(new Runnable() {
      public void run() {
        dialog = new ChartDialog(model);
        try { dialog.display(); } catch ( Exception e ) { throw new RuntimeException(e); }
        cp = dialog.getContentPane();
      }
    });
  }

  @After
  public void close() throws Exception {
    onEdt(new Runnable() { public void run() { dialog.dispose(); } });
  }

  /**
   * box 0 is the first combo found; for higher boxes the combo is taken by position among the
   * first combo's siblings, so box 1 is component 3 and box 2 is component 5, which depends on the
   * dialog's layout order.
   */
  void select(final int box, final Object item) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        JComboBox combo = (JComboBox) find(cp, JComboBox.class, null);
        if( box > 0 ) { combo = (JComboBox) combo.getParent().getComponent(2 * box + 1); }
        combo.setSelectedItem(item);
      }
    });
  }

  // the chart, once its panel is shown
  JFreeChart chart() throws Exception {
    // The chart panel appears only after generation, so the test polls until it is there.
    TestSupport.waitFor(new Callable<Boolean>() {
      public Boolean call() { return Boolean.valueOf(find(cp, ChartPanel.class, null) != null); }
    });
    return ((ChartPanel) find(cp, ChartPanel.class, null)).getChart();
  }

  @Test
  public void histogramOfTheChosenColumn() throws Exception {
    click(cp, "Chart Data >>");
    select(0, "y");
    click(cp, "Chart Options >>");
    click(cp, "Generate Chart >>");
    JFreeChart chart = chart();
    assertEquals("Histogram for y", chart.getTitle().getText());
    XYDataset data = chart.getXYPlot().getDataset();
    assertEquals("y", data.getSeriesName(0));
    // y holds 10, 20, 15 and 20; 20 bins over 10 to 20 gives a width of 0.5, so bin 0 holds 10,
    // bin 10 starts at 15 and holds 15, and bin 19 holds both 20s.
    assertEquals(20, data.getItemCount(0));
    assertEquals(1, data.getY(0, 0).intValue());
    assertEquals(1, data.getY(0, 10).intValue());
    assertEquals(2, data.getY(0, 19).intValue());

    // a column with no numbers is listed and left out
    click(cp, "<< Change Data");
    click(cp, "Add Series");
    select(1, "name");
    click(cp, "Chart Options >>");
    String errors = clickThenCloseDialog(cp, "Generate Chart >>");
    // Cells a to d in name all fail; the series is reported as 2 and rows count from 1, so row 4
    // is the last cell.
    assertTrue(errors, errors.contains("Value in series 2 (name), row 4 is not a number"));
    // The series with no numbers is dropped, leaving only y.
    assertEquals(1, chart().getXYPlot().getDataset().getSeriesCount());

    click(cp, "<< Chart Type");
    assertNotNull(find(cp, JComboBox.class, null));
  }

  @Test
  public void xyChartOfTheChosenColumnsListsCellsThatAreNotNumbers() throws Exception {
    // The chart type is set to Line before going on to the data step.
    select(0, "Line");
    click(cp, "Chart Data >>");
    click(cp, "Add Series");
    select(1, "y");
    select(2, "name");
    click(cp, "Chart Options >>");
    String errors = clickThenCloseDialog(cp, "Generate Chart >>");
    assertTrue(errors, errors.contains("Value in series 2 (name), row 1 is not a number"));
    assertTrue(errors, errors.contains("row 4 is not a number"));
    XYDataset data = chart().getXYPlot().getDataset();
    assertEquals(2, data.getSeriesCount());
    assertEquals("y", data.getSeriesName(0));
    // All four y values are kept, and row 2's value is 20.
    assertEquals(4, data.getItemCount(0));
    assertEquals(20.0, data.getYValue(0, 1), 0.0);
    // The name series is kept in the dataset but has no items, while the histogram test drops it.
    assertEquals(0, data.getItemCount(1));
    assertEquals("x", chart().getXYPlot().getDomainAxis().getLabel());
  }

  @Test
  public void badHistogramSettingsSendTheUserBack() throws Exception {
    click(cp, "Chart Data >>");
    // Choosing Select Range with no range entered makes the next step fail, and the error is shown
    // in red on the same page.
    click(cp, "Select Range");
    click(cp, "Chart Options >>");
    JLabel error = (JLabel) find(cp, JLabel.class, "Your data range was invalid.");
    assertNotNull(error);
    assertEquals(java.awt.Color.red, error.getForeground());

    click(cp, "Use All Data");
    // 0 bins is refused, and no chart panel is built.
    onEdt(new Runnable() { public void run() { dialog.numBinsField.setValue(new Integer(0)); } });
    click(cp, "Chart Options >>");
    assertNotNull(find(cp, JLabel.class, "Your number of bins was invalid."));
    assertNull(find(cp, ChartPanel.class, null));

    onEdt(new Runnable() { public void run() { dialog.numBinsField.setValue(new Integer(5)); } });
    click(cp, "Chart Options >>");
    click(cp, "<< Change Data");
    // Once a valid count of 5 is accepted, going back no longer shows the old error.
    assertNull(find(cp, JLabel.class, "Your number of bins was invalid."));
  }

}
