package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.panel.WebButtonGroup;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.text.WebTextArea;
import com.alee.laf.text.WebTextField;
import com.alee.laf.toolbar.WebToolBar;
import com.alee.utils.ThreadUtils;

import org.netbeans.validation.api.Problem;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import valbezo.app.component.MyTextEntryField;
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
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

import tile.app.entity.Customername;
import tile.app.entity.Esalesdetail;
import tile.app.entity.Esalesorder;
import tile.app.entity.Paymenttype;
import tile.app.entity.Placename;
import tile.app.entity.Productname;
import tile.app.entity.Stockadmin;
import tile.app.model.HibernateUtil;

public class QuickSalePanel extends JPanel {

    private final ArrayList<JNumberEntryField<Double>> pRates = new ArrayList<>();
    private final ArrayList<JNumberEntryField<Double>> pDiscounts = new ArrayList<>();
    private final ArrayList<JNumberEntryField<Double>> pOrdered = new ArrayList<>();
    private final ArrayList<Double> pRetail = new ArrayList<>();
    private final ArrayList<Double> pWhole = new ArrayList<>();
    
    protected ArrayList<GroupPanel> rowGrps = new ArrayList<>();
        
    private GroupPanel headPanel;
    
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    
    private final WebSwitch ws1 = new WebSwitch();
    private MyWebComboBox adminCombo, payModCombo;
    protected MyWebComboBox newPlaceCombo;
    private final MyWebCheckBox walkCheckBox = new MyWebCheckBox();
    
    private ArrayList<Integer> adminIds;
    
    private MyWebCheckBox adjustCheck;
    private MyWebCheckBox stockCheck;
    
    private int custId = 0;
    
    private JDoubleField totTextField, disTextField, payTextField, balTextField, gstTextField;
            
    private MyTextEntryField newCustName, newAddrText;
    private JNumberEntryField<BigInteger> newContText;
    
    private ArrayList<Short> placeIds;
    
    private MyWebLabel balLabel;
    
    private MyWebTextField vehicleText;
    private MyWebDateField dateField;
    
    private WebPopOver confPopOver;
    
    private final MyWebCheckBox taxCheckBox = new MyWebCheckBox();
    private final SwingValidationGroup  oldPanelValidationGroup = SwingValidationGroup.create();
    private boolean isEstimate = false;
    
    private WebTextArea textAddress, newAddress;
    private final MyWebCheckBox wholeCheckBox = new MyWebCheckBox();
    private JToolBar toolBar;
    
    private void loadToolBar() {
	final WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-4);
        
