/*
 * Reopens a saved sales order or estimate order so its customer, items and payment figures can be
 * edited, then writes the changes back through Hibernate. The table model holds one row per order
 * line. updateGST, updateTotal and updatePrice (or updatePriceDetails) form a chain that
 * recomputes the line totals, the summary fields and the balance whenever rows or amounts change.
 * Customer data comes from the existing-customer controls or from the new-customer form, chosen by
 * the ws1 switch, and the index-aligned lists placeIds, custIds and adminIds turn combo positions
 * into database ids. updateExistingOrder or updateExistingEstimateOrder sets existId, which the
 * confirmed save then loads and updates in one transaction before printing bills and reloading a
 * fresh panel.
 */
package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.image.WebImage;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.panel.SingleAlignPanel;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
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

/**
 * Holds all edit state for one opened order in its fields. The popover panels built in showPopup
 * receive this instance, and the protected members are reachable from them because they are
 * referenced unqualified and so live in the same package.
 */
public class OrderViewPanel extends JPanel {

    /**
     * Columns are fixed by model index in loadTableMeta: 0 code, 1 product name, 2 unit, 3
     * ordered, 4 unit price, 5 unit discount, 6 total, 7 product id, 8 purpose, 9 sales detail id,
     * 10 company, 11 return, 12 GST amount, 13 GST percent, 14 HSN. Every read and write in this
     * class uses those numbers, so moving or adding a column means updating all of them.
     */
    private DefaultTableModel tableModel = null;
    protected MyTable myTable = new MyTable();
    /**
     * Place ids index-aligned with the entries of whichever combo loadPlace filled last.
     * loadCustNames, the duplicate check and the new-customer save all turn a combo index into an
     * id through get(index). Both combos are filled from the same name-sorted query, so their
     * positions agree while the place table is unchanged.
     */
    private ArrayList<Short> placeIds;
    /**
     * Customer ids aligned with custNameCombo entries: loadCustNames rebuilds it for a whole
     * place, and a contact lookup in getCustomerDetails replaces it with a single id matching the
     * single name it adds.
     */
    private ArrayList<Integer> custIds;
    /**
     * Admin ids aligned with adminCombo entries; both save paths set the guide from
     * adminIds.get(selected index), so the combo and this list must be filled together.
     */
    private ArrayList<Integer> adminIds;
    /**
     * Popover for item, order and place actions; showPopup and closePopup dispose it, so at most
     * one such popover is open through this field.
     */
    private MyWebPopOver popOver;
    /**
     * Confirmation popover, rebuilt by setPopOverSettings on every submit and disposed by its
     * buttons or at the end of the save attempt.
     */
    private WebPopOver confPopOver;
    private GroupPanel catPanel;
    /**
     * Checks the new-customer form; its rules are added once by enableValidation, and submit uses
     * this group only while ws1 is selected.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    /**
     * Checks the existing-customer form, where place and name must both be chosen; submit uses it
     * while ws1 is not selected.
     */
    private final SwingValidationGroup oldPanelValidationGroup = SwingValidationGroup.create();
    /**
     * Checks the paid and re-pay amounts. Its UI, set in defaultSettings, disables the submit
     * button while a fatal problem stands, and updatePriceDetails recomputes the balance only when
     * this group reports no problem.
     */
    private final SwingValidationGroup validationGroup = SwingValidationGroup.create();
    /**
     * Selected means new-customer mode in every test in this class: the switch handler, the choice
     * of validation group on submit, both confirm handlers and both bill printers.
     */
    private final WebSwitch ws1 = new WebSwitch();
    private MyWebComboBox custNameCombo, custPlaceCombo, adminCombo;
    protected MyWebComboBox newPlaceCombo;

    private GroupPanel oldCustPanel, newCustPanel;
    private MyTextEntryField newCustName;
    private MyTextEntryField newAddrText;
    private JNumberEntryField<BigInteger> newContText;
    private MyWebButton submitBtn;
    private MyWebButton addBtn;
    private MyWebButton updateBtn;
    private MyWebDateField dateField;
    /**
     * The same object as this, kept so anonymous listeners can hand the panel itself to other
     * components where this would name the listener.
     */
    private OrderViewPanel orderViewPanel;
    private JDoubleField totTextField, disTextField, paidTextField, balTextField, oldBalTextField, payTextField, gstTextField;
    private final MyWebButton viewBtn = new MyWebButton("util_view.png", "roll_view.png");
    private final MyWebButton estimateBtn = new MyWebButton("util_view.png", "roll_view.png");
    /**
     * Id of the order opened by updateExistingOrder or updateExistingEstimateOrder, held as an
     * Object and cast with (long), so it must be a Long. While it is null, loadCustDetails sums
     * every sales order of the customer; once set, that order is left out of the old balance.
     */
    private Object existId;
    /**
     * Shows the opened order number in the middle of the toolbar; hidden until an order is loaded.
     */
    private final MyWebLabel exitOrderLabel = new MyWebLabel();
    private MyWebLabel balLabel;
    private GroupPanel oldBalPanel;
    private MyWebComboBox payModCombo;
    private MyWebCheckBox oldBalCheckBox, adjustCheck;
    protected final MyWebCheckBox taxCheckBox = new MyWebCheckBox();
    /**
     * myOldBal is the unsettled balance of the customer's other sales orders, set by
     * loadCustDetails. myBalPaid is how much of the current payment the last sales save moved onto
     * those older orders; the bill printers use it to split the payment figures.
     */
    private double myOldBal, myBalPaid;
    /**
     * Order date of the opened order, printed as the sales date and used for the financial-year
     * part of taxed bill numbers; null before any order is loaded.
     */
    private Date salesDate;
    /**
     * Product id to stock quantity map that clearMyStock writes back as absolute totals; it is
     * emptied when the panel is set up.
     */
    protected HashMap<Integer, Double> clearStock = new HashMap<>();
    /**
     * Ids of detail rows removed from the table; both save paths delete these rows before writing
     * the remaining ones, and each order load clears the list.
     */
    protected ArrayList<Long> deletedDetails = new ArrayList<>();
    private ButtonTextField oldContText;
    private WebPanel oldContPanel;
    /**
     * Compared with a complete typed contact number; an equal value makes getCustomerDetails skip
     * the database lookup.
     */
    private String lastNumber;
    private MyTextEntryField addrText;
    /**
     * True only while getCustomerDetails sets the place and name combos from a contact match; the
     * combo listeners test it so those programmatic selections neither reload names nor clear the
     * fields just filled.
     */
    private boolean isContactType;
    /**
     * Id of the chosen existing customer, reset to 0 whenever the contact field is edited;
     * loadCustDetails, the save paths and the order pickers read it.
     */
    private int custId = 0;
    private MyWebTextField vehicleText;
    /**
     * True when the opened order is an estimate: submit then goes to the estimate save, and
     * printed bills use the estimate layout without payment rows.
     */
    private boolean isEstimate = false;
    private WebTextArea textAddress, newAddress;

    private WebPopOver pOver;
    protected final MyWebCheckBox wholeCheckBox = new MyWebCheckBox();
    /**
     * Retail and wholesale unit prices per product id, filled while an order's rows are loaded;
     * the wholesale checkbox sets each row's unit discount so that unit price minus discount
     * equals the price from the chosen map.
     */
    protected final HashMap<Integer, Double> pRetail = new HashMap<>();
    protected final HashMap<Integer, Double> pWhole = new HashMap<>();
    /**
     * Creates new form OrderViewPanel
     */
    public OrderViewPanel() {
        // defaultSettings replaces the content of the toolbar, scroll pane and two info panels
        // that initComponents creates, so these calls must stay in this order.
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Background drawing for this panel is delegated to GlobalUse.paintBackground.
        GlobalUse.paintBackground(g, this);
    }

    /**
     * Builds the panel frame with GroupLayout: the toolbar at a fixed 44-pixel height, the item
     * table in a scroll pane that grows with the window, and the customer and order panels side by
     * side beneath it. The two lower panels get only placeholder layouts here; setCustomerPanel
     * and loadOrderComponent later swap them to BorderLayout with real content.
     */
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new javax.swing.JScrollPane();
        custInfoPanel = new MyPanel();
        orderInfoPanel = new MyPanel();

        toolBar.setFloatable(false);

        javax.swing.GroupLayout custInfoPanelLayout = new javax.swing.GroupLayout(custInfoPanel);
        custInfoPanel.setLayout(custInfoPanelLayout);
        custInfoPanelLayout.setHorizontalGroup(
                custInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        // The 107-pixel preferred gap reserves height for the customer area until setCustomerPanel
        // fills it.
        custInfoPanelLayout.setVerticalGroup(
                custInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 107, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout orderInfoPanelLayout = new javax.swing.GroupLayout(orderInfoPanel);
        orderInfoPanel.setLayout(orderInfoPanelLayout);
        orderInfoPanelLayout.setHorizontalGroup(
                orderInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        orderInfoPanelLayout.setVerticalGroup(
                orderInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(custInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(0, 0, 0)
                        .addComponent(orderInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(scrollPane)
        );
        // The scroll pane starts at 83 pixels and takes any extra height, while the toolbar stays
        // at its preferred 44.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                        .addGap(0, 0, 0)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(custInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(orderInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
    }
    private javax.swing.JPanel custInfoPanel;
    private javax.swing.JPanel orderInfoPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;

    /**
     * Wires the panel once the layout exists, in a required order. vehicleText is created before
     * loadOrderComponent places it; loadOrderComponent creates adminCombo and payModCombo before
     * loadCustComponent builds the existing-customer form, which fills and styles them through
     * loadPlace; and the validation rules below need the combos and amount fields those calls
     * created.
     */
    private void defaultSettings() {

        orderViewPanel = this;
        clearStock.clear();
        vehicleText = new MyWebTextField();
        loadTableMeta();
        loadOrderComponent();
        loadCustComponent();
        loadToolBar();

        // Both combos must hold a non-empty selection before an existing-customer order can be
        // submitted.
        oldPanelValidationGroup.add(custPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
        oldPanelValidationGroup.add(custNameCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);

        // All seven money fields share one two-decimal pattern without grouping, so 1234.5 shows
        // as 1234.50 and updatePrice can parse the text back with new BigDecimal.
        DecimalFormat format = new DecimalFormat("0.00");
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        totTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        disTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        gstTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        paidTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        payTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        balTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        oldBalTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));

        GlobalUse.setBoldFont(totTextField);
        GlobalUse.setBoldFont(disTextField);
        GlobalUse.setBoldFont(gstTextField);
        GlobalUse.setBoldFont(payTextField);
        GlobalUse.setBoldFont(paidTextField);
        GlobalUse.setBoldFont(balTextField);
        GlobalUse.setBoldFont(oldBalTextField);
        gstTextField.setBackground(ToolProperties.TABLE_GRID_COLOR_CODE);

        // Paid and re-pay must parse as numbers, be zero or more and stay within 0 to
        // 999999999.99; for example -5 or 1000000000 raises a problem.
        Validator<String> numberValidator = ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER, StringValidators.REQUIRE_NON_NEGATIVE_NUMBER, StringValidators.numberRange(0d, 999999999.99d));
        validationGroup.add(paidTextField, numberValidator);
        validationGroup.add(payTextField, numberValidator);

        // This UI shows no messages and only toggles the submit button: a fatal problem disables
        // it, while clearing or a non-fatal problem enables it again.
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

        // Text changes in the two payment fields reach updatePriceDetails through a listener
        // delayed by a value of 10, alongside the key listeners that call updatePrice directly.
        paidTextField.getDocument().addDocumentListener(new DelayedDocumentListener(editorListener, 10));
        payTextField.getDocument().addDocumentListener(new DelayedDocumentListener(editorListener, 10));
    }

    /**
     * Creates the read-only table model, declares column types, renderers, hidden helper columns
     * and display order, then places the table in the scroll pane.
     */
    private void loadTableMeta() {

        // Cells are never edited in place; rows change only through the popover panels and the
        // load methods, which call setValueAt directly.
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            // Money and quantity columns report Double and GST percent reports Integer; the casts
            // in updateTotal, the wholesale toggle and the save loops expect values of those types
            // in these columns.
            @Override
            public Class getColumnClass(int col) {
                switch (col) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 11:
                    case 12:
                        return Double.class;
                    case 13:
                        return Integer.class;
                    default:
                        return String.class;
                }
            }

        };

        // Header names double as column identifiers for setColumnSequence below, so they must
        // match the strings in both sequence arrays.
        tableModel.addColumn("Code Name");
        tableModel.addColumn("Product Name");
        tableModel.addColumn("Unit");
        tableModel.addColumn("Ordered");
        tableModel.addColumn("Unit Price");
        tableModel.addColumn("Unit Discount");
        tableModel.addColumn("Total");
        tableModel.addColumn("Product Id");
        tableModel.addColumn("Purpose");
        tableModel.addColumn("Sales Id");
        tableModel.addColumn("Company Name");
        tableModel.addColumn("Return");
        tableModel.addColumn("Gst Amount");
        tableModel.addColumn("GST(%)");
        tableModel.addColumn("HSN/SAC#");

        //apply model
        myTable.setModel(tableModel);

        //apply renderers
        myTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer(3));
        // Quantity-like columns (ordered above, return below) render with three decimals; money
        // columns render with two.
        myTable.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(5).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(6).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(11).setCellRenderer(new DecimalFormatRenderer(3));
        // The GST amount renderer is only installed when the client has a GST rate configured.
        if (ToolProperties.CLIENT_GST != 0) {
            myTable.getColumnModel().getColumn(12).setCellRenderer(new DecimalFormatRenderer(2));
        }

        //hide the id and helper columns
        TableColumnExt extCol = myTable.getColumnExt(7);
        // getColumnExt takes a view index, so each repeated call at 7 reaches the column that slid
        // into that slot after the previous one was hidden; the four calls hide four successive
        // columns starting at view position 7.
        extCol.setVisible(false);
        extCol = myTable.getColumnExt(7);
        extCol.setVisible(false);
        extCol = myTable.getColumnExt(7);
        extCol.setVisible(false);
        extCol = myTable.getColumnExt(7);
        extCol.setVisible(false);
        // Index 8 is read from the column model after the four hides above, so it names whichever
        // column now sits at view position 8, which is then pinned to zero width.
        TableColumn purposeColumn = myTable.getColumnModel().getColumn(8);
        purposeColumn.setMinWidth(0);
        purposeColumn.setMaxWidth(0);

        //set the column order
        if (ToolProperties.CLIENT_GST != 0) {
            Object[] colSeq = {"Code Name", "Product Name", "HSN/SAC#", "Unit", "Ordered",
                "Return", "Unit Price", "Unit Discount", "GST(%)", "Total", "Product Id", "Purpose", "Sales Id", "Company Name", "Gst Amount"};
            myTable.setColumnSequence(colSeq);
        } else {
            Object[] colSeq = {"Code Name", "Product Name", "HSN/SAC#", "Unit", "Ordered",
                "Return", "Unit Price", "Unit Discount", "Total", "Product Id", "Purpose", "Sales Id", "Company Name", "Gst Amount"};
            myTable.setColumnSequence(colSeq);
        }

        // Sorting and header dragging are off, so the visible rows stay in model order, the same
        // order the save and print loops walk.
        myTable.getTableHeader().setReorderingAllowed(false);
        myTable.setSortable(false);

