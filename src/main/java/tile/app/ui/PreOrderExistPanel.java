package tile.app.ui;

/**
 * <h1>PreOrderExistPanel</h1> The booked pre-order list of
 * SalesOrderExistPanel, handing the selected order id back to the
 * PreOrderViewPanel.
 */
public class PreOrderExistPanel extends SalesOrderExistPanel {

    private final PreOrderViewPanel orderViewPanel;

    /**
     * Constructor
     *
     * @param custId id of the customer whose booked orders are shown, 0 for all
     * @param orderViewPanel owner panel
     */
    public PreOrderExistPanel(int custId, PreOrderViewPanel orderViewPanel) {
        super(custId);
        this.orderViewPanel = orderViewPanel;
    }

    @Override
    protected void selectOrder(Long orderId) {
        orderViewPanel.updateExistingOrder(orderId);
        orderViewPanel.closePopup();
    }
}
