package tile.app.ui;

import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Appointmentorder;
import tile.app.model.HibernateUtil;

/**
 * <h1>SalesOrderExistPanel</h1> Lists the booked (not yet delivered)
 * pre-orders, of one customer if given, and hands the selected order id back
 * to the SalesOrderViewPanel. PreOrderExistPanel shows the same list.
 */
public class SalesOrderExistPanel extends OrderPickPanel {

    private final int custId;
    private SalesOrderViewPanel orderViewPanel;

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
        super("Booked_Order",
                new Class[]{Long.class, String.class, String.class, Timestamp.class, Date.class, Double.class},
                "Order Id", "Customer Name", "Guided By", "Booked On", "Delivery Date", "Advance");
        this.custId = custId;
        loadBookedOrders();
    }

    // hands the id of the selected booked order back to the owner panel
    @Override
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
}
