/*
 * Shows the order-table rows passed in as a checklist of product code and name. On Delete it
 * removes the checked rows from the view panel's table model and gives each removed line's
 * quantity back to its product's stock, all in one Hibernate transaction. The constructor stores
 * the row indices, builds the layout and then fills the list, and gPanel keeps the row panels so
 * the delete handler can read their checkboxes back. Each checkbox carries its table row index as
 * its name, which is how a selection maps back to a row. The first-seen stock values and the
 * removed detail ids go into the view panel's shared collections, and both buttons close the
 * popup.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;

public class OrderDeletePanel extends JPanel {

    /**
     * Owner of the table whose rows are listed and removed, and of the clearStock and
     * deletedDetails collections this panel fills.
     */
    private OrderViewPanel orderViewPanel;
    /**
     * One row panel per entry of prodIds, in the same order; it stays null when prodIds is null,
     * and then Delete does nothing.
     */
    private GroupPanel[] gPanel;
    /**
     * Row indices into the view panel's table model, not product ids; column 7 of each row holds
     * the product id.
     */
    private int[] prodIds;
    private JButton cancelButton;
    private JButton deleteButton;
    private JScrollPane scrollPane;

    public OrderDeletePanel(int[] compIds, OrderViewPanel orderViewPanel) {
        this.orderViewPanel = orderViewPanel;
        this.prodIds = compIds;
        initComponents();
        // defaultSettings fills the scroll pane that initComponents creates, so the two calls must
        // run in this order.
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
        // Both buttons are fixed at 75 pixels wide, and a stretchable gap pushes them to the right
        // edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane).addGroup(layout.createSequentialGroup().addGap(0, 312, Short.MAX_VALUE).addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        // The list keeps a fixed 170 pixel height above the row of buttons.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE).addGap(2, 2, 2).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cancelButton).addComponent(deleteButton))));
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Closing here changes neither the table nor the stock.
        orderViewPanel.closePopup();
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {
        if (gPanel != null) {
            ArrayList<Integer> deleteIds = new ArrayList<Integer>();
            int deleteCount = 0;
            // Each row panel holds an inner field panel, a spacer label and the checkbox, so only
            // the checkbox passes the type test.
            for (GroupPanel gp : gPanel) {
                for (Component component : gp.getComponents()) {
                    if (component instanceof MyWebCheckBox) {
                        MyWebCheckBox checkIt = (MyWebCheckBox) component;
                        if (checkIt.isSelected()) {
                            // The checkbox name is the row index that loadCompanies wrote, so
                            // parsing it gives back the model row.
                            deleteIds.add(Integer.parseInt(checkIt.getName()));
                            deleteCount++;
                        }
                    }
                }
            }
            // An empty prodIds gives an empty gPanel, so that case reaches the else branch and
            // shows the prompt.
            if (deleteCount != 0) {
                DefaultTableModel model = (DefaultTableModel) orderViewPanel.myTable.getModel();
                // remove from the highest row down so earlier removals don't shift later indices
                Collections.sort(deleteIds, Collections.reverseOrder());
                Session session = null;
                Transaction tx = null;
                try {
                    session = HibernateUtil.getSession();
                    tx = session.beginTransaction();
                    for (int delId : deleteIds) {
                        for (int id : prodIds) {
                            if (delId == id) {
                                // give the quantity back to stock now (Cancel puts it back); Submit removes the item from the order
                                int productId = (Integer) model.getValueAt(id, 7);
                                // The product is loaded inside the open transaction, so the
                                // quantity change below is written when the transaction commits.
                                Productname myProd = session.get(Productname.class, productId);
                                // Only the first quantity seen for a product is kept, so it stays
                                // the value from before any deletion. Example: stock 10 and a line
                                // of 4 store 10 and set the stock to 14; a later line of 3 for the
                                // same product keeps 10 and sets the stock to 17.
                                if (!orderViewPanel.clearStock.containsKey(productId)) {
                                    orderViewPanel.clearStock.put(productId, myProd.getTotalQuantity());
                                }
                                // Column 3 holds the line's ordered quantity as a Double.
                                myProd.setTotalQuantity(myProd.getTotalQuantity() + (Double) model.getValueAt(id, 3));
                                Object detId = model.getValueAt(id, 9);
                                // Only rows with a non-empty detail id in column 9 are queued, and
                                // that id is read as a Long.
                                if (detId != null && !detId.toString().isEmpty()) {
                                    orderViewPanel.deletedDetails.add((Long) detId);
                                }
                                // With rows 2 and 5 selected, row 5 goes first, so index 2 still
                                // points at the same line when its turn comes.
                                model.removeRow(id);
                            }
                        }
                    }
                    tx.commit();
                } catch (HibernateException ex) {
                    // On a Hibernate error the stock changes are rolled back and the error is
                    // shown, and the steps after the finally block still run.
                    HibernateUtil.rollback(tx);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                } finally {
                    HibernateUtil.close(session);
                }
                // This runs after success and failure alike: it refreshes the table, updates the
                // total and closes the popup.
                model.fireTableDataChanged();
                orderViewPanel.updateTotal();
                orderViewPanel.closePopup();
            } else {
                GlobalUse.showUserInformationMessage(deleteButton, "Select atleast one delete option", 2);
            }
        }
    }

    private void defaultSettings() {
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        loadCompanies();
    }

    /**
     * Builds one read-only row per index in prodIds, with the code from column 0, the name from
     * column 1 and a checkbox, and puts a header row above them. Nothing is shown when prodIds is
     * null or empty.
     */
    private void loadCompanies() {
        if (prodIds != null) {
            gPanel = new GroupPanel[prodIds.length];
            int ind = 0;
            DefaultTableModel model = (DefaultTableModel) orderViewPanel.myTable.getModel();
            for (int id : prodIds) {

                MyWebTextField pCode = new MyWebTextField();
                pCode.setText(model.getValueAt(id, 0) + "");
                pCode.setEditable(false);

                MyWebTextField product = new MyWebTextField();
                product.setText(model.getValueAt(id, 1) + "");
                product.setEditable(false);

                GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3, true,
                        new Component[]{pCode, product});

                MyWebCheckBox check = new MyWebCheckBox();
                // Storing the row index as the name lets the delete handler map the box back to
                // its row.
                check.setName(id + "");
                // Every row starts checked, so pressing Delete without changes removes all listed
                // rows.
                check.setSelected(true);
                gPanel[ind] = new GroupPanel(GroupingType.fillFirst, 6, true,
                        new Component[]{compPanel, new JLabel("  "), check});

                gPanel[ind].setMargin(0, 7, 0, 7);
                ind++;
            }
            // Here ind equals prodIds.length, so this test only skips an empty list.
            if (ind != 0) {
                GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3, true,
                        new Component[]{new MyWebLabel("Product Code"), new MyWebLabel("Product Name")});

                GroupPanel hPanel = new GroupPanel(GroupingType.fillFirst, 6, true,
                        new Component[]{compPanel, new MyWebLabel("Delete")});
                hPanel.setMargin(0, 0, 0, 3);

                GroupPanel rPanel = new GroupPanel(6, false, gPanel);
                GroupPanel fpanel = new GroupPanel(6, false, new Component[]{hPanel, rPanel});

                scrollPane.setViewportView(fpanel);
            }
        }
    }
}
