/*
 * Builds the sales order screen: an item table, a customer area that switches between existing,
 * new and walk-in customers, and a payment summary, and saves the result as a sales order or an
 * estimate through Hibernate. Items come from the shared cart at construction, from a booked
 * appointment order, or through the popovers opened by showPopup. Loading items lowers product
 * stock at once, and clearStock records the earlier quantities so clearMyStock can write them
 * back. Table changes run through updateGST and updateTotal into updatePrice, which derives the
 * balance, shop pay and old-balance figures that the save handlers and both receipt builders read
 * back from the fields.
 */
package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.image.WebImage;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.panel.SingleAlignPanel;
import com.alee.extended.panel.WebButtonGroup;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextArea;
import com.alee.laf.toolbar.WebToolBar;
import com.alee.utils.ThreadUtils;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;
import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.ValidatorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Document;

import valbezo.app.component.MyDoubleField;
import valbezo.app.component.MyHTMLEditorKit;
import valbezo.app.component.MyPanel;
import valbezo.app.component.MyTable;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebTextField;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.DelayedDocumentListener;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.softsmithy.lib.swing.JDoubleField;
import org.softsmithy.lib.swing.text.DoubleFormatter;
import org.softsmithy.lib.swing.text.DoubleFormatterFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.japura.gui.ButtonTextField;
import org.jdesktop.swingx.table.TableColumnExt;
import org.netbeans.validation.api.ui.GroupValidator;
import org.netbeans.validation.api.ui.ValidationUI;

import tile.app.entity.Appointmentdetail;
import tile.app.entity.Appointmentorder;
import tile.app.entity.Customername;
import tile.app.entity.Esalesdetail;
import tile.app.entity.Esalesorder;
import tile.app.entity.Paymenttype;
import tile.app.entity.Placename;
import tile.app.entity.Productname;
import tile.app.entity.Salesdetail;
import tile.app.entity.Salesorder;
import tile.app.entity.Stockadmin;
import tile.app.model.HibernateUtil;
import tile.app.pgms.PrintSettingPage;
import tile.app.pgms.SelectItemMenuListener;
import tile.app.renderer.ComboRenderer;
import tile.app.renderer.DecimalFormatRenderer;

public class SalesOrderViewPanel extends JPanel {

    /**
     * Backs the item grid, with every cell read-only. Columns are addressed by fixed indexes 0 to
     * 12 across the whole class: 3 ordered, 4 unit price, 5 unit discount, 6 line total, 7 product
     * id, 10 GST amount, 11 GST percent. Adding or moving a column in loadTableMeta means changing
     * the indexes in the cart and booked-order loaders, updateTotal, updateGST, the Whole Sale
     * handler, both save handlers and both receipt builders.
     */
    private DefaultTableModel tableModel = null;
    protected MyTable myTable = new MyTable();
    /**
     * Database ids for the entries of whichever place combo loadPlace filled last. A combo's
     * selected index is used directly as an index into this list, so the list and the combo must
     * be filled together and in the same order. Both place combos are filled from the same query
     * sorted by place name, so an index from either one lands on the matching id.
     */
    private ArrayList<Short> placeIds;
    /**
     * Customer ids stored at the same positions as the custNameCombo entries. loadCustNames
     * rebuilds it for a place, and a contact lookup in getCustomerDetails reduces it to the single
     * matching id.
     */
    private ArrayList<Integer> custIds;
    /**
     * Admin ids stored at the same positions as the adminCombo entries. The save handlers use the
     * selected index to set the guide of the new order, so the combo and this list must keep the
     * same order.
     */
    private ArrayList<Integer> adminIds;
    /**
     * The single item popover opened by showPopup. Any earlier popover is disposed before a new
     * one takes its place, and both address buttons also close it before they open their own
     * popover.
     */
    private MyWebPopOver popOver;
    /**
     * Confirmation popover that setPopOverSettings builds again for each submit or estimate save.
     * The Yes, No and close handlers dispose whichever instance this field holds at the moment
     * they run.
     */
    private WebPopOver confPopOver;
    private GroupPanel catPanel;
    /**
     * Validation used when a new customer is being entered (ws1 selected). enableValidation fills
     * it with the GST # length limit, the contact range and the nested duplicate-customer group.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    /**
     * Validation used when an existing customer is picked: place and name must both be non-empty.
     * A walk-in order still proceeds when this fails.
     */
    private final SwingValidationGroup oldPanelValidationGroup = SwingValidationGroup.create();
    /**
     * Validates the pay and discount fields. Its ValidationUI turns Submit Order on or off, and
     * updatePriceDetails recalculates only when this group reports no problem.
     */
    private final SwingValidationGroup validationGroup = SwingValidationGroup.create();
    /**
     * Customer mode switch. Selected means a new customer is being entered and unselected means an
     * existing one is picked; the switch listener, the save handlers and the receipts all read it
     * this way.
     */
    private final WebSwitch ws1 = new WebSwitch();
    private MyWebComboBox custNameCombo;
    private MyWebComboBox custPlaceCombo;
    private MyWebComboBox adminCombo;
    protected MyWebComboBox newPlaceCombo;
    private GroupPanel oldCustPanel;
    private GroupPanel newCustPanel;
    private MyTextEntryField newCustName;
    private MyTextEntryField newAddrText;
    private MyWebTextField vehicleText;
    /**
     * Contact number of a new customer. At save time it is parsed with Long.parseLong only when
     * its text is not blank.
     */
    private JNumberEntryField<BigInteger> newContText;
    private MyWebButton submitBtn;
    private MyWebDateField dateField;
    private SalesOrderViewPanel orderViewPanel;
    private JDoubleField totTextField;
    private JDoubleField disTextField;
    private JDoubleField payTextField;
    private JDoubleField balTextField;
    private JDoubleField oldBalTextField;
    private JDoubleField gstTextField;
    private final MyWebButton viewBtn = new MyWebButton("util_view.png", "roll_view.png");
    /**
     * Id of the booked appointment order loaded by updateExistingOrder, held as a Long. While it
     * is non-null, saving either a sales order or an estimate marks that appointment order
     * delivered ('Y') in the same transaction.
     */
    private Object existId;
    private final MyWebLabel exitOrderLabel = new MyWebLabel();
    private MyWebLabel balLabel;
    private GroupPanel oldBalPanel;
    private MyWebComboBox payModCombo;
    private MyWebCheckBox oldBalCheckBox;
    private MyWebCheckBox adjustCheck;
    private MyWebCheckBox autoPayCheck;
    /**
     * Sum of the unadjusted balances on the selected customer's earlier sales orders, set by
     * loadCustDetails. The two price methods read it only while the old-balance panel is visible,
     * and the receipts read it for their old-balance summary.
     */
    private double myOldBal;
    /**
     * Part of the current payment that the submit handler applied to older sales orders. The
     * receipts subtract it from the amount shown as paid for this order and add it back in the
     * old-balance summary.
     */
    private double myBalPaid;
    /**
     * Maps a product id to its stock quantity as it stood before this screen reserved the item.
     * The cart loader and updateExistingOrder fill it, and clearMyStock writes these quantities
     * back to the products.
     */
    protected HashMap<Integer, Double> clearStock = new HashMap<>();
    protected final MyWebCheckBox taxCheckBox = new MyWebCheckBox();
    private ButtonTextField oldContText;
    private WebPanel oldContPanel;
    private String lastNumber;
    private MyTextEntryField addrText;
    /**
     * True only while getCustomerDetails is filling the place and name combos from a contact
     * lookup. During that time the combos' action listeners skip reloading names and details; the
     * finally block of that method sets it back to false.
     */
    private boolean isContactType;
    /**
     * Id of the selected existing customer, or 0 when none is chosen, which is the value
     * getCustomerDetails resets it to before each lookup. It is also passed to the booked-order
     * popover so that popover can show that customer's orders.
     */
    private int custId = 0;
    /**
     * Constructor argument. Cart items are loaded into the table only when it is null.
     */
    private Object argument = null;
    private final MyWebCheckBox walkCheckBox = new MyWebCheckBox();
    /**
     * Selects the order-type text on receipts and whether payment lines are printed. The
     * estimation print and save paths set it true, the submit confirmation sets it false, and
     * otherwise it keeps its last value between actions.
     */
    private boolean isEstimate = false;
    private WebPopOver pOver;
    /**
     * Address area of an existing customer, shown inside the address popover. A non-blank value is
     * written to the customer record when an order is saved.
     */
    private WebTextArea textAddress;
    /**
     * Address area of a new customer, shown in its own address popover. A non-blank value is
     * stored on the customer record that the save handlers create.
     */
    private WebTextArea newAddress;
    protected final MyWebCheckBox wholeCheckBox = new MyWebCheckBox();
    /**
     * Retail and wholesale prices per product id, captured whenever items are loaded. The Whole
     * Sale check box uses them to work out each row's unit discount.
     */
    protected final HashMap<Integer, Double> pRetail = new HashMap<>();
    protected final HashMap<Integer, Double> pWhole = new HashMap<>();
    /**
     * Sends every document change of the pay, discount and contact search fields to
     * updatePriceDetails, whatever the kind of change.
     */
    private final DocumentListener editorListener = new DocumentListener() {

        @Override
        public void insertUpdate(DocumentEvent e) {
            updatePriceDetails();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updatePriceDetails();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updatePriceDetails();
        }
    };
    private JPanel custInfoPanel;
    private JPanel orderInfoPanel;
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    /**
     * argument is stored before defaultSettings runs because defaultSettings reads it to decide
     * whether to pull in the cart.
     */
    public SalesOrderViewPanel(Object arg) {
        argument = arg;
        initComponents();
        defaultSettings();
    }

