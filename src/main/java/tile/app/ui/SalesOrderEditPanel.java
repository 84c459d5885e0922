/*
 * Builds a Swing form that adds a product line to the order table held by SalesOrderViewPanel or,
 * when actionCode is 1, edits the row at rowId. Picking a company loads that company's product
 * names and codes into filtered drop-downs. Typing a name or code looks the product up through
 * Hibernate and fills unit, price, discount, GST and available stock. Add/Update rejects a
 * duplicate product row, writes the reduced stock to the database at once, records prior
 * quantities in the view panel's clearStock map, then writes the table row and asks the view panel
 * to recompute totals. Validation groups keep Add disabled while a fatal problem stands.
 */
package tile.app.ui;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.SingleAlignPanel;
import com.alee.extended.window.WebPopOver;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;
import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.ValidatorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import static javax.swing.GroupLayout.Alignment.BASELINE;
import static javax.swing.GroupLayout.Alignment.LEADING;
import static javax.swing.GroupLayout.Alignment.TRAILING;
import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.LayoutStyle.ComponentPlacement.RELATED;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.DelayedDocumentListener;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.japura.gui.ButtonTextField;
import org.netbeans.validation.api.ui.GroupValidator;
import org.netbeans.validation.api.ui.ValidationUI;

import tile.app.entity.Companyname;
import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;
import org.japura.gui.DropDownFilteredList;
import tile.app.renderer.ComboRenderer;

/**
 * Built for one popup at a time; in edit mode orderViewPanel.myTable must already hold row rowId,
 * because defaultSettings reads it through loadOrderDetails without a null check.
 */
public class SalesOrderEditPanel extends JPanel {

    /**
     * Company ids in the order loadCompany added their names, so combo index i (i > 0) maps to
     * companyIds[i - 1]; combo index 0 is the all-companies entry and has no id.
     */
    private int[] companyIds = null;
    /**
     * Ids of the products last loaded by loadProducts, in the same order as the product codes
     * given to the code drop-down.
     */
    private ArrayList<Integer> productIds;
    private ButtonTextField productField;
    private ButtonTextField codeField;
    /**
     * 1 means edit the existing row rowId; any other value appends a new row.
     */
    private short actionCode;
    /**
     * Set from the edited row by loadOrderDetails: unitPrice, oldDis and oldTot hold its price,
     * discount and quantity. oldStock is the quantity this line may order, the stored stock plus
     * the row's own quantity when the product is the row's product; for example stock 20 and row
     * quantity 5 give oldStock 25.
     */
    private double unitPrice, oldDis, oldStock, oldTot;
    private SalesOrderViewPanel orderViewPanel;
    /**
     * oldProdId stays 0 when adding, so any found product differs from it; in edit mode it is the
     * row's product id. productId is 0 while no product is found, which makes Add refuse.
     */
    private int productId, rowId, oldProdId, oldGst;
    /**
     * Last text searched by name and by code; updateProductDetails returns early when a field's
     * text equals either, so refilling the other field does not repeat the same query.
     */
    private String lastName;
    /**
     * Company name of the found product, written to table column 9.
     */
    private String lastCompName;
    private String lastCode = "";
    private int lastCompId;
    /**
     * Top-level group collecting the price, stock, product-text, GST and ordered-value checks; its
     * problems reach the UI that enables or disables Add.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    /**
     * Holds the ordered-value and stock validators; settingTotal removes it from
     * panelValidationGroup, adds validators for the current unit and adds it back.
     */
    private final SwingValidationGroup orderValidationGroup = SwingValidationGroup.create();
    /**
     * Typed aliases of the order, unit price and discount fields, assigned in defaultSettings
     * before any of them is read.
     */
    private JNumberEntryField<Double> totTal, priceVal, disVal;
    private JNumberEntryField<Integer> gst = null;
    private SwingValidationGroup uniqueGroup;
    /**
     * Filtered drop-downs over product names and codes, rebuilt on every company change.
     */
    private DropDownFilteredList pNameList, pCodeList;
    private int compSelectedId;
    /**
     * One popover shared by the percent and stock buttons; each button disposes a visible one
     * before building its own.
     */
    private WebPopOver popOver;
    /**
     * Stock entry shown inside the stock popover and checked against the ordered value by
     * StockValidator; it is kept as a field outside the layout so its value survives between
     * popovers.
     */
    private JNumberEntryField<Double> stockVal = new JNumberEntryField<>(0d, 12, 3, 0d, 9.99999999999E8, true);


    /**
     * Fields are assigned before initComponents and defaultSettings because defaultSettings reads
     * actionCode, rowId and orderViewPanel to load an edited row.
     */
    public SalesOrderEditPanel(int row, short actionCode, SalesOrderViewPanel orderViewPanel) {
        this.actionCode = actionCode;
        this.rowId = row;
        this.orderViewPanel = orderViewPanel;
        initComponents();
        defaultSettings();
    }

