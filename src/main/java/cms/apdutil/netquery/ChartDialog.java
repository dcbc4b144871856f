package cms.apdutil.netquery;

import cms.apdutil.chart.HistogramDataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The NetQuery chart dialogs.
 */
public class ChartDialog extends JFrame {
    
    
    /**
     * the table model
     */
    TableModel tableModel;
    
    /**
     * the number of columns
     */
    int numCols;
    
    /**
     * the number of rows
     */
    int numRows;
    
    /**
     * the column to act as the x axis
     */
    int xAxisColumn;
    
    /**
     * the number of series to graph
     */
    int numSeries;
    
    /**
     * the range of columns to make up the series
     */
    int[] seriesColumns;
    
    /**
     * the title of the graph
     */
    String mainTitle;
    
    /**
     * the x axis label
     */
    String xAxisLabel;
    
    /**
     * the y axis label
     */
    String yAxisLabel;
    
    /**
     * the type of chart
     */
    String chartType;
    
    /**
     * the legend on/off toggle
     */
    boolean legendToggle;
    
    /**
     * the tooltip on/off toggle
     */
    boolean tooltipToggle;
    
    /**
     * whether this is the first time we arrived at the options panel
     */
    boolean firstTimeAtOptions;
    
    /**
     * whether to use all data in a histogram
     */
    boolean useAllDataToggle;
    
    /**
     * the start x value for a histogram
     */
    JFormattedTextField dataStartField;
    
    /**
     * the end x value of a histogram
     */
    JFormattedTextField dataEndField;
    
    /**
     * the number of bins to graph
     */
    JFormattedTextField numBinsField;
    
    /**
     * the start x value for a histogram
     */
    double dataStart;
    
    /**
     * the end x value of a histogram
     */
    double dataEnd;
    
    /**
     * the number of bins to graph
     */
    int numBins;
    
    /**
     * the histogram error
     */
    String histogramError;
    
    /**
     * the number formatter
     */
    NumberFormat nf = NumberFormat.getInstance();
    
    /**
     * a list of errors for errors in the data
     */
    ArrayList errorArray;
    
    // the various sizes the text field takes
    static final Dimension TEXT_FIELD_W3 = new Dimension(300, 20);
    static final Dimension TEXT_FIELD_W2 = new Dimension(200, 20);
    static final Dimension TEXT_FIELD_W1 = new Dimension(100, 20);
    
