package tile.app.ui;

import java.sql.Timestamp;
import java.util.Date;

import javax.swing.JPanel;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;

import tile.app.entity.Customername;
import tile.app.entity.Esalesorder;
import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;

/**
 * <h1>OrderExistPanel</h1> Lists the sales orders (the estimate orders for an
 * OrderViewPanel named "estimate") of a customer and/or a day, newest first,
 * and hands the selected order id back to the owner panel.
 */
public class OrderExistPanel extends OrderPickPanel {

    private final int custId;
    private final JPanel owner;
    private final Date date;
    private final boolean isEstimate;

    /**
     * Constructor
     *
     * @param custId id of the customer whose orders are shown, 0 for all
     * @param owner OrderViewPanel, DispatchedViewPanel or MoreSaleHistoryPanel
     * @param date day of the orders shown, null for all days
     */
    public OrderExistPanel(int custId, JPanel owner, Date date) {
        super("Sales_Order",
                new Class[]{Long.class, String.class, String.class, Double.class, Double.class, Double.class, Timestamp.class, String.class},
                "Order Id", "Customer Name", "Place", "Amount", "Paid", "Balance", "Ordered Date", "Guided By");
        this.custId = custId;
        this.owner = owner;
        this.date = date;
        isEstimate = owner instanceof OrderViewPanel && "estimate".equals(owner.getName());
        if (isEstimate) {
            myTable.setName("Estimate_Order");
        }
        loadOrders();
    }

    // hands the id of the selected order back to the owner panel
    @Override
    protected void selectOrder(Long orderId) {
        if (owner instanceof OrderViewPanel) {
            OrderViewPanel panel = (OrderViewPanel) owner;
            if (isEstimate) {
                panel.updateExistingEstimateOrder(orderId);
            } else {
                panel.updateExistingOrder(orderId);
            }
            panel.closePopup();
        } else if (owner instanceof DispatchedViewPanel) {
            ((DispatchedViewPanel) owner).loadMyData(true, orderId);
        } else if (owner instanceof MoreSaleHistoryPanel) {
            MoreSaleHistoryPanel panel = (MoreSaleHistoryPanel) owner;
            panel.updateExistingOrder(orderId);
            panel.closePopup();
        }
    }

    // loadOrders method used for listing the orders of the customer and/or day
    private void loadOrders() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(isEstimate ? Esalesorder.class : Salesorder.class);
            if (custId != 0) {
                crit.createCriteria("customername", "c");
                crit.add(Restrictions.eq("c.id", custId));
            }
            if (date != null) {
                crit.add(Restrictions.sqlRestriction("DATE({alias}.order_date) = ?", date, StandardBasicTypes.DATE));
            }
            crit.addOrder(Order.desc("orderDate"));
            for (Object obj : crit.list()) {
                if (isEstimate) {
                    Esalesorder order = (Esalesorder) obj;
                    addOrderRow(order.getId(), order.getCustomername(), order.getTotalAmount(), order.getPaid(),
                            order.getBalance(), order.getOrderDate(), order.getGuidedBy());
                } else {
                    Salesorder order = (Salesorder) obj;
                    addOrderRow(order.getId(), order.getCustomername(), order.getTotalAmount(), order.getPaid(),
                            order.getBalance(), order.getOrderDate(), order.getGuidedBy());
                }
            }
            tableModel.fireTableDataChanged();
            myTable.packAll();
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    private void addOrderRow(Long id, Customername cust, Double amount, Double paid, Double balance,
            Date orderDate, String guidedBy) {
        tableModel.addRow(new Object[]{id, cust.getName(), cust.getPlacename().getPlaceName(),
            amount, paid, balance, orderDate, guidedBy});
    }
}
