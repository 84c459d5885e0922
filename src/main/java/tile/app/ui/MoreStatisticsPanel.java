/*
 * Sums sales-order amounts from the database over an optional date range and draws them as a 3D
 * bar chart and a 3D pie chart side by side. Toolbar buttons can also open 2D versions of either
 * chart in a popover. The constructor builds the layout and then the toolbar. The Show button runs
 * loadMyData, which fills the five Double fields with Hibernate sums, clears both chart panels and
 * rebuilds them. Both chart builders and the popovers read those shared fields, so a popover shows
 * whatever the last load stored, or the initial nulls if Show was never pressed.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.RadialGradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;
import org.jfree.ui.VerticalAlignment;

import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;

/**
 * Shows the Chart Statistics
 */
public class MoreStatisticsPanel extends javax.swing.JPanel {

    private MyWebPopOver popOver;
    private MyWebDateField fromDateField, toDateField;
    private MyWebButton viewBtn;
    /**
     * Sums from the last load. After a load, balance holds the net balance with shop-paid amounts
     * taken off and is never negative. The other four may be null.
     */
    private Double balance, totalAmount, reduction, paid, gst;
    private JPanel barPanel, piePanel;
    private JToolBar toolBar;

    /**
     * Creates new form MoreStatisticsPanel
     */
    public MoreStatisticsPanel() {
        // initComponents must run first because it creates toolBar, which loadToolBar casts and
        // fills.
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background is drawn only by GlobalUse.paintBackground, and the default JPanel
        // painting is not called.
        GlobalUse.paintBackground(g, this);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // loadToolBar later casts this to WebToolBar, so it must stay a WebLaF toolbar type.
        toolBar = new MyWebToolBar();
        barPanel = new javax.swing.JPanel();
        piePanel = new javax.swing.JPanel();

        toolBar.setFloatable(false);

        barPanel.setOpaque(false);

        javax.swing.GroupLayout barPanelLayout = new javax.swing.GroupLayout(barPanel);
        barPanel.setLayout(barPanelLayout);
        barPanelLayout.setHorizontalGroup(
            barPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        // The bar panel asks for a preferred height of 183 pixels but may shrink to zero or grow
        // without limit.
        barPanelLayout.setVerticalGroup(
            barPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 183, Short.MAX_VALUE)
        );

        piePanel.setOpaque(false);

        javax.swing.GroupLayout piePanelLayout = new javax.swing.GroupLayout(piePanel);
        piePanel.setLayout(piePanelLayout);
        piePanelLayout.setHorizontalGroup(
            piePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        piePanelLayout.setVerticalGroup(
            piePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the toolbar spans the full width, and the bar and pie panels share one row
        // with no gap between them, both free to stretch.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(barPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(piePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically the toolbar is fixed at 47 pixels, and the two chart panels fill the height
        // below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(barPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(piePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
    }

    // </editor-fold>                        

    private void defaultSettings() {
        loadToolBar();
    }

    //adds a toolbar
    private void loadToolBar() {
        final WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-2);
        final MyWebButton barBtn = new MyWebButton("app_stats.png", "app_stats1.png");
        barBtn.setText("2D Bar Chart");
        wigToolBar.add(barBtn);
        barBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Action code 0 makes showPopup build the bar chart, and code 1 builds the pie
                // chart.
                showPopup(barBtn, (short) 0);
            }
        });

        final MyWebButton pieBtn = new MyWebButton("app_pie.png", "app_pie1.png");
        pieBtn.setText("2D Pie Chart");
        pieBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(pieBtn, (short) 1);
            }
        });
        wigToolBar.add(pieBtn);
        wigToolBar.addSpacing(30);

        viewBtn = new MyWebButton("app_stats.png", "app_stats1.png");
        viewBtn.setText("Show");
        viewBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only this button queries the database. The chart buttons reuse the sums it
                // loaded last.
                loadMyData();
            }
        });

        fromDateField = new MyWebDateField();
        GroupPanel gPanel = new GroupPanel(GroupingType.none, 6, false, new JLabel(), fromDateField);
        wigToolBar.add(new MyWebLabel("From Date "));

        wigToolBar.add(gPanel);

        toDateField = new MyWebDateField();
        GroupPanel gPanel1 = new GroupPanel(GroupingType.none, 6, false, new JLabel(), toDateField);
        wigToolBar.addSpacing(15);
        wigToolBar.add(new MyWebLabel("To Date "));
        wigToolBar.add(gPanel1);

        wigToolBar.add(viewBtn);

    }

    //retrive data from database
    private void loadMyData() {
        // Either date can be null when its field is empty, which gives the four filter cases
        // below.
        final Date from = fromDateField.getDate();
        final Date to = toDateField.getDate();

        // For a reversed range no query runs, and both chart panels are emptied so stale charts
        // are not shown beside the error.
        if (from != null && to != null && to.before(from)) {
            GlobalUse.showUserInformationMessage(fromDateField, "From date is higher", JOptionPane.ERROR_MESSAGE);
            barPanel.removeAll();
            piePanel.removeAll();
            repaintPanel();
            return;
        }

        Session session = null;
        try {

            // The wait cursor is restored in the finally block on every path.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            session = HibernateUtil.getSessionFactory().openSession();
            Criteria crit = session.createCriteria(Salesorder.class);

            if (from != null && to != null) {
                
                // Formatting and then parsing with a day-month-year pattern drops the time of day.
                // For example, day D at 14:30 and day D at 09:00 both become day D at midnight and
                // then compare equal.
                final SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
                final Date startDate = sf.parse(sf.format(from));
                final Date endDate = sf.parse(sf.format(to));

                if (startDate.equals(endDate)) {
                    // The filters are raw SQL on the order_date column wrapped in DATE(), so only
                    // the calendar day is compared. A single day gives an equality test, and
                    // otherwise both bounds are inclusive.
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) = ?", startDate, StandardBasicTypes.DATE));
                } else {
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", startDate, StandardBasicTypes.DATE));
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", endDate, StandardBasicTypes.DATE));
                }

            } else if (to == null && from != null) {
                // With only one bound set, the date is bound without the truncation step above, as
                // a DATE parameter.
                crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", from, StandardBasicTypes.DATE));
            } else if (to != null && from == null) {
                crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", to, StandardBasicTypes.DATE));
            }

            // The same Criteria and filters are reused, and each projection swap plus uniqueResult
            // runs a separate SUM query.
            crit.setProjection(Projections.sum("balance"));

            balance = (Double) crit.uniqueResult();

            //shop paid
            crit.setProjection(Projections.sum("shopPaid"));

            // sums are null when no order matches
            Double shopPaid = (Double) crit.uniqueResult();
            // The net balance is balance minus shopPaid, with nulls counted as zero and the result
            // floored at zero. For example, 5000 minus 1200 gives 3800, while 1000 minus 1500
            // gives -500, which becomes 0.
            double myShop = shopPaid == null ? 0 : shopPaid;
            double myBal = (balance == null ? 0 : balance) - myShop;
            if (myBal < 0) {
                myBal = 0;
            }

            // From here on balance is never null, but totalAmount, reduction, paid and gst stay
            // null when no order matches.
            balance = myBal;

            crit.setProjection(Projections.sum("totalAmount"));
            totalAmount = (Double) crit.uniqueResult();

            crit.setProjection(Projections.sum("reduction"));
            reduction = (Double) crit.uniqueResult();

            crit.setProjection(Projections.sum("paid"));
            paid = (Double) crit.uniqueResult();

            crit.setProjection(Projections.sum("gst"));
            gst = (Double) crit.uniqueResult();

            // The old charts are removed before the new ones are added, so repeated loads do not
            // stack charts. The main view is always rebuilt in 3D.
            barPanel.removeAll();
            piePanel.removeAll();

            barChartSettings("3D", barPanel);

            pieChartSettings("3D", piePanel);

            repaintPanel();

        } catch (HibernateException e) {
            // Database errors go to the home frame's notification. A ParseException ends the load
            // with no message. Either way the charts keep their previous state.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } catch (ParseException ex) {
        } finally {
            // The session is closed and the cursor reset whether the load succeeded, failed, or
            // stopped on a parse error.
            if (session != null) {
                session.close();
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * Opens a popover anchored at the given button with a 650 by 300 panel holding a 2D chart
     * built from the currently stored sums.
     */
    private void showPopup(Component chitComp, short action) {

        String objId = "Add";
        // The popover is named "Add0" for the bar chart or "Add1" for the pie chart.
        objId = objId.concat(action + "");

        // Any earlier popover is disposed first, so at most one stays open from this panel.
        if (popOver != null) {
            popOver.dispose();
        }

        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;

        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            // The button's rollover icon becomes the popover's icon, and the title stays empty.
            icon = but.getRolloverIcon();
        }

        // An action other than 0 or 1 leaves bodyPanel null when it is passed to the popover.
        switch (action) {
            case 0:
                WebPanel barBody = new WebPanel() {

                    @Override
                    protected void paintComponent(Graphics g) {
                        GlobalUse.paintBackground(g, this);
                    }
                };
                barBody.setPreferredHeight(300);
                barBody.setPreferredWidth(650);
                bodyPanel = barBody;
                barChartSettings("2D", bodyPanel);
                break;
            case 1:

                WebPanel pieBody = new WebPanel() {

                    @Override
                    protected void paintComponent(Graphics g) {
                        GlobalUse.paintBackground(g, this);
                    }
                };
                pieBody.setPreferredHeight(300);
                pieBody.setPreferredWidth(650);
                bodyPanel = pieBody;
                pieChartSettings("2D", bodyPanel);
                break;
        }

        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(objId);
        popOver.setVisible(true);
        popOver.show(chitComp);
    }

    //generates pie chart
    private void pieChartSettings(String type, final JPanel cPanel) {

        // There are five fixed keys in a fixed order, with values taken straight from the shared
        // fields.
        DefaultPieDataset dataset = new DefaultPieDataset();
        dataset.setValue("Balance", balance);
        dataset.setValue("Total Cost", totalAmount);
        dataset.setValue("Reduction", reduction);
        dataset.setValue("Paid", paid);
        dataset.setValue("GST", gst);

        JFreeChart piechart = null;
        // "2D" in any letter case selects the flat pie, and any other text gives the 3D pie.
        if (type.equalsIgnoreCase("2D")) {

            piechart = ChartFactory.createPieChart("Sales Statistics - 2D Pie Chart", dataset, true, true, false);

            piechart.getTitle().setPaint(ToolProperties.COMPONENT_FOREGROUND);
            piechart.setBackgroundPaint(new Color(0, 0, 0, 0));

            PiePlot plot2D = (PiePlot) piechart.getPlot();

            // Each section gets a radial gradient from white to its own color.
            plot2D.setSectionPaint("Balance", createGradientPaint(new Color(255, 255, 255), Color.GREEN));
            plot2D.setSectionPaint("Total Cost", createGradientPaint(new Color(255, 255, 255), Color.blue));
            plot2D.setSectionPaint("Reduction", createGradientPaint(new Color(255, 255, 255), Color.cyan));
            plot2D.setSectionPaint("Paid", createGradientPaint(new Color(255, 255, 255), Color.magenta));
            plot2D.setSectionPaint("GST", createGradientPaint(new Color(255, 255, 255), Color.pink));

            plot2D.setBackgroundPaint(Color.white);
            plot2D.setNoDataMessage("No result could be found!");
            plot2D.setCircular(true);
            plot2D.setOutlineVisible(false);
            // Sums equal to zero get no section at all.
            plot2D.setIgnoreZeroValues(true);
            plot2D.setBackgroundPaint(new Color(0, 0, 0, 0));
            // Index 0 is the first key inserted, "Balance", which is pulled out by 30% of the
            // radius.
            plot2D.setExplodePercent(0, 0.3);
            // The pattern shows key, value and percentage, for example "Paid - (4,000,25%)".
            plot2D.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} - ({1},{2})"));

        } else {
            piechart = ChartFactory.createPieChart3D("Sales Statistics - 3D Pie Chart", dataset, true, true, false);

            piechart.getTitle().setPaint(ToolProperties.COMPONENT_FOREGROUND);
            piechart.setBackgroundPaint(new Color(0, 0, 0, 0));

            PiePlot3D plot3D = (PiePlot3D) piechart.getPlot();
            plot3D.setSectionPaint("Balance", Color.GREEN);
            plot3D.setSectionPaint("Total Cost", Color.blue);
            plot3D.setSectionPaint("Reduction", Color.cyan);
            plot3D.setSectionPaint("Paid", Color.magenta);
            plot3D.setSectionPaint("GST", Color.pink);
            plot3D.setNoDataMessage("No result could be found!");
            plot3D.setCircular(true);
            plot3D.setOutlineVisible(false);

            //configure the plot
            plot3D.setDarkerSides(true);
            // The 3D depth is 40% of the plot height.
            plot3D.setDepthFactor(0.4);
            plot3D.setIgnoreZeroValues(true);
            plot3D.setBackgroundPaint(new Color(0, 0, 0, 0));
            plot3D.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} - ({1},{2})"));
        }
        //adds and formats the legend        
        LegendTitle legend = piechart.getLegend();
        // The legend sits on the right, centered vertically, for both pie variants.
        legend.setPosition(RectangleEdge.RIGHT);
        legend.setNotify(true);
        legend.setVerticalAlignment(VerticalAlignment.CENTER);

        //generates a panel for the pie chart
        final ChartPanel chartPanel = new ChartPanel(piechart);
        chartPanel.setMouseWheelEnabled(true);
        chartPanel.setOpaque(false);
        chartPanel.setPreferredSize(new Dimension(200, 200));

        // The chart is handed to GlobalUse.build to be placed into the target panel.
        GlobalUse.build(cPanel, chartPanel);
    }

    /**
     * Builds a radial gradient centered at the origin of the section's coordinate space. It runs
     * from c1 at the center to c2 at a radius of 200, with the fractions 0 and 1 marking the two
     * ends.
     */
    private static RadialGradientPaint createGradientPaint(final Color c1, final Color c2) {
        Point2D center = new Point2D.Float(0, 0);
        float radius = 200;
        float[] dist = {0.0f, 1.0f};
        return new RadialGradientPaint(center, radius, dist,
                new Color[]{c1, c2});
    }

    //generates bar chart
    private void barChartSettings(String type, final JPanel cPanel) {

        // Each amount is its own row key in a single "Details" column. This gives five series,
        // each with its own bar, color and legend entry.
        DefaultCategoryDataset barDataSet = new DefaultCategoryDataset();

        barDataSet.setValue(balance, "Balance", "Details");
        barDataSet.setValue(totalAmount, "Total Cost", "Details");
        barDataSet.setValue(reduction, "Reduction", "Details");
        barDataSet.setValue(paid, "Paid", "Details");
        barDataSet.setValue(gst, "GST", "Details");

        JFreeChart chart = null;

        // "2D" in any letter case gives a flat bar chart, and any other text gives the 3D one.
        if (type.equalsIgnoreCase("2D")) {
            //creates a bar chart
            chart = ChartFactory.createBarChart("Sales Statistics - 2D Bar Chart",
                    "", "Amount in Rupees", barDataSet, PlotOrientation.VERTICAL, true, true, false);
        } else {
            //creates a bar chart
            chart = ChartFactory.createBarChart3D("Sales Statistics - 3D Bar Chart",
                    "", "Amount in Rupees", barDataSet, PlotOrientation.VERTICAL, true, true, false);
        }

        //formats the chart
        chart.getTitle().setPaint(ToolProperties.COMPONENT_FOREGROUND);
        // A fully transparent paint lets the panel background show through the chart and the plot.
        chart.setBackgroundPaint(new Color(0, 0, 0, 0)); //set the chart transparent

        final CategoryPlot plot = chart.getCategoryPlot();
        plot.setBackgroundPaint(new Color(0, 0, 0, 0));

        plot.setNoDataMessage("No result could be found!");

        BarRenderer renderer = (BarRenderer) plot.getRenderer();

        // Value labels sit 10 units above the top of each positive bar.
        renderer.setItemLabelAnchorOffset(10);

        renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(
                ItemLabelAnchor.OUTSIDE12, TextAnchor.BASELINE_LEFT));

        // The series are colored by row index, so Balance is red, Total Cost green, Reduction
        // pink, Paid blue and GST cyan. The array limits the dataset to at most seven rows.
        Color[] colors = {Color.RED, Color.GREEN, Color.pink, Color.blue,
            Color.cyan, Color.magenta, Color.yellow
        };

        for (int i = 0; i < barDataSet.getRowKeys().size(); i++) {
            GradientPaint gp = new GradientPaint(
                    0.0F, 0.0F, colors[i], 0.0F, 0.0F, new Color(255, 255, 255));
            renderer.setSeriesPaint(i, gp);
        }

        //sets tool tip text in plot region
        renderer.setBaseToolTipGenerator(new CategoryToolTipGenerator() {
            @Override
            public String generateToolTip(CategoryDataset dataset, int row, int column) {
                // Tooltips read as the series key plus the raw value, for example "Paid Amount :
                // 4000.0".
                return dataset.getRowKey(row).toString() + " Amount : " + dataset.getValue(row, column);
            }
        });

        // Each bar is capped at half the axis length.
        renderer.setMaximumBarWidth(.50);
        renderer.setBaseItemLabelsVisible(true);

        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        plot.setRenderer(renderer);

        NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
        // A 10% margin above the tallest bar leaves room for its value label.
        numberaxis.setUpperMargin(.10D);

        ChartPanel panel = new ChartPanel(chart);
        panel.setPreferredSize(new Dimension(200, 200));
        panel.setOpaque(false);
        panel.setMouseWheelEnabled(true);

        // The finished chart is handed to GlobalUse.build to be placed into the target panel.
        GlobalUse.build(cPanel, panel);

    }

    /**
     * Both panels are repainted and revalidated so that removed or added chart panels are laid out
     * again and drawn.
     */
    private void repaintPanel() {
        barPanel.repaint();
        barPanel.revalidate();
        piePanel.repaint();
        piePanel.revalidate();
    }

}