    /**
     * makes a new chart dialog with a table model
     * @param t the table model
     */
    public ChartDialog(TableModel t) {
        // get data from the table
        tableModel = t;
        // Counts are read once here. Rows or columns added to the model later are not seen by this
        // dialog.
        numCols=tableModel.getColumnCount();
        numRows=tableModel.getRowCount();
        
        // set up some defaults
        xAxisColumn = 0;
        numSeries = 1;
        seriesColumns = new int[] {0};
        mainTitle = null;
        xAxisLabel = "X";
        yAxisLabel = "Y";
        chartType = "Histogram";
        legendToggle = true;
        tooltipToggle = true;
        firstTimeAtOptions = true;
        useAllDataToggle = true;
        // The three formatted fields live for the life of the dialog and are re-added on every
        // rebuild. The bin field accepts only whole numbers and defaults to 20.
        dataStartField = new JFormattedTextField(NumberFormat.getInstance());
        dataStartField.setValue(new Double(0.0));
        dataEndField = new JFormattedTextField(NumberFormat.getInstance());
        dataEndField.setValue(new Double(0.0));
        numBinsField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        numBinsField.setValue(new Integer(20));
        histogramError = null;
        errorArray = new ArrayList();
        
        setTitle("NetQuery Chart");
    } //end constructor
    
    
    /**
     * displays this dialog
     */
    public void display() throws Exception {
        // The size is set before the column check, so a failed display still leaves the frame
        // sized, though never shown.
        setSize(new Dimension(500, 400));
        // The dialog needs at least one column, because column 0 is the default for both x and the
        // first series.
        if (numCols <1) {
            throw new Exception("Not enough columns of data!");
        }
        changeToChartTypeSelector();
    }
    
    
    /**
     * changes to the chart type selector panel
     */
    private void changeToChartTypeSelector() {
        Container cp = getContentPane();
        // Each panel method clears and rebuilds the whole content pane. The wizard state lives in
        // the fields, so values survive moving back and forth between panels.
        cp.removeAll();
        cp.setLayout(new BorderLayout());
        
        JPanel selectionPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        selectionPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5;
        gbc.weighty = 0.0;
        
        //chart type label
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        selectionPanel.add(new JLabel("Chart Type:"), gbc);
        
        // chart type combo box
        gbc.gridx=1;
        gbc.gridy=0;
        JComboBox typeBox = null;
        // With a single column only the histogram is offered.
        if (numCols == 1) {
            typeBox = new JComboBox(new String[] {"Histogram"});
        } else {
            typeBox = new JComboBox(new String[] {"Histogram", "Scatter", "Line", "Area", "Step"});
        }
        // The earlier choice is preselected when the user returns to this panel.
        typeBox.setSelectedItem(chartType);
        setAllSizes(typeBox, TEXT_FIELD_W3);
        typeBox.addItemListener (new ItemListener() {
            // Item events fire for both deselection and selection. Reading the selected index
            // gives the current choice either way.
            public void itemStateChanged(ItemEvent ie) {
                // update state
                JComboBox cBox = (JComboBox)ie.getItemSelectable();
                int index = cBox.getSelectedIndex();
                chartType = (String)cBox.getItemAt(index);
            } //end itemStateChanged
        });
        selectionPanel.add(typeBox, gbc);
        
        // the main area components
        cp.add(selectionPanel, BorderLayout.CENTER);
        
        // add the action panel
        JPanel actionPanel = new JPanel();
        JButton dataButton = new JButton("Chart Data >>");
        dataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                changeToDataSelector();
            } //end actionPerformed
        });
        actionPanel.add(dataButton);
        cp.add(actionPanel, BorderLayout.SOUTH);
        
        // validate before exit
        firstTimeAtOptions = true;
        cp.validate();
        setLocationRelativeTo(null);
        setVisible(true);
    } //end changeToChartTypeSelector
    
    
    /**
     * changes to the chart data selection panel
     */
    private void changeToDataSelector() {
        String[] colNames = new String[numCols];
        for(int i=0; i<numCols; i++) {
            colNames[i] = tableModel.getColumnName(i);
        }
        
        Container cp = getContentPane();
        cp.removeAll();
        cp.setLayout(new BorderLayout());
        
        JPanel selectionPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        selectionPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5;
        gbc.weighty = 0.0;
        
        // x axis selection
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        // A histogram has no x column, so the x row is omitted. gridy stays 0, and the series rows
        // start at 1 in both cases.
        if (!chartType.equals("Histogram")) {
            // x axis label
            selectionPanel.add(new JLabel("X-Axis:"), gbc);
            
            // x axis combo box
            gbc.gridx=1;
            gbc.gridy=0;
            JComboBox xBox = new JComboBox(colNames);
            xBox.setSelectedIndex(xAxisColumn);
            xBox.addItemListener (new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    // update state
                    xAxisColumn=((JComboBox)ie.getItemSelectable()).getSelectedIndex();
                } //end itemStateChanged
            });
            selectionPanel.add(xBox, gbc);
        }
        
        // series selection
        for (int i=0; i<numSeries; i++) {
            // grid y update
            gbc.gridy++;
            
            // row label
            gbc.gridx=0;
            String numLabel = "Series "+(i+1);
            selectionPanel.add(new JLabel(numLabel), gbc);
            
            // row combo box
            gbc.gridx=1;
            JComboBox seriesBox = new JComboBox(colNames);
            // Each stored column index must lie within 0..numCols-1 to be selectable. Newly added
            // series start at column 0.
            seriesBox.setSelectedIndex(seriesColumns[i]);
            // The listener must capture a final copy of the loop index.
            final int pos = i;
            seriesBox.addItemListener (new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    // update state
                    seriesColumns[pos]=((JComboBox)ie.getItemSelectable()).getSelectedIndex();
                } //end itemStateChanged
            });
            selectionPanel.add(seriesBox, gbc);
        }
        
        if (chartType.equals("Histogram")) {
            //histogram settings
            gbc.gridy++;
            gbc.gridx=0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            selectionPanel.add(new JLabel("Histogram Settings", JLabel.CENTER), gbc);
            
            //histogram errors
            if (histogramError!=null && !histogramError.equals("")) {
                gbc.gridy++;
                gbc.gridx=0;
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                JLabel hError = new JLabel(histogramError, JLabel.CENTER);
                hError.setForeground(Color.red);
                selectionPanel.add(hError, gbc);
            }
            
            //select whether to use all data
            ButtonGroup rangeGroup = new ButtonGroup();
            gbc.gridy++;
            gbc.gridx=1;
            gbc.gridwidth=1;
            JRadioButton allDataRadio = new JRadioButton("Use All Data");
            allDataRadio.setSelected(useAllDataToggle);
            // Both radio buttons rebuild the panel so that the Start and End controls are enabled
            // or disabled to match. The formatted fields are reused across rebuilds, so their
            // values are kept.
            allDataRadio.addActionListener (new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // get the data
                    JRadioButton cb = (JRadioButton)ae.getSource();
                    useAllDataToggle = cb.isSelected();
                    changeToDataSelector();
                } //end actionPerformed
            });
            rangeGroup.add(allDataRadio);
            selectionPanel.add(allDataRadio, gbc);
            
            //select whether to use a range
            gbc.gridy++;
            gbc.gridx=1;
            JRadioButton selectRangeRadio = new JRadioButton("Select Range");
            selectRangeRadio.setSelected(!useAllDataToggle);
            selectRangeRadio.addActionListener (new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // get the data
                    JRadioButton cb = (JRadioButton)ae.getSource();
                    useAllDataToggle = !(cb.isSelected());
                    changeToDataSelector();
                } //end actionPerformed
            });
            rangeGroup.add(selectRangeRadio);
            selectionPanel.add(selectRangeRadio, gbc);
            
            //data start and end
            gbc.gridy++;
            gbc.gridx=0;
            JLabel startLabel = new JLabel("Start");
            startLabel.setEnabled(!useAllDataToggle);
            selectionPanel.add(startLabel, gbc);
            gbc.gridx=1;
            setAllSizes(dataStartField, TEXT_FIELD_W1);
            dataStartField.setEnabled(!useAllDataToggle);
            selectionPanel.add(dataStartField, gbc);
            
            gbc.gridy++;
            gbc.gridx=0;
            gbc.gridwidth=1;
            JLabel endLabel = new JLabel("End");
            endLabel.setEnabled(!useAllDataToggle);
            selectionPanel.add(endLabel, gbc);
            gbc.gridx=1;
            setAllSizes(dataEndField, TEXT_FIELD_W1);
            dataEndField.setEnabled(!useAllDataToggle);
            selectionPanel.add(dataEndField, gbc);
            
            //number of bins
            gbc.gridy++;
            gbc.gridx=0;
            selectionPanel.add(new JLabel("Number of Bins"), gbc);
            gbc.gridx=1;
            setAllSizes(numBinsField, TEXT_FIELD_W1);
            selectionPanel.add(numBinsField, gbc);
            
        }
        
        // the main area components
        JScrollPane jsp = new JScrollPane(selectionPanel);
        cp.add(jsp, BorderLayout.CENTER);
        
        // add the action panel
        JPanel actionPanel = new JPanel();
        //remove series button
        JButton removeButton = new JButton("Remove Series");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // remove a row if possible
                if (numSeries>=2) {
                    int[] newSeriesColumns = new int[numSeries-1];
                    for (int i=0; i<numSeries-1; i++) {
                        newSeriesColumns[i] = seriesColumns[i];
                    }
                    numSeries--;
                    changeToDataSelector();
                }
            } //end actionPerformed
        });
        actionPanel.add(removeButton);
        
        //add series button
        JButton addButton = new JButton("Add Series");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // add a row to the graph
                int[] newSeriesColumns = new int[numSeries+1];
                for (int i=0; i<numSeries; i++) {
                    newSeriesColumns[i] = seriesColumns[i];
                }
                newSeriesColumns[numSeries] = 0;
                seriesColumns = newSeriesColumns;
                numSeries++;
                changeToDataSelector();
            } //end actionPerformed
        });
        actionPanel.add(addButton);
        
        //go to next panel
        JButton optButton = new JButton("Chart Options >>");
        optButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                changeToOptionSelector();
            } //end actionPerformed
        });
        actionPanel.add(optButton);
        
        cp.add(actionPanel, BorderLayout.SOUTH);
        
        // validate before exit
        cp.validate();
    } //end changeToDataSelector
    
    
    /**
     * changes to the options panel
     */
    private void changeToOptionSelector() {
        
        // the default titles
        if (firstTimeAtOptions) {
    
            // The histogram uses its first series column for the x label and always calls the y
            // axis "Counts". An XY chart takes its x label from the x column. Only with a single
            // series are the y label and title derived, so with several series they keep their
            // earlier values, which may be "Y" and a null title.
            if (!chartType.equals("Histogram")) {
                // getting the axis labels right
                xAxisLabel = tableModel.getColumnName(xAxisColumn);
                if (numSeries <=1) {
                    yAxisLabel = tableModel.getColumnName(seriesColumns[0]);
                    mainTitle = yAxisLabel+" vs. "+xAxisLabel;
                }
            } else {
                xAxisLabel = tableModel.getColumnName(seriesColumns[0]);
                yAxisLabel = "Counts";
                mainTitle = "Histogram for "+xAxisLabel;
            }
            firstTimeAtOptions = false;
        }
        
        // store the data in the formatted text fields
        if (chartType.equals("Histogram")) {
            // getValue returns the last committed value, not the raw text in the field. The cast
            // goes through Number because the parser may hand back a Long or a Double.
            dataStart = ((Number)dataStartField.getValue()).doubleValue();
            dataEnd = ((Number)dataEndField.getValue()).doubleValue();
            numBins = ((Number)numBinsField.getValue()).intValue();
            // The range is checked only under "Select Range". With the constructor defaults of
            // start 0.0 and end 0.0, choosing that mode without editing fails here. On failure the
            // data panel is rebuilt with a red message, and the options panel is not shown.
            if ((dataStart>=dataEnd) && (!useAllDataToggle)) {
                // show an error
                histogramError = "Your data range was invalid.";
                changeToDataSelector();
                return;
            } //end if
            // The bin count is checked in both modes, so 0 or a negative count always sends the
            // user back to the data panel.
            if (numBins<=0) {
                // show an error
                histogramError = "Your number of bins was invalid.";
                changeToDataSelector();
                return;
            } //end if
            histogramError = null;
        } //end if (histogram)
        
        // create the panel
        Container cp = getContentPane();
        cp.removeAll();
        
        JPanel selectionPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        selectionPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5;
        gbc.weighty = 0.0;
        
        // title field
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.gridx=0;
        gbc.gridy=1;
        selectionPanel.add(new JLabel("Title:"), gbc);
        gbc.gridx=1;
        gbc.gridy=1;
        JTextField titleField = new JTextField();
        setAllSizes(titleField, TEXT_FIELD_W3);
        // mainTitle may be null here. JTextField.setText(null) leaves the field empty. The
        // listener is attached afterwards, so filling the field does not write back to mainTitle.
        titleField.setText(mainTitle);
        // The title is copied back on every insert and remove, so mainTitle always matches the
        // field. changedUpdate reports attribute changes only; rereading the text then is
        // harmless.
        titleField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent de) {
                update(de);
            } //end insertUpdate
            public void removeUpdate(DocumentEvent de) {
                update(de);
            } //end removeUpdate
            public void changedUpdate(DocumentEvent de) {
                update(de);
            } //end changedUpdate
            public void update(DocumentEvent de) {
                // extract data
                Document d = de.getDocument();
                try {
                    // The range from 0 to getLength() spans the whole document.
                    mainTitle = d.getText(0, d.getLength());
                } catch (BadLocationException ble) {
                    System.err.println("wtf!");
                } //end catch
            } //end update
        });
        selectionPanel.add(titleField, gbc);
        
        // x axis field
        gbc.gridx=0;
        gbc.gridy=2;
        selectionPanel.add(new JLabel("X Label:"), gbc);
        gbc.gridx=1;
        gbc.gridy=2;
        JTextField xLabelField = new JTextField();
        setAllSizes(xLabelField, TEXT_FIELD_W3);
        xLabelField.setText(xAxisLabel);
        xLabelField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent de) {
                update(de);
            } //end insertUpdate
            public void removeUpdate(DocumentEvent de) {
                update(de);
            } //end removeUpdate
            public void changedUpdate(DocumentEvent de) {
                update(de);
            } //end changedUpdate
            public void update(DocumentEvent de) {
                // extract data
                Document d = de.getDocument();
                try {
                    xAxisLabel = d.getText(0, d.getLength());
                } catch (BadLocationException ble) {
                    System.err.println("wtf!");
                } //end catch
            } //end update
        });
        selectionPanel.add(xLabelField, gbc);
        
        // y axis field
        gbc.gridx=0;
        gbc.gridy=3;
        selectionPanel.add(new JLabel("Y Label:"), gbc);
        gbc.gridx=1;
        gbc.gridy=3;
        JTextField yLabelField = new JTextField();
        setAllSizes(yLabelField, TEXT_FIELD_W3);
        yLabelField.setText(yAxisLabel);
        yLabelField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent de) {
                update(de);
            } //end insertUpdate
            public void removeUpdate(DocumentEvent de) {
                update(de);
            } //end removeUpdate
            public void changedUpdate(DocumentEvent de) {
                update(de);
            } //end changedUpdate
            public void update(DocumentEvent de) {
                // extract data
                Document d = de.getDocument();
                try {
                    yAxisLabel = d.getText(0, d.getLength());
                } catch (BadLocationException ble) {
                    System.err.println("wtf!");
                } //end catch
            } //end update
        });
        selectionPanel.add(yLabelField, gbc);
        
        //legend selection
        gbc.gridx=1;
        gbc.gridy=4;
        JCheckBox legendBox = new JCheckBox("Show Legend");
        legendBox.setSelected(legendToggle);
        legendBox.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // get the data
                JCheckBox cb = (JCheckBox)ae.getSource();
                legendToggle = cb.isSelected();
            } //end actionPerformed
        });
        selectionPanel.add(legendBox, gbc);
        
        //tooltip selection
        gbc.gridx=1;
        gbc.gridy=5;
        JCheckBox tooltipBox = new JCheckBox("Show Tooltips");
        tooltipBox.setSelected(tooltipToggle);
        tooltipBox.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // get the data
                JCheckBox cb = (JCheckBox)ae.getSource();
                tooltipToggle = cb.isSelected();
            } //end actionPerformed
        });
        selectionPanel.add(tooltipBox, gbc);
        
        cp.setLayout(new BorderLayout());
        cp.add(selectionPanel, BorderLayout.CENTER);
        
        // add the action panel
        JPanel actionPanel = new JPanel();
        //go to previous panel
        JButton dataButton = new JButton("<< Change Data");
        dataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                changeToDataSelector();
            } //end actionPerformed
        });
        actionPanel.add(dataButton);
        
        //go to next panel (chart)
        JButton genButton = new JButton("Generate Chart >>");
        genButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                changeToChart();
            } //end actionPerformed
        });
        actionPanel.add(genButton);
        
        cp.add(actionPanel, BorderLayout.SOUTH);
        
        // validate before exit
        cp.validate();
    } //end changeToOptionSelector
    
    
    /**
     * moves to the final panel of the dialog box which shows the chart
     * panel
     */
    private void changeToChart() {
        // create the panel
        Container cp = getContentPane();
        cp.removeAll();
        cp.setLayout(new BorderLayout());
        
        // clear the error array
        errorArray = new ArrayList();
        
        // create the chart
        JFreeChart chart = null;
        if (chartType.equals("Histogram")) {
            chart = makeHistogram();
        } else {
            chart = makeXYChart();
        } //end if
        
        // put the chart in a chart panel
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setMouseZoomable(true);
        
        // show errors
        if (!errorArray.isEmpty()) {
            String[] errors = (String[])errorArray.toArray(new String[] {""});
            // showMessageDialog is modal, so the error list is dismissed before the chart panel is
            // placed in the frame.
            showErrorPopup(errors);
        } //end if
        
        // put the chart in the frame
        cp.removeAll();
        cp.add(chartPanel, BorderLayout.CENTER);

        // add the action panel
        JPanel actionPanel = new JPanel();
        //go to the data selector
        JButton dataButton = new JButton("<< Change Data");
        dataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                changeToDataSelector();
            } //end actionPerformed
        });
        actionPanel.add(dataButton);

        //go to the option selector
        JButton optButton = new JButton("<< Chart Options");
        optButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                changeToOptionSelector();
            } //end actionPerformed
        });
        actionPanel.add(optButton);
        
        //go to the chart type dialog
        JButton typeButton = new JButton("<< Chart Type");
        typeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                changeToChartTypeSelector();
            } //end actionPerformed
        });
        actionPanel.add(typeButton);

        cp.add(actionPanel, BorderLayout.SOUTH);

        // validate before exit
        cp.validate();
    } //end changeToChart
    
    
    /**
     * makes an XY chart
     */
    private JFreeChart makeXYChart() {
        // get the data for the series
        XYDataset xyDataset = new XYSeriesCollection();
        // The x column is shared by every series, so a bad x value in a row is reported once, not
        // once per series. With three series and an unparsable x in row 5, the user sees one x
        // message, while y errors are still reported per series.
        ArrayList badXArray = new ArrayList();
        for (int j=0; j<numSeries; j++) {
            String name = tableModel.getColumnName(seriesColumns[j]);
            XYSeries series = new XYSeries(name);
            for(int i=0; i<numRows; i++) {
                // gather up the data
                Object xData = tableModel.getValueAt(i, xAxisColumn);
                Number xDataNum = null;
                Object sData = tableModel.getValueAt(i, seriesColumns[j]);
                Number sDataNum = null;
                boolean doPlotPoint = true;
                
                // to number format
                if (xData instanceof Number) {
                    xDataNum = (Number)xData;
                } else if (xData instanceof String) {
                    try {
                        // NumberFormat.parse reads the longest leading number and ignores the
                        // rest, so "12abc" yields 12. It throws only when the text does not start
                        // with a number. The default-locale formatter decides the decimal and
                        // grouping signs.
                        xDataNum = nf.parse((String)xData);
                    } catch (ParseException pe) {
                        if (!badXArray.contains(new Integer(i))) {
                            addXError(i);
                            badXArray.add(new Integer(i));
                        } //end if
                        doPlotPoint = false;
                    } //end try/catch
                } else {
                    if (!badXArray.contains(new Integer(i))) {
                        addXError(i);
                        badXArray.add(new Integer(i));
                    } //end if
                    doPlotPoint = false;
                } //end if
                
                if (sData instanceof Number) {
                    sDataNum = (Number)sData;
                } else if (sData instanceof String) {
                    try {
                        sDataNum = nf.parse((String)sData);
                    } catch (ParseException pe) {
                        addYError(i, j);
                        doPlotPoint = false;
                    } //end try/catch
                } else {
                    addYError(i, j);
                    doPlotPoint = false;
                } //end if
                
                // add the data
                if (doPlotPoint) {
                    series.add(xDataNum, sDataNum);
                } //end if
            } //end for (rows)
            //add the series
            ((XYSeriesCollection)xyDataset).addSeries(series);
        } //end for (series)
        
        // make the data
        JFreeChart chart = null;
        if (chartType.equals("Scatter")) {
            chart = ChartFactory.createScatterPlot(mainTitle,
                xAxisLabel, yAxisLabel, xyDataset, PlotOrientation.VERTICAL, legendToggle, tooltipToggle, false);
        } else if (chartType.equals("Line")) {
            chart = ChartFactory.createXYLineChart(mainTitle,
                xAxisLabel, yAxisLabel, xyDataset, PlotOrientation.VERTICAL, legendToggle, tooltipToggle, false);
        } else if (chartType.equals("Area")) {
            chart = ChartFactory.createXYAreaChart(mainTitle,
                xAxisLabel, yAxisLabel, xyDataset, PlotOrientation.VERTICAL, legendToggle, tooltipToggle, false);
        } else if (chartType.equals("Step")) {
            chart = ChartFactory.createXYStepChart(mainTitle,
                xAxisLabel, yAxisLabel, xyDataset, PlotOrientation.VERTICAL, legendToggle, tooltipToggle, false);
            // The step chart's domain axis is replaced by one carrying the x label.
            chart.getXYPlot().setDomainAxis(new NumberAxis(xAxisLabel));
        } else {
            System.err.println("wtf!");
        } //end if
        
        // configure the numeric axes
        NumberAxis axis = (NumberAxis)chart.getXYPlot().getDomainAxis();
        axis.setAutoRange(true);
        // Without this setting, auto-range would stretch down to zero. Values between 100 and 110
        // then fill the axis instead of being squeezed near its top.
        axis.setAutoRangeIncludesZero(false);
        axis = (NumberAxis)chart.getXYPlot().getRangeAxis();
        axis.setAutoRange(true);
        axis.setAutoRangeIncludesZero(false);
        
        return chart;
    } //end makeXYChart
    
    
    /**
     * makes a histogram
     */
    private JFreeChart makeHistogram() {
        // get the data for the series
        HistogramDataset h = new HistogramDataset();
       
        for (int j=0; j<numSeries; j++) {
            String name = tableModel.getColumnName(seriesColumns[j]);
            // Cells that fail conversion are left out, so the array handed to the dataset can be
            // shorter than numRows, or empty if every cell fails.
            ArrayList series = new ArrayList(numRows);
            for(int i=0; i<numRows; i++) {
                // get the data
                Object sData = tableModel.getValueAt(i, seriesColumns[j]);
                Number sDataNum = null;
                boolean doPlotPoint = true;
                
                // switch based on type
                if (sData instanceof Number) {
                    sDataNum = (Number)sData;
                } else if (sData instanceof String) {
                    try {
                        sDataNum = nf.parse((String)sData);
                    } catch (ParseException pe) {
                        addYError(i, j);
                        doPlotPoint = false;
                    } //end try/catch
                } else {
                    addYError(i, j);
                    doPlotPoint = false;
                } //end if
                
                // add the data
                if (doPlotPoint) {
                    series.add(sDataNum);
                } //end if
            } //end for (rows)
            
            // convert series to array
            Number[] seriesNums = new Number[series.size()];
            Iterator iter = series.iterator();
            int i=0;
            while (iter.hasNext()) {
                seriesNums[i] = (Number)iter.next();
                i++;
            } //end while
            
            // add the series to the dataset; one with no numbers has no range of its own to bin
            // over, and is left out
            if (useAllDataToggle) {
                if (seriesNums.length > 0) {
                    h.add(seriesNums, name, numBins);
                } //end if
            } else {
                h.add(seriesNums, name, dataStart, dataEnd, numBins);
            } //end if
            
        } //end for (series)
        
        JFreeChart chart = null;
        // This method is reached only when chartType is "Histogram", so the first branch is the
        // one taken.
        if (chartType.equals("Histogram")) {
            chart = HistogramDataset.createHistogram(mainTitle,
                xAxisLabel, yAxisLabel, h, legendToggle, tooltipToggle, false);
        } else {
            System.err.println("wtf!");
        } //end if
        
        return chart;
    } //end makeHistogram
    
    
    /**
     * adds an error in the x axis
     * @param row the row that the offending field appears in
     */
    private void addXError(int row) {
        // Rows are shown to the user as 1-based, so index 4 is reported as row 5.
        String name = tableModel.getColumnName(xAxisColumn);
        errorArray.add("X Value ("+name+") in row "+(row+1)+" is not a "+
            "number and was ommitted.");
    } //end addXError
    
    
    /**
     * adds an error in the y axis
     * @param row the row that the offending field appears in
     * @param seriesIndex the index of the series the field belongs to
     */
    private void addYError(int row, int seriesIndex) {
        // Series are numbered from 1 in messages, matching the "Series n" labels on the data
        // panel.
        String name = tableModel.getColumnName(seriesColumns[seriesIndex]);
        errorArray.add("Value in series "+(seriesIndex+1)+" ("+name+
            "), row "+(row+1)+" is not a number and was ommitted.");
    } //end addYError
    
    
    /**
     * displays a message when / if there were errors in the graphing
     * @param errors the error messages to show
     */
    private void showErrorPopup(String[] errors) {
        JTextArea t = new JTextArea("The following errors occurred:");
        t.setEditable(false);
        for(int i=0; i<errors.length; i++) {
            t.append("\n - "+errors[i]);
        } //end for
        JScrollPane jsp = new JScrollPane(t);
        // A fixed size keeps a long error list inside a scroll pane instead of growing the dialog.
        setAllSizes(jsp, new Dimension(450, 180));
        JOptionPane.showMessageDialog(null, jsp, "Data Errors", JOptionPane.ERROR_MESSAGE);
    } //end showErrorPopup
    
    
    /**
     * sets all sizes of a component
     * @param c the component
     * @param d the size to set it to
     */
    private void setAllSizes(JComponent c, Dimension d) {
        // All four sizes are pinned because GridBagLayout consults minimum and preferred sizes.
        // Setting only one of them would let the field shrink or stretch.
        c.setMinimumSize(d);
        c.setMaximumSize(d);
        c.setPreferredSize(d);
        c.setSize(d);
    } //end setAllSizes
    
    
    /**
     * test this thing!
     */
    public static void main(String[] args) {
        int i;
        System.out.println("Chart Dialog Test");
        
        final int dataRows = 20;
        final int dataCols = 4;
        
        String[] names = new String[dataCols];
        names[0] = "int";
        Double series0[] = new Double[dataRows];
        for (i=0; i<dataRows; i++) {
            series0[i] = new Double(i);
        }
        names[1] = "sin x";
        Double series1[] = new Double[dataRows];
        for (i=0; i<dataRows; i++) {
            // Here i*2π/20 steps through one full period over the 20 rows. The last series has
            // amplitude 2 and completes two periods.
            series1[i] = new Double(Math.sin(i*2*Math.PI/dataRows));
        }
        names[2] = "cos x";
        Double series2[] = new Double[dataRows];
        for (i=0; i<dataRows; i++) {
            series2[i] = new Double(Math.cos(i*2*Math.PI/dataRows));
        }
        names[3] = "2 sin 2x";
        Double series3[] = new Double[dataRows];
        for (i=0; i<dataRows; i++) {
            series3[i] = new Double(2.0*Math.sin(2*i*2*Math.PI/dataRows));
        }
        
        Object[][] data = new Object[dataRows][dataCols];
        for (i=0; i<dataRows; i++) {
            // The numbers are stored as strings so that charting goes through the parse path
            // rather than the Number shortcut.
            data[i][0] = series0[i].toString();
            data[i][1] = series1[i].toString();
            data[i][2] = series2[i].toString();
            data[i][3] = series3[i].toString();
        }
        // These two cells give one bad y value, in series column "2 sin 2x" at row 4, and one bad
        // x value, in column "int" at row 5. Both are shown as 1-based rows in the error popup.
        data[3][3] = "the";
        data[4][0] = "error";
        
        final JTable table = new JTable(data, names);
        final JFrame tableFrame = new JFrame("Table");
        final JScrollPane jsp = new JScrollPane(table);
        tableFrame.getContentPane().add(jsp);
        tableFrame.pack();
        tableFrame.setLocationRelativeTo(null);
        tableFrame.setVisible(true);
        
        ChartDialog cd;
        try {
            // The dialog reads the model of the visible table, so both windows show the same data.
            cd = new ChartDialog(table.getModel());
            cd.display();
        } catch (Exception e) {
            System.err.println("wtf!");
        }
        
    } //end main
}
