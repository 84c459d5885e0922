package tile.app.ui;
import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.SingleAlignPanel;
import com.alee.extended.panel.WebButtonGroup;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.text.WebTextField;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.DelayedDocumentListener;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.netbeans.validation.api.ui.GroupValidator;
import org.netbeans.validation.api.ui.ValidationUI;
import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;

public class QuickSalePanel extends JPanel {

    private final ArrayList<MyWebTextField> pCodes = new ArrayList<>(); //Product code
    private final ArrayList<MyWebTextField> pNames = new ArrayList<>(); //Product Name
    private final ArrayList<WebTextField> pHSNs = new ArrayList<>(); //Product HSN
    private final ArrayList<WebTextField> pIndexes = new ArrayList<>(); //Product index No
    private final ArrayList<MyWebButton> pActions = new ArrayList<>(); // Add or Delete action
    private final ArrayList<MyWebButton> pEdit = new ArrayList<>(); //Edit Product Stock
    private final ArrayList<JNumberEntryField<Double>> pTotals = new ArrayList<>(); //Product Total
    private final ArrayList<JNumberEntryField<Double>> pRates = new ArrayList<>(); //Product Rate
    private final ArrayList<JNumberEntryField<Double>> pDiscounts = new ArrayList<>(); //Product Discount
    private final ArrayList<JNumberEntryField<Integer>> pGsts = new ArrayList<>(); //Product GST
    private final ArrayList<JNumberEntryField<Double>> pOrdered = new ArrayList<>(); //Product Quantity
    private final ArrayList<Double> pRetail = new ArrayList<>();
    private final ArrayList<Double> pWhole = new ArrayList<>();
    private final ArrayList<WebTextField> pUnits = new ArrayList<>(); //Product Unit
    protected ArrayList<GroupPanel> rowGrps = new ArrayList<>(); //Product Group

    private int lastInd;

    /**
     * Swing validation UI
     */
    private final SwingValidationGroup panelValidationGroup
            = SwingValidationGroup.create();
    private ValidationUI validationUI;
    private final HashMap<Integer, Double> pgStock = new HashMap<>();
    //Frequent variable
    private MyWebPopOver popOver;
    private WebPopOver pOver;

    /**
     * This checks the discount and reduction
     */
    private class ReductionValidator extends GroupValidator {

        private final int ind;

        ReductionValidator(int ind) {
            this.ind = ind;
        }

        @Override
        protected void performGroupValidation(Problems problems) {
            Problem result = null;
            try {
                double dis = Double.parseDouble(pDiscounts.get(ind).getText());
                double profit = Double.parseDouble(pRates.get(ind).getText());

                // If discount-field is not visible
                if (!pDiscounts.get(ind).isVisible() || !pRates.get(ind).isVisible()) {
                    return;
                }

                if (!(profit > dis || profit == dis)) {
                    result = new Problem("Selling price is too high !", Severity.FATAL);
                }

            } catch (NumberFormatException e) {
            }

            if (result != null) {
                problems.add(result);
            }
        }

    }

    /**
     * The point of this method is to reduce Quantity when deleted
     *
     * @param gp its the GroupPanel which needs to clear
     */
    private void reValidatePanel(GroupPanel gp) {
        //remove the value

        GroupPanel gpr = (GroupPanel) gp.getComponent(0);
        GroupPanel gp1 = (GroupPanel) gpr.getComponent(1);

        //company name
        WebTextField cText = (WebTextField) gp1.getComponent(0);
        cText.setVisible(false);

        //Product name
        WebTextField pText = (WebTextField) gp1.getComponent(1);
        pText.setVisible(false);

        //quantity
        JNumberEntryField<Double> ord = (JNumberEntryField<Double>) gp.getComponent(3);
        ord.setNumber(1.0);
        ord.setVisible(false);

        //price
        JNumberEntryField<Double> rate = (JNumberEntryField<Double>) gp.getComponent(4);
        rate.setVisible(false);

        //discount
        JNumberEntryField<Double> dis = (JNumberEntryField<Double>) gp.getComponent(5);
        dis.setVisible(false);

        gp.setName("remove");
        gp.setVisible(false);
        gp.removeAll();
    }

