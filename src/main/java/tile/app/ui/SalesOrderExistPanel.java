package tile.app.ui;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.ButtonsPanel;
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
 * <h1>SalesOrderExistPanel</h1> Lists the booked (not yet delivered)
 * pre-orders, of one customer if given, and hands the selected order id back
 * to the SalesOrderViewPanel. PreOrderExistPanel shows the same list.
 */
public class SalesOrderExistPanel extends JPanel {

    private final int custId;
    private SalesOrderViewPanel orderViewPanel;
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private JScrollPane scrollPane;
    private ButtonsPanel selectPanel;

    /**
     * Constructor
     *
     * @param custId id of the customer whose booked orders are shown, 0 for all
     * @param orderViewPanel owner panel
     */
    public SalesOrderExistPanel(int custId, SalesOrderViewPanel orderViewPanel) {
        this(custId);
        this.orderViewPanel = orderViewPanel;
    }

    // builds the list; used by PreOrderExistPanel too
    SalesOrderExistPanel(int custId) {
        this.custId = custId;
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
    private void initComponents() {
        scrollPane = new JScrollPane();
        selectPanel = new ButtonsPanel();
        selectPanel.buttons.get(0).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
                .addComponent(selectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addGap(2, 2, 2)
                .addComponent(selectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(3, 3, 3)));
    }

    /**
     * Default Settings of form
     */
    private void defaultSettings() {
        myTable.setName("Booked_Order");
        loadTableStructure();
        loadBookedOrders();
    }

    private void selectButtonActionPerformed(ActionEvent evt) {
        if (myTable.getSelectedRow() < 0) {
            GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
            return;
        }
        selectOrder((Long) tableModel.getValueAt(myTable.convertRowIndexToModel(myTable.getSelectedRow()), 0));
    }

    // hands the id of the selected booked order back to the owner panel
    protected void selectOrder(Long orderId) {
        orderViewPanel.updateExistingOrder(orderId);
        orderViewPanel.closePopup();
    }

    // loadBookedOrders method used for listing the undelivered pre-orders that have items
    private void loadBookedOrders() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Appointmentorder.class);
            crit.add(Restrictions.eq("delivered", 'N'));
            crit.add(Restrictions.isNotEmpty("appointmentdetails"));
            if (custId != 0) {
                crit.createCriteria("customername", "c");
                crit.add(Restrictions.eq("c.id", custId));
            }
            crit.addOrder(Order.desc("id"));
            for (Object obj : crit.list()) {
                Appointmentorder order = (Appointmentorder) obj;
                tableModel.addRow(new Object[]{order.getId(), order.getCustomername().getName(), order.getGuidedBy(),
                    order.getCreatedOn(), order.getDeliveryDate(), order.getPaidAmount()});
            }
            tableModel.fireTableDataChanged();
            myTable.packAll();
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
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
                switch (col) {
                    case 0:
                        return Long.class;
                    case 3:
                        return Timestamp.class;
                    case 4:
                        return Date.class;
                    case 5:
                        return Double.class;
                    default:
                        return String.class;
                }
            }
        };

        tableModel.addColumn("Order Id");
        tableModel.addColumn("Customer Name");
        tableModel.addColumn("Guided By");
        tableModel.addColumn("Booked On");
        tableModel.addColumn("Delivery Date");
        tableModel.addColumn("Advance");
        myTable.setModel(tableModel);
        myTable.getColumnModel().getColumn(5).setCellRenderer(new DecimalFormatRenderer(2));
        scrollPane.setViewportView(myTable);

        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }
}
