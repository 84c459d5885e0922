/*
 * A Swing panel that queries sales orders through Hibernate for an optional date range, shows them
 * in a read-only table, and lets the user open a popover for the selected row's customer or sale
 * or print an A4 HTML report of the listed rows. The constructor builds the layout and then wires
 * the toolbar and table columns. The "Show" button runs loadMyData, which refills the shared
 * tableModel. The detail buttons and printReceiptA4Bill read that model back by fixed column
 * indexes: 0 customer name, 5 date, 7 sale id, 8 customer id, 9 adjust flag, 10 GST. At most one
 * popover is kept, in popOver, and showPopup disposes any earlier one before opening another.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

import valbezo.app.component.MyHTMLEditorKit;
import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import org.softsmithy.lib.swing.JDoubleField;
import org.softsmithy.lib.swing.text.DoubleFormatter;
import org.softsmithy.lib.swing.text.DoubleFormatterFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.jdesktop.swingx.table.TableColumnExt;

import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;
import tile.app.pgms.PrintSettingPage;
import tile.app.renderer.DecimalFormatRenderer;

/**
 * Holds one table model whose column order is fixed in loadTableColumn; every reader of the model
 * depends on that order.
 */
public class MoreSaleReportPanel extends javax.swing.JPanel {

    /**
     * Stays null until loadTableColumn runs, so loadMyData and printReceiptA4Bill must not run
     * before defaultSettings.
     */
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    /**
     * Holds the single popover last opened by showPopup; it stays null until the first popup is
     * shown.
     */
    private MyWebPopOver popOver;
    private MyWebDateField fromDateField;
    private MyWebDateField toDateField;
    private MyWebButton viewBtn;
    private MyWebButton reportBtn;
    /**
     * Holds this panel once defaultSettings has run, and is passed to CustomerDisplayPanel when
     * the customer popover opens.
     */
    private MoreSaleReportPanel myPanel;

    /**
     * initComponents must run first, because defaultSettings fills toolBar and scrollPane, which
     * only initComponents creates.
     */
    public MoreSaleReportPanel() {
        initComponents();
        defaultSettings();
    }

    /**
     * The toolbar has a fixed height of 47 pixels and the scroll pane takes the remaining height;
     * both stretch across the full width.
     */
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new javax.swing.JScrollPane();

