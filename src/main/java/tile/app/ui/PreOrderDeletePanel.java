/*
 * Shows rows picked from a PreOrderViewPanel's table and removes the ones the user leaves checked.
 * The int array passed in is used as model row indices of that table. loadCompanies copies columns
 * 0 and 1 of each row into read-only fields next to a checked box named after the row index, and
 * keeps the row groups in gPanel. Delete reads those names back, removes the matching rows from
 * the viewer's table model, then calls the viewer's updateTotal and closes the pop-over. Cancel
 * only closes the pop-over.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;

public class PreOrderDeletePanel extends JPanel {

    private PreOrderViewPanel orderViewPanel;
    /**
     * Holds one group per listed row and is filled by loadCompanies. It stays null when no indices
     * were given, and then Delete does nothing.
     */
    private GroupPanel[] gPanel;
    /**
     * Model row indices into orderViewPanel.myTable, kept as passed in. Each index is also written
     * into one checkbox's name.
     */
    private int[] prodIds;

    /**
     * Both fields are assigned before defaultSettings because loadCompanies reads orderViewPanel
     * and prodIds.
     */
    public PreOrderDeletePanel(int[] compIds, PreOrderViewPanel orderViewPanel) {
        this.orderViewPanel = orderViewPanel;
        prodIds = compIds;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The whole background is drawn by GlobalUse.paintBackground in place of the default
        // JPanel painting.
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {

        scrollPane = new javax.swing.JScrollPane();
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

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(scrollPane)
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(0, 312, Short.MAX_VALUE)
                                        .addComponent(deleteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, 0)
                                        .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
        );
        // The list area has a fixed 170-pixel height. Extra height goes to the gap above it, which
        // pushes the list and buttons to the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(scrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton)))
        );
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        orderViewPanel.closePopup();
    }

    /**
     * With no box checked, this shows a message and leaves the pop-over open.
     */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {

        if (gPanel != null) {
            ArrayList<Integer> deleteIds = new ArrayList<Integer>();
            MyWebCheckBox checkIt;
            int deleteCount = 0;
            for (GroupPanel gp : gPanel) {
                for (Component com1 : gp.getComponents()) {
                    if (com1 instanceof MyWebCheckBox) {
                        checkIt = (MyWebCheckBox) com1;
                        if (checkIt.isSelected()) {
                            // loadCompanies set each checkbox name from its row index, so parseInt
                            // recovers that index.
                            deleteIds.add(Integer.parseInt(checkIt.getName()));
                            deleteCount++;
                        }
                    }
                }
            }
            if (deleteCount != 0) {
                javax.swing.table.DefaultTableModel model = (javax.swing.table.DefaultTableModel) orderViewPanel.myTable.getModel();
                // remove from the highest row down so earlier removals don't shift later indices
                Collections.sort(deleteIds, Collections.reverseOrder());
                int delId;
                // With rows 2 and 5 checked, the loop handles 5 and then 2. A row is removed only
                // if its index also appears in prodIds.
                for (Integer integer : deleteIds) {
                    delId = integer.intValue();
                    for (int i : prodIds) {
                        if (delId == i) {
                            model.removeRow(i);
                        }
                    }
                }
                // updateTotal is called only after all removals, so it runs against the reduced
                // table.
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
     * Indices are used directly as model rows, so they must still be valid rows of the viewer's
     * table when this panel is built. The header and list are set into the scroll pane only when
     * at least one row was added, so an empty array leaves the scroll pane empty.
     */
    private void loadCompanies() {
        if (prodIds != null) {
            gPanel = new GroupPanel[prodIds.length];

            int ind = 0;
            javax.swing.table.DefaultTableModel model = (DefaultTableModel) orderViewPanel.myTable.getModel();
            for (int id : prodIds) {
                MyWebTextField pCode = new MyWebTextField();
                pCode.setText(model.getValueAt(id, 0) + "");
                pCode.setEditable(false);

                MyWebTextField product = new MyWebTextField();
                product.setText(model.getValueAt(id, 1) + "");
                product.setEditable(false);

                GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3, true, new Component[]{pCode, product});
                MyWebCheckBox check = new MyWebCheckBox();
                check.setName(id + "");
                // Every row starts checked, so pressing Delete right away removes all listed rows.
                check.setSelected(true);

                gPanel[ind] = new GroupPanel(GroupingType.fillFirst, 6, true, new Component[]{
                            compPanel, new JLabel("  "), check});
                gPanel[ind].setMargin(0, 7, 0, 7);
                ind++;
            }

            if (ind != 0) {
                GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3, true, new Component[]{
                            new MyWebLabel("Product Code"), new MyWebLabel("Product Name")});
                
                GroupPanel hPanel = new GroupPanel(GroupingType.fillFirst, 6, true, new Component[]{
                            compPanel, new MyWebLabel("Delete")});
                hPanel.setMargin(0, 0, 0, 3);
                // The row groups are stacked vertically under the header row, and the pair becomes
                // the scroll pane's view.
                GroupPanel rPanel = new GroupPanel(6, false, gPanel);
                GroupPanel fpanel = new GroupPanel(6, false, new Component[]{hPanel, rPanel});
                scrollPane.setViewportView(fpanel);
            }
        }
    }
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JScrollPane scrollPane;
}
