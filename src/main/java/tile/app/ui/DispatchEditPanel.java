/*
 * Shows one row of the parent dispatch table in an edit popup and writes an edited dispatch amount
 * back into that row. The constructor stores the row and mode and builds the widgets.
 * defaultSettings then casts the numeric fields, picks which amount is editable and calls
 * loadUpdateValue to copy columns 1 to 6 of the parent's table model into the fields. Sale-order
 * mode edits the Dispatch Now field against column 5, and the other mode edits the Dispatched
 * field against column 6. On Update, pending column 4 is shifted by the difference between the old
 * and new amount, the edited column is rewritten and the popup is closed through the parent.
 */
package tile.app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;

public class DispatchEditPanel extends JPanel {

    /**
     * Index of the row in the parent's table model that is read on load and overwritten on update.
     */
    private int row;
    /**
     * Parent panel that supplies tableModel and closes this popup on Update or Close.
     */
    private DispatchedViewPanel dispatchedViewPanel;
    
    /**
     * Typed views of the three generated numeric text fields, assigned by casting in
     * defaultSettings; they are null until that runs.
     */
    private JNumberEntryField<Double> pending;
    private JNumberEntryField<Double> dispatched;
    private JNumberEntryField<Double> dispatchNow;
    
    /**
     * Chooses the edit mode: true edits Dispatch Now against column 5, false edits Dispatched
     * against column 6.
     */
    private boolean isSaleOrder;
    
    /**
     * Holds the same object as the parent's tableModel field, so setValueAt calls here change the
     * parent's table directly.
     */
    private DefaultTableModel tModel;
    
    /**
     * Column 5 and column 6 values as loaded; update compares the edited field against them to
     * detect a change and to compute the pending shift.
     */
    private double oldPend;
    private double oldDis;
    
