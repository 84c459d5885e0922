/*
 * Lists the Appointmentorder records whose ids are passed in and deletes the ones the user leaves
 * checked. loadLeger reads each record in one Hibernate session and builds a row from its
 * formatted ledger date-time and customer name, plus a preselected checkbox whose name is the
 * record id. On Delete, the checked boxes are collected from the row panels and their names are
 * parsed back into ids. All matching records are then deleted in one transaction, after which the
 * parent ledger view reloads its data. Cancel only closes the popup through the parent.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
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

import tile.app.entity.Appointmentorder;
import tile.app.model.HibernateUtil;

public class LedgerDeletePanel extends JPanel {

    /**
     * Ids to list, in display order; when null, no rows are built and Delete does nothing.
     */
    private Long[] ledgerIds;
    private LedgerViewPanel ledgerViewPanel;
    
    /**
     * One row panel per id, each ending with that id's checkbox; deleteButtonActionPerformed scans
     * these for selections.
     */
    private GroupPanel[] gPanel;
    
    public LedgerDeletePanel(Long[] ledgerIds,LedgerViewPanel ledgerViewPanel) {
        this.ledgerIds = ledgerIds;
        this.ledgerViewPanel = ledgerViewPanel;
        // initComponents creates scrollPane, which defaultSettings then fills.
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background is drawn only by GlobalUse.paintBackground; super.paintComponent is not
        // called.
        GlobalUse.paintBackground(g, this);
    }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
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
        // The buttons sit at the right under the list, pushed over by a flexible gap of at least
        // 312.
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
    }// </editor-fold>//GEN-END:initComponents

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Closes without deleting anything.
        ledgerViewPanel.closePopup();
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void deleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        // gPanel is set only when ledgerIds was non-null.
        if(gPanel!=null){
            ArrayList<Long> deleteIds = new ArrayList<Long>();
            int empDeleteCount = 0;
            for(GroupPanel gp : gPanel){
                // Only each row's checkbox is examined; its text panel and spacer label are
                // skipped.
                for(Component com1 : gp.getComponents()){
                    if(com1 instanceof MyWebCheckBox){
                        MyWebCheckBox checkIt = (MyWebCheckBox)com1;
                        if(checkIt.isSelected()){
                            // The checkbox name holds the record id as text, set in loadLeger.
                            deleteIds.add(Long.parseLong(checkIt.getName()));
                            empDeleteCount++;
                        }
                    }
                }
            }
            // With an empty id array, or with every box cleared, the count is 0 and only the
            // information message is shown.
            if (empDeleteCount != 0) {
                Session session = null;
                Transaction tx = null;
                try {
                    session = HibernateUtil.getSession();
                    tx = session.beginTransaction();
                    // All deletes share one transaction, so an exception before commit rolls back
                    // every deletion in this batch.
                    for (Long delId : deleteIds) {
                        Appointmentorder delObject = (Appointmentorder) session.get(Appointmentorder.class, delId);
                        session.delete(delObject);
                    }
                    tx.commit();
                    // Reloads the parent's data after commit so the deleted rows disappear; the
                    // notice shows the ids in ArrayList form, e.g. [3, 7].
                    ledgerViewPanel.loadMyData(true);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(
                            null,
                            "<b>" + deleteIds + "</b> registration detail has been deleted",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e) {
                    HibernateUtil.rollback(tx);
                    TilesAppHomeFrame.STOCK_HOME_FRAME
                            .showNotification(e, "Registration delete has not been done", JOptionPane.ERROR_MESSAGE);
                } finally {
                    // The session is closed on both success and failure.
                    HibernateUtil.close(session);
                }
            }
            else{
                GlobalUse.showUserInformationMessage(deleteButton,"Select atleast one delete option",2);
            }
        }
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void defaultSettings(){
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Rows are built once, at construction.
        loadLeger();
    }
    
    private void loadLeger(){
        if(ledgerIds!=null){
            // Sized to the id count; ind tracks how many rows have been filled.
            gPanel = new GroupPanel[ledgerIds.length];
            int ind = 0;
            Session session = null;
            try {
                session = HibernateUtil.getSession();
                for (Long id : ledgerIds) {
                    Appointmentorder prodObject = (Appointmentorder) session
                            .get(Appointmentorder.class, id);
                    
                    MyWebTextField compName = new MyWebTextField();
                    // The ledger date-time is shown as day-month-year with 24-hour time.
                    compName.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(prodObject.getLedgerDtime()));
                    compName.setEditable(false);
                    MyWebTextField placeName = new MyWebTextField();
                    placeName.setText(prodObject.getCustomername().getName());
                    placeName.setEditable(false);
                    
                    // The two read-only fields fill this inner panel; the outer fillFirst panel
                    // gives it the spare width, leaving the checkbox at its natural size.
                    GroupPanel compPanel = new GroupPanel(GroupingType.fillAll,3,true,
                        new Component[]{compName,placeName});
                    
                    
                    MyWebCheckBox check = new MyWebCheckBox();
                    check.setName(id+"");
                    // Every record starts checked, so Delete removes all listed records unless the
                    // user clears boxes.
                    check.setSelected(true);
                    
                    gPanel[ind] = new GroupPanel(GroupingType.fillFirst,6,true,
                            new Component[]{compPanel,new JLabel("  "),check});
                    gPanel[ind].setMargin(0, 7, 0, 7);
                    ind++;
                }
                // The header and rows are shown only when at least one row was built.
                if (ind != 0) {
                    // The header uses the same grouping as the rows so its captions line up with
                    // the columns.
                    GroupPanel compPanel = new GroupPanel(GroupingType.fillAll,3,true,
                            new Component[]{new MyWebLabel("Registration Date-Time"),new MyWebLabel("Customer Name")});
                    GroupPanel hPanel = new GroupPanel(GroupingType.fillFirst,6,true,
                            new Component[]{compPanel,new MyWebLabel("Delete")});
                    hPanel.setMargin(0, 0, 0, 3);
                    GroupPanel rPanel = new GroupPanel(6,false,gPanel);
                    GroupPanel fpanel = new GroupPanel(6,false,
                            new Component[]{hPanel,rPanel});
                    scrollPane.setViewportView(fpanel);
                }
            } catch (HibernateException e) {
                // A Hibernate failure is reported through the home frame's notification, and the
                // session is still closed in finally.
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
            } finally {
                HibernateUtil.close(session);
            }
        }
    }
                               
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JButton deleteButton;
    private JScrollPane scrollPane;
    // End of variables declaration//GEN-END:variables
}
