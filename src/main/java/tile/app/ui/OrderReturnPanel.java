/*
 * Edits the returned quantity of one order-table row and writes the new line total, the return
 * amount and, when GST is enabled, the GST amount back into the view panel's table model. The
 * constructor loads the row's code, name, unit, ordered quantity and earlier return into the
 * fields. It then sets the return field's decimals, validator and range from the product unit. A
 * validation group enables the Return button only while the value is a number from zero up to the
 * ordered quantity. Pressing Return compares the value with the one the row had on opening and, if
 * it changed, recalculates the row, asks the view panel to update GST and closes the popup.
 */
package tile.app.ui;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.ValidatorUtils;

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
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.netbeans.validation.api.ui.ValidationUI;

public class OrderReturnPanel extends JPanel {

    /**
     * Row index into the view panel's table model; every read and write in this panel targets it.
     */
    private int myRow = 0;
    private OrderViewPanel viewPanel;
    /**
     * Holds the return-field validator added in setReturnValue and reports problems to the
     * listener that toggles the Return button.
     */
    private final SwingValidationGroup orderValidationGroup = SwingValidationGroup.create();
    /**
     * Typed views of orderTextField and returnTextField, assigned by cast in loadFormData; they
     * are the same objects as those fields.
     */
    private JNumberEntryField<Double> ordVal;
    private JNumberEntryField<Double> retVal;
    /**
     * Return quantity from column 11 when the panel opened, or 0 if that cell was empty; used to
     * detect an unchanged value.
     */
    private double oldRet = 0d;
    private DefaultTableModel tModel;
    private boolean isEstimate = false;

