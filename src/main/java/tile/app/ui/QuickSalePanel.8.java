package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.image.WebImage;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.text.WebTextArea;
import com.alee.laf.text.WebTextField;
import com.alee.utils.ThreadUtils;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;

import org.softsmithy.lib.swing.JDoubleField;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Customername;
import tile.app.entity.Paymenttype;
import tile.app.entity.Placename;
import tile.app.entity.Productname;
import tile.app.entity.Salesdetail;
import tile.app.entity.Salesorder;
import tile.app.entity.Stockadmin;
import tile.app.model.HibernateUtil;

public class QuickSalePanel extends JPanel {
    
    protected ArrayList<GroupPanel> rowGrps = new ArrayList();
    private final WebSwitch ws1 = new WebSwitch();
    private MyWebComboBox adminCombo, payModCombo;
    protected MyWebComboBox newPlaceCombo;
    private GroupPanel oldBalPanel; 
    private final MyWebCheckBox walkCheckBox = new MyWebCheckBox();
    private ArrayList<Integer> adminIds;
    private MyWebCheckBox adjustCheck,oldBalCheckBox,
            stockCheck;
    private int custId=0;
    private JDoubleField totTextField, disTextField, payTextField, balTextField, gstTextField;
    private MyTextEntryField newCustName ;
    private MyTextEntryField newAddrText ;
    private JNumberEntryField<BigInteger> newContText ;
    private ArrayList<Short> placeIds;
    private double myOldBal,myBalPaid;
    private MyWebLabel balLabel;
    private MyWebTextField vehicleText;
    private MyWebButton submitBtn;
    private MyWebDateField dateField;
    private QuickSalePanel orderViewPanel;
    private WebPopOver confPopOver;
    private final  MyWebCheckBox taxCheckBox=new MyWebCheckBox();
    private boolean isEstimate=false;
    private MyWebPopOver popOver;
    private WebPopOver pOver;
    private WebTextArea textAddress, newAddress;
    private final MyWebCheckBox wholeCheckBox=new MyWebCheckBox();
   

    private void showConfirmationDialog(GroupPanel gp) {
        if (adjustCheck.isSelected()) {
            double adjusBal = this.balTextField.getDoubleValue();
            if(adjusBal!=0)
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "This Sales Order balance amount Rs.<b>" +balTextField.getText() + "</b> is adjusted", 2);
        }

        MyWebButton confirmButton = new MyWebButton();
        confirmButton.setText("   Yes   ");
        MyWebButton cancelButton = new MyWebButton();
        cancelButton.setText("   No   ");
        
        setPopOverSettings("Order Confirmation", "finished_1.png");
        
