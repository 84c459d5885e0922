package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import org.netbeans.validation.api.Problem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import valbezo.app.component.MyDoubleField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.softsmithy.lib.swing.JDoubleField;
import tile.app.renderer.ComboRenderer;

public class QuickSalePanel extends JPanel {

    // panels
    private JPanel orderInfoPanel;
    protected ArrayList<GroupPanel> rowGrps = new ArrayList();
    private GroupPanel headPanel;
    private GroupPanel oldBalPanel;
    // buttons/check
    private MyWebButton submitBtn;
    private final MyWebCheckBox walkCheckBox = new MyWebCheckBox();
    private MyWebCheckBox adjustCheck;
    private MyWebCheckBox oldBalCheckBox;
    private final MyWebCheckBox taxCheckBox = new MyWebCheckBox();
    
    private MyWebCheckBox autoPayCheck;
    //field
    private JDoubleField balTextField, oldBalTextField, disTextField;
    private JDoubleField totTextField, payTextField;
    private JDoubleField gstTextField;    
    private MyWebLabel balLabel;
    private MyWebTextField vehicleText;
    private MyWebComboBox adminCombo, payModCombo;
    
    private MyWebDateField dateField;    
    
    private final WebSwitch ws1 = new WebSwitch();
    // validationGroup
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    private final SwingValidationGroup oldPanelValidationGroup = SwingValidationGroup.create();