        scrollPane.setViewportView(myTable);

        //add number column
        TableRowUtilities.addNumberColumn(myTable, 1, true);

    }

    /**
     * Sums the table into the three summary fields: grand total from column 6, discount from
     * (ordered minus returned) times unit discount, and GST from column 12 under a GST setup. It
     * ends by calling updatePrice to refresh the balance, so every row change should finish here.
     */
    protected void updateTotal() {

        int row = tableModel.getRowCount();
        double myTot = 0.0;
        double myDis = 0.0;
        double myGst = 0.0;

        for (int i = 0; i < row; i++) {
            // A null line total contributes nothing, so a partly filled row does not stop the sum.
            Object obj = tableModel.getValueAt(i, 6);
            if (obj != null) {
                myTot += (Double) obj;
            }
            //discount update
            Object obj1 = tableModel.getValueAt(i, 3);
            Object obj2 = tableModel.getValueAt(i, 5);
            Object obj3 = tableModel.getValueAt(i, 11);
            // Rows missing any of the three values add no discount. Example: ordered 10, returned
            // 2, unit discount 5.00 adds (10 - 2) x 5 = 40.00.
            if (obj1 != null && obj2 != null && obj3 != null) {
                double ord = (Double) obj1;
                double dis = (Double) obj2;
                double ret = (Double) obj3;
                ord -= ret;
                double tot = ord * dis;
                myDis += tot;
            }
            //gst update
            if (ToolProperties.CLIENT_GST != 0) {
                // GST amounts are summed only under a GST setup, matching the column that
                // loadTableMeta renders in that case.
                Object obj4 = tableModel.getValueAt(i, 12);
                if (obj4 != null) {
                    myGst += (Double) obj4;
                }
            }
        }
        totTextField.setDoubleValue(myTot);
        // The tooltip is dropped for an empty or zero total; otherwise GlobalUse.myToolTips builds
        // it from the parsed total.
        if (!totTextField.getText().isEmpty()) {
            double tot = totTextField.getDoubleValue();
            totTextField.setToolTipText(tot == 0 ? null : GlobalUse.myToolTips("Total Rs ", tot));
        } else {
            totTextField.setToolTipText(null);
        }
        totTextField.setDoubleValue(myTot);
        disTextField.setDoubleValue(myDis);
        gstTextField.setDoubleValue(myGst);
        // updatePrice recomputes the balance, but only when both payment fields hold text.
        updatePrice();
    }

    /**
     * Closes the item or order popover if one was ever opened.
     */
    protected void closePopup() {
        if (popOver != null) {
            popOver.dispose();
        }
    }

    /**
     * Adds the new-customer rules once, right after that form is first built, since
     * setCustomerPanel only calls this when it creates the form. Name, contact and place are
     * checked together for duplicates in a nested group, while GST number length and contact range
     * are checked directly.
     */
    private void enableValidation() {

        if (newCustPanel != null) {
            // The group validator runs its duplicate-customer query against the three fields added
            // to it.
            SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator());
            uniqueGroup.add(newCustName, ToolProperties.OBJECT_NAME_VALIDATOR);
            uniqueGroup.add(newContText, StringValidators.NO_WHITESPACE);
            uniqueGroup.add(newPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
            panelValidationGroup.add(newAddrText, StringValidators.maxLength(150));
            // The range 1000000000 to 9999999999 admits exactly the ten-digit numbers that do not
            // start with 0; 0123456789 falls outside it.
            panelValidationGroup.add(newContText, StringValidators.numberRange(new BigInteger("1000000000"), new BigInteger("9999999999")));
            panelValidationGroup.addItem(uniqueGroup, false);
        }

    }

    /**
     * Builds the switch row that chooses between existing and new customer, then shows the
     * existing-customer form first.
     */
    private void loadCustComponent() {

        ws1.getRightComponent().setText("YES");
        ws1.getLeftComponent().setText("NO");
        WebLabel wl = new WebLabel();
        wl.setPreferredWidth(70);
        ws1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selected shows the new-customer form and unselected the existing one; any
                // pending information message is closed on each toggle.
                setCustomerPanel(!ws1.isSelected());
                GlobalUse.closeUserInformationMessage();
            }
        });
        // catPanel is shared by both forms; setCustomerPanel wraps it in a fresh GroupPanel on
        // each switch, and Swing removes it from its previous parent when it is added again.
        catPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                wl, new MyWebLabel("Existing Customer"), ws1, new javax.swing.JLabel());
        setCustomerPanel(true);
    }

    /**
     * Builds the order area: a left column with guide, payment mode, dispatch date, vehicle,
     * re-pay and submit, and a right column with total, GST, discount, paid, balance and old
     * balance. Total, GST, discount, balance and old balance are read-only and change only through
     * updateTotal and the price methods; paid and re-pay are the editable money inputs.
     */
    private void loadOrderComponent() {

        int leftWidth = 100;
        int rightWidth = 150;
        MyWebLabel totLabel = new MyWebLabel("Grant Total Rs");
        totLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        totLabel.setPreferredWidth(leftWidth);
        totTextField = new MyDoubleField();
        totTextField.setPreferredSize(new Dimension(rightWidth, 26));
        totTextField.setEditable(false);
        // Each row is a GroupPanel whose first empty label takes the spare width, pushing label
        // and field to the right edge.
        GroupPanel totPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), totLabel, totTextField, new javax.swing.JLabel());

        MyWebLabel disLabel = new MyWebLabel("Discount Rs");
        disLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        disLabel.setPreferredWidth(leftWidth);
        disTextField = new MyDoubleField();
        disTextField.setBackground(Color.white);
        disTextField.setPreferredSize(new Dimension(rightWidth, 26));
        disTextField.setEditable(false);
        GroupPanel disPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), disLabel, disTextField, new javax.swing.JLabel());

        gstTextField = new MyDoubleField();
        gstTextField.setBackground(Color.white);
        gstTextField.setPreferredSize(new Dimension(rightWidth, 26));
        gstTextField.setEditable(false);
        taxCheckBox.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        taxCheckBox.setFontStyle(true, false);
        TooltipManager.setTooltip(taxCheckBox, "Check enable for GST include");
        taxCheckBox.setText("GST Rs");
        // Under a GST setup the tax box starts checked; opening an order with zero GST unchecks it
        // again.
        if (ToolProperties.CLIENT_GST != 0) {
            taxCheckBox.setSelected(true);
        }
        // Toggling tax recomputes every line total through updateGST, then updates the tooltip to
        // say whether GST is included.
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
        GroupPanel gstPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), taxCheckBox, gstTextField, new javax.swing.JLabel());

        MyWebLabel payLabel = new MyWebLabel("Paid Rs");
        payLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        payLabel.setPreferredWidth(leftWidth);
        paidTextField = new MyDoubleField();
        paidTextField.setBackground(Color.decode("#FDEE67"));
        paidTextField.setPreferredSize(new Dimension(rightWidth, 26));
        // Each key release reruns updatePrice, which does nothing until the re-pay field also
        // holds text.
        paidTextField.addKeyListener(new KeyListener() {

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
        GroupPanel payPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), payLabel, paidTextField, new javax.swing.JLabel());

        balLabel = new MyWebLabel("Balance Rs");
        balLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        balLabel.setPreferredWidth(leftWidth);
        balTextField = new MyDoubleField();
        balTextField.setPreferredSize(new Dimension(rightWidth, 26));
        balTextField.setEditable(false);
        GroupPanel balPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), balLabel, balTextField, new javax.swing.JLabel());

        MyWebLabel oldBalLabel = new MyWebLabel("Old Balance Rs");
        oldBalLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        oldBalLabel.setPreferredWidth(leftWidth);
        oldBalTextField = new MyDoubleField();
        oldBalTextField.setPreferredSize(new Dimension(rightWidth, 26));
        oldBalTextField.setEditable(false);
        oldBalPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), oldBalLabel, oldBalTextField, new javax.swing.JLabel());
        // Hidden until loadCustDetails finds a non-zero old balance; updatePriceDetails,
        // updatePrice and the printers test this visibility to decide whether the old balance
        // takes part.
        oldBalPanel.setVisible(false);

        MyWebLabel custLabel = new MyWebLabel("Guided By");
        custLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        adminCombo = new MyWebComboBox();
        adminCombo.setPreferredWidth(rightWidth);
        GroupPanel adminPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), custLabel, adminCombo, new javax.swing.JLabel());

        // The red asterisk marks the date as required; submit refuses a null date or blank date
        // text.
        MyWebLabel dateLabel = new MyWebLabel("<html><body>Dispatch Date<sup style=\"color: red;\">*</sup></body></html>");
        dateLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        dateLabel.setPreferredWidth(leftWidth);
        dateField = new MyWebDateField();
        dateField.setPreferredWidth(rightWidth);
        GroupPanel datePanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), dateLabel, dateField, new javax.swing.JLabel());

        MyWebLabel payModLabel = new MyWebLabel("Payment Mode");
        payModLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        payModLabel.setPreferredWidth(leftWidth);
        payModCombo = new MyWebComboBox();
        payModCombo.setRenderer(new ComboRenderer());
        payModCombo.setPreferredWidth(rightWidth);
        GroupPanel payModPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), payModLabel, payModCombo, new javax.swing.JLabel());

        MyWebLabel rePayLabel = new MyWebLabel("Re-Pay Rs");
        rePayLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        rePayLabel.setPreferredWidth(leftWidth);
        // Re-pay is added to the already paid amount in every balance calculation and in the saved
        // paid figure.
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

        MyWebLabel vehLabel = new MyWebLabel("Vehicle Detail");
        vehLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        vehLabel.setPreferredWidth(leftWidth);
        GroupPanel vehPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), vehLabel, vehicleText, new javax.swing.JLabel());
        vehicleText.setPreferredWidth(rightWidth);

        GroupPanel rePayPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new javax.swing.JLabel(), rePayLabel, payTextField, new javax.swing.JLabel());

        submitBtn = new MyWebButton();
        submitBtn.setText("Submit Order");
        oldBalCheckBox = new MyWebCheckBox();
        // Checking or unchecking the old-balance box reruns the balance split through
        // updatePriceDetails.
        oldBalCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent a) {
                updatePriceDetails();
            }
        });
        oldBalCheckBox.setText("Pay Old Balance");
        oldBalCheckBox.setBoldFont();
        oldBalCheckBox.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        // Starts selected but hidden, so when the old-balance row appears any excess payment is
        // applied to it by default.
        oldBalCheckBox.setSelected(true);
        oldBalCheckBox.setVisible(false);
        TooltipManager.setTooltip(oldBalCheckBox, "Subtract old balance if customer payment is excess");
        GroupPanel orderPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                oldBalCheckBox, submitBtn);
        orderPanel.setMargin(-5, 0, 0, 0);

        // Checks run in a fixed order and stop at the first failure: the customer group chosen by
        // the switch, the dispatch date, at least one row, a non-zero total, then the walk-in
        // rule; only then does the matching confirmation popover open.
        submitBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                SwingValidationGroup sv = oldPanelValidationGroup;
                if (ws1.isSelected()) {
                    sv = panelValidationGroup;
                }

                // performValidation returns null when the group has no problem.
                Problem pp = sv.performValidation();

                if (pp != null) {
                    GlobalUse.showUserInformationMessage(ws1, "Customer detail is invalid", 0);
                } else {

                    Date d = dateField.getDate();
                    if (d == null || dateField.getText().trim().isEmpty()) {
                        GlobalUse.showUserInformationMessage(dateField, "Enter valid date", 0);
                    } else {

                        if (myTable.getRowCount() == 0) {
                            GlobalUse.showUserInformationMessage(scrollPane, "Enter atleast one item", 0);
                            return;
                        }

                        // An empty total field counts as zero, so an order whose rows sum to
                        // nothing is refused.
                        double tot = totTextField.getText().isEmpty() ? 0 : totTextField.getDoubleValue();
                        if (tot == 0) {
                            GlobalUse.showUserInformationMessage(myTable, "Enter atleast one item value", 0);
                            return;
                        }

                        // A customer named walk-in-customer, in any case, cannot leave a positive
                        // amount owed unless Adjust Balance is checked; a label reading Shop Pay
                        // means the shop owes money, which is allowed.
                        Object custSel = custNameCombo.getSelectedItem(); //walk in customer
                        if (custSel != null && custSel.toString().equalsIgnoreCase("walk-in-customer")) {
                            double bal = balTextField.getDoubleValue();
                            if (!adjustCheck.isSelected() && bal > 0 && balLabel.getText().equalsIgnoreCase("Balance Rs")) {
                                GlobalUse.showUserInformationMessage(balTextField, "Balance is not allowed to walk-in-customer", 0);
                                return;
                            }
                        }

                        // isEstimate was set by the load method, so estimates go to the estimate
                        // save and sales orders to the sales save.
                        if (isEstimate) {
                            showEstiConfirmationDialog(orderPanel);
                        } else {
                            showConfirmationDialog(orderPanel);
                        }
                    }
                }
            }
        });

        GroupPanel leftPanel = new GroupPanel(GroupingType.fillLast, 6, false,
                new javax.swing.JLabel(), adminPanel, payModPanel, datePanel, vehPanel, rePayPanel, orderPanel, new javax.swing.JLabel());

        GroupPanel rightPanel = new GroupPanel(GroupingType.fillLast, 6, false,
                new javax.swing.JLabel(), totPanel, gstPanel, disPanel, payPanel, balPanel, oldBalPanel, new javax.swing.JLabel());

        // The leading empty label takes the spare width so both columns sit at the right of the
        // area.
        GroupPanel fPanel = new GroupPanel(GroupingType.fillFirst, 1, true, new javax.swing.JLabel(), leftPanel, rightPanel);

        // The placeholder layout from initComponents is replaced by BorderLayout holding the real
        // content, then repaint and revalidate refresh it.
        orderInfoPanel.removeAll();
        orderInfoPanel.setLayout(new BorderLayout());
        orderInfoPanel.setBorder(new MatteBorder(1, 0, 1, 1, Color.gray));
        orderInfoPanel.add(fPanel);
        orderInfoPanel.repaint();
        orderInfoPanel.revalidate();
    }

    /**
     * Shows the existing-customer form when isOld is true, otherwise the new-customer form. Each
     * form is built on first use and reused afterwards, so values typed into one survive switching
     * away and back, and enableValidation runs only with the first build of the new form, which
     * keeps its rules from being added twice.
     */
    private void setCustomerPanel(boolean isOld) {
        GroupPanel fpanel;
        if (isOld) {
            if (oldCustPanel == null) {
                oldCustPanel = loadOldCustomerPanel();
            }
            fpanel = new GroupPanel(6, false, new javax.swing.JLabel(), catPanel, oldCustPanel);
        } else {
            if (newCustPanel == null) {
                newCustPanel = loadNewCustomerPanel();
                enableValidation();
            }
            fpanel = new GroupPanel(6, false, new javax.swing.JLabel(), catPanel, newCustPanel);
        }
        // The previous wrapper is removed before the new one is added, leaving exactly one form in
        // the area.
        custInfoPanel.removeAll();
        custInfoPanel.setLayout(new BorderLayout());
        custInfoPanel.setBorder(new MatteBorder(1, 1, 1, 0, Color.gray));
        custInfoPanel.add(fpanel);
        custInfoPanel.repaint();
        custInfoPanel.revalidate();
    }

    /**
     * Builds the existing-customer form: place combo, name combo, contact search field with an
     * address popover button, and a read-only GST number field. Choosing a place loads its
     * customers, choosing a name loads that customer's details and old balance, and typing a full
     * contact number finds the customer directly.
     */
    private GroupPanel loadOldCustomerPanel() {

        int leftWidth = 70;
        int rightWidth = 220;

        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        custPlaceCombo = new MyWebComboBox();
        // With loadAdmin true this call also fills adminCombo and payModCombo, which
        // loadOrderComponent must already have created.
        loadPlace(custPlaceCombo, true);
        custPlaceCombo.setPreferredWidth(rightWidth);
        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                custLabel, custPlaceCombo, new javax.swing.JLabel());

        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        custNameCombo = new MyWebComboBox();
        custNameCombo.addPopupMenuListener(new SelectItemMenuListener());
        custNameCombo.setPreferredWidth(rightWidth);
        custNameCombo.setPreferredHeight(26);
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true,
                nameLabel, custNameCombo, new javax.swing.JLabel());

        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        oldContText = new ButtonTextField(20);
        oldContPanel = new WebPanel(new BorderLayout());
        // The contact field is 78 pixels narrower than the other inputs so the address button fits
        // on the same row.
        oldContPanel.setPreferredWidth(rightWidth - 78);
        searchFieldSettings(oldContText, oldContPanel);

        // The address area lives outside the popover, so edits persist after it closes; the sales
        // save writes its text to the customer record and the printers show it.
        textAddress = new WebTextArea(2, 30);
        textAddress.setFontSize(14);
        textAddress.setLineWrap(true);
        textAddress.setWrapStyleWord(true);
        textAddress.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        textAddress.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);

        final MyWebButton addrBtn = new MyWebButton();
        addrBtn.setText("Address");
        addrBtn.setPreferredWidth(90);
        addrBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Any open item popover or earlier address popover is closed before a new address
                // popover is built.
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

                // The address as it was when the popover opened; Change closes the popover only
                // when the text now differs, ignoring case and outer spaces, and otherwise shows a
                // message.
                final String adText = textAddress.getText().trim();
                MyWebButton disBtn = new MyWebButton();
                disBtn.setText("Change");
                disBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                        String myText = textAddress.getText().trim();

                        if (adText.equalsIgnoreCase(myText)) {
                            GlobalUse.showUserInformationMessage(textAddress, "No change in address", 2);
                        } else {
                            pOver.dispose();
                        }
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
                GroupPanel buttonPanel = new GroupPanel(-6, canBtn, disBtn);
                pOver.add(new SingleAlignPanel(buttonPanel, WebLabel.RIGHT).setMargin(0, 0, 0, 0));
                pOver.setPreferredDirection(PopOverDirection.up);
                pOver.show(addrBtn);
            }
        });
        // A negative gap of -8 pulls the address button against the contact field.
        GroupPanel addPanel = new GroupPanel(GroupingType.none, -8, true, oldContPanel, addrBtn);

        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                contLabel, addPanel, new javax.swing.JLabel());

        MyWebLabel addrLabel = new MyWebLabel("GST #");
        addrLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        addrText = new MyTextEntryField();
        addrText.setPreferredSize(new Dimension(rightWidth, 26));
        addrText.setBackground(Color.white);
        // Read-only: the GST number comes from the customer record and cannot be typed here.
        addrText.setEditable(false);
        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                addrLabel, addrText, new javax.swing.JLabel());

        GroupPanel fPanel = new GroupPanel(3, false, namePanel, contPanel, addrPanel);
        GroupPanel oldCust = new GroupPanel(6, false, locPanel, fPanel, new javax.swing.JLabel());

        // Selecting a place reloads the name list and clears contact, GST number and address.
        // Index -1 and selections made during a contact lookup are skipped, so getCustomerDetails
        // can set the place without wiping what it fills in.
        custPlaceCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int idx = custPlaceCombo.getSelectedIndex();
                if (idx != -1 && !isContactType) {
                    loadCustNames(idx);
                    oldContText.setText("");
                    addrText.setText("");
                    textAddress.setText("");
                }
            }
        });

        // The name index maps into custIds, and the details load fills contact, GST number and
        // address and recomputes the old balance. Skipped during a contact lookup, which sets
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

        // One renderer instance is shared by the place, name and guide combos; adminCombo must
        // already exist from loadOrderComponent.
        ComboRenderer rend = new ComboRenderer();
        custPlaceCombo.setRenderer(rend);
        custNameCombo.setRenderer(rend);
        adminCombo.setRenderer(rend);
        return oldCust;
    }

    /**
     * Builds the new-customer form: place combo with a button to add a place, name, ten-digit
     * contact, address popover and GST number. Apart from the place list nothing here touches the
     * database; the customer row is created only by a confirmed save.
     */
    private GroupPanel loadNewCustomerPanel() {

        int leftWidth = 67;
        int rightWidth = 220;

        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        newPlaceCombo = new MyWebComboBox();
        // loadAdmin false fills only the places and leaves the guide and payment combos as they
        // are; placeIds is rebuilt and now follows this combo.
        loadPlace(newPlaceCombo, false);
        newPlaceCombo.setPreferredWidth(rightWidth - 25);

        final MyWebButton placeBtn = new MyWebButton();
        placeBtn.setText(" A");
        TooltipManager.setTooltip(placeBtn, "Add new place name");
        placeBtn.setPreferredHeight(24);
        placeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Action 7 opens the place editor popover above the button.
                showPopup(placeBtn, 0, (short) 7);
            }
        });
        GroupPanel gp = new GroupPanel(GroupingType.fillFirst, -10, true, newPlaceCombo, placeBtn);
        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new javax.swing.JLabel(), custLabel, gp, new javax.swing.JLabel());

        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        newCustName = new MyTextEntryField();
        newCustName.setPreferredSize(new Dimension(rightWidth, 26));
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new javax.swing.JLabel(), nameLabel, newCustName, new javax.swing.JLabel());

        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        // Built with the bounds 1000000000 and 9999999999, the same ten-digit range that
        // enableValidation checks.
        newContText = new JNumberEntryField<BigInteger>(new BigInteger("0"), 13, 0, new BigInteger("1000000000"), new BigInteger("9999999999"), true);
        newContText.setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
        newContText.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        // Cleared so the field starts blank rather than showing the initial 0; a blank contact is
        // saved without a number.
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
        // Works like the address button on the existing-customer form, but edits newAddress, which
        // the save writes to the new customer.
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
                        } else {
                            pOver.dispose();
                        }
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
                GroupPanel buttonPanel = new GroupPanel(-6, canBtn, disBtn);
                pOver.add(new SingleAlignPanel(buttonPanel, WebLabel.RIGHT).setMargin(0, 0, 0, 0));
                pOver.setPreferredDirection(PopOverDirection.up);
                pOver.show(addrBtn);
            }
        });

        GroupPanel newPanel = new GroupPanel(5, false, new javax.swing.JLabel(), newContText, new javax.swing.JLabel());
        GroupPanel addPanel = new GroupPanel(-6, true, newPanel, addrBtn);

        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new JLabel(), contLabel, addPanel, new javax.swing.JLabel());

        MyWebLabel addrLabel = new MyWebLabel("GST #");
        addrLabel.setHorizontalAlignment(MyWebLabel.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        // Unlike the existing-customer form, this GST number field is editable, and
        // enableValidation limits it to 150 characters.
        newAddrText = new MyTextEntryField();
        newAddrText.setPreferredSize(new Dimension(rightWidth, 26));
        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new javax.swing.JLabel(), addrLabel, newAddrText, new javax.swing.JLabel());

        GroupPanel fPanel = new GroupPanel(3, false, namePanel, contPanel, addrPanel);
        GroupPanel oldCust = new GroupPanel(6, false, locPanel, fPanel, new javax.swing.JLabel());

        newPlaceCombo.setRenderer(new ComboRenderer());
        return oldCust;
    }

    /**
     * Fills the toolbar: Add and Update (disabled until an order loads), the sales and estimate
     * order pickers, the wholesale toggle, the order-number label in the middle, and at the end
     * Adjust Balance, Return, Cancel and, for stock admins only, Delete.
     */
    private void loadToolBar() {

        // toolBar was created as a MyWebToolBar in initComponents; the cast gives access to
        // WebToolBar spacing and end/middle placement.
        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-4);

        addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add");
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(addBtn, 0, (short) 0);
            }
        });
        wigToolBar.add(addBtn);
        // Adding and updating items needs an opened order; the load methods enable both buttons
        // once detail rows are found.
        addBtn.setEnabled(false);

        updateBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        updateBtn.setText("Update");
        // Update, Return and Delete share one guard: a selected view row converted to a model row
        // whose code in column 0 is not null; otherwise nothing opens or a message asks for a
        // selection.
        updateBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {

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
        updateBtn.setEnabled(false);

        adjustCheck = new MyWebCheckBox();
        adjustCheck.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        adjustCheck.setFontStyle(true, false);
        adjustCheck.setText("Adjust Balance");
        TooltipManager.setTooltip(adjustCheck, "Adjust the current order balance amount");
        // Only informs the user; the flag takes effect at save time, when the order is marked
        // adjusted, and on the bills, which show a Balance Adjust row.
        adjustCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                if (adjustCheck.isSelected()) {
                    GlobalUse.showUserInformationMessage(balTextField, "Balance amount is not considered in this order", 2);
                }
            }
        });

        MyWebButton infoBtn = new MyWebButton("util_cancel.png", "roll_cancel.png");
        infoBtn.setText("Cancel");
        TooltipManager.setTooltip(infoBtn, "Cancel the order");
        infoBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel drops the edit by asking the home frame to load this panel class again,
                // the same call both save paths make after a successful update.
                TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(OrderViewPanel.class, "Update Sales Order", "basket_1.png", null);
            }
        });

        final MyWebButton retBtn = new MyWebButton("app_ret.png", "app_ret1.png");
        retBtn.setText("Return");
        TooltipManager.setTooltip(retBtn, "Return Sales Order Items");
        retBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(retBtn, row, (short) 4);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });

        exitOrderLabel.setVisible(false);
        exitOrderLabel.setBoldFont();

        viewBtn.setText("Sales Order");
        TooltipManager.setTooltip(viewBtn, "Open Old Sales Order");
        // Action 3 lists sales orders and action 5 estimate orders, both for the current custId.
        viewBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(viewBtn, 0, (short) 3);
            }
        });

        estimateBtn.setText("Estimate Order");
        TooltipManager.setTooltip(estimateBtn, "Open Old Estimated Order");
        estimateBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(estimateBtn, 0, (short) 5);
            }
        });

        final MyWebButton delBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        delBtn.setText("Delete");
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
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
        // Switching between wholesale and retail rewrites each row's unit discount from the price
        // maps filled when the order loaded. Example: unit price 120.00 with a wholesale price of
        // 100.00 gives a discount of 20.00; turning the box off with a retail price of 120.00
        // gives 0.00.
        wholeCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                int rowSize = tableModel.getRowCount();
                if (rowSize == 0) {
                    return;
                }
                for (int row = 0; row < rowSize; row++) {

                    // Rows without a product id or unit price are left as they are.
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

                        // A looked-up price of 0 clears the discount instead of setting it to the
                        // full unit price.
                        if (dis != 0) {
                            tableModel.setValueAt(rate - dis, row, 5);
                        } else {
                            tableModel.setValueAt(0d, row, 5);
                        }
                    }
                }
                // All rows may have changed, so the whole table is refreshed and the totals are
                // recomputed once.
                tableModel.fireTableDataChanged();
                updateTotal();
            }
        });
        // Left side holds the pickers and wholesale toggle, the middle the order number, and the
        // right end the balance option and row actions.
        wigToolBar.addSeparator(2);
        wigToolBar.add(viewBtn);
        wigToolBar.add(estimateBtn);
        wigToolBar.addSeparator(2);
        JLabel laLabel = new JLabel("  ");
        wigToolBar.add(laLabel);
        wigToolBar.add(wholeCheckBox);
        wigToolBar.addToMiddle(exitOrderLabel);
        wigToolBar.addToEnd(adjustCheck);
        JLabel lLabel = new JLabel("   ");
        wigToolBar.addToEnd(lLabel);
        wigToolBar.addToEnd(retBtn);
        wigToolBar.addToEnd(infoBtn);
        // Delete is added to the toolbar only for a stock admin, but it is still passed to the key
        // map below.
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(delBtn);
        }

        // Keyboard bindings receive the same buttons, table and scroll pane the toolbar uses.
        new MyBindingKeyMap(addBtn, updateBtn, delBtn, myTable, scrollPane, orderViewPanel);
    }

    /**
     * Opens the popover for one action code: 0 add item, 1 update item, 2 delete items, 3 pick a
     * sales order, 4 return an item, 5 pick an estimate order, 7 add a place; any other code
     * leaves the body panel null. row is a model row and is read by codes 1, 2 and 4.
     */
    protected void showPopup(Component chitComp, int row, short action) {

        String productId = "Add";
        int compId = 0;
        // Only update and delete read the product id from column 7; compId stays 0 for every other
        // action, including the place editor.
        if ((action > 0 && action < 3) && myTable.getModel().getValueAt(row, 7) != null) {
            productId = myTable.getModel().getValueAt(row, 7) + "";
            compId = Integer.parseInt(productId);
        }
        // The popover name is the product id, or Add, followed by the action code: product 42
        // updated gives 421, a new item gives Add0.
        productId += action;

        // Any previous popover is closed first, so at most one stays open through this field.
        if (popOver != null) {
            popOver.dispose();
        }

        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        // A button anchor lends its rollover icon to the popover header.
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {

            case 0:
                title = "Add New Item";
                bodyPanel = new OrderEditPanel(compId, action, orderViewPanel);
                break;
            case 1:
                title = "Update Item";
                bodyPanel = new OrderEditPanel(row, action, orderViewPanel);
                break;
            case 2:
                title = "Delete Item";
                // Delete collects every selected row, each converted from view to model index,
                // into the array handed to OrderDeletePanel.
                int[] selectedInd = myTable.getSelectedRows();
                int[] proIds = new int[selectedInd.length];
                int idx = 0;
                for (int i : selectedInd) {
                    int myRow = myTable.convertRowIndexToModel(i);
                    proIds[idx] = myRow;
                    idx++;
                }
                bodyPanel = new OrderDeletePanel(proIds, orderViewPanel);
                break;
            case 3:
                title = "Select Sales Order";
                // Both order pickers use the same OrderExistPanel call; the panel name, sales or
                // estimate, is the only input that differs between them.
                orderViewPanel.setName("sales");
                bodyPanel = new OrderExistPanel(custId, orderViewPanel, null);
                break;
            case 4:
                title = "Return Item";
                bodyPanel = new OrderReturnPanel(row, orderViewPanel);
                break;
            case 5:
                title = "Select Estimate Order";
                orderViewPanel.setName("estimate");
                bodyPanel = new OrderExistPanel(custId, orderViewPanel, null);
                break;
            case 7:
                title = "Add New Place";
                bodyPanel = new PlaceEditPanel(compId, (short) 0, orderViewPanel);
                break;
            default:
                break;
        }

        // The popover anchors to the component that triggered it.
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(productId);
        // Only the place editor opens upward and closes when focus leaves.
        if (action == 7) {
            popOver.setPreferredDirection(PopOverDirection.up);
            popOver.setCloseOnFocusLoss(true);
        }
        popOver.setVisible(true);
        popOver.show(chitComp);

    }

    /**
     * Reloads a place combo from all Placename rows sorted by name and rebuilds placeIds to match,
     * leaving nothing selected. With loadAdmin it also fills adminCombo, selecting the logged-in
     * admin, and appends the payment types to payModCombo. A Hibernate failure is reported through
     * the home frame, and the session is closed in every case.
     */
    protected void loadPlace(WebComboBox placeCombo, boolean loadAdmin) {

        Session session = null;
        try {
            // Cleared before the session opens, so a failed query leaves no stale place names
            // behind.
            placeCombo.removeAllItems();

            session = HibernateUtil.getSession();

            placeIds = new ArrayList<>();
            Criteria crit = session.createCriteria(Placename.class);
            crit.addOrder(Order.asc("placeName"));

            List resultList = crit.list();
            for (Object o : resultList) {
                Placename detailObject = (Placename) o;
                placeCombo.addItem(detailObject.getPlaceName());
                placeIds.add(detailObject.getId());
            }

            // No place is preselected; the user or an order load makes the first choice.
            placeCombo.setSelectedIndex(-1);

            if (loadAdmin) {
                adminCombo.removeAllItems();
                adminIds = new ArrayList<>();

                crit = session.createCriteria(Stockadmin.class);
                ProjectionList clist = Projections.projectionList();
                clist.add(Projections.property("id"));
                clist.add(Projections.property("name"));
                crit.setProjection(clist);
                List<Object[]> myList = crit.list();

                // Id and name come back as pairs; adminIds grows in the same order as the combo
                // entries.
                for (Object[] o : myList) {
                    int adId = (int) o[0];
                    adminIds.add(adId);
                    adminCombo.addItem(o[1]);
                    if (adId == ToolProperties.STOCK_ADMIN_LOGIN_ID) {
                        adminCombo.setSelectedItem(o[1]);
                    }
                }

                // Payment types are listed by id, and the save paths turn the selected index back
                // into an id as index + 1, which matches only while ids run 1, 2, 3 in that order.
                // payModCombo is appended to without being cleared, so this branch is meant to run
                // once.
                crit = session.createCriteria(Paymenttype.class);
                clist = Projections.projectionList();
                clist.add(Projections.property("typeName"));
                crit.addOrder(Order.asc("id"));
                crit.setProjection(clist);
                List<Object> list3 = crit.list();
                for (Object o : list3) {
                    payModCombo.addItem(o);
                }
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
            return;
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Fills the name combo with the customers of one place; the argument is a position in the
     * place combo, mapped to the place id through placeIds. It also hides the old-balance row and
     * zeroes its field, since no customer is chosen yet, and shows a message when the place has no
     * customers.
     */
    private void loadCustNames(Integer placeId) {

        Session session = null;
        try {
            custNameCombo.removeAllItems();
            custIds = new ArrayList<>();

            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Customername.class);
            crit.createCriteria("placename", "p");
            // placeIds.get turns the combo position into the database id of the place.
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
            // The name stays unselected, so custId keeps its value until the user picks a name.
            custNameCombo.setSelectedIndex(-1);
            oldBalCheckBox.setVisible(false);
            oldBalPanel.setVisible(false);
            oldBalTextField.setDoubleValue(0.0);

            if (myList.isEmpty()) {
                GlobalUse.showUserInformationMessage(custNameCombo, "Customer is not available", 2);
            } else {
                GlobalUse.closeUserInformationMessage();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
            return;
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Loads customer custId, fills contact, GST number and address when the three targets are
     * given (they are null when only the old balance must be refreshed), and sums the balances of
     * that customer's unadjusted sales orders into myOldBal and the old-balance row.
     */
    private void loadCustDetails(ButtonTextField contact, MyTextEntryField addr, WebTextArea textArea) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();

            Customername objDet = (Customername) session.get(Customername.class, custId);
            Set<Salesorder> saleOrder;

            // With no order opened every sales order counts; with one opened, a query leaves that
            // order out so its own balance is not counted as old.
            if (existId == null) {
                saleOrder = objDet.getSalesorders();
            } else {
                Criteria crit = session.createCriteria(Salesorder.class);
                crit.createCriteria("customername", "c");
                crit.add(Restrictions.eq("c.id", custId));
                // existId is unboxed to long here, matching the Long id of Salesorder.
                crit.add(Restrictions.ne("id", (long) existId));
                saleOrder = new HashSet<>(crit.list());
            }

            if (contact != null) {
                contact.setText(objDet.getContactNo() + "");
                addr.setText(objDet.getAboutCust());
                textArea.setText(objDet.getAddress());
            }
            viewBtn.setVisible(true);

            double saleTot = 0;

            if (saleOrder != null && !saleOrder.isEmpty()) {
                for (Salesorder sale : saleOrder) {
                    // Only orders with adjusted F add to the old balance; orders saved with Adjust
                    // Balance and a non-zero balance are stored as Y and drop out. Example:
                    // balances 200 (F), 150 (Y) and null (F) give 200.
                    if (sale.getAdjusted() == 'F') {
                        if (sale.getBalance() != null) {
                            saleTot += sale.getBalance();
                        }
                    }
                }
            }

            // A non-zero sum shows the row and checks the box so excess payment goes to it by
            // default; a zero sum hides both.
            if (saleTot != 0) {
                oldBalPanel.setVisible(true);
                oldBalCheckBox.setVisible(true);
                oldBalCheckBox.setSelected(true);
                oldBalTextField.setDoubleValue(saleTot);
            } else {
                oldBalPanel.setVisible(false);
                oldBalCheckBox.setVisible(false);
                oldBalTextField.setDoubleValue(saleTot);
            }
            // Stored for the balance methods, which use it only while the row is visible, and for
            // the old-balance section of the bills.
            myOldBal = saleTot;
            oldBalTextField.setToolTipText(String.format("Old Balance Rs %.2f", saleTot));
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
            return;
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Opens saved sales order o, which must be a Long, for editing: sets existId, selects its
     * customer if none is chosen, restores guide, payment mode, vehicle, adjust and wholesale
     * flags, refills the table from its detail rows, recomputes totals and paid, and finally
     * recomputes the old balance without this order. Detail rows are what enable Add and Update;
     * an order with none leaves the table and buttons as they were.
     */
    protected void updateExistingOrder(Object o) {

        existId = o;
        // existId is set before any combo selection below, so the name listener's details load
        // already leaves this order out of the old balance.
        Long l = (long) existId;
        salesDate = null;
        // Deletions pending from an earlier order do not carry over, and the price maps are
        // rebuilt from this order's rows.
        deletedDetails.clear();
        isEstimate = false;
        Session session = null;
        pRetail.clear();
        pWhole.clear();
        try {
            session = HibernateUtil.getSession();
            Salesorder objDet = (Salesorder) session.get(Salesorder.class, l);

            salesDate = objDet.getOrderDate();
            // The switch goes to existing-customer mode, since the order's customer already
            // exists.
            ws1.setSelected(false);
            // A customer chosen before opening the order is kept; otherwise the place selection
            // loads that place's names and the name selection sets custId through the combo
            // listeners.
            if (custNameCombo.getSelectedIndex() == -1) {
                Customername cusName = objDet.getCustomername();
                custPlaceCombo.setSelectedItem(cusName.getPlacename().getPlaceName());
                custNameCombo.setSelectedItem(cusName.getName());
            }
            adminCombo.setSelectedItem(objDet.getGuidedBy());
            payModCombo.setSelectedItem(objDet.getPaymenttype().getTypeName());

            exitOrderLabel.setVisible(true);
            exitOrderLabel.setText("Sales Order No : " + l);

            if (objDet.getDispatchOrder() != null && !objDet.getDispatchOrder().isEmpty()) {
                vehicleText.setText(objDet.getDispatchOrder());
            }
            // Y restores each box; every other stored value leaves it unchecked.
            adjustCheck.setSelected(objDet.getAdjusted() == 'Y');
            wholeCheckBox.setSelected(objDet.getWhole() == 'Y');

            // Detail rows are read in id order, which becomes the table order and the serial
            // numbers the save assigns.
            Criteria crit = session.createCriteria(Salesdetail.class);
            crit.createCriteria("salesorder", "o");
            crit.add(Restrictions.eq("o.id", l));
            crit.addOrder(Order.asc("id"));

            List<Salesdetail> myList = crit.list();
            if (myList != null && !myList.isEmpty()) {

                // The table is emptied first, so row starts at 0 and advances once per detail.
                tableModel.setNumRows(0);
                int row = tableModel.getRowCount();
                for (Salesdetail detail : myList) {
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(detail.getProductname().getProductCode(), row, 0); //product code
                    tableModel.setValueAt(detail.getProductname().getProductName(), row, 1);//product name
                    tableModel.setValueAt(detail.getProductname().getMeasuretype().getTypeName(), row, 2);//unit type
                    tableModel.setValueAt(detail.getQuantity(), row, 3);
                    tableModel.setValueAt(detail.getSellingCost(), row, 4);
                    // The line total is quantity times selling cost rounded to two decimals
                    // through text: 3.5 x 12.345 = 43.2075 becomes 43.21. updateGST below replaces
                    // it with (ordered - returned) x unit price.
                    String totPrice = String.format("%.2f", (detail.getQuantity() * (detail.getSellingCost())));
                    tableModel.setValueAt(Double.parseDouble(totPrice), row, 6);
                    tableModel.setValueAt(detail.getDiscount(), row, 5);
                    tableModel.setValueAt(detail.getProductname().getId(), row, 7);
                    tableModel.setValueAt(detail.getShortDesc(), row, 8);//purpose
                    // Column 9 keeps the detail id; on save a non-empty value means update that
                    // row and an empty one means insert.
                    tableModel.setValueAt(detail.getId(), row, 9);
                    tableModel.setValueAt(detail.getProductname().getCompanyname().getName(), row, 10);
                    // Returns start at 0.00 on every load; the return popover changes them and the
                    // save adds them back to stock.
                    String retVal = String.format("%.2f", 0f);
                    tableModel.setValueAt(Double.parseDouble(retVal), row, 11);
                    Integer pid = detail.getProductname().getId();
                    // The price the order was billed at becomes the price for its own mode, and
                    // the product's list price fills the other mode. Example: a wholesale order at
                    // 120.00 less 20.00 stores 100.00 as wholesale and the product's retail price
                    // as retail.
                    if (objDet.getWhole() == 'Y') {
                        pWhole.put(pid, detail.getSellingCost() - detail.getDiscount());
                        pRetail.put(pid, detail.getProductname().getRetailPrice());
                    } else {
                        pRetail.put(pid, detail.getSellingCost() - detail.getDiscount());
                        pWhole.put(pid, detail.getProductname().getWholesalePrice());
                    }

                    // GST percent and amount are filled only under a GST setup, and the amount
                    // uses the discounted price: 10 units at 100.00 less 10.00 with 18 percent
                    // give 10 x 90 x 0.18 = 162.00.
                    if (ToolProperties.CLIENT_GST != 0) {
                        if (detail.getGst() != 0) {
                            tableModel.setValueAt(detail.getGst(), row, 13);
                        } else {
                            tableModel.setValueAt(0, row, 13);
                        }
                        double gstPer = detail.getGst() / 100d;
                        double gstTot = (detail.getQuantity() * (detail.getSellingCost() - detail.getDiscount())) * gstPer;
                        tableModel.setValueAt(gstTot, row, 12);
                    }
                    // A missing HSN code is stored as an empty string, so bills print nothing
                    // instead of null.
                    tableModel.setValueAt(detail.getProductname().getHsnNo() == null ? "" : detail.getProductname().getHsnNo(), row, 14);
                    row++;
                }
                // A null or zero order GST turns the tax box off, so totals and bills treat the
                // order as untaxed.
                double myGst = objDet.getGst() == null ? 0 : objDet.getGst();
                if (myGst == 0) {
                    taxCheckBox.setSelected(false);
                }
                tableModel.fireTableDataChanged();
                // updateGST recomputes every line total, then updateTotal and updatePrice refresh
                // the summary fields.
                updateGST();
                // Restoring paid afterwards changes the field's text, which fires the delayed
                // document listener and recomputes the balance with the restored amount.
                paidTextField.setDoubleValue(objDet.getPaid());
                dateField.setDate(objDet.getDeliveryDate());

                addBtn.setEnabled(true);
                updateBtn.setEnabled(true);
            }

            // Run again now that existId is set, so the old balance excludes this order even when
            // the customer was already selected beforehand.
            int idx = custNameCombo.getSelectedIndex();
            if (idx != -1) {
                loadCustDetails(null, null, null);
            }

        } catch (HibernateException e) {

            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
            return;
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Same load as updateExistingOrder, but for Esalesorder and Esalesdetail and with isEstimate
     * set, which sends submit to the estimate save and gives printed bills the estimate layout.
     * The price maps are filled the same way from the estimate lines.
     */
    protected void updateExistingEstimateOrder(Object o) {

        existId = o;
        Long l = (long) existId;
        salesDate = null;
        deletedDetails.clear();
        Session session = null;
        isEstimate = true;
        try {
            session = HibernateUtil.getSession();
            Esalesorder objDet = (Esalesorder) session.get(Esalesorder.class, l);

            salesDate = objDet.getOrderDate();
            ws1.setSelected(false);
            if (custNameCombo.getSelectedIndex() == -1) {
                Customername cusName = objDet.getCustomername();
                custPlaceCombo.setSelectedItem(cusName.getPlacename().getPlaceName());
                custNameCombo.setSelectedItem(cusName.getName());
            }
            adminCombo.setSelectedItem(objDet.getGuidedBy());
            payModCombo.setSelectedItem(objDet.getPaymenttype().getTypeName());

            exitOrderLabel.setVisible(true);
            // The label says Estimate Order so the user can tell which kind of order is open.
            exitOrderLabel.setText("Estimate Order No : " + l);

            if (objDet.getDispatchOrder() != null && !objDet.getDispatchOrder().isEmpty()) {
                vehicleText.setText(objDet.getDispatchOrder());
            }
            adjustCheck.setSelected(objDet.getAdjusted() == 'Y');
            wholeCheckBox.setSelected(objDet.getWhole() == 'Y');

            Criteria crit = session.createCriteria(Esalesdetail.class);
            crit.createCriteria("esalesorder", "o");
            crit.add(Restrictions.eq("o.id", l));
            crit.addOrder(Order.asc("id"));

            List<Esalesdetail> myList = crit.list();
            if (myList != null && !myList.isEmpty()) {

                tableModel.setNumRows(0);
                int row = tableModel.getRowCount();
                for (Esalesdetail detail : myList) {
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(detail.getProductname().getProductCode(), row, 0); //product code
                    tableModel.setValueAt(detail.getProductname().getProductName(), row, 1);//product name
                    tableModel.setValueAt(detail.getProductname().getMeasuretype().getTypeName(), row, 2);//unit type
                    tableModel.setValueAt(detail.getQuantity(), row, 3);
                    tableModel.setValueAt(detail.getSellingCost(), row, 4);
                    String totPrice = String.format("%.2f", (detail.getQuantity() * (detail.getSellingCost())));
                    tableModel.setValueAt(Double.parseDouble(totPrice), row, 6);
                    tableModel.setValueAt(detail.getDiscount(), row, 5);
                    tableModel.setValueAt(detail.getProductname().getId(), row, 7);
                    tableModel.setValueAt(detail.getShortDesc(), row, 8);//purpose
                    tableModel.setValueAt(detail.getId(), row, 9);
                    tableModel.setValueAt(detail.getProductname().getCompanyname().getName(), row, 10);
                    String retVal = String.format("%.2f", 0f);
                    tableModel.setValueAt(Double.parseDouble(retVal), row, 11);
                    Integer pid = detail.getProductname().getId();
                    if (objDet.getWhole() == 'Y') {
                        pWhole.put(pid, detail.getSellingCost() - detail.getDiscount());
                        pRetail.put(pid, detail.getProductname().getRetailPrice());
                    } else {
                        pRetail.put(pid, detail.getSellingCost() - detail.getDiscount());
                        pWhole.put(pid, detail.getProductname().getWholesalePrice());
                    }

                    if (ToolProperties.CLIENT_GST != 0) {
                        if (detail.getGst() != 0) {
                            tableModel.setValueAt(detail.getGst(), row, 13);
                        } else {
                            tableModel.setValueAt(0, row, 13);
                        }
                        double gstPer = detail.getGst() / 100d;
                        double gstTot = (detail.getQuantity() * (detail.getSellingCost() - detail.getDiscount())) * gstPer;
                        tableModel.setValueAt(gstTot, row, 12);
                    }
                    tableModel.setValueAt(detail.getProductname().getHsnNo() == null ? "" : detail.getProductname().getHsnNo(), row, 14);
                    row++;
                }
                double myGst = objDet.getGst() == null ? 0 : objDet.getGst();
                if (myGst == 0) {
                    taxCheckBox.setSelected(false);
                }
                tableModel.fireTableDataChanged();
                updateGST();
                paidTextField.setDoubleValue(objDet.getPaid());
                dateField.setDate(objDet.getDeliveryDate());
                addBtn.setEnabled(true);
                updateBtn.setEnabled(true);
            }

            int idx = custNameCombo.getSelectedIndex();
            if (idx != -1) {
                loadCustDetails(null, null, null);
            }

        } catch (HibernateException e) {

            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
            return;
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Recomputes each line total as (ordered - returned) x unit price, without discount or GST,
     * then refreshes the summary through updateTotal. Example: ordered 10, returned 2, price 25.00
     * gives 200.00. An empty table returns at once and leaves the summary fields as they are.
     */
    protected void updateGST() {

        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        for (int row = 0; row < rowSize; row++) {
            // Cells are read through their text form, so Double and Integer values both parse.
            Double tot = ((Double.parseDouble(tableModel.getValueAt(row, 3) + "") - Double.parseDouble(tableModel.getValueAt(row, 11) + "")) * Double.parseDouble(tableModel.getValueAt(row, 4) + ""));
            tableModel.setValueAt(tot, row, 6);
        }
        updateTotal();
    }
    
    /**
     * Shared by the payment fields and the contact search field; any insert, removal or attribute
     * change recomputes the balance split.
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

    /**
     * Reports a fatal problem when a customer with the same name, place and contact already exists
     * at the selected place. Names are compared ignoring case and every space, so Blue Tiles and
     * bluetiles match.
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
                // Only customers of the selected place are fetched, mapped from the combo index
                // through placeIds.
                crit.add(Restrictions.eq("c.id", placeIds.get(newPlaceCombo.getSelectedIndex())));
                List resultList = crit.list();

                if (resultList != null) {
                    String custName = newCustName.getText().trim().replaceAll(" ", "");
                    String custPfile = newPlaceCombo.getSelectedItem().toString();
                    String custCont = newContText.getText();
                    for (Object o : resultList) {
                        Customername cust = (Customername) o;
                        String pName = cust.getName().trim().replaceAll(" ", "");
                        String pCont = cust.getContactNo() + "";
                        // All three must match: the space-free name ignoring case, the exact place
                        // name, and the typed contact text against the stored number's text.
                        if (custName.equalsIgnoreCase(pName)
                                && cust.getPlacename().getPlaceName().equals(custPfile)
                                && custCont.equals(pCont)) {
                            result = new Problem("Customer name, contact & location is exist", Severity.FATAL);
                            break;
                        }
                    }
                }
            } catch (HibernateException e) {
                // a failed lookup leaves the group without a problem
            } finally {
                HibernateUtil.close(session);
            }
            // The problem is added only after the session is closed.
            if (result != null) {
                problems.add(result);
            }

        }
    }

    /**
     * Recomputes the balance from the fields' BigDecimal values, but only when both amounts pass
     * validationGroup. The grand total is total minus discount and the payment is paid plus
     * re-pay. With the old-balance row shown and checked, any excess first pays down the old
     * balance; otherwise an excess shows as Shop Pay and a shortfall as Balance Rs.
     */
    private void updatePriceDetails() {

        Problem pp = validationGroup.performValidation();

        if (pp == null) {

            BigDecimal tot = (BigDecimal) totTextField.getValue();
            BigDecimal dis = (BigDecimal) disTextField.getValue();
            BigDecimal paid = (BigDecimal) paidTextField.getValue();
            BigDecimal pay = (BigDecimal) payTextField.getValue();

            // The old balance counts only while its row is visible, that is after loadCustDetails
            // found one.
            BigDecimal oldBal = new BigDecimal(0);
            if (oldBalPanel.isVisible()) {
                oldBal = new BigDecimal(myOldBal);
            }

            BigDecimal bal;
            boolean isOldPaid = false;
            BigDecimal fPay = (paid.add(pay));
            BigDecimal gTot = tot.subtract(dis);

            // Old balance applied: the label starts as Balance Rs, and any excess is split between
            // the old balance and the shop.
            if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                balLabel.setText("Balance Rs");
                // BigDecimal.max returns its receiver on a tie, so this identity test is true only
                // when the payment is strictly larger than the grand total; an exact payment takes
                // the shortfall branch with a balance of 0.
                if (gTot.max(fPay) == fPay) {
                    BigDecimal newBal = fPay.subtract(gTot);
                    if (!fPay.equals(gTot)) {

                        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                            // Excess not above the old balance: the balance is 0 and the shown old
                            // balance drops by the excess. Example: grand total 950, paid 800 +
                            // re-pay 300 = 1100, excess 150, old 200, shown old balance 50.
                            if (oldBal.max(newBal) == oldBal) {
                                bal = new BigDecimal(0);
                                oldBalTextField.setValue(oldBal.subtract(newBal));
                            } else {
                                // Excess above the old balance: the rest goes back as Shop Pay and
                                // the old balance shows 0. Example: excess 150, old 100, Shop Pay
                                // 50.
                                bal = newBal.subtract(oldBal);
                                balLabel.setText("Shop Pay");
                                oldBalTextField.setValue(new BigDecimal(0));
                            }
                            isOldPaid = true;
                        } else {
                            bal = newBal;
                        }
                    } else {
                        bal = newBal;
                    }
                } else {
                    // Payment short of the grand total leaves a balance, and the old-balance row
                    // keeps its full value below.
                    bal = gTot.subtract(fPay);
                }
            } else {
                // Old balance not applied: an excess shows as Shop Pay (950 due, 1000 paid gives
                // 50), and anything else as Balance Rs with the shortfall.
                if (gTot.max(fPay) == fPay) {
                    if (!fPay.equals(gTot)) {
                        balLabel.setText("Shop Pay");
                    }
                    bal = fPay.subtract(gTot);

                } else {
                    balLabel.setText("Balance Rs");
                    bal = gTot.subtract(fPay);
                }
            }
            balTextField.setValue(bal);
            // When the excess did not touch the old balance, its row is reset to the full old
            // amount, undoing an earlier split.
            if (oldBalPanel.isVisible() && !isOldPaid) {
                oldBalTextField.setValue(oldBal);
            }

        }
    }

    /**
     * Text-based twin of updatePriceDetails, called from key releases and updateTotal: it parses
     * the four fields with new BigDecimal and applies the same split, but runs only when both
     * payment fields are non-empty and does not consult validationGroup.
     */
    private void updatePrice() {
        if (!payTextField.getText().isEmpty() && !paidTextField.getText().isEmpty()) {
            try {
                // The fields' two-decimal text has no grouping separators, so new BigDecimal can
                // parse it; an empty total or discount makes the parse fail and the update is
                // skipped.
                BigDecimal tot = new BigDecimal(totTextField.getText());
                BigDecimal dis = new BigDecimal(disTextField.getText());
                BigDecimal paid = new BigDecimal(paidTextField.getText());
                BigDecimal pay = new BigDecimal(payTextField.getText());

                BigDecimal oldBal = new BigDecimal(0);
                if (oldBalPanel.isVisible()) {
                    oldBal = new BigDecimal(myOldBal);
                }

                BigDecimal bal;
                boolean isOldPaid = false;
                BigDecimal fPay = (paid.add(pay));
                BigDecimal gTot = tot.subtract(dis);

                // The branches below match updatePriceDetails step for step, so a change to the
                // balance rules must be made in both.
                if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                    balLabel.setText("Balance Rs");
                    if (gTot.max(fPay) == fPay) {
                        BigDecimal newBal = fPay.subtract(gTot);
                        if (!fPay.equals(gTot)) {

                            if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                                if (oldBal.max(newBal) == oldBal) {
                                    bal = new BigDecimal(0);
                                    oldBalTextField.setValue(oldBal.subtract(newBal));
                                } else {
                                    bal = newBal.subtract(oldBal);
                                    balLabel.setText("Shop Pay");
                                    oldBalTextField.setValue(new BigDecimal(0));
                                }
                                isOldPaid = true;
                            } else {
                                bal = newBal;
                            }
                        } else {
                            bal = newBal;
                        }
                    } else {
                        bal = gTot.subtract(fPay);
                    }
                } else {
                    if (gTot.max(fPay) == fPay) {
                        if (!fPay.equals(gTot)) {
                            balLabel.setText("Shop Pay");
                        }
                        bal = fPay.subtract(gTot);

                    } else {
                        balLabel.setText("Balance Rs");
                        bal = gTot.subtract(fPay);
                    }
                }
                balTextField.setValue(bal);
                if (oldBalPanel.isVisible() && !isOldPaid) {
                    oldBalTextField.setValue(oldBal);
                }
            } catch (NumberFormatException n) {
                // incomplete amounts are ignored until they parse
            }
        }
    }

    /**
     * Opens the Yes/No popover for a sales order and, on Yes, writes everything in one
     * transaction: the customer (new, or existing with an updated address), payment of older
     * balances from any excess, the order header, deleted, changed and new detail rows, and
     * returned stock. After commit it prints the configured bills and reloads the panel; a
     * Hibernate failure rolls back, and the popover closes either way.
     */
    private void showConfirmationDialog(final GroupPanel gp) {

        // With Adjust Balance checked, a non-zero balance gets a notice before confirming, since
        // the order will be saved with that balance marked adjusted.
        if (adjustCheck.isSelected()) {
            double adjusBal = balTextField.getDoubleValue();
            if (adjusBal != 0.0) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                        "This Sales Order balance amount Rs.<b>" + balTextField.getText() + "</b> is adjusted",
                        2);
            }
        }

        MyWebButton confirmButton = new MyWebButton();
        confirmButton.setText("   Yes   ");

        MyWebButton cancelButton = new MyWebButton();
        cancelButton.setText("   No   ");
        // A fresh confPopOver is built on every submit, so the buttons below belong to this
        // popover only.
        setPopOverSettings("Order Confirmation", "finished_1.png");

        GroupPanel loginPanel = new GroupPanel(6, false, new javax.swing.JLabel(),
                new GroupPanel(GroupingType.fillFirst, true, new javax.swing.JLabel("Wish you confirm to submit?", javax.swing.JLabel.CENTER)),
                new GroupPanel(GroupingType.fillFirst, -5, true, new javax.swing.JLabel(), confirmButton, cancelButton));
        loginPanel.setPreferredWidth(200);

        confPopOver.add(loginPanel);
        confPopOver.setCloseOnFocusLoss(true);
        // The popover is placed and shown on a later event-queue turn, after the current click
        // handling has finished.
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

                // The switch is read at confirm time; selected means a new Customername row is
                // saved first.
                boolean isNew = false;
                isEstimate = false;
                if (ws1.isSelected()) {
                    isNew = true;
                }

                Session session = null;
                Transaction tx = null;
                try {
                    session = HibernateUtil.getSession();
                    tx = session.beginTransaction();

                    Customername myCust;
                    // New customer: the place id comes from the combo index through placeIds,
                    // contact and address are set only when typed, and the customer is marked
                    // non-regular.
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
                    } else {
                        // Existing customer: loaded by custId, and the address is overwritten only
                        // when the address area is not blank.
                        myCust = (Customername) session.get(Customername.class, custId);
                        if (!textAddress.getText().trim().isEmpty()) {
                            myCust.setAddress(textAddress.getText().trim());
                            session.update(myCust);
                        }
                    }

                    // The opened order is loaded by existId, which updateExistingOrder must have
                    // set.
                    Salesorder myOrder = (Salesorder) session.get(Salesorder.class, (long) existId);

                    // Empty fields count as 0 for every amount.
                    double tot = (totTextField.getText().isEmpty() ? 0 : totTextField.getDoubleValue());
                    double dis = (disTextField.getText().isEmpty() ? 0 : disTextField.getDoubleValue());
                    double paid = (paidTextField.getText().isEmpty() ? 0 : paidTextField.getDoubleValue());
                    double pay = (payTextField.getText().isEmpty() ? 0 : payTextField.getDoubleValue());
                    double bal = (balTextField.getText().isEmpty() ? 0 : balTextField.getDoubleValue());
                    double gst = (gstTextField.getText().isEmpty() ? 0 : gstTextField.getDoubleValue());

                    //settle old balances with any excess payment
                    double payExces = (pay + paid) - (tot - dis);
                    double excesPaid = 0d;
                    // Older orders are paid only when the old-balance row is shown and checked,
                    // the old balance is non-zero and the payment exceeds the grand total; the
                    // excess then pays them oldest id first, each in full until the money runs
                    // out. Example: excess 300 against balances 200 and 250 clears the first,
                    // leaves 150 on the second, and records 300 as moved.
                    if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                        double obal = myOldBal;
                        if (obal != 0.0 && payExces > 0) {
                            double nowPay = payExces;
                            // Candidates are this customer's other sales orders with a non-zero
                            // balance that are not adjusted, matching what loadCustDetails summed.
                            Criteria crit = session.createCriteria(Salesorder.class);
                            crit.createCriteria("customername", "c");
                            crit.add(Restrictions.eq("c.id", myCust.getId()));
                            crit.add(Restrictions.ne("balance", 0.0));
                            crit.add(Restrictions.ne("id", existId));
                            crit.add(Restrictions.eq("adjusted", 'F'));

                            crit.addOrder(Order.asc("id"));
                            List<Salesorder> resultList = crit.list();

                            for (Salesorder oldSale : resultList) {
                                double oldBal = oldSale.getBalance() == null ? 0 : oldSale.getBalance();
                                if (nowPay >= oldBal) {
                                    oldSale.setPaid(oldSale.getPaid() + oldBal);
                                    oldSale.setBalance(0.0);
                                    oldSale.setUpdatedDate(new Date());
                                    oldSale.setUpdatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                                    session.update(oldSale);
                                    nowPay = nowPay - oldBal;
                                    excesPaid = excesPaid + oldBal;
                                } else {
                                    oldSale.setPaid(oldSale.getPaid() + nowPay);
                                    oldSale.setBalance(oldBal - nowPay);
                                    oldSale.setUpdatedDate(new Date());
                                    oldSale.setUpdatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                                    session.update(oldSale);
                                    excesPaid = excesPaid + nowPay;
                                    break;
                                }
                            }
                            // myBalPaid keeps the moved amount for the printers; when no
                            // settlement runs it keeps its earlier value.
                            myBalPaid = excesPaid;
                        }
                    }

                    // Fields are reassigned only when they differ, except the update date, admin
                    // and guide, which are set on every save.
                    if (!Objects.equals(myOrder.getCustomername().getId(), myCust.getId())) {
                        myOrder.setCustomername(myCust);
                    }
                    if (!myOrder.getDeliveryDate().equals(dateField.getDate())) {
                        myOrder.setDeliveryDate(dateField.getDate());
                    }
                    myOrder.setUpdatedDate(new Date());

                    // The payment type is rebuilt from position: the first entry is id 1, as
                    // loadPlace lists types by id.
                    Paymenttype payType = new Paymenttype();
                    payType.setId(payModCombo.getSelectedIndex() + 1);
                    if (myOrder.getPaymenttype().getId() != payType.getId()) {
                        myOrder.setPaymenttype(payType);
                    }
                    myOrder.setStockadmin(HibernateUtil.getAdminDetail());
                    Stockadmin guide = new Stockadmin();
                    // adminIds maps the guide combo position to the admin id.
                    guide.setId(adminIds.get(adminCombo.getSelectedIndex()));
                    myOrder.setGuide(guide);

                    if (tot != myOrder.getTotalAmount()) {
                        myOrder.setTotalAmount(tot);
                    }
                    if (tot != myOrder.getReduction()) {
                        myOrder.setReduction(dis);
                    }
                    // GST is stored only when the tax box is checked under a GST setup; otherwise
                    // 0.
                    if (taxCheckBox.isSelected() && ToolProperties.CLIENT_GST != 0) {
                        myOrder.setGst(gst);
                    } else {
                        myOrder.setGst(0.0);
                    }
                    if (!vehicleText.getText().trim().isEmpty()) {
                        myOrder.setDispatchOrder(vehicleText.getText().trim());
                    }

                    // Money moved to older orders is not counted as paid on this one. Example: 800
                    // paid + 300 re-pay - 150 moved = 950.
                    paid = paid + pay - excesPaid;
                    if (paid != myOrder.getPaid()) {
                        myOrder.setPaid(paid);
                    }
                    // With Shop Pay showing, the shop owes the customer: bal is stored as shop
                    // paid, paid is reduced by it and the balance is 0. Example: 950 due and 1000
                    // paid give shop paid 50 and paid 950.
                    if (balLabel.getText().startsWith("Shop")) {
                        myOrder.setShopPaid(bal);
                        myOrder.setPaid(paid - bal);
                        myOrder.setBalance(0.0);
                    } else {
                        myOrder.setBalance(bal);
                    }
                    if (!(adminCombo.getSelectedItem() + "").equals(myOrder.getGuidedBy())) {
                        myOrder.setGuidedBy(adminCombo.getSelectedItem() + "");
                    }

                    // the items deleted from the table leave the order
                    for (Long detId : deletedDetails) {
                        // Rows removed from the table are deleted before the remaining rows are
                        // written.
                        session.delete(session.get(Salesdetail.class, detId));
                    }
                    // Each remaining table row becomes one detail row whose serial number is its
                    // table position.
                    int rows = tableModel.getRowCount();
                    for (int i = 0; i < rows; i++) {

                        boolean isUpdate = false;
                        Object detId = tableModel.getValueAt(i, 9);
                        Salesdetail myDetail;
                        // A detail id in column 9 marks an existing row to load and merge; an
                        // empty one creates a new row.
                        if (detId != null && !detId.toString().isEmpty()) {
                            myDetail = (Salesdetail) session.get(Salesdetail.class, (long) detId);
                            isUpdate = true;
                        } else {
                            myDetail = new Salesdetail();
                        }
                        myDetail.setSalesorder(myOrder);
                        // Column 7 must hold the product id as an Integer for this cast.
                        Productname myProd = (Productname) session.get(Productname.class, (int) tableModel.getValueAt(i, 7));
                        myDetail.setProductname(myProd);

                        double qty = 0;
                        if (tableModel.getValueAt(i, 3) != null && !tableModel.getValueAt(i, 3).toString().isEmpty()) {
                            qty = (double) tableModel.getValueAt(i, 3);
                        }

                        double selPrice = 0;
                        if (tableModel.getValueAt(i, 4) != null && !tableModel.getValueAt(i, 4).toString().isEmpty()) {
                            selPrice = (double) tableModel.getValueAt(i, 4);
                        }

                        double discount = 0;
                        if (tableModel.getValueAt(i, 5) != null && !tableModel.getValueAt(i, 5).toString().isEmpty()) {
                            discount = (double) tableModel.getValueAt(i, 5);
                        }

                        double ret = 0d;
                        // A returned quantity goes back into the product's stock, and the saved
                        // quantity is ordered minus returned. Example: 10 ordered and 2 returned
                        // add 2 to stock and save 8.
                        if (tableModel.getValueAt(i, 11) != null && !tableModel.getValueAt(i, 11).toString().isEmpty()) {
                            ret = (double) tableModel.getValueAt(i, 11);
                            double tt = (myProd.getTotalQuantity() + ret);
                            myProd.setTotalQuantity(tt);
                        }

                        // GST percent comes from column 13 as an int and defaults to 0.
                        int gstVal = 0;
                        if (tableModel.getValueAt(i, 13) != null && !tableModel.getValueAt(i, 11).toString().isEmpty()) {
                            gstVal = (int) tableModel.getValueAt(i, 13);
                        }
                        myDetail.setDiscount(discount);
                        myDetail.setQuantity(qty - ret);
                        myDetail.setSerialNo(i);
                        myDetail.setGst(gstVal);
                        myDetail.setSellingCost(selPrice);
                        // Existing rows go through merge and new rows through save.
                        if(isUpdate){
                            session.merge(myDetail);
                        }else{
                            session.save(myDetail);
                        }
                    }
                    // The adjusted flag is Y only when Adjust Balance is checked and the stored
                    // balance is non-zero; loadCustDetails and the settlement query skip Y orders.
                    char adjustBal = adjustCheck.isSelected() ? 'Y' : 'F';
                    if (myOrder.getBalance().doubleValue() == 0) {
                        adjustBal = 'F';
                    }
                    // Wholesale state is stored as Y or F so the next load restores the toggle.
                    boolean isWhole = wholeCheckBox.isSelected();
                    myOrder.setWhole(isWhole?'Y':'F');
                    myOrder.setAdjusted(adjustBal);
                    session.update(myOrder);
                    // Printing, the notice and the reload happen only after a successful commit.
                    tx.commit();

                    // A4 and roll printing are separate settings, so both bills, one or neither
                    // may be printed.
                    if (ToolProperties.A4_PRINT) {
                        printReceiptA4Bill(myOrder.getId());
                    }
                    if (ToolProperties.ROLL_PRINT) {
                        printReceiptBill(myOrder.getId());
                    }
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                            "Sales Order #<b>" + myOrder.getId() + "</b> has been updated",
                            1);
                    // The table is cleared and the home frame loads this panel class again, ending
                    // the edit.
                    tableModel.setNumRows(0);
                    tableModel.fireTableDataChanged();
                    ThreadUtils.sleepSafely(50);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(OrderViewPanel.class, "Update Sales Order", "basket_1.png", null);

                } catch (HibernateException ex) {
                    // On a Hibernate failure the whole transaction is rolled back, so no customer,
                    // settlement or detail change from this attempt is kept.
                    HibernateUtil.rollback(tx);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                    return;
                } finally {
                    // The confirmation closes and the session is released whether or not the save
                    // worked.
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
     * Estimate counterpart of showConfirmationDialog, saving an Esalesorder and its Esalesdetail
     * rows with the same customer, header, detail and stock-return steps. Older balances are never
     * settled here, so the full paid plus re-pay stays on the estimate.
     */
    private void showEstiConfirmationDialog(final GroupPanel gp) {

        if (adjustCheck.isSelected()) {
            double adjusBal = balTextField.getDoubleValue();
            if (adjusBal != 0.0) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                        "This Estimate Order balance amount Rs.<b>" + balTextField.getText() + "</b> is adjusted",
                        2);
            }
        }

        MyWebButton confirmButton = new MyWebButton();
        confirmButton.setText("   Yes   ");

        MyWebButton cancelButton = new MyWebButton();
        cancelButton.setText("   No   ");
        setPopOverSettings("Estimate Order Confirmation", "finished_1.png");

        GroupPanel loginPanel = new GroupPanel(6, false, new javax.swing.JLabel(),
                new GroupPanel(GroupingType.fillFirst, true, new javax.swing.JLabel("Wish you confirm to submit?", javax.swing.JLabel.CENTER)),
                new GroupPanel(GroupingType.fillFirst, -5, true, new javax.swing.JLabel(), confirmButton, cancelButton));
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

                boolean isNew = false;
                // isEstimate is set to true so the printed bills use the estimate layout.
                isEstimate = true;
                if (ws1.isSelected()) {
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
                    } else {
                        myCust = (Customername) session.get(Customername.class, custId);
                        if (!textAddress.getText().trim().isEmpty()) {
                            myCust.setAddress(textAddress.getText().trim());
                            session.update(myCust);
                        }
                    }

                    Esalesorder myOrder = (Esalesorder) session.get(Esalesorder.class, (long) existId);

                    double tot = (totTextField.getText().isEmpty() ? 0 : totTextField.getDoubleValue());
                    double dis = (disTextField.getText().isEmpty() ? 0 : disTextField.getDoubleValue());
                    double paid = (paidTextField.getText().isEmpty() ? 0 : paidTextField.getDoubleValue());
                    double pay = (payTextField.getText().isEmpty() ? 0 : payTextField.getDoubleValue());
                    double bal = (balTextField.getText().isEmpty() ? 0 : balTextField.getDoubleValue());
                    double gst = (gstTextField.getText().isEmpty() ? 0 : gstTextField.getDoubleValue());
                    // Always 0 here, so paid below is simply paid plus re-pay.
                    double excesPaid = 0d;

                    if (!Objects.equals(myOrder.getCustomername().getId(), myCust.getId())) {
                        myOrder.setCustomername(myCust);
                    }
                    if (!myOrder.getDeliveryDate().equals(dateField.getDate())) {
                        myOrder.setDeliveryDate(dateField.getDate());
                    }
                    myOrder.setUpdatedDate(new Date());

                    Paymenttype payType = new Paymenttype();
                    payType.setId(payModCombo.getSelectedIndex() + 1);
                    if (myOrder.getPaymenttype().getId() != payType.getId()) {
                        myOrder.setPaymenttype(payType);
                    }
                    myOrder.setStockadmin(HibernateUtil.getAdminDetail());
                    Stockadmin guide = new Stockadmin();
                    guide.setId(adminIds.get(adminCombo.getSelectedIndex()));
                    myOrder.setGuide(guide);

                    if (tot != myOrder.getTotalAmount()) {
                        myOrder.setTotalAmount(tot);
                    }
                    if (tot != myOrder.getReduction()) {
                        myOrder.setReduction(dis);
                    }
                    if (taxCheckBox.isSelected() && ToolProperties.CLIENT_GST != 0) {
                        myOrder.setGst(gst);
                    } else {
                        myOrder.setGst(0.0);
                    }
                    if (!vehicleText.getText().trim().isEmpty()) {
                        myOrder.setDispatchOrder(vehicleText.getText().trim());
                    }

                    paid = paid + pay - excesPaid;
                    if (paid != myOrder.getPaid()) {
                        myOrder.setPaid(paid);
                    }
                    if (balLabel.getText().startsWith("Shop")) {
                        myOrder.setShopPaid(bal);
                        myOrder.setPaid(paid - bal);
                        myOrder.setBalance(0.0);
                    } else {
                        myOrder.setBalance(bal);
                    }
                    if (!(adminCombo.getSelectedItem() + "").equals(myOrder.getGuidedBy())) {
                        myOrder.setGuidedBy(adminCombo.getSelectedItem() + "");
                    }

                    // the items deleted from the table leave the order
                    for (Long detId : deletedDetails) {
                        // Deleted rows are looked up as Esalesdetail, the entity that holds
                        // estimate lines.
                        session.delete(session.get(Esalesdetail.class, detId));
                    }
                    int rows = tableModel.getRowCount();
                    for (int i = 0; i < rows; i++) {

                        boolean isUpdate = false;
                        Object detId = tableModel.getValueAt(i, 9);
                        Esalesdetail myDetail;
                        if (detId != null && !detId.toString().isEmpty()) {
                            myDetail = (Esalesdetail) session.get(Esalesdetail.class, (long) detId);
                            isUpdate = true;
                        } else {
                            myDetail = new Esalesdetail();
                        }
                        myDetail.setEsalesorder(myOrder);
                        Productname myProd = (Productname) session.get(Productname.class, (int) tableModel.getValueAt(i, 7));
                        myDetail.setProductname(myProd);

                        double qty = 0;
                        if (tableModel.getValueAt(i, 3) != null && !tableModel.getValueAt(i, 3).toString().isEmpty()) {
                            qty = (double) tableModel.getValueAt(i, 3);
                        }

                        double selPrice = 0;
                        if (tableModel.getValueAt(i, 4) != null && !tableModel.getValueAt(i, 4).toString().isEmpty()) {
                            selPrice = (double) tableModel.getValueAt(i, 4);
                        }

                        double discount = 0;
                        if (tableModel.getValueAt(i, 5) != null && !tableModel.getValueAt(i, 5).toString().isEmpty()) {
                            discount = (double) tableModel.getValueAt(i, 5);
                        }

                        double ret = 0d;
                        if (tableModel.getValueAt(i, 11) != null && !tableModel.getValueAt(i, 11).toString().isEmpty()) {
                            ret = (double) tableModel.getValueAt(i, 11);
                            double tt = (myProd.getTotalQuantity() + ret);
                            myProd.setTotalQuantity(tt);
                        }

                        int gstVal = 0;
                        if (tableModel.getValueAt(i, 13) != null && !tableModel.getValueAt(i, 11).toString().isEmpty()) {
                            gstVal = (int) tableModel.getValueAt(i, 13);
                        }
                        myDetail.setDiscount(discount);
                        myDetail.setQuantity(qty - ret);
                        myDetail.setSerialNo(i);
                        myDetail.setGst(gstVal);
                        myDetail.setSellingCost(selPrice);
                        if(isUpdate){
                            session.merge(myDetail);
                        }else{
                            session.save(myDetail);
                        }
                    }
                    char adjustBal = adjustCheck.isSelected() ? 'Y' : 'F';
                    if (myOrder.getBalance().doubleValue() == 0) {
                        adjustBal = 'F';
                    }
                    boolean isWhole = wholeCheckBox.isSelected();
                    myOrder.setWhole(isWhole?'Y':'F');
                    myOrder.setAdjusted(adjustBal);
                    session.update(myOrder);
                    tx.commit();

                    if (ToolProperties.A4_PRINT) {
                        printReceiptA4Bill(myOrder.getId());
                    }
                    if (ToolProperties.ROLL_PRINT) {
                        printReceiptBill(myOrder.getId());
                    }
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                            "Estimate Order #<b>" + myOrder.getId() + "</b> has been updated",
                            1);
                    tableModel.setNumRows(0);
                    tableModel.fireTableDataChanged();
                    ThreadUtils.sleepSafely(50);
                    // After an estimate save the same panel class is loaded again.
                    TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(OrderViewPanel.class, "Update Sales Order", "basket_1.png", null);

                } catch (HibernateException ex) {
                    HibernateUtil.rollback(tx);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                    return;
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
     * Creates a new confirmation popover anchored to this panel, with a header row of icon, bold
     * title and a close button whose hover and pressed icons differ from its plain one. Callers
     * add their body and show it.
     */
    private void setPopOverSettings(String title, String iconStr) {
        // create pop-over
        confPopOver = new WebPopOver(orderViewPanel);
        confPopOver.setFocusableWindowState(true);
        confPopOver.setMargin(5);
        confPopOver.setLayout(new VerticalFlowLayout());
        WebImage icon = new WebImage(GlobalUse.getIcon(iconStr));
        WebLabel titleLabel = new WebLabel(title, WebLabel.CENTER);
        titleLabel.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        titleLabel.setBoldFont(true);
        // The close button disposes the popover just as No does.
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
     * Styles the contact search field, hooks lookups to its inner text field and places it alone
     * in its container panel.
     */
    private void searchFieldSettings(ButtonTextField comField, JPanel compPanel) {

        comField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        comField.setPreferredSize(new Dimension(30, 28));
        comField.setIconVisible(true);
        comField.setDropDownVisible(false);

        // Child 1 of the ButtonTextField is taken to be its text field; lookups are attached to it
        // rather than to the wrapper.
        JTextField fField = (JTextField) comField.getComponent(1);
        // Every key event runs getCustomerDetails, which resets the form and queries only complete
        // ten-digit numbers.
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
        // Contact text changes also reach editorListener, which recomputes the balance after a
        // lookup may have changed the old balance.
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
     * Looks up an existing customer by the typed contact number. Every call first clears the
     * customer selection, GST number, address and custId; a query only follows when exactly ten
     * characters are typed and they differ from lastNumber. A match selects its place, replaces
     * the name list with that one customer and refreshes the old balance; no match shows a
     * message.
     */
    private void getCustomerDetails(ButtonTextField comField) {

        GlobalUse.closeUserInformationMessage();
        custId = 0;
        String newNumber = comField.getText().trim();
        // Clearing the combos fires their listeners with index -1, which they ignore.
        custPlaceCombo.setSelectedIndex(-1);
        custNameCombo.setSelectedIndex(-1);
        addrText.setText("");
        textAddress.setText("");
        // The old-balance field is zeroed, while its row visibility stays as it was until
        // loadCustDetails runs.
        if (oldBalTextField.isVisible()) {
            oldBalTextField.setDoubleValue(0);
        }

        if (newNumber.length() == 0) { //if last character is deleted
            return;
        }
        // Any length other than ten ends here without a query.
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
            // The text is converted to a Long for an exact match on the stored number, and the
            // first match is used.
            crit.add(Restrictions.eq("contactNo", new Long(newNumber)));
            List resultList = crit.list();
            if (resultList.isEmpty()) {
                GlobalUse.showUserInformationMessage(comField, "Customer detail is not exist", 0);
            } else {
                // The flag silences the place and name listeners while the combos are set here;
                // the finally block clears it.
                isContactType = true;
                Customername cust = (Customername) resultList.get(0);
                custPlaceCombo.setSelectedItem(cust.getPlacename().getPlaceName());
                custNameCombo.removeAllItems();
                // The name combo and custIds are rebuilt with this customer only, so index 0 maps
                // to its id.
                custIds = new ArrayList<>();
                custIds.add(cust.getId());
                custNameCombo.addItem(cust.getName());
                custNameCombo.setSelectedIndex(0);
                textAddress.setText(cust.getAddress());
                addrText.setText(cust.getAboutCust());
                custId = cust.getId();
                // Called without target fields because they were filled above; only the old
                // balance is recomputed.
                loadCustDetails(null, null, null);
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
            return;
        } finally {
            HibernateUtil.close(session);
            isContactType = false;
        }
    }

    /* ####################################################
     ################### Print Bills #################
     ##################################################
     */
    private void printReceiptA4Bill(Long salesId) {


        // Builds the A4 bill as HTML and shows it in a modal print dialog; an empty table builds
        // nothing. builder holds the plain bill, and balBuilder copies it just before the Grant
        // Total row and then adds an old-balance summary. Estimates print builder without payment
        // rows; sales orders print balBuilder when the old-balance row was shown and checked.
        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        
        double finalGST = 0;
        double charge = 0;
        boolean isCharge = false;
        // Scratch field used only to read the balance text as the shop paid amount.
        JTextField shopPaidTextField = new JTextField();

        boolean isOldPay = false;
        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
            isOldPay = true;
        }
        // The taxed layout needs both the tax box checked and a non-zero GST sum in this field.
        double myGst = gstTextField.getDoubleValue();

        JEditorPane jEditorPane = new javax.swing.JEditorPane();
        jEditorPane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        jEditorPane.setEditorKit(kit);

        PrintSettingPage settingPage = new PrintSettingPage();
        settingPage.addStyleSheetA4Property(kit);

        StringBuilder builder = new StringBuilder();
        StringBuilder balBuilder = new StringBuilder();

        // The shop header gets its taxed variant under the same condition.
        builder.append(settingPage.printA4ShopDetailMessage(taxCheckBox.isSelected() && myGst != 0));

        // An id of 0 prints a placeholder number.
        if (salesId == 0) {
            builder.append("Invoice No : <b> ######");
        } else {
            builder.append("Invoice No : <b>");
            if (taxCheckBox.isSelected() && myGst != 0) {
                // Taxed bills add the financial-year text after the padded id: id 42 prints as
                // ID_PREFIX, then 00042, then the year text for the sales date, or for today when
                // no order date is known.
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d" + GlobalUse.getFinancialYear(salesDate != null ? salesDate : new Date()), salesId));
            } else {
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
            }
        }
        builder.append("</b>");
        builder.append("</td>");

        boolean isNew = false;
        if (ws1.isSelected()) {
            isNew = true;
        }
        // Existing-customer data is used when the switch is off and a name is chosen; otherwise
        // the new-customer fields are used if that form was ever built, else the cell is left
        // empty.
        if (!isNew && custNameCombo.getSelectedIndex() != -1) {
            builder.append("<td>Cust Name : ");
            builder.append(custNameCombo.getSelectedItem());
            if (!textAddress.getText().trim().isEmpty()) {
                builder.append("<br>Address: ");
                builder.append(textAddress.getText().trim());
            }
            // A place named others, in any case, is left off the bill.
            if (!custPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                builder.append("<br>Place : ");
                builder.append(custPlaceCombo.getSelectedItem());
            }
            // The customer's GST number prints only on taxed bills, and not when it is blank or
            // reads general.
            if (taxCheckBox.isSelected() && myGst != 0 && !addrText.getText().trim().isEmpty() && !addrText.getText().equalsIgnoreCase("general")) {
                builder.append("<br>Cust GST#: ");
                builder.append(addrText.getText().trim());
            }
        } else if (newCustName != null) {
            builder.append("<td>Cust Name :  ");
            builder.append(newCustName.getText());
            if (!newAddress.getText().trim().isEmpty()) {
                builder.append("<br>Address: ");
                builder.append(newAddress.getText().trim());
            }
            if (!newPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                builder.append("<br>Place : ");
                builder.append(newPlaceCombo.getSelectedItem());
            }
            if (taxCheckBox.isSelected() && myGst != 0 && !newAddrText.getText().trim().isEmpty()) {
                builder.append("<br>Cust GST#: ");
                builder.append(newAddrText.getText().trim());
            }
        } else {
            builder.append("<td>");
        }
        if (!vehicleText.getText().trim().isEmpty()) {
            builder.append("<br>Vehicle Detail: ");
            builder.append(vehicleText.getText().trim());
        }
        // Id 0 reads as an estimate; otherwise isEstimate chooses between updated estimate and
        // update order.
        if (salesId == 0) {
            builder.append("<br>Order Type : Estimate Order");
        } else if (isEstimate) {
            builder.append("<br>Order Type : Updated Estimate Order");
        } else {
            builder.append("<br>Order Type : Update Order");
        }
        builder.append("<br>");
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The saved order date is printed when known; otherwise the current time from GlobalUse is
        // printed as the print date.
        if (salesDate != null) {
            builder.append("Sales Date : ");
            builder.append(simpleformat.format(salesDate));
        } else {
            builder.append("Print Date : ");
            builder.append(simpleformat.format(GlobalUse.getDateTime()));
        }

        builder.append("</td>");

        builder.append("</tr> </table>");
        
        // An empty discount field counts as 0; a non-zero discount adds the Unit Discount column
        // to header and rows.
        String reductionText = disTextField.getText().trim();
        double reduction;
        if (reductionText.length() == 0) {
            reduction = 0;
        } else {
            reduction = Double.parseDouble(reductionText);
        }
        boolean isDiscount = reduction != 0;

        //table
        builder.append("<div id=\"content\"> <table id=\"mstab\">");
        // Taxed bills add GST percent and GST amount columns, but only under a GST setup.
        if (taxCheckBox.isSelected() && myGst != 0) {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>Unit</strong></td>"
                    + "<td align=RIGHT width=\"33px\"><strong>Ordered</strong></td>"
                    + "<td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> "
                    + (isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>" : "")
                    + (ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>GST(%)</strong></td>" : "")
                    + (ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"30px\"><strong>GST(Rs)</strong></td>" : "")
                    + (ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>Total</strong></td></tr>" : "</tr>"));
        } else {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>Unit</strong></td>"
                    + "<td align=RIGHT width=\"33px\"><strong>Ordered</strong></td>"
                    + "<td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> "
                    + (isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>" : "")
                    + " <td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        }
        // Money prints with two decimals and quantities with three, through formatted fields used
        // only as converters.
        DecimalFormat format = new DecimalFormat("0.00");
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));
        double myTotOrd = 0d;

        // Rows alternate odd and even classes for the stylesheet, and each begins with company and
        // product name joined by ::.
        for (int row = 0; row < rowSize; row++) {
            if (row % 2 == 0) {
                builder.append("<tr class=\"odd\"><td>");
            } else {
                builder.append("<tr class=\"even\"><td>");
            }
            builder.append(tableModel.getValueAt(row, 10));
            builder.append("<b>::</b>");
            builder.append(tableModel.getValueAt(row, 1));
            builder.append("</td><td align=LEFT>");
            builder.append(tableModel.getValueAt(row, 14));
            builder.append("</td><td align=LEFT>");
            builder.append(tableModel.getValueAt(row, 2));
            builder.append("</td><td align=RIGHT>");

            String orderQty = tableModel.getValueAt(row, 3) == null ? "" : tableModel.getValueAt(row, 3).toString();
            String returnQty = tableModel.getValueAt(row, 11) == null ? "" : tableModel.getValueAt(row, 11).toString();
            double qty, retQty;
            if (orderQty.length() == 0) {
                qty = 0;
            } else {
                qty = new Double(orderQty);
            }
            qtyValue.setDoubleValue(qty);

            // A return is shown by printing the net quantity and, beneath it, the ordered quantity
            // struck through. Example: 10 ordered and 2 returned print 8.000 over a struck 10.000.
            if (returnQty.length() == 0) {
                retQty = 0;
            } else {
                retQty = new Double(returnQty);
                builder.append("<small>");
                qtyValue.setDoubleValue(qty - retQty);
            }
            // The footer's quantity sums net quantities, so the row above counts as 8.
            myTotOrd += qtyValue.getDoubleValue();
            builder.append(qtyValue.getText());
            if (retQty != 0) {
                builder.append("</small>");
                builder.append("<br><strike><small><sub>");
                qtyValue.setDoubleValue(qty);
                builder.append(qtyValue.getText());
                builder.append("</small></sub></strike>");
            }

            builder.append("</td><td align=RIGHT>");
            printValue.setDoubleValue(Double.parseDouble(tableModel.getValueAt(row, 4) + ""));
            builder.append(printValue.getText());
            builder.append("</td><td align=RIGHT>");

            if (isDiscount) {
                printValue.setDoubleValue(Double.parseDouble(tableModel.getValueAt(row, 5) + ""));
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
            }

            // Taxed rows print GST percent, GST amount and line total; untaxed rows print the line
            // total only.
            if (taxCheckBox.isSelected() && myGst != 0) {
                builder.append(tableModel.getValueAt(row, 13));
                builder.append("</td><td align=RIGHT>");
                Double gstTot = Double.parseDouble(tableModel.getValueAt(row, 12) + "");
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

        //footer details
        builder.append("<table class=\"msBill\">");
        builder.append("<tr><td id=\"item\">Total Items: <b>");
        builder.append(tableModel.getRowCount());
        qtyValue.setDoubleValue(myTotOrd);
        builder.append("</b>&nbsp;("). append(qtyValue.getText()).append(")");
        // The GST total is split evenly into CGST and SGST: 162.00 prints as 81.00 each.
        if (ToolProperties.CLIENT_GST != 0) {
            finalGST = gstTextField.getDoubleValue();
            if (taxCheckBox.isSelected() && myGst != 0) {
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
        builder.append("<td><table id=\"msBil\"><tr><td align=RIGHT><strong>Total Rs</strong></td><td align=RIGHT><strong>");

        double total = totTextField.getDoubleValue();
        printValue.setDoubleValue(total);
        builder.append(printValue.getText());
        builder.append("</strong></td></tr>");

        double adjusBal = 0d;
        // An adjusted non-zero balance is listed and deducted: a total of 1000.00 with 150.00
        // adjusted shows an adjusted total of 850.00.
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

        // DISCOUNT_MESSAGE is a shared static value; an adjusted amount replaces it with discount
        // plus adjustment, so 50.00 and 30.00 give a saving of 80.00.
        if (reduction != 0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction) + "</strong>";
        }
        if (adjusBal != 0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction + adjusBal) + "</strong>";
        }

        // balBuilder copies the bill up to here, so the old-balance version replaces everything
        // from Grant Total down.
        balBuilder.append(builder.toString());

        // charge stays 0 in this method, so grand total is total minus discount minus adjustment:
        // 1000 - 50 - 0 = 950.
        double grantTotal = (total + charge - reduction - adjusBal);
        if (reduction != 0.0) {
            builder.append("<tr><td align=RIGHT><strong>");
            builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");

            printValue.setDoubleValue(grantTotal);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }

        double paid = 0d;
        double shopPay = 0d;
        // Estimates print no payment rows.
        if (!isEstimate) {
            builder.append("<tr><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");

            printValue.setDoubleValue(grantTotal);

            String repayText = payTextField.getText().trim();
            double repay;
            if (repayText.length() == 0) {
                repay = 0;
            } else {
                repay = new Double(repayText);
            }

            // Amount paid is paid plus re-pay, with an empty paid field counting as 0.
            String paidText = paidTextField.getText().trim();
            if (paidText.length() == 0) {
                paid = repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            } else {
                paid = new Double(paidText);
                paid = paid + repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }

            // Money moved to older orders is taken off before comparing with this bill's grand
            // total.
            paid = paid - myBalPaid;

            // With Shop Pay showing, the balance field's text is printed as Shop Paid.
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

            // Three outcomes: paid equal to the grand total prints Nil, paid short prints the
            // shortfall, and overpaid prints a Shop Balance only for the part Shop Paid does not
            // cover.
            if (grantTotal == paid) {
                builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            } else if (grantTotal > paid) {
                builder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(grantTotal - paid);
                builder.append(printValue.getText());
            } else {
                // Example: grand total 950, paid 1000 and shop paid 50 leave nothing and print
                // Nil; with shop paid 30 a Shop Balance of 20 prints.
                if ((paid - grantTotal) == shopPay) {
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
        }
        builder.append("</strong></td></tr>");
        builder.append("</table></td></tr></table>");
        
        // The old-balance summary adds the old balance to the sub total and the moved amount back
        // to the paid figure. Example: sub total 950, old balance 200, paid 1100 of which 150
        // moved: grand total 1150, amount paid 1100, balance 50.
        if (!isEstimate && isOldPay) {
            double myLastBal = myOldBal - myBalPaid;
            double subTot = total + charge - reduction - adjusBal;
            if (reduction != 0.0) {
                balBuilder.append("<tr><td align=RIGHT><strong>Sub Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(subTot);
                balBuilder.append(printValue.getText());
                balBuilder.append("</strong></td></tr>");
            }

            balBuilder.append("<tr><td align=RIGHT><strong>Old Balance Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(myOldBal);
            balBuilder.append(printValue.getText());
            balBuilder.append("</strong></td></tr>");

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

            // When the shop paid anything back the balance is Nil; otherwise it is Nil if the old
            // balance was fully covered, else grand total minus amount paid.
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
                if (myLastBal == 0) {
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

        Document doc = kit.createDefaultDocument();
        jEditorPane.setDocument(doc);
        // Estimates always print the plain bill; sales orders print the old-balance version only
        // when that row was applied.
        if (isEstimate) {
            jEditorPane.setText(builder.toString());
        } else {
            jEditorPane.setText(isOldPay ? balBuilder.toString() : builder.toString());
        }
        // The modal dialog opens near the table and blocks until it is closed.
        BillPrintDialog dialog = new BillPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, jEditorPane);
        dialog.setLocationRelativeTo(myTable.getParent());
        dialog.setVisible(true);
    }

    /**
     * Roll-paper version of the A4 bill, with the same rules for numbering, customer block,
     * quantities, discount, adjustment, payments and old-balance summary, laid out in narrower
     * footer rows. Differences: no placeholder number for id 0, taxed rows show GST percent but
     * not the GST amount, Billed By sits below the totals, and a setup without GST adds a
     * GST-included note.
     */
    private void printReceiptBill(Long salesId) {

        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }

        JTextField shopPaidTextField = new JTextField();
        double finalGST = 0;
        double charge = 0;
        boolean isOldPay = false;
        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
            isOldPay = true;
        }
        double myGst = gstTextField.getDoubleValue();

        JEditorPane rollPane = new JEditorPane();
        rollPane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        rollPane.setEditorKit(kit);

        PrintSettingPage settingPage = new PrintSettingPage();
        settingPage.addStyleSheetProperty(kit);

        StringBuilder builder = new StringBuilder();
        StringBuilder balBuilder = new StringBuilder();

        // The roll header variant takes the same taxed flag.
        builder.append(settingPage.printShopDetailMessage(taxCheckBox.isSelected() && myGst != 0));
        
        builder.append("<br><br>");
        builder.append("Bill No : <b>");

        // Numbering matches the A4 bill; an id of 0 prints as 00000.
        if (taxCheckBox.isSelected() && myGst != 0) {
            builder.append(String.format(ToolProperties.ID_PREFIX + "%05d" + GlobalUse.getFinancialYear(salesDate != null ? salesDate : new Date()), salesId));
        } else {
            builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
        }

        builder.append("</b>");
        if (salesId == 0) {
            builder.append("<br>Order Type : Estimated Order");
        } else if (isEstimate) {
            builder.append("<br>Order Type : Update Estimate Order");
        } else {
            builder.append("<br>Order Type : Update Order");
        }
        builder.append("<br>");
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        if (salesDate != null) {
            builder.append("Sales Date : ");
            builder.append(simpleformat.format(salesDate));
        } else {
            builder.append("Print Date : ");
            builder.append(simpleformat.format(GlobalUse.getDateTime()));
        }
        
        builder.append("<br>");

        boolean isNew = false;
        if (ws1.isSelected()) {
            isNew = true;
        }
        // Customer block rules match the A4 bill, but nothing is written when neither branch
        // applies.
        if (!isNew && custNameCombo.getSelectedIndex() != -1) {
            builder.append("<br>Cust Name : ");
            builder.append(custNameCombo.getSelectedItem());
            if (!textAddress.getText().trim().isEmpty()) {
                builder.append("<br>Address: ");
                builder.append(textAddress.getText().trim());
            }
            if (!custPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                builder.append("<br>Place : ");
                builder.append(custPlaceCombo.getSelectedItem());
            }
            if (taxCheckBox.isSelected() && myGst != 0 && !addrText.getText().equalsIgnoreCase("general") && !addrText.getText().trim().isEmpty()) {
                builder.append("<br>Cust GST#: ");
                builder.append(addrText.getText().trim());
            }
        } else if (newCustName != null) {
            builder.append("<br>Cust Name :  ");
            builder.append(newCustName.getText());
            if (!newAddress.getText().trim().isEmpty()) {
                builder.append("<br>Address: ");
                builder.append(newAddress.getText().trim());
            }
            if (!newPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                builder.append("<br>Place : ");
                builder.append(newPlaceCombo.getSelectedItem());
            }
            if (taxCheckBox.isSelected() && myGst != 0 && !newAddrText.getText().trim().isEmpty()) {
                builder.append("<br>Cust GST#: ");
                builder.append(newAddrText.getText().trim());
            }
        }
        if (!vehicleText.getText().trim().isEmpty()) {
            builder.append("<br>Vehicle Detail: ");
            builder.append(vehicleText.getText().trim());
        }
        String reductionText = disTextField.getText().trim();
        double reduction;
        if (reductionText.length() == 0) {
            reduction = 0;
        } else {
            reduction = Double.parseDouble(reductionText);
        }
        boolean isDiscount = reduction != 0;
        builder.append("</p> </td>");
        builder.append("</tr> </table>");
        builder.append("<div id=\"content\"><hr> <table>");
        //table
        if (taxCheckBox.isSelected() && myGst != 0) {
            // Taxed headers add one GST percent column before Total.
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"40px\"><strong>Description</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>"
                    + "<td width=\"30px\"><strong>Unit</strong></td>"
                    + "<td align=RIGHT width=\"25px\"><strong>Order</strong></td>"
                    + "<td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td>"
                    + (isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : "")
                    + (ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"17px\"><strong>GST</strong></td>" : "")
                    + "<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        } else {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Description</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>"
                    + "<td width=\"33px\"><strong>Unit</strong></td>"
                    + "<td align=RIGHT width=\"27px\"><strong>Order</strong></td>"
                    + "<td align=RIGHT width=\"30px\"><strong>Unit Price</strong></td>"
                    + (isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : "")
                    + "<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        }
        DecimalFormat format = new DecimalFormat("0.00");
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

        double myTotOrd = 0d;
        // Quantity cells use a small Tahoma span; return display works as on the A4 bill.
        for (int row = 0; row < rowSize; row++) {
            if (row % 2 == 0) {
                builder.append("<tr class=\"odd\"><td id=\"item\">");
            } else {
                builder.append("<tr class=\"even\"><td id=\"item\">");
            }
            builder.append(tableModel.getValueAt(row, 10));
            builder.append("<b>::</b>");
            builder.append(tableModel.getValueAt(row, 1));
            builder.append("</td><td id=\"item\" align=LEFT>");
            builder.append(tableModel.getValueAt(row, 14));
            builder.append("</td><td id=\"item\" align=LEFT>");
            builder.append(tableModel.getValueAt(row, 2));
            builder.append("</td><td align=RIGHT><span style=\"font-family:Tahoma; font-size:5.2px;\">");

            String orderQty = tableModel.getValueAt(row, 3) == null ? "" : tableModel.getValueAt(row, 3).toString();
            String returnQty = tableModel.getValueAt(row, 11) == null ? "" : tableModel.getValueAt(row, 11).toString();
            double qty, retQty;
            if (orderQty.length() == 0) {
                qty = 0;
            } else {
                qty = new Double(orderQty);
            }
            qtyValue.setDoubleValue(qty);

            if (returnQty.length() == 0) {
                retQty = 0;
            } else {
                retQty = new Double(returnQty);
                builder.append("<small>");
                qtyValue.setDoubleValue(qty-retQty);
            }
            myTotOrd += qtyValue.getDoubleValue();
            builder.append(qtyValue.getText());
            if (retQty != 0) {
                builder.append("</small>");
                builder.append("<br><strike><small><sub>");
                qtyValue.setDoubleValue(qty);
                builder.append(qtyValue.getText());
                builder.append("</small></sub></strike>");
            }

            builder.append("</span></td><td id=\"item\" align=RIGHT>");
            printValue.setDoubleValue(Double.parseDouble(tableModel.getValueAt(row, 4) + ""));
            builder.append(printValue.getText());
            builder.append("</td><td id=\"item\" align=RIGHT>");

            if (isDiscount) {
                printValue.setDoubleValue(Double.parseDouble(tableModel.getValueAt(row, 5) + ""));
                builder.append(printValue.getText());
                builder.append("</td><td id=\"item\" align=RIGHT>");
            }
            if (taxCheckBox.isSelected() && myGst != 0) {
                builder.append(tableModel.getValueAt(row, 13));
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

        //footer details
        builder.append("<hr>");
        builder.append("<table>");
        builder.append("<tr><td>Items: <b>");
        builder.append(tableModel.getRowCount());
        qtyValue.setDoubleValue(myTotOrd);
        builder.append("</b>&nbsp;("). append(qtyValue.getText()).append(")");

        // Only the GST total prints here, without the CGST and SGST split.
        if (ToolProperties.CLIENT_GST != 0) {
            finalGST = gstTextField.getDoubleValue();

            if (taxCheckBox.isSelected() && myGst != 0) {
                builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\"><strong>");
                builder.append(String.format("GST Rs %9.2f", finalGST));
                builder.append("</strong></span></td>");
            }
        } else {
            // Without a GST setup, a small note is printed instead.
            builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\">*GST included</span></td>");
        }
        builder.append("<td></td><td align=RIGHT><strong>Total Rs</strong></td><td align=RIGHT><strong>");

        double total = totTextField.getDoubleValue();
        printValue.setDoubleValue(total);
        builder.append(printValue.getText());
        builder.append("</strong></td></tr>");

        double adjusBal = 0d;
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
        if (adjusBal != 0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction + adjusBal) + "</strong>";
        }

        // Snapshot point for the old-balance version, as on the A4 bill.
        balBuilder.append(builder.toString());

        double grantTotal = (total + charge - reduction - adjusBal);
        if (reduction != 0.0) {
            builder.append("<tr><td></td><td></td><td align=RIGHT><strong>");
            builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");

            printValue.setDoubleValue(grantTotal);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }

        // Billed By shares its row with Amount Paid, or ends the row on estimates.
        builder.append("<tr><td>Billed By : ");
        builder.append(adminCombo.getSelectedItem().toString()).append("</td>");

        double paid = 0d;
        double shopPay = 0d;
        if (!isEstimate) {
            builder.append("<td></td><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");

            printValue.setDoubleValue(grantTotal);

            String repayText = payTextField.getText().trim();
            double repay;
            if (repayText.length() == 0) {
                repay = 0;
            } else {
                repay = new Double(repayText);
            }

            String paidText = paidTextField.getText().trim();
            if (paidText.length() == 0) {
                paid = repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            } else {
                paid = new Double(paidText);
                paid = paid + repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }

            // As on the A4 bill, moved money is excluded from paid before the balance rows.
            paid = paid - myBalPaid;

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

            if (grantTotal == paid) {
                builder.append("<tr><td>");
                builder.append("</td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            } else if (grantTotal > paid) {
                builder.append("<tr><td>");
                builder.append("</td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(grantTotal - paid);
                builder.append(printValue.getText());
            } else {
                if ((paid - grantTotal) == shopPay) {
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
        }
        builder.append("</strong></td></tr>");
        builder.append("</table>");
        
        if (!isEstimate && isOldPay) {
            double myLastBal = myOldBal - myBalPaid;
            double subTot = total + charge - reduction - adjusBal;
            if (reduction != 0.0) {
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
            double totPaid = paid + myBalPaid;

            balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>");
            balBuilder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");

            printValue.setDoubleValue(gnTotal);
            balBuilder.append(printValue.getText());
            balBuilder.append("</strong></td></tr>");

            // The old-balance version prints its own Billed By row, since the snapshot was taken
            // before that row.
            balBuilder.append("<tr><td>Billed By : ");
            balBuilder.append(adminCombo.getSelectedItem().toString()).append("</td>");

            balBuilder.append("<td></td><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(totPaid);
            balBuilder.append(printValue.getText());
            balBuilder.append("</strong></td></tr>");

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
            // The footer's second flag is true for roll bills and false for A4 bills.
            balBuilder.append(new PrintSettingPage().printFooterMessage(false, true));
        } else {
            builder.append(new PrintSettingPage().printFooterMessage(false, true));
        }

        Document doc = kit.createDefaultDocument();
        rollPane.setDocument(doc);
        if (isEstimate) {
            rollPane.setText(builder.toString());
        } else {
            rollPane.setText(isOldPay ? balBuilder.toString() : builder.toString());
        }

        // The roll dialog is modal and centred on the home frame.
        BillRollPrintDialog dialog = new BillRollPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, rollPane);
        dialog.setLocationRelativeTo(TilesAppHomeFrame.STOCK_HOME_FRAME);
        dialog.setVisible(true);
    }

    /**
     * Writes the stock quantities collected in clearStock back to their products in one
     * transaction, setting each product's total to the stored value rather than adding to it. An
     * empty map does nothing, and a Hibernate failure rolls back every change.
     */
    protected void clearMyStock() {

        if (!clearStock.isEmpty()) {

            Session session = null;
            Transaction tx = null;
            try {
                session = HibernateUtil.getSession();
                tx = session.beginTransaction();

                Set mySet = clearStock.keySet();
                Iterator itr = mySet.iterator();
                while (itr.hasNext()) {
                    int productId = (int) itr.next();
                    Productname myProd = (Productname) session.get(Productname.class, productId);
                    // The products are persistent in this session, so commit flushes the changed
                    // quantities without an explicit update call.
                    myProd.setTotalQuantity(clearStock.get(productId));
                }
                tx.commit();
            } catch (HibernateException ex) {
                HibernateUtil.rollback(tx);
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                return;
            } finally {
                HibernateUtil.close(session);
            }
        }
    }

}