        final GroupPanel loginPanel = new GroupPanel(
                6,
                false,
                new Component[]{
                    new JLabel(),
                    new GroupPanel(GroupingType.fillFirst, true, new Component[]{
                        new JLabel("Wish you confirm to submit?", SwingConstants.CENTER)
                    }),
                    new GroupPanel(GroupingType.fillFirst, -5,
                    true, new Component[]{
                        new JLabel(), confirmButton, cancelButton
                    }
                    )
                });
        loginPanel.setPreferredWidth(200);
        confPopOver.add(loginPanel);
        confPopOver.setCloseOnFocusLoss(true);

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.sleepSafely(1);
                confPopOver.setLocationRelativeTo(gp);
                confPopOver.show(submitBtn, PopOverDirection.up);
            }
        });

        confirmButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                isEstimate = false;
                boolean isNew = false;

                if (ws1.isSelected() && !walkCheckBox.isSelected()) {
                    isNew = true;
                }
                Session session = null;
                Transaction tx = null;
                try {
                    session = HibernateUtil.getSession();
                    tx = session.beginTransaction();
                    Customername myCust;
                    if (isNew) {
                        Customername custDetail = new Customername();
                        String pName = newCustName.getText().trim();
                        custDetail.setName(pName);
                        Placename comp = new Placename();
                        comp.setId(placeIds.get(newPlaceCombo.getSelectedIndex()));
                        custDetail.setPlacename(comp);
                        custDetail.setAboutCust(newAddrText.getText().trim());
                        custDetail.setRegular('N');
                        if (!newContText.getText().trim().isEmpty()) {
                            custDetail.setContactNo(Long.parseLong(newContText.getText()));
                        }
                        if (!newAddress.getText().trim().isEmpty()) {
                            custDetail.setAddress(newAddress.getText().trim());
                        }
                        custDetail.setCreatedOn(new java.util.Date());
                        custDetail.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                        session.save(custDetail);
                        myCust = custDetail;
                    } else {
                        if (walkCheckBox.isSelected()) {
                            myCust = (Customername) session.get(Customername.class, 0);
                        } else {
                            myCust = (Customername) session.get(Customername.class, custId);
                            if (!textAddress.getText().trim().isEmpty()) {
                                myCust.setAddress(textAddress.getText().trim());
                                session.update(myCust);
                            }
                        }
                    }
                    double tot, dis, payExces, excesPaid, paid, bal, gst, obal, nowPay;
                    tot = totTextField.getText().isEmpty() ? 0 : totTextField.getDoubleValue();
                    dis = disTextField.getText().isEmpty() ? 0 : disTextField.getDoubleValue();
                    paid = payTextField.getText().isEmpty() ? 0 : payTextField.getDoubleValue();
                    bal = balTextField.getText().isEmpty() ? 0 : balTextField.getDoubleValue();
                    gst = gstTextField.getText().isEmpty() ? 0 : gstTextField.getDoubleValue();
                    payExces = paid - (tot- dis);
                    excesPaid =0;

                        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                        obal=myOldBal;
                        if(obal!=0){
                        if (payExces > 0) {
                            // settle the customer's older unadjusted balances, oldest first, from the excess payment
                            nowPay = payExces;
                            Criteria crit = session.createCriteria(Salesorder.class);
                            crit.createCriteria("customername", "c");
                            crit.add(Restrictions.eq("c.id", myCust.getId()));
                            crit.add(Restrictions.ne("balance", 0.0));
                            crit.add(Restrictions.eq("adjusted", 'F'));
                            crit.addOrder(Order.asc("id"));
                            List<Salesorder> resultList = crit.list();
                            double oldBal;
                            for (Salesorder oldSale : resultList) {
                                oldBal = (oldSale.getBalance() == null ? 0 : oldSale.getBalance());
                                if (nowPay >= oldBal) {
                                    oldSale.setPaid(oldSale.getPaid()+oldBal);
                                    oldSale.setBalance(0d);
                                    oldSale.setUpdatedDate(new java.util.Date());
                                    oldSale.setUpdatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                                    session.update(oldSale);
                                    nowPay -= oldBal;
                                    excesPaid +=oldBal;
                                } else {
                                    oldSale.setPaid(oldSale.getPaid()+nowPay);
                                    oldSale.setBalance(oldBal-nowPay);
                                    oldSale.setUpdatedDate(new java.util.Date());
                                    oldSale.setUpdatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                                    session.update(oldSale);
                                    excesPaid +=nowPay;
                                    break;
                                }
                            }
                            myBalPaid=excesPaid;
                        }
                        }
                    }

                    Salesorder myOrder = new Salesorder();
                    myOrder.setBalance(0.0);
                    myOrder.setTotalAmount(0.0);
                    myOrder.setPaid(0.0);
                    myOrder.setShopPaid(0.0);
                    myOrder.setReduction(0.0);
                    boolean isWhole = wholeCheckBox.isSelected();
                    myOrder.setWhole(isWhole?'Y':'F');
                    char adjustBal = adjustCheck.isSelected() ? 'Y' : 'F';
                    myOrder.setCustomername(myCust);
                    myOrder.setDeliveryDate(dateField.getDate());

                    myOrder.setOrderDate(new java.util.Date());
                    Paymenttype payType = new Paymenttype();
                    payType.setId(payModCombo.getSelectedIndex() + 1);

                    myOrder.setPaymenttype(payType);
                    myOrder.setStockadmin(HibernateUtil.getAdminDetail());
                    Stockadmin guide = new Stockadmin();
                    guide.setId(adminIds.get(adminCombo.getSelectedIndex()));
                    myOrder.setGuide(guide);
                    myOrder.setTotalAmount(tot);
                    myOrder.setReduction(dis);
                    if (taxCheckBox.isSelected() && ToolProperties.CLIENT_GST != 0) {
                        myOrder.setGst(gst);
                    } else {
                        myOrder.setGst(0d);
                    }

                    if (!vehicleText.getText().trim().isEmpty()) {
                        myOrder.setDispatchOrder(vehicleText.getText().trim());
                    }
                    if (balLabel.getText().startsWith("Shop")) {
                        myOrder.setShopPaid(bal);
                        myOrder.setPaid(paid-excesPaid-bal);
                    } else {
                        myOrder.setBalance(bal);
                        myOrder.setPaid(paid-excesPaid);
                    }
                    myOrder.setGuidedBy("" + adminCombo.getSelectedItem());
                    if(myOrder.getBalance()==0)
                        adjustBal='F';
                    myOrder.setAdjusted(adjustBal);
                    session.save(myOrder);

                    int rows = rowGrps.size();
                    for (int i = 0; i < rows; i++) {
                        WebTextField unit = (WebTextField) rowGrps.get(i).getComponent(2);
                        if (unit.getName() == null || unit.getName().trim().isEmpty()) {
                            continue;
                        }
                        Salesdetail myDetail = new Salesdetail();
                        myDetail.setSalesorder(myOrder);
                        Productname myProd = (Productname) session.get(Productname.class, Integer.parseInt(unit.getName()));
                        myDetail.setProductname(myProd);
                        JNumberEntryField<Double> pOrd;
                        double qty = 0;
                        pOrd = (JNumberEntryField<Double>) rowGrps.get(i).getComponent(3);
                        if (pOrd.getNumber() != null) {
                            if (pOrd.getNumber() != 0) {
                                qty = pOrd.getNumber();
                                if (stockCheck.isSelected()) {
                                    double myQty = myProd.getTotalQuantity();
                                    if (myQty >= qty) {
                                        myProd.setTotalQuantity(myQty - qty);
                                        session.save(myProd);
                                    }
                                }
                            }
                        }
                        JNumberEntryField<Double> pRate;
                        double selPrice = 0;
                        pRate = (JNumberEntryField<Double>) rowGrps.get(i).getComponent(4);
                        if (pRate.getNumber() != null) {
                            if (pRate.getNumber() != 0) {
                                selPrice = pRate.getNumber();
                            }
                        }
                        JNumberEntryField<Double> pDis;
                        double discount = 0;
                        pDis = (JNumberEntryField<Double>) rowGrps.get(i).getComponent(5);
                        if (pDis.getNumber() != null) {
                            if (pDis.getNumber() != 0) {
                                discount = pDis.getNumber();
                            }
                        }
                        JNumberEntryField<Integer> pGst;
                        int gstVal = 0;
                        pGst = (JNumberEntryField<Integer>) rowGrps.get(i).getComponent(6);
                        if (pGst.getNumber() != null) {
                            if (pGst.getNumber() != 0) {
                                gstVal = pGst.getNumber();
                            }
                        }
                        myDetail.setDiscount(discount);
                        myDetail.setQuantity(qty);
                        myDetail.setGst(gstVal);
                        myDetail.setSellingCost(selPrice);
                        myDetail.setSerialNo(i);
                        session.save(myDetail);
                    }
                    tx.commit();
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "New Sales Order #<b>" + myOrder.getId() + "</b> has been generated", 1);
                    if (ToolProperties.A4_PRINT) {
                        
                        printReceiptA4Bill(myOrder.getId());
                    }
                    if (ToolProperties.ROLL_PRINT) {
                        printReceiptBill(myOrder.getId());
                    }
                    rowGrps.clear();
                    ThreadUtils.sleepSafely(50);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(QuickSalePanel.class, "Quick Sales", "sale_1.png", null);
                } catch (HibernateException ex) {
                    HibernateUtil.rollback(tx);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                } finally {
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

    private void setPopOverSettings(String title,String iconStr) {
        confPopOver = new WebPopOver(orderViewPanel);
        confPopOver.setFocusableWindowState(true);
        confPopOver.setMargin(5);
        confPopOver.setLayout(new VerticalFlowLayout());
        
        WebImage icon = new WebImage(GlobalUse.getIcon(iconStr));
        WebLabel titleLabel = new WebLabel(title, SwingConstants.CENTER);
        titleLabel.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        titleLabel.setBoldFont(true);
        WebButton closeButton = new WebButton(GlobalUse.getIcon("remove_outline.png"), new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                confPopOver.dispose();
            }
        }).setUndecorated(true);
        TooltipManager.setTooltip(closeButton, "Close");
        closeButton.setRolloverIcon(GlobalUse.getIcon("remove.png"));
        closeButton.setPressedIcon(GlobalUse.getIcon("remove.png"));
        confPopOver.add(new GroupPanel(GroupingType.fillMiddle, 4, icon, titleLabel, closeButton)
                .setMargin(0, 0, 10, 0));
        
    }

    protected void clearMyStock() {
        if (!rowGrps.isEmpty())
            rowGrps.clear();
    }
    

    protected void showPopup(Component msComp,  short action,int compId) {
        String productId = "Add";
        productId = productId.concat(action+"");
        if (popOver != null) {
            popOver.dispose();
        }
        if (pOver != null) {
            if (pOver.isVisible() || pOver.isShowing()) {
                pOver.dispose();
            }
        }
        if(confPopOver !=null){
            if(confPopOver.isVisible() || confPopOver.isShowing())
                confPopOver.dispose();
        }
        boolean isEditable = false;

        JPanel bodyPanel = null;
        String title = "";

        Icon icon = null;
        if (msComp instanceof JButton) {
            JButton but = (JButton) msComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {
            case 0:
                title = "Add New Product";
                bodyPanel = new ProductEditPanel(compId, action, orderViewPanel);
                break;
            case 1:
                title = "Add New Company";
                bodyPanel = new CompanyEditPanel(compId, (short)0 , orderViewPanel);
                break;
            case 7:
                title = "Add New Place";
                bodyPanel = new PlaceEditPanel(compId, (short)0, orderViewPanel);
                break;
        }
        popOver = new MyWebPopOver(title, msComp, bodyPanel, isEditable, icon);
        popOver.setName(productId);
        if (action == 7) {
            popOver.setPreferredDirection(PopOverDirection.up);
            popOver.setCloseOnFocusLoss(true);
        }

        popOver.setVisible(true);
        popOver.show(msComp);

    }
     protected void closePopup(){
        if (popOver != null) {
            popOver.dispose();
        }
    }

}
