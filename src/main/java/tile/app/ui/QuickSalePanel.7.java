package tile.app.ui;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.panel.WebButtonGroup;
import com.alee.laf.text.WebTextField;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.ValidatorUtils;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;
import org.japura.gui.DropDownFilteredList;

public class QuickSalePanel extends JPanel {

    // Components
    private final ArrayList<MyWebTextField> pCodes = new ArrayList<>();
    private final ArrayList<MyWebTextField> pNames = new ArrayList<>();
    private final ArrayList<WebTextField> pHSNs = new ArrayList<>();
    private final ArrayList<WebTextField> pIndexes = new ArrayList<>();
    private final ArrayList<MyWebButton> pActions = new ArrayList<>();
    private final ArrayList<MyWebButton> pEdit = new ArrayList<>();
    private final ArrayList<JNumberEntryField<Double>> pTotals = new ArrayList<>();
    private final ArrayList<JNumberEntryField<Double>> pRates = new ArrayList<>();
    private final ArrayList<JNumberEntryField<Double>> pDiscounts = new ArrayList<>();
    private final ArrayList<JNumberEntryField<Integer>> pGsts = new ArrayList<>();
    private final ArrayList<JNumberEntryField<Double>> pOrdered = new ArrayList<>();
    private final ArrayList<Double> pRetail = new ArrayList<>();
    private final ArrayList<Double> pWhole = new ArrayList<>();
    private final ArrayList<WebTextField> pUnits = new ArrayList<>();;
    protected ArrayList<GroupPanel> rowGrps = new ArrayList<>();
    private final JScrollPane scrollPane = new javax.swing.JScrollPane();
    private ArrayList<Integer> productIds;
    private DropDownFilteredList pNameList, pCodeList;
    private final ArrayList<String> prodNames = new ArrayList<>();
    private final ArrayList<String> prodCodes = new ArrayList<>();
    private String lastName = "", lastCode = "";
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    private final StringBuilder nameList = new StringBuilder();
    private final StringBuilder codeList = new StringBuilder();
    private MyWebCheckBox stockCheck;
    private final HashMap<Integer, Double> pgStock = new HashMap<>();
    private final MyWebCheckBox wholeCheckBox = new MyWebCheckBox();

    private void addNewProductGrp(int ind) {
        setAutoComplete(ind);
        GroupPanel actPanel = new GroupPanel(GroupingType.none, -13, true,
                new WebButtonGroup(true, pActions.get(ind), pEdit.get(ind)),
                pIndexes.get(ind));
        GroupPanel resizePanel = new GroupPanel(GroupingType.fillLast, 0, true,
                pCodes.get(ind), pNames.get(ind));
        GroupPanel rPanel = new GroupPanel(GroupingType.fillLast, 0, true,
                actPanel, resizePanel);
        GroupPanel gPanel = new GroupPanel(GroupingType.fillFirst, 0, true,
                rPanel, pHSNs.get(ind), pUnits.get(ind), pOrdered.get(ind),
                pRates.get(ind), pDiscounts.get(ind), pGsts.get(ind), pTotals.get(ind));
        gPanel.setPreferredHeight(32);
        gPanel.setMargin(0, 7, 0, 7);
        rowGrps.add(gPanel);

        rebuild();
    }

    private void rebuild() {
        GroupPanel[] gPanel = new GroupPanel[rowGrps.size()];
        rowGrps.toArray(gPanel);

        GroupPanel rPanel = new GroupPanel(0, false, gPanel);
        scrollPane.setViewportView(rPanel);
        scrollPane.repaint();
        scrollPane.revalidate();
        JScrollBar sb = scrollPane.getVerticalScrollBar();
        sb.setValue(sb.getMaximum());
    }