    public OrderReturnPanel(int row, OrderViewPanel viewPanel) {
        myRow = row;
        this.viewPanel = viewPanel;
        if ((viewPanel.getName() != null) && (viewPanel.getName().equals("estimate"))) {
            isEstimate = true;
        }
        initComponents();
        // defaultSettings reads the table into the fields that initComponents creates, so this
        // order is required.
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        codeLabel = new JLabel();
        codeTextField = new MyTextEntryField();
        nameLabel = new JLabel();
        nameTextField = new MyTextEntryField(60);
        measureLabel = new JLabel();
        measureTextField = new MyTextEntryField(8);
        orderLabel = new JLabel();
        // The ordered and return fields share one numeric setup; setReturnValue later sets their
        // decimals to 0 or 3 by unit.
        orderTextField = new JNumberEntryField<>(0d, 12, 3, 0d, 999999999.999d, true);
        returnLabel = new JLabel();
        returnTextField = new JNumberEntryField<>(0d, 12, 3, 0d, 999999999.999d, true);
        returnButton = new MyWebButton();

        codeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        codeLabel.setText("Product Code");

        codeTextField.setEditable(false);

        nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        nameLabel.setText("Product Name");

        nameTextField.setEditable(false);

        measureLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        measureLabel.setText("Product Unit");

        measureTextField.setEditable(false);

        orderLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        orderLabel.setText("Ordered Value");

        // The ordered value is display only; the return field is the only one the user edits.
        orderTextField.setEditable(false);

        returnLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        returnLabel.setText("Return Value");

        returnButton.setText("Return It");
        returnButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                returnButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(orderLabel, GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE).addComponent(measureLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(returnLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(codeTextField, GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(measureTextField, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE).addComponent(orderTextField).addComponent(returnTextField, GroupLayout.Alignment.LEADING)).addGap(41, 41, 41).addComponent(returnButton)).addComponent(nameTextField, GroupLayout.Alignment.LEADING)).addContainerGap(19, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(codeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(measureLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(measureTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(orderLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(orderTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(returnLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(returnTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(returnButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    private void returnButtonActionPerformed(ActionEvent evt) {
        double ret = retVal.getNumber().doubleValue();
        // This is an exact comparison with the opening value. Example: a row opened with 2
        // returned and still showing 2 only gets the message.
        if (oldRet == ret) {
            GlobalUse.showUserInformationMessage(returnButton, "No change in return item", 2);
        } else {
            double ord = ordVal.getNumber().doubleValue();
            // Column 4 holds the unit price; a null cell counts as 0.
            double uPrice = tModel.getValueAt(myRow, 4) == null ? 0d : (Double) tModel.getValueAt(myRow, 4);
            // The line total is the unit price times the kept quantity, rounded to two places
            // through a formatted string. Example: price 12.5, 10 ordered and 3 returned gives
            // 12.5 × 7 = 87.50 in column 6.
            String totPrice = String.format("%.2f", uPrice * (ord - ret));
            tModel.setValueAt(Double.parseDouble(totPrice), myRow, 6);
            // Column 11 keeps the new return, so the next opening of this row starts from it.
            tModel.setValueAt(ret, myRow, 11);
            // GST is recalculated only when the client GST setting is non-zero; otherwise column
            // 12 keeps its old value.
            if (ToolProperties.CLIENT_GST != 0) {
                double dis = tModel.getValueAt(myRow, 5) == null ? 0d : (Double) tModel.getValueAt(myRow, 5);
                // Column 13 is an Integer percentage, and dividing by 100.0 avoids integer
                // division. Example: 18% on (12.5 − 2.5) × 7 gives 12.60.
                double gstPer = ((Integer) tModel.getValueAt(myRow, 13) / 100.0d) * (uPrice - dis) * (ord - ret);
                String gstVal = String.format("%.2f", gstPer);
                tModel.setValueAt(Double.parseDouble(gstVal), myRow, 12);
            }
            // The table change is announced before the view panel recomputes GST from the edited
            // cells.
            tModel.fireTableDataChanged();
            viewPanel.updateGST();
            viewPanel.closePopup();
        }
    }

    private void defaultSettings() {
        codeTextField.setBackground(Color.white);
        nameTextField.setBackground(Color.white);
        measureTextField.setBackground(Color.white);
        orderTextField.setBackground(Color.white);
        loadFormData();
    }

    /**
     * Copies cells into the fields: columns 0 to 2 as Strings, and columns 3 and 11 as Doubles. A
     * null or empty cell leaves the field at its default.
     */
    private void loadFormData() {
        tModel = (DefaultTableModel) viewPanel.myTable.getModel();
        //get product code
        Object obj = tModel.getValueAt(myRow, 0);
        if (obj != null) {
            codeTextField.setText((String) obj);
        }
        //get product name
        obj = tModel.getValueAt(myRow, 1);
        if (obj != null) {
            nameTextField.setText((String) obj);
        }
        //get measure
        obj = tModel.getValueAt(myRow, 2);
        if (obj != null) {
            measureTextField.setText((String) obj);
        }
        //ordered value
        ordVal = (JNumberEntryField) orderTextField;
        obj = tModel.getValueAt(myRow, 3);
        if ((obj != null) && (!obj.toString().isEmpty())) {
            ordVal.setNumber((Double) obj);
        }
        //return value
        retVal = (JNumberEntryField) returnTextField;
        retVal.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        retVal.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        //get value
        obj = tModel.getValueAt(myRow, 11);
        if ((obj != null) && (!obj.toString().isEmpty())) {
            retVal.setNumber((Double) obj);
            // oldRet is read back from the field rather than the cell, so it matches the number
            // the field reports when Return is pressed.
            oldRet = retVal.getNumber().doubleValue();
        }
        // This must run after the ordered value is set, because its range and validator take their
        // upper bound from that value.
        setReturnValue();
        // The saved return is set again after setReturnValue has changed the field's decimals and
        // range; a zero return is left as the field has it.
        if (oldRet != 0d) {
            retVal.setNumber(oldRet);
        }
    }

    /**
     * Picks decimals by unit: index 0 uses whole numbers and every other unit uses three decimals.
     * Both cases register a validator that requires a number from 0 to the ordered quantity, and
     * both rewrite the ordered field in the matching format.
     */
    private void setReturnValue() {
        int index = GlobalUse.getMeasureIndex(measureTextField.getText());
        // Any exception in the steps below is caught and ignored; the remaining steps are skipped,
        // but the panel still opens.
        try {
            // An empty ordered field gives an upper bound of 0, so only a zero return passes.
            double tot = ordVal.getText().isEmpty() ? 0d : ordVal.getNumber().doubleValue();
            switch (index) {
                case 0://number
                    retVal.setDecimalCount(0);
                    ordVal.setDecimalCount(0);
                    Validator<String> orderValidator1 = ValidatorUtils.merge(
                            StringValidators.REQUIRE_NON_EMPTY_STRING,
                            ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER),
                            ValidatorUtils.merge(StringValidators.numberRange(0, tot)));
                    // Example: with 10 ordered, any value from 0 to 10 is accepted, while 12 is a
                    // fatal problem that disables Return.
                    orderValidationGroup.add(retVal, orderValidator1);
                    //sync ordered value too
                    orderTextField.setText(String.format("%f", tot));
                    break;

                default:
                    retVal.setDecimalCount(3);
                    ordVal.setDecimalCount(3);
                    Validator<String> orderValidator = ValidatorUtils.merge(
                            StringValidators.REQUIRE_NON_EMPTY_STRING,
                            ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER),
                            ValidatorUtils.merge(StringValidators.numberRange(0d, tot)));
                    orderValidationGroup.add(retVal, orderValidator);
                    //sync ordered value too
                    orderTextField.setText(String.format("%.3f", tot));
                    break;
            }
            // A fatal problem disables Return, and anything else, including a cleared problem,
            // enables it again.
            ValidationUI validationListener = new ValidationUI() {
                public void showProblem(Problem problem) {
                    if ((problem != null) && problem.isFatal()) {
                        returnButton.setEnabled(false);
                    } else {
                        returnButton.setEnabled(true);
                    }
                }

                public void clearProblem() {
                    // Passing null takes the enable branch.
                    showProblem(null);
                }
            };
            orderValidationGroup.addUI(validationListener);
            // The field's own range matches the validator bound, 0 to the ordered quantity.
            retVal.setRange(0.0, tot);
        } catch (Exception e) {
        }
    }

    /**
     * Components created in initComponents; orderTextField and returnTextField hold
     * JNumberEntryField instances.
     */
    private JLabel codeLabel;
    private JTextField codeTextField;
    private JLabel measureLabel;
    private JTextField measureTextField;
    private JLabel nameLabel;
    private JTextField nameTextField;
    private JLabel orderLabel;
    private JTextField orderTextField;
    private JButton returnButton;
    private JLabel returnLabel;
    private JTextField returnTextField;
}
