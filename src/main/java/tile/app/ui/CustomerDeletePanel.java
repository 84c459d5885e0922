/*
 * Lists the customers whose ids it is given, each with a checkbox, and deletes the checked ones in
 * one database transaction. The constructor stores the ids and the owning CustomerViewPanel,
 * builds the scroll pane and buttons, then loads one read-only row per id. Each checkbox carries
 * its customer id as its component name, which the delete handler parses back. After a commit, the
 * owning view reloads its table and closes the popover through loadMyData(true), while Cancel only
 * closes the popover. A customer with id 0 is shown but cannot be checked.
 */
package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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

import tile.app.entity.Customername;
import tile.app.model.HibernateUtil;

public class CustomerDeletePanel extends JPanel {

    /**
     * The customer ids to list, in the order given. If null, the panel stays empty and Delete does
     * nothing.
     */
    private int[] empIds;
    /**
     * The owning view, used to close the popover and to reload its rows after a delete.
     */
    private CustomerViewPanel customerViewPanel;
    /**
     * One row panel per entry in empIds, in the same order. The delete handler scans these for
     * checkboxes.
     */
    private GroupPanel[] gPanel;

    /** Creates new form CustomerDeletePanel */
    public CustomerDeletePanel(int[] compIds,CustomerViewPanel customerViewPanel) {
        this.empIds = compIds;
        this.customerViewPanel = customerViewPanel;
        // initComponents must run first, because defaultSettings uses the scroll pane it creates.
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background is drawn by GlobalUse.paintBackground in place of the default panel
        // painting.
        GlobalUse.paintBackground(g,this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        scrollPane = new JScrollPane();
        cancelButton = new MyWebButton();
        deleteButton = new MyWebButton();

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        // The scroll pane is fixed at 170 pixels high and pushed to the bottom. Delete and Cancel,
        // 75 pixels wide each, sit right-aligned below it behind a stretching gap.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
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
    }// </editor-fold>

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Only closes the popover; nothing changes in the database.
        customerViewPanel.closePopup();
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {
        // Null only when no ids were given, in which case the click is ignored.
        if(this.gPanel != null) {
            ArrayList<Integer> deleteIds = new ArrayList<>();
            int empDeleteCount = 0;
            for(GroupPanel gp : gPanel) {
                // Only direct children of each row panel are checked. A checked box's name is the
                // customer id set in loadCompanies, so "7" becomes 7.
                for(Component comp : gp.getComponents()) {
                    if(comp instanceof MyWebCheckBox) {
                        MyWebCheckBox checkIt = (MyWebCheckBox)comp;
                        if(checkIt.isSelected()) {
                            deleteIds.add(Integer.parseInt(checkIt.getName()));
                            empDeleteCount++;
                        }
                    }
                }
            }

            // empDeleteCount always equals deleteIds.size(). At zero, a warning is shown and no
            // session is opened.
            if(empDeleteCount != 0) {
                Session session = null;
                Transaction tx = null;
                try {
                    session = HibernateUtil.getSession();
                    tx = session.beginTransaction();
                    // Every checked customer is loaded and deleted inside one transaction, so a
                    // failure on any of them rolls back all of them.
                    for (int delId : deleteIds) {
                        Customername delObject = (Customername) session.get(Customername.class,delId);
                        session.delete(delObject);
                    }
                    tx.commit();

                    // The parent reloads only after the commit. Passing true also closes the
                    // popover.
                    customerViewPanel.loadMyData(true);
                    // The notification shows the deleted ids in bold list form, for example "[4,
                    // 9]".
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,"<b>"+deleteIds+"</b> customer detail has been deleted",1);
                }
                catch(Exception e) {
                    // tx is null if opening the session or starting the transaction failed, so
                    // rollback is tried only once a transaction exists. The catch handles any
                    // exception, not only Hibernate ones.
                    if (tx != null) {
                        tx.rollback();
                    }
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e,"Customer delete has not been done",0);
                }
                finally {
                    // The session is closed on success and failure alike.
                    HibernateUtil.close(session);
                }
            }
            else {
                GlobalUse.showUserInformationMessage(deleteButton,"Select atleast one delete option",JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    private void defaultSettings() {
        this.scrollPane.setBorder(BorderFactory.createEmptyBorder());

        loadCompanies();
    }
    
    private void loadCompanies() {
        // With null ids, gPanel stays null and the scroll pane stays empty.
        if(empIds != null) {
            gPanel = new GroupPanel[empIds.length];
            int ind = 0;
            Session session = null;
            try {
                // All customers are read in one session, which the finally block closes.
                session = HibernateUtil.getSession();
                for (int id : empIds) {
                    Customername prodObject = (Customername) session.get(Customername.class,id);

                    MyWebTextField custName = new MyWebTextField();
                    custName.setText(prodObject.getName());
                    custName.setEditable(false);
                    
                    MyWebTextField placeName = new MyWebTextField();
                    // The place name is read through the customer's associated place object.
                    placeName.setText(prodObject.getPlacename().getPlaceName());
                    placeName.setEditable(false);
                    
                    GroupPanel compPanel = new GroupPanel(GroupingType.fillAll,3,true,new Component[]{custName,placeName});
                    
                    MyWebCheckBox check = new MyWebCheckBox();
                    // The delete handler parses this id string back into the customer id.
                    check.setName(id + "");
                    // Id 0 gets a disabled, unchecked box with tooltips on all three components.
                    // Every other id starts checked, so Delete removes every listed customer
                    // unless some are unticked.
                    if (id == 0) {
                        check.setEnabled(false);
                        TooltipManager.setTooltip(check, "Customer delete is not allowed");
                        placeName.setBackground(Color.WHITE);
                        TooltipManager.setTooltip(placeName, "Customer delete is not allowed");
                        custName.setBackground(Color.WHITE);
                        TooltipManager.setTooltip(custName, "Customer delete is not allowed");
                    }
                    else {
                        check.setSelected(true);
                    }

                    // Each row holds the stretched name fields, a spacer label, and then the
                    // checkbox.
                    gPanel[ind] = new GroupPanel(GroupingType.fillFirst, 6, true, new Component[]{compPanel,new JLabel("  "),check});
                    gPanel[ind].setMargin(0, 7, 0, 7);
                    ind++;
                }

                // The header and rows are put into the view only if at least one row was built.
                if(ind != 0) {
                    GroupPanel compPanel = new GroupPanel(GroupingType.fillAll,3,true,new Component[]{new MyWebLabel("Customer Name"),new MyWebLabel("Place Name")});
                    GroupPanel hPanel = new GroupPanel(GroupingType.fillFirst,6,true,new Component[]{compPanel,new MyWebLabel("Delete")});
                    hPanel.setMargin(0,0,0,3);
                    GroupPanel rPanel = new GroupPanel(6,false,gPanel);
                    GroupPanel fpanel = new GroupPanel(6,false,new Component[]{hPanel,rPanel});
                    scrollPane.setViewportView(fpanel);
                }
            }
            catch(HibernateException e) {
                // A load failure is shown as a notification. Because the view is set only after
                // the loop finishes, any rows built before the failure are never displayed.
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e,null,0);
            }
            finally {
                HibernateUtil.close(session);
            }
        }        
    }


    // Variables declaration
    private JButton cancelButton;
    private JButton deleteButton;
    private JScrollPane scrollPane;
    // End of variables declaration
}
