/*
 * Confirmation panel listing each dispatch order linked to sale saleId, with its id, creation time
 * and driver or self-dispatch. Delete removes them all in one transaction and reloads
 * DispatchedViewPanel; Cancel closes that panel's popup. The preview and the delete both use
 * findDispatchOrders. Delete queries again at click time, so it acts on the rows stored then, not
 * on what was displayed.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Dispatchrorder;
import tile.app.model.HibernateUtil;

/**
 * <h1>DispatchDeletePanel</h1> Confirms and deletes all dispatch orders (with
 * their dispatch details) of one sales order.
 */
public class DispatchDeletePanel extends JPanel {

    /**
     * Sales order whose dispatch orders are listed and deleted; also passed back when the view
     * reloads.
     */
    private final Long saleId;
    private final DispatchedViewPanel dispatchedViewPanel;
    private JButton cancelButton;
    private JButton deleteButton;
    private JScrollPane scrollPane;

    public DispatchDeletePanel(Long saleId, DispatchedViewPanel dispatchedViewPanel) {
        this.saleId = saleId;
        this.dispatchedViewPanel = dispatchedViewPanel;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        scrollPane = new JScrollPane();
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
        this.setLayout(layout);
        // A gap that can grow from 0 up to Short.MAX_VALUE sits before the buttons, pushing Delete
        // and Cancel, 75 pixels wide each, to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 312, Short.MAX_VALUE)
                        .addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The flexible container gap above lets the 170-pixel list and the buttons sit at the
        // bottom when the panel is taller.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(deleteButton)))
        );
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        dispatchedViewPanel.closePopup();
    }

    /**
     * Queries, deletes and commits in one session, then reloads the owning view.
     */
    private void deleteButtonActionPerformed(ActionEvent evt) {
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateUtil.getSession();
            // The query runs before any transaction; an empty result shows a message and returns,
            // and the finally block still closes the session.
            List<Dispatchrorder> orders = findDispatchOrders(session);
            if (orders.isEmpty()) {
                GlobalUse.showUserInformationMessage(deleteButton, "No dispatch order to delete", 2);
                return;
            }
            // The transaction starts only after the empty check, so the early return leaves no
            // transaction open.
            tx = session.beginTransaction();
            // the dispatch details of each order are removed with it
            for (Dispatchrorder delObject : orders) {
                session.delete(delObject);
            }
            // One commit covers every order, so a failure on any of them rolls the whole set back.
            tx.commit();
            // The owner reloads its data for the same sale after the commit.
            dispatchedViewPanel.loadMyData(true, saleId);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                    "All dispatch orders of sales order #<b>" + saleId + "</b> have been deleted", 1);
        } catch (HibernateException e) {
            HibernateUtil.rollback(tx);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, "Dispatch delete has not been done", 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    private void defaultSettings() {
        // Removes the scroll pane border so the listed rows blend into the panel.
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        loadDispatchOrders();
    }

    /**
     * The caller owns the session and closes it. The inner join on alias "s" limits rows to this
     * sale, and no ordering is applied.
     */
    private List<Dispatchrorder> findDispatchOrders(Session session) {
        Criteria crit = session.createCriteria(Dispatchrorder.class);
        crit.createCriteria("salesorder", "s");
        crit.add(Restrictions.eq("s.id", saleId));
        return crit.list();
    }

    // loadDispatchOrders method used for showing the dispatch orders to be deleted
    private void loadDispatchOrders() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            List<Dispatchrorder> orders = findDispatchOrders(session);
            // One row panel per order; with no orders the array is empty and only the header is
            // shown.
            GroupPanel[] gPanel = new GroupPanel[orders.size()];
            int ind = 0;
            for (Dispatchrorder order : orders) {
                MyWebTextField dateText = new MyWebTextField();
                // Text is "#" plus the order id, two spaces, then the creation time as
                // day-month-year with 24-hour hours, minutes and seconds.
                dateText.setText("#" + order.getId() + "  "
                        + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(order.getCreatedOn()));
                dateText.setEditable(false);
                MyWebTextField byText = new MyWebTextField();
                // A self-dispatch flag of 'Y' shows "Own (Self)"; any other value shows the driver
                // name.
                byText.setText(order.getSelfDispatch() == 'Y' ? "Own (Self)" : order.getDrivername());
                byText.setEditable(false);
                // fillAll gives the two fields equal width, lining them up under the two header
                // labels.
                gPanel[ind] = new GroupPanel(GroupingType.fillAll, 3, true, dateText, byText);
                gPanel[ind].setMargin(0, 7, 0, 7);
                ind++;
            }
            GroupPanel hPanel = new GroupPanel(GroupingType.fillAll, 3, true,
                    new MyWebLabel("Dispatch Order"), new MyWebLabel("Dispatched By"));
            hPanel.setMargin(0, 0, 0, 3);
            // The header and the stacked rows are arranged vertically with 6-pixel gaps.
            GroupPanel fpanel = new GroupPanel(6, false, hPanel, new GroupPanel(6, false, gPanel));
            scrollPane.setViewportView(fpanel);
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }
}
