package tile.app.ui;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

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

import tile.app.entity.Dispatchrorder;
import tile.app.model.HibernateUtil;

/**
 * <h1>DispatchOrderExistPanel</h1> Lists the dispatch orders of one sales
 * order and hands the selected dispatch order id back to the
 * DispatchedViewPanel.
 */
public class DispatchOrderExistPanel extends JPanel {

    private final Long saleId;
    private final DispatchedViewPanel dispatchedViewPanel;
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private JScrollPane scrollPane;
    private ButtonsPanel selectPanel;

    /**
     * Constructor
     *
     * @param saleId id of the sales order whose dispatch orders are shown
     * @param dispatchedViewPanel owner panel
     */
    public DispatchOrderExistPanel(Long saleId, DispatchedViewPanel dispatchedViewPanel) {
        this.saleId = saleId;
        this.dispatchedViewPanel = dispatchedViewPanel;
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
        myTable.setName("Dispatch_Order");
        loadTableStructure();
        loadDispatchOrders();
    }

    // hands the id of the selected dispatch order back to the owner panel
    private void selectButtonActionPerformed(ActionEvent evt) {
        if (myTable.getSelectedRow() < 0) {
            GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
            return;
        }
        Long disId = (Long) tableModel.getValueAt(myTable.convertRowIndexToModel(myTable.getSelectedRow()), 0);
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
                    case 5:
                        return Long.class;
                    case 1:
                        return Timestamp.class;
                    default:
                        return String.class;
                }
            }
        };

        tableModel.addColumn("Dispatch Id");
        tableModel.addColumn("Created On");
        tableModel.addColumn("Created By");
        tableModel.addColumn("Self Dispatch");
        tableModel.addColumn("Driver Name");
        tableModel.addColumn("Contact No");
        tableModel.addColumn("Vehicle Detail");
        tableModel.addColumn("Place Name");
        myTable.setModel(tableModel);
        scrollPane.setViewportView(myTable);

        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }
}
