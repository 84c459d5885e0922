/*
 * Lists the given sales orders, or estimate orders when the parent is a MoreEsaleDeletePanel, as
 * rows of customer name, amount and a pre-checked checkbox, and deletes the checked ones.
 * loadCompanies builds one row per id from the database and stores each order id in its checkbox's
 * name. The Delete handler reads those names back and deletes every selected order in one
 * transaction, then has the parent reload its data and close the popup. Cancel and delete cast the
 * parent to MoreSaleDeletePanel or MoreEsaleDeletePanel, so it must be one of those two types.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

import tile.app.entity.Esalesorder;
import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;

public class SalesDeletePanel extends JPanel {

    /**
     * Parent panel, refreshed and closed after a delete and closed on cancel.
     */
    private final JPanel orderViewPanel;
    /**
     * One row per order id, filled by loadCompanies and scanned for checked boxes on delete.
     */
    private GroupPanel[] gPanel;
    private final Long[] orderIds;
    /**
     * True when the parent is an estimate delete panel; it makes both loading and deleting use
     * Esalesorder instead of Salesorder.
     */
    private boolean isEstimate;
    private JButton cancelButton;
    private JButton deleteButton;
    private JScrollPane jScrollPane1;

    public SalesDeletePanel(Long[] orderIds, JPanel orderViewPanel) {
        this.orderViewPanel = orderViewPanel;
        this.orderIds = orderIds;
        // The mode is fixed here, before initComponents and defaultSettings load the rows.
        if (orderViewPanel instanceof MoreEsaleDeletePanel) {
            isEstimate = true;
        }
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        cancelButton = new MyWebButton();
        deleteButton = new MyWebButton();

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jScrollPane1)
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(0, 312, Short.MAX_VALUE)
                                        .addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, 0)
                                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
        );
        // The list has a fixed height of 170 pixels, with the buttons 2 pixels below it; the
        // flexible container gap above takes any extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton)))
        );
    }

    /**
     * Only closes the parent's popup; nothing is deleted.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        if (!isEstimate) {
            MoreSaleDeletePanel panel = (MoreSaleDeletePanel) this.orderViewPanel;
            panel.closePopup();
        } else {
            MoreEsaleDeletePanel panel = (MoreEsaleDeletePanel) this.orderViewPanel;
            panel.closePopup();
        }
    }

    /**
     * Does nothing when no rows were built. Otherwise it collects the ids of checked rows; when
     * none are checked it shows a message next to the button instead of opening a session.
     */
    private void deleteButtonActionPerformed(ActionEvent evt) {

        if (gPanel != null) {
            ArrayList<Long> deleteIds = new ArrayList<>();
            int saleDelCount = 0;
            for (GroupPanel gp : gPanel) {
                // The checkbox is a direct child of each row panel, so a flat scan of
                // getComponents finds it.
                for (Component com1 : gp.getComponents()) {
                    if (com1 instanceof MyWebCheckBox) {
                        MyWebCheckBox checkIt = (MyWebCheckBox) com1;
                        if (checkIt.isSelected()) {
                            // The checkbox name holds the order id set in loadCompanies, e.g. "42"
                            // parses to 42L.
                            deleteIds.add(Long.parseLong(checkIt.getName()));
                            saleDelCount++;
                        }
                    }
                }
            }

            if (saleDelCount != 0) {
                Session session = null;
                Transaction tx = null;
                try {
                    session = HibernateUtil.getSession();
                    // All deletes share one transaction, so if any get or delete throws, the
                    // rollback in the catch undoes every deletion in this batch.
                    tx = session.beginTransaction();
                    for (Long delId : deleteIds) {
                        if (isEstimate) {
                            Esalesorder delObject = (Esalesorder) session.get(Esalesorder.class, delId);
                            session.delete(delObject);
                        } else {
                            Salesorder delObject = (Salesorder) session.get(Salesorder.class, delId);
                            session.delete(delObject);
                        }
                    }
                    tx.commit();

                    String msg;
                    if (!isEstimate) {
                        MoreSaleDeletePanel panel = (MoreSaleDeletePanel) this.orderViewPanel;
                        // The parent reloads its list before the popup closes, so the deleted
                        // orders no longer appear in it.
                        panel.loadMyData();
                        panel.closePopup();
                        msg = "sales order has been deleted";
                    } else {
                        MoreEsaleDeletePanel panel = (MoreEsaleDeletePanel) this.orderViewPanel;
                        panel.loadMyData();
                        panel.closePopup();
                        msg = "estimated order has been deleted";
                    }
                    // The message shows the id list in bold; ids 12 and 15 give "<b>[12, 15]</b>
                    // sales order has been deleted".
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                            "<b>" + deleteIds + "</b> " + msg, 1);
                } catch (Exception e) {
                    // tx is null when opening the session or beginning the transaction failed,
                    // leaving nothing to roll back.
                    if (tx != null) {
                        tx.rollback();
                    }
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e,
                            ((isEstimate) ? "Estimated order" : "Sales order")
                            .concat(" delete has not been done"), 0);
                } finally {
                    HibernateUtil.close(session);
                }
            } else {
                GlobalUse.showUserInformationMessage(deleteButton, "Select atleast one delete option", 2);
            }
        }
    }

    private void defaultSettings() {
        jScrollPane1.setBorder(BorderFactory.createEmptyBorder());
        loadCompanies();
    }

    /**
     * Builds one row per order id within one session: a read-only customer name, a read-only
     * amount, a spacer label and a checkbox checked by default. The list is shown under a Customer
     * Name / Amount / Delete header only when at least one row was built. A HibernateException is
     * shown as a notification.
     */
    private void loadCompanies() {
        if (this.orderIds != null) {
            // Sized to the number of ids; ind advances once for each order loaded.
            gPanel = new GroupPanel[this.orderIds.length];
            int ind = 0;
            Session session = null;
            try {
                session = HibernateUtil.getSession();

                for (Long id : orderIds) {
                    if (isEstimate) {
                        Esalesorder sale = (Esalesorder) session.get(Esalesorder.class, id);
                        MyWebTextField pCode = new MyWebTextField();
                        pCode.setText(sale.getCustomername().getName() + "");
                        pCode.setEditable(false);
                        MyWebTextField product = new MyWebTextField();
                        product.setText(String.format("%.2f", sale.getTotalAmount()));
                        product.setEditable(false);
                        GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3,
                                true, pCode, product);
                        double bal = sale.getBalance();
                        // A positive balance is added after the total: a total of 1200 with a
                        // balance of 300 shows "1200.00", a tab, then "Bal: 300.00". Otherwise
                        // only the total shows.
                        if (bal > 0) {
                            product.setText(String.format("%.2f\t%s%.2f", sale.getTotalAmount(), "Bal: ", sale.getBalance()));
                        }
                        MyWebCheckBox check = new MyWebCheckBox();
                        check.setName(sale.getId() + "");
                        check.setSelected(true);
                        gPanel[ind] = new GroupPanel(GroupingType.fillFirst, 6,
                                true, compPanel, new JLabel("  "), check);
                        gPanel[ind].setMargin(0, 7, 0, 7);
                        ind++;
                    } else {
                        Salesorder sale = (Salesorder) session.get(Salesorder.class, id);
                        MyWebTextField pCode = new MyWebTextField();
                        pCode.setText(sale.getCustomername().getName() + "");
                        pCode.setEditable(false);
                        MyWebTextField product = new MyWebTextField();
                        product.setText(String.format("%.2f", sale.getTotalAmount()));
                        product.setEditable(false);
                        GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3,
                                true, pCode, product);
                        // Same row layout and balance rule as the estimate branch, built from a
                        // Salesorder.
                        double bal = sale.getBalance();
                        if (bal > 0) {
                            product.setText(String.format("%.2f\t%s%.2f", sale.getTotalAmount(), "Bal: ", sale.getBalance()));
                        }
                        MyWebCheckBox check = new MyWebCheckBox();
                        check.setName(sale.getId() + "");
                        check.setSelected(true);
                        gPanel[ind] = new GroupPanel(GroupingType.fillFirst, 6,
                                true, compPanel, new JLabel("  "), check);
                        gPanel[ind].setMargin(0, 7, 0, 7);
                        ind++;
                    }
                }
                // ind is zero for an empty id array, which leaves the scroll pane empty.
                if (ind != 0) {
                    GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3, true,
                            new MyWebLabel("Customer Name"), new MyWebLabel("Amount"));
                    GroupPanel hPanel = new GroupPanel(GroupingType.fillFirst, 6, true, compPanel,
                            new MyWebLabel("Delete"));
                    hPanel.setMargin(0, 0, 0, 3);
                    GroupPanel rPanel = new GroupPanel(6, false, this.gPanel);
                    // Header and rows are stacked in one vertical panel so they scroll together.
                    GroupPanel fpanel = new GroupPanel(6, false, hPanel, rPanel);
                    jScrollPane1.setViewportView(fpanel);
                }
            } catch (HibernateException e) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
            } finally {
                HibernateUtil.close(session);
            }
        }
    }
}