    private void loadOrderComponent() {
        int leftWidth = 100;
        int rightWidth = 150;

        //for total amount field  lebel
        MyWebLabel totLabel = new MyWebLabel("Total Rs");
        totLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        totLabel.setPreferredWidth(leftWidth);

        // total amount field
        totTextField = new MyDoubleField();
        totTextField.setPreferredSize(new Dimension(rightWidth, 26));
        totTextField.setEditable(false);

        //addded into grpupPanel
        GroupPanel totPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), totLabel, totTextField, new JLabel());
        
        // for discount amount field  lebel
        MyWebLabel disLabel = new MyWebLabel("Discount Rs");
        disLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        disLabel.setPreferredWidth(leftWidth);

        disTextField = new MyDoubleField();
        disTextField.setEditable(false);        
        disTextField.setBackground(Color.white);
        disTextField.setPreferredSize(new Dimension(rightWidth, 26));
        disTextField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                updatePrice();
            }
        });
        // panel contains discount label and amount field
        GroupPanel disPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), disLabel, disTextField, new JLabel());

        // auto payment checkbox
        autoPayCheck = new MyWebCheckBox();
        autoPayCheck.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        autoPayCheck.setFontStyle(true, false);
        autoPayCheck.setText("Pay Rs");
        autoPayCheck.setSelected(true);
        TooltipManager.setTooltip(autoPayCheck, "Disable Auto Payment");
        autoPayCheck.addActionListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
              if(autoPayCheck.isSelected()) {
                 TooltipManager.setTooltip(autoPayCheck, "Disable Auto Payment");
              } else {
                 TooltipManager.setTooltip(autoPayCheck, "Enable Auto Payment");
                 payTextField.setValue(new BigDecimal(0));
              }
              
              updatePrice();
           }
        });
        // payment amount field
        payTextField = new MyDoubleField();
        payTextField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        payTextField.setPreferredSize(new Dimension(rightWidth, 26));
        payTextField.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                updatePrice();
            }
        });
        GroupPanel autoPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), autoPayCheck, payTextField, new JLabel());
        gstTextField = new MyDoubleField();
        gstTextField.setPreferredSize(new Dimension(rightWidth, 26));
        gstTextField.setEditable(false);
        gstTextField.setToolTipText("GST is included in this sales order total");
        taxCheckBox.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        taxCheckBox.setFontStyle(true, false);
        TooltipManager.setTooltip(taxCheckBox, "GST is included in this sales order total");
        taxCheckBox.setText("GST Rs");
        
        if(ToolProperties.CLIENT_GST != 0) {
            taxCheckBox.setSelected(true);
        }
        
        taxCheckBox.addActionListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
              updateGST();
              if(taxCheckBox.isSelected()) {
                 TooltipManager.setTooltip(taxCheckBox, "GST is included in this sales order total");
                 gstTextField.setToolTipText("GST is included in this sales order total");
              } else {
                 TooltipManager.setTooltip(taxCheckBox, "GST is excluded in this sales order total");
                 gstTextField.setToolTipText("GST is excluded in this sales order total");
              }
           }
        });
        GroupPanel gstPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), taxCheckBox, gstTextField, new JLabel());

        // for balance amount field  lebel
        balLabel = new MyWebLabel("Balance Rs");
        balLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        balLabel.setPreferredWidth(leftWidth);

        //add balance amount
        balTextField = new MyDoubleField();
        balTextField.setPreferredSize(new Dimension(rightWidth, 26));
        balTextField.setEditable(false);
        GroupPanel balPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), balLabel, balTextField, new JLabel());

        /*  old bal   */
        MyWebLabel oldBalLabel = new MyWebLabel("Old Balance Rs");
        oldBalLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        oldBalLabel.setPreferredWidth(leftWidth);

        //add old balance amount
        oldBalTextField = new MyDoubleField();
        oldBalTextField.setPreferredSize(new Dimension(rightWidth, 26));
        oldBalTextField.setEditable(false);

        oldBalPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), oldBalLabel, oldBalTextField, new JLabel());
        oldBalPanel.setVisible(false);

        /* admin */
        MyWebLabel custLabel = new MyWebLabel("Guided By");
        custLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        custLabel.setPreferredWidth(leftWidth);

        // guided-by selection
        adminCombo = new MyWebComboBox();
        adminCombo.setPreferredWidth(rightWidth);
        GroupPanel adminPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), custLabel, adminCombo, new JLabel());
        // panel for dispatch date 
        MyWebLabel dateLabel = new MyWebLabel("<html><body>Dispatch Date<sup style=\"color: red;\">*</sup></body></html>");
        dateLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        dateLabel.setPreferredWidth(leftWidth);
        // dispatch date
        dateField = new MyWebDateField();
        dateField.setPreferredWidth(rightWidth);
        GroupPanel datePanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), dateLabel, dateField, new JLabel());
        
        MyWebLabel payModLabel = new MyWebLabel("Payment Mode");
        payModLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        payModLabel.setPreferredWidth(leftWidth);
        
        // payment mode
        payModCombo = new MyWebComboBox();
        payModCombo.setRenderer(new ComboRenderer());
        payModCombo.setPreferredWidth(rightWidth);
        GroupPanel payModPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), payModLabel, payModCombo, new JLabel());
        
        // vehicle detail label
        MyWebLabel vehLabel = new MyWebLabel("Vehicle Detail");
        vehLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        vehLabel.setPreferredWidth(leftWidth);

        // vehicle detail panel
        GroupPanel vehPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(), vehLabel, vehicleText, new JLabel());
        vehicleText.setPreferredWidth(rightWidth);
        submitBtn = new MyWebButton();
        submitBtn.setText("Submit Order");

        /*   checkbox paybalance */
        oldBalCheckBox = new MyWebCheckBox();
        oldBalCheckBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updatePriceDetails();
            }
        });
        oldBalCheckBox.setText("Pay Old Balance");
        oldBalCheckBox.setBoldFont();
        oldBalCheckBox.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        oldBalCheckBox.setSelected(true);
        
        oldBalCheckBox.setVisible(false);

        GroupPanel ordPanel = new GroupPanel(GroupingType.fillFirst, 3, true, oldBalCheckBox, submitBtn);
        ordPanel.setMargin(-5, 0, 0, 0);

        submitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Problem oPro = panelValidationGroup.performValidation();
                if (oPro != null) {
                    System.out.println("My Probs : " + oPro.getMessage());
                    if (!oPro.getMessage().equalsIgnoreCase("It may not be empty")) {
                        GlobalUse.showUserInformationMessage(headPanel, oPro.getMessage(), 0);
                        return;
                    }
                }
                SwingValidationGroup sv = oldPanelValidationGroup;

                if (ws1.isSelected()) {
                    sv = panelValidationGroup;
                }
                Problem pp = sv.performValidation();

                if (pp == null || walkCheckBox.isSelected()) {
                    Date d = dateField.getDate();

                    if (d == null || dateField.getText().trim().isEmpty()) {
                        GlobalUse.showUserInformationMessage(dateField, "Enter valid date", 0);
                        return;
                    }

                    double tot = totTextField.getText().isEmpty() ? 0 : totTextField.getDoubleValue();
                    if (tot == 0) {
                        GlobalUse.showUserInformationMessage((JComponent) headPanel.getComponent(3), "Enter atleast one order value", 0);
                        return;
                    }

                    if (walkCheckBox.isSelected()) {
                        double bal = balTextField.getDoubleValue();
                        if (!adjustCheck.isSelected() && bal > 0 && balLabel.getText().equalsIgnoreCase("Balance Rs")) {
                            GlobalUse.showUserInformationMessage(balTextField, "Balance is not allowed to walk-in-customer", 0);
                            return;
                        }
                    }

                    showConfirmationDialog(ordPanel);
                } else {
                    GlobalUse.showUserInformationMessage(ws1, "Customer detail is not valid", 0);
                }
            }
        });
        //main panel to contain above variable panel
        // containes left side panels
        GroupPanel leftPanel = new GroupPanel(GroupingType.fillLast, 6, false, new JLabel(), adminPanel, payModPanel, datePanel, vehPanel, ordPanel, new JLabel());
        // containes right side panels
        GroupPanel rightPanel = new GroupPanel(GroupingType.fillLast, 6, false, new JLabel(), totPanel, gstPanel, disPanel, autoPanel, balPanel, oldBalPanel, new JLabel());
        // combine panel
        GroupPanel fPanel = new GroupPanel(GroupingType.fillFirst, 1, true, new JLabel(), leftPanel, rightPanel);

        fPanel.setMargin(0, 0, 0, 21);
        // added to main panel tile
        orderInfoPanel.removeAll();
        orderInfoPanel.setLayout(new BorderLayout());
        orderInfoPanel.setBorder(new MatteBorder(1, 0, 1, 1, Color.gray));
        orderInfoPanel.add(fPanel);
        orderInfoPanel.repaint();
        orderInfoPanel.revalidate();
    }
    
    private void updateGST() {
        int rowSize = rowGrps.size();
        
        if(rowSize == 0)
            return;
        
        for (int row = 0; row < rowSize; row++) {
            JNumberEntryField<Double> ord = (JNumberEntryField)rowGrps.get(row).getComponent(3);
            JNumberEntryField<Double> rate = (JNumberEntryField)rowGrps.get(row).getComponent(4);
            JNumberEntryField<Double> total = (JNumberEntryField)rowGrps.get(row).getComponent(7);

            Double tot = 0D;
            
            if(!ord.getText().isEmpty() && !rate.getText().isEmpty()) {
                tot = ord.getNumber().doubleValue() * rate.getNumber().doubleValue();
            }            
            
            total.setText(String.format("%.2f", tot));
        }
        
        updateTotal();
    }
    
    private void updateTotal() {
        int row = rowGrps.size(); 
        double myTot = 0;
        double myDis = 0;
        double myGst = 0;        
        for(int i = 0; i < row; i++) {
            JNumberEntryField<Double> total = (JNumberEntryField)rowGrps.get(i).getComponent(7);
            Object obj = total.getNumber();
            if(obj != null) {
                myTot += (Double)obj;
            }
            
            JNumberEntryField<Double> order = (JNumberEntryField)rowGrps.get(i).getComponent(3);
            Object obj1 = order.getNumber();
            JNumberEntryField<Double> discount = (JNumberEntryField)rowGrps.get(i).getComponent(5);
            Object obj2 = discount.getNumber();
            JNumberEntryField<Double> rate = (JNumberEntryField)rowGrps.get(i).getComponent(4);
            
            if(obj1 != null && obj2 != null) {
                double ord = (Double)obj1, tot;
                double dis = (Double)obj2;                
                 if (dis != 0) {
                    tot = ((ord * dis));
                    myDis += tot;
                }
                 
                if(ToolProperties.CLIENT_GST != 0) {
                    double gTax, gstPer;
                    JNumberEntryField<Integer> tax = (JNumberEntryField)rowGrps.get(i).getComponent(6);
                    Object obj4 = tax.getNumber();
                    if(obj4 != null) {
                        gstPer = (double)(tax.getNumber().intValue() / 100.0);
                        gTax = ord * (rate.getNumber().doubleValue() - dis) * gstPer;
                        myGst += gTax;
                    }
                }                 
            }
        }
        
        totTextField.setDoubleValue(myTot);
        if(!totTextField.getText().isEmpty()) {           
            double tot = totTextField.getDoubleValue();
            totTextField.setToolTipText(tot == 0 ? null : GlobalUse.myToolTips("Total Rs ", tot));
        } else {
            totTextField.setToolTipText(null);
        }
        disTextField.setDoubleValue(myDis);
        gstTextField.setDoubleValue(myGst);
        
        updatePrice();
    }
}