    public DispatchEditPanel(int row, DispatchedViewPanel dispatchedViewPanel, 
            boolean isSaleOrder) {
        
        this.row = row;
        this.isSaleOrder=isSaleOrder;
        this.dispatchedViewPanel = dispatchedViewPanel;
        // initComponents must run before defaultSettings, which casts the generated fields and
        // loads the row; isSaleOrder and row are assigned first because defaultSettings reads
        // them.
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
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        compLabel = new JLabel();
        compTextField = new MyTextEntryField(60);
        nameLabel = new JLabel();
        nameTextField = new MyTextEntryField(60);
        measureLabel = new JLabel();
        measureTextField = new MyTextEntryField(8);
        pendingLabel = new JLabel();
        // The three numeric fields are created as JNumberEntryField so that defaultSettings can
        // cast them to that type.
        pendingTextField = new JNumberEntryField<Double>(0D, 12, 2, 0D, 999999999.999D, true);
        dispatchedLabel = new JLabel();
        dispatchedTextField = new JNumberEntryField<Double>(0D, 12, 2, 0D, 999999999.999D, true);
        nowLabel = new JLabel();
        nowTextField = new JNumberEntryField<Double>(0D, 12, 2, 0D, 999999999.999D, true);
        updateButton = new MyWebButton();
        closeButton = new MyWebButton();

        compLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        compLabel.setText("Company Name");

        // Company, product and unit are shown read-only and filled from table columns 1 to 3.
        compTextField.setEditable(false);
        compTextField.setBackground(new Color(255, 255, 255));

        nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        nameLabel.setText("Product Name");

        nameTextField.setEditable(false);
        nameTextField.setBackground(new Color(255, 255, 255));

        measureLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        measureLabel.setText("Product Unit");

        measureTextField.setEditable(false);
        measureTextField.setBackground(new Color(255, 255, 255));

        pendingLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        pendingLabel.setText("Pending");

        // Pending is display-only here; only its table column is recomputed on Update.
        pendingTextField.setEditable(false);

        dispatchedLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        dispatchedLabel.setText("Dispatched");

        nowLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        nowLabel.setText("Dispatch Now");

        updateButton.setText("Update");
        // Both buttons forward to the private handlers below.
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        // Horizontal: a trailing-aligned label column, then the text fields, with Update and Close
        // stacked to the right of the three numeric fields.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(nowLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dispatchedLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pendingLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(measureLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(compLabel, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(compTextField)
                            .addComponent(nameTextField)
                            .addComponent(measureTextField, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(nowTextField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                            .addComponent(dispatchedTextField, GroupLayout.Alignment.LEADING)
                            .addComponent(pendingTextField, GroupLayout.Alignment.LEADING))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(updateButton, GroupLayout.DEFAULT_SIZE, 86, Short.MAX_VALUE)
                            .addComponent(closeButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Vertical: one baseline-aligned row per label and field, with the two buttons
        // bottom-aligned beside the numeric rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(compLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(compTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(measureLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(measureTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(pendingLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addComponent(pendingTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(dispatchedLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addComponent(dispatchedTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(nowLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addComponent(nowTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(updateButton)
                        .addGap(0, 0, 0)
                        .addComponent(closeButton)))
                .addGap(6, 6, 6))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void closeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // Closes without touching the table model.
        dispatchedViewPanel.closePopup();
    }//GEN-LAST:event_closeButtonActionPerformed

    /**
     * Writes the edited amount back only when it differs from the loaded value. Both branches
     * compute pend + old - new, so pending shrinks by what was added and grows by what was
     * removed. For example, pending 10, old 4 and Dispatch Now 6 give column 4 = 8.000 and column
     * 5 = 6.000.
     */
    private void updateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_updateButtonActionPerformed
        if(isSaleOrder){
            double disNow = dispatchNow.getNumber().doubleValue();
            double pend = pending.getNumber().doubleValue();
            // Exact double comparison; entering the loaded value shows the information message and
            // leaves the popup open.
            if(disNow == oldPend){
                 GlobalUse.showUserInformationMessage(updateButton,
                    "No change in item dispatch",2);
            }
            else{
                // The range set in loadUpdateValue caps Dispatch Now at oldPend plus pending, the
                // point where the new pending reaches 0. Values are written back as three-decimal
                // strings, which is the String form loadUpdateValue parses.
                if(oldPend > disNow)
                    tModel.setValueAt(String.format("%.3f",pend+(oldPend-disNow)),row,4);
                else
                    tModel.setValueAt(String.format("%.3f",pend-(disNow-oldPend)),row,4);
                tModel.setValueAt(String.format("%.3f",disNow),row,5);
                // The popup closes only after the write-back.
                dispatchedViewPanel.closePopup();
            }
        }
        else{
            // Other mode: the same shift using the Dispatched field and column 6. For example,
            // pending 5, old 3 and Dispatched 1 give column 4 = 7.000 and column 6 = 1.000.
            double dis = dispatched.getNumber().doubleValue();
            double pend = pending.getNumber().doubleValue();
            if(dis == oldDis){
                 GlobalUse.showUserInformationMessage(updateButton,
                    "No change in item dispatch",2);
            }
            else{
                if(oldDis > dis)
                    tModel.setValueAt(String.format("%.3f",pend+(oldDis-dis)),row,4);
                else
                    tModel.setValueAt(String.format("%.3f",pend-(dis-oldDis)),row,4);
                tModel.setValueAt(String.format("%.3f",dis),row,6);
                dispatchedViewPanel.closePopup();
            }
        }
    }//GEN-LAST:event_updateButtonActionPerformed

    private void defaultSettings(){
        // Raw casts of the generated fields; they succeed because initComponents created them as
        // JNumberEntryField.
        pending = (JNumberEntryField)pendingTextField;
        setTextSettings(pending);
        // Pending gets a white background after the shared settings so it matches the other
        // read-only fields.
        pending.setBackground(Color.white);
        
        dispatched = (JNumberEntryField)dispatchedTextField;
        setTextSettings(dispatched);
        
        dispatchNow = (JNumberEntryField)nowTextField;
        setTextSettings(dispatchNow);
        
        // Only one of Dispatch Now and Dispatched stays editable; the read-only one is set to
        // white like the display fields.
        if(isSaleOrder){
            dispatched.setEditable(false);
            dispatched.setBackground(Color.white);
        }
        else{
            updateButton.setText("Update It");
            dispatchNow.setEditable(false);
            dispatchNow.setBackground(Color.white);
        }
        // Loading needs the typed fields assigned above.
        loadUpdateValue();
    }
    
    private void setTextSettings(JNumberEntryField field){
        // Called once for each of the three numeric fields.
        field.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        field.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        field.setNullAllowed(false);
    }
    
    private void loadUpdateValue(){
        // Without a table model, the fields keep their initial values and tModel is left unset.
        if(dispatchedViewPanel.tableModel != null){
            tModel = dispatchedViewPanel.tableModel;
            // Cells 1 to 3 are cast to String, so those columns must hold String values.
            compTextField.setText((String)tModel.getValueAt(row,1));
            nameTextField.setText((String)tModel.getValueAt(row,2));
            measureTextField.setText((String)tModel.getValueAt(row, 3));
            
            // A unit whose measure index is 0 gets whole-number fields; any other unit gets three
            // decimals.
            if(GlobalUse.getMeasureIndex(tModel.getValueAt(row, 3)) == 0)
                setFieldQtySettings(false);
            else 
                setFieldQtySettings(true);
            
            // Cells 4 to 6 must hold numeric strings, since Double.parseDouble throws otherwise.
            pending.setNumber(Double.parseDouble((String)tModel.getValueAt(row, 4)));
            oldPend = Double.parseDouble((String)tModel.getValueAt(row,5));
            dispatchNow.setNumber(oldPend);
            // The upper bound is the column-5 amount plus pending, e.g. 4 + 10 = 14, so Dispatch
            // Now can take up all of the pending amount.
            dispatchNow.setRange(0.0, oldPend+pending.getNumber().doubleValue());
            
            oldDis = Double.parseDouble((String)tModel.getValueAt(row,6));
            dispatched.setNumber(oldDis);
            double dis = pending.getNumber().doubleValue()+dispatched.getNumber().doubleValue();
            // Same bound for the other mode: pending plus the column-6 amount, e.g. 10 + 3 = 13.
            dispatched.setRange(0.0, dis);
        }
    }
    
    /**
     * Applies one decimal count to all three numeric fields: 3 when isDec is true, else 0.
     */
    private void setFieldQtySettings(boolean isDec){
        if(isDec){
            pending.setDecimalCount(3);
            dispatchNow.setDecimalCount(3);
            dispatched.setDecimalCount(3);
        }
        else{
            pending.setDecimalCount(0);
            dispatchNow.setDecimalCount(0);
            dispatched.setDecimalCount(0);
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton closeButton;
    private JLabel compLabel;
    private JTextField compTextField;
    private JLabel dispatchedLabel;
    /**
     * These generated field objects are the same ones held by pending, dispatched and dispatchNow.
     */
    private JTextField dispatchedTextField;
    private JLabel measureLabel;
    private JTextField measureTextField;
    private JLabel nameLabel;
    private JTextField nameTextField;
    private JLabel nowLabel;
    private JTextField nowTextField;
    private JLabel pendingLabel;
    private JTextField pendingTextField;
    private JButton updateButton;
    // End of variables declaration//GEN-END:variables
}
