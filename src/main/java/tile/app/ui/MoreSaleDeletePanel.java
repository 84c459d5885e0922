/*
 * Swing panel that lists sales orders, optionally limited to a date range, and opens pop-over
 * panels to show a customer, show an order's details, or delete the selected orders. The
 * constructor builds a toolbar above a scrolling table, and the Show button runs a Hibernate
 * criteria query that refills a ten-column model. The order id and customer id are kept in model
 * columns so the toolbar buttons can read them from the selected row and pass them to showPopup.
 * Only one pop-over is kept open at a time, and child panels receive this panel as a reference.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.jdesktop.swingx.table.TableColumnExt;

import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

public class MoreSaleDeletePanel extends JPanel {

    /**
     * Stays null until loadTableColumn runs, so loadMyData and showPopup depend on the constructor
     * having finished.
     */
    private DefaultTableModel tableModel = null;
    protected MyTable myTable = new MyTable();
    private MyWebPopOver popOver;
    private MyWebDateField fromDateField;
    private MyWebDateField toDateField;
    private MyWebButton viewBtn;
    /**
     * Set to this in defaultSettings and handed to the CustomerDisplayPanel and SalesDeletePanel
     * built in showPopup.
     */
    private MoreSaleDeletePanel myPanel;
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    /**
     * The order matters because initComponents creates toolBar and scrollPane, which
     * defaultSettings then fills.
     */
    public MoreSaleDeletePanel() {
        initComponents();
        defaultSettings();
    }

    /**
     * The toolbar is fixed at 47 pixels high and sits directly on the scroll pane, with no gap;
     * the scroll pane takes all remaining height.
     */
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();

        toolBar.setFloatable(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
                .addComponent(scrollPane));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)));

    }

    private void defaultSettings() {
        myPanel = this;
        myTable.setName("Top_Sales");
        loadToolBar();
        loadTableColumn();
    }

    private void loadToolBar() {

        // The cast works only because initComponents created toolBar as a MyWebToolBar. The
        // negative spacing packs the buttons tightly.
        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-2);

        MyWebButton custBtn = new MyWebButton("app_user.png", "app_user1.png");
        custBtn.setText("Customer Detail");
        wigToolBar.add(custBtn);
        custBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // getSelectedRow returns -1 when nothing is selected. The view index is converted
                // to a model index because sorting can reorder the view. A row whose customer name
                // is null is silently ignored.
                if (myTable.getSelectedRow() >= 0) {

                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());

                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Action code 0 makes showPopup open the customer panel for the
                            // customer id in model column 8.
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

        MyWebButton saleBtn = new MyWebButton("util_view.png", "roll_view.png");
        saleBtn.setText("Sales Detail");
        saleBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());

                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Action code 1 makes showPopup open the detail view for the order id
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

        // Toolbar order from left: the two detail buttons, a gap, From and To date fields, then
        // Show; Delete, when added, is pushed to the far end.
        wigToolBar.addSpacing(30);
        viewBtn = new MyWebButton("app_del.png", "app_del1.png");
        viewBtn.setText("Show");
        viewBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The query reads both date fields, so either field may be left empty to drop that
                // bound.
                loadMyData();
            }
        });

        fromDateField = new MyWebDateField();
        // The empty JLabel and the 6-pixel gap only offset the date field inside its group.
        GroupPanel gPanel = new GroupPanel(GroupingType.none, 6, false, new Component[]{new JLabel(), fromDateField});
        wigToolBar.add(new MyWebLabel("From Date "));
        wigToolBar.add(gPanel);

        toDateField = new MyWebDateField();
        GroupPanel gPanel1 = new GroupPanel(GroupingType.none, 6, false, new Component[]{new JLabel(), toDateField});
        wigToolBar.addSpacing(15);
        wigToolBar.add(new MyWebLabel("To Date "));
        wigToolBar.add(gPanel1);

        wigToolBar.add(viewBtn);

        // Declared final so the anonymous listener can pass this button to showPopup as the
        // pop-over anchor.
        final MyWebButton deleteBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        deleteBtn.setText("Delete");
        deleteBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Only the lead selected row is checked here; action 2 then gathers
                            // the order ids of every selected row.
                            showPopup(deleteBtn, row, (short) 2);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                }
            }
        });

        // The Delete button is added to the toolbar only when the stock-admin flag is set.
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(deleteBtn);
        }

    }

    private void loadTableColumn() {
        // Every cell is read-only. The declared column classes drive sorting and the default
        // renderers, so the money columns sort numerically and the date column sorts by date.
        tableModel = new DefaultTableModel() {

            @Override
            public boolean isCellEditable(int row, int column) {
                switch (column) {
                    default:
                        return false;
                }
            }

            @Override
            public Class getColumnClass(int col) {
                switch (col) {
                    case 1:
                        return Double.class;
                    case 2:
                        return Double.class;
                    case 3:
                    case 4:
                        return Double.class;
                    case 5:
                        return Date.class;
                    case 0:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    default:
                        return String.class;
                }
            }
        };

        tableModel.addColumn("Customer Name");
        tableModel.addColumn("Amount");
        tableModel.addColumn("Discount");
        tableModel.addColumn("Paid");
        tableModel.addColumn("Balance");
        tableModel.addColumn("Ordered Date");
        tableModel.addColumn("Guided By");
        tableModel.addColumn("Order Id");
        tableModel.addColumn("Customer Id");
        tableModel.addColumn("Bal Adjust");

        // Column order here fixes the model indices that loadMyData writes to and showPopup reads
        // from: 7 holds the order id and 8 holds the customer id.
        myTable.setModel(tableModel);
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);

        // Only the view column is hidden; the model keeps its values, so showPopup can still read
        // order ids from model column 7.
        TableColumnExt extCol = myTable.getColumnExt(7);
        extCol.setVisible(false);

        extCol = myTable.getColumnExt(7);
        extCol.setVisible(false);

        TableColumnModel model = myTable.getColumnModel();
        // The four money columns, Amount to Balance, are shown with two decimal places.
        model.getColumn(1).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(2).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
    }

    /**
     * Validates the range, queries orders and rebuilds every table row. A To date earlier than
     * From clears the table and stops before any query is made.
     */
    protected void loadMyData() {
        Date from = fromDateField.getDate();
        Date to = toDateField.getDate();
        if (from != null && to != null) {
            if (to.before(from)) {
                tableModel.setRowCount(0);
                GlobalUse.showUserInformationMessage(fromDateField, "From date is higher", JOptionPane.ERROR_MESSAGE);
                tableModel.fireTableDataChanged();
                return;
            }
        }
        Session session = null;
        try {
            // The wait cursor is reset in the finally block whether the query succeeds or fails.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            session = HibernateUtil.getSessionFactory().openSession();
            Criteria crit = session.createCriteria(Salesorder.class);
            // For date restrictions
            if (from != null && to != null) {
                // Formatting and reparsing with a day-only pattern drops the time of day. For
                // example, a date picked at 15:30 becomes midnight of that day, so two picks on
                // the same day compare equal.
                SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
                Date startDate = sf.parse(sf.format(from));
                Date endDate = sf.parse(sf.format(to));
                if (startDate.equals(endDate)) {
                    // DATE(order_date) strips the time in SQL, so equal bounds match every order
                    // placed that day.
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) = ?", startDate, StandardBasicTypes.DATE));
                } else {
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", startDate, StandardBasicTypes.DATE));
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", endDate, StandardBasicTypes.DATE));
                }
            } else if (to == null && from != null) {
                // With only one bound set, the other side of the range is open, and the raw date
                // is bound as an SQL DATE.
                crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", from, StandardBasicTypes.DATE));
            } else if (to != null && from == null) {
                crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", to, StandardBasicTypes.DATE));
            }
            // Adding orderBy attribute
            crit.addOrder(Order.desc("orderDate"));
            List<Salesorder> results = crit.list();

            // The rows are cleared before filling, so row starts at 0 and the model index matches
            // the position in the result list.
            tableModel.setNumRows(0);
            if (results != null && !results.isEmpty()) {

                int row = tableModel.getRowCount();
                for (Salesorder order : results) {
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(order.getCustomername().getName(), row, 0);
                    // Formatting to two decimals and parsing back rounds the value. For example,
                    // 10.456 becomes "10.46" and is stored as 10.46.
                    String priceVal = String.format("%.2f", order.getTotalAmount());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 1);

                    priceVal = String.format("%.2f", order.getReduction());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 2);

                    priceVal = String.format("%.2f", order.getPaid());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 3);

                    // The displayed balance is the order balance minus the shop-paid amount, where
                    // null counts as 0, floored at zero. For example, a balance of 500 with 650
                    // shop-paid gives -150, which is shown as 0.
                    double myShop = order.getShopPaid() == null ? 0.0 : order.getShopPaid();
                    double myBal = order.getBalance() - myShop;
                    if (myBal < 0.0) {
                        myBal = 0.0;
                    }
                    priceVal = String.format("%.2f", myBal);
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 4);
                    tableModel.setValueAt(order.getOrderDate(), row, 5);
                    tableModel.setValueAt(order.getGuidedBy(), row, 6);
                    tableModel.setValueAt(order.getId(), row, 7);
                    tableModel.setValueAt(order.getCustomername().getId(), row, 8);
                    // 'F' shows as NO; any other flag value shows as YES.
                    tableModel.setValueAt((order.getAdjusted() == 'F' ? "NO" : "YES"), row, 9);

                    row++;
                }
                // Fire table Data changed
                tableModel.fireTableDataChanged();
            }
        } catch (HibernateException e) {
            // Hibernate failures are reported through the home frame's notification.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } catch (ParseException e) {
        } finally {
            // This runs after errors too, so an empty table always produces the no-results
            // warning, even when the query failed.
            if (session != null) {
                session.close();
            }
            if (tableModel.getRowCount() == 0) {
                GlobalUse.showUserInformationMessage(viewBtn, "No results could be found", JOptionPane.WARNING_MESSAGE);
            }
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * The pop-over name combines the customer id, or "Add" when there is none, with the action
     * code. For example, customer 42 with action 0 gives "420", and actions 1 and 2 give "Add1"
     * and "Add2". Any open pop-over is disposed first, so at most one is kept open.
     */
    private void showPopup(Component chitComp, int row, short action) {
        String objId = "Add";
        int custId = 0;
        if (action == 0 && myTable.getModel().getValueAt(row, 8) != null) {
            objId = myTable.getModel().getValueAt(row, 8) + "";
            // The customer id is read back as text and parsed, so it must be a plain integer
            // value.
            custId = Integer.parseInt(objId);
        }
        objId = objId.concat(action + "");
        if (popOver != null) {
            popOver.dispose();
        }
        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        // The anchor button's rollover icon is reused as the pop-over icon; a non-button anchor
        // gets no icon.
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {
            case 0:
                title = "Customer Detail";
                bodyPanel = new CustomerDisplayPanel(custId, myPanel);
                break;
            case 1:
                title = "Sales Deatil";
                // The cast needs model column 7 to hold the Long that loadMyData stored from the
                // order id.
                Long l = (Long) myTable.getModel().getValueAt(row, 7);
                bodyPanel = new SalesDetailViewPanel(l, false, null);
                break;
            case 2:
                title = "Delete Sales Order";
                // The id array is sized to the selection count. Rows with no order id are skipped,
                // which leaves null entries at the end of the array.
                int[] selectedInd = myTable.getSelectedRows();
                Long[] productIds = new Long[selectedInd.length];
                int idx = 0;
                for (int i : selectedInd) {
                    int myRow = myTable.convertRowIndexToModel(i);
                    Object obj = tableModel.getValueAt(myRow, 7);
                    if (obj != null) {
                        productIds[idx] = Long.parseLong(obj.toString());
                        idx++;
                    }
                }
                bodyPanel = new SalesDeletePanel(productIds, myPanel);
                break;
            default:
                break;
        }
        // For an action code other than 0 to 2, the title stays empty and the body panel stays
        // null.
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(objId);
        popOver.setVisible(true);
        popOver.show(chitComp);

    }

    /**
     * Needs a pop-over created by showPopup; it is protected so other classes in the package can
     * close the pop-over.
     */
    protected void closePopup() {
        popOver.dispose();
    }

}
