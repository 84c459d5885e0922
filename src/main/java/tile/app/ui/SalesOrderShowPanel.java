/*
 * Lists one customer's sales orders, oldest order date first, in a read-only table filled once at
 * construction. defaultSettings builds the seven-column model before loadProductDetails queries
 * Hibernate and adds one row per order. The order of those two calls matters, because the loader
 * writes into the model the builder creates. Amounts are rounded to two decimals before they are
 * stored. A Hibernate failure ends in a notification, with the table left holding whatever rows
 * were added before it.
 */
package tile.app.ui;

import java.awt.Graphics;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

/**
 * <h1>SalesOrderShowPanel</h1> Shows the sales orders of one customer in a
 * table, ordered by order date.
 */
public class SalesOrderShowPanel extends JPanel {

    /**
     * Customer id, matched against the joined customername association in loadProductDetails.
     */
    private Integer empId;
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private JScrollPane scrollPane;

    /**
     * Constructor
     *
     * @param empId id of the customer whose orders are shown
     */
    public SalesOrderShowPanel(Integer empId) {
        this.empId = empId;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    /**
     * Initialize All Components using with this panel
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        scrollPane = new JScrollPane();
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
                .addGap(3, 3, 3)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addGap(3, 3, 3)));
    }

    /**
     * Default Settings of form
     */
    private void defaultSettings() {
        myTable.setName("Sales_Order");
        loadTableStructure();
        loadProductDetails();
    }

    /**
     * The Criteria query joins customername under alias c, filters on its id and orders by
     * orderDate ascending. Each order becomes one row with customer name, four amounts, order date
     * and guide.
     */
    private void loadProductDetails() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Salesorder.class);
            crit.createCriteria("customername", "c");
            crit.add(Restrictions.eq("c.id", empId));
            crit.addOrder(Order.asc("orderDate"));
            List<Salesorder> salesList = crit.list();
            // An empty or null result leaves the table without rows and skips the scrolling and
            // packing steps.
            if (salesList != null && !salesList.isEmpty()) {
                int row = 0;
                for (Salesorder order : salesList) {
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(order.getCustomername().getName(), row, 0);
                    // Each amount is rounded by formatting and then parsing: 1234.5678 becomes the
                    // string "1234.57" and is stored as the Double 1234.57, matching the Double
                    // class of columns 1 to 4.
                    String priceVal = String.format("%.2f", order.getTotalAmount());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 1);
                    priceVal = String.format("%.2f", order.getReduction());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 2);
                    priceVal = String.format("%.2f", order.getPaid());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 3);
                    priceVal = String.format("%.2f", order.getBalance());
                    tableModel.setValueAt(Double.parseDouble(priceVal), row, 4);
                    tableModel.setValueAt(order.getOrderDate(), row, 5);
                    tableModel.setValueAt(order.getGuidedBy(), row, 6);
                    row++;
                }
                // Horizontal scrolling and column packing are applied only after all rows are in.
                tableModel.fireTableDataChanged();
                myTable.setHorizontalScrollEnabled(true);
                myTable.packAll();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            // The session is closed whether or not the query succeeded.
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * <h1>loadTableStructure</h1> Initialize JTable column thru JTable Model
     */
    private void loadTableStructure() {
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                // Columns 1 to 4 are the Double amounts and column 5 is the order Date. Columns 0
                // and 6, name and guide, fall through to String.
                switch (col) {
                    case 1: {
                        return Double.class;
                    }
                    case 2: {
                        return Double.class;
                    }
                    case 3:
                    case 4: {
                        return Double.class;
                    }
                    case 5: {
                        return Date.class;
                    }
                    default: {
                        return String.class;
                    }
                }
            }
        };

        // The order of these columns fixes the indices 0 to 6 that loadProductDetails writes.
        tableModel.addColumn("Customer Name");
        tableModel.addColumn("Amount");
        tableModel.addColumn("Discount");
        tableModel.addColumn("Paid");
        tableModel.addColumn("Balance");
        tableModel.addColumn("Ordered Date");
        tableModel.addColumn("Guided By");
        myTable.setModel(tableModel);

        TableColumnModel model = myTable.getColumnModel();
        model.getColumn(1).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(2).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        scrollPane.setViewportView(myTable);

        TableRowUtilities.addNumberColumn(myTable, 1, true);

    }
}