    /**
     * Querying products from db
     */
    private void loadProducts() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Productname.class);
            crit.addOrder(Order.asc("productName"));
            crit.setCacheable(true);
            if (pNameList != null) {
                pNameList.setItems(new ArrayList<>());
                pCodeList.setItems(new ArrayList<>());
            }
            GlobalUse.closeUserInformationMessage();
            productIds = new ArrayList<>();
            List resultList = crit.list();
            if (resultList != null) {
                for (Object o : resultList) {
                    Productname product = (Productname) o;
                    productIds.add(product.getId());
                    String fmtText = String.format("%s :: %s", product.getProductName(),
                            product.getCompanyname().getName());
                    prodNames.add(fmtText);
                    prodCodes.add(product.getProductCode());
                }
                Set<String> s = new LinkedHashSet<>(prodNames); //to remove duplicates
                prodNames.clear();
                prodNames.addAll(s);

                nameList.append(prodNames.toString().toLowerCase());
                codeList.append(prodCodes.toString().toLowerCase());
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * set autocomplete for product name and code field.
     */
    private void setAutoComplete(final int ind) {
        pNameList = new DropDownFilteredList<>(pNames.get(ind), prodNames);
        pCodeList = new DropDownFilteredList<>(pCodes.get(ind), prodCodes);
    }

    /**
     * After Setting product details, it checks for validation. If validate ok,
     * adding a new product grp.
     */
    private void updateProductDetails(final MyWebTextField comField, final int ind,
            boolean isProdName) {
        GlobalUse.closeUserInformationMessage();
        final String myNameField = comField.getText().trim();
        if (myNameField.equals(lastName) || myNameField.equals(lastCode)) {
            return;
        }

        if (myNameField.length() == 0) {
            clearFieldText(ind);
        } else {
            int myInd;
            if (isProdName) {
                myInd = prodNames.indexOf(myNameField);
                lastName = myNameField;
                if (nameList.indexOf(myNameField.toLowerCase()) == -1) {
                    comField.setName("Product name or code is not exist");
                    return;
                } else {
                    comField.setName("show");
                }
            } else {
                myInd = prodCodes.indexOf(myNameField);
                lastCode = myNameField;
                if (codeList.indexOf(myNameField.toLowerCase()) == -1) {
                    comField.setName("Product name or code is not exist");
                    return;
                } else {
                    comField.setName("show");
                }
            }

            if (myInd != -1) {
                int pid = productIds.get(myInd);
                Session session = null;
                try {
                    session = HibernateUtil.getSession();
                    Productname product = (Productname) session.get(Productname.class, pid);
                    pRates.get(ind).setText(String.format("%.2f", product.getPricePerQuantity()));
                    pGsts.get(ind).setNumber(product.getGst());
                    pUnits.get(ind).setText(product.getMeasuretype().getTypeName());
                    pUnits.get(ind).setName("" + product.getId());
                    pTotals.get(ind).setText(String.format("%.2f", 0.00));
                    pHSNs.get(ind).setText(product.getHsnNo());
                    pgStock.put(ind, product.getTotalQuantity());
                    pRetail.set(ind, product.getRetailPrice());
                    pWhole.set(ind, product.getWholesalePrice());
                    if (wholeCheckBox.isSelected()) {
                        pDiscounts.get(ind).setText(String.format("%.2f", (product.getPricePerQuantity() - product.getWholesalePrice())));
                    } else {
                        pDiscounts.get(ind).setText(String.format("%.2f", (product.getPricePerQuantity() - product.getRetailPrice())));
                    }
                    if (isProdName) {
                        pCodes.get(ind).setText(product.getProductCode());
                    } else {
                        pNames.get(ind).setText(product.getProductName() + " :: " + product.getCompanyname().getName());
                    }
                    settingTotal(ind, 1);
                    Problem oPro = panelValidationGroup.performValidation();
                    if (oPro == null || oPro.getMessage().equalsIgnoreCase("It may not be empty")) {
                        pOrdered.get(ind).requestFocus();
                        addNewProduct();
                    }
                } catch (Exception e) {
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, e.getMessage(), 0);
                } finally {
                    HibernateUtil.close(session);
                }
            } else {
                // product name not exist. Clear the fields.
                pUnits.get(ind).setText("");
                pRates.get(ind).setText("");
                pDiscounts.get(ind).setText("");
                pGsts.get(ind).setNumber(0);
                if (isProdName) {
                    pCodes.get(ind).setText("");
                } else {
                    pNames.get(ind).setText("");
                }
                pUnits.get(ind).setName("");
            }
        }
    }

    /**
     * Sets the ordered quantity's precision, initial value and range validator
     * according to the product's measure type.
     */
    private void settingTotal(final int ind, double initVal) {
        int index = GlobalUse.getMeasureIndex(pUnits.get(ind).getText());
        try {
            Validator<String> orderValidator;
            switch (index) {
                case 0:
                    //case where number of unit is integer
                    pOrdered.get(ind).setDecimalCount(0);
                    pOrdered.get(ind).setNumber(initVal);
                    int max = 999999999;
                    if (stockCheck.isSelected()) {
                        double stk = pgStock.get(ind);
                        if (stk == 0) {
                            pOrdered.get(ind).setNumber(0.0);
                        }
                    }
                    pOrdered.get(ind).selectAll();
                    orderValidator
                            = ValidatorUtils.merge(StringValidators.REQUIRE_NON_EMPTY_STRING, ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER),
                                    ValidatorUtils.merge(StringValidators.numberRange(1, max)));
                    panelValidationGroup.add(pOrdered.get(ind), orderValidator);
                    break;
                default:
                    pOrdered.get(ind).setDecimalCount(3);
                    pOrdered.get(ind).setNumber(initVal);
                    double max1 = 999999999.999;
                    if (stockCheck.isSelected()) {
                        double stk = pgStock.get(ind);
                        if (stk == 0) {
                            pOrdered.get(ind).setNumber(0.0);
                        }
                    }
                    pOrdered.get(ind).selectAll();
                    orderValidator
                            = ValidatorUtils.merge(StringValidators.REQUIRE_NON_EMPTY_STRING, ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER),
                                    ValidatorUtils.merge(StringValidators.numberRange(0.001, max1)));
                    panelValidationGroup.add(pOrdered.get(ind), orderValidator);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Method for clearing the fields if user delete all the text
     *
     */
    private void clearFieldText(int ind) {
        pNames.get(ind).setText("");
        pCodes.get(ind).setText("");
        pUnits.get(ind).setText("");
        pUnits.get(ind).setName("");
        pRates.get(ind).setNumber(0.0);
        pHSNs.get(ind).setText("");
        pOrdered.get(ind).setNumber(0.0);
        pDiscounts.get(ind).setNumber(0.0);
        pGsts.get(ind).setNumber(0);
    }

    /**
     * A method for updating total field according to ordered quantity
     */
    private void updateTotal(int ind) {
        double ord = pOrdered.get(ind).getText().isEmpty()
                ? 0.00
                : pOrdered.get(ind).getNumber();
        double rate = pRates.get(ind).getText().isEmpty()
                ? 0.00
                : pRates.get(ind).getNumber();
        if (ord == 0 || rate == 0) {
            pTotals.get(ind).setText(String.format("%.2f", 0.00));
        } else {
            pTotals.get(ind).setText(String.format("%.2f", (ord * rate)));
        }
        updateTotal();
    }

}
