/*
 * Lists the appointment orders of one customer in a read-only table, newest ledger time first.
 * Each row shows the time, who guided the visit, whether the order was delivered, and the paid
 * amount. The constructor lays out the scroll pane first. Then loadTableStructure installs the
 * model, and loadVisitDetails fills it from Hibernate, in that order. A query failure is shown
 * through the home frame's notification, and the session is always closed.
 */
package tile.app.ui;

import java.awt.Graphics;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Appointmentorder;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

/**
 * Shows the register entries (visits) of one customer, newest first.
 */
public class CustomerVisitPanel extends JPanel {

    /**
     * Id of the customer whose orders are listed; matched through the customername join.
     */
    private final int custId;
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private JScrollPane scrollPane;

    public CustomerVisitPanel(int custId) {
        this.custId = custId;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        scrollPane = new JScrollPane();
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Preferred size of the scroll pane is 500 by 252 with a 3-pixel margin, growing to fill
        // the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addGap(3, 3, 3)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addGap(3, 3, 3)));
    }

    private void defaultSettings() {
        // The table is named before the model is installed and the rows are loaded.
        myTable.setName("Customer_Visit");
        loadTableStructure();
        loadVisitDetails();
    }

    private void loadVisitDetails() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Appointmentorder.class);
            // Inner join under alias "c" restricts rows to this customer; orders without a
            // customer are never returned.
            crit.createCriteria("customername", "c");
            crit.add(Restrictions.eq("c.id", custId));
            // Descending order puts the latest ledger time in the first row.
            crit.addOrder(Order.desc("ledgerDtime"));
            List visitList = crit.list();
            for (Object o : visitList) {
                Appointmentorder order = (Appointmentorder) o;
                // The flag is a nullable Character; only 'Y' shows "Yes", while null or any other
                // value shows "No".
                Character delivered = order.getDelivered();
                // Values follow the four columns declared in loadTableStructure, with the
                // timestamp first and the amount last.
                tableModel.addRow(new Object[]{
                    order.getLedgerDtime(),
                    order.getGuidedBy(),
                    delivered != null && delivered == 'Y' ? "Yes" : "No",
                    order.getPaidAmount()});
            }
            // Sends one final refresh once all rows have been appended.
            tableModel.fireTableDataChanged();
            myTable.setHorizontalScrollEnabled(true);
            myTable.packAll();
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    private void loadTableStructure() {
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                // Column 0 is typed as Timestamp and column 3 as Double so they sort by value; for
                // example column 2 (Delivered) is a String.
                switch (col) {
                    case 0:
                        return Timestamp.class;
                    case 3:
                        return Double.class;
                    default:
                        return String.class;
                }
            }
        };
        tableModel.addColumn("Day Time");
        tableModel.addColumn("Guided By");
        tableModel.addColumn("Delivered");
        tableModel.addColumn("Paid Amount");
        myTable.setModel(tableModel);
        // Paid amount is rendered with 2 decimals.
        myTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }
}