    /**
     * Background painting is delegated to GlobalUse.paintBackground and replaces the default
     * JPanel painting.
     */
    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    /**
     * Places the toolbar on top at a fixed height of 44 pixels, the item table filling the middle,
     * and the customer and order panels side by side at the bottom. Both bottom panels get empty
     * GroupLayouts here; loadOrderComponent and setCustomerPanel later switch them to BorderLayout
     * when they install the real content.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();
        custInfoPanel = new MyPanel();
        orderInfoPanel = new MyPanel();

        toolBar.setFloatable(false);

        GroupLayout custInfoPanelLayout = new GroupLayout(custInfoPanel);
        custInfoPanel.setLayout(custInfoPanelLayout);
        custInfoPanelLayout.setHorizontalGroup(
                custInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        custInfoPanelLayout.setVerticalGroup(
                custInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 107, Short.MAX_VALUE));

        GroupLayout orderInfoPanelLayout = new GroupLayout(orderInfoPanel);
        orderInfoPanel.setLayout(orderInfoPanelLayout);
        orderInfoPanelLayout.setHorizontalGroup(
                orderInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        orderInfoPanelLayout.setVerticalGroup(
                orderInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(custInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(0, 0, 0)
                        .addComponent(orderInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(scrollPane)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                        .addGap(0, 0, 0)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(custInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(orderInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
    }

    /**
     * Builds the screen in a fixed order. loadOrderComponent must run before loadCustComponent,
     * because the place loading reached from there fills adminCombo and payModCombo, and the
     * customer listeners use oldBalPanel. Validators and formatters are attached only after the
     * fields they refer to exist.
     */
    private void defaultSettings() {

        // Self reference passed to the popover panels and used as the owner of the confirmation
        // popover.
        orderViewPanel = this;
        clearStock.clear();
        walkCheckBox.setText("Is Walk-in-Customer?");
        walkCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        walkCheckBox.setMargin(0, 87, 0, 0);
        walkCheckBox.setBoldFont();
        // Created here because loadOrderComponent places it into the vehicle row.
        vehicleText = new MyWebTextField();
        loadTableMeta();
        loadOrderComponent();
        loadCustComponent();
        loadToolBar();
        // add validations
        oldPanelValidationGroup.add(custPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
        oldPanelValidationGroup.add(custNameCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
        // enable double number field
        DecimalFormat format = new DecimalFormat("0.00");
        // All six amount fields share this formatter and show two decimals, for example 1234.5 is
        // displayed as 1234.50.
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        totTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        disTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        gstTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        payTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        balTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        oldBalTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        // set bold font
        GlobalUse.setBoldFont(totTextField);
        GlobalUse.setBoldFont(disTextField);
        GlobalUse.setBoldFont(gstTextField);
        GlobalUse.setBoldFont(payTextField);
        GlobalUse.setBoldFont(balTextField);
        GlobalUse.setBoldFont(oldBalTextField);
        gstTextField.setBackground(ToolProperties.TABLE_GRID_COLOR_CODE);
        // Pay and discount must parse as a number, must not be negative and must lie between 0 and
        // 999999999.99. A value such as -5, or one above that upper bound, makes validationGroup
        // report a problem.
        Validator<String> numberValidator = ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER,
                StringValidators.REQUIRE_NON_NEGATIVE_NUMBER,
                StringValidators.numberRange(0.0, 999999999.99));
        validationGroup.add(payTextField, numberValidator);
        validationGroup.add(disTextField, numberValidator);

        // A fatal problem from the pay/discount group disables Submit Order, and clearing it
        // enables the button again. A problem that is not fatal leaves the button enabled.
        ValidationUI reduction = new ValidationUI() {

            @Override
            public void showProblem(Problem problem) {

                if (problem != null && problem.isFatal()) {
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
            }

            @Override
            public void clearProblem() {
                showProblem(null);
            }
        };
        validationGroup.addUI(reduction);
        // Edits of pay and discount reach updatePriceDetails through DelayedDocumentListener. The
        // key listeners on the same fields also call updatePrice directly.
        payTextField.getDocument().addDocumentListener(new DelayedDocumentListener(editorListener, 10));
        disTextField.getDocument().addDocumentListener(new DelayedDocumentListener(editorListener, 10));
        // check is cart items, then load table model
        if (!TilesAppHomeFrame.CART_ITEMS.isEmpty() && argument == null) {

            // Cart items become rows only for a panel built without an argument and with a
            // non-empty cart. The whole loop runs in one transaction, so every stock reduction
            // commits or rolls back together.
            Session session = null;
            Transaction tx = null;
            try {
                session = HibernateUtil.getSession();
                tx = session.beginTransaction();
                HashMap<Integer, Object[]> cartItems = TilesAppHomeFrame.CART_ITEMS;
                // row counts only the rows actually added, so cart entries whose product or
                // quantity is null are skipped without leaving empty rows.
                int row = 0;
                Set set = cartItems.keySet();
                Iterator itr = set.iterator();
                while (itr.hasNext()) {

                    Object key = itr.next();
                    Object[] obj = cartItems.get((Integer) key);
                    if (obj[0] != null && obj[1] != null) {

                        Productname prod = (Productname) obj[0];
                        tableModel.addRow(new Vector());
                        tableModel.setValueAt(prod.getProductCode(), row, 0);
                        tableModel.setValueAt(prod.getProductName(), row, 1);
                        tableModel.setValueAt(prod.getMeasuretype().getTypeName(), row, 2);
                        // Stock is read again from the session instead of taken from the cart's
                        // copy. The current value goes into clearStock and the ordered amount is
                        // subtracted at once; for example, stock 40 with 6 ordered stores 40 and
                        // saves 34.
                        Productname myProd = (Productname) session.get(Productname.class, prod.getId());
                        double myQty = myProd.getTotalQuantity();
                        double ordQty = (Double) obj[1];
                        clearStock.put(prod.getId(), myQty);
                        myProd.setTotalQuantity(myQty - ordQty);
                        session.save(myProd);
                        tableModel.setValueAt(ordQty, row, 3);
                        tableModel.setValueAt(prod.getPricePerQuantity(), row, 4);
                        // The line total is kept with two decimals only: it is formatted with %.2f
                        // and parsed back into a Double, for example 2.5 × 120.40 becomes 301.00.
                        String totPrice = String.format("%.2f", ordQty * prod.getPricePerQuantity());
                        tableModel.setValueAt(Double.parseDouble(totPrice), row, 6);
                        tableModel.setValueAt(prod.getDiscount(), row, 5);
                        tableModel.setValueAt(prod.getId(), row, 7);
                        tableModel.setValueAt(prod.getCompanyname().getName(), row, 9);
                        pWhole.put(prod.getId(), prod.getWholesalePrice());
                        pRetail.put(prod.getId(), prod.getRetailPrice());
                        // The GST columns are filled only when CLIENT_GST is non-zero. The amount
                        // is quantity × (unit price − unit discount) × rate / 100, for example 2 ×
                        // (500 − 50) × 18 / 100 = 162. Otherwise both cells stay null and
                        // updateTotal does not add GST.
                        if (ToolProperties.CLIENT_GST != 0) {

                            if (prod.getGst() != 0) {
                                tableModel.setValueAt(prod.getGst(), row, 11);
                            } else {
                                tableModel.setValueAt(0, row, 11);
                            }
                            double gstPer = (double) prod.getGst() / 100;
                            double gstTot = ordQty * (prod.getPricePerQuantity() - prod.getDiscount()) * gstPer;
                            tableModel.setValueAt(gstTot, row, 10);
                        }
                        tableModel.setValueAt((prod.getHsnNo() == null ? "" : prod.getHsnNo()), row, 12);
                        row++;
                    }
                }
                // updateGST recalculates every line total and the summary fields before the
                // commit. A HibernateException rolls back all the stock reductions, but the rows
                // already added to the table remain.
                tableModel.fireTableDataChanged();
                updateGST();
                tx.commit();
            } catch (HibernateException ex) {

                HibernateUtil.rollback(tx);
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
            } finally {
                HibernateUtil.close(session);
            }
        }
    }

    /**
     * Defines the thirteen model columns and their display. The model stays complete whatever is
     * shown, because the save and print code reads hidden columns such as the product id.
     */
    private void loadTableMeta() {

        tableModel = new DefaultTableModel() {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            // Columns 3, 4, 5, 6 and 10 report Double and column 11 reports Integer. Code
            // elsewhere casts these cells to Double and Integer, so any value put into them must
            // already be of that type.
            @Override
            public Class getColumnClass(int col) {

                switch (col) {
                    case 4:
                    case 5:
                    case 6:
                    case 3:
                    case 10:
                        return Double.class;
                    case 11:
                        return Integer.class;
                    default:
                        return String.class;
                }
            }
        };
        tableModel.addColumn("Code Name");              // 0
        tableModel.addColumn("Product Name");           // 1
        tableModel.addColumn("Unit");                   // 2
        tableModel.addColumn("Ordered");                // 3
        tableModel.addColumn("Unit Price");             // 4
        tableModel.addColumn("Unit Discount");          // 5
        tableModel.addColumn("Total");                  // 6
        tableModel.addColumn("Product Id");             // 7
        tableModel.addColumn("Purpose");                // 8
        tableModel.addColumn("Company Name");           // 9
        tableModel.addColumn("Gst Amount");             // 10
        tableModel.addColumn("GST(%)");                 // 11
        tableModel.addColumn("HSN/SAC#");               // 12
        myTable.setModel(tableModel);
        // set cell renderer for quantity, unit price, discount, total & gst amount
        myTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer(3));
        // Together with the renderer set on column 3 just above, ordered quantities show three
        // decimals while price, discount, total and GST amount columns show two.
        myTable.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(5).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(6).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(10).setCellRenderer(new DecimalFormatRenderer(2));
        // Column 7 holds the product id that every save and stock step reads. It stays in the
        // model but is given zero width so it does not show.
        TableColumn tc7 = myTable.getColumnModel().getColumn(7);
        tc7.setMinWidth(0);
        tc7.setMaxWidth(0);
        // Column 8 holds the short description that only booked orders fill. It is hidden from
        // view but stays in the model.
        TableColumnExt extCol = myTable.getColumnExt(8);
        extCol.setVisible(false);
        extCol = myTable.getColumnExt(8);
        extCol.setVisible(false);
        extCol = myTable.getColumnExt(8);
        extCol.setVisible(false);
        // With GST enabled, the GST(%) header is placed between Unit Discount and Total in the
        // sequence passed to setColumnSequence. Without GST that header is left out of the
        // sequence.
        if (ToolProperties.CLIENT_GST != 0) {

            Object[] colSeq = new Object[]{"Code Name", "Product Name", "HSN/SAC#", "Unit", "Ordered", "Unit Price", "Unit Discount", "GST(%)", "Total",
                "Product Id", "Purpose", "Company Name", "Gst Amount"};
            myTable.setColumnSequence(colSeq);
        } else {

            Object[] colSeq = new Object[]{"Code Name", "Product Name", "HSN/SAC#", "Unit", "Ordered", "Unit Price", "Unit Discount", "Total",
                "Product Id", "Purpose", "Company Name", "Gst Amount"};
            myTable.setColumnSequence(colSeq);
        }
        myTable.getTableHeader().setReorderingAllowed(false);
        myTable.setSortable(false);
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }

    /**
     * update the total value based on table and quantity
     */
    protected void updateTotal() {

        // Calculates the three summary fields from the table. Total adds up column 6, discount
        // adds quantity × unit discount for each row, and GST adds column 10 only when CLIENT_GST
        // is non-zero. For example, rows (2 ordered, discount 5) and (3 ordered, discount 0) give
        // a discount of 10. Null cells are skipped, and updatePrice then brings the pay and
        // balance fields in line.
        int row = tableModel.getRowCount();
        double myTot = 0;
        double myDis = 0;
        double myGst = 0;
        for (int i = 0; i < row; i++) {
            // total
            Object obj = tableModel.getValueAt(i, 6);
            if (obj != null) {
                myTot += (Double) obj;
            }
            // discount
            Object obj1 = tableModel.getValueAt(i, 3);
            Object obj2 = tableModel.getValueAt(i, 5);
            if (obj1 != null && obj2 != null) {

                double ord = (Double) obj1;
                double dis = (Double) obj2;
                double tot = ord * dis;
                myDis += tot;
            }
            // gst
            if (ToolProperties.CLIENT_GST != 0) {

                // GST amounts are added only when the client setting has GST on; otherwise the GST
                // field ends up as 0.
                Object obj4 = tableModel.getValueAt(i, 10);
                if (obj4 != null) {
                    myGst += (Double) obj4;
                }
            }
        }
        totTextField.setDoubleValue(myTot);
        // A zero total clears the tooltip instead of showing an amount of 0.
        if (!totTextField.getText().isEmpty()) {

            double tot = totTextField.getDoubleValue();
            totTextField.setToolTipText(tot == 0 ? null : GlobalUse.myToolTips("Total Rs ", tot));
        } else {
            totTextField.setToolTipText(null);
        }
        disTextField.setDoubleValue(myDis);
        gstTextField.setDoubleValue(myGst);
        updatePrice();
    }

    /**
     * Disposes the current item popover, if one was ever opened; nothing happens when none exists.
     */
    protected void closePopup() {
        if (popOver != null) {
            popOver.dispose();
        }
    }

    /**
     * Runs once, right after the new-customer panel is first built, because it needs newCustName,
     * newContText, newPlaceCombo and newAddrText to exist. The duplicate-customer check lives in
     * its own group, driven by UniqueFieldValidator, which is nested into panelValidationGroup.
     */
    private void enableValidation() {

        if (newCustPanel != null) {

            SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator());
            uniqueGroup.add(newCustName, ToolProperties.OBJECT_NAME_VALIDATOR);
            uniqueGroup.add(newContText, StringValidators.NO_WHITESPACE);
            uniqueGroup.add(newPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
            panelValidationGroup.add(newAddrText, StringValidators.maxLength(150));
            // A contact that is entered must be a ten-digit number from 1000000000 to 9999999999.
            panelValidationGroup.add(newContText,
                    StringValidators.numberRange(new BigInteger("1000000000"), new BigInteger("9999999999")));
            panelValidationGroup.addItem(uniqueGroup, false);
        }
    }

    /**
     * The switch starts unselected, so the existing-customer panel is installed first. catPanel
     * holds the switch and setCustomerPanel reuses it for both modes.
     */
    private void loadCustComponent() {

        // The switch's right side reads YES, matching its selected state, which the rest of the
        // class treats as entering a new customer.
        ws1.getRightComponent().setText("YES");
        ws1.getLeftComponent().setText("NO");
        WebLabel wl = new WebLabel();
        wl.setPreferredWidth(70);
        catPanel = new GroupPanel(GroupingType.fillLast, 3, true, wl, new MyWebLabel("Existing Customer"), ws1, new JLabel());
        setCustomerPanel(true);
    }

    /**
     * Builds the order summary panel: the guide, payment mode, dispatch date and vehicle fields
     * with Submit Order on the left, and the total, GST, discount, pay, balance and old balance
     * fields on the right. The labels and fields use fixed widths of 100 and 150 pixels so the
     * rows line up.
     */
    private void loadOrderComponent() {

        int leftWidth = 100;
        int rightWidth = 150;
        MyWebLabel totLabel = new MyWebLabel("Total Rs");
        totLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        totLabel.setPreferredWidth(leftWidth);
        totTextField = new MyDoubleField();
        totTextField.setPreferredSize(new Dimension(rightWidth, 26));
        totTextField.setEditable(false);
        GroupPanel totPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                totLabel, totTextField, new JLabel());
        MyWebLabel disLabel = new MyWebLabel("Discount Rs");
        disLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        disLabel.setPreferredWidth(leftWidth);
        disTextField = new MyDoubleField();
        disTextField.setEditable(false);
        disTextField.setBackground(Color.white);
        disTextField.setPreferredSize(new Dimension(rightWidth, 26));
        // Key releases recalculate the balance directly with updatePrice, in addition to the
        // document listener that defaultSettings adds.
        disTextField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updatePrice();
            }
        });
        GroupPanel disPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                disLabel, disTextField, new JLabel());
        // While selected, updatePrice copies total minus discount into the pay field. Unchecking
        // it sets pay to zero so the whole amount shows as balance, for example a total of 900
        // shows Balance Rs 900.
        autoPayCheck = new MyWebCheckBox();
        autoPayCheck.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        autoPayCheck.setFontStyle(true, false);
        autoPayCheck.setText("Pay Rs");
        autoPayCheck.setSelected(true);
        TooltipManager.setTooltip(autoPayCheck, "Disable Auto Payment");
        autoPayCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (autoPayCheck.isSelected()) {
                    TooltipManager.setTooltip(autoPayCheck, "Disable Auto Payment");
                } else {
                    TooltipManager.setTooltip(autoPayCheck, "Enable Auto Payment");
                    payTextField.setValue(new BigDecimal(0));
                }
                updatePrice();
            }
        });
        // Pay is the only amount field here that stays editable; its key releases also run
        // updatePrice.
        payTextField = new MyDoubleField();
        payTextField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        payTextField.setPreferredSize(new Dimension(rightWidth, 26));
        payTextField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updatePrice();
            }
        });
        gstTextField = new MyDoubleField();
        gstTextField.setBackground(Color.white);
        gstTextField.setPreferredSize(new Dimension(rightWidth, 26));
        gstTextField.setEditable(false);
        taxCheckBox.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        taxCheckBox.setFontStyle(true, false);
        TooltipManager.setTooltip(taxCheckBox, "Check enable for GST include");
        taxCheckBox.setText("GST Rs");
        // Starts checked when the client uses GST. The box decides whether GST is stored with the
        // order and printed on receipts; updateGST recalculates the totals either way.
        if (ToolProperties.CLIENT_GST != 0) {
            taxCheckBox.setSelected(true);
        }
        taxCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                updateGST();
                if (taxCheckBox.isSelected()) {
                    TooltipManager.setTooltip(taxCheckBox, "GST is included in this sales order");
                } else {
                    TooltipManager.setTooltip(taxCheckBox, "GST is excluded in this sales order");
                }
            }
        });
        GroupPanel gstPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                taxCheckBox, gstTextField, new JLabel());
        GroupPanel payPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                autoPayCheck, payTextField, new JLabel());
        balLabel = new MyWebLabel("Balance Rs");
        balLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        balLabel.setPreferredWidth(leftWidth);
        balTextField = new MyDoubleField();
        balTextField.setPreferredSize(new Dimension(rightWidth, 26));
        balTextField.setEditable(false);
        GroupPanel balPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                balLabel, balTextField, new JLabel());
        MyWebLabel oldBalLabel = new MyWebLabel("Old Balance Rs");
        oldBalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        oldBalLabel.setPreferredWidth(leftWidth);
        oldBalTextField = new MyDoubleField();
        oldBalTextField.setPreferredSize(new Dimension(rightWidth, 26));
        oldBalTextField.setEditable(false);
        oldBalPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                oldBalLabel, oldBalTextField, new JLabel());
        // Hidden until loadCustDetails finds a non-zero old balance for the selected customer. Its
        // visibility is the condition the price methods, the save handler and the receipts use to
        // decide whether old balance counts.
        oldBalPanel.setVisible(false);
        MyWebLabel custLabel = new MyWebLabel("Guided By");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        adminCombo = new MyWebComboBox();
        adminCombo.setPreferredWidth(rightWidth);
        GroupPanel adminPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                custLabel, adminCombo, new JLabel());
        // The dispatch date is required. Both the submit and estimate-save checks refuse to
        // continue when it is empty.
        MyWebLabel dateLabel = new MyWebLabel("<html><body>Dispatch Date<sup style=\"color: red;\">*</sup></body></html>");
        dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dateLabel.setPreferredWidth(leftWidth);
        dateField = new MyWebDateField();
        dateField.setPreferredWidth(rightWidth);
        GroupPanel datePanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                dateLabel, dateField, new JLabel());
        MyWebLabel payModLabel = new MyWebLabel("Payment Mode");
        payModLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        payModLabel.setPreferredWidth(leftWidth);
        payModCombo = new MyWebComboBox();
        payModCombo.setRenderer(new ComboRenderer());
        payModCombo.setPreferredWidth(rightWidth);
        GroupPanel payModPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                payModLabel, payModCombo, new JLabel());
        MyWebLabel vehLabel = new MyWebLabel("Vehicle Detail");
        vehLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        vehLabel.setPreferredWidth(leftWidth);
        GroupPanel vehPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new JLabel(),
                vehLabel, vehicleText, new JLabel());
        vehicleText.setPreferredWidth(rightWidth);
        submitBtn = new MyWebButton();
        submitBtn.setText("Submit Order");
        // Turning old-balance payment on or off runs updatePriceDetails again. The box starts
        // selected and hidden, and loadCustDetails shows and reselects it whenever a customer has
        // an old balance.
        oldBalCheckBox = new MyWebCheckBox();
        oldBalCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updatePriceDetails();
            }
        });
        oldBalCheckBox.setText("Pay Old Balance");
        oldBalCheckBox.setBoldFont();
        oldBalCheckBox.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        oldBalCheckBox.setSelected(true);
        oldBalCheckBox.setVisible(false);
        final GroupPanel orderPanel = new GroupPanel(GroupingType.fillFirst, 3, true, oldBalCheckBox, submitBtn);
        orderPanel.setMargin(-5, 0, 0, 0);
        // Chooses the validation group for the current customer mode, but a walk-in order proceeds
        // even when that group fails. After that, the date must be set and not blank, the table
        // must have rows and the total must be non-zero. A walk-in order may not leave a positive
        // balance unless Adjust Balance is checked or the label reads Shop Pay. Nothing is saved
        // here; this only opens the confirmation.
        submitBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                SwingValidationGroup sv = oldPanelValidationGroup;
                if (ws1.isSelected()) {
                    sv = panelValidationGroup;
                }
                Problem pp = sv.performValidation();
                if (pp == null || walkCheckBox.isSelected()) {

                    Date d = dateField.getDate();
                    if (d != null && !dateField.getText().trim().isEmpty()) {

                        if (myTable.getRowCount() == 0) {
                            GlobalUse.showUserInformationMessage(scrollPane, "Enter atleast one item", 0);
                            return;
                        }
                        double tot = totTextField.getText().isEmpty() ? 0.0 : totTextField.getDoubleValue();
                        if (tot == 0) {
                            GlobalUse.showUserInformationMessage(myTable, "Enter atleast one item value", 0);
                            return;
                        }
                        if (walkCheckBox.isSelected()) {
                            double bal = balTextField.getDoubleValue();
                            if (!adjustCheck.isSelected() && bal > 0) {
                                if (balLabel.getText().equalsIgnoreCase("Balance Rs")) {
                                    GlobalUse.showUserInformationMessage(balTextField, "Balance is not allowed to walk-in-customer", 0);
                                    return;
                                }
                            }
                        }
                        showConfirmationDialog(orderPanel);
                    } else {
                        GlobalUse.showUserInformationMessage(dateField, "Enter valid date", 0);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(ws1, "Customer detail is invalid", 0);
                }
            }
        });
        // The left column stacks the order details and the right column stacks the amounts. The
        // empty labels at the ends pad the groups so the rows keep their place.
        GroupPanel leftPanel = new GroupPanel(GroupingType.fillLast, 6, false, new JLabel(), adminPanel, payModPanel,
                datePanel, vehPanel, orderPanel, new JLabel());
        GroupPanel rightPanel = new GroupPanel(GroupingType.fillLast, 6, false, new JLabel(), totPanel, gstPanel,
                disPanel, payPanel, balPanel, oldBalPanel, new JLabel());
        GroupPanel fPanel = new GroupPanel(GroupingType.fillFirst, 1, true, new JLabel(), leftPanel, rightPanel);

        // The placeholder layout from initComponents is replaced with BorderLayout so the built
        // panel fills the order area.
        orderInfoPanel.removeAll();
        orderInfoPanel.setLayout(new BorderLayout());
        orderInfoPanel.setBorder(new MatteBorder(1, 0, 1, 1, Color.gray));
        orderInfoPanel.add(fPanel);
        orderInfoPanel.repaint();
        orderInfoPanel.revalidate();
    }

    /**
     * Rewrites column 6 of every row as ordered × unit price, for example 2.5 × 400 = 1000.0, so
     * the unit discount is not part of the line total. It then refreshes the summary through
     * updateTotal. An empty table returns early and the summary fields keep their values.
     */
    private void updateGST() {

        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        for (int row = 0; row < rowSize; row++) {
            // total
            Double tot = Double.parseDouble(tableModel.getValueAt(row, 3) + "") * Double.parseDouble(tableModel.getValueAt(row, 4) + "");
            tableModel.setValueAt(tot, row, 6);
        }
        updateTotal();
    }

    /**
     * Each mode's panel is built only once and kept, so values typed in one mode remain after
     * switching away and back. enableValidation is tied to the first build of the new-customer
     * panel so its validators are registered only once. The wrapper holding catPanel and the
     * walk-in check box is rebuilt on every call and placed into custInfoPanel.
     */
    private void setCustomerPanel(boolean isOld) {

        GroupPanel fpanel;
        if (isOld) {

            // Built on first use only; the combos and text fields created inside are the ones the
            // listeners and save code keep referring to.
            if (oldCustPanel == null) {
                oldCustPanel = loadOldCustomerPanel();
            }
            fpanel = new GroupPanel(6, false, new JLabel(), catPanel, oldCustPanel);
        } else {

            if (newCustPanel == null) {
                newCustPanel = loadNewCustomerPanel();
                enableValidation();
            }
            fpanel = new GroupPanel(6, false, new JLabel(), catPanel, newCustPanel);
        }
        // create default panel
        GroupPanel cPanel = new GroupPanel(GroupingType.fillLast, 6, true, walkCheckBox, new JLabel());
        GroupPanel gPanel = new GroupPanel(6, false, fpanel, cPanel);

        custInfoPanel.removeAll();
        custInfoPanel.setLayout(new BorderLayout());
        custInfoPanel.setBorder(new MatteBorder(1, 1, 1, 0, Color.gray));
        custInfoPanel.add(gPanel);
        custInfoPanel.repaint();
        custInfoPanel.revalidate();
    }

    /**
     * Calling loadPlace with true here also fills adminCombo, adminIds and payModCombo. This panel
     * is therefore built before any save reads those, which setCustomerPanel(true) in
     * loadCustComponent ensures during construction.
     */
    private GroupPanel loadOldCustomerPanel() {

        int leftWidth = 70;
        int rightWidth = 220;
        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        custPlaceCombo = new MyWebComboBox();
        // Fills placeIds and leaves no place selected, so the required-place validator fails until
        // the user chooses one.
        loadPlace(custPlaceCombo, true);
        custPlaceCombo.setPreferredWidth(rightWidth);
        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true, custLabel, custPlaceCombo, new JLabel());
        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        custNameCombo = new MyWebComboBox();
        custNameCombo.addPopupMenuListener(new SelectItemMenuListener());
        custNameCombo.setPreferredWidth(rightWidth);
        custNameCombo.setPreferredHeight(26);
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true, nameLabel, custNameCombo,
                new JLabel());
        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        MyTextEntryField contText = new MyTextEntryField();
        contText.setPreferredSize(new Dimension(rightWidth, 26));
        // Contact search box for an existing customer. searchFieldSettings connects its text field
        // to the phone lookup in getCustomerDetails.
        oldContText = new ButtonTextField(20);
        oldContPanel = new WebPanel(new BorderLayout());
        oldContPanel.setPreferredWidth(rightWidth - 78);
        searchFieldSettings(oldContText, oldContPanel);

        textAddress = new WebTextArea(2, 30);
        textAddress.setFontSize(14);
        textAddress.setLineWrap(true);
        textAddress.setWrapStyleWord(true);
        textAddress.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        textAddress.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        final MyWebButton addrBtn = new MyWebButton();
        addrBtn.setText("Address");
        addrBtn.setPreferredWidth(90);
        // Closes any item popover and any earlier address popover, then shows textAddress itself
        // inside a new popover. Change closes only when the trimmed text differs from the text at
        // opening, ignoring case. Cancel just closes, so whatever was typed into the area stays
        // and is saved with the order.
        addrBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (popOver != null && (popOver.isVisible() || popOver.isShowing())) {
                    popOver.dispose();
                }
                if (pOver != null && (pOver.isVisible() || pOver.isShowing())) {
                    pOver.dispose();
                }
                pOver = new WebPopOver(addrBtn);
                pOver.setCloseOnFocusLoss(true);
                pOver.setMargin(10);
                pOver.setMovable(false);
                pOver.setLayout(new VerticalFlowLayout());
                pOver.add(new MyWebLabel("Edit Address"));
                pOver.add(new JPopupMenu.Separator());
                pOver.add(textAddress);
                // Snapshot of the address when the popover opens, kept only for the no-change
                // check on Change.
                final String adText = textAddress.getText().trim();

                MyWebButton disBtn = new MyWebButton();
                disBtn.setText("Change");
                disBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {

                        String myText = textAddress.getText().trim();
                        if (adText.equalsIgnoreCase(myText)) {

                            GlobalUse.showUserInformationMessage(textAddress, "No change in address", 2);
                            return;
                        }
                        pOver.dispose();
                    }
                });
                MyWebButton canBtn = new MyWebButton();
                canBtn.setText("Cancel");
                canBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        pOver.dispose();
                    }
                });
                pOver.add(new SingleAlignPanel(new GroupPanel(-6, canBtn, disBtn), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
                pOver.setPreferredDirection(PopOverDirection.up);
                pOver.show(addrBtn);
            }

        });
        GroupPanel addPanel = new GroupPanel(GroupingType.none, -8, true, oldContPanel, addrBtn);
        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true, contLabel,
                addPanel, new JLabel());
        // Under the GST # label, addrText shows the customer's aboutCust value read-only; it is
        // filled by loadCustDetails or the contact lookup and printed as the customer GST number.
        MyWebLabel addrLabel = new MyWebLabel("GST #");
        addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        addrText = new MyTextEntryField();
        addrText.setPreferredSize(new Dimension(rightWidth, 26));
        addrText.setBackground(Color.white);
        addrText.setEditable(false);
        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true, addrLabel,
                addrText, new JLabel());
        GroupPanel fPanel = new GroupPanel(3, false, namePanel, contPanel, addrPanel);
        GroupPanel oldCust = new GroupPanel(6, false, locPanel, fPanel, new JLabel());
        // add actions
        custPlaceCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Picking a place loads that place's customers and clears the previous customer's
                // contact, GST # and address. This is skipped during a contact lookup, which fills
                // these fields itself.
                int idx = custPlaceCombo.getSelectedIndex();
                if (idx != -1 && !isContactType) {
                    loadCustNames(idx);
                    oldContText.setText("");
                    addrText.setText("");
                    textAddress.setText("");
                }
            }
        });
        // Picking a name stores the matching id from custIds and loads that customer's details and
        // old balance. This is skipped during a contact lookup, where getCustomerDetails sets
        // custId itself.
        custNameCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                int idx = custNameCombo.getSelectedIndex();
                if (idx != -1 && !isContactType) {
                    custId = custIds.get(idx);
                    loadCustDetails(oldContText, addrText, textAddress);
                }
            }
        });
        // isOld is the inverse of the switch. Going back to existing-customer mode reloads the
        // selected customer's details and old balance. Going to new-customer mode hides the
        // old-balance display and sets it to zero.
        ws1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                boolean isOld = !ws1.isSelected();
                setCustomerPanel(isOld);
                if (isOld) {
                    // update old customer details
                    int idx = custNameCombo.getSelectedIndex();
                    // Only reloads when a name is still selected; with no selection the
                    // old-balance display stays as it was.
                    if (idx != -1) {
                        custId = custIds.get(idx);
                        loadCustDetails(oldContText, addrText, textAddress);
                    }
                } else {
                    oldBalPanel.setVisible(false);
                    oldBalCheckBox.setVisible(false);
                    oldBalTextField.setDoubleValue(0.0);
                }
                GlobalUse.closeUserInformationMessage();
            }
        });
        // Checking walk-in hides the old balance and sets it to zero, so the price methods and
        // receipts ignore it. Unchecking restores the selected existing customer's details and old
        // balance.
        walkCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (walkCheckBox.isSelected()) {
                    // hide old customer details
                    oldBalPanel.setVisible(false);
                    oldBalCheckBox.setVisible(false);
                    oldBalTextField.setDoubleValue(0.0);
                } else {
                    // update old customer details
                    int idx = custNameCombo.getSelectedIndex();
                    if (idx != -1) {
                        custId = custIds.get(idx);
                        loadCustDetails(oldContText, addrText, textAddress);
                    }
                }
            }
        });
        ComboRenderer rend = new ComboRenderer();
        custPlaceCombo.setRenderer(rend);
        custNameCombo.setRenderer(rend);
        adminCombo.setRenderer(rend);
        return oldCust;
    }

    /**
     * Builds the entry form for a new customer: place with an add-place button, name, contact with
     * its own address popover, and a GST # text field. The values are read only when an order is
     * saved.
     */
    private GroupPanel loadNewCustomerPanel() {

        int leftWidth = 67;
        int rightWidth = 220;
        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        newPlaceCombo = new MyWebComboBox();
        // Calling loadPlace with false fills only newPlaceCombo and placeIds, replacing the list
        // the existing-customer combo was filled from. Both come from the same sorted query, so
        // their indexes still match.
        loadPlace(newPlaceCombo, false);
        newPlaceCombo.setPreferredWidth(rightWidth - 25);
        final MyWebButton placeBtn = new MyWebButton();
        placeBtn.setText(" A");
        TooltipManager.setTooltip(placeBtn, "Add new place name");
        placeBtn.setPreferredHeight(24);
        // Opens the add-place popover (action 7) pointing at this button.
        placeBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                showPopup(placeBtn, 0, (short) 7);
            }
        });
        GroupPanel gp = new GroupPanel(GroupingType.fillFirst, -10, true, newPlaceCombo, placeBtn);
        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(),
                custLabel, gp, new JLabel());
        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        newCustName = new MyTextEntryField(30);
        newCustName.setPreferredSize(new Dimension(rightWidth, 26));
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(),
                nameLabel, newCustName, new JLabel());
        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        // Accepts whole numbers limited to the range 1000000000 to 9999999999. The text is cleared
        // so that a blank contact is allowed, and a blank contact is saved without a number.
        newContText = new JNumberEntryField<>(new BigInteger("0"), 13, 0,
                new BigInteger("1000000000"), new BigInteger("9999999999"), true);
        newContText.setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
        newContText.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        newContText.setText("");
        newAddress = new WebTextArea(2, 30);
        newAddress.setFontSize(14);
        newAddress.setLineWrap(true);
        newAddress.setWrapStyleWord(true);
        newAddress.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        newAddress.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        final MyWebButton addrBtn = new MyWebButton();
        addrBtn.setText("Address");
        addrBtn.setPreferredWidth(90);
        // Works like the existing-customer address button but edits newAddress; the text typed
        // stays even after Cancel and is saved on the new customer record.
        addrBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (popOver != null && (popOver.isVisible() || popOver.isShowing())) {
                    popOver.dispose();
                }
                if (pOver != null && (pOver.isVisible() || pOver.isShowing())) {
                    pOver.dispose();
                }
                pOver = new WebPopOver(addrBtn);
                pOver.setCloseOnFocusLoss(true);
                pOver.setMargin(10);
                pOver.setMovable(false);
                pOver.setLayout(new VerticalFlowLayout());
                pOver.add(new MyWebLabel("Edit Address"));
                pOver.add(new JPopupMenu.Separator());
                pOver.add(newAddress);
                final String adText = newAddress.getText().trim();

                MyWebButton disBtn = new MyWebButton();
                disBtn.setText("Change");
                disBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {

                        String myText = newAddress.getText().trim();
                        if (adText.equalsIgnoreCase(myText)) {

                            GlobalUse.showUserInformationMessage(newAddress, "No change in address", 2);
                            return;
                        }
                        pOver.dispose();
                    }
                });
                MyWebButton canBtn = new MyWebButton();
                canBtn.setText("Cancel");
                canBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        pOver.dispose();
                    }
                });
                pOver.add(new SingleAlignPanel(new GroupPanel(-6, canBtn, disBtn), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
                pOver.setPreferredDirection(PopOverDirection.up);
                pOver.show(addrBtn);
            }
        });

        GroupPanel newPanel = new GroupPanel(5, false, new JLabel(), newContText, new JLabel());
        GroupPanel addPanel = new GroupPanel(-6, true, newPanel, addrBtn);
        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(),
                contLabel, addPanel, new JLabel());
        MyWebLabel addrLabel = new MyWebLabel("GST #");
        addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        // Text typed under the GST # label, limited to 150 characters by validation and saved as
        // the new customer's aboutCust.
        newAddrText = new MyTextEntryField(150);
        newAddrText.setPreferredSize(new Dimension(rightWidth, 26));
        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(),
                addrLabel, newAddrText, new JLabel());
        GroupPanel fPanel = new GroupPanel(3, false, namePanel, contPanel, addrPanel);
        GroupPanel oldCust = new GroupPanel(6, false, locPanel, fPanel, new JLabel());
        newPlaceCombo.setRenderer(new ComboRenderer());
        return oldCust;
    }

    /**
     * Fills the toolbar with item actions (Add, Update, Booked Order, Delete), the Whole Sale and
     * Adjust Balance check boxes, the estimation print and save buttons, and Cancel. Delete
     * appears only for a stock admin.
     */
    private void loadToolBar() {

        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-4);
        final MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add");
        // Opens the add-item popover (action 0); the row argument is not used for this action.
        addBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(addBtn, 0, (short) 0);
            }
        });
        wigToolBar.add(addBtn);
        final MyWebButton updateBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        updateBtn.setText("Update");
        updateBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The selected view row is converted to a model row, and the popover opens only
                // when that row's code cell is filled.
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(updateBtn, row, (short) 1);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });
        wigToolBar.add(updateBtn);
        adjustCheck = new MyWebCheckBox();
        adjustCheck.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        adjustCheck.setFontStyle(true, false);
        adjustCheck.setText("Adjust Balance");
        TooltipManager.setTooltip(adjustCheck, "Adjust the current order balance amount");
        // Checking the box only shows a notice when a balance (not shop pay) is outstanding. The
        // flag itself is read at save time, where it is stored as adjusted 'Y', and by the
        // receipts, which deduct the balance as Balance Adjust.
        adjustCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (adjustCheck.isSelected()) {
                    double bal = balTextField.getDoubleValue();
                    if (bal != 0 && balLabel.getText().equalsIgnoreCase("Balance Rs")) {
                        GlobalUse.showUserInformationMessage(balTextField, "Balance amount is not considered in this order", 2);
                    }
                }
            }
        });
        final MyWebButton infoBtn = new MyWebButton("util_cancel.png", "roll_cancel.png");
        infoBtn.setText("Cancel");
        TooltipManager.setTooltip(infoBtn, "Cancel the order");
        // Hands SalesOrderViewPanel.class and the Sales Order title to the home frame's
        // loadActionPanel; no order data is saved by this button.
        infoBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(SalesOrderViewPanel.class, "Sales Order", "finished_1.png", true);
            }
        });
        final MyWebButton printBtn = new MyWebButton("util_print.png", "roll_print.png");
        printBtn.setText("Estimation");
        TooltipManager.setTooltip(printBtn, "Print Estimation Order");
        // Prints from the current table without saving anything, passing id 0 so the receipts
        // label it as an estimated order. The row and total checks are the same as for submit, but
        // customer and date are not checked. isEstimate is left true afterwards.
        printBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (myTable.getRowCount() == 0) {
                    GlobalUse.showUserInformationMessage(scrollPane, "Enter atleast one item", 0);
                    return;
                }
                double tot = totTextField.getText().isEmpty() ? 0.0 : totTextField.getDoubleValue();
                if (tot == 0) {
                    GlobalUse.showUserInformationMessage(myTable, "Enter atleast one item value", 0);
                    return;
                }
                // Set before printing so both receipt builders leave out the payment lines.
                isEstimate = true;
                if (ToolProperties.A4_PRINT) {
                    printReceiptA4Bill(0L);
                }
                if (ToolProperties.ROLL_PRINT) {
                    printReceiptBill(0L);
                }
            }
        });
        final MyWebButton saveBtn = new MyWebButton("app_save.png", "app_save1.png");
        TooltipManager.setTooltip(saveBtn, "Save Estimation Order");
        // Uses the same checks as Submit Order, then builds its own Yes/No popover. On Yes it
        // writes an Esalesorder with Esalesdetail rows instead of a Salesorder, and does not
        // spread any payment over older balances.
        saveBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                SwingValidationGroup sv = oldPanelValidationGroup;
                if (ws1.isSelected()) {
                    sv = panelValidationGroup;
                }
                Problem pp = sv.performValidation();
                if (pp == null || walkCheckBox.isSelected()) {

                    Date d = dateField.getDate();
                    if (d != null && !dateField.getText().trim().isEmpty()) {

                        if (myTable.getRowCount() == 0) {
                            GlobalUse.showUserInformationMessage(scrollPane, "Enter atleast one item", 0);
                            return;
                        }
                        double tot = totTextField.getText().isEmpty() ? 0.0 : totTextField.getDoubleValue();
                        if (tot == 0) {
                            GlobalUse.showUserInformationMessage(myTable, "Enter atleast one item value", 0);
                            return;
                        }
                        if (walkCheckBox.isSelected()) {
                            double bal = balTextField.getDoubleValue();
                            if (!adjustCheck.isSelected() && bal > 0) {
                                if (balLabel.getText().equalsIgnoreCase("Balance Rs")) {
                                    GlobalUse.showUserInformationMessage(balTextField, "Balance is not allowed to walk-in-customer", 0);
                                    return;
                                }
                            }
                        }

                        MyWebButton confirmButton = new MyWebButton();
                        confirmButton.setText("   Yes   ");
                        MyWebButton cancelButton = new MyWebButton();
                        cancelButton.setText("   No   ");
                        setPopOverSettings("Estimate Order Confirmation", "finished_1.png");
                        GroupPanel loginPanel = new GroupPanel(6, false, new JLabel(),
                                new GroupPanel(GroupingType.fillFirst, true, new JLabel("Wish you confirm to save estimation?", JLabel.CENTER)),
                                new GroupPanel(GroupingType.fillFirst, -5, true, new JLabel(),
                                        confirmButton, cancelButton));
                        loginPanel.setPreferredWidth(200);
                        confPopOver.add(loginPanel);
                        confPopOver.setCloseOnFocusLoss(true);
                        // The popover is shown in a later event, after the current click is
                        // processed, pointing up from the save button.
                        EventQueue.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                ThreadUtils.sleepSafely(1);
                                confPopOver.setLocationRelativeTo(saveBtn);
                                confPopOver.show(saveBtn, PopOverDirection.up);
                            }
                        });
                        confirmButton.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {

                                isEstimate = true;
                                boolean isNew = false;
                                // A new customer is created only in new-customer mode and not for
                                // walk-ins; walk-in takes priority even when the switch is on.
                                if (ws1.isSelected() && !walkCheckBox.isSelected()) {
                                    isNew = true;
                                }
                                Session session = null;
                                Transaction tx = null;
                                try {
                                    session = HibernateUtil.getSession();
                                    tx = session.beginTransaction();
                                    Customername myCust;
                                    // The new customer is saved in the same transaction as the
                                    // order, so a later failure removes it again. Its place is
                                    // taken from placeIds at the new place combo's index.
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
                                        custDetail.setCreatedOn(new Date());
                                        custDetail.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                                        session.save(custDetail);
                                        myCust = custDetail;
                                    } else if (walkCheckBox.isSelected()) {
                                        // Walk-in orders are attached to the customer row with id
                                        // 0.
                                        myCust = (Customername) session.get(Customername.class, 0);
                                    } else {
                                        // An existing customer's stored address is replaced only
                                        // when the address area is not blank.
                                        myCust = (Customername) session.get(Customername.class, custId);
                                        if (!textAddress.getText().trim().isEmpty()) {

                                            myCust.setAddress(textAddress.getText().trim());
                                            session.update(myCust);
                                        }
                                    }

                                    // update old  order
                                    if (existId != null) {

                                        // A booked order that was loaded is marked delivered
                                        // together with the estimate save.
                                        Appointmentorder myOrder = (Appointmentorder) session.get(Appointmentorder.class, (Long) existId);
                                        myOrder.setDelivered('Y');
                                        session.update(myOrder);
                                    }
                                    double tot = totTextField.getText().isEmpty() ? 0.0 : totTextField.getDoubleValue();
                                    double dis = disTextField.getText().isEmpty() ? 0.0 : disTextField.getDoubleValue();
                                    double paid = payTextField.getText().isEmpty() ? 0.0 : payTextField.getDoubleValue();
                                    double bal = balTextField.getText().isEmpty() ? 0.0 : balTextField.getDoubleValue();
                                    double gst = gstTextField.getText().isEmpty() ? 0.0 : gstTextField.getDoubleValue();
                                    // Stays 0 here because estimates never apply payment to older
                                    // orders, so paid is stored as entered apart from a shop-pay
                                    // amount.
                                    double excesPaid = 0.0;
                                    Esalesorder myOrder = new Esalesorder();
                                    myOrder.setBalance(0.0);
                                    myOrder.setTotalAmount(0.0);
                                    myOrder.setPaid(0.0);
                                    myOrder.setShopPaid(0.0);
                                    myOrder.setReduction(0.0);
                                    // Stored as 'Y' when Adjust Balance is checked and 'F'
                                    // otherwise; the check a few lines below forces 'F' when the
                                    // stored balance is zero.
                                    char adjustBal = (adjustCheck.isSelected() ? 'Y' : 'F');

                                    myOrder.setCustomername(myCust);
                                    myOrder.setDeliveryDate(dateField.getDate());
                                    myOrder.setOrderDate(new Date());
                                    Paymenttype payType = new Paymenttype();
                                    // The payment type id is the combo index plus one; the combo
                                    // was filled sorted by id in loadPlace.
                                    payType.setId(payModCombo.getSelectedIndex() + 1);
                                    myOrder.setPaymenttype(payType);
                                    myOrder.setStockadmin(HibernateUtil.getAdminDetail());
                                    Stockadmin guide = new Stockadmin();
                                    // The guide id comes from adminIds at the admin combo's index,
                                    // while guidedBy stores the displayed name.
                                    guide.setId(adminIds.get(adminCombo.getSelectedIndex()));
                                    myOrder.setGuide(guide);
                                    myOrder.setTotalAmount(tot);
                                    myOrder.setReduction(dis);
                                    // GST is stored only when both the tax box is checked and the
                                    // client uses GST; in every other case 0.0 is stored.
                                    if (taxCheckBox.isSelected() && ToolProperties.CLIENT_GST != 0) {
                                        myOrder.setGst(gst);
                                    } else {
                                        myOrder.setGst(0.0);
                                    }

                                    if (!vehicleText.getText().trim().isEmpty()) {
                                        myOrder.setDispatchOrder(vehicleText.getText().trim());
                                    }
                                    // When balLabel reads Shop Pay, the balance field holds change
                                    // owed back to the customer, so it is stored as shopPaid and
                                    // taken off paid. For example, paying 1000 on a 900 order
                                    // stores paid 900 and shopPaid 100. Otherwise the field is an
                                    // outstanding balance and paid is stored as entered.
                                    if (balLabel.getText().startsWith("Shop")) {

                                        myOrder.setShopPaid(bal);
                                        myOrder.setPaid(paid - excesPaid - bal);
                                    } else {
                                        myOrder.setBalance(bal);
                                        myOrder.setPaid(paid - excesPaid);
                                    }
                                    myOrder.setGuidedBy(adminCombo.getSelectedItem() + "");
                                    // An order with nothing outstanding is never stored as
                                    // adjusted.
                                    if (myOrder.getBalance() == 0.0) {
                                        adjustBal = 'F';
                                    }
                                    myOrder.setAdjusted(adjustBal);
                                    boolean isWhole = wholeCheckBox.isSelected();
                                    myOrder.setWhole(isWhole ? 'Y' : 'F');
                                    // The order is saved before its detail rows so each detail can
                                    // refer to it.
                                    session.save(myOrder);
                                    int rows = tableModel.getRowCount();

                                    for (int i = 0; i < rows; i++) {

                                        Esalesdetail myDetail = new Esalesdetail();
                                        myDetail.setEsalesorder(myOrder);
                                        // Each row becomes one detail in table order, with
                                        // serialNo set to the row index. Product ids come from
                                        // column 7, and empty quantity, price, discount or GST
                                        // cells are stored as zero.
                                        Productname myProd = (Productname) session.get(Productname.class, (Integer) tableModel.getValueAt(i, 7));
                                        myDetail.setProductname(myProd);
                                        double qty = 0.0;
                                        if (tableModel.getValueAt(i, 3) != null && !tableModel.getValueAt(i, 3).toString().isEmpty()) {
                                            qty = (Double) tableModel.getValueAt(i, 3);
                                        }
                                        double selPrice = 0.0;
                                        if (tableModel.getValueAt(i, 4) != null && !tableModel.getValueAt(i, 4).toString().isEmpty()) {
                                            selPrice = (Double) tableModel.getValueAt(i, 4);
                                        }
                                        double discount = 0.0;
                                        if (tableModel.getValueAt(i, 5) != null && !tableModel.getValueAt(i, 5).toString().isEmpty()) {
                                            discount = (Double) tableModel.getValueAt(i, 5);
                                        }
                                        int gstVal = 0;
                                        if (tableModel.getValueAt(i, 11) != null && !tableModel.getValueAt(i, 11).toString().isEmpty()) {
                                            gstVal = (Integer) tableModel.getValueAt(i, 11);
                                        }
                                        myDetail.setDiscount(discount);
                                        myDetail.setQuantity(qty);
                                        myDetail.setGst(gstVal);
                                        myDetail.setSellingCost(selPrice);
                                        myDetail.setSerialNo(i);
                                        session.save(myDetail);
                                    }
                                    // Commits first, so the receipts are printed with the
                                    // generated estimate id.
                                    tx.commit();
                                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "New Estimation Order #<b>" + myOrder.getId()
                                            + "</b> has been generated", 1);
                                    if (ToolProperties.A4_PRINT) {
                                        printReceiptA4Bill(myOrder.getId());
                                    }
                                    if (ToolProperties.ROLL_PRINT) {
                                        printReceiptBill(myOrder.getId());
                                    }
                                    // After a successful save the table and the shared cart are
                                    // emptied and the sales order panel is loaded again through
                                    // the home frame.
                                    tableModel.setNumRows(0);
                                    tableModel.fireTableDataChanged();
                                    TilesAppHomeFrame.CART_ITEMS.clear();
                                    ThreadUtils.sleepSafely(50L);
                                    TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(SalesOrderViewPanel.class, "Sales Order", "paypal_1.png", null);

                                } catch (HibernateException ex) {
                                    // Any Hibernate failure rolls back the customer, booked-order
                                    // and estimate writes together, and the popover is closed
                                    // either way in the finally block.
                                    ex.printStackTrace();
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
                    } else {
                        GlobalUse.showUserInformationMessage(dateField, "Enter valid date", 0);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(ws1, "Customer detail is invalid", 0);
                }
            }
        });
        // Estimation print and save are shown as one grouped pair of buttons.
        final WebButtonGroup gp = new WebButtonGroup(true, printBtn, saveBtn);
        exitOrderLabel.setVisible(false);
        exitOrderLabel.setBoldFont();
        viewBtn.setText("Booked Order");
        TooltipManager.setTooltip(viewBtn, "Select from already pre-booked order");
        // Opens the booked-order popover (action 3) for the current custId; a selected booking is
        // later applied through updateExistingOrder.
        viewBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(viewBtn, 0, (short) 3);
            }
        });

        // Like Update, this works on the model row of the selection, but showPopup collects every
        // selected row for deletion.
        final MyWebButton delBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        delBtn.setText("Delete");
        delBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (myTable.getSelectedRow() >= 0) {

                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(delBtn, row, (short) 2);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });
        wholeCheckBox.setText("Whole Sale");
        wholeCheckBox.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        wholeCheckBox.setFontStyle(true, false);

        // Sets each row's unit discount to unit price minus the stored wholesale or retail price.
        // For example, unit price 500 with wholesale 450 gives a discount of 50, and a stored
        // price of 0 gives a discount of 0. Line totals in column 6 are not changed; updateTotal
        // then adds up discount, balance and pay again.
        wholeCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                int rowSize = tableModel.getRowCount();
                if (rowSize == 0) {
                    return;
                }
                for (int row = 0; row < rowSize; row++) {

                    Object obj = tableModel.getValueAt(row, 7);
                    Object obj1 = tableModel.getValueAt(row, 4);
                    if (obj != null && obj1 != null) {

                        Integer pid = (Integer) obj;
                        Double rate = (Double) obj1;
                        Double dis;
                        if (wholeCheckBox.isSelected()) {
                            dis = pWhole.get(pid);

                        } else {
                            dis = pRetail.get(pid);
                        }
                        // A zero stored price means no discount instead of a discount equal to the
                        // whole unit price.
                        if (dis != 0) {

                            tableModel.setValueAt(rate - dis, row, 5);
                        } else {
                            tableModel.setValueAt(0d, row, 5);
                        }
                    }
                }
                tableModel.fireTableDataChanged();
                updateTotal();
            }
        });
        wigToolBar.add(viewBtn);
        wigToolBar.addSeparator(2);
        wigToolBar.add(new JLabel("  "));
        wigToolBar.add(wholeCheckBox);
        wigToolBar.addToMiddle(exitOrderLabel);
        wigToolBar.addToEnd(adjustCheck);
        wigToolBar.addSpacingToEnd(7);
        wigToolBar.addToEnd(gp);
        wigToolBar.addToEnd(infoBtn);
        // Delete is added to the toolbar only when the logged-in user is a stock admin.
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(delBtn);
        }
        new MyBindingKeyMap(addBtn, updateBtn, delBtn, myTable, scrollPane, orderViewPanel);
    }

    /**
     * action selects the popover body: 0 add, 1 update the row, 2 delete the selected rows, 3
     * booked orders for custId, 7 add a place. Only actions 1 and 2 read the product id from
     * column 7 of row. Any open item popover is disposed first, so only one exists at a time.
     */
    protected void showPopup(Component chitComp, int row, short action) {

        String productId = "Add";
        int compId = 0;
        if (action > 0 && action < 3 && myTable.getModel().getValueAt(row, 7) != null) {
            productId = myTable.getModel().getValueAt(row, 7) + "";
            compId = Integer.parseInt(productId);
        }
        // The popover name joins the product id (or Add) with the action, for example product 15
        // updated gives 151 and an add gives Add0.
        productId = productId.concat(action + "");
        if (popOver != null) {
            popOver.dispose();
        }
        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        // A button anchor lends its rollover icon to the popover title.
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {
            case 0:
                title = "Add New Item";
                bodyPanel = new SalesOrderEditPanel(compId, action, orderViewPanel);
                break;
            case 1:
                title = "Update Item";
                bodyPanel = new SalesOrderEditPanel(row, action, orderViewPanel);
                break;
            case 2:
                title = "Delete Item";
                // proIds holds model row indexes of the selected rows, not product ids; the delete
                // panel receives these indexes.
                int[] selectedInd = myTable.getSelectedRows();
                int[] proIds = new int[selectedInd.length];
                int idx = 0;
                for (int i : selectedInd) {
                    int myRow = myTable.convertRowIndexToModel(i);
                    proIds[idx] = myRow;
                    idx++;
                }
                bodyPanel = new SalesOrderDeletePanel(proIds, orderViewPanel);
                break;
            case 3:
                title = "Booked Order";
                bodyPanel = new SalesOrderExistPanel(custId, orderViewPanel);
                break;
            case 7:
                title = "Add New Place";
                bodyPanel = new PlaceEditPanel(compId, (short) 0, orderViewPanel);
                break;
        }
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(productId);
        // Only the add-place popover opens upward and closes when it loses focus.
        if (action == 7) {

            popOver.setPreferredDirection(PopOverDirection.up);
            popOver.setCloseOnFocusLoss(true);
        }
        popOver.setVisible(true);
        popOver.show(chitComp);
    }

    /**
     * Fills placeCombo with all places sorted by name and rebuilds placeIds at the same positions.
     * When loadAdmin is true it also fills adminCombo with admin names and ids, preselecting the
     * logged-in admin, and adds every payment mode sorted by id to payModCombo. A Hibernate error
     * is shown as a notification and the session is always closed.
     */
    protected void loadPlace(WebComboBox placeCombo, boolean loadAdmin) {

        Session session = null;
        try {
            // load all place
            placeCombo.removeAllItems();
            session = HibernateUtil.getSession();
            // placeIds is replaced on every call, so it always matches the combo that was filled
            // last.
            placeIds = new ArrayList<>();
            Criteria crit = session.createCriteria(Placename.class);
            crit.addOrder(Order.asc("placeName"));
            List resultList = crit.list();
            for (Object o : resultList) {

                Placename detailObject = (Placename) o;
                placeCombo.addItem(detailObject.getPlaceName());
                placeIds.add(detailObject.getId());
            }
            placeCombo.setSelectedIndex(-1);
            if (loadAdmin) {
                // load admin name and payment mode
                adminCombo.removeAllItems();
                // adminIds is rebuilt alongside the admin names so the save handlers can map the
                // selected index to an id.
                adminIds = new ArrayList<>();
                crit = session.createCriteria(Stockadmin.class);
                ProjectionList clist = Projections.projectionList();
                clist.add(Projections.property("id"));
                clist.add(Projections.property("name"));
                crit.setProjection(clist);
                List<Object[]> myList = crit.list();
                for (Object[] o : myList) {

                    int adId = (int) o[0];
                    adminIds.add(adId);
                    adminCombo.addItem(o[1]);
                    // The admin whose id equals the logged-in id becomes the default Guided By
                    // choice.
                    if (adId == ToolProperties.STOCK_ADMIN_LOGIN_ID) {
                        adminCombo.setSelectedItem(o[1]);
                    }
                }
                // load all payment mode
                crit = session.createCriteria(Paymenttype.class);
                clist = Projections.projectionList();
                clist.add(Projections.property("typeName"));
                // Sorting by id is what lets the save handlers use combo index plus one as the
                // payment type id.
                crit.addOrder(Order.asc("id"));
                crit.setProjection(clist);
                List<Object> list3 = crit.list();
                for (Object o : list3) {
                    payModCombo.addItem(o);
                }
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Load customer of the selected place
     *
     * @param placeId index of the selected place
     */
    private void loadCustNames(Integer placeId) {

        // placeId is a combo index that placeIds turns into the place's database id. Names come
        // back sorted, with their ids stored in custIds at the same positions. Nothing is
        // preselected and the old-balance display is reset because no customer is chosen yet; a
        // place with no customers shows a notice.
        Session session = null;
        try {
            custNameCombo.removeAllItems();
            custIds = new ArrayList<>();
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Customername.class);
            crit.createCriteria("placename", "p");
            crit.add(Restrictions.eq("p.id", placeIds.get(placeId)));
            crit.addOrder(Order.asc("name"));
            ProjectionList clist = Projections.projectionList();
            clist.add(Projections.property("id"));
            clist.add(Projections.property("name"));
            crit.setProjection(clist);
            List<Object[]> myList = crit.list();
            for (Object[] o : myList) {

                custIds.add((int) o[0]);
                custNameCombo.addItem(o[1]);
            }
            custNameCombo.setSelectedIndex(-1);
            oldBalCheckBox.setVisible(false);
            oldBalPanel.setVisible(false);
            oldBalTextField.setDoubleValue(0);
            if (myList.isEmpty()) {
                GlobalUse.showUserInformationMessage(custNameCombo, "Customer is not available", 2);
            } else {
                GlobalUse.closeUserInformationMessage();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Load selected customer all existing order details
     *
     */
    private void loadCustDetails(ButtonTextField contact, MyTextEntryField addr, WebTextArea textArea) {

        // Reads the customer for custId. When contact is null, as when called from
        // getCustomerDetails, the field updates are skipped because the caller has already set
        // them. The old balance is the sum of balance over the customer's sales orders with
        // adjusted 'F' and a non-null balance. For example, balances 200 and 150 plus an adjusted
        // 'Y' order of 500 give 350.
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Customername objDet = (Customername) session.get(Customername.class, custId);
            // Booked Order becomes available once a customer's details have been loaded.
            viewBtn.setVisible(true);
            if (contact != null) {
                contact.setText(objDet.getContactNo() + "");
                addr.setText(objDet.getAboutCust());
                textArea.setText(objDet.getAddress());
            }
            Set<Salesorder> saleOrder = objDet.getSalesorders();
            double saleTot = 0.0;
            if (!saleOrder.isEmpty()) {

                for (Salesorder sale : saleOrder) {

                    // Orders saved with Adjust Balance ('Y') are left out, so their outstanding
                    // amount never comes back as old balance.
                    if (sale.getAdjusted() == 'F' && sale.getBalance() != null) {
                        saleTot += sale.getBalance();
                    }
                }
                // A non-zero sum shows the old-balance panel with its check box selected, so old
                // balance is included by default until the user unchecks it.
                if (saleTot != 0.0) {
                    oldBalPanel.setVisible(true);
                    oldBalCheckBox.setVisible(true);
                    oldBalCheckBox.setSelected(true);
                    oldBalTextField.setDoubleValue(saleTot);
                } else {
                    oldBalPanel.setVisible(false);
                    oldBalCheckBox.setVisible(false);
                    oldBalTextField.setDoubleValue(saleTot);
                }
                myOldBal = saleTot;
                oldBalTextField.setToolTipText(String.format("Old Balance Rs %.2f", saleTot));
            } else {
                oldBalPanel.setVisible(false);
                oldBalCheckBox.setVisible(false);
                oldBalTextField.setDoubleValue(0D);
                myOldBal = 0D;
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * add selected existing order details to table model and update the exist
     * id
     */
    protected void updateExistingOrder(Object o) {

        // o must be a Long appointment order id. The switch is set to existing-customer mode and,
        // only when no name is selected yet, the booked order's place and name are selected by
        // their text. The guide and paid amount are copied, then the table is replaced by the
        // booked details in id order.
        existId = o;
        Long l = (Long) existId;
        pRetail.clear();
        pWhole.clear();
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateUtil.getSession();
            Appointmentorder objDet = (Appointmentorder) session.get(Appointmentorder.class, l);
            ws1.setSelected(false);
            // An existing selection is kept, so a customer chosen before the booking was loaded is
            // not replaced by the booking's customer.
            if (custNameCombo.getSelectedIndex() == -1) {

                Customername cusName = objDet.getCustomername();
                custPlaceCombo.setSelectedItem(cusName.getPlacename().getPlaceName());
                custNameCombo.setSelectedItem(cusName.getName());
            }
            adminCombo.setSelectedItem(objDet.getGuidedBy());
            exitOrderLabel.setVisible(true);
            exitOrderLabel.setText("Booked Order No : " + l);
            payTextField.setText(objDet.getPaidAmount() + "");
            Criteria crit = session.createCriteria(Appointmentdetail.class);
            crit.createCriteria("appointmentorder", "o");
            crit.add(Restrictions.eq("o.id", l));
            crit.addOrder(Order.asc("id"));
            List<Appointmentdetail> myList = crit.list();
            if (myList != null && !myList.isEmpty()) {

                // The transaction starts only when there are details to load. The products come
                // from this session, so lowering totalQuantity on them is written at commit
                // without an explicit save.
                tx = session.beginTransaction();
                // Rows already in the table are dropped only when the booking has details; an
                // empty booking leaves the table unchanged.
                tableModel.setNumRows(0);
                int row = tableModel.getRowCount();
                for (Appointmentdetail detail : myList) {
                    tableModel.addRow(new Vector());
                    Productname prodName = detail.getProductname();
                    tableModel.setValueAt(prodName.getProductCode(), row, 0);
                    tableModel.setValueAt(prodName.getProductName(), row, 1);
                    tableModel.setValueAt(prodName.getMeasuretype().getTypeName(), row, 2);
                    double myQty = prodName.getTotalQuantity();
                    double ordQty = detail.getQuantity();
                    double avail = ordQty;
                    // When stock is short, only the available amount is ordered and stock drops to
                    // zero. For example, 10 booked with 7 in stock gives a row of 7 and stock 0,
                    // and clearStock keeps 7. In both cases clearStock holds the stock as it was
                    // before this reservation.
                    if (myQty >= ordQty) {

                        clearStock.put(prodName.getId(), myQty);
                        prodName.setTotalQuantity(myQty - ordQty);
                    } else {

                        avail = myQty;
                        clearStock.put(prodName.getId(), avail);
                        prodName.setTotalQuantity(0.0);
                    }

                    tableModel.setValueAt(avail, row, 3);
                    tableModel.setValueAt(prodName.getPricePerQuantity(), row, 4);
                    String totPrice = String.format("%.2f", avail * prodName.getPricePerQuantity());
                    tableModel.setValueAt(Double.parseDouble(totPrice), row, 6);
                    tableModel.setValueAt(detail.getDiscount(), row, 5);
                    tableModel.setValueAt(prodName.getId(), row, 7);
                    // Column 8 receives the booking detail's short description, which stays hidden
                    // in the table.
                    tableModel.setValueAt(detail.getShortDesc(), row, 8);
                    tableModel.setValueAt(prodName.getCompanyname().getName(), row, 9);
                    pWhole.put(prodName.getId(), detail.getProductname().getWholesalePrice());
                    pRetail.put(prodName.getId(), detail.getProductname().getRetailPrice());
                    if (ToolProperties.CLIENT_GST != 0) {

                        if (prodName.getGst() != 0) {
                            tableModel.setValueAt(prodName.getGst(), row, 11);
                        } else {
                            tableModel.setValueAt(0, row, 11);
                        }
                        double gstPer = (double) prodName.getGst() / 100;
                        double gstTot = avail * (prodName.getPricePerQuantity() - detail.getDiscount()) * gstPer;
                        tableModel.setValueAt(gstTot, row, 10);
                    }
                    tableModel.setValueAt((prodName.getHsnNo() == null ? "" : prodName.getHsnNo()), row, 12);
                    row++;
                }
                // Commits the stock changes before the table is refreshed and the totals are
                // recalculated by updateGST.
                tx.commit();
                tableModel.fireTableDataChanged();
                updateGST();
            }
        } catch (HibernateException e) {
            HibernateUtil.rollback(tx);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Group validator that flags a new customer who already exists at the chosen place. It queries
     * every customer of that place each time it runs.
     */
    private class UniqueFieldValidator extends GroupValidator {

        @Override
        protected void performGroupValidation(Problems problems) {

            Problem result = null;
            Session session = null;
            try {
                session = HibernateUtil.getSession();
                Criteria crit = session.createCriteria(Customername.class);
                crit.createCriteria("placename", "c");
                crit.add(Restrictions.eq("c.id", placeIds.get(newPlaceCombo.getSelectedIndex())));
                List resultList = crit.list();
                if (resultList != null) {

                    // Names are compared with spaces removed and case ignored, place names
                    // exactly, and contacts as text. For example, Blue Tiles and bluetiles with
                    // the same place and number count as a duplicate. An empty contact field never
                    // equals the stored contact's text, so a customer entered without a number is
                    // not flagged.
                    String custName = newCustName.getText().trim().replaceAll(" ", "");
                    String custPfile = newPlaceCombo.getSelectedItem().toString();
                    String custCont = newContText.getText();
                    for (Object o : resultList) {

                        Customername cust = (Customername) o;
                        String pName = cust.getName().trim().replaceAll(" ", "");
                        String pCont = cust.getContactNo() + "";
                        if (custName.equalsIgnoreCase(pName) && cust.getPlacename().getPlaceName().equals(custPfile) && custCont.equals(pCont)) {

                            // A fatal problem makes the whole group fail, which the submit and
                            // estimate checks read as invalid customer details.
                            result = new Problem("Customer name, contact & location is exist", Severity.FATAL);
                            break;
                        }
                    }
                }
            } catch (HibernateException e) {
                // a failed lookup reports no duplicate
            } finally {
                HibernateUtil.close(session);
            }
            if (result != null) {
                problems.add(result);
            }
        }
    }

    /**
     * Runs only when pay and discount pass validationGroup, and reads the three amounts as the
     * fields' BigDecimal values. Unlike updatePrice, it never copies the total into pay and does
     * not change tooltips; the balance rules are the same.
     */
    private void updatePriceDetails() {

        Problem pp = validationGroup.performValidation();
        if (pp == null) {

            BigDecimal tot = (BigDecimal) totTextField.getValue();
            BigDecimal dis = (BigDecimal) disTextField.getValue();
            BigDecimal pay = (BigDecimal) payTextField.getValue();
            BigDecimal bal;
            // gTot is the amount due for this order, total minus discount, for example 1000 − 100
            // = 900.
            BigDecimal gTot = tot.subtract(dis);
            BigDecimal oldBal = new BigDecimal(0);
            // The old balance counts only while its panel is shown, that is for an existing
            // customer who has one and who is not a walk-in.
            if (oldBalPanel.isVisible()) {
                oldBal = new BigDecimal(myOldBal);
            }
            boolean isOldPaid = false;
            if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                balLabel.setText("Balance Rs");
                // BigDecimal.max returns the object it was called on when both values compare
                // equal, so this branch runs only when pay is strictly greater than gTot.
                if (gTot.max(pay) == pay) {

                    BigDecimal nBal = pay.subtract(gTot);
                    if (pay.equals(gTot)) {
                        bal = nBal;
                    } else {
                        // The extra payment goes to the old balance first. If it does not exceed
                        // the old balance, this order's balance is 0 and the shown old balance
                        // drops by the extra amount; otherwise the old balance is cleared and the
                        // rest becomes Shop Pay. For example, with gTot 900 and old balance 300,
                        // pay 1000 shows old balance 200 and pay 1500 shows Shop Pay 300.
                        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                            // update old pay
                            if (oldBal.max(nBal) == oldBal) {
                                bal = new BigDecimal(0);
                                oldBalTextField.setValue(oldBal.subtract(nBal));
                            } else {
                                bal = nBal.subtract(oldBal);
                                balLabel.setText("Shop Pay");
                                oldBalTextField.setValue(new BigDecimal(0));
                            }
                            isOldPaid = true;
                        } else {
                            bal = nBal;
                        }
                    }
                } else {
                    bal = gTot.subtract(pay);
                }
            } else if (gTot.max(pay) == pay) {

                // Reached when no old balance is being paid and pay is strictly greater than gTot:
                // the extra shows as Shop Pay. For example, gTot 900 with pay 1000 shows Shop Pay
                // 100.
                if (!pay.equals(gTot)) {
                    balLabel.setText("Shop Pay");
                }
                bal = pay.subtract(gTot);
            } else {
                // Pay equal to or below gTot leaves an outstanding balance, for example pay 600 on
                // 900 gives Balance Rs 300, and pay 900 gives Balance Rs 0.
                balLabel.setText("Balance Rs");
                bal = gTot.subtract(pay);

            }
            balTextField.setValue(bal);
            // When the old balance was not reduced, the field shows the full old balance again,
            // undoing any earlier reduction.
            if (oldBalPanel.isVisible() && !isOldPaid) {
                oldBalTextField.setValue(oldBal);
            }
        }
    }

    /**
     * Returns without a message when the discount or pay text is empty or any amount text fails to
     * parse. It works from the displayed texts; with Auto Pay on it first sets pay to total minus
     * discount, which makes the balance 0. Afterwards it refreshes the balance and pay tooltips,
     * and a Shop Pay amount gets no tooltip.
     */
    private void updatePrice() {

        if (disTextField.getText().isEmpty() || payTextField.getText().isEmpty()) {
            return;
        }
        try {
            BigDecimal tot = new BigDecimal(totTextField.getText());
            BigDecimal dis = new BigDecimal(disTextField.getText());
            BigDecimal bal;
            BigDecimal gTot = tot.subtract(dis);
            BigDecimal pay;
            if (autoPayCheck.isSelected()) {
                // Auto Pay overwrites whatever was typed in pay, for example total 1000 and
                // discount 100 put 900 into pay.
                pay = gTot;
                payTextField.setValue(pay);
            } else {
                pay = new BigDecimal(payTextField.getText());
            }
            BigDecimal oldBal = new BigDecimal(0);
            if (oldBalPanel.isVisible()) {
                oldBal = new BigDecimal(myOldBal);
            }
            boolean isOldPaid = false;
            if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                balLabel.setText("Balance Rs");
                // Same branch rules as updatePriceDetails: only a strictly larger pay reaches the
                // old-balance and Shop Pay cases.
                if (gTot.max(pay) == pay) {

                    BigDecimal nBal = pay.subtract(gTot);
                    if (pay.equals(gTot)) {
                        bal = nBal;
                    } else {
                        // With gTot 900 and old balance 300, pay 1200 reduces the old balance to 0
                        // and gives Balance Rs 0, while pay 1250 gives Shop Pay 50.
                        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                            // update old pay
                            if (oldBal.max(nBal) == oldBal) {
                                bal = new BigDecimal(0);
                                oldBalTextField.setValue(oldBal.subtract(nBal));
                            } else {
                                bal = nBal.subtract(oldBal);
                                balLabel.setText("Shop Pay");
                                oldBalTextField.setValue(new BigDecimal(0));
                            }
                            isOldPaid = true;
                        } else {
                            bal = nBal;
                        }
                    }
                } else {
                    bal = gTot.subtract(pay);
                }
            } else if (gTot.max(pay) == pay) {

                // The extra payment shows as Shop Pay and the balance field holds the change owed.
                if (!pay.equals(gTot)) {
                    balLabel.setText("Shop Pay");
                }
                bal = pay.subtract(gTot);
            } else {
                balLabel.setText("Balance Rs");
                bal = gTot.subtract(pay);
            }
            balTextField.setValue(bal);
            if (oldBalPanel.isVisible() && !isOldPaid) {
                oldBalTextField.setValue(oldBal);
            }
            // Only an outstanding balance gets a tooltip; Shop Pay and zero balances clear it.
            if (!balTextField.getText().isEmpty() && balLabel.getText().startsWith("Balance")) {
                double bal1 = balTextField.getDoubleValue();
                balTextField.setToolTipText(bal1 == 0 ? null : GlobalUse.myToolTips("Balance Rs ", bal1));
            } else {
                balTextField.setToolTipText(null);
            }
            if (!payTextField.getText().isEmpty()) {
                double myPay = payTextField.getDoubleValue();
                payTextField.setToolTipText(myPay == 0 ? null : GlobalUse.myToolTips("Pay Rs ", myPay));
            } else {
                payTextField.setToolTipText(null);
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * gp only sets the position; the popover is shown pointing up at submitBtn. The Yes handler
     * does the whole save in one transaction: the customer, the booked order, any overpayment
     * spread onto older balances, the new Salesorder and its Salesdetail rows.
     */
    private void showConfirmationDialog(final GroupPanel gp) {

        // Only a notice: an adjusted non-zero balance is reported before confirmation, and the
        // save later stores adjusted 'Y'.
        if (adjustCheck.isSelected()) {

            double adjusBal = balTextField.getDoubleValue();
            if (adjusBal != 0.0) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                        "This Sales Order balance amount Rs.<b>" + balTextField.getText() + "</b> is adjusted", 2);
            }
        }
        MyWebButton confirmButton = new MyWebButton();
        confirmButton.setText("   Yes   ");
        MyWebButton cancelButton = new MyWebButton();
        cancelButton.setText("   No   ");
        setPopOverSettings("Order Confirmation", "finished_1.png");
        GroupPanel loginPanel = new GroupPanel(6, false, new JLabel(),
                new GroupPanel(GroupingType.fillFirst, true, new JLabel("Wish you confirm to submit?", JLabel.CENTER)),
                new GroupPanel(GroupingType.fillFirst, -5, true, new JLabel(),
                        confirmButton, cancelButton));
        loginPanel.setPreferredWidth(200);
        confPopOver.add(loginPanel);
        confPopOver.setCloseOnFocusLoss(true);
        // The popover is shown in a later event, after the current click is processed.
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

                boolean isNew = false;
                // Cleared so the receipts print payment lines and the Sales Order type, even after
                // an earlier estimation print.
                isEstimate = false;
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
                        custDetail.setCreatedOn(new Date());
                        custDetail.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                        session.save(custDetail);
                        myCust = custDetail;
                    } else if (walkCheckBox.isSelected()) {
                        myCust = (Customername) session.get(Customername.class, 0);
                    } else {
                        myCust = (Customername) session.get(Customername.class, custId);
                        if (!textAddress.getText().trim().isEmpty()) {

                            myCust.setAddress(textAddress.getText().trim());
                            session.update(myCust);
                        }
                    }
                    // update old  order
                    if (existId != null) {

                        Appointmentorder myOrder = (Appointmentorder) session.get(Appointmentorder.class, (Long) existId);
                        myOrder.setDelivered('Y');
                        session.update(myOrder);
                    }
                    double tot = totTextField.getText().isEmpty() ? 0.0 : totTextField.getDoubleValue();
                    double dis = disTextField.getText().isEmpty() ? 0.0 : disTextField.getDoubleValue();
                    double paid = payTextField.getText().isEmpty() ? 0.0 : payTextField.getDoubleValue();
                    double bal = balTextField.getText().isEmpty() ? 0.0 : balTextField.getDoubleValue();
                    double gst = gstTextField.getText().isEmpty() ? 0.0 : gstTextField.getDoubleValue();
                    // payExces is the amount paid beyond this order's net amount, for example paid
                    // 1000 on total 1000 with discount 100 gives 100. Only a positive value is
                    // spread onto older orders, and only while old-balance payment is on.
                    double payExces = paid - (tot - dis);
                    double excesPaid = 0.0;
                    if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {

                        double obal = myOldBal;
                        if (obal != 0 && payExces > 0) {
                            double nowPay = payExces;
                            // Open balances are taken oldest first by id, limited to non-zero
                            // balances not adjusted, the same set loadCustDetails added up. Each
                            // order is cleared completely while money remains and the last one
                            // partly. For example, 250 spread over orders owing 100 and 200 clears
                            // the first and lowers the second to 50, giving excesPaid 250.
                            Criteria crit = session.createCriteria(Salesorder.class);
                            crit.createCriteria("customername", "c");
                            crit.add(Restrictions.eq("c.id", myCust.getId()));
                            crit.add(Restrictions.ne("balance", 0.0));
                            crit.add(Restrictions.eq("adjusted", 'F'));
                            crit.addOrder(Order.asc("id"));
                            List<Salesorder> resultList = crit.list();
                            for (Salesorder oldSale : resultList) {

                                double oldBal = oldSale.getBalance() == null ? 0.0 : oldSale.getBalance();
                                if (nowPay >= oldBal) {

                                    oldSale.setPaid(oldSale.getPaid() + oldBal);
                                    oldSale.setBalance(0.0);
                                    oldSale.setUpdatedDate(new Date());
                                    oldSale.setUpdatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                                    session.update(oldSale);
                                    nowPay -= oldBal;
                                    excesPaid += oldBal;
                                } else {

                                    oldSale.setPaid(oldSale.getPaid() + nowPay);
                                    oldSale.setBalance(oldBal - nowPay);
                                    oldSale.setUpdatedDate(new Date());
                                    oldSale.setUpdatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                                    session.update(oldSale);
                                    excesPaid += nowPay;
                                    break;
                                }
                            }
                            // Kept so the receipts can split the payment shown into this order's
                            // part and the part applied to old balance.
                            myBalPaid = excesPaid;
                        }
                    }

                    Salesorder myOrder = new Salesorder();
                    myOrder.setBalance(0.0);
                    myOrder.setTotalAmount(0.0);
                    myOrder.setPaid(0.0);
                    myOrder.setShopPaid(0.0);
                    myOrder.setReduction(0.0);
                    // Stored as 'Y' when Adjust Balance is checked and 'F' otherwise; the check
                    // after the amounts forces 'F' when the stored balance is zero.
                    char adjustBal = (adjustCheck.isSelected() ? 'Y' : 'F');

                    myOrder.setCustomername(myCust);
                    myOrder.setDeliveryDate(dateField.getDate());
                    myOrder.setOrderDate(new Date());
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
                        myOrder.setGst(0.0);
                    }

                    if (!vehicleText.getText().trim().isEmpty()) {
                        myOrder.setDispatchOrder(vehicleText.getText().trim());
                    }
                    // paid − excesPaid keeps only the part of the payment that belongs to this
                    // order. For example, pay 1000 with net 900 and old balance 300 gives
                    // excesPaid 100 and Balance Rs 0, so paid is stored as 900. Under Shop Pay the
                    // change owed is taken off as well and stored as shopPaid.
                    if (balLabel.getText().startsWith("Shop")) {

                        myOrder.setShopPaid(bal);
                        myOrder.setPaid(paid - excesPaid - bal);
                    } else {
                        myOrder.setBalance(bal);
                        myOrder.setPaid(paid - excesPaid);
                    }

                    myOrder.setGuidedBy(adminCombo.getSelectedItem() + "");
                    // An order with nothing outstanding is never stored as adjusted, even when the
                    // box was checked.
                    if (myOrder.getBalance() == 0.0) {
                        adjustBal = 'F';
                    }
                    myOrder.setAdjusted(adjustBal);
                    boolean isWhole = wholeCheckBox.isSelected();
                    myOrder.setWhole(isWhole ? 'Y' : 'F');
                    // The order is saved before the detail loop so each Salesdetail can refer to
                    // it. Each row gives one detail with serialNo equal to its row index.
                    session.save(myOrder);
                    int rows = tableModel.getRowCount();
                    for (int i = 0; i < rows; i++) {

                        Salesdetail myDetail = new Salesdetail();
                        myDetail.setSalesorder(myOrder);
                        Productname myProd = (Productname) session.get(Productname.class, (Integer) tableModel.getValueAt(i, 7));
                        myDetail.setProductname(myProd);
                        double qty = 0.0;
                        if (tableModel.getValueAt(i, 3) != null && !tableModel.getValueAt(i, 3).toString().isEmpty()) {
                            qty = (Double) tableModel.getValueAt(i, 3);
                        }
                        double selPrice = 0.0;
                        if (tableModel.getValueAt(i, 4) != null && !tableModel.getValueAt(i, 4).toString().isEmpty()) {
                            selPrice = (Double) tableModel.getValueAt(i, 4);
                        }
                        double discount = 0.0;
                        if (tableModel.getValueAt(i, 5) != null && !tableModel.getValueAt(i, 5).toString().isEmpty()) {
                            discount = (Double) tableModel.getValueAt(i, 5);
                        }
                        int gstVal = 0;
                        if (tableModel.getValueAt(i, 11) != null && !tableModel.getValueAt(i, 11).toString().isEmpty()) {
                            gstVal = (Integer) tableModel.getValueAt(i, 11);
                        }
                        myDetail.setDiscount(discount);
                        myDetail.setQuantity(qty);
                        myDetail.setGst(gstVal);
                        myDetail.setSellingCost(selPrice);
                        myDetail.setSerialNo(i);
                        session.save(myDetail);
                    }
                    // Commits first, so the receipts print the generated order id and myBalPaid
                    // already holds the amount applied to old balances.
                    tx.commit();
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "New Sales Order #<b>" + myOrder.getId()
                            + "</b> has been generated", 1);
                    if (ToolProperties.A4_PRINT) {
                        printReceiptA4Bill(myOrder.getId());
                    }
                    if (ToolProperties.ROLL_PRINT) {
                        printReceiptBill(myOrder.getId());
                    }
                    // After success the table and the shared cart are emptied and the sales order
                    // panel is loaded again; a Hibernate failure rolls back everything, including
                    // any new customer and old-balance changes.
                    tableModel.setNumRows(0);
                    tableModel.fireTableDataChanged();
                    TilesAppHomeFrame.CART_ITEMS.clear();
                    ThreadUtils.sleepSafely(50L);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(SalesOrderViewPanel.class, "Sales Order", "paypal_1.png", null);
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

    /**
     * Creates a new confirmation popover owned by this panel, with the icon, title and a close
     * button in its header; the caller adds the body. The new instance replaces confPopOver, so
     * the handlers added afterwards act on it.
     */
    private void setPopOverSettings(String title, String iconStr) {

        confPopOver = new WebPopOver(orderViewPanel);
        confPopOver.setFocusableWindowState(true);
        confPopOver.setMargin(5);
        confPopOver.setLayout(new VerticalFlowLayout());
        WebImage icon = new WebImage(GlobalUse.getIcon(iconStr));
        WebLabel titleLabel = new WebLabel(title, WebLabel.CENTER);
        titleLabel.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        titleLabel.setBoldFont(true);
        WebButton closeButton = new WebButton(GlobalUse.getIcon("remove_outline.png"), new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                confPopOver.dispose();
            }
        }).setUndecorated(true);
        TooltipManager.setTooltip(closeButton, "Close");
        closeButton.setRolloverIcon(GlobalUse.getIcon("remove.png"));
        closeButton.setPressedIcon(GlobalUse.getIcon("remove.png"));
        confPopOver.add(new GroupPanel(GroupingType.fillMiddle, 4, icon, titleLabel, closeButton).setMargin(0, 0, 10, 0));
    }

    /**
     * Sets up the contact search box for an existing customer and places it alone inside
     * compPanel. Both the box and the panel are made transparent and borderless so the box blends
     * into the row.
     */
    private void searchFieldSettings(final ButtonTextField comField, JPanel compPanel) {

        comField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        comField.setPreferredSize(new Dimension(30, 28));
        comField.setIconVisible(true);
        comField.setDropDownVisible(false);

        // Child component 1 of the ButtonTextField is taken as its editable text field and cast to
        // JTextField.
        JTextField fField = (JTextField) comField.getComponent(1);
        // All three key events call getCustomerDetails, so one keystroke may run it up to three
        // times; each run first clears the current customer selection.
        fField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
                getCustomerDetails(comField);
            }

            @Override
            public void keyPressed(KeyEvent e) {
                getCustomerDetails(comField);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                getCustomerDetails(comField);
            }
        });
        fField.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        // Typing in the search box also runs updatePriceDetails through the shared editorListener.
        fField.getDocument().addDocumentListener(new DelayedDocumentListener(editorListener));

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
     * Get customer details when input match
     */
    private void getCustomerDetails(ButtonTextField comField) {

        // Every call first clears custId, both combos, GST # and address, so incomplete input
        // leaves no customer selected. Empty input stops there, non-numeric input shows an error,
        // and only an exactly ten-digit number is looked up by contactNo. The first match becomes
        // the only entry in custNameCombo, and isContactType keeps the combos' listeners from
        // reloading names while this happens.
        GlobalUse.closeUserInformationMessage();
        custId = 0;
        String newNumber = comField.getText().trim();
        custPlaceCombo.setSelectedIndex(-1);
        custNameCombo.setSelectedIndex(-1);
        addrText.setText("");
        textAddress.setText("");
        if (newNumber.length() == 0) {
            return;
        }
        Long aLong;
        try {
            aLong = new Long(newNumber);
        } catch (NumberFormatException ne) {
            GlobalUse.showUserInformationMessage(comField, "Enter valid phone number", 0);
            return;
        }
        // A number with fewer or more than ten digits is simply not looked up and shows no
        // message.
        if (newNumber.length() != 10) {
            return;
        }
        if (newNumber.equals(lastNumber)) {
            return;
        }
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Customername.class);
            crit.add(Restrictions.eq("contactNo", aLong));
            List resultList = crit.list();
            if (resultList.isEmpty()) {
                GlobalUse.showUserInformationMessage(comField, "Customer detail is not exist", 0);
            } else {
                // Set before the combos change so the place and name listeners ignore the
                // selections made below.
                isContactType = true;
                Customername cust = (Customername) resultList.get(0);
                custPlaceCombo.setSelectedItem(cust.getPlacename().getPlaceName());
                custNameCombo.removeAllItems();
                custIds = new ArrayList<>();
                custIds.add(cust.getId());
                custNameCombo.addItem(cust.getName());
                custNameCombo.setSelectedIndex(0);
                addrText.setText(cust.getAboutCust());
                textAddress.setText(cust.getAddress());
                custId = cust.getId();
                // With null fields loadCustDetails only recalculates and shows the old balance,
                // because the contact, GST # and address are already filled here.
                loadCustDetails(null, null, null);
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
            // Reset in finally so a failed lookup does not leave the combo listeners switched off.
            isContactType = false;
        }
    }

    /**
     * Builds the A4 invoice as HTML from the table and the summary fields and shows it in a
     * BillPrintDialog; nothing is read from the database. salesId 0 prints ###### as the invoice
     * number and the Estimated Order type. builder holds the normal receipt. balBuilder is a copy
     * taken before the payment lines; it gains an old-balance summary and is shown instead when
     * the old balance is paid on a real sale.
     */
    @SuppressWarnings("deprecation")
    private void printReceiptA4Bill(Long salesId) {

        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        double finalGST = 0.0;
        double charge = 0.0;
        JTextField shopPaidTextField = new JTextField();
        boolean isOldPay = false;
        // Old-balance printing follows the same condition the price methods use: panel visible and
        // its check box selected.
        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
            isOldPay = true;
        }
        double myGst = gstTextField.getDoubleValue();
        final JEditorPane jEditorPane = new JEditorPane();
        // disable editing
        jEditorPane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        jEditorPane.setEditorKit(kit);
        final PrintSettingPage settingPage = new PrintSettingPage();
        settingPage.addStyleSheetA4Property(kit);
        // create HTML Content
        StringBuilder builder = new StringBuilder();
        StringBuilder balBuilder = new StringBuilder();

        // print shop details
        builder.append(settingPage.printA4ShopDetailMessage(taxCheckBox.isSelected() && myGst != 0.0));
        // print invoice number
        if (salesId == 0) {
            // An unsaved estimate has no id yet, so a placeholder replaces the number.
            builder.append("Invoice No : <b> ######");
        } else {
            builder.append("Invoice No : <b>");
            if (taxCheckBox.isSelected() && myGst != 0.0) {
                // With GST, the number is ID_PREFIX, then the id padded to five digits, then the
                // financial-year text from GlobalUse; for example id 42 gives the prefix, 00042
                // and the year text.
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d" + GlobalUse.getFinancialYear(new Date()), salesId));
            } else {
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
            }
        }
        builder.append("</b>");
        builder.append("</td>");
        // Walk-in orders print a fixed customer name and no vehicle line; all other orders print
        // the new or existing customer's details and the vehicle detail when filled.
        if (walkCheckBox.isSelected()) {
            builder.append("<td>Cust Name :  Walk-in-Customer");
        } else {
            boolean isNew = false;
            if (ws1.isSelected() && !walkCheckBox.isSelected()) {
                isNew = true;
            }
            // An existing customer is printed only when a name is selected; a new customer uses
            // the typed name, place and address.
            if (!isNew && custNameCombo.getSelectedIndex() != -1) {
                builder.append("<td>Cust Name : ");
                builder.append(custNameCombo.getSelectedItem());
                if (!walkCheckBox.isSelected() && !textAddress.getText().trim().isEmpty()) {
                    builder.append("<br>Address: ");
                    builder.append(textAddress.getText().trim());
                }
                // A place named others, in any letter case, is not printed.
                if (!custPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                    builder.append("<br>Place : ");
                    builder.append(custPlaceCombo.getSelectedItem());
                }
                if (!addrText.getText().trim().isEmpty()) {
                    builder.append("<br>Cust GST#: ");
                    builder.append(addrText.getText().trim());
                }
            } else if (newCustName != null) {
                builder.append("<td>Cust Name :  ");
                builder.append(newCustName.getText());
                if (!walkCheckBox.isSelected() && !newAddress.getText().trim().isEmpty()) {
                    builder.append("<br>Address: ");
                    builder.append(newAddress.getText().trim());
                }
                if (!newPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                    builder.append("<br>Place : ");
                    builder.append(newPlaceCombo.getSelectedItem());
                }
                if (taxCheckBox.isSelected() && myGst != 0.0 && !walkCheckBox.isSelected() && !newAddrText.getText().trim().isEmpty()) {
                    builder.append("<br>Cust GST#: ");
                    builder.append(newAddrText.getText().trim());
                }
            } else {
                builder.append("<td>Cust Name :  Estimated-Customer");
            }
            if (!vehicleText.getText().trim().isEmpty()) {
                builder.append("<br>Vehicle Detail: ");
                builder.append(vehicleText.getText().trim());
            }
        }
        // Order type: id 0 prints Estimated Order, a saved estimate prints Estimate Order, and a
        // saved sale prints Sales Order.
        if (salesId == 0) {
            builder.append("<br>Order Type : Estimated Order");
        } else if (isEstimate) {
            builder.append("<br>Order Type : Estimate Order");
        } else {
            builder.append("<br>Order Type : Sales Order");
        }
        builder.append("<br>");
        builder.append("Sales Date : ");
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        builder.append(simpleformat.format(GlobalUse.getDateTime()));
        builder.append("</td>");
        builder.append("</tr> </table>");

        String reductionText = disTextField.getText().trim();
        double reduction;
        if (reductionText.length() == 0) {
            reduction = 0.0;
        } else {
            reduction = Double.parseDouble(reductionText);
        }
        // The unit discount column appears only when the order has a non-zero total discount, and
        // the header and every row check the same flag so the columns stay aligned.
        boolean isDiscount = reduction != 0;
        builder.append("<div id=\"content\"><table id=\"mstab\">");
        // GST columns are printed only when the tax box is checked and the GST total is non-zero;
        // the percent, amount and total headers further depend on the client using GST.
        if (taxCheckBox.isSelected() && myGst != 0.0) {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>");
            builder.append("<td align=LEFT width=\"20px\"><strong>Unit</strong></td><td align=RIGHT width=\"33px\"><strong>Ordered</strong></td><td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> ").
                    append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>" : "").
                    append((ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>GST(%)</strong></td>" : "")).
                    append((ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"30px\"><strong>GST(Rs)</strong></td>" : "")).
                    append((ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>Total</strong></td></tr>" : "</tr>"));
        } else {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>");
            builder.append("<td align=LEFT width=\"20px\"><strong>Unit</strong></td><td align=RIGHT width=\"33px\"><strong>Ordered</strong></td><td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> ").
                    append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>" : "").
                    append(" <td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        }
        DecimalFormat format = new DecimalFormat("0.00");
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        // table content
        DecimalFormat qFormat = new DecimalFormat("0.000");
        // A second formatter prints quantities with three decimals, for example 2.5 as 2.500,
        // while prices use two.
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));
        // Adds up the ordered quantities so the footer can show the item count followed by the
        // total quantity.
        double myTotOrd = 0;
        for (int row = 0; row < rowSize; row++) {
            // Rows alternate between the odd and even style classes, starting with odd.
            if (row % 2 == 0) {
                builder.append("<tr class=\"odd\"><td>");
            } else {
                builder.append("<tr class=\"even\"><td>");
            }
            // The description cell joins company name and product name with a bold double colon.
            builder.append(tableModel.getValueAt(row, 9));
            builder.append("<b>::</b>");
            builder.append(tableModel.getValueAt(row, 1));
            builder.append("</td><td align=LEFT>");
            builder.append(tableModel.getValueAt(row, 12));
            builder.append("</td><td align=LEFT>");
            builder.append(tableModel.getValueAt(row, 2));
            builder.append("</td><td align=RIGHT>");
            double qty = Double.parseDouble(tableModel.getValueAt(row, 3) + "");
            qtyValue.setDoubleValue(qty);
            myTotOrd += qty;
            builder.append(qtyValue.getText());
            builder.append("</td><td align=RIGHT>");
            printValue.setDoubleValue(Double.parseDouble(tableModel.getValueAt(row, 4) + ""));
            builder.append(printValue.getText());
            builder.append("</td><td align=RIGHT>");
            if (isDiscount) {
                printValue.setDoubleValue(Double.parseDouble(tableModel.getValueAt(row, 5) + ""));
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
            }
            // Each GST row adds the rate from column 11 and the amount from column 10 before the
            // line total.
            if (taxCheckBox.isSelected() && myGst != 0.0) {
                builder.append(tableModel.getValueAt(row, 11));
                builder.append("</td><td align=RIGHT>");
                Double gstTot = Double.parseDouble(tableModel.getValueAt(row, 10) + "");
                printValue.setDoubleValue(gstTot);
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
                Double tot = Double.parseDouble(tableModel.getValueAt(row, 6) + "");
                printValue.setDoubleValue(tot);
                builder.append(printValue.getText());
            } else {
                Double tot = Double.parseDouble(tableModel.getValueAt(row, 6) + "");
                printValue.setDoubleValue(tot);
                builder.append(printValue.getText());
            }
            builder.append("</td></tr>");
        }
        builder.append("</tbody></table></div>");
        builder.append("<table class=\"msBill\">");
        builder.append("<tr><td id=\"item\">Total Items: <b>");
        builder.append(tableModel.getRowCount());
        qtyValue.setDoubleValue(myTotOrd);
        builder.append("</b>&nbsp;(").append(qtyValue.getText()).append(")");
        // The GST total is split evenly into CGST and SGST, for example 180.00 prints as Rs 90.00
        // each.
        if (ToolProperties.CLIENT_GST != 0) {
            finalGST = gstTextField.getDoubleValue();
            if (taxCheckBox.isSelected() && myGst != 0.0) {
                builder.append("<span style=\"font-size: 7px\">");
                builder.append(String.format("<table id=\"msGst\"><tr align=center> <th colspan=2> GST Rs %9.2f </th></tr>", finalGST));
                builder.append("<tr><th>CGST</th><th>SGST</th></tr>");
                builder.append(String.format("<tr><td align=center>Rs %9.2f</td><td align=center>Rs %9.2f</td></tr></table>", finalGST / 2, finalGST / 2));
            }
        } else {
            builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\">");
        }
        builder.append("<div>Billed By : ");
        builder.append(adminCombo.getSelectedItem().toString());
        builder.append("</div></span></td>");
        // print total details and payment details
        builder.append("<td><table id=\"msBil\"><tr><td align=RIGHT><strong>Total Rs</strong></td><td align=RIGHT><strong>");
        // The printed total is the total field, which does not include GST.
        double total = totTextField.getDoubleValue();
        printValue.setDoubleValue(total);
        builder.append(printValue.getText());
        builder.append("</strong></td></tr>");
        double adjusBal = 0.0;
        // With Adjust Balance checked, the outstanding balance is printed as Balance Adjust and
        // taken off the total, for example total 1000 with balance 200 prints Adjust Total 800.
        if (adjustCheck.isSelected()) {

            adjusBal = balTextField.getDoubleValue();
            if (adjusBal != 0.0) {
                builder.append("<tr><td align=RIGHT><strong>Balance Adjust</strong></td><td align=RIGHT><strong>");
                printValue.setDoubleValue(adjusBal);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
                builder.append("<tr><td align=RIGHT><strong>Adjust Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(total - adjusBal);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }
        }
        if (reduction != 0.0) {
            builder.append("<tr><td align=RIGHT><strong>Discount Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(reduction);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }
        // The saving message is kept in the shared static ToolProperties.DISCOUNT_MESSAGE. It is
        // set only when there is a discount or an adjustment, and otherwise keeps whatever value
        // it already had.
        if (reduction != 0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction) + "</strong>";
        }
        if (adjusBal != 0.0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction + adjusBal) + "</strong>";
        }
        // Copy made here, before Grant Total and the payment lines, so the old-balance version can
        // add its own lines in their place.
        balBuilder.append(builder.toString());
        // grantTotal is total minus discount minus adjusted balance, for example 1000 − 100 − 0 =
        // 900; charge is always 0 here.
        double grantTotal = (total + charge) - reduction - adjusBal;
        if (reduction != 0) {
            builder.append("<tr><td align=RIGHT><strong>");
            builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            printValue.setDoubleValue(grantTotal);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }
        // print amount paid details when estimation is false
        double paid = 0.0;
        // shopPay stays 0 unless the balance label reads Shop Pay, and the balance checks below
        // compare against it.
        double shopPay = 0.0;
        // Estimates print no payment or balance lines.
        if (!isEstimate) {
            builder.append("<tr><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(grantTotal);
            double repay = 0.0;
            String paidText = payTextField.getText().trim();
            if (paidText.length() == 0) {

                paid = repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            } else {

                paid = new Double(paidText);
                paid += repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }
            // The part of the payment applied to older orders is not counted against this bill.
            paid -= myBalPaid;
            if (balLabel.getText().startsWith("Shop")) {

                builder.append("<tr><td align=RIGHT><strong>Shop Paid&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                shopPaidTextField.setText(balTextField.getText());
                String shopPayText = shopPaidTextField.getText().trim();
                if (shopPayText.length() == 0) {

                    printValue.setDoubleValue(shopPay);
                    builder.append(printValue.getText());
                } else {

                    shopPay = new Double(shopPayText);
                    printValue.setDoubleValue(shopPay);
                    builder.append(printValue.getText());
                }
                builder.append("</strong></td></tr>");
            }
            // Balance cases: paid equal to grantTotal prints Nil, less prints the shortfall, and
            // an excess equal to shopPay prints Nil. For example, grantTotal 900, paid 1000 and
            // Shop Pay 100 give an excess of 100 and Nil. A larger excess prints the remainder as
            // Shop Balance.
            if (grantTotal == paid) {

                builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            } else if (grantTotal > paid) {

                builder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(grantTotal - paid);
                builder.append(printValue.getText());
            } else if ((paid - grantTotal) == shopPay) {

                builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            } else if ((paid - grantTotal) > shopPay) {

                builder.append("<tr><td align=RIGHT><strong>Shop Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue((paid - grantTotal) - shopPay);
                builder.append(printValue.getText());
            } else {
                builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            }
        }
        builder.append("</strong></td></tr>");
        builder.append("</table></td></tr></table>");
        // Old-balance summary, used only for a real sale that pays old balance. Grand total is sub
        // total plus old balance, and amount paid adds myBalPaid back. For example, sub total 900,
        // old balance 300 and pay 1000 with 100 applied print 1200 and 1000, with Balance 200
        // because 200 of the old balance remains.
        if (!isEstimate && isOldPay) {
            // pay older balance
            double myLastBal = myOldBal - myBalPaid;
            double subTot = (total + charge) - reduction - adjusBal;
            if (reduction != 0) {
                balBuilder.append("<tr><td align=RIGHT><strong>Sub Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(subTot);
                balBuilder.append(printValue.getText());
                balBuilder.append("</strong></td></tr>");
            }
            balBuilder.append("<tr><td align=RIGHT><strong>Old Balance Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(myOldBal);
            balBuilder.append(printValue.getText());
            balBuilder.append("</strong></td></tr>");
            // gnTotal combines this bill's net amount with the whole old balance shown.
            double gnTotal = subTot + myOldBal;
            double totPaid = paid + myBalPaid;
            balBuilder.append("<tr><td align=RIGHT><strong>");
            balBuilder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            printValue.setDoubleValue(gnTotal);
            balBuilder.append(printValue.getText());
            balBuilder.append("</strong></td></tr>");
            balBuilder.append("<tr><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(totPaid);
            balBuilder.append(printValue.getText());
            balBuilder.append("</strong></td></tr>");
            // Any shop pay means the old balance was covered in full, so the balance prints Nil.
            if (shopPay > 0) {

                balBuilder.append("<tr><td align=RIGHT><strong>Shop Paid Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(shopPay);
                balBuilder.append(printValue.getText());
                balBuilder.append("</strong></td></tr>");
                balBuilder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                balBuilder.append("Nil");
                balBuilder.append("</strong></td></tr>");
            } else {

                balBuilder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                // Nil when the amount applied equals the full old balance; otherwise the remaining
                // amount is printed.
                if (myLastBal == 0.0) {

                    balBuilder.append("Nil");
                } else {

                    double lasBal = gnTotal - totPaid;
                    printValue.setDoubleValue(lasBal);
                    balBuilder.append(printValue.getText());
                }
                balBuilder.append("</strong></td></tr>");
            }
            balBuilder.append("</tr></table></td></tr></table>");
            balBuilder.append(new PrintSettingPage().printFooterMessage(false, false));
        } else {
            builder.append(new PrintSettingPage().printFooterMessage(false, false));
        }
        // The receipt text goes into a new document from the custom editor kit, and the finished
        // pane is shown in a modal BillPrintDialog.
        Document doc = kit.createDefaultDocument();
        jEditorPane.setDocument(doc);
        // Estimates always use builder, and a sale uses balBuilder only when old balance is being
        // paid.
        if (isEstimate) {
            jEditorPane.setText(builder.toString());
        } else {
            jEditorPane.setText(isOldPay ? balBuilder.toString() : builder.toString());
        }
        BillPrintDialog dialog = new BillPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, jEditorPane);
        dialog.setLocationRelativeTo(myTable.getParent());
        dialog.setVisible(true);
    }

    /**
     * Builds the roll receipt as HTML from the table and fields and shows it in a
     * BillRollPrintDialog centered on the home frame. The flow matches the A4 receipt, but the
     * bill number and date come before the customer block, and empty cells pad each summary row
     * into four columns. When GST is printed, each row shows only the rate and the line total.
     */
    @SuppressWarnings("deprecation")
    private void printReceiptBill(Long salesId) {

        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        JTextField shopPaidTextField = new JTextField();
        double finalGST = 0.0;
        double charge = 0.0;
        // Old-balance printing follows the same visible-and-selected condition as everywhere else
        // in the class.
        boolean isOldPay = false;
        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
            isOldPay = true;
        }
        double myGst = gstTextField.getDoubleValue();
        final JEditorPane rollPane = new JEditorPane();
        // disable editing
        rollPane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        rollPane.setEditorKit(kit);
        PrintSettingPage settingPage = new PrintSettingPage();
        settingPage.addStyleSheetProperty(kit);
        // create HTML Content
        StringBuilder builder = new StringBuilder();
        StringBuilder balBuilder = new StringBuilder();
        // print shop details
        builder.append(settingPage.printShopDetailMessage(taxCheckBox.isSelected() && myGst != 0.0));
        builder.append("<br><br>");
        builder.append("Bill No : <b>");
        // Unlike the A4 receipt, id 0 is formatted too, so an estimation print shows the prefix
        // followed by 00000.
        if (taxCheckBox.isSelected() && myGst != 0.0) {
            builder.append(String.format(ToolProperties.ID_PREFIX + "%05d" + GlobalUse.getFinancialYear(new Date()), salesId));
        } else {
            builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
        }
        builder.append("</b>");
        if (salesId == 0) {
            builder.append("<br>Order Type : Estimated Order");
        } else if (isEstimate) {
            builder.append("<br>Order Type : Estimate Order");
        } else {
            builder.append("<br>Order Type : Sales Order");
        }
        builder.append("<br>");
        builder.append("Sales Date : ");
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        builder.append(simpleformat.format(GlobalUse.getDateTime()));
        builder.append("<br>");
        // Walk-in orders print a fixed customer name. Here an existing customer's GST# appears
        // only on a GST bill, the same rule as for a new customer.
        if (walkCheckBox.isSelected()) {
            builder.append("<br>Cust Name :  Walk-in-Customer");
        } else {
            boolean isNew = false;
            if (ws1.isSelected() && !walkCheckBox.isSelected()) {
                isNew = true;
            }
            if (!isNew && custNameCombo.getSelectedIndex() != -1) {
                builder.append("<br>Cust Name : ");
                builder.append(custNameCombo.getSelectedItem());
                if (!walkCheckBox.isSelected() && !textAddress.getText().trim().isEmpty()) {
                    builder.append("<br>Address: ");
                    builder.append(textAddress.getText().trim());
                }
                if (!custPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                    builder.append("<br>Place : ");
                    builder.append(custPlaceCombo.getSelectedItem());
                }
                if (taxCheckBox.isSelected() && myGst != 0.0 && !walkCheckBox.isSelected() && !addrText.getText().trim().isEmpty()) {
                    builder.append("<br>Cust GST#: ");
                    builder.append(addrText.getText().trim());
                }
            } else if (newCustName != null) {
                builder.append("<br>Cust Name :  ");
                builder.append(newCustName.getText());
                if (!walkCheckBox.isSelected() && !newAddress.getText().trim().isEmpty()) {
                    builder.append("<br>Address: ");
                    builder.append(newAddress.getText().trim());
                }
                if (!newPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                    builder.append("<br>Place : ");
                    builder.append(newPlaceCombo.getSelectedItem());
                }
                if (taxCheckBox.isSelected() && myGst != 0.0 && !walkCheckBox.isSelected() && !newAddrText.getText().trim().isEmpty()) {
                    builder.append("<br>Cust GST#: ");
                    builder.append(newAddrText.getText().trim());
                }
            } else {
                builder.append("<br>Cust Name :  Estimated-Customer");
            }
            if (!vehicleText.getText().trim().isEmpty()) {
                builder.append("<br>Vehicle Detail: ");
                builder.append(vehicleText.getText().trim());
            }
        }
        // An empty discount text counts as zero, and a non-zero discount adds the Unit Disc column
        // to the header and to every row.
        String reductionText = disTextField.getText().trim();
        double reduction;
        if (reductionText.length() == 0) {
            reduction = 0.0;
        } else {
            reduction = Double.parseDouble(reductionText);
        }
        boolean isDiscount = reduction != 0;
        builder.append("</p> </td>");
        builder.append("</tr> </table>");
        // print item line
        builder.append("<div id=\"content\"><hr> <table>");
        // The GST header appears only when the tax box is checked and the GST total is non-zero;
        // its GST column holds the rate only.
        if (taxCheckBox.isSelected() && myGst != 0.0) {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"40px\"><strong>Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>");
            builder.append("<td width=\"30px\"><strong>Unit</strong></td><td align=RIGHT width=\"25px\"><strong>Order</strong></td><td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td>").
                    append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : "").
                    append((ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"17px\"><strong>GST</strong></td>" : "")).append("<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        } else {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>");
            builder.append("<td width=\"33px\"><strong>Unit</strong></td><td align=RIGHT width=\"27px\"><strong>Order</strong></td><td align=RIGHT width=\"30px\"><strong>Unit Price</strong></td>").
                    append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : "").
                    append("<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        }
        DecimalFormat format = new DecimalFormat("0.00");
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        // table content
        DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));
        double myTotOrd = 0;
        // Each row uses the item style and alternates between the odd and even classes.
        for (int row = 0; row < rowSize; row++) {
            if (row % 2 == 0) {
                builder.append("<tr class=\"odd\"><td id=\"item\">");
            } else {
                builder.append("<tr class=\"even\"><td id=\"item\">");
            }
            builder.append(tableModel.getValueAt(row, 9));
            builder.append("<b>::</b>");
            builder.append(tableModel.getValueAt(row, 1));
            builder.append("</td><td id=\"item\" align=LEFT>");
            builder.append(tableModel.getValueAt(row, 12));
            builder.append("</td><td id=\"item\" align=LEFT>");
            builder.append(tableModel.getValueAt(row, 2));
            builder.append("</td><td id=\"item\" align=RIGHT>");
            double qty = Double.parseDouble(tableModel.getValueAt(row, 3) + "");
            qtyValue.setDoubleValue(qty);
            myTotOrd += qty;
            builder.append(qtyValue.getText());
            builder.append("</td><td id=\"item\" align=RIGHT>");
            printValue.setDoubleValue(Double.parseDouble(tableModel.getValueAt(row, 4) + ""));
            builder.append(printValue.getText());
            builder.append("</td><td id=\"item\" align=RIGHT>");
            if (isDiscount) {
                printValue.setDoubleValue(Double.parseDouble(tableModel.getValueAt(row, 5) + ""));
                builder.append(printValue.getText());
                builder.append("</td><td id=\"item\" align=RIGHT>");
            }
            // GST rows show only the percentage from column 11 before the line total; the amount
            // in column 10 is not printed on the roll.
            if (taxCheckBox.isSelected() && myGst != 0.0) {
                builder.append(tableModel.getValueAt(row, 11));
                builder.append("</td><td align=RIGHT>");
                Double tot = Double.parseDouble(tableModel.getValueAt(row, 6) + "");
                printValue.setDoubleValue(tot);
                builder.append(printValue.getText());
            } else {
                Double tot = Double.parseDouble(tableModel.getValueAt(row, 6) + "");
                printValue.setDoubleValue(tot);
                builder.append(printValue.getText());
            }
            builder.append("</td></tr>");
        }
        builder.append("</tbody></table></div>");
        builder.append("<hr>");
        builder.append("<table>");
        builder.append("<tr><td>Items: <b>");
        builder.append(tableModel.getRowCount());
        qtyValue.setDoubleValue(myTotOrd);
        builder.append("</b>&nbsp;(").append(qtyValue.getText()).append(")");
        // With GST the footer shows the GST total, and without client GST it prints a *GST
        // included note instead.
        if (ToolProperties.CLIENT_GST != 0) {
            finalGST = gstTextField.getDoubleValue();
            if (taxCheckBox.isSelected() && myGst != 0.0) {
                builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\"><strong>");
                builder.append(String.format("GST Rs %9.2f", finalGST));
                builder.append("</strong></span></td>");
            }
        } else {
            builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\">*GST included</span></td>");
        }
        // print total details and payment details
        builder.append("<td></td><td align=RIGHT><strong>Total Rs</strong></td><td align=RIGHT><strong>");
        // Two empty cells come before each label from here on so the amounts line up under the
        // Total column.
        double total = totTextField.getDoubleValue();
        printValue.setDoubleValue(total);
        builder.append(printValue.getText());
        builder.append("</strong></td></tr>");
        double adjusBal = 0.0;
        // With Adjust Balance checked, a non-zero balance is printed as Balance Adjust and taken
        // off the total, just as on the A4 receipt.
        if (adjustCheck.isSelected()) {

            adjusBal = balTextField.getDoubleValue();
            if (adjusBal != 0.0) {
                builder.append("<tr><td></td><td></td><td align=RIGHT><strong>Balance Adjust</strong></td><td align=RIGHT><strong>");
                printValue.setDoubleValue(adjusBal);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
                builder.append("<tr><td></td><td></td><td align=RIGHT><strong>Adjust Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(total - adjusBal);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }
        }
        if (reduction != 0.0) {
            builder.append("<tr><td></td><td></td><td align=RIGHT><strong>Discount Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(reduction);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }
        if (reduction != 0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction) + "</strong>";
        }
        if (adjusBal != 0.0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction + adjusBal) + "</strong>";
        }
        // Copy made before the Grand Total and payment lines so the old-balance version can add
        // its own.
        balBuilder.append(builder.toString());
        double grantTotal = (total + charge) - reduction - adjusBal;
        if (reduction != 0) {
            builder.append("<tr><td></td><td></td><td align=RIGHT><strong>");
            builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            printValue.setDoubleValue(grantTotal);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }
        // Billed By starts the row that Amount Paid completes; for an estimate the row is closed
        // by the final lines after the payment section.
        builder.append("<tr><td>Billed By : ");
        builder.append(adminCombo.getSelectedItem().toString()).append("</td>");
        // print amount paid details when estimation is false
        double paid = 0.0;
        double shopPay = 0.0;
        // For real sales only: amount paid, optional shop paid and balance, following the same
        // cases as the A4 receipt.
        if (!isEstimate) {
            builder.append("<td></td><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(grantTotal);
            double repay = 0.0;
            String paidText = payTextField.getText().trim();
            if (paidText.length() == 0) {

                paid = repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            } else {

                paid = new Double(paidText);
                paid += repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }
            // The amount applied to older orders is taken off before this bill's balance is
            // compared.
            paid -= myBalPaid;
            if (balLabel.getText().startsWith("Shop")) {

                builder.append("<tr><td>");
                builder.append("</td><td></td><td align=RIGHT><strong>Shop Paid&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                shopPaidTextField.setText(balTextField.getText());
                String shopPayText = shopPaidTextField.getText().trim();
                if (shopPayText.length() == 0) {

                    printValue.setDoubleValue(shopPay);
                    builder.append(printValue.getText());
                } else {

                    shopPay = new Double(shopPayText);
                    printValue.setDoubleValue(shopPay);
                    builder.append(printValue.getText());
                }
                builder.append("</strong></td></tr>");
            }
            // For example, grantTotal 900 with 600 paid prints Balance Rs 300, while an exact
            // payment prints Nil.
            if (grantTotal == paid) {

                builder.append("<tr><td>");
                builder.append("</td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            } else if (grantTotal > paid) {

                builder.append("<tr><td>");
                builder.append("</td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(grantTotal - paid);
                builder.append(printValue.getText());
            } else if ((paid - grantTotal) == shopPay) {

                builder.append("<tr><td>");
                builder.append("</td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            } else if ((paid - grantTotal) > shopPay) {

                builder.append("<tr><td>");
                builder.append("</td><td></td><td align=RIGHT><strong>Shop Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue((paid - grantTotal) - shopPay);
                builder.append(printValue.getText());
            } else {
                builder.append("<tr><td>");
                builder.append("</td><td></td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            }
        }
        builder.append("</strong></td></tr>");
        builder.append("</table>");
        // Old-balance summary for real sales, with its own Billed By and Amount Paid rows. Amount
        // paid adds myBalPaid back so it matches the full payment.
        if (!isEstimate && isOldPay) {
            // pay older balance
            double myLastBal = myOldBal - myBalPaid;
            // Sub total equals this bill's grantTotal and is printed only when there is a
            // discount.
            double subTot = (total + charge) - reduction - adjusBal;
            if (reduction != 0) {
                balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Sub Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(subTot);
                balBuilder.append(printValue.getText());
                balBuilder.append("</strong></td></tr>");
            }
            balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Old Balance Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(myOldBal);
            balBuilder.append(printValue.getText());
            balBuilder.append("</strong></td></tr>");
            double gnTotal = subTot + myOldBal;
            // totPaid restores the full amount paid, for example 900 for this bill plus 100
            // applied gives 1000.
            double totPaid = paid + myBalPaid;
            balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>");
            balBuilder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            printValue.setDoubleValue(gnTotal);
            balBuilder.append(printValue.getText());
            balBuilder.append("</strong></td></tr>");
            balBuilder.append("<tr><td>Billed By : ");
            balBuilder.append(adminCombo.getSelectedItem().toString()).append("</td>");
            balBuilder.append("<td></td><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(totPaid);
            balBuilder.append(printValue.getText());
            balBuilder.append("</strong></td></tr>");
            // Any shop pay means the old balance was fully covered, so the balance prints Nil.
            if (shopPay > 0) {

                balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Shop Paid Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(shopPay);
                balBuilder.append(printValue.getText());
                balBuilder.append("</strong></td></tr>");
                balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                balBuilder.append("Nil");
                balBuilder.append("</strong></td></tr>");
            } else {
                balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                if (myLastBal == 0) {

                    balBuilder.append("Nil");
                } else {

                    double lasBal = gnTotal - totPaid;
                    printValue.setDoubleValue(lasBal);
                    balBuilder.append(printValue.getText());
                }
                balBuilder.append("</strong></td></tr>");
            }
            balBuilder.append("</tr></table>");
            balBuilder.append(new PrintSettingPage().printFooterMessage(false, true));
        } else {
            builder.append(new PrintSettingPage().printFooterMessage(false, true));
        }
        // The text is set on a new document from the custom kit; estimates use builder, and sales
        // use balBuilder only when old balance is paid.
        Document doc = kit.createDefaultDocument();
        rollPane.setDocument(doc);

        if (isEstimate) {
            rollPane.setText(builder.toString());
        } else {
            rollPane.setText(isOldPay ? balBuilder.toString() : builder.toString());
        }
        BillRollPrintDialog dialog = new BillRollPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, rollPane);
        dialog.setLocationRelativeTo(TilesAppHomeFrame.STOCK_HOME_FRAME);
        dialog.setVisible(true);

    }

    /**
     * Restore the stock quantities held back for the current order
     */
    protected void clearMyStock() {

        // Writes each quantity stored in clearStock back to its product in one transaction; since
        // no explicit save is made, the session's dirty checking writes the changes at commit.
        // clearStock itself is not emptied here, and a failure rolls back every restore and shows
        // a notification.
        if (!clearStock.isEmpty()) {

            Session session = null;
            org.hibernate.Transaction tx = null;
            try {
                session = HibernateUtil.getSession();
                tx = session.beginTransaction();

                Set mySet = clearStock.keySet();
                Iterator itr = mySet.iterator();
                while (itr.hasNext()) {

                    int productId = (Integer) itr.next();
                    Productname myProd = (Productname) session.get(Productname.class, productId);
                    myProd.setTotalQuantity(clearStock.get(productId));
                }
                tx.commit();
            } catch (HibernateException ex) {

                HibernateUtil.rollback(tx);
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
            } finally {
                HibernateUtil.close(session);
            }
        }
    }
}
