/*
 * Lists the companies picked in the company view and deletes the ones that are still ticked. The
 * view passes two parallel arrays of ids and names. defaultSettings turns each filled slot into a
 * read-only name field with a pre-ticked checkbox whose component name is that slot's index. On
 * Delete the ticked indices are read back into ids and names, every chosen company is deleted in
 * one Hibernate transaction, and the view is reloaded after a successful commit. Cancel only asks
 * the view to close its popup.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;

import org.hibernate.Session;
import org.hibernate.Transaction;

import tile.app.entity.Companyname;
import tile.app.model.HibernateUtil;

public class CompanyDeletePanel extends JPanel {

    /**
     * Parallel with companyNames: slot i of both arrays describes one company.
     */
    private final int[] companyIds;
    private final String[] companyNames;
    private final CompanyViewPanel companyViewPanel;
    /**
     * Holds one checkbox per shown row. A checkbox's name, not its position in this list, links it
     * to an array slot, because empty slots get no row.
     */
    private final ArrayList<MyWebCheckBox> checkBoxes = new ArrayList<>();
    private JButton cancelButton;
    private JButton deleteButton;
    private JScrollPane scrollPane;

    public CompanyDeletePanel(int[] companyIds, String[] companyNames, CompanyViewPanel companyViewPanel) {
        this.companyIds = companyIds;
        this.companyNames = companyNames;
        this.companyViewPanel = companyViewPanel;
        // initComponents must run first, because defaultSettings puts the rows into the scroll
        // pane that it creates.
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

            @Override
            public void actionPerformed(ActionEvent evt) {
                companyViewPanel.closePopup();
            }
        });
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The flexible 0–312 gap takes the spare width, so the fixed 75-pixel Delete and Cancel
        // buttons sit flush right with no gap between them.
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
                .addContainerGap()));

        // The top container gap can grow without limit, so extra height goes above the 170-pixel
        // list and the buttons stay at the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cancelButton)
                .addComponent(deleteButton))));
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {
        ArrayList<Integer> deleteIds = new ArrayList<>();
        ArrayList<String> deleteNames = new ArrayList<>();
        for (MyWebCheckBox checkIt : checkBoxes) {
            if (checkIt.isSelected()) {
                // The name holds the array index set in defaultSettings. With ids {4, 9, 0} and
                // names {A, B, null}, the rows are named 0 and 1, and ticking row 1 yields id 9
                // and name B.
                int idx = Integer.parseInt(checkIt.getName());
                deleteIds.add(companyIds[idx]);
                deleteNames.add(companyNames[idx]);
            }
        }
        if (deleteIds.isEmpty()) {
            GlobalUse.showUserInformationMessage(deleteButton, "Select atleast one delete option", 2);
            return;
        }
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateUtil.getSession();
            // All deletes share one transaction, so a failure at commit rolls back every chosen
            // company, not only the one that failed.
            tx = session.beginTransaction();
            for (Integer delId : deleteIds) {
                session.delete(session.get(Companyname.class, delId));
            }
            tx.commit();
            companyViewPanel.loadMyData(true);
            // deleteNames is printed through ArrayList.toString, so two names appear as [A, B] in
            // bold.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                    "<b>" + deleteNames + "</b> company detail has been deleted", 1);
        } catch (Exception e) {
            // a company that still has products fails on its foreign key at commit
            HibernateUtil.rollback(tx);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, "Company delete has not been done", 0);
        } finally {
            // The session is closed on both paths, after the commit or after the rollback.
            HibernateUtil.close(session);
        }
    }

    private void defaultSettings() {
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // one row per selected company; the trailing unused array entries hold 0 / null
        ArrayList<GroupPanel> rows = new ArrayList<>();
        for (int i = 0; i < companyIds.length; i++) {
            // Skipped slots leave gaps in the index sequence, which is why each checkbox carries
            // its own index.
            if (companyIds[i] == 0 || companyNames[i] == null) {
                continue;
            }
            MyWebTextField cName = new MyWebTextField();
            cName.setText(companyNames[i]);
            cName.setEditable(false);
            MyWebCheckBox check = new MyWebCheckBox();
            check.setName(i + "");
            // Rows start ticked, so pressing Delete without changes deletes every listed company.
            check.setSelected(true);
            checkBoxes.add(check);
            GroupPanel row = new GroupPanel(GroupingType.fillFirst, 6, true, cName, new JLabel("  "), check);
            row.setMargin(0, 7, 0, 7);
            rows.add(row);
        }
        // A header row of two labels sits above the stack of rows; the false flag makes both the
        // outer and the row stacks vertical.
        GroupPanel hPanel = new GroupPanel(GroupingType.fillFirst, 6, true, new MyWebLabel("Company Name"), new MyWebLabel("Delete"));
        hPanel.setMargin(0, 0, 0, 3);
        GroupPanel rPanel = new GroupPanel(6, false, rows.toArray(new GroupPanel[0]));
        scrollPane.setViewportView(new GroupPanel(6, false, hPanel, rPanel));
    }
}
