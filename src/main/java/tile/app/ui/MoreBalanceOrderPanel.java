/*
 * A Swing panel that lists sales orders in a read-only table, optionally limited to a date range,
 * and opens a popover with customer or order details for the selected row. The constructor builds
 * the layout, then adds the toolbar and the table columns. The Show button runs loadMyData, which
 * queries orders through a Hibernate Criteria and refills the shared table model. The two detail
 * buttons pass the selected model row to showPopup, which keeps a single popover in the popOver
 * field and disposes the previous one before opening a new one.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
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

public class MoreBalanceOrderPanel extends JPanel {

    /**
     * Created in loadTableColumn and refilled by every loadMyData call; columns are addressed by
     * fixed index, so the column order set there must match the indexes used when filling rows and
     * in showPopup.
     */
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private MyWebPopOver popOver;
    private MyWebDateField fromDateField;
    private MyWebDateField toDateField;
    private MyWebButton viewBtn;
    /**
     * Holds this panel so that showPopup can hand it to CustomerDisplayPanel.
     */
    private MoreBalanceOrderPanel myPanel;
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    /**
     * Creates new form MoreBalanceOrderPanel
     */
    public MoreBalanceOrderPanel() {
        initComponents();
        defaultSettings();
    }

    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();

        toolBar.setFloatable(false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
                .addComponent(scrollPane)
        );
        // The toolbar keeps a fixed height of 47 pixels, and the scroll pane sits directly under
        // it with no gap and takes all remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE))
        );

    }

    private void defaultSettings() {
        myPanel = this;
        myTable.setName("Sales Order");
        loadToolBar();
        loadTableColumn();
    }

    private void loadToolBar() {

        // The cast depends on initComponents having created the toolbar as a MyWebToolBar; a
        // negative spacing packs the buttons closer together.
        final WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-2);

        final MyWebButton custBtn = new MyWebButton("app_user.png", "app_user1.png");
        custBtn.setText("Customer Detail");
        wigToolBar.add(custBtn);
        custBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selected index is in view order, so it is converted to a model index; with a
                // sorted table this still picks the clicked order. A row whose customer-name cell
                // is null does nothing and shows no message.
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(custBtn, row, (short) 0);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });

        final MyWebButton saleBtn = new MyWebButton("util_view.png", "roll_view.png");
        saleBtn.setText("Sales Detail");
        saleBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(saleBtn, row, (short) 1);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });
        wigToolBar.add(saleBtn);
        wigToolBar.addSpacing(30);

        viewBtn = new MyWebButton("app_bal.png", "app_bal1.png");
        viewBtn.setText("Show");
        viewBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadMyData();
            }
        });

        fromDateField = new MyWebDateField();
        // Each date field is wrapped with an empty label in a panel with a 6-pixel gap; either
        // field may be left empty, and loadMyData treats an empty field as an open end of the
        // range.
        GroupPanel gPanel = new GroupPanel(GroupingType.none, 6, false, new Component[]{new JLabel(), fromDateField});
        wigToolBar.add(new MyWebLabel("From Date "));
        wigToolBar.add(gPanel);

        toDateField = new MyWebDateField();
        GroupPanel gPanel1 = new GroupPanel(GroupingType.none, 6, false, new Component[]{new JLabel(), toDateField});
        wigToolBar.addSpacing(15);
        wigToolBar.add(new MyWebLabel("To Date "));
        wigToolBar.add(gPanel1);

        wigToolBar.add(viewBtn);

    }

    private void loadTableColumn() {

        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(final int row, final int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                switch (col) {
                    case 5:
                        return Timestamp.class;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 10:
                        return Double.class;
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
        tableModel.addColumn("GST");

        myTable.setModel(tableModel);
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);

        // Order Id stays in the model but is hidden from view; showPopup still reads it from the
        // model.
        TableColumnExt extCol = myTable.getColumnExt(7);
        extCol.setVisible(false);

        extCol = myTable.getColumnExt(7);
        extCol.setVisible(false);

        final TableColumnModel model = myTable.getColumnModel();
        // The money columns are drawn with two decimal places.
        model.getColumn(1).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(2).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(8).setCellRenderer(new DecimalFormatRenderer(2));

    }

    private void loadMyData() {
        Date from = fromDateField.getDate();
        Date to = toDateField.getDate();
        // A reversed range, for example from 10 March and to 5 March, clears the table and shows a
        // message without querying.
        if (from != null && to != null && to.before(from)) {
            tableModel.setRowCount(0);
            GlobalUse.showUserInformationMessage(fromDateField, "From date is higher", 0);
            tableModel.fireTableDataChanged();
            return;
        }
        Session session = null;
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            session = HibernateUtil.getSessionFactory().openSession();
            Criteria crit = session.createCriteria(Salesorder.class);

            String priceVal;
            if (from != null && to != null) {
                // Formatting to day-month-year text and parsing it back drops the time of day, so
                // two picks on the same day compare equal and produce a single DATE equality
                // filter.
                SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
                Date startDate = sf.parse(sf.format(from));
                Date endDate = sf.parse(sf.format(to));
                if (startDate.equals(endDate)) {
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) = ?", startDate, StandardBasicTypes.DATE));
                } else {
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", startDate, StandardBasicTypes.DATE));
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", endDate, StandardBasicTypes.DATE));
                }
            } else if (to == null && from != null) {
                // With only one end given, the raw date is bound as a DATE parameter and compared
                // against the day part of order_date.
                crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", from, StandardBasicTypes.DATE));
            } else if (to != null && from == null) {
                crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", to, StandardBasicTypes.DATE));
            }
            // Newest orders come first.
            crit.addOrder(Order.desc("orderDate"));
            List<Salesorder> results = crit.list();
            // The model is emptied before filling, so the row counter below starts at 0 and
            // increases by one per order.
            tableModel.setNumRows(0);
            if (results != null && !results.isEmpty()) {
                int row = tableModel.getRowCount();
                for (Salesorder order : results) {
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(order.getCustomername().getName(), row, 0);
                    // Formatting to two decimals and parsing back rounds each amount; for example,
                    // 99.999 becomes "100.00" and then 100.0.
                    priceVal = String.format("%.2f", order.getTotalAmount());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 1);
                    priceVal = String.format("%.2f", order.getReduction());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 2);
                    priceVal = String.format("%.2f", order.getPaid());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 3);
                    // The shown balance is the stored balance minus the shop payment, with a
                    // missing shop payment taken as 0 and the result floored at 0; for example,
                    // balance 500 and shop payment 650 give -150, which is shown as 0.
                    double myShop = order.getShopPaid() == null ? 0 : order.getShopPaid();
                    double myBal = order.getBalance() - myShop;
                    if (myBal < 0) {
                        myBal = 0;
                    }
                    priceVal = String.format("%.2f", myBal);
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 4);
                    tableModel.setValueAt(order.getOrderDate(), row, 5);
                    tableModel.setValueAt(order.getGuidedBy(), row, 6);
                    tableModel.setValueAt(order.getId(), row, 7);
                    tableModel.setValueAt(order.getCustomername().getId(), row, 8);
                    // Only the character 'F' shows as NO; any other value shows as YES.
                    tableModel.setValueAt(order.getAdjusted() == 'F' ? "NO" : "YES", row, 9);
                    tableModel.setValueAt(order.getGst() == null ? 0 : order.getGst(), row, 10);
                    row++;
                }
                tableModel.fireTableDataChanged();
            }
        } catch (HibernateException e) {
            // Query failures are passed to the application's notification display; the table has
            // already been cleared only if the failure happened after the query returned.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } catch (ParseException ex) {
            // dates are re-parsed from their own formatted text, so this is ignored
        } finally {
            // These steps run on every path, so the session is always closed and the wait cursor
            // always restored. The "no results" message also appears after a failed query that
            // left the table empty.
            if (session != null) {
                session.close();
            }
            if (tableModel.getRowCount() == 0) {
                GlobalUse.showUserInformationMessage(viewBtn, "No results could be found", 2);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Builds the popover body for the given model row: action 0 shows the customer from column 8,
     * action 1 shows the order whose id is in hidden column 7.
     */
    private void showPopup(Component chitComp, int row, short action) {
        // The popover name combines a key with the action digit; for example, customer 42 with
        // action 0 gives "420", while action 1 keeps the default and gives "Add1".
        String objId = "Add";
        int custId = 0;
        if (action == 0 && myTable.getModel().getValueAt(row, 8) != null) {
            // The customer id is read back through its string form; if the cell is empty, custId
            // stays 0.
            objId = myTable.getModel().getValueAt(row, 8) + "";
            custId = Integer.parseInt(objId);
        }
        objId = objId.concat(action + "");
        // Only one popover is kept open; the previous one is disposed before a new one replaces it
        // in the field.
        if (popOver != null) {
            popOver.dispose();
        }
        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        // The popover reuses the button's rollover icon as its own icon.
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
                // The cast requires the hidden Order Id cell to hold a Long, which is what
                // loadMyData stores from the order id.
                Long l = (Long) myTable.getModel().getValueAt(row, 7);
                bodyPanel = new SalesDetailViewPanel(l, false, null);
                break;
        }
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(objId);
        popOver.setVisible(true);
        // The popover is positioned by the component that triggered it.
        popOver.show(chitComp);
    }

    /**
     * Disposes the popover most recently opened by showPopup; it is protected so that code outside
     * this class, such as the customer panel that was given this panel, can close it.
     */
    protected void closePopup() {
        popOver.dispose();
    }
}