        toolBar.setFloatable(false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
                .addComponent(scrollPane)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE))
        );
    }

    /**
     * The toolbar is loaded before the table columns. loadTableColumn also places the table in the
     * scroll pane, which needs the pane from initComponents.
     */
    private void defaultSettings() {
        myPanel = this;
        myTable.setName("Sales_Report");
        loadToolBar();
        loadTableColumn();
    }

    private void loadToolBar() {

        // The cast works only while MyWebToolBar is a WebToolBar. The negative spacing draws the
        // buttons closer together.
        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-2);

        //customer
        MyWebButton custBtn = new MyWebButton("app_user.png", "app_user1.png");
        custBtn.setText("Customer Detail");
        wigToolBar.add(custBtn);
        custBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // getSelectedRow returns -1 when nothing is selected. The view index is converted
                // to a model index so a sorted table still reads the right order's data.
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        // A row with a null customer name opens nothing and shows no warning.
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Action code 0 makes showPopup build the customer panel from model
                            // column 8.
                            showPopup(custBtn, row, (short) 0);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                }
            }
        });

        //Sales
        MyWebButton saleBtn = new MyWebButton("util_view.png", "roll_view.png");
        saleBtn.setText("Sales Detail");
        saleBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Action code 1 makes showPopup build the sales panel from the sale id
                            // in model column 7.
                            showPopup(saleBtn, row, (short) 1);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        wigToolBar.add(saleBtn);

        //Date
        wigToolBar.addSpacing(30);

        viewBtn = new MyWebButton("app_file.png", "app_file1.png");
        viewBtn.setText("Show");
        viewBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadMyData();
            }
        });

        fromDateField = new MyWebDateField();
        // Each date field is wrapped with an empty label at 6-pixel spacing, so the label and
        // field sit together in the toolbar.
        GroupPanel gPanel = new GroupPanel(GroupingType.none, 6, false, new JLabel(), fromDateField);
        wigToolBar.add(new MyWebLabel("From Date "));
        wigToolBar.add(gPanel);

        toDateField = new MyWebDateField();
        GroupPanel gPanel1 = new GroupPanel(GroupingType.none, 6, false, new JLabel(), toDateField);
        wigToolBar.addSpacing(15);
        wigToolBar.add(new MyWebLabel("To Date "));
        wigToolBar.add(gPanel1);
        wigToolBar.add(viewBtn);

        //print report
        reportBtn = new MyWebButton("util_print.png", "roll_print.png");
        reportBtn.setText("Print Report");
        reportBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printReceiptA4Bill(reportBtn);
            }
        });
        // addToEnd puts the print button at the far end of the toolbar, apart from the date
        // controls.
        wigToolBar.addToEnd(reportBtn);
    }

    private void loadTableColumn() {

        // Cells are never editable. The declared column classes let the table sort and render by
        // type: columns 1–4 and 10 are Double, 7 is Long, 5 is Timestamp, and the rest are String.
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                switch (col) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 10:

                        return Double.class;
                    case 7:

                        return Long.class;
                    case 5:

                        return Timestamp.class;
                    default:

                        return String.class;
                }
            }
        };

        tableModel.addColumn("Customer");
        tableModel.addColumn("Amount");
        tableModel.addColumn("Discount");
        tableModel.addColumn("Paid");
        tableModel.addColumn("Balance");
        tableModel.addColumn("Sales Date");
        tableModel.addColumn("Guide By");
        tableModel.addColumn("Sales Id");
        tableModel.addColumn("Customer Id");
        tableModel.addColumn("Bal Adjust");
        tableModel.addColumn("GST");
        myTable.setModel(tableModel);

        scrollPane.setViewportView(myTable);
        // Hiding a column removes it only from the view; its values stay in the model, where
        // showPopup reads the customer id from model column 8.
        TableRowUtilities.addNumberColumn(myTable, 1, true);

        TableColumnExt extCol1 = (TableColumnExt) myTable.getColumnExt(8);
        extCol1.setVisible(false);

        TableColumnModel model = (TableColumnModel) myTable.getColumnModel();
        // The money columns render with two decimal places.
        model.getColumn(1).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(2).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(9).setCellRenderer(new DecimalFormatRenderer(2));
    }

    /**
     * Fills the table with the orders matching the date fields, where either bound may be empty.
     * Both dates empty means no date restriction, so every order is listed in ascending id order.
     */
    private void loadMyData() {

        Date from = fromDateField.getDate();
        Date to = toDateField.getDate();
        if (from != null && to != null) {
            // before() compares full timestamps, so a "to" date earlier than "from" clears the
            // table and stops before any query runs.
            if (to.before(from)) {
                tableModel.setRowCount(0);
                GlobalUse.showUserInformationMessage(fromDateField, "From date is higher", JOptionPane.ERROR_MESSAGE);
                tableModel.fireTableDataChanged();
                return;
            }
        }
        Session session = null;

        try {
            // The wait cursor is reset in the finally block on every exit from the try.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            session = HibernateUtil.getSessionFactory().openSession();

            Criteria crit = session.createCriteria(Salesorder.class);
            if (from != null && to != null) {
                // Formatting and then re-parsing with a day-only pattern drops the time of day.
                // For example, 10:00 and 15:00 on the same day become equal, so a single
                // DATE(order_date) equality is used instead of two bounds.
                SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
                Date startDate = sf.parse(sf.format(from));
                Date endDate = sf.parse(sf.format(to));
                if (startDate.equals(endDate)) {
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) = ?", startDate, StandardBasicTypes.DATE));
                } else {
                    // The range bounds bind the original dates as SQL DATE values, and
                    // DATE(order_date) compares by day. This makes both ends inclusive.
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", from, StandardBasicTypes.DATE));
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", to, StandardBasicTypes.DATE));
                }
            } else if (to == null && from != null) {
                crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", from, StandardBasicTypes.DATE));
            } else if (to != null && from == null) {
                crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", to, StandardBasicTypes.DATE));
            }

            crit.addOrder(Order.asc("id"));

            final List<Salesorder> results = crit.list();
            // Old rows are cleared before filling, so row starts at 0 and follows each added row.
            tableModel.setNumRows(0);
            if (results != null && !results.isEmpty()) {
                int row = tableModel.getRowCount();
                for (Salesorder order : results) {
                    // An empty row is added first and then filled cell by cell at the fixed column
                    // indexes.
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(order.getCustomername().getName(), row, 0);
                    // Formatting with %.2f and parsing back rounds the stored value to two
                    // decimals. For example, 1234.5 becomes "1234.50", which parses to 1234.5.
                    String priceVal = String.format("%.2f", order.getTotalAmount());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 1);
                    priceVal = String.format("%.2f", order.getReduction());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 2);
                    priceVal = String.format("%.2f", order.getPaid());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 3);
                    // The shown balance is the order balance minus the shop-paid amount, with null
                    // shop-paid counted as 0 and the result floored at 0. For example, 500 − 650 =
                    // −150, which is shown as 0.
                    double myShop = order.getShopPaid() == null ? 0.00 : order.getShopPaid();
                    double myBal = order.getBalance() - myShop;
                    if(myBal < 0) {
                        myBal = 0;
                    }
                    priceVal = String.format("%.2f", myBal);
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 4);
                    tableModel.setValueAt(order.getOrderDate(), row, 5);
                    tableModel.setValueAt(order.getGuidedBy(), row, 6);
                    tableModel.setValueAt(order.getId(), row, 7);
                    tableModel.setValueAt(order.getCustomername().getId(), row, 8);
                    // An adjusted flag of 'F' shows "NO" and any other character shows "YES". The
                    // printed report counts the balance of "YES" rows as adjusted.
                    tableModel.setValueAt(order.getAdjusted() == 'F' ? "NO" : "YES", row, 9);
                    tableModel.setValueAt(order.getGst() == null ? 0.00 : order.getGst(), row, 10);
                    row++;
                }
                tableModel.fireTableDataChanged();

            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
            return;
        } catch (ParseException ex) {

        } finally {
            if (session != null) {
                session.close();
            }
            // This check also runs after a failed query, so an empty table always produces the
            // warning.
            if (tableModel.getRowCount() == 0) {
                GlobalUse.showUserInformationMessage(viewBtn, "No results could be found", JOptionPane.WARNING_MESSAGE);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Opens a popover anchored to the clicked button for model row `row`; action 0 shows the
     * customer and action 1 shows the sale. Only these two codes are passed in, and any other code
     * would leave bodyPanel null.
     */
    private void showPopup(Component chitComp, int row, short action) {

        String objId = "Add";
        int custId = 0;
        if (action == 0) {

            if (myTable.getModel().getValueAt(row, 8) != null) {
                // The customer id is read back as text from model column 8 and parsed into custId.
                objId = myTable.getModel().getValueAt(row, 8) + "";
                custId = Integer.parseInt(objId);
            }
        }

        // The popover name joins the id text with the action digit. For example, customer 42 with
        // action 0 gives "420", and a sales popup gives "Add1" because objId keeps its initial
        // "Add".
        objId = objId.concat(action + "");
        // Disposing the previous popover first keeps at most one open at a time.
        if (popOver != null) {
            popOver.dispose();
        }
        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            // The button's rollover icon becomes the popover icon, and it stays null for any
            // component that is not a JButton.
            icon = but.getRolloverIcon();
        }
        switch (action) {

            case 0:
                title = "Customer Detail";
                bodyPanel = new CustomerDisplayPanel(custId, myPanel);
                break;
            case 1:
                title = "Sales Deatil";
                // The cast relies on column 7 holding the Long id that loadMyData stores from the
                // order.
                Long l = (Long) myTable.getModel().getValueAt(row, 7);
                bodyPanel = new SalesDetailViewPanel(l, false, null);
                break;

        }
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(objId);
        popOver.setVisible(true);
        popOver.show(chitComp);

    }

    /**
     * Requires showPopup to have run at least once, since popOver is null before that.
     */
    protected void closePopup() {
        popOver.dispose();
    }

    /**
     * Builds an HTML sales report from the current table rows and shows it in a BillPrintDialog.
     * It does nothing when the table is empty.
     */
    private void printReceiptA4Bill(JButton btn) {

        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }

        JEditorPane jEditorPane = new JEditorPane();
        jEditorPane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        PrintSettingPage settingPage = new PrintSettingPage();
        // The A4 style sheet is loaded into the kit before the kit creates the document, so the
        // row classes "odd" and "even" and the id "mstab" can be styled.
        settingPage.addStyleSheetA4Property(kit);

        jEditorPane.setEditorKit(kit);

        StringBuilder builder = new StringBuilder();
        builder.append(settingPage.printA4ShopReport());
        // This markup opens with </td> and later closes </tr></table>, so it continues a table row
        // that the header string from printA4ShopReport leaves open.
        builder.append("</td><td> <b>Sales Report</b>");
        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
        if (fromDateField.getDate() != null) {
            builder.append("<br>From : ");
            builder.append(dateformat.format(fromDateField.getDate()));
        }
        if (toDateField.getDate() != null) {
            builder.append("<br>To&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;: ");
            builder.append(dateformat.format(toDateField.getDate()));
        }
        builder.append("<br>Print Date : ");
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        builder.append(simpleformat.format(GlobalUse.getDateTime()));
        builder.append("</td>");
        builder.append("</tr> </table>");
        builder.append("<div> <table id=\"mstab\">");
        builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"10px\"><strong>Sales Id</strong></td><td align=RIGHT width=\"25px\"><strong>Date</strong></td><td align=LEFT width=\"25px\"><strong>Customer</strong></td><td align=RIGHT width=\"25px\"><strong>Amount</strong></td><td align=RIGHT width=\"25px\"><strong>GST</strong></td><td align=RIGHT width=\"25px\"><strong>Discount</strong></td> <td align=RIGHT width=\"25px\"><strong>Paid</strong></td><td align=RIGHT width=\"25px\"><strong>Balance</strong></td><td align=RIGHT width=\"25px\"><strong>Adj-Bal</strong></td><td align=LEFT width=\"25px\"><strong>Guide By</strong></td></tr>");
        DecimalFormat format = new DecimalFormat("0.00");
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));

        DecimalFormat qFormat = new DecimalFormat("0.000");//special case of setting the number of decimals
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

        DefaultTableModel tModel = (DefaultTableModel) myTable.getModel();
        int rows = tModel.getRowCount();
        int row = 0;
        double myTot = 0;
        double myDis = 0;
        double myPay = 0;
        double myBal = 0;
        double adjBal = 0;
        double myGst = 0;
        // Rows are walked by view index and converted to model rows, so the printed order follows
        // the table's current sort.
        for (int i = 0; i < rows; i++) {
            int inx = myTable.convertRowIndexToModel(i);

            // Rows with no sale id are skipped. Only printed rows advance `row`, which drives the
            // odd/even striping and the final Sales Count.
            Long saleId = tModel.getValueAt(inx, 7) == null ? 0 : (Long) tModel.getValueAt(inx, 7);
            if (saleId != 0) {
                if (row % 2 == 0) {
                    builder.append("<tr class=\"odd\"><td>");
                } else {
                    builder.append("<tr class=\"even\"><td>");
                }
                builder.append(saleId);
                builder.append("</td><td align=RIGHT>");
                // The date cell prints the value's toString form, with no date formatting applied.
                builder.append(tModel.getValueAt(inx, 5));
                builder.append("</td><td align=LEFT>");
                builder.append(tModel.getValueAt(inx, 0));
                builder.append("</td><td align=RIGHT>");
                double dd = Double.parseDouble(tModel.getValueAt(inx, 1) + "");
                myTot = myTot + dd;
                printValue.setDoubleValue(dd);
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
                // A null GST is printed and totalled as 0.
                dd = Double.parseDouble(tModel.getValueAt(inx, 10) == null ? "0" : tModel.getValueAt(inx, 10) + "");
                myGst = myGst + dd;
                printValue.setDoubleValue(dd);
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
                dd = Double.parseDouble(tModel.getValueAt(inx, 2) + "");
                myDis = myDis + dd;
                printValue.setDoubleValue(dd);
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
                dd = Double.parseDouble(tModel.getValueAt(inx, 3) + "");
                myPay = myPay + dd;
                printValue.setDoubleValue(dd);
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
                dd = Double.parseDouble(tModel.getValueAt(inx, 4) + "");
                myBal = myBal + dd;
                printValue.setDoubleValue(dd);
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
                Object adjObj = tModel.getValueAt(inx, 9);
                // For adjusted rows, dd still holds that row's balance; it is added to adjBal and
                // repeated in the Adj-Bal column, while other rows print 0.00.
                if (adjObj != null && adjObj.toString().equals("YES")) {
                    adjBal = adjBal + dd;
                    printValue.setDoubleValue(dd);
                    builder.append(printValue.getText());
                } else {
                    printValue.setDoubleValue(0.00);
                    builder.append(printValue.getText());
                }
                builder.append("</td><td align=LEFT>");
                builder.append(tModel.getValueAt(inx, 6));
                builder.append("</td></tr>");
                row++;
            }
        }
        builder.append("</tbody></table></div>");
        builder.append("<table>");
        builder.append("<tr><td id=\"item\">Sales Count: <b>");
        builder.append(row);
        builder.append("</b></td>");
        builder.append("<td></td><td><b>Amount: </b>");
        printValue.setDoubleValue(myTot);
        builder.append(printValue.getText());
        builder.append("<td></td><td><b>GST: </b>");
        printValue.setDoubleValue(myGst);
        builder.append(printValue.getText());
        builder.append("</td><td><b>Discount: </b>");
        printValue.setDoubleValue(myDis);
        builder.append(printValue.getText());
        builder.append("</td><td><b>Paid: </b>");
        printValue.setDoubleValue(myPay);
        builder.append(printValue.getText());
        builder.append("</td><td><b>Balance: </b>");
        printValue.setDoubleValue(myBal);
        builder.append(printValue.getText());
        builder.append("</td><td><b>Adjust Bal: </b>");
        printValue.setDoubleValue(adjBal);
        builder.append(printValue.getText());
        builder.append("</td><td><b>Total Bal: </b>");
        // Total Bal excludes adjusted balances. For example, balances of 100 and 40 with the
        // second adjusted give Balance 140, Adjust Bal 40 and Total Bal 100.
        printValue.setDoubleValue(myBal - adjBal);
        builder.append(printValue.getText());
        builder.append("</td>");

        builder.append("</tr></table>");
        builder.append("</div></body></html>");
        // The document comes from the styled kit and is installed before setText, so the HTML is
        // parsed with the A4 style sheet.
        Document doc = kit.createDefaultDocument();
        jEditorPane.setDocument(doc);
        jEditorPane.setText(builder.toString());
        // The dialog is given the home frame as its owner and centred on it.
        BillPrintDialog dialog = new BillPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, jEditorPane);
        dialog.setLocationRelativeTo(TilesAppHomeFrame.STOCK_HOME_FRAME);
        dialog.setVisible(true);

    }

    /**
     * Created in initComponents and then filled by loadToolBar and loadTableColumn.
     */
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;
}