    /**
     * The background is painted through GlobalUse instead of the default JPanel painting.
     */
    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    /**
     * Creates the labels, fields and buttons and lays them out with GroupLayout; productPanel and
     * pCodePanel are empty 20-pixel placeholders that searchFieldSettings later fills with the
     * search fields.
     */
    @SuppressWarnings({"unchecked", "cast", "ConstantConditions"})
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        compLabel = new JLabel();
        compComboBox = new MyWebComboBox();
        nameLabel = new JLabel();
        codeLabel = new JLabel();
        measureLabel = new JLabel();
        measureTextField = new MyWebTextField();
        orderLabel = new JLabel();
        // Ordered quantity; its decimal count and upper range are reset by settingTotal once the
        // product's unit and stock are known.
        orderTextField = new JNumberEntryField<>(0d, 12, 3, 0d, 9.99999999999E8, true);
        gstLabel = new JLabel();
        // GST percent, limited to 0 to 99; defaultSettings sets the same range again through the
        // typed alias.
        gstTextField = new JNumberEntryField<>(0, 12, 0, 0, 99, true);
        addButton = new MyWebButton();
        cancelButton = new MyWebButton();
        productPanel = new JPanel();
        pCodePanel = new JPanel();
        clearButton = new MyWebButton();
        unitTextField = new JNumberEntryField<>(0d, 12, 2, 0d, 9.9999999999E8, true);
        unitLabel = new JLabel();
        discountLabel = new JLabel();
        discountTextField = new JNumberEntryField<>(0d, 12, 2, 0d, 9.9999999999E8, true);
        percentButton = new MyWebButton();
        stkButton = new MyWebButton();
        jLabel1 = new JLabel();

        compLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        compLabel.setText("Company Name");

        // Each selection runs compComboBoxActionPerformed, which reloads the product lists and
        // clears the form.
        compComboBox.addActionListener(this::compComboBoxActionPerformed);

        nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        nameLabel.setText("Product Name");

        codeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        codeLabel.setText("Product Code");

        measureLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        measureLabel.setText("Product Unit");

        measureTextField.setEditable(false);

        orderLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        orderLabel.setText("Ordered Value");

        gstLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        gstLabel.setText("GST %");

        addButton.setText("Add");
        addButton.addActionListener(this::addButtonActionPerformed);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(this::cancelButtonActionPerformed);

        productPanel.setBorder(BorderFactory.createLineBorder(new Color(164, 164, 164)));

