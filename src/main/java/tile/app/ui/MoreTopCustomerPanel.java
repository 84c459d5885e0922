/*
 * Lists customers ranked by the total amount of their sales orders, optionally limited to a date
 * range, and opens a pop-over with the selected customer's details or sales orders. The
 * constructor builds a toolbar and a read-only table. The Show button runs a Hibernate criteria
 * query that groups sales orders by customer name and id, then refills the table. The two detail
 * buttons read the hidden customer id of the selected row and call showPopup, which holds the
 * current pop-over in popOver so that closePopup can dispose it later.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.jdesktop.swingx.table.TableColumnExt;

import tile.app.entity.Customername;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

public class MoreTopCustomerPanel extends JPanel {

    /**
     * Created in loadTableColumn with seven columns; the last one holds the customer id and is
     * hidden from view.
     */
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    /**
     * The pop-over last opened by showPopup; it stays null until the first one is shown, and each
     * new one replaces and disposes the previous one.
     */
    private MyWebPopOver popOver;
    private MyWebDateField fromDateField;
    private MyWebDateField toDateField;
    private MyWebButton viewBtn;
    /**
     * Set to this panel in defaultSettings and passed to CustomerDisplayPanel when the customer
     * detail pop-over is built.
     */
    private MoreTopCustomerPanel myPanel;
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    public MoreTopCustomerPanel() {
        // initComponents must run first, because loadToolBar casts the toolbar it creates and
        // loadTableColumn puts the table into its scroll pane.
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Draws the shared background through GlobalUse; super.paintComponent is not called.
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();
        
        toolBar.setFloatable(false);
        
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
                .addComponent(scrollPane)
        );
        // The toolbar keeps a fixed height of 47 px with no gap below it, and the scroll pane
        // stretches to fill the remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)
                )
        );
    }

    private void defaultSettings() {
        myPanel = this;
        
        myTable.setName("Top_Customers");
        
        loadToolBar();
        loadTableColumn();
    }

    private void loadToolBar() {
        // The cast depends on the toolbar created in initComponents being a WebToolBar.
        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-2);

        MyWebButton custBtn = new MyWebButton("app_user.png", "app_user1.png");
        custBtn.setText("Customer Detail");
        
        wigToolBar.add(custBtn);

        custBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // The view index is mapped to the model index so that sorting the table still
                // selects the right data row. Rows whose name cell is null are ignored without a
                // message, and action 1 opens the customer detail pop-over.
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(custBtn, row, (short) 1);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });

        MyWebButton saleBtn = new MyWebButton("util_view.png", "roll_view.png");
        saleBtn.setText("Sales Order");
        
        saleBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Same selection checks as the customer button, but action 2 opens the sales order
                // pop-over.
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(saleBtn, row, (short) 2);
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

        viewBtn = new MyWebButton("app_user.png", "app_user1.png");
        viewBtn.setText("Show");

        // Each click runs the query again with the current dates and replaces the table contents.
        viewBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadMyData();
            }
        });

        fromDateField = new MyWebDateField();
        // Each date field is wrapped with an empty label and a 6 px gap before being added to the
        // toolbar.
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
        tableModel = new javax.swing.table.DefaultTableModel() {
            @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
                @Override
                public Class getColumnClass(int col) {
                    // Columns 1 to 4 report Double and column 5 reports Integer, so they sort as
                    // numbers; the name and hidden id columns report String.
                    switch (col) {
                        case 1:
                            return Double.class;
                        case 2:
                            return Double.class;
                        case 3:
                        case 4:
                            return Double.class;
                        case 5:
                            return Integer.class;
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
        tableModel.addColumn("Sales Count");
        tableModel.addColumn("Customer Id");

        myTable.setModel(tableModel);

        scrollPane.setViewportView(myTable);

        TableRowUtilities.addNumberColumn(myTable, 1, true);

        // The id column is only hidden, so it stays in the model, where showPopup reads it at
        // index 6.
        TableColumnExt extCol1 = myTable.getColumnExt(6);
        extCol1.setVisible(false);

        TableColumnModel model = myTable.getColumnModel();
        // The four money columns are shown with two decimal places.
        model.getColumn(1).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(2).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
    }

    private void loadMyData() {
        Date from = fromDateField.getDate();
        Date to = toDateField.getDate();
        
        // A reversed range, for example from 10-05 to 09-05, clears the table, shows a warning and
        // skips the query.
        if (from != null && to != null && to.before(from)) {
            tableModel.setRowCount(0);
            GlobalUse.showUserInformationMessage(fromDateField, "From date is higher", 0);
            tableModel.fireTableDataChanged();
            return;
        }

        Session session = null;
        
        try {
            // The wait cursor is reset to the default in the finally block, whatever path the
            // method takes.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            session = HibernateUtil.getSessionFactory().openSession();

            Criteria crit = session.createCriteria(Customername.class);
            // The join on salesorders under alias s is an inner join by default, so customers with
            // no sales orders never appear in the results.
            crit.createCriteria("salesorders", "s");

            ProjectionList plist = Projections.projectionList();
            plist.add(Projections.groupProperty("name"));

            if (from != null && to != null) {
                // Formatting and parsing through dd-MM-yyyy drops the time of day, so 09:00 and
                // 17:30 on the same day compare as equal.
                SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
                Date startDate = sf.parse(sf.format(from));
                Date endDate = sf.parse(sf.format(to));

                // A single day uses an equality test on DATE(order_date). Otherwise both bounds
                // are inclusive and take the original from and to values.
                if (startDate.equals(endDate)) {
                    crit.add(Restrictions.sqlRestriction("DATE(order_date) = ?", startDate, StandardBasicTypes.DATE));
                } else {
                    crit.add(Restrictions.sqlRestriction(
                            "DATE(order_date) >= ?", from, StandardBasicTypes.DATE));

                    crit.add(Restrictions.sqlRestriction(
                            "DATE(order_date) <= ?", to, StandardBasicTypes.DATE));
                }
            } else if (to == null && from != null) {
                crit.add(Restrictions.sqlRestriction(
                        "DATE(order_date) >= ?", from, StandardBasicTypes.DATE));
            } else if (to != null && from == null) {
                crit.add(Restrictions.sqlRestriction(
                        "DATE(order_date) <= ?", to, StandardBasicTypes.DATE));
            }

            // The order of the projections fixes the indexes in each result row: 0 name, 1 total,
            // 2 reduction, 3 paid, 4 balance, 5 shopPaid, 6 count, 7 id. The alias tot lets the
            // results be sorted by total, highest first.
            plist.add(Projections.alias(Projections.sum("s.totalAmount"), "tot"));
            plist.add(Projections.sum("s.reduction"));
            plist.add(Projections.sum("s.paid"));
            plist.add(Projections.sum("s.balance"));
            plist.add(Projections.sum("s.shopPaid"));
            plist.add(Projections.count("id"));
            plist.add(Projections.groupProperty("id"));

            crit.setProjection(plist);
            crit.addOrder(Order.desc("tot"));

            List<Object[]> results = crit.list();

            tableModel.setNumRows(0);
            if (results != null && !results.isEmpty()) {
                // The count is always 0 here after the reset above, so rows are filled from the
                // top.
                int row = tableModel.getRowCount();
                for (Object order[] : results) {
                    tableModel.addRow(new Vector());
                    
                    tableModel.setValueAt(order[0], row, 0);
                    
                    // Rounds to two decimals by formatting and parsing again, so 1234.567 becomes
                    // 1234.57.
                    String priceVal = String.format("%.2f", order[1]);
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 1);
                    
                    priceVal = String.format("%.2f", order[2]);
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 2);
                    
                    priceVal = String.format("%.2f", order[3]);
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 3);
                    
                    // The Balance column shows the balance sum minus the shopPaid sum, floored at
                    // zero; for example, 500.0 minus 650.0 gives -150, which is shown as 0.
                    double myBal = (Double) order[4] - (Double) order[5];
                    if (myBal < 0.0) myBal = 0;
                    
                    priceVal = String.format("%.2f", myBal);
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 4);
                    
                    // The count is taken over joined rows, so it gives the number of sales orders
                    // for the customer in the range.
                    tableModel.setValueAt(order[6], row, 5);
                    tableModel.setValueAt(order[7], row, 6);

                    row++;
                }
                tableModel.fireTableDataChanged();
            }

        } catch (HibernateException e) {

            // The return still runs the finally block, so the session is closed and the
            // empty-result message can still appear.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);

            return;
        } catch (ParseException ex) {
            // A parse failure is only logged. Since the table was not yet cleared, the rows from
            // the previous run remain.
            Logger.getLogger(MoreTopCustomerPanel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (session != null) {
                session.close();
            }
            // Runs after every path, including the error paths, whenever the table ends up empty.
            if (tableModel.getRowCount() == 0) GlobalUse.showUserInformationMessage(viewBtn, "No results could be found", 2);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    private void showPopup(Component chitComp, int row, short action) {
        // objId becomes the customer id followed by the action digit and is used as the pop-over's
        // name; for example, id 42 with action 2 gives 422. Without an id, it is Add followed by
        // the action digit and custId stays 0.
        String objId = "Add";
        int custId = 0;
        
        if (action > 0 && myTable.getModel().getValueAt(row, 6) != null) {
            objId = myTable.getModel().getValueAt(row, 6) + "";
            custId = Integer.parseInt(objId);
        }
        
        objId = objId.concat(action + "");

        // Disposing the previous pop-over keeps only one open at a time.
        if (popOver != null) {
            popOver.dispose();
        }

        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            // The button's rollover icon is reused as the pop-over's icon.
            icon = but.getRolloverIcon();
        }

        switch (action) {
            case 1:
                title = "Customer Detail";
                bodyPanel = new CustomerDisplayPanel(custId, myPanel);
                break;
            case 2:
                title = "Sales Order";
                bodyPanel = new SalesOrderShowPanel(custId);
                break;
            // Any other action value leaves the title empty and the body panel null.
            default:
                break;
        }

        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);

        popOver.setName(objId);

        popOver.setVisible(true);
        // The pop-over is made visible and then anchored to the button that opened it.
        popOver.show(chitComp);
    }

    protected void closePopup() {
        // Disposes the pop-over that showPopup most recently created.
        popOver.dispose();
    }

}
