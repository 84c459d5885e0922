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
import javax.swing.table.TableColumnModel;

import valbezo.app.component.ButtonsPanel;
import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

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
import tile.app.renderer.DecimalFormatRenderer;

/**
 * <h1>OrderExistPanel</h1> Lists the sales orders (the estimate orders for an
 * OrderViewPanel named "estimate") of a customer and/or a day, newest first,
 * and hands the selected order id back to the owner panel.
 */
public class OrderExistPanel extends JPanel {

    private final int custId;
    private final JPanel owner;
    private final Date date;
    private boolean isEstimate;
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private JScrollPane scrollPane;
    private ButtonsPanel selectPanel;

    /**
     * Constructor
     *
     * @param custId id of the customer whose orders are shown, 0 for all
     * @param owner OrderViewPanel, DispatchedViewPanel or MoreSaleHistoryPanel
     * @param date day of the orders shown, null for all days
     */
    public OrderExistPanel(int custId, JPanel owner, Date date) {
        this.custId = custId;
        this.owner = owner;
        this.date = date;
        if (owner instanceof OrderViewPanel && "estimate".equals(owner.getName())) {
            isEstimate = true;
        }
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
        myTable.setName(isEstimate ? "Estimate_Order" : "Sales_Order");
        loadTableStructure();
        loadOrders();
    }

    // hands the id of the selected order back to the owner panel
    private void selectButtonActionPerformed(ActionEvent evt) {
        if (myTable.getSelectedRow() < 0) {
            GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
            return;
        }
        Long orderId = (Long) tableModel.getValueAt(myTable.convertRowIndexToModel(myTable.getSelectedRow()), 0);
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
                    case 4:
                    case 5:
                        return Double.class;
                    case 6:
                        return Timestamp.class;
                    default:
                        return String.class;
                }
            }
        };

        tableModel.addColumn("Order Id");
        tableModel.addColumn("Customer Name");
        tableModel.addColumn("Place");
        tableModel.addColumn("Amount");
        tableModel.addColumn("Paid");
        tableModel.addColumn("Balance");
        tableModel.addColumn("Ordered Date");
        tableModel.addColumn("Guided By");
        myTable.setModel(tableModel);

        TableColumnModel model = myTable.getColumnModel();
        model.getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(5).setCellRenderer(new DecimalFormatRenderer(2));
        scrollPane.setViewportView(myTable);

        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }
}