    /**
     * Make sure its first add product function call then add button trigger
     * even
     */
    private void addNewProduct() {

        //last index
        final int myInd = lastInd;

        //Stock insert
        pgStock.put(myInd, 0.0);

        /**
         * *** ADD & REMOVE ***
         */
        final MyWebButton pAct = new MyWebButton("util_add.png", "roll_add.png");
        pAct.setName("add");
        pAct.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                //If the button is in ADD mode
                if (pAct.getName().equals("add")) {
                    addNewProduct();
                } else if (pAct.getName().equals("remove")) {
                    rebuildGpanel(myInd);
                    updateTotal();
                }
            }
        });
        pActions.add(pAct);

        /**
         * *** Update Stock ***
         */
        final MyWebButton pEditBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        TooltipManager.setTooltip(pEditBtn, "Update Stock");

        pEditBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                //Check if its visible or showing, then dispose it
                if (popOver != null && (popOver.isVisible() || popOver.isShowing())) {
                    popOver.dispose();
                }

                //If pOver is visible or showing, dispose it
                if (pOver != null && (pOver.isVisible() || pOver.isShowing())) {
                    pOver.dispose();
                }

                //If the product have no product id
                if (pUnits.get(myInd).getName() == null || pUnits.get(myInd).getName().isEmpty()) {
                    return;
                }

                //Allow only numbers and three decimal places
                final JNumberEntryField<Double> stockVal = new JNumberEntryField<>(
                        0.000, 12, 3, 0.000, 999999999.999, true);

                pOver = new WebPopOver(pEditBtn);
                pOver.setCloseOnFocusLoss(true);
                pOver.setMargin(10);
                pOver.setMovable(false);

                pOver.setLayout(new VerticalFlowLayout());
                pOver.add(new MyWebLabel("Update Stock"));
                pOver.add(new JPopupMenu.Separator());

                pOver.add(stockVal);

                final double lastPer = pgStock.get(myInd);
                stockVal.setNumber(lastPer);

                //Parse the Name into integer
                final int pId = Integer.parseInt(pUnits.get(myInd).getName());

                final MyWebButton disBtn = new MyWebButton();
                disBtn.setText("Change");
                disBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        final double myPer;
                        myPer = (stockVal.getText().isEmpty()) ? 0 : (Double) stockVal.getNumber();
                        if (lastPer == myPer) {
                            GlobalUse.showUserInformationMessage(stockVal, "No change in stock", JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        if (myPer == 0) {
                            return;
                        }

                        Session session = null;
                        Transaction tx = null;
                        try {
                            session = HibernateUtil.getSession();
                            tx = session.beginTransaction();

                            final Productname myProd = (Productname) session.get(Productname.class, pId);
                            myProd.setTotalQuantity(myPer);

                            tx.commit();

                            //Remember the new stock
                            pgStock.put(myInd, myPer);

                            //Update everything
                            settingTotal(myInd, lastPer);

                            //Hide the pOver now
                            pOver.dispose();

                        } catch (HibernateException ex) {
                            HibernateUtil.rollback(tx);
                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                        } finally {
                            HibernateUtil.close(session);
                        }

                    }
                });

                final MyWebButton canBtn = new MyWebButton();
                canBtn.setText("Cancel");
                canBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        pOver.dispose();
                    }
                });

                pOver.add(new SingleAlignPanel(new GroupPanel(-6, canBtn, disBtn), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
                pOver.show(pEditBtn);
            }
        });
        pEdit.add(pEditBtn);

        /**
         * *** PRODUCT INDEX *
         */
        final WebTextField lab = (WebTextField) getMyHeadLabel("" + (myInd + 1) + "", 40);
        pIndexes.add(lab);

        /**
         * *** PRODUCT NAME ****
         */
        final MyWebTextField pName = new MyWebTextField();
        pName.setMaximumSize(new Dimension(60, Integer.MAX_VALUE));
        pName.setName("show"); //Show the edit and delete
        //Adding to array
        pNames.add(pName);

        final DocumentListener pNameListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateProductDetails(pName, myInd, true);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateProductDetails(pName, myInd, true);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateProductDetails(pName, myInd, true);
            }
        };
        pName.getDocument().addDocumentListener(new DelayedDocumentListener(pNameListener, 100));

        /**
         * *** PRODUCT CODE *
         */
        final MyWebTextField pCode = new MyWebTextField();
        pCode.setPreferredWidth(120);
        pCode.setName("show"); //Show the edit and delete
        //Adding to it to array
        pCodes.add(pCode);

        final DocumentListener pCodeListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateProductDetails(pCode, myInd, false);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateProductDetails(pCode, myInd, false);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateProductDetails(pCode, myInd, false);
            }
        };
        pCode.getDocument().addDocumentListener(new DelayedDocumentListener(pCodeListener, 100));

        /**
         * *** HSN ***
         */
        final WebTextField pHn = new WebTextField();
        pHn.setPreferredWidth(120);
        pHn.setEditable(false);
        //Adding to array
        pHSNs.add(pHn);

        /**
         * *** UNITS***
         */
        WebTextField unit = new WebTextField();
        unit.setText("");
        unit.setPreferredWidth(55);

        unit.setEditable(false);
        unit.setHorizontalAlignment(WebTextField.CENTER);
        //Adding to array
        pUnits.add(unit);

        /**
         * *** ORDERED ***
         */
        //For ordered quantity
        final JNumberEntryField<Double> ord = new JNumberEntryField<>(0.000, 5, 3, 0.000, 999999999.999, true);
        ord.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        ord.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        //Add to array
        pOrdered.add(ord);
        //Listener insert
        DocumentListener pOrdListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }
        };

        ord.getDocument().addDocumentListener(new DelayedDocumentListener(pOrdListener));

        /**
         * *** RATE ***
         */
        final JNumberEntryField<Double> uPrice = new JNumberEntryField<>(0.00, 7, 2, 0.00, 999999999.99, true);
        uPrice.setEditable(false);
        pRates.add(uPrice);
        DocumentListener uPriceListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }
        };
        uPrice.getDocument().addDocumentListener(new DelayedDocumentListener(uPriceListener));

        /**
         * *** DISCOUNT ***
         */
        final JNumberEntryField<Double> dis = new JNumberEntryField<>(0.00, 7, 2, 0.00, 999999999.99, true);
        dis.setBackground(Color.decode("#F7DC6F"));
        dis.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        pDiscounts.add(dis);
        DocumentListener pDisListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }
        };
        dis.getDocument().addDocumentListener(new DelayedDocumentListener(pDisListener));

        /**
         * *** GST ***
         */
        JNumberEntryField<Integer> gst = new JNumberEntryField<>(0, 4, 0, 0, 99, true);
        gst.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        gst.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        pGsts.add(gst);

        DocumentListener pGstListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTotal(myInd);
            }
        };

        gst.getDocument().addDocumentListener(new DelayedDocumentListener(pGstListener));

        /**
         * *** TOTAL ***
         */
        JNumberEntryField<Double> tot = new JNumberEntryField<>(0.00, 9, 2, 0.00, 999999999.99, true);
        tot.setEditable(false);
        pTotals.add(tot);

        /**
         * *** ADDING TO SWING VALIDATION UI ****
         */

        //Group for preventing duplicate item
        final SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator(myInd), validationUI);
        uniqueGroup.add(pName, StringValidators.regexp("(?!\\.)", "May not start with a period", true));
        uniqueGroup.add(pCode, StringValidators.regexp("(?!\\.)", "May not start with a period", true));

        /* This is for reduction that calculate the 
        difference sales price and nlc*/
        final SwingValidationGroup reductionGroup = SwingValidationGroup.create(new ReductionValidator(myInd), validationUI);

        reductionGroup.add(uPrice, StringValidators.NO_WHITESPACE);
        reductionGroup.add(dis, StringValidators.NO_WHITESPACE);

        //Checking the ordered quantity has stock available
        final SwingValidationGroup stockGroup = SwingValidationGroup.create(new StockValidator(myInd), validationUI);
        stockGroup.add(ord, StringValidators.REQUIRE_VALID_NUMBER);

        /**
         * **** ADDING COMPONENTS ****
         */
        panelValidationGroup.addItem(stockGroup, true);
        panelValidationGroup.addItem(reductionGroup, true);
        panelValidationGroup.addItem(uniqueGroup, true);

        panelValidationGroup.add(gst, StringValidators.REQUIRE_VALID_NUMBER);

        panelValidationGroup.addUI(validationUI);

        pWhole.add(lastInd, 0.00);
        pRetail.add(lastInd, 0.00);

        addNewProductGrp(lastInd);
        resetAction();
        lastInd++;
    }

    /**
     * This re validates all the panel index
     */
    private void resetAction() {
        final int size = rowGrps.size();
        for (int i = 0; i < size; i++) {
            // Get Gpanel from array.
            GroupPanel gp = rowGrps.get(i);

            GroupPanel gp1 = (GroupPanel) gp.getComponent(0);
            GroupPanel gp2 = (GroupPanel) gp1.getComponent(0);

            WebButtonGroup bG = (WebButtonGroup) gp2.getComponent(0);
            MyWebButton pAct = (MyWebButton) bG.getComponent(0);

            WebTextField pText = (WebTextField) gp2.getComponent(1);
            pText.setText(" " + (i + 1) + " ");
            pText.setName(i + "");

            if (i == size - 1) {
                pAct.setIcon(GlobalUse.getIcon("util_add.png"));
                pAct.setRolloverIcon(GlobalUse.getIcon("roll_add.png"));
                pAct.setName("add");
                TooltipManager.setTooltip(pAct, GlobalUse.getIcon("roll_add.png"), "Add Sales Row");
            } else {
                pAct.setIcon(GlobalUse.getIcon("util_delete.png"));
                pAct.setRolloverIcon(GlobalUse.getIcon("roll_delete.png"));
                pAct.setName("remove");
                TooltipManager.setTooltip(pAct, GlobalUse.getIcon("roll_delete.png"), "Delete Sales Row");
            }
        }
    }

    private WebTextField getMyHeadLabel(String title, int width) {
        WebTextField lab = new WebTextField(" " + title + " ");
        if (width != 0) {
            lab.setPreferredWidth(width); //Set the size of each panel
        }
        lab.setHorizontalAlignment(WebTextField.CENTER);
        lab.setEditable(false);
        return lab;
    }
}