        final MyWebButton compBtn = new MyWebButton("util_add.png", "roll_add.png");
        compBtn.setText("Add Company");
        TooltipManager.setTooltip(compBtn, "Add new company into stock");
        compBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showPopup(compBtn, (short) 1, 0);
            }
        });
        
        final MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add Product");
        TooltipManager.setTooltip(addBtn, "Add new product into stock");
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showPopup(addBtn, (short) 0, 0);
            }
        });
        
        wigToolBar.add(compBtn);
        wigToolBar.add(addBtn);
        
        wigToolBar.addSeparator(7);
        
        final MyWebButton delBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        delBtn.setText("Delete Last Row");
        TooltipManager.setTooltip(delBtn, "Delete last billing order row");
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if(!rowGrps.isEmpty()) {
                    int size = rowGrps.size();
                    if(size == 1) {
                        GlobalUse.showUserInformationMessage(delBtn,"Minimum one item entry is required", WebOptionPane.WARNING_MESSAGE);
                    }else {
                        GroupPanel gp = rowGrps.get(size-1);
                        reValidatePanel(gp);
                        rowGrps.remove(size-1);
                        rebuild();
                        resetAction();
                        updateTotal();
                    }
                }
            }
        });
        wigToolBar.add(delBtn);
        
        adjustCheck = new MyWebCheckBox();
        adjustCheck.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        adjustCheck.setFontStyle(true, false);
        adjustCheck.setText("Adjust Balance");
        TooltipManager.setTooltip(adjustCheck, "Adjust the current order balance amount");
        adjustCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if(adjustCheck.isSelected()) {
                    double bal = balTextField.getDoubleValue();
                    if(bal != 0 && balLabel.getText().equalsIgnoreCase("Balance Rs")) {
                        GlobalUse.showUserInformationMessage(balTextField,"Balance amount is not considered in this order",WebOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        });
        
        stockCheck = new MyWebCheckBox();
        stockCheck.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        stockCheck.setFontStyle(true, false);
        stockCheck.setText("Stock Check");
        TooltipManager.setTooltip(stockCheck, "Disable stock check validation");
        stockCheck.setSelected(true);
        stockCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if(stockCheck.isSelected()) {
                    TooltipManager.setTooltip(stockCheck, "Disable stock check validation");
                } else {
                    TooltipManager.setTooltip(stockCheck, "Enable stock check validation");
                }
                int size = pOrdered.size();
                for(int i = 0; i < size; i++) {
                    double ord = pOrdered.get(i).getNumber();
                    if(ord == 0 && !stockCheck.isSelected()) {
                        ord = 1;
                    }
                    pOrdered.get(i).setNumber(ord);
                }
            }
        });
        wigToolBar.addSeparator(7);
        wigToolBar.addSpacing(7);
        wigToolBar.add(stockCheck);
        
        wholeCheckBox.setText("Whole Sale");
        wholeCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final int rowSize = rowGrps.size();
                if(rowSize == 0) {
                    return; 
                }
                
                for(int row=0;row<rowSize;row++) {
                    final double myRate = ( pRates.get(row).getNumber() );
                    if(wholeCheckBox.isSelected()) {
                        pDiscounts.get(row).setText(String.format("%.2f",myRate-pWhole.get(row)));
                    }else {
                        pDiscounts.get(row).setText(String.format("%.2f",myRate-pRetail.get(row)));
                    }
                }
            }
        });
        wigToolBar.addToMiddle(wholeCheckBox);
        final MyWebButton payBtn = new MyWebButton();
        payBtn.setText("Full Payment");
        TooltipManager.setTooltip(payBtn, "Pay entire balance amount of this order");
        payBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed ( ActionEvent e )
            {
                final String payStr = balTextField.getText();
                if(payStr == null || payStr.trim().length() == 0) {
                    return;
                }
                final double payRs=Double.parseDouble(payStr.trim());
                if(payRs != 0) {
                    payTextField.setValue(balTextField.getValue());
                }
                balTextField.setValue(new BigDecimal(0));
            }
        });

        final MyWebButton printBtn = new MyWebButton("util_print.png", "roll_print.png");
        printBtn.setText("Estimation");
        TooltipManager.setTooltip(printBtn, "Print Estimation Order");
        printBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed ( ActionEvent e )
            {
                double tot = totTextField.getText().isEmpty() ? 0 : totTextField.getDoubleValue();
                if(tot == 0) {
                    GlobalUse.showUserInformationMessage((JComponent) headPanel.getComponent(3),"Enter atleast one order value", WebOptionPane.ERROR_MESSAGE);
                    return;
                }
                isEstimate = true;
                if(ToolProperties.A4_PRINT) {
                    printReceiptA4Bill(0L);
                }
                if(ToolProperties.ROLL_PRINT) {
                    printReceiptBill(0L);
                }
            }
        });
        
        // Save action button
        final MyWebButton saveBtn = new MyWebButton("app_save.png", "app_save1.png");
        TooltipManager.setTooltip(saveBtn, "Save Estimation Order");
        saveBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed ( ActionEvent e )
            {
                SwingValidationGroup sv = oldPanelValidationGroup;
                if(ws1.isSelected()) {
                    sv = panelValidationGroup;
                }
                
                final Problem pp = sv.performValidation();
                if (pp != null && !walkCheckBox.isSelected()) {
                    GlobalUse.showUserInformationMessage(ws1,"Customer detail is invalid", WebOptionPane.ERROR_MESSAGE);
                    return;
                }
                Date d = dateField.getDate();
                if(d == null || dateField.getText().trim().isEmpty()) {
                    GlobalUse.showUserInformationMessage(dateField,"Enter valid date", WebOptionPane.ERROR_MESSAGE);
                    return;
                }
                double tot = totTextField.getText().isEmpty() ? 0.0 : totTextField.getDoubleValue();
                if(tot == 0) {
                    GlobalUse.showUserInformationMessage((JComponent) headPanel.getComponent(3),"Enter atleast one order value", WebOptionPane.ERROR_MESSAGE);
                    return;
                }
                if(walkCheckBox.isSelected()) {
                    double bal = balTextField.getDoubleValue();
                    if((!adjustCheck.isSelected()) && bal > 0 && balLabel.getText().equalsIgnoreCase("Balance Rs")) {
                        GlobalUse.showUserInformationMessage(balTextField,"Balance is not allowed to walk-in-customer", WebOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                final MyWebButton confirmButton = new MyWebButton();
                confirmButton.setText("   Yes   ");

                MyWebButton cancelButton = new MyWebButton();
                cancelButton.setText("   No   ");
                setPopOverSettings("Estimate Order Confirmation", "finished_1.png");

                GroupPanel loginPanel = new GroupPanel(6, false,
                new Component[] { new JLabel(),
                new GroupPanel(GroupingType.fillFirst, true, new Component[] { 
                new JLabel("Wish you confirm to save estimation?", JLabel.CENTER)}), 
                new GroupPanel(GroupingType.fillFirst, -5, true, new Component[] {
                new JLabel(), confirmButton, cancelButton }) });
                loginPanel.setPreferredWidth(200);
                confPopOver.add(loginPanel);
                confPopOver.setCloseOnFocusLoss(true);

                EventQueue.invokeLater(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        ThreadUtils.sleepSafely ( 1 );
                        confPopOver.setLocationRelativeTo ( saveBtn);
                        confPopOver.show ( saveBtn, PopOverDirection.up);
                    }
                });
                
                confirmButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        isEstimate = true;
                        boolean isNew = false;
                        if(ws1.isSelected() && !walkCheckBox.isSelected()) {
                            isNew = true;
                        }
                        Session session = null;
                        Transaction tx = null;
                        
                        try {
                            session = HibernateUtil.getSession();
                            tx = session.beginTransaction();
                            final Customername myCust;
                            
                            if(isNew) {
                                final Customername custDetail = new Customername();
                                String pName = newCustName.getText().trim();
                                custDetail.setName(pName);
                                
                                Placename comp=new Placename();
                                comp.setId(placeIds.get(newPlaceCombo.getSelectedIndex()));
                                custDetail.setPlacename(comp);
                                
                                custDetail.setAboutCust(newAddrText.getText().trim());
                                custDetail.setRegular('N');
                                
                                if(!newContText.getText().trim().isEmpty()) {
                                    custDetail.setContactNo(Long.parseLong(newContText.getText()));
                                }
                                if(!newAddress.getText().trim().isEmpty()) {
                                    custDetail.setAddress(newAddress.getText().trim());
                                }
                                custDetail.setCreatedOn(new Date());
                                custDetail.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                                
                                session.save(custDetail);
                                myCust = custDetail;
                            } else if(walkCheckBox.isSelected()) {
                                myCust = (Customername) session.get(Customername.class, 0);
                            } else {
                                myCust = (Customername) session.get(Customername.class, custId);
                                if(!textAddress.getText().trim().isEmpty()) {
                                    myCust.setAddress(textAddress.getText().trim());
                                    session.update(myCust);
                                }
                            }
                            
                            final double tot = totTextField.getText().isEmpty() ? 0 : totTextField.getDoubleValue();
                            final double dis = disTextField.getText().isEmpty() ? 0 : disTextField.getDoubleValue();
                            final double paid = payTextField.getText().isEmpty() ? 0 : payTextField.getDoubleValue();
                            final double bal = balTextField.getText().isEmpty() ? 0 : balTextField.getDoubleValue();
                            final double gst = gstTextField.getText().isEmpty() ? 0 : gstTextField.getDoubleValue();

                            final double excesPaid = 0;

                            final Esalesorder myOrder = new Esalesorder();
                            myOrder.setBalance(0.0);
                            myOrder.setTotalAmount(0.0);
                            myOrder.setPaid(0.0);
                            myOrder.setShopPaid(0.0);
                            myOrder.setReduction(0.0);

                            final boolean isWhole = wholeCheckBox.isSelected();
                            myOrder.setWhole(isWhole ? 'Y' : 'F');
                            char adjustBal = adjustCheck.isSelected() ? 'Y' : 'F';
                            myOrder.setCustomername(myCust);
                            myOrder.setDeliveryDate(dateField.getDate());
                            myOrder.setOrderDate(new Date());

                            final Paymenttype payType=new Paymenttype();
                            payType.setId(payModCombo.getSelectedIndex()+1);
                            myOrder.setPaymenttype(payType);
                            myOrder.setStockadmin(HibernateUtil.getAdminDetail());

                            Stockadmin guide=new Stockadmin();
                            guide.setId(adminIds.get(adminCombo.getSelectedIndex()));
                            myOrder.setGuide(guide);

                            myOrder.setTotalAmount(tot);
                            myOrder.setReduction(dis);
                            if(taxCheckBox.isSelected() && ToolProperties.CLIENT_GST != 0) {
                                myOrder.setGst(gst);
                            } else {
                                myOrder.setGst(0.0);
                            }
                            
                            if(!vehicleText.getText().trim().isEmpty()) {
                                myOrder.setDispatchOrder(vehicleText.getText().trim());
                            }
                            if(balLabel.getText().startsWith("Shop")) {
                                myOrder.setShopPaid(bal);
                                myOrder.setPaid(paid-excesPaid-bal);
                            } else {
                                myOrder.setBalance(bal);
                                myOrder.setPaid(paid-excesPaid);
                            }

                            myOrder.setGuidedBy(adminCombo.getSelectedItem()+"");
                            
                            if(myOrder.getBalance() == 0) {
                                adjustBal = 'F';
                            }
                            myOrder.setAdjusted(adjustBal);
                            session.save(myOrder);
                            final int rows=rowGrps.size();
                            for(int i=0;i < rows;i++) {
                                final WebTextField unit=(WebTextField) rowGrps.get(i).getComponent(2);

                                if(unit.getName() == null || unit.getName().trim().isEmpty()) {
                                    continue;
                                }

                                final Esalesdetail myDetail=new Esalesdetail();
                                myDetail.setEsalesorder(myOrder);

                                Productname myProd=(Productname) session.get(Productname.class, Integer.parseInt(unit.getName()));
                                myDetail.setProductname(myProd);

                                double qty=0;
                                final JNumberEntryField<Double> pOrd=(JNumberEntryField)rowGrps.get(i).getComponent( 3);
                                if(pOrd.getNumber() != null && pOrd.getNumber() != 0) {
                                    qty= pOrd.getNumber();
                                    if(stockCheck.isSelected()) {
                                        double myQty = myProd.getTotalQuantity();
                                        if(myQty >= qty) {
                                            myProd.setTotalQuantity( myQty - qty );
                                            session.save(myProd);
                                        }
                                    }
                                }

                                double selPrice=0;
                                JNumberEntryField<Double> pRate=(JNumberEntryField)rowGrps.get(i).getComponent( 4);
                                if(pRate.getNumber() != null && pRate.getNumber() != 0) {
                                    selPrice= pRate.getNumber();
                                }

                                double discount=0.0;
                                JNumberEntryField<Double> pDis=(JNumberEntryField)rowGrps.get(i).getComponent( 5);
                                if(pDis.getNumber() != null && pDis.getNumber() != 0) {
                                    discount= pDis.getNumber();
                                }
                                
                                int gstVal = 0;
                                JNumberEntryField<Integer> pGst=(JNumberEntryField)rowGrps.get(i).getComponent( 6);
                                if(pGst.getNumber() != null && pGst.getNumber() != 0) {
                                    gstVal= pGst.getNumber();
                                }

                                myDetail.setDiscount(discount);
                                myDetail.setQuantity(qty);
                                myDetail.setGst(gstVal);
                                myDetail.setSellingCost(selPrice);

                                myDetail.setSerialNo(i);

                                session.save(myDetail);
                            }
                            tx.commit();
                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "New Estimation Order #<b>" + myOrder.getId() + "</b> has been generated", WebOptionPane.INFORMATION_MESSAGE);
                            
                            if(ToolProperties.A4_PRINT) {
                                printReceiptA4Bill(myOrder.getId());
                            }
                            if(ToolProperties.ROLL_PRINT) {
                                printReceiptBill(myOrder.getId());
                            }
                            rowGrps.clear();
                            TilesAppHomeFrame.CART_ITEMS.clear();
                            ThreadUtils.sleepSafely(50);
                            TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(QuickSalePanel.class, "Quick Sales", "sale_1.png", null);
                        }catch(HibernateException ex) {
                            HibernateUtil.rollback(tx);
                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex,null, WebOptionPane.ERROR_MESSAGE);
                            return;
                        }finally {
                            confPopOver.dispose();
                            HibernateUtil.close(session);
                        }
                    }
                });
                
                cancelButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        confPopOver.dispose();
                    }
                });
            }
        });
        WebButtonGroup gp = new WebButtonGroup ( true, new JComponent[] { printBtn, saveBtn } );
        wigToolBar.addToEnd ( adjustCheck);
        wigToolBar.addSpacingToEnd(14);
        wigToolBar.addToEnd ( gp );
    }
    
}
