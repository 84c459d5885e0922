package tile.app.ui;

import java.sql.Timestamp;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Dispatchrorder;
import tile.app.model.HibernateUtil;

/**
 * <h1>DispatchOrderExistPanel</h1> Lists the dispatch orders of one sales
 * order and hands the selected dispatch order id back to the
 * DispatchedViewPanel.
 */
public class DispatchOrderExistPanel extends OrderPickPanel {

    private final Long saleId;
    private final DispatchedViewPanel dispatchedViewPanel;

    /**
     * Constructor
     *
     * @param saleId id of the sales order whose dispatch orders are shown
     * @param dispatchedViewPanel owner panel
     */
    public DispatchOrderExistPanel(Long saleId, DispatchedViewPanel dispatchedViewPanel) {
        super("Dispatch_Order",
                new Class[]{Long.class, Timestamp.class, String.class, String.class, String.class, Long.class, String.class, String.class},
                "Dispatch Id", "Created On", "Created By", "Self Dispatch", "Driver Name", "Contact No", "Vehicle Detail", "Place Name");
        this.saleId = saleId;
        this.dispatchedViewPanel = dispatchedViewPanel;
        loadDispatchOrders();
    }

    // hands the id of the selected dispatch order back to the owner panel
    @Override
    protected void selectOrder(Long disId) {
        dispatchedViewPanel.updateExistingOrder(disId);
        dispatchedViewPanel.closePopup();
    }

    // loadDispatchOrders method used for listing the dispatch orders of the sales order
    private void loadDispatchOrders() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Dispatchrorder.class);
            crit.createCriteria("salesorder", "s");
            crit.add(Restrictions.eq("s.id", saleId));
            crit.addOrder(Order.desc("createdOn"));
            for (Object obj : crit.list()) {
                Dispatchrorder order = (Dispatchrorder) obj;
                boolean self = order.getSelfDispatch() != null && order.getSelfDispatch() == 'Y';
                tableModel.addRow(new Object[]{order.getId(), order.getCreatedOn(), order.getCreatedBy(),
                    self ? "YES" : "NO", order.getDrivername(), order.getContactNo(), order.getVehicleDetail(),
                    order.getPlacename() == null ? null : order.getPlacename().getPlaceName()});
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