        GroupLayout productPanelLayout = new GroupLayout(productPanel);
        productPanel.setLayout(productPanelLayout);
        productPanelLayout.setHorizontalGroup(
                productPanelLayout.createParallelGroup(LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );
        productPanelLayout.setVerticalGroup(
                productPanelLayout.createParallelGroup(LEADING)
                        .addGap(0, 20, Short.MAX_VALUE)
        );

        pCodePanel.setBorder(BorderFactory.createLineBorder(new Color(164, 164, 164)));

        GroupLayout pCodePanelLayout = new GroupLayout(pCodePanel);
        pCodePanel.setLayout(pCodePanelLayout);
        pCodePanelLayout.setHorizontalGroup(
                pCodePanelLayout.createParallelGroup(LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );
        pCodePanelLayout.setVerticalGroup(
                pCodePanelLayout.createParallelGroup(LEADING)
                        .addGap(0, 20, Short.MAX_VALUE)
        );

        clearButton.setText("Clear");
        clearButton.addActionListener(this::clearButtonActionPerformed);

        unitLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        unitLabel.setText("Unit Price");

        discountLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        discountLabel.setText("Discount Price");

        percentButton.setText("Calculate %");
        percentButton.addActionListener(this::percentButtonActionPerformed);

        stkButton.setText("Stock Value");
        stkButton.addActionListener(this::stkButtonActionPerformed);

        jLabel1.setText("SGST + CGST");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontal layout: a trailing-aligned label column, a related gap, then a field column
        // whose width follows the combo box and the two search panels.
        layout.setHorizontalGroup(
                layout.createParallelGroup(LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(TRAILING, false)
                                        .addComponent(discountLabel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(orderLabel, LEADING, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(measureLabel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(gstLabel, DEFAULT_SIZE, 101, Short.MAX_VALUE)
                                        .addComponent(codeLabel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(nameLabel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(compLabel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(unitLabel, LEADING, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(RELATED)
                                .addGroup(layout.createParallelGroup(LEADING)
                                        .addComponent(pCodePanel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(compComboBox, 0, DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(productPanel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(LEADING)
                                                        .addComponent(gstTextField, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(measureTextField, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(1, 1, 1)
                                                                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(1, 1, 1)
                                                                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGroup(layout.createParallelGroup(TRAILING, false)
                                                                        .addComponent(discountTextField, LEADING)
                                                                        .addComponent(unitTextField, LEADING)
                                                                        .addComponent(orderTextField, LEADING, DEFAULT_SIZE, 130, Short.MAX_VALUE))
                                                                .addGap(2, 2, 2)
                                                                .addGroup(layout.createParallelGroup(LEADING, false)
                                                                        .addComponent(percentButton, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(stkButton, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)))
                                                        .addComponent(jLabel1, TRAILING, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
                                                .addGap(0, 15, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        // Vertical layout: one row per label and field pair, with the stock button beside the
        // order field and the percent button beside the discount field.
        layout.setVerticalGroup(
                layout.createParallelGroup(LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(BASELINE)
                                        .addComponent(compLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(compComboBox, GroupLayout.PREFERRED_SIZE, DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(RELATED)
                                .addGroup(layout.createParallelGroup(LEADING, false)
                                        .addComponent(productPanel, GroupLayout.PREFERRED_SIZE, DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(nameLabel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(RELATED)
                                .addGroup(layout.createParallelGroup(LEADING)
                                        .addComponent(pCodePanel, GroupLayout.PREFERRED_SIZE, DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(RELATED)
                                .addGroup(layout.createParallelGroup(BASELINE)
                                        .addComponent(measureLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(measureTextField, GroupLayout.PREFERRED_SIZE, DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(3, 3, 3)
                                .addGroup(layout.createParallelGroup(BASELINE)
                                        .addComponent(orderLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(orderTextField, GroupLayout.PREFERRED_SIZE, DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(stkButton))
                                .addGap(3, 3, 3)
                                .addGroup(layout.createParallelGroup(BASELINE)
                                        .addComponent(unitLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(unitTextField, GroupLayout.PREFERRED_SIZE, DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(3, 3, 3)
                                .addGroup(layout.createParallelGroup(BASELINE)
                                        .addComponent(discountTextField, GroupLayout.PREFERRED_SIZE, DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(percentButton)
                                        .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2)
                                .addGroup(layout.createParallelGroup(LEADING)
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(layout.createParallelGroup(BASELINE)
                                                .addComponent(gstLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(gstTextField, GroupLayout.PREFERRED_SIZE, DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addGap(3, 3, 3)
                                .addGroup(layout.createParallelGroup(BASELINE)
                                        .addComponent(addButton)
                                        .addComponent(cancelButton)
                                        .addComponent(clearButton))
                                .addContainerGap(DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>                        

    /**
     * Index -1 means nothing is selected; index 0, all companies, is handled inside loadProducts.
     */
    private void compComboBoxActionPerformed(ActionEvent evt) {
        int ind = compComboBox.getSelectedIndex();
        if (ind != -1)
            loadProducts(ind);
    }

    /**
     * Turns the form into a table row and updates stored stock in one transaction; empty numeric
     * fields count as zero.
     */
    private void addButtonActionPerformed(ActionEvent evt) {
        // productId is 0 until updateProductDetails finds a product, or again after a failed
        // lookup.
        if (productId == 0) {
            GlobalUse.showUserInformationMessage(addButton, "Product is not exist", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (orderViewPanel.myTable == null) return;
        DefaultTableModel tModel = (DefaultTableModel) orderViewPanel.myTable.getModel();
        int row = tModel.getRowCount();
        // Column 7 holds product ids and a product may appear in one row only; in edit mode the
        // match on the edited row itself is allowed.
        for (int i = 0; i < row; i++) {
            Object obj = tModel.getValueAt(i, 7);
            // productId is boxed to Integer for equals, so the cell must hold an Integer to match.
            if (obj != null && obj.equals(productId))
                if (actionCode != 1 || rowId != i) {
                    GlobalUse.showUserInformationMessage(addButton, "Product is exist at row no : " + (i + 1)
                            + " so update it", JOptionPane.ERROR_MESSAGE);
                    return;
                }
        }
        double tot = totTal.getText().isEmpty() ? 0 : totTal.getNumber().doubleValue();
        double dis = disVal.getText().isEmpty() ? 0 : disVal.getNumber().doubleValue();
        double uP = priceVal.getText().isEmpty() ? 0 : priceVal.getNumber().doubleValue();
        // Line total is unit price times quantity, rounded to two places through a formatted
        // string; the discount is not taken off here. Example: 12.5 × 3 gives 37.50.
        double fT = uP * tot;
        String totPrice = String.format("%.2f", fT);
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Productname myProd;
            String hsn;
            // Different product, which always holds when adding because oldProdId is 0: the new
            // product's stock becomes oldStock minus the order and its prior figure goes into
            // clearStock. Example: editing a row of product A with quantity 5 to product B with
            // stock 10 and order 3 stores 7 for B.
            if (oldProdId != productId) {
                myProd = session.get(Productname.class, productId);
                orderViewPanel.clearStock.put(productId, oldStock);
                myProd.setTotalQuantity(oldStock - tot);
                hsn = myProd.getHsnNo();
                // Only a product found under oldProdId gets its old quantity back, e.g. A's stock
                // plus 5 in the example above.
                myProd = session.get(Productname.class, oldProdId);
                if (myProd != null) {
                    double myTot = myProd.getTotalQuantity();
                    orderViewPanel.clearStock.put(oldProdId, myTot);
                    myProd.setTotalQuantity(myTot + oldTot);
                }
            } else {
                // Same product as the edited row: oldStock already includes the row's old
                // quantity, so stock 20, old quantity 5 and new quantity 8 store 25 − 8 = 17.
                // clearStock keeps the first value stored for the product, such as the one
                // loadOrderDetails put there.
                myProd = session.get(Productname.class, oldProdId);
                hsn = myProd.getHsnNo();
                if (orderViewPanel.clearStock.isEmpty() || !orderViewPanel.clearStock.containsKey(oldProdId))
                    orderViewPanel.clearStock.put(oldProdId, oldStock - oldTot);
                myProd.setTotalQuantity(oldStock - tot);
            }
            // The stock change is committed before the table is touched; a Hibernate failure
            // before that point rolls back and leaves the table as it was.
            tx.commit();
            // Edit mode overwrites row rowId and closes the popup; add mode appends a row and
            // clears the form for the next entry.
            if (actionCode == 1) {
                row = rowId;
                tModel.setValueAt(codeField.getText(), row, 0);
                tModel.setValueAt(productField.getText(), row, 1);
                tModel.setValueAt(measureTextField.getText(), row, 2);
                tModel.setValueAt(tot, row, 3);
                tModel.setValueAt(uP, row, 4);
                tModel.setValueAt(dis, row, 5);
                tModel.setValueAt(Double.parseDouble(totPrice), row, 6);
                tModel.setValueAt(productId, row, 7);
                tModel.setValueAt(lastCompName, row, 9);
                // The net price, price minus discount, is remembered per product under wholesale
                // or retail according to the view panel's check box.
                if (orderViewPanel.wholeCheckBox.isSelected())
                    orderViewPanel.pWhole.put(productId, uP - dis);
                else orderViewPanel.pRetail.put(productId, uP - dis);
                // GST columns are filled only when CLIENT_GST is non-zero: column 11 gets the
                // percent, and with tax checked column 10 gets net price × quantity × percent /
                // 100. Example: (100 − 10) × 2 × 18 / 100 = 32.4.
                if (ToolProperties.CLIENT_GST != 0) {
                    int myGst = gst.getNumber();
                    tModel.setValueAt(myGst, row, 11);
                    if (orderViewPanel.taxCheckBox.isSelected()) {
                        double gstPer = myGst / 100.0;
                        double gstTot = (uP - dis) * tot * gstPer;
                        tModel.setValueAt(gstTot, row, 10);
                    }
                }
                // Column 12 holds the HSN number, with an empty string when the product has none.
                tModel.setValueAt(hsn == null ? "" : hsn, row, 12);
                orderViewPanel.closePopup();
            } else {
                // row still holds the row count read before the loop, so after the append it
                // indexes the new last row.
                tModel.addRow(new Vector<>());
                tModel.setValueAt(codeField.getText(), row, 0);
                tModel.setValueAt(productField.getText(), row, 1);
                tModel.setValueAt(measureTextField.getText(), row, 2);
                tModel.setValueAt(tot, row, 3);
                tModel.setValueAt(uP, row, 4);
                tModel.setValueAt(dis, row, 5);
                tModel.setValueAt(Double.parseDouble(totPrice), row, 6);
                tModel.setValueAt(productId, row, 7);
                tModel.setValueAt(lastCompName, row, 9);
                if (orderViewPanel.wholeCheckBox.isSelected())
                    orderViewPanel.pWhole.put(productId, uP - dis);
                else orderViewPanel.pRetail.put(productId, uP - dis);
                if (ToolProperties.CLIENT_GST != 0) {
                    int myGst = gst.getNumber();
                    tModel.setValueAt(myGst, row, 11);
                    if (orderViewPanel.taxCheckBox.isSelected()) {
                        double gstPer = myGst / 100.0;
                        double gstTot = (uP - dis) * tot * gstPer;
                        tModel.setValueAt(gstTot, row, 10);
                    }
                }
                tModel.setValueAt(hsn == null ? "" : hsn, row, 12);
                clearFieldText();
            }
            // Totals are recomputed after every add or update.
            tModel.fireTableDataChanged();
            orderViewPanel.updateTotal();
        } catch (HibernateException ex) {
            HibernateUtil.rollback(tx);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Clears the inputs but keeps the popup open.
     */
    private void clearButtonActionPerformed(ActionEvent evt) {
        clearFieldText();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        orderViewPanel.closePopup();
    }

    /**
     * Shows the discount as a percent of the unit price and lets the user enter a new percent,
     * which is turned back into a discount amount.
     */
    private void percentButtonActionPerformed(ActionEvent evt) {
        if (popOver != null)
            if (popOver.isVisible() || popOver.isShowing()) popOver.dispose();
        double sell = priceVal.getText().isEmpty() ? 0 : priceVal.getNumber().doubleValue();
        double dis = disVal.getText().isEmpty() ? 0 : disVal.getNumber().doubleValue();
        double per = 0.0;
        // A zero price would make the percent a division by zero, so the popover is not shown.
        if (sell == 0) {
            GlobalUse.showUserInformationMessage(priceVal, "Price is not entered", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Example: price 200 and discount 30 give 15.00 %.
        if (dis != 0)
            per = (dis / sell) * 100;
        popOver = new WebPopOver(percentButton);
        popOver.setCloseOnFocusLoss(true);
        popOver.setMargin(10);
        popOver.setMovable(false);
        popOver.setLayout(new VerticalFlowLayout());
        popOver.add(new MyWebLabel("Discount percentage(%)"));
        JNumberEntryField<Double> percent = new JNumberEntryField<>(per, 12, 2, 0d, 100d, true);
        percent.setText(String.format("%.2f", per));
        percent.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        percent.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        // Starting percent, compared on Change to detect that nothing was edited.
        double lastPer = percent.getNumber().doubleValue();
        popOver.add(new JPopupMenu.Separator());
        popOver.add(percent);
        MyWebButton disBtn = new MyWebButton();
        disBtn.setText("Change");
        disBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty entry counts as 0; a zero percent leaves the discount unchanged and the
                // popover open.
                double myPer = percent.getText().isEmpty() ? 0 : percent.getNumber();
                if (lastPer == myPer) {
                    GlobalUse.showUserInformationMessage(percent, "No change in %", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (myPer != 0) {
                    // Example: 10 % of price 200 writes 20.00 into the discount field.
                    double myDis = (myPer / 100.0) * sell;
                    disVal.setText(String.format("%.2f", myDis));
                    popOver.dispose();
                }
            }
        });
        MyWebButton canBtn = new MyWebButton();
        canBtn.setText("Cancel");
        canBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popOver.dispose();
            }
        });
        // Buttons are right-aligned, Cancel before Change.
        popOver.add(new SingleAlignPanel(new GroupPanel(-6, new Component[]{canBtn, disBtn}), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
        popOver.show(percentButton);
    }

    /**
     * Lets the user overwrite the product's stored stock; the new figure is committed at once, not
     * when the row is added.
     */
    private void stkButtonActionPerformed(ActionEvent evt) {
        if (popOver != null)
            if (popOver.isVisible() || popOver.isShowing()) popOver.dispose();
        popOver = new WebPopOver(percentButton);
        popOver.setCloseOnFocusLoss(true);
        popOver.setMargin(10);
        popOver.setMovable(false);
        popOver.setLayout(new VerticalFlowLayout());
        popOver.add(new MyWebLabel("Stock Change"));
        popOver.add(new JPopupMenu.Separator());
        popOver.add(stockVal);
        // The popover starts at oldStock, the quantity available to this line.
        double lastPer = oldStock;
        stockVal.setNumber(oldStock);
        MyWebButton disBtn = new MyWebButton();
        disBtn.setText("Change");
        disBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Zero, an empty entry or an unchanged value writes nothing.
                double myPer = stockVal.getText().isEmpty() ? 0 : stockVal.getNumber();
                if (lastPer == myPer) {
                    GlobalUse.showUserInformationMessage(stockVal, "No change in stock", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (myPer != 0) {
                    Session session = null;
                    Transaction tx = null;
                    try {
                        session = HibernateUtil.getSession();
                        tx = session.beginTransaction();
                        // Uses productId, so a product must have been found first.
                        Productname myProd = session.get(Productname.class, productId);
                        myProd.setTotalQuantity(myPer);
                        tx.commit();
                        // oldStock and the order field's upper range follow the new stock, so the
                        // stock check and the stock written by Add use it.
                        oldStock = myPer;
                        popOver.dispose();
                        totTal.setRange(0d, stockVal.getNumber());
                    } catch (HibernateException ex) {
                        HibernateUtil.rollback(tx);
                        TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, JOptionPane.ERROR_MESSAGE);
                    } finally {
                        HibernateUtil.close(session);
                    }
                }
            }
        });
        MyWebButton canBtn = new MyWebButton();
        canBtn.setText("Cancel");
        canBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popOver.dispose();
            }
        });
        popOver.add(new SingleAlignPanel(new GroupPanel(-6, new Component[]{canBtn, disBtn}), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
        popOver.show(stkButton);
    }

    /**
     * Wires the typed aliases, search fields and validation groups, fills the company list and, in
     * edit mode, loads the row. uniqueGroup must exist before searchFieldSettings adds the search
     * text fields to it, and the search fields must exist before loadCompany selects a company,
     * since that selection reaches loadProducts, which fills and clears them.
     */
    private void defaultSettings() {
        compComboBox.setRenderer(new ComboRenderer());
        totTal = (JNumberEntryField) orderTextField;
        totTal.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        totTal.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        totTal.setText("");
        stockVal.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        stockVal.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        stockVal.setText("");
        priceVal = (JNumberEntryField) unitTextField;
        priceVal.setBackground(Color.white);
        priceVal.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        priceVal.setText("");
        disVal = (JNumberEntryField) discountTextField;
        disVal.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        disVal.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        disVal.setDecimalCount(2);
        disVal.setText("");
        gst = (JNumberEntryField) gstTextField;
        gst.setRange(0, 99);
        gst.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        gst.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        measureTextField.setBackground(Color.white);
        productField = new ButtonTextField(20);
        codeField = new ButtonTextField(20);
        codeField.setName("code");
        // Shared by every group: a fatal problem disables Add, anything else, warnings included,
        // enables it.
        ValidationUI reduction = new ValidationUI() {
            @Override
            public void showProblem(final Problem problem) {
                if (problem != null && problem.isFatal())
                    addButton.setEnabled(false);
                else addButton.setEnabled(true);
            }

            @Override
            public void clearProblem() {
                showProblem(null);
            }
        };
        // Group that flags a form with neither product name nor code.
        uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator(), reduction);
        searchFieldSettings(productField, productPanel);
        searchFieldSettings(codeField, pCodePanel);
        loadCompany();
        // Unit price and discount, checked together by ReductionValidator.
        SwingValidationGroup reductionGroup = SwingValidationGroup.create(new ReductionValidator(), reduction);
        reductionGroup.add(priceVal, StringValidators.NO_WHITESPACE);
        reductionGroup.add(disVal, StringValidators.NO_WHITESPACE);

        // Ordered value and stock, checked together by StockValidator.
        SwingValidationGroup stockGroup = SwingValidationGroup.create(new StockValidator(), reduction);
        stockGroup.add(totTal, StringValidators.NO_WHITESPACE);
        stockGroup.add(stockVal, StringValidators.NO_WHITESPACE);

        panelValidationGroup.addItem(reductionGroup, true);
        panelValidationGroup.addItem(stockGroup, true);
        panelValidationGroup.addItem(uniqueGroup, false);
        panelValidationGroup.add(gst, StringValidators.REQUIRE_VALID_NUMBER);
        panelValidationGroup.addUI(reduction);

        // Initial ordered-value rule: required, numeric, 0 to 999999999; settingTotal adds rules
        // per unit later.
        final Validator<String> orderValidator1 = ValidatorUtils.merge(
                StringValidators.REQUIRE_NON_EMPTY_STRING,
                ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER),
                ValidatorUtils.merge(StringValidators.numberRange(0, 999999999)));
        orderValidationGroup.add(orderTextField, orderValidator1);

        // Edit mode relabels the button and fills the form from the row.
        if (actionCode == 1) {
            addButton.setText("Update");
            loadOrderDetails();
        }
    }

    /**
     * Fills the form from table row rowId. Selecting the company first reloads the product lists
     * and clears the form, so the row values are written after it.
     */
    private void loadOrderDetails() {
        DefaultTableModel tModel = (DefaultTableModel) orderViewPanel.myTable.getModel();
        compComboBox.setSelectedItem(tModel.getValueAt(rowId, 9));
        // product
        codeField.setText(tModel.getValueAt(rowId, 0) + "");
        productField.setText(tModel.getValueAt(rowId, 1) + "");
        // product unit
        measureTextField.setText(tModel.getValueAt(rowId, 2) + "");
        // Columns 3, 4, 5 and 7 are read with casts, so they must hold Double, Double, Double and
        // Integer, as addButtonActionPerformed stores them.
        double tt = (double) tModel.getValueAt(rowId, 3);
        productId = (int) tModel.getValueAt(rowId, 7);
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Productname myProd = session.get(Productname.class, productId);
            // clearStock gets the stored stock; oldStock adds back the row's own quantity, which
            // is what this line may order.
            orderViewPanel.clearStock.put(productId, myProd.getTotalQuantity());
            oldStock = myProd.getTotalQuantity() + tt;
            stockVal.setNumber(oldStock);
        } catch (HibernateException ex) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
        // settingTotal runs before the quantity is set so the decimal count and upper range match
        // the unit and oldStock.
        settingTotal();
        totTal.setNumber(tt);
        oldTot = totTal.getNumber().doubleValue();
        priceVal.setNumber((double) tModel.getValueAt(rowId, 4));
        unitPrice = priceVal.getNumber().doubleValue();
        disVal.setNumber((double) tModel.getValueAt(rowId, 5));
        oldDis = disVal.getNumber().doubleValue();
        if (tModel.getValueAt(rowId, 8) != null)
            gstTextField.setText(tModel.getValueAt(rowId, 8) + "");
        // Column 11 holds the GST percent; null counts as 0, and this value is the one left in the
        // GST field.
        oldGst = tModel.getValueAt(rowId, 11) == null ? 0 : (int) tModel.getValueAt(rowId, 11);
        gst.setNumber(oldGst);
        // Set last: updateProductDetails compares the found product with oldProdId to decide
        // whether to keep the row's values.
        oldProdId = productId;
    }

    /**
     * Turns a ButtonTextField into a product search box and puts it in place of the given
     * placeholder panel.
     */
    private void searchFieldSettings(final ButtonTextField comField, JPanel compPanel) {
        comField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        comField.setPreferredSize(new Dimension(30, 28));
        comField.setIconVisible(true);
        comField.setDropDownVisible(false);
        // Child 1 of the ButtonTextField is taken as its inner text field; validation and change
        // listening attach to it.
        JTextField fField = (JTextField) comField.getComponent(1);
        // Every kind of document change runs the same lookup for this field.
        DocumentListener editorListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateProductDetails(comField);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateProductDetails(comField);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateProductDetails(comField);
            }
        };
        // Both search fields join uniqueGroup with the rule that text may not start with a period.
        uniqueGroup.add(fField, ToolProperties.MAY_NOT_START_WITH_PERIOD);
        fField.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        fField.getDocument().addDocumentListener(new DelayedDocumentListener(editorListener));
        // The placeholder's GroupLayout and border are replaced so the field fills the panel.
        compPanel.removeAll();
        compPanel.setLayout(new BorderLayout());
        compPanel.setBorder(BorderFactory.createEmptyBorder());
        compPanel.setOpaque(false);
        comField.setOpaque(false);
        comField.setBorder(BorderFactory.createEmptyBorder());
        compPanel.add(comField);
        compPanel.repaint();
        compPanel.revalidate();
    }

    /**
     * Fills the combo with an all-companies entry followed by every company name, and companyIds
     * with the matching ids, from an id and name projection.
     */
    private void loadCompany() {
        Session session = null;
        try {
            compComboBox.addItem("<----- All Company ----->");
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Companyname.class);
            ProjectionList plist = Projections.projectionList();
            plist.add(Projections.property("id"));
            plist.add(Projections.property("name"));
            crit.setProjection(plist);
            crit.setCacheable(true);
            List<Object[]> resultList = crit.list();
            companyIds = new int[resultList.size()];
            int ind = 0;
            for (Object[] o : resultList) {
                companyIds[ind] = (int) o[0];
                compComboBox.addItem(o[1].toString());
                ind++;
            }
            // Index 0 starts the form on the products of all companies.
            compComboBox.setSelectedIndex(0);
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Adjusts the order and stock fields to the product's unit: index 0 from
     * GlobalUse.getMeasureIndex uses whole numbers, any other unit three decimals. It also resets
     * the stock field from oldStock and limits the order field to 0..stock while keeping the typed
     * quantity.
     */
    private void settingTotal() {
        int index = GlobalUse.getMeasureIndex(measureTextField.getText());
        try {
            // The quantity is read before the decimal count changes and written back reformatted.
            final double tot = totTal.getText().isEmpty() ? 0 : totTal.getNumber().doubleValue();
            // peice so no decimal point
            panelValidationGroup.remove(orderValidationGroup);
            switch (index) {
                case 0:
                    totTal.setDecimalCount(0);
                    stockVal.setDecimalCount(0);
                    final Validator<String> orderValidator1 = ValidatorUtils.merge(
                            StringValidators.REQUIRE_NON_EMPTY_STRING,
                            ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER),
                            ValidatorUtils.merge(StringValidators.numberRange(0, 999999999)));
                    orderValidationGroup.add(orderTextField, orderValidator1);
                    orderValidationGroup.add(stockVal, orderValidator1);
                    // Example: oldStock 12.4 shows as 12, so the order field accepts 0 to 12.
                    stockVal.setText(String.format("%.0f", oldStock));
                    totTal.setRange(0d, stockVal.getNumber());
                    totTal.setText(String.format("%.0f", tot));
                    break;
                default:
                    totTal.setDecimalCount(3);
                    stockVal.setDecimalCount(3);
                    final Validator<String> orderValidator = ValidatorUtils.merge(
                            StringValidators.REQUIRE_NON_EMPTY_STRING,
                            ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER),
                            ValidatorUtils.merge(StringValidators.numberRange(0d, 9.99999999999E8)));
                    orderValidationGroup.add(orderTextField, orderValidator);
                    orderValidationGroup.add(stockVal, orderValidator);
                    // Example: oldStock 12.4 shows as 12.400 and bounds the order field.
                    stockVal.setText(String.format("%.3f", oldStock));
                    totTal.setRange(0d, stockVal.getNumber());
                    totTal.setText(String.format("%.3f", tot));
                    break;
            }
            panelValidationGroup.addItem(orderValidationGroup, false);
        } catch (Exception e) {
        }
    }

    /**
     * Loads products sorted by name for the company at combo index ind, or for all companies at
     * index 0, into the name and code drop-downs, then clears the form and the remembered search
     * text.
     */
    private void loadProducts(int ind) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Productname.class);
            crit.createCriteria("companyname", "c");
            if (ind > 0) {
                // ind − 1 because combo index 0 is the all-companies entry.
                compSelectedId = companyIds[ind - 1];
                crit.add(Restrictions.eq("c.id", compSelectedId));
            }
            crit.addOrder(Order.asc("productName"));
            crit.setCacheable(true);
            // Old drop-downs are emptied before new ones are built over the same fields.
            if (pNameList != null) {
                pNameList.setItems(new ArrayList<String>());
                pCodeList.setItems(new ArrayList<String>());
            }
            GlobalUse.closeUserInformationMessage();
            productIds = new ArrayList<>();
            ArrayList<String> pNames = new ArrayList<>();
            ArrayList<String> pCodes = new ArrayList<>();
            @SuppressWarnings("unchecked") List<Productname> resultList = crit.list();
            if (resultList != null) {
                for (Object o : resultList) {
                    Productname product = (Productname) o;
                    productIds.add(product.getId());
                    pNames.add(product.getProductName());
                    pCodes.add(product.getProductCode());
                }
                // Duplicate names are dropped while keeping the sorted order; codes are kept as
                // loaded.
                Set<String> s = new LinkedHashSet<>(pNames);
                pNames.clear();// add without duplicates
                pNames.addAll(s);
                pNameList = new DropDownFilteredList(productField, pNames);
                pCodeList = new DropDownFilteredList(codeField, pCodes);
            }
            // Clearing lastName and lastCode lets the same text start a fresh lookup later.
            productField.setText("");
            codeField.setText("");
            measureTextField.setText("");
            totTal.setText("");
            priceVal.setText("");
            disVal.setText("");
            lastCompName = "";
            lastName = null;
            lastCode = "";
            stockVal.setText("");
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Looks up the product whose name or code equals the given field's text, within the selected
     * company if one is chosen, and fills unit, stock, price, discount, GST and the other search
     * field.
     */
    private void updateProductDetails(final ButtonTextField comField) {
        GlobalUse.closeUserInformationMessage();
        String newName = comField.getText().trim();
        // Empty text, or text equal to the last name or code searched, returns without a query;
        // refilling the other field after a lookup re-enters here, and the chain ends once it
        // reaches text already searched.
        if (newName.length() == 0) {
            return;
        } else if (newName.equals(lastName) || newName.equals(lastCode))
            return;
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            boolean isName = false;
            Criteria crit = session.createCriteria(Productname.class);
            int myComp = compComboBox.getSelectedIndex();
            if (myComp > 0) {
                crit.createCriteria("companyname", "c");
                lastCompId = companyIds[myComp - 1];
                crit.add(Restrictions.eq("c.id", lastCompId));
            }
            // defaultSettings names the code field "code" and leaves the name field unnamed, which
            // tells the two apart.
            if (comField.getName() == null) {
                lastName = newName;
                crit.add(Restrictions.eq("productName", lastName));
                isName = true;
            } else {
                lastCode = newName;
                crit.add(Restrictions.eq("productCode", lastCode));
            }
            crit.setCacheable(true);
            // Form values are reset before the query so a failed lookup leaves nothing from the
            // previous product.
            measureTextField.setText("");
            priceVal.setText("");
            disVal.setText("");
            oldStock = 0d;
            gst.setNumber(0);
            @SuppressWarnings("unchecked") List<Productname> resultList = crit.list();
            // No match: the other search field is cleared and productId is set to 0, which makes
            // Add refuse.
            if (resultList.isEmpty()) {
                GlobalUse.showUserInformationMessage(comField, "Product detail is not exist", JOptionPane.ERROR_MESSAGE);
                if (isName) codeField.setText("");
                else productField.setText("");
                productId = 0;
            } else {
                // Only the first match is used.
                Productname product = resultList.get(0);
                productId = product.getId();
                measureTextField.setText(product.getMeasuretype().getTypeName());
                oldStock = product.getTotalQuantity();
                // when editing the same product, keep the row's stored values
                if (oldProdId != productId) {
                    Double dis;
                    if (orderViewPanel.wholeCheckBox.isSelected())
                        dis = product.getWholesalePrice();
                    else dis = product.getRetailPrice();
                    // The stored wholesale or retail price becomes a discount off the per-quantity
                    // price. Example: price 120 and retail 100 give discount 20.00; a stored price
                    // of 0 gives discount 0.00.
                    if (dis != 0)
                        disVal.setText(String.format("%.2f",
                                product.getPricePerQuantity() - dis));
                    else
                        disVal.setText(String.format("%.2f", dis));
                    priceVal.setText(String.format("%.2f", product.getPricePerQuantity()));
                    gst.setNumber(product.getGst());
                    orderViewPanel.pRetail.put(product.getId(), product.getRetailPrice());
                    orderViewPanel.pWhole.put(product.getId(), product.getWholesalePrice());
                } else {
                    // Same product as the edited row: restore the row's price, discount and GST,
                    // and add the row's quantity back so the stock shown is what this line may
                    // take.
                    disVal.setText(String.format("%.2f", oldDis));
                    priceVal.setText(String.format("%.2f", unitPrice));
                    oldStock += oldTot;
                    gst.setNumber(oldGst);
                }
                if (isName) codeField.setText(product.getProductCode());
                else productField.setText(product.getProductName());
                // Runs after oldStock is final, since it copies oldStock into the stock field and
                // the order range.
                settingTotal();
                lastCompName = product.getCompanyname().getName();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }


    /**
     * Clears the inputs and the remembered search text so the next entry starts a new lookup.
     */
    private void clearFieldText() {
        productField.setText("");
        codeField.setText("");
        measureTextField.setText("");
        totTal.setText("");
        gstTextField.setText("");
        priceVal.setText("");
        disVal.setText("");
        lastName = null;
        lastCode = "";
    }

    // Variables declaration - do not modify
    private JButton addButton;
    private JButton cancelButton;
    private JButton clearButton;
    private JLabel codeLabel;
    private JComboBox<String> compComboBox;
    private JLabel compLabel;
    private JLabel discountLabel;
    private JTextField discountTextField;
    private JLabel gstLabel;
    private JTextField gstTextField;
    private JLabel jLabel1;
    private JLabel measureLabel;
    private JTextField measureTextField;
    private JLabel nameLabel;
    private JLabel orderLabel;
    private JTextField orderTextField;
    private JPanel pCodePanel;
    private JButton percentButton;
    private JPanel productPanel;
    private JButton stkButton;
    private JLabel unitLabel;
    private JTextField unitTextField;
    // End of variables declaration                   

    private class UniqueFieldValidator extends GroupValidator {

        /**
         * Fatal when both search fields are empty; also clears the unit field in that case.
         */
        @Override
        protected void performGroupValidation(final Problems problems) {
            Problem result = null;
            if (productField.getText().trim().length() == 0 && codeField.getText().length() == 0) {
                measureTextField.setText("");
                result = new Problem("Enter either product name or code", Severity.FATAL);
            }
            if (result != null) {
                problems.add(result);
            }
        }
    }


    /**
     * Compares unit price with discount: equal values give a warning, which does not disable Add
     * by itself, and a discount above the price a fatal problem. Example: price 100 with discount
     * 100 warns, with 120 blocks. Text that does not parse adds no problem.
     */
    private class ReductionValidator extends GroupValidator {
        @Override
        protected void performGroupValidation(Problems problems) {
            Problem result = null;
            try {
                final double dis = Double.parseDouble(disVal.getText());
                final double profit = Double.parseDouble(priceVal.getText());
                if (!(profit > dis)) {
                    if (profit == dis)
                        result = new Problem("Discount is optimum value!", Severity.WARNING);
                    else
                        result = new Problem("Discount is too high !", Severity.FATAL);
                }
            } catch (NumberFormatException ne) {
            }
            if (result != null) {
                problems.add(result);
            }
        }
    }


    /**
     * Compares stock with the ordered value: equal values give a warning, an order above stock a
     * fatal problem that disables Add. Example: stock 10 with order 12 blocks. Text that does not
     * parse, such as an empty field, adds no problem.
     */
    private class StockValidator extends GroupValidator {
        @Override
        protected void performGroupValidation(Problems problems) {
            Problem result = null;
            try {
                final double stkVal = Double.parseDouble(stockVal.getText());
                final double totVal = Double.parseDouble(totTal.getText());
                if (!(stkVal > totVal)) {
                    if (totVal == stkVal)
                        result = new Problem("Ordered value is optimum !", Severity.WARNING);
                    else result = new Problem("Ordered value is too high !", Severity.FATAL);
                }
            } catch (NumberFormatException ne) {
            }
            if (result != null) {
                problems.add(result);
            }
        }

    }
}
