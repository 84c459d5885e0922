/*
 * Runs a quick point-of-sale screen: a toolbar on top, a scrollable grid of order rows, and below
 * it a customer form beside a totals and payment form. Each row's fields sit in parallel lists
 * indexed by the row's creation index. Document listeners on quantity, price, discount and GST
 * recompute the row total. updateTotal() then sums every visible row into the summary fields, and
 * updatePrice() derives the payment and the balance. Saving an estimate or a sales order runs one
 * Hibernate transaction that may create the customer, settles old balances (sales only), writes
 * the order and a detail per filled row, and reduces stock when stock check is on. It then prints
 * A4 and/or roll receipts and reloads a fresh panel. Rows are read by fixed child positions (0
 * action/code/name, 1 HSN, 2 unit, 3 ordered, 4 unit price, 5 discount, 6 GST, 7 total), so the
 * order built in addNewProductGrp() must not change.
 */
package tile.app.ui;

import com.alee.extended.button.WebSwitch;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextArea;
import com.alee.laf.text.WebTextField;

import org.netbeans.validation.api.Problem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import valbezo.app.component.MyPanel;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebTextField;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.softsmithy.lib.swing.JDoubleField;
import org.softsmithy.lib.swing.text.DoubleFormatter;
import org.softsmithy.lib.swing.text.DoubleFormatterFactory;
import org.japura.gui.ButtonTextField;
import org.netbeans.validation.api.ui.ValidationUI;
import org.japura.gui.DropDownFilteredList;
import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.panel.WebButtonGroup;
import com.alee.extended.window.PopOverDirection;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.toolbar.WebToolBar;
import com.alee.utils.ThreadUtils;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Date;
import javax.swing.JComponent;
import javax.swing.JLabel;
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
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import valbezo.app.component.MyDoubleField;
import tile.app.renderer.ComboRenderer;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.SingleAlignPanel;
import com.alee.laf.label.WebLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import valbezo.app.util.DelayedDocumentListener;
import tile.app.pgms.SelectItemMenuListener;
import com.alee.laf.combobox.WebComboBox;
import java.util.List;
import java.util.Set;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import tile.app.entity.Salesorder;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;
import javax.swing.JOptionPane;
import org.netbeans.validation.api.ui.GroupValidator;
import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.ValidatorUtils;
import java.util.LinkedHashSet;
import javax.swing.JScrollBar;
import com.alee.extended.image.WebImage;
import com.alee.laf.button.WebButton;
import javax.swing.Icon;
import javax.swing.JButton;
import tile.app.entity.Salesdetail;
import java.text.SimpleDateFormat;
import javax.swing.JEditorPane;
import javax.swing.text.Document;
import valbezo.app.component.MyHTMLEditorKit;
import tile.app.pgms.PrintSettingPage;

/**
 * Each instance serves one order. After a successful save the home frame loads a fresh
 * QuickSalePanel, so lastInd, myBalPaid and the per-row lists start empty for every order.
 */
@SuppressWarnings("serial")
public class QuickSalePanel extends JPanel {

    /**
     * Product code field of each row. This and the other p* lists below are parallel: entry i
     * belongs to the row created with index i. Rows removed from rowGrps keep their entries here,
     * so creation indexes stay valid, while a row's position in rowGrps can differ from its
     * creation index after deletions.
     */
    private final ArrayList<MyWebTextField> pCodes = new ArrayList<>();
    /**
     * Product name fields per row. A valid lookup shows text of the form name :: company, which
     * equals an entry of prodNames.
     */
    private final ArrayList<MyWebTextField> pNames = new ArrayList<>();
    /**
     * Read-only HSN text per row, filled from the selected product.
     */
    private final ArrayList<WebTextField> pHSNs = new ArrayList<>();
    /**
     * Row number labels. resetAction() writes each visible row's 1-based number as the text and
     * its 0-based position in rowGrps as the component name; rebuildGpanel() reads that name to
     * find the row to remove.
     */
    private final ArrayList<WebTextField> pIndexes = new ArrayList<>();
    /**
     * Add or delete button per row. Its component name, 'add' or 'remove', decides what a click
     * does. resetAction() rewrites these names so that only the last visible row adds.
     */
    private final ArrayList<MyWebButton> pActions = new ArrayList<>();
    /**
     * Stock update buttons per row. Each opens a popover that writes a new absolute stock quantity
     * for the row's product.
     */
    private final ArrayList<MyWebButton> pEdit = new ArrayList<>();
    /**
     * Read-only row totals. Each is always quantity times unit price, with two decimals;
     * updateTotal() sums discount and GST separately.
     */
    private final ArrayList<JNumberEntryField<Double>> pTotals = new ArrayList<>();
    /**
     * Unit prices. They cannot be typed and are set from the product's price per quantity when a
     * product is looked up.
     */
    private final ArrayList<JNumberEntryField<Double>> pRates = new ArrayList<>();
    /**
     * Per-unit discounts. They start as the product price minus its retail or wholesale price and
     * remain editable.
     */
    private final ArrayList<JNumberEntryField<Double>> pDiscounts = new ArrayList<>();
    /**
     * Integer GST percentages per row, copied from the product on lookup.
     */
    private final ArrayList<JNumberEntryField<Integer>> pGsts = new ArrayList<>();
    /**
     * Ordered quantities per row. settingTotal() sets their precision and range validator from the
     * product's measure type.
     */
    private final ArrayList<JNumberEntryField<Double>> pOrdered = new ArrayList<>();
    /**
     * Retail prices per row, 0.00 until a product is chosen. The wholesale box uses them, together
     * with pWhole, when it recomputes discounts.
     */
    private final ArrayList<Double> pRetail = new ArrayList<>();
    private final ArrayList<Double> pWhole = new ArrayList<>();
    /**
     * Unit fields. The text is the measure type name and the component name holds the product id
     * as a string. An empty or null name marks a row without a product, which both save loops and
     * the stock popover skip.
     */
    private final ArrayList<WebTextField> pUnits = new ArrayList<>();

    /**
     * Visible order rows in display order. An index here is the on-screen position, not the
     * creation index used by the p* lists.
     */
    protected ArrayList<GroupPanel> rowGrps = new ArrayList<>();
    private final JScrollPane scrollPane = new JScrollPane();
    /**
     * Column heading row. Its component 3 is the Order heading, which is the anchor for the 'Enter
     * atleast one order value' message.
     */
    private GroupPanel headPanel;
    /**
     * Product ids in the same order as prodNames and prodCodes, so a position found in either list
     * maps to an id here.
     */
    private ArrayList<Integer> productIds;
    /**
     * Autocomplete helpers. Each new row replaces them with lists bound to that row's fields, so
     * they always refer to the most recently added row.
     */
    private DropDownFilteredList pNameList;
    private DropDownFilteredList pCodeList;
    /**
     * Display names of the form 'name :: company' and product codes, in productName order, filled
     * once by loadProducts().
     */
    private final ArrayList<String> prodNames = new ArrayList<>();
    private final ArrayList<String> prodCodes = new ArrayList<>();
    /**
     * Last name and code text that updateProductDetails() acted on. The same text again is ignored
     * until clearFieldText() resets both to empty.
     */
    private String lastName = "";
    private String lastCode = "";
    /**
     * Creation index for the next row. addNewProduct() uses it for every parallel list and then
     * increments it.
     */
    private int lastInd;
    /**
     * Order-wide validation group. It holds each row's stock, reduction and unique-product groups,
     * its GST field and quantity validators, plus the new-customer validators once that form
     * exists.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    /**
     * Shared UI for the row groups. It shows nothing, so problems surface only through
     * performValidation() results that the buttons and lookups check.
     */
    private ValidationUI validationUI;
    /**
     * Lower-cased toString() of prodNames and prodCodes, e.g. '[tile a :: co x, tile b :: co y]'.
     * It is searched by substring to tell whether typed text occurs anywhere in the product list.
     */
    private final StringBuilder nameList = new StringBuilder();
    private final StringBuilder codeList = new StringBuilder();
    /**
     * Customer type switch shown beside 'Existing Customer'. When it is selected, the new-customer
     * form is shown and is used for validation and saving; otherwise the existing-customer form is
     * used.
     */
    private final WebSwitch ws1 = new WebSwitch();
    private GroupPanel catPanel;
    /**
     * Customer names for the chosen place, kept at the same positions as custIds.
     */
    private MyWebComboBox custNameCombo;
    private MyWebComboBox custPlaceCombo;
    /**
     * Staff who guided the sale, kept at the same positions as adminIds and preselected to the
     * logged-in admin.
     */
    private MyWebComboBox adminCombo;
    /**
     * Payment type names loaded in ascending id order. Saving stores the selected position plus 1
     * as the type id.
     */
    private MyWebComboBox payModCombo;
    /**
     * Place list of the new-customer form. Its positions map to ids through placeIds.
     */
    protected MyWebComboBox newPlaceCombo;
    private GroupPanel oldCustPanel;
    private GroupPanel newCustPanel;
    /**
     * Old balance row. Its visibility is the flag that the price, save and print code read to
     * decide whether the customer has unsettled earlier balances.
     */
    private GroupPanel oldBalPanel;
    /**
     * Walk-in option. Orders then use customer id 0, and customer validation problems are ignored
     * at save time.
     */
    private final MyWebCheckBox walkCheckBox = new MyWebCheckBox();
    /**
     * Set while a contact lookup fills the place and name combos, so their action listeners
     * neither reload names nor clear fields mid-fill.
     */
    private boolean isContactType;
    /**
     * Contact search field of the existing-customer form. Text of exactly 10 characters looks up
     * the customer.
     */
    private ButtonTextField oldContText;
    private WebPanel oldContPanel;
    private String lastNumber;
    /**
     * Read-only field labelled GST #. It is filled from the customer's aboutCust value and printed
     * as Cust GST# when GST is shown.
     */
    private MyTextEntryField addrText;
    /**
     * Customer ids at the same positions as custNameCombo entries. Both loadCustNames() and a
     * contact lookup reassign it.
     */
    private ArrayList<Integer> custIds;
    /**
     * Staff ids at the same positions as adminCombo entries.
     */
    private ArrayList<Integer> adminIds;
    /**
     * Adjust Balance flag. Saves store 'Y' only when the saved balance is non-zero, and receipts
     * show the balance as Balance Adjust taken off the total.
     */
    private MyWebCheckBox adjustCheck;
    /**
     * When visible and selected, any overpayment is applied first to the customer's old balance.
     */
    private MyWebCheckBox oldBalCheckBox;
    /**
     * Auto payment. While selected, updatePrice() sets the paid amount to total minus discount.
     */
    private MyWebCheckBox autoPayCheck;
    /**
     * Stock check. While selected, StockValidator limits quantities to the known stock, zero-stock
     * products start at quantity 0, and saves reduce product stock.
     */
    private MyWebCheckBox stockCheck;
    /**
     * Id of the selected existing customer. It comes from custIds or from a contact lookup, and is
     * reset to 0 whenever the contact field is processed.
     */
    private int custId = 0;
    /**
     * Read-only summary fields. Total is the sum of row totals, discount is the sum of quantity
     * times unit discount, and GST is the computed tax; payment and balance follow from these.
     */
    private JDoubleField totTextField;
    private JDoubleField disTextField;
    /**
     * Amount paid. Both typed values and auto payment feed updatePrice().
     */
    private JDoubleField payTextField;
    /**
     * Balance amount whose meaning follows balLabel: money the customer owes under 'Balance Rs',
     * or change owed by the shop under 'Shop Pay'.
     */
    private JDoubleField balTextField;
    /**
     * Old balance left after this payment is applied.
     */
    private JDoubleField oldBalTextField;
    private JDoubleField gstTextField;
    /**
     * New-customer inputs. They are created on the first switch to the new-customer form and are
     * null before that.
     */
    private MyTextEntryField newCustName;
    private MyTextEntryField newAddrText;
    /**
     * Contact number of a new customer. When not empty it is parsed as a long on save.
     */
    private JNumberEntryField<BigInteger> newContText;
    /**
     * Place ids from the most recent loadPlace() call, in placeName order. They match the
     * positions of whichever place combo was filled last.
     */
    private ArrayList<Short> placeIds;
    /**
     * Sum of the balances of the customer's sales orders not marked adjusted, as loaded by
     * loadCustDetails().
     */
    private double myOldBal;
    /**
     * Part of an overpayment applied to old orders during the last sales save. The print methods
     * subtract it from the amount paid for this order.
     */
    private double myBalPaid;
    /**
     * Its text, 'Balance Rs' or 'Shop Pay', is state that the save and print code test to decide
     * who owes the balance.
     */
    private MyWebLabel balLabel;
    private MyWebTextField vehicleText;
    private MyWebButton submitBtn;
    /**
     * Dispatch date, required by both save paths.
     */
    private MyWebDateField dateField;
    /**
     * Reference to this panel. It is passed to the add forms and used as the confirmation
     * popover's owner.
     */
    private QuickSalePanel orderViewPanel;
    /**
     * Confirmation popover, recreated by setPopOverSettings() for each save attempt.
     */
    private WebPopOver confPopOver;
    /**
     * GST flag. When selected and GST is enabled for the client, the order stores the computed GST
     * and receipts show GST columns and year-suffixed numbering.
     */
    private final MyWebCheckBox taxCheckBox = new MyWebCheckBox();
    private final SwingValidationGroup validationGroup = SwingValidationGroup.create();
    private final SwingValidationGroup oldPanelValidationGroup = SwingValidationGroup.create();
    private final HashMap<Integer, Double> clearStock = new HashMap<>();
    /**
     * Stock quantity per creation index, 0.0 until a product is chosen. StockValidator,
     * settingTotal() and the stock popover read it.
     */
    private final HashMap<Integer, Double> pgStock = new HashMap<>();
    /**
     * True for estimates. The print methods then label the order as estimated and omit the payment
     * lines.
     */
    private boolean isEstimate = false;
    /**
     * Add-item popover from showPopup(). It is disposed before other popovers open.
     */
    private MyWebPopOver popOver;
    /**
     * Address or stock popover; the code closes an open one before creating the next, so only one
     * exists at a time.
     */
    private WebPopOver pOver;
    /**
     * Editable address of the existing customer. Non-empty text is written to the customer record
     * when an order is saved.
     */
    private WebTextArea textAddress;
    /**
     * Address of the new customer, saved only when not empty.
     */
    private WebTextArea newAddress;
    /**
     * Wholesale pricing. When selected, discounts use the wholesale price, otherwise the retail
     * price, and orders store 'Y' in whole.
     */
    private final MyWebCheckBox wholeCheckBox = new MyWebCheckBox();
    // Recalculates the price summary whenever an edited field changes
    private final DocumentListener editorListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
            QuickSalePanel.this.updatePriceDetails();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            QuickSalePanel.this.updatePriceDetails();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            QuickSalePanel.this.updatePriceDetails();
        }
    };
    /**
     * Placeholder containers from initComponents(). Later methods replace their layout and
     * contents.
     */
    private JPanel custInfoPanel;
    private JPanel orderInfoPanel;
    private JPanel orderPanel;
    private JToolBar toolBar;

    public QuickSalePanel() {
        // initComponents() must run first because defaultSettings() fills the containers it
        // creates.
        initComponents();
        defaultSettings();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Builds the outer layout: the toolbar at a fixed height of 44 on top, the growing order
        // grid below it, then customer and order information side by side at the bottom.
        toolBar = new MyWebToolBar();
        custInfoPanel = new MyPanel();
        orderInfoPanel = new MyPanel();
        orderPanel = new MyPanel();

        toolBar.setFloatable(false);

        // The three inner GroupLayouts are placeholders. setCustomerPanel(), loadOrderComponent()
        // and defaultSettings() later switch these panels to BorderLayout with real content.
        GroupLayout custInfoPanelLayout = new GroupLayout(custInfoPanel);
        custInfoPanel.setLayout(custInfoPanelLayout);
        custInfoPanelLayout.setHorizontalGroup(
                custInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        custInfoPanelLayout.setVerticalGroup(
                custInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 107, Short.MAX_VALUE)
        );

        GroupLayout orderInfoPanelLayout = new GroupLayout(orderInfoPanel);
        orderInfoPanel.setLayout(orderInfoPanelLayout);
        orderInfoPanelLayout.setHorizontalGroup(
                orderInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        orderInfoPanelLayout.setVerticalGroup(
                orderInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );

        GroupLayout orderPanelLayout = new GroupLayout(orderPanel);
        orderPanel.setLayout(orderPanelLayout);
        orderPanelLayout.setHorizontalGroup(
                orderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        orderPanelLayout.setVerticalGroup(
                orderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 102, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(custInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(0, 0, 0)
                        .addComponent(orderInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(orderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(orderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(0, 0, 0)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(custInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(orderInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
    }

    @SuppressWarnings("OverridableMethodCallInConstructor")
    private void defaultSettings() {
        // Kept so inner listeners and popovers can reach this panel as their owner component.
        orderViewPanel = this;

        walkCheckBox.setText("Is Walk-in-Customer?");
        walkCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        walkCheckBox.setMargin(0, 87, 0, 0);
        walkCheckBox.setBoldFont();
        vehicleText = new MyWebTextField();

        // Order matters. loadOrderComponent() creates adminCombo, payModCombo and oldBalPanel.
        // loadCustComponent() then fills the two combos through loadPlace(custPlaceCombo, true),
        // and its listeners use oldBalPanel. The summary fields it builds are formatted just
        // below.
        loadOrderComponent();
        loadCustComponent();
        loadToolBar();

        // Existing customers need both a place and a name selected. Walk-in orders skip this check
        // at save time.
        oldPanelValidationGroup.add(custPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
        oldPanelValidationGroup.add(custNameCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);

        // One two-decimal pattern is shared by all six summary fields, so 1234.5 shows as 1234.50.
        final DecimalFormat format = new DecimalFormat("0.00");
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        totTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        disTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        gstTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        payTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        balTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        oldBalTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));

        GlobalUse.setBoldFont(totTextField);
        GlobalUse.setBoldFont(disTextField);
        GlobalUse.setBoldFont(gstTextField);
        GlobalUse.setBoldFont(payTextField);
        GlobalUse.setBoldFont(balTextField);
        GlobalUse.setBoldFont(oldBalTextField);

        gstTextField.setBackground(ToolProperties.TABLE_GRID_COLOR_CODE);

        // Headings follow the row child order used in addNewProductGrp(): action and number, code
        // and name, HSN, unit, order, unit price, discount, GST and total.
        GroupPanel resizePanel = new GroupPanel(GroupingType.fillLast, 0, true, new Component[]{getMyHeadLabel("Code", 120), getMyHeadLabel("Product Name", 0)});
        GroupPanel rPanel = new GroupPanel(GroupingType.fillLast, 0, true, new Component[]{getMyHeadLabel("Action", 62), getMyHeadLabel("#", 40), resizePanel});
        headPanel = new GroupPanel(GroupingType.fillFirst, 0, true, new Component[]{rPanel, getMyHeadLabel("HSN/SAC#", 120), getMyHeadLabel("Unit", 55),
                getMyHeadLabel("Order", 60), getMyHeadLabel("Unit Price", 80), getMyHeadLabel("Discount", 80),
                getMyHeadLabel("GST", 50), getMyHeadLabel("Total(Rs)", 100)});

        headPanel.setPreferredHeight(39);
        headPanel.setMargin(7, 5, 0, 23);
        // An always-visible vertical scrollbar keeps the viewport width constant as rows are
        // added.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        orderPanel.setLayout(new BorderLayout());
        orderPanel.setBorder(new MatteBorder(1, 1, 0, 1, Color.gray));
        orderPanel.add(headPanel, BorderLayout.NORTH);
        orderPanel.add(scrollPane, BorderLayout.CENTER);

        orderPanel.repaint();
        orderPanel.revalidate();

        // Products must be loaded before the first row, because setAutoComplete() builds its lists
        // from prodNames and prodCodes.
        loadProducts();

        // This UI displays nothing. Callers inspect performValidation() results instead and show
        // their own messages.
        validationUI = new ValidationUI() {
            @Override
            public void showProblem(Problem problem) {
                if (problem != null && !problem.isFatal()) {
                }
            }

            @Override
            public void clearProblem() {
                showProblem(null);
            }
        };

        // The creation index starts at 0 and the first empty row is added, so the grid never
        // starts empty.
        lastInd = 0;
        addNewProduct();
    }

    private void loadToolBar() {
        // Cast so the WebLaF toolbar's spacing and end-alignment methods can be used.
        final WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-4);
        
        final MyWebButton compBtn = new MyWebButton("util_add.png", "roll_add.png");
        compBtn.setText("Add Company");
        TooltipManager.setTooltip(compBtn, "Add new company into stock");
        // Opens the company form in the shared add popover, as action 1 of showPopup().
        compBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showPopup(compBtn, (short) 1, 0);
            }
        });
        
        final MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add Product");
        TooltipManager.setTooltip(addBtn, "Add new product into stock");
        // Opens the product form, as action 0 of showPopup().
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
        // Removes the last visible row and refuses to remove the only one. The row's fields are
        // hidden first, so the row validators, which skip invisible fields, ignore it. The row
        // then leaves rowGrps, the grid is rebuilt, buttons and numbers are reassigned, and totals
        // are recomputed.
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
        // Only warns. A non-zero amount owed by the customer ('Balance Rs') is flagged as not
        // considered; a 'Shop Pay' balance gives no warning.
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
                // With stock check off, each row whose quantity is 0, as settingTotal() leaves
                // zero-stock products, becomes 1. Other quantities are written back unchanged. The
                // loop covers every created row, including deleted ones.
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
                // Recomputes every visible row's discount for the chosen price level. Example:
                // unit price 120.00, retail 110.00 and wholesale 100.00 give a discount of 10.00
                // off retail or 20.00 off wholesale.
                final int rowSize = rowGrps.size();
                if(rowSize == 0) {
                    return; 
                }
                
                for(int row=0;row<rowSize;row++) {
                    // Component 4 of a row is its unit price. Its position in pRates gives the
                    // creation index needed for pDiscounts, pWhole and pRetail.
                    final JNumberEntryField<Double> rate = (JNumberEntryField) rowGrps.get(row).getComponent(4);
                    final int ind = pRates.indexOf(rate);
                    // Rows without a price, such as the trailing empty row, are skipped.
                    if(rate.getText().isEmpty()) {
                        continue;
                    }
                    final double myRate = ( rate.getNumber() );
                    if(wholeCheckBox.isSelected()) {
                        pDiscounts.get(ind).setText(String.format("%.2f",myRate-pWhole.get(ind)));
                    }else {
                        pDiscounts.get(ind).setText(String.format("%.2f",myRate-pRetail.get(ind)));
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
        // Prints an estimate without saving it. salesId 0 means the receipts show no real order
        // number, and isEstimate removes the payment lines. A zero total is rejected first.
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
                // Both formats print when both flags are set, A4 first, then roll.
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
        // Saves the order as an estimate (Esalesorder) after the same checks as Submit Order,
        // confirmed through a Yes/No popover.
        saveBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed ( ActionEvent e )
            {
                // New-customer mode validates with panelValidationGroup, which also holds every
                // row validator. Existing-customer mode needs only place and name. Walk-in orders
                // pass either way.
                SwingValidationGroup sv = oldPanelValidationGroup;
                if(ws1.isSelected()) {
                    sv = panelValidationGroup;
                }
                
                final Problem pp = sv.performValidation();
                if (pp != null && !walkCheckBox.isSelected()) {
                    GlobalUse.showUserInformationMessage(ws1,"Customer detail is invalid", WebOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The date must parse and its text must not be blank.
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
                // Walk-in customers may not leave an owed balance unless Adjust Balance is ticked.
                // Example: total 500 and paid 400 give 'Balance Rs' 100, which is rejected; paying
                // 600 gives 'Shop Pay' and passes.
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
                // Creates a fresh confPopOver with this title. The Yes and No listeners below are
                // bound to this instance.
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

                // Queued on the event thread so the popover opens after the current click has been
                // handled.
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
                
                // Writes the customer, order and details in one transaction. Any
                // HibernateException rolls all of it back.
                confirmButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        isEstimate = true;
                        boolean isNew = false;
                        // A new customer is created only in new-customer mode with walk-in off.
                        if(ws1.isSelected() && !walkCheckBox.isSelected()) {
                            isNew = true;
                        }
                        Session session = null;
                        Transaction tx = null;
                        
                        try {
                            session = HibernateUtil.getSession();
                            tx = session.beginTransaction();
                            final Customername myCust;
                            
                            // The new customer is saved first so the order can reference it.
                            // regular is 'N', and contact and address are stored only when
                            // entered.
                            if(isNew) {
                                final Customername custDetail = new Customername();
                                String pName = newCustName.getText().trim();
                                custDetail.setName(pName);
                                
                                Placename comp=new Placename();
                                // The selected position maps to an id through placeIds. placeIds
                                // was filled by the latest loadPlace() call in the same placeName
                                // order as this combo.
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
                                // An edited, non-empty address is stored back on the existing
                                // customer.
                                if(!textAddress.getText().trim().isEmpty()) {
                                    myCust.setAddress(textAddress.getText().trim());
                                    session.update(myCust);
                                }
                            }
                            
                            // Empty summary fields count as 0.
                            final double tot = totTextField.getText().isEmpty() ? 0 : totTextField.getDoubleValue();
                            final double dis = disTextField.getText().isEmpty() ? 0 : disTextField.getDoubleValue();
                            final double paid = payTextField.getText().isEmpty() ? 0 : payTextField.getDoubleValue();
                            final double bal = balTextField.getText().isEmpty() ? 0 : balTextField.getDoubleValue();
                            final double gst = gstTextField.getText().isEmpty() ? 0 : gstTextField.getDoubleValue();

                            // Estimates never settle old balances, so nothing is taken off the
                            // paid amount.
                            final double excesPaid = 0;

                            final Esalesorder myOrder = new Esalesorder();
                            // Amounts start at 0.0 and are overwritten below. Whichever of balance
                            // or shopPaid is not chosen stays 0.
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
                            // The payment type id is the combo position plus 1, since the types
                            // were loaded in ascending id order.
                            payType.setId(payModCombo.getSelectedIndex()+1);
                            myOrder.setPaymenttype(payType);
                            myOrder.setStockadmin(HibernateUtil.getAdminDetail());

                            // adminCombo must have a selection. loadPlace() preselects the
                            // logged-in admin.
                            Stockadmin guide=new Stockadmin();
                            guide.setId(adminIds.get(adminCombo.getSelectedIndex()));
                            myOrder.setGuide(guide);

                            myOrder.setTotalAmount(tot);
                            myOrder.setReduction(dis);
                            // GST is stored only when the box is ticked and GST is enabled for the
                            // client; otherwise 0.0 is stored.
                            if(taxCheckBox.isSelected() && ToolProperties.CLIENT_GST != 0) {
                                myOrder.setGst(gst);
                            } else {
                                myOrder.setGst(0.0);
                            }
                            
                            if(!vehicleText.getText().trim().isEmpty()) {
                                myOrder.setDispatchOrder(vehicleText.getText().trim());
                            }
                            // 'Shop' in the label means the shop owes change. shopPaid gets the
                            // balance and paid is reduced by it. Example: net 900 and paid 1000
                            // give balance 100, so shopPaid is 100 and paid is 900.
                            if(balLabel.getText().startsWith("Shop")) {
                                myOrder.setShopPaid(bal);
                                myOrder.setPaid(paid-excesPaid-bal);
                            } else {
                                myOrder.setBalance(bal);
                                myOrder.setPaid(paid-excesPaid);
                            }

                            myOrder.setGuidedBy(adminCombo.getSelectedItem()+"");
                            
                            // An order with no balance is never saved as adjusted.
                            if(myOrder.getBalance() == 0) {
                                adjustBal = 'F';
                            }
                            myOrder.setAdjusted(adjustBal);
                            session.save(myOrder);
                            // Rows are saved in display order, with serialNo equal to the
                            // position, skipped rows included. A row whose unit name holds no
                            // product id is skipped.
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
                                    // With stock check on, estimates also reduce product stock
                                    // here, but only when the stock covers the quantity. Stock 5
                                    // and quantity 8 leave the stock unchanged, with no message.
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
                                // Null or zero inputs stay 0 in the saved detail.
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
                            // Printing runs after the commit and before rowGrps is cleared,
                            // because the receipts read this form's rows and fields.
                            tx.commit();
                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "New Estimation Order #<b>" + myOrder.getId() + "</b> has been generated", WebOptionPane.INFORMATION_MESSAGE);
                            
                            if(ToolProperties.A4_PRINT) {
                                printReceiptA4Bill(myOrder.getId());
                            }
                            if(ToolProperties.ROLL_PRINT) {
                                printReceiptBill(myOrder.getId());
                            }
                            // The form is then replaced by a fresh Quick Sales panel from the home
                            // frame, and the home frame's cart list is emptied too.
                            rowGrps.clear();
                            TilesAppHomeFrame.CART_ITEMS.clear();
                            ThreadUtils.sleepSafely(50);
                            TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(QuickSalePanel.class, "Quick Sales", "sale_1.png", null);
                        }catch(HibernateException ex) {
                            // On failure the transaction is rolled back and the form keeps its
                            // data. In every case the popover is disposed and the session is
                            // closed.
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

    private void loadOrderComponent() {
        // Label and field widths are shared by every summary row, so labels and fields line up in
        // two columns.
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

        // Discount is a computed sum and cannot be typed. The key listener only re-runs
        // updatePrice().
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
        // Switching auto payment off clears the payment to 0, so the full net amount shows as the
        // customer's balance until a payment is typed.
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
        // Each released key re-derives the balance from the new payment. With auto payment on, the
        // typed value is replaced by the net amount.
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
        
        // GST starts ticked when the client has GST enabled.
        if(ToolProperties.CLIENT_GST != 0) {
            taxCheckBox.setSelected(true);
        }
        
        // Refreshes every row total and the summary. Row totals stay quantity times unit price;
        // the box changes only what is saved and printed as GST.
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

        // Hidden until loadCustDetails() finds a non-zero old balance.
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
        // Ticking or unticking recomputes the balance and old balance through
        // updatePriceDetails().
        oldBalCheckBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updatePriceDetails();
            }
        });
        oldBalCheckBox.setText("Pay Old Balance");
        oldBalCheckBox.setBoldFont();
        oldBalCheckBox.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        // Starts selected, so a found old balance is paid off by default.
        oldBalCheckBox.setSelected(true);
        
        oldBalCheckBox.setVisible(false);

        GroupPanel ordPanel = new GroupPanel(GroupingType.fillFirst, 3, true, oldBalCheckBox, submitBtn);
        ordPanel.setMargin(-5, 0, 0, 0);

        submitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Row problems block submission only when fatal. A fatal problem whose message is
                // exactly 'It may not be empty' is let through.
                Problem oPro = panelValidationGroup.performValidation();
                if (oPro != null && oPro.isFatal()) {
                    System.out.println("My Probs : " + oPro.getMessage());
                    if (!oPro.getMessage().equalsIgnoreCase("It may not be empty")) {
                        GlobalUse.showUserInformationMessage(headPanel, oPro.getMessage(), 0);
                        return;
                    }
                }
                // The customer is then checked as in the estimate save: the group depends on the
                // switch, and walk-in orders skip the check.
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

                    // Walk-in customers may not leave an owed balance unless Adjust Balance is
                    // ticked, the same rule as for estimates.
                    if (walkCheckBox.isSelected()) {
                        double bal = balTextField.getDoubleValue();
                        if (!adjustCheck.isSelected() && bal > 0 && balLabel.getText().equalsIgnoreCase("Balance Rs")) {
                            GlobalUse.showUserInformationMessage(balTextField, "Balance is not allowed to walk-in-customer", 0);
                            return;
                        }
                    }

                    // Opens the Yes/No confirmation. The save itself happens in its Yes handler.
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
        // Recomputes each visible row total as quantity times unit price, 0.00 when either is
        // empty, then refreshes the summary.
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
        // Sums over visible rows only. Total adds the row totals, discount adds quantity times
        // unit discount, and GST adds quantity times (price minus discount) times the percentage.
        // Example: quantity 2, price 100, discount 10 and GST 18 give total 200.00, discount 20.00
        // and GST 2 × 90 × 0.18 = 32.40.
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
            
            // Discount and GST need both a quantity and a discount value. A row with an empty
            // discount adds neither.
            if(obj1 != null && obj2 != null) {
                double ord = (Double)obj1, tot;
                double dis = (Double)obj2;                
                 if (dis != 0) {
                    tot = ((ord * dis));
                    myDis += tot;
                }
                 
                // GST is accumulated only when the client has GST enabled, and it is never added
                // to the total.
                if(ToolProperties.CLIENT_GST != 0) {
                    double gTax, gstPer;
                    JNumberEntryField<Integer> tax = (JNumberEntryField)rowGrps.get(i).getComponent(6);
                    Object obj4 = tax.getNumber();
                    if(obj4 != null) {
                        // Integer percent to fraction: 18 becomes 0.18.
                        gstPer = (double)(tax.getNumber().intValue() / 100.0);
                        gTax = ord * (rate.getNumber().doubleValue() - dis) * gstPer;
                        myGst += gTax;
                    }
                }                 
            }
        }
        
        totTextField.setDoubleValue(myTot);
        // A tooltip appears only for a non-zero total.
        if(!totTextField.getText().isEmpty()) {           
            double tot = totTextField.getDoubleValue();
            totTextField.setToolTipText(tot == 0 ? null : GlobalUse.myToolTips("Total Rs ", tot));
        } else {
            totTextField.setToolTipText(null);
        }
        disTextField.setDoubleValue(myDis);
        gstTextField.setDoubleValue(myGst);
        
        // Payment and balance follow from the new totals.
        updatePrice();
    }

    // Recomputes the balance from total, discount, payment and the optional old balance.
    private void updatePrice() {
        // Nothing is derived while discount or payment is empty, so the balance keeps its previous
        // value.
        if (disTextField.getText().isEmpty() || payTextField.getText().isEmpty()) {
            return;
        }
        try {
            // Amounts are read from the displayed two-decimal text. Unparsable text ends the
            // method through the NumberFormatException handler, leaving the fields unchanged.
            BigDecimal tot = new BigDecimal(totTextField.getText());
            BigDecimal dis = new BigDecimal(disTextField.getText());
            BigDecimal bal;
            BigDecimal pay;

            // Net amount due for this order: total minus discount.
            BigDecimal gTot = tot.subtract(dis);

            // With auto payment, pay becomes the same BigDecimal object as gTot, which matters for
            // the reference tests below.
            if (autoPayCheck.isSelected()) {
                pay = gTot;
                payTextField.setValue(pay);
            } else {
                pay = new BigDecimal(payTextField.getText());
            }

            // The old balance counts only while its row is shown.
            BigDecimal oldBal = new BigDecimal(0);
            if (oldBalPanel.isVisible()) {
                oldBal = new BigDecimal(myOldBal);
            }
            boolean isOldPaid = false;
            // Branch where overpayment goes to the old balance. The label is reset to 'Balance Rs'
            // first.
            if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                balLabel.setText("Balance Rs");
                // BigDecimal.max returns gTot itself when the two are equal. So this reference
                // test holds when pay is larger than gTot, or when it is the very object gTot, as
                // with auto payment.
                if (gTot.max(pay) == pay) {
                    // Excess of the payment over the net amount; 0 when pay is gTot itself.
                    BigDecimal newBal = pay.subtract(gTot);
                    if (!pay.equals(gTot)) {
                        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                            // Excess up to the old balance reduces it and leaves no balance; any
                            // excess beyond it becomes Shop Pay. Example: net 900, pay 1000 and
                            // old 300 show old 200 and balance 0. Pay 1500 shows balance 300 as
                            // Shop Pay and old 0.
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
                    // Underpayment leaves net minus payment owed by the customer: net 900 and pay
                    // 700 give 200.
                    bal = gTot.subtract(pay);
                }
            } else {
                // With no old balance to pay, an overpayment is change owed by the shop and an
                // underpayment is owed by the customer. When pay is the same object as gTot, the
                // label keeps its previous text and the balance is 0.
                if (gTot.max(pay) == pay) {
                    if (!pay.equals(gTot)) {
                        balLabel.setText("Shop Pay");
                    }
                    bal = pay.subtract(gTot);
                } else {
                    balLabel.setText("Balance Rs");
                    bal = gTot.subtract(pay);
                }
            }

            balTextField.setValue(bal);
            // When nothing went to the old balance, its field shows the full old balance again.
            if (oldBalPanel.isVisible() && !isOldPaid) {
                oldBalTextField.setValue(oldBal);
            }
            // Adjust Balance is enabled only when the customer owes a non-zero amount. A 'Shop
            // Pay' balance leaves its enabled state as it was.
            if (!balTextField.getText().isEmpty() && balLabel.getText().startsWith("Balance")) {
                double bal1 = balTextField.getDoubleValue();
                balTextField.setToolTipText(bal1 == 0 ? null : GlobalUse.myToolTips("Balance Rs ", bal1));
                adjustCheck.setEnabled(bal1 == 0 ? false : true);
            } else {
                balTextField.setToolTipText(null);
            }
            if (!payTextField.getText().isEmpty()) {
                double myPay = payTextField.getDoubleValue();
                payTextField.setToolTipText(myPay == 0 ? null : GlobalUse.myToolTips("Pay Rs ", myPay));
            } else {
                payTextField.setToolTipText(null);
            }
        } catch (NumberFormatException ex) {
        }
    }

    private void loadCustComponent() {
        // Sets the switch side labels. The ws1 listener treats the selected state as a new
        // customer.
        ws1.getRightComponent().setText("YES");
        ws1.getLeftComponent().setText("NO");

        WebLabel wl = new WebLabel();
        wl.setPreferredWidth(70);

        catPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{wl, new MyWebLabel("Existing Customer"), ws1, new JLabel()});
        // The panel starts with the existing-customer form.
        setCustomerPanel(true);
    }

    private void setCustomerPanel(boolean isOld) {
        GroupPanel fpanel;
        // Each form is built once and then reused, so its field values survive switching back and
        // forth.
        if (isOld) {
            if (oldCustPanel == null) {
                oldCustPanel = loadOldCustomerPanel();
            }
            fpanel = new GroupPanel(6, false, new Component[]{new JLabel(), catPanel, oldCustPanel});
        } else {
            if (newCustPanel == null) {
                newCustPanel = loadNewCustomerPanel();
                // New-customer validators are added only on first creation, so they are never
                // registered twice.
                enableValidation();
            }
            fpanel = new GroupPanel(6, false, new Component[]{new JLabel(), catPanel, newCustPanel});
        }

        // The walk-in option sits below whichever form is shown.
        GroupPanel cPanel = new GroupPanel(GroupingType.fillLast, 6, true, new Component[]{walkCheckBox, new JLabel()});

        GroupPanel gPanel = new GroupPanel(6, false, new Component[]{fpanel, cPanel});

        // Replaces the previous form in the customer area.
        custInfoPanel.removeAll();
        custInfoPanel.setLayout(new BorderLayout());
        custInfoPanel.setBorder(new MatteBorder(1, 1, 1, 0, Color.gray));
        custInfoPanel.add(gPanel);
        custInfoPanel.repaint();
        custInfoPanel.revalidate();
    }

    private void enableValidation() {
        if (newCustPanel != null) {
            // This group runs UniqueValidator, which rejects a name and contact already stored at
            // the chosen place. Its members add format checks on name, contact and place.
            SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueValidator());
            uniqueGroup.add(newCustName, ToolProperties.OBJECT_NAME_VALIDATOR);
            uniqueGroup.add(newContText, StringValidators.NO_WHITESPACE);
            uniqueGroup.add(newPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
            // Limits GST # text to 150 characters, and an entered contact to 10 digits, from
            // 1000000000 to 9999999999.
            panelValidationGroup.add(newAddrText, StringValidators.maxLength(150));
            panelValidationGroup.add(newContText, StringValidators.numberRange(new BigInteger("1000000000"), new BigInteger("9999999999")));
            panelValidationGroup.addItem(uniqueGroup, false);
        }

    }

    private GroupPanel loadOldCustomerPanel() {
        int rightWidth;
        int leftWidth;
        leftWidth = 70;
        rightWidth = 220;
        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        custPlaceCombo = new MyWebComboBox();
        // loadAdmin true also fills adminCombo and payModCombo, so this form must be built after
        // loadOrderComponent().
        loadPlace(custPlaceCombo, true);
        custPlaceCombo.setPreferredWidth(rightWidth);
        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{custLabel, custPlaceCombo, new JLabel()});

        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        custNameCombo = new MyWebComboBox();
        custNameCombo.addPopupMenuListener(new SelectItemMenuListener());

        custNameCombo.setPreferredWidth(rightWidth);
        custNameCombo.setPreferredHeight(26);
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{nameLabel, custNameCombo, new JLabel()});

        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        final MyTextEntryField contText = new MyTextEntryField();
        contText.setPreferredSize(new Dimension(rightWidth, 26));
        oldContText = new ButtonTextField(20);
        oldContPanel = new WebPanel(new BorderLayout());
        oldContPanel.setPreferredWidth(rightWidth - 78);
        // Puts the contact search field into its panel and wires the lookup on typing.
        searchFieldSettings(oldContText, oldContPanel);
        textAddress = new WebTextArea(2, 30);
        textAddress.setFontSize(14);
        textAddress.setLineWrap(true);
        textAddress.setWrapStyleWord(true);
        textAddress.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        textAddress.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        MyWebButton addrBtn = new MyWebButton();
        addrBtn.setText("Address");
        addrBtn.setPreferredWidth(90);
        // Address editor popover. Other popovers close first, and the shared textAddress area is
        // placed inside. Change closes the popover only when the text differs from what it held on
        // opening. Cancel also leaves any typed change in textAddress, which is the text the save
        // uses.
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
                // Address text captured when the popover opens, for the no-change check.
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
                pOver.add(new SingleAlignPanel(new GroupPanel(-6, new Component[]{canBtn, disBtn}), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
                pOver.setPreferredDirection(PopOverDirection.up);
                pOver.show(addrBtn);
            }
        });

        GroupPanel addPanel = new GroupPanel(GroupingType.none, -8, true, new Component[]{oldContPanel, addrBtn});
        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{contLabel, addPanel, new JLabel()});

        MyWebLabel addrLabel = new MyWebLabel("GST #");
        addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        addrText = new MyTextEntryField();

        addrText.setPreferredSize(new Dimension(rightWidth, 26));
        addrText.setBackground(Color.white);
        addrText.setEditable(false);
        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{addrLabel, addrText, new JLabel()});
        GroupPanel fPanel = new GroupPanel(3, false, new Component[]{namePanel, contPanel, addrPanel});

        GroupPanel oldCust = new GroupPanel(6, false, new Component[]{locPanel, fPanel, new JLabel()});
        // A new place reloads its customer names and clears the contact, GST # and address fields,
        // unless a contact lookup is filling the form.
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
        // Choosing a name sets custId and loads the customer's contact, GST #, address and old
        // balance.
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

        // Switches forms. Going back to existing customer reloads the selected name's details;
        // going to new customer hides the old balance and zeroes it.
        ws1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean isOld = !ws1.isSelected();
                setCustomerPanel(isOld);
                if (isOld) {
                    int idx = custNameCombo.getSelectedIndex();
                    if (idx != -1) {
                        custId = custIds.get(idx);
                        loadCustDetails(oldContText, addrText, textAddress);
                    }
                } else {
                    oldBalPanel.setVisible(false);
                    oldBalCheckBox.setVisible(false);
                    oldBalTextField.setDoubleValue(0);
                }
                GlobalUse.closeUserInformationMessage();
            }
        });
        // Walk-in hides the old balance. Unticking it reloads the selected customer's details, so
        // the old balance can reappear.
        walkCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (walkCheckBox.isSelected()) {
                    oldBalPanel.setVisible(false);
                    oldBalCheckBox.setVisible(false);
                    oldBalTextField.setDoubleValue(0);
                } else {
                    int idx = custNameCombo.getSelectedIndex();
                    if (idx != -1) {
                        custId = custIds.get(idx);
                        loadCustDetails(oldContText, addrText, textAddress);
                    }
                }
            }
        });
        // One renderer instance is shared by the place, name and staff combos.
        ComboRenderer rend = new ComboRenderer();
        custPlaceCombo.setRenderer(rend);
        custNameCombo.setRenderer(rend);
        adminCombo.setRenderer(rend);
        return oldCust;

    }

    private void searchFieldSettings(final ButtonTextField comField, JPanel compPanel) {
        comField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        comField.setPreferredSize(new Dimension(30, 28));
        comField.setIconVisible(true);
        comField.setDropDownVisible(false);

        // Component 1 of the ButtonTextField is taken as its inner text field.
        JTextField fField = (JTextField) comField.getComponent(1);
        // Key typed, pressed and released each call the lookup, so one keystroke can run it up to
        // three times. Its length check limits database queries to 10-character text.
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
        // Document changes also recompute the balance, through editorListener wrapped in a
        // DelayedDocumentListener.
        fField.getDocument().addDocumentListener(new DelayedDocumentListener(editorListener));
        // Replaces the panel's contents with the search field alone.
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

    private void getCustomerDetails(ButtonTextField comField) {
        // Every call first clears the current customer: custId 0, no place or name selected, and
        // empty GST # and address.
        GlobalUse.closeUserInformationMessage();
        custId = 0;
        String newNumber = comField.getText().trim();
        custPlaceCombo.setSelectedIndex(-1);
        custNameCombo.setSelectedIndex(-1);
        addrText.setText("");
        textAddress.setText("");
        // Only text of exactly 10 characters is looked up. Shorter or longer text just leaves the
        // form cleared.
        if (newNumber.length() == 0) {
            return;
        } else if (newNumber.length() != 10) {
            return;
        } else if (newNumber.equals(lastNumber)) {
            return;
        }
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Customername.class);
            // The text is parsed as a Long contact number for the query.
            crit.add(Restrictions.eq("contactNo", new Long(newNumber)));
            List resultList = crit.list();
            // No match shows a message next to the field.
            if (resultList.isEmpty()) {
                GlobalUse.showUserInformationMessage(comField, "Customer detail is not exist", 0);
            } else {
                // Suppresses the place and name listeners while the form is filled. The finally
                // block resets the flag.
                isContactType = true;
                // Fill the form with the first customer having this contact number
                Customername cust = (Customername) resultList.get(0);
                custPlaceCombo.setSelectedItem(cust.getPlacename().getPlaceName());
                // The name list is narrowed to just this customer, with custIds holding its single
                // id.
                custNameCombo.removeAllItems();
                custIds = new ArrayList<>();
                custIds.add(cust.getId());
                custNameCombo.addItem(cust.getName());
                custNameCombo.setSelectedIndex(0);
                addrText.setText(cust.getAboutCust());
                textAddress.setText(cust.getAddress());
                custId = cust.getId();
                // The fields are already filled, so null arguments make loadCustDetails() only
                // recompute the old balance.
                loadCustDetails(null, null, null);
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
            isContactType = false;
        }
    }

    private GroupPanel loadNewCustomerPanel() {
        int leftWidth = 67;
        int rightWidth = 220;
        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        newPlaceCombo = new MyWebComboBox();
        // Fills the place list, which also replaces placeIds with this combo's order.
        loadPlace(newPlaceCombo, false);
        newPlaceCombo.setPreferredWidth(rightWidth - 25);
        MyWebButton placeBtn = new MyWebButton();
        placeBtn.setText(" A");
        TooltipManager.setTooltip(placeBtn, "Add new place name");
        placeBtn.setPreferredHeight(24);
        // Opens the add-place form as action 7, which opens upward.
        placeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(placeBtn, (short) 7, 0);
            }
        });
        GroupPanel gp = new GroupPanel(GroupingType.fillFirst, -10, true, newPlaceCombo, placeBtn);
        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), custLabel, gp, new JLabel());
        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        newCustName = new MyTextEntryField(30);
        newCustName.setPreferredSize(new Dimension(rightWidth, 26));
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), nameLabel, newCustName, new JLabel());
        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        newContText = new JNumberEntryField<>(new BigInteger("0"), 13, 0, new BigInteger("1000000000"), new BigInteger("9999999999"), true);
        newContText.setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
        newContText.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        // Starts empty, so an empty contact is allowed and skipped on save.
        newContText.setText("");
        newAddress = new WebTextArea(2, 30);
        newAddress.setFontSize(14);
        newAddress.setLineWrap(true);
        newAddress.setWrapStyleWord(true);
        newAddress.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        newAddress.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        MyWebButton addrBtn = new MyWebButton();
        addrBtn.setText("Address");
        addrBtn.setPreferredWidth(90);
        // Same address popover as the existing form, using newAddress. Change closes it only when
        // the text changed.
        addrBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if ((popOver != null) && (popOver.isVisible() || popOver.isShowing())) {
                    popOver.dispose();
                }
                if ((pOver != null) && (pOver.isVisible() || pOver.isShowing())) {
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
                pOver.add(new SingleAlignPanel(new GroupPanel(-6, canBtn, disBtn), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
                pOver.setPreferredDirection(PopOverDirection.up);
                pOver.show(addrBtn);
            }
        });
        GroupPanel newPanel = new GroupPanel(5, false, new JLabel(), newContText, new JLabel());
        GroupPanel addPanel = new GroupPanel(-6, true, newPanel, addrBtn);
        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), contLabel, addPanel, new JLabel());
        MyWebLabel addrLabel = new MyWebLabel("GST #");
        addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        // GST # of the new customer, saved as aboutCust.
        newAddrText = new MyTextEntryField(150);
        newAddrText.setPreferredSize(new Dimension(rightWidth, 26));
        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), addrLabel, newAddrText, new JLabel());
        GroupPanel fPanel = new GroupPanel(3, false, namePanel, contPanel, addrPanel);
        GroupPanel oldCust = new GroupPanel(6, false, locPanel, fPanel, new JLabel());
        newPlaceCombo.setRenderer(new ComboRenderer());
        return oldCust;
    }

    protected void loadPlace(WebComboBox placeCombo, boolean loadAdmin) {
        Session session = null;
        try {
            // Fills the combo with places sorted by name and rebuilds placeIds in the same order.
            // No place is selected afterwards.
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
            placeCombo.setSelectedIndex(-1);
            // With loadAdmin true, the staff and payment combos are also filled in the same
            // session.
            if (loadAdmin) {
                adminCombo.removeAllItems();
                adminIds = new ArrayList<>();
                crit = session.createCriteria(Stockadmin.class);
                ProjectionList clist = Projections.projectionList();
                clist.add(Projections.property("id"));
                clist.add(Projections.property("name"));
                crit.setProjection(clist);
                List<Object[]> myList = crit.list();
                int adId;
                // Staff ids and names come through a projection. The logged-in admin, matched on
                // id, is preselected.
                for (Object[] o : myList) {
                    adId = (int) o[0];
                    adminIds.add(adId);
                    adminCombo.addItem(o[1]);
                    if (adId == ToolProperties.STOCK_ADMIN_LOGIN_ID) {
                        adminCombo.setSelectedItem(o[1]);
                    }
                }
                // Payment type names in ascending id order; the save relies on this order.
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
            // Database errors become a notification, and the session is closed in every case.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    private void loadCustNames(Integer placeId) {
        Session session = null;
        try {
            // The place position maps to its id through placeIds. Names come back sorted, with
            // their ids kept in custIds at the same positions.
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
            // No name is selected, and any old balance from a previous customer is hidden and
            // zeroed.
            custNameCombo.setSelectedIndex(-1);
            oldBalCheckBox.setVisible(false);
            oldBalPanel.setVisible(false);
            oldBalTextField.setDoubleValue(0D);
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

    private void updatePriceDetails() {
        // Applies the same balance rules as updatePrice(), but reads field values instead of text
        // and has no auto payment or tooltips. It runs from the contact field's document listener
        // and the pay-old-balance box, and only when validationGroup reports no problem.
        if (validationGroup.performValidation() == null) {
            final BigDecimal tot = (BigDecimal) totTextField.getValue();
            BigDecimal dis = (BigDecimal) disTextField.getValue();
            BigDecimal pay = (BigDecimal) payTextField.getValue();
            final BigDecimal gTot = tot.subtract(dis);
            BigDecimal bal;
            BigDecimal oldBal = new BigDecimal(0);
            if (oldBalPanel.isVisible()) {
                oldBal = new BigDecimal(myOldBal);
            }
            boolean isOldPaid = false;
            if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                balLabel.setText("Balance Rs");
                // Same reference test as in updatePrice(): true when pay is larger than gTot or is
                // the same object.
                if (gTot.max(pay) == pay) {
                    BigDecimal newBal = pay.subtract(gTot);
                    if (!pay.equals(gTot)) {
                        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                            // The old balance absorbs the excess when it is at least as large;
                            // otherwise the rest becomes Shop Pay.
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
                    bal = gTot.subtract(pay);
                }
            } else {
                if (gTot.max(pay) == pay) {
                    if (!pay.equals(gTot)) {
                        balLabel.setText("Shop Pay");
                    }
                    bal = pay.subtract(gTot);
                } else {
                    balLabel.setText("Balance Rs");
                    bal = gTot.subtract(pay);
                }
            }
            balTextField.setValue(bal);
            if (oldBalPanel.isVisible() && !isOldPaid) {
                oldBalTextField.setValue(oldBal);
            }
        }
    }

    private void loadCustDetails(ButtonTextField contact, MyTextEntryField addr, WebTextArea textArea) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            // Loads the customer by custId. The fields are filled only when field arguments are
            // passed.
            Customername objDet = (Customername) session.get(Customername.class, custId);
            if (contact != null) {
                contact.setText(objDet.getContactNo() + "");
                addr.setText(objDet.getAboutCust());
                textArea.setText(objDet.getAddress());
            }
            // The old balance is the sum of balances of this customer's sales orders with adjusted
            // 'F'. Example: unadjusted balances 150 and 50 plus an adjusted 100 give 200, which
            // shows the old balance row with Pay Old Balance ticked.
            Set<Salesorder> saleOrder = objDet.getSalesorders();
            if (!saleOrder.isEmpty()) {
                double saleTot = 0D;
                for (Salesorder sale : saleOrder) {
                    if (sale.getAdjusted() == 'F' && sale.getBalance() != null) {
                        saleTot = saleTot + sale.getBalance();
                    }
                }

                if (saleTot != 0.0D) {
                    oldBalPanel.setVisible(true);
                    oldBalCheckBox.setVisible(true);
                    oldBalCheckBox.setSelected(true);
                    oldBalTextField.setDoubleValue(saleTot);
                } else {
                    oldBalPanel.setVisible(false);
                    oldBalCheckBox.setVisible(false);
                    oldBalTextField.setDoubleValue(saleTot);
                }
                // myOldBal is kept for updatePrice(), the save-time settlement and printing.
                myOldBal = saleTot;
                oldBalTextField.setToolTipText(String.format("Old Balance Rs %.2f", saleTot));
            } else {
                // A customer without sales orders has no old balance.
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

    private void rebuildGpanel(int idx) {
        int i = 0;
        // idx is the creation index. The index label's name holds the row's current position in
        // rowGrps, as set by resetAction().
        int myId = Integer.parseInt(pIndexes.get(idx).getName());
        ArrayList<GroupPanel> gps = new ArrayList<>();
        // Keeps rows that are neither at that position nor already marked by name; dropped rows
        // are hidden and emptied by reValidatePanel(). Example: with positions 0, 1 and 2 and myId
        // 1, rows 0 and 2 are kept.
        for (GroupPanel gp : rowGrps) {
            if (i == myId) {
                reValidatePanel(gp);
                gp.setName("remove");
            } else {
                if (gp.getName() == null) {
                    gps.add(gp);
                } else {
                    reValidatePanel(gp);
                    gp.setName("remove");
                }
            }
            i++;
        }
        // rowGrps is replaced by the kept list, then the grid, numbers and add/remove buttons are
        // rebuilt.
        rowGrps.clear();
        rowGrps = gps;
        rebuild();
        resetAction();
    }

    /**
     * This checks the discount and reduction
     */
    private class ReductionValidator extends GroupValidator {

        /**
         * Creation index of the row being validated.
         */
        private final int ind;

        ReductionValidator(int ind) {
            this.ind = ind;
        }

        @Override
        protected void performGroupValidation(Problems problems) {
            Problem result = null;
            try {
                // An empty or unparsable price or discount throws NumberFormatException, which is
                // caught, and no problem is reported.
                double dis = Double.parseDouble(pDiscounts.get(ind).getText());
                double profit = Double.parseDouble(pRates.get(ind).getText());

                // If discount-field is not visible
                if (!pDiscounts.get(ind).isVisible() || !pRates.get(ind).isVisible()) {
                    return;
                }

                // Fatal when the discount exceeds the unit price; equal values pass. Example:
                // price 100 and discount 120 fail.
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
        // Component 0 of a row is the action/code/name group. Its component 1 holds the code
        // field, then the name field.
        GroupPanel gp1 = (GroupPanel) gpr.getComponent(1);

        //company name
        WebTextField cText = (WebTextField) gp1.getComponent(0);
        // Hidden fields make UniqueFieldValidator, ReductionValidator and StockValidator skip this
        // row. Each checks visibility, and they stay in panelValidationGroup.
        cText.setVisible(false);

        //Product name
        WebTextField pText = (WebTextField) gp1.getComponent(1);
        pText.setVisible(false);

        //quantity
        JNumberEntryField<Double> ord = (JNumberEntryField<Double>) gp.getComponent(3);
        // The quantity is set to 1.0 before the field is hidden.
        ord.setNumber(1.0);
        ord.setVisible(false);

        //price
        JNumberEntryField<Double> rate = (JNumberEntryField<Double>) gp.getComponent(4);
        rate.setVisible(false);

        //discount
        JNumberEntryField<Double> dis = (JNumberEntryField<Double>) gp.getComponent(5);
        dis.setVisible(false);

        // The name marks the row as removed for rebuildGpanel(). The panel is then hidden and
        // emptied, while the parallel lists still hold its fields.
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
        // Starts in add mode. resetAction() rewrites the name of every row's button.
        pAct.setName("add");
        // In add mode a click appends a row. In remove mode it removes this row by its creation
        // index and recomputes the totals.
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

                // The popover starts with the stock last known for this row.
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
                        // An unchanged value only warns, and a value of 0 is ignored without a
                        // message.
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
                            // Sets the product's stock to the entered value rather than adding to
                            // it. The change to the loaded entity is written on commit.
                            myProd.setTotalQuantity(myPer);

                            tx.commit();

                            //Remember the new stock
                            pgStock.put(myInd, myPer);

                            //Update everything
                            settingTotal(myInd, pOrdered.get(myInd).getText().isEmpty() ? 0 : pOrdered.get(myInd).getNumber());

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

        // Name edits look up the product by display name through a DelayedDocumentListener. The
        // field's component name is 'show' when the text matched a product and an error message
        // otherwise, which UniqueFieldValidator reports.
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

        // Code edits look up the product by code and then fill the name field.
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
        // Both the unit text and its component name, the product id, are set on lookup.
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

        // Quantity, price, discount and GST edits each recompute this row's total and then the
        // summary through updateTotal(myInd).
        ord.getDocument().addDocumentListener(new DelayedDocumentListener(pOrdListener));

        /**
         * *** RATE ***
         */
        final JNumberEntryField<Double> uPrice = new JNumberEntryField<>(0.00, 7, 2, 0.00, 999999999.99, true);
        // The unit price is set from the product and cannot be typed.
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
        // The discount starts as price minus the retail or wholesale price and stays editable.
        // ReductionValidator keeps it at or below the price.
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
        // Row total, written only by the update methods.
        tot.setEditable(false);
        pTotals.add(tot);

        /**
         * *** ADDING TO SWING VALIDATION UI ****
         */

        //Group for preventing duplicate item
        final SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator(myInd), validationUI);
        uniqueGroup.add(pName, ToolProperties.MAY_NOT_START_WITH_PERIOD);
        uniqueGroup.add(pCode, ToolProperties.MAY_NOT_START_WITH_PERIOD);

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

        // pWhole and pRetail hold one entry per created row, so inserting at lastInd appends. The
        // real prices arrive with the product lookup.
        pWhole.add(lastInd, 0.00);
        pRetail.add(lastInd, 0.00);

        // The row is built and numbered before lastInd advances, so every list and listener uses
        // the same index.
        addNewProductGrp(lastInd);
        resetAction();
        lastInd++;
    }

    /**
     * This re validates all the panel index
     */
    private void resetAction() {
        // For each visible row, the action button is reached through row, component 0, component
        // 0, the button group and its component 0. The number label is the second child of that
        // inner group.
        final int size = rowGrps.size();
        for (int i = 0; i < size; i++) {
            // Get Gpanel from array.
            GroupPanel gp = rowGrps.get(i);

            GroupPanel gp1 = (GroupPanel) gp.getComponent(0);
            GroupPanel gp2 = (GroupPanel) gp1.getComponent(0);

            WebButtonGroup bG = (WebButtonGroup) gp2.getComponent(0);
            MyWebButton pAct = (MyWebButton) bG.getComponent(0);

            WebTextField pText = (WebTextField) gp2.getComponent(1);
            // The displayed number is 1-based; the name keeps the 0-based position for
            // rebuildGpanel().
            pText.setText(" " + (i + 1) + " ");
            pText.setName(i + "");

            // Only the last row adds and the others delete. Example: with three rows, rows 1 and 2
            // show delete and row 3 shows add.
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
        // Width 0 leaves the preferred width alone, so the label can stretch in a fill group.
        WebTextField lab = new WebTextField(" " + title + " ");
        if (width != 0) {
            lab.setPreferredWidth(width); //Set the size of each panel
        }
        lab.setHorizontalAlignment(WebTextField.CENTER);
        lab.setEditable(false);
        return lab;
    }

    private void addNewProductGrp(int ind) {
        // Autocomplete is bound to this row's fields before the row is laid out.
        setAutoComplete(ind);
        GroupPanel actPanel = new GroupPanel(GroupingType.none, -13, true,
                new WebButtonGroup(true, pActions.get(ind), pEdit.get(ind)),
                pIndexes.get(ind));
        GroupPanel resizePanel = new GroupPanel(GroupingType.fillLast, 0, true,
                pCodes.get(ind), pNames.get(ind));
        GroupPanel rPanel = new GroupPanel(GroupingType.fillLast, 0, true,
                actPanel, resizePanel);
        // This child order fixes the indexes used everywhere: 0 action/code/name group, 1 HSN, 2
        // unit, 3 ordered, 4 unit price, 5 discount, 6 GST, 7 total.
        GroupPanel gPanel = new GroupPanel(GroupingType.fillFirst, 0, true,
                rPanel, pHSNs.get(ind), pUnits.get(ind), pOrdered.get(ind),
                pRates.get(ind), pDiscounts.get(ind), pGsts.get(ind), pTotals.get(ind));
        gPanel.setPreferredHeight(32);
        gPanel.setMargin(0, 7, 0, 7);
        rowGrps.add(gPanel);

        rebuild();
    }

    private void rebuild() {
        // Each call replaces the viewport view with a new column of all visible rows. The view
        // then scrolls to the bottom so the newest row shows.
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
            // The product query is marked cacheable in Hibernate.
            crit.setCacheable(true);
            // Existing autocomplete lists are emptied before reloading.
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
                    // The display name joins product and company name with ' :: '. Lookups compare
                    // typed text against exactly this form.
                    String fmtText = String.format("%s :: %s", product.getProductName(),
                            product.getCompanyname().getName());
                    prodNames.add(fmtText);
                    prodCodes.add(product.getProductCode());
                }
                // The lower-cased string copies are appended, not replaced, and allow substring
                // checks. Example: 'tile a' occurs in '[tile a :: co x]' even though no entry
                // equals it.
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
        Set<String> s = new LinkedHashSet<>(prodNames); //to remove duplicates
        // Names drop duplicates in first-seen order; codes are used as loaded.
        pNameList = new DropDownFilteredList<>(pNames.get(ind), new ArrayList<String>(s));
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
        // Text equal to the last name or code already handled returns at once, so repeated events
        // for the same text do no work.
        if (myNameField.equals(lastName) || myNameField.equals(lastCode)) {
            return;
        }

        if (myNameField.length() == 0) {
            // Clearing the field clears the whole row and forgets the last name and code.
            clearFieldText(ind);
        } else {
            int myInd;
            if (isProdName) {
                // An exact match gives the product position. The case-insensitive substring test
                // on nameList decides whether to flag an error.
                myInd = prodNames.indexOf(myNameField);
                lastName = myNameField;
                // Text found nowhere in the list stores the error message as the field name for
                // UniqueFieldValidator. Example: 'zz' is flagged. 'tile', which occurs inside an
                // entry, passes here but finds no exact match below, so the row's details are
                // cleared.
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
                // The same position maps to the product id.
                int pid = productIds.get(myInd);
                Session session = null;
                try {
                    session = HibernateUtil.getSession();
                    Productname product = (Productname) session.get(Productname.class, pid);
                    // Price, GST, unit, HSN, stock and both price levels come from the product.
                    // The discount is price minus the retail or wholesale price. Example: price
                    // 120.00 and retail 110.00 give a discount of 10.00.
                    pRates.get(ind).setText(String.format("%.2f", product.getPricePerQuantity()));
                    pGsts.get(ind).setNumber(product.getGst());
                    pUnits.get(ind).setText(product.getMeasuretype().getTypeName());
                    // The product id stored in the unit field's name marks the row as filled for
                    // saving.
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
                    // Fills the other field so name and code agree.
                    if (isProdName) {
                        pCodes.get(ind).setText(product.getProductCode());
                    } else {
                        pNames.get(ind).setText(product.getProductName() + " :: " + product.getCompanyname().getName());
                    }
                    // The quantity starts at 1, with a validator that fits the unit.
                    settingTotal(ind, 1);
                    // If the order validates, or its only problem is 'It may not be empty', focus
                    // moves to the quantity and a new empty row is appended.
                    Problem oPro = panelValidationGroup.performValidation();
                    if (oPro == null || oPro.getMessage().equalsIgnoreCase("It may not be empty")) {
                        pOrdered.get(ind).requestFocus();
                        addNewProduct();
                    }
                } catch (Exception e) {
                    // Any failure during the lookup shows a notification, and the session is
                    // closed either way.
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
        // GlobalUse maps the unit name to a measure index. Index 0 selects whole-number
        // quantities; any other value allows three decimals.
        int index = GlobalUse.getMeasureIndex(pUnits.get(ind).getText());
        try {
            Validator<String> orderValidator;
            switch (index) {
                case 0:
                    //case where number of unit is integer
                    pOrdered.get(ind).setDecimalCount(0);
                    pOrdered.get(ind).setNumber(initVal);
                    int max = 999999999;
                    // With stock check on, a product whose known stock is 0 starts at quantity 0,
                    // which the range below rejects.
                    if (stockCheck.isSelected()) {
                        double stk = pgStock.get(ind);
                        if (stk == 0) {
                            pOrdered.get(ind).setNumber(0.0);
                        }
                    }
                    pOrdered.get(ind).selectAll();
                    // Requires a non-empty number between 1 and 999999999.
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
                    // A minimum of 0.001 allows fractional quantities up to 999999999.999.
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
        // Forgetting the last name and code lets the same product be entered again.
        lastName = "";
        lastCode = "";
    }

    /**
     * A method for updating total field according to ordered quantity
     */
    private void updateTotal(int ind) {
        // An empty quantity or price counts as 0; otherwise the total is quantity times price.
        // Example: 2.5 at 40.00 gives 100.00.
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

    private void showConfirmationDialog(GroupPanel gp) {
        // Announces a non-zero adjusted balance before the confirmation opens.
        if (adjustCheck.isSelected()) {
            double adjusBal = this.balTextField.getDoubleValue();
            if(adjusBal!=0)
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "This Sales Order balance amount Rs.<b>" +balTextField.getText() + "</b> is adjusted", 2);
        }

        MyWebButton confirmButton = new MyWebButton();
        confirmButton.setText("   Yes   ");
        MyWebButton cancelButton = new MyWebButton();
        cancelButton.setText("   No   ");
        
        // Creates a fresh confPopOver for this confirmation.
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

        // Shown later on the event thread, anchored to the submit button.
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
                // isEstimate false makes the receipts show a sales order with payment lines.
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
                    // Excess of the payment over the net amount. Example: total 1000, discount 100
                    // and paid 1200 give 300.
                    payExces = paid - (tot- dis);
                    excesPaid =0;

                        // Old balances are settled only when the old balance row is shown and
                        // ticked, the old balance is non-zero, and the payment exceeds the net
                        // amount.
                        if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                        obal=myOldBal;
                        if(obal!=0){
                        if (payExces > 0) {
                            // settle the customer's older unadjusted balances, oldest first, from the excess payment
                            nowPay = payExces;
                            // Unadjusted, non-zero balances of this customer, oldest id first.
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
                                // Each old order is paid in full while the excess lasts. The first
                                // order it cannot cover is paid in part and the loop stops.
                                // Example: excess 300 and balances 200 and 250 clear the first
                                // order and leave 150 on the second, with excesPaid 300.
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
                            // Recorded for the receipts. Any excess beyond all old balances is not
                            // counted here.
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
                    // Money applied to old orders is excluded from this order's paid amount.
                    // Example: net 900, paid 1200 and old 300. updatePrice() shows balance 0,
                    // excesPaid is 300, so paid is saved as 900.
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

                    // Details are saved as in the estimate path, with stock reduced only where it
                    // covers the quantity.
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
                    // After the commit the order id is known for the notice and the receipt
                    // number.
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
        // Each call creates a new popover owned by this panel, with an icon, a title and a close
        // button as header. Callers then add their body and buttons.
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
        // Empties the row list without rebuilding the grid.
        if (!rowGrps.isEmpty())
            rowGrps.clear();
    }

    protected void showPopup(Component msComp,  short action,int compId) {
        // The popover name is 'Add' plus the action: 'Add0' for product, 'Add1' for company,
        // 'Add7' for place.
        String productId = "Add";
        productId = productId.concat(action+"");
        // Any open add, address, stock or confirmation popover closes first.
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
        // A button's rollover icon becomes the popover icon.
        if (msComp instanceof JButton) {
            JButton but = (JButton) msComp;
            icon = but.getRolloverIcon();
        }
        // Actions other than 0, 1 and 7 leave an empty title and no body.
        switch (action) {
            case 0:
                title = "Add New Product";
                bodyPanel = new ProductEditPanel(compId, action, orderViewPanel);
                break;
            case 1:
                title = "Add New Company";
                // The company and place forms are both opened with action 0.
                bodyPanel = new CompanyEditPanel(compId, (short)0 , orderViewPanel);
                break;
            case 7:
                title = "Add New Place";
                bodyPanel = new PlaceEditPanel(compId, (short)0, orderViewPanel);
                break;
        }
        popOver = new MyWebPopOver(title, msComp, bodyPanel, isEditable, icon);
        popOver.setName(productId);
        // The place popover opens upward and closes when it loses focus.
        if (action == 7) {
            popOver.setPreferredDirection(PopOverDirection.up);
            popOver.setCloseOnFocusLoss(true);
        }

        popOver.setVisible(true);
        popOver.show(msComp);

    }

     protected void closePopup(){
        // Disposes the add popover if one has been created.
        if (popOver != null) {
            popOver.dispose();
        }
    }

    /**
     * Validates one row by its creation index. A visible row with neither name nor code, or with
     * an error message stored as a field name, gets a fatal problem and its unit text is cleared.
     */
    private class UniqueFieldValidator extends GroupValidator {
        private final int ind;

        UniqueFieldValidator ( int ind ) {
            this.ind = ind;
        }

        @Override
        protected void performGroupValidation (Problems problems) {
            Problem result = null;

            // Hidden rows, as left by reValidatePanel(), are skipped.
            if ( pNames.get( ind ).isVisible() && pCodes.get( ind ).isVisible() ) {
                String pText = pNames.get( ind ).getText().trim();
                String cText = pCodes.get( ind ).getText().trim();
                if ( pText.length() == 0 && cText.length() == 0 ) {
                    pUnits.get( ind ).setText( "" );
                    result = new Problem( "Enter either product name or code", Severity.FATAL );
                } else {
                    // Field names are 'show' when valid; any other name is itself the message.
                    String msg = pNames.get( ind ).getName();
                    String code = pCodes.get( ind ).getName();
                    if ( !msg.equals( "show" ) ) {
                        pUnits.get( ind ).setText( "" );
                        result = new Problem( msg, Severity.FATAL );
                    } else if ( !code.equals( "show" ) ) {
                        pUnits.get( ind ).setText( "" );
                        result = new Problem( code, Severity.FATAL );
                    }
                }
            } else {
                return;
            }

            if ( result != null ) {
                problems.add( result );
            }
        }
    }

    /**
     * Checks the ordered quantity against the row's known stock while stock check is on.
     */
    private class StockValidator extends GroupValidator {
        private final int ind;

        StockValidator (int ind) {
            this.ind = ind;
        }

        @Override
        protected void performGroupValidation (Problems problems) {
            Problem result = null;
            try {
                if ( !stockCheck.isSelected() ) {
                    return;
                } else {
                    if ( pOrdered.get( ind ).isVisible() ) {
                        // Below stock passes, equal to stock warns, and above stock is fatal.
                        // Example: stock 10.0 and quantity 12 give 'Order value should not exceed
                        // 10.0 !'.
                        double stkVal = pgStock.get( ind );
                        double totVal = Double.parseDouble( pOrdered.get( ind ).getText() );
                        if ( stkVal > totVal ) {
                        } else if ( totVal == stkVal ) {
                            result = new Problem( "Order value is optimum !", Severity.WARNING );
                        } else {
                            result = new Problem( "Order value should not exceed " + stkVal + " !", Severity.FATAL );
                        }
                    } else {
                        return;
                    }
                }
            } catch ( NumberFormatException nfe ) {
            }
            // An unparsable quantity reports nothing.
            if ( result != null ) {
                problems.add( result );
            }
        }
    }

    /**
     * Reports a visible field whose name holds an error message instead of 'show'.
     */
    private class UniqueProdValidator extends GroupValidator {
        MyWebTextField field;

        UniqueProdValidator (MyWebTextField field) {
            this.field = field;
        }

        @Override
        protected void performGroupValidation (Problems problems) {
            Problem result = null;
            String msg = field.getName();
            if ( !msg.equals( "show" ) && field.isVisible() ) {
                result = new Problem( msg, Severity.FATAL );
            }
            if ( result != null ) {
                problems.add( result );
            }
        }
    }

    /**
     * Checks the new-customer form against the customers already stored at the selected place.
     */
    private class UniqueValidator extends GroupValidator {
        /**
         * Performs the validation.
         *
         * @param problems
         *          Problems collection to add the validation problem if not valid
         */
        @Override
        protected void performGroupValidation (Problems problems) {
            Problem result = null;
            Session session = null;
            try {
                session = HibernateUtil.getSession();
                final Criteria crit = session.createCriteria( Customername.class );
                crit.createCriteria( "placename", "c" );
                // The selected place position maps to an id through placeIds.
                crit.add( Restrictions.eq( "c.id", placeIds.get( QuickSalePanel.this.newPlaceCombo.getSelectedIndex() ) ) );
                List<Customername> resultList = crit.list();
                String pName;
                String pCont;
                if ( resultList != null ) {
                    // Names are compared without spaces and ignoring case, places by exact name,
                    // and contacts as text. Example: 'Blue Tiles' matches 'bluetiles'. A stored
                    // null contact becomes 'null' and does not equal an empty field.
                    String custName = QuickSalePanel.this.newCustName.getText().trim().replaceAll( " ", "" );
                    String custPfile = QuickSalePanel.this.newPlaceCombo.getSelectedItem().toString();
                    String custCont = QuickSalePanel.this.newContText.getText();
                    for ( Object o : resultList ) {
                        Customername cust = ( Customername ) o;
                        pName = cust.getName().trim().replaceAll( " ", "" );
                        pCont = cust.getContactNo() + "";
                        if ( custName.equalsIgnoreCase( pName ) ) {
                            if ( cust.getPlacename().getPlaceName().equals( custPfile ) ) {
                                if ( custCont.equals( pCont ) ) {
                                    // The problem is fatal only when name, place and contact all
                                    // match; the first match ends the search.
                                    result = new Problem( "Customer name, contact & location is exist", Severity.FATAL );
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch ( HibernateException e ) {
            } finally {
                // A database error reports no problem; the session is closed either way.
                HibernateUtil.close( session );
            }

            if ( result != null ) {
                problems.add( result );
            }
        }
    }

    private void printReceiptA4Bill(Long salesId) {
        int rowSize = rowGrps.size();
        // Nothing prints without rows.
        if (rowSize == 0) {
            return;
        }
        double finalGST = 0;
        // charge stays 0 in this method and appears only in the grand-total sums.
        double charge = 0;
        JTextField shopPaidTextField = new JTextField();
        boolean isOldPay = false;
        // The old-balance layout is used when the old balance row is shown and ticked.
        if (oldBalPanel.isVisible()) {
            if (oldBalCheckBox.isSelected()) {
                isOldPay = true;
            }
        }
        double myGst = gstTextField.getDoubleValue();
        JEditorPane jEditorPane = new JEditorPane();
        jEditorPane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        jEditorPane.setEditorKit(kit);
        PrintSettingPage settingPage = new PrintSettingPage();
        // Style rules come from PrintSettingPage's A4 sheet. The header comes from its shop
        // detail, with GST details when GST is ticked and non-zero.
        settingPage.addStyleSheetA4Property(kit);

        // HTML Builder and StringBuilder for jEditorPane setText.
        final StringBuilder builder = new StringBuilder();
        final StringBuilder balBuilder = new StringBuilder();

        builder.append(settingPage.printA4ShopDetailMessage(taxCheckBox.isSelected() && myGst != 0));
        // salesId 0, an unsaved estimate, prints '######'. Otherwise the id is padded to five
        // digits after ToolProperties.ID_PREFIX, with the financial year appended when GST
        // applies. Example: id 42 prints the prefix, then 00042.
        if (salesId == 0) {
            builder.append("Invoice No : <b> ######");
        } else {
            builder.append("Invoice No : <b>");
            if (taxCheckBox.isSelected() && myGst != 0) {
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d"
                        + GlobalUse.getFinancialYear(new Date()), salesId));
            } else {
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
            }

        }
        builder.append("</b>");
        builder.append("</td>");
        // Customer block, in order of preference: walk-in; the selected existing customer with
        // address, place and GST #; the typed new customer; or 'Estimated-Customer' when neither
        // applies.
        if (walkCheckBox.isSelected()) {
            builder.append("<td>Cust Name :  Walk-in-Customer");
        } else {
            boolean isNew = false;
            if (ws1.isSelected()) {
                if (!walkCheckBox.isSelected()) {
                    isNew = true;
                }
            }
            if (!isNew && custNameCombo.getSelectedIndex() != -1) {
                builder.append("<td>Cust Name : ");
                builder.append(custNameCombo.getSelectedItem());
                if (!walkCheckBox.isSelected()) {
                    if (!textAddress.getText().trim().isEmpty()) {
                        builder.append("<br>Address: ");
                        builder.append(textAddress.getText().trim());
                    }
                }
                // A place named 'others', in any case, is left off the receipt.
                if (!custPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                    builder.append("<br>Place : ");
                    builder.append(custPlaceCombo.getSelectedItem());
                }
                if (taxCheckBox.isSelected() && myGst != 0) {
                    if (!walkCheckBox.isSelected()) {
                        if (!addrText.getText().trim().isEmpty()) {
                            builder.append("<br>Cust GST#: ");
                            builder.append(addrText.getText().trim());
                        }
                    }
                }
            } else if (newCustName != null) {
                builder.append("<td>Cust Name :  ");
                builder.append(newCustName.getText());
                if (!walkCheckBox.isSelected()) {
                    if (!newAddress.getText().trim().isEmpty()) {
                        builder.append("<br>Address: ");
                        builder.append(newAddress.getText().trim());
                    }
                }
                if (!newPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                    builder.append("<br>Place : ");
                    builder.append(newPlaceCombo.getSelectedItem());
                }
                if (!newAddrText.getText().trim().isEmpty()) {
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
        if (salesId == 0) {
            builder.append("<br>Order Type : Estimated Order");
        } else {
            if (isEstimate) {
                builder.append("<br>Order Type : Estimated Order");
            } else {
                builder.append("<br>Order Type : Sales Order");
            }
        }
        builder.append("<br>");
        builder.append("Sales Date : ");
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        builder.append(simpleformat.format(GlobalUse.getDateTime()));
        builder.append("</td>");
        builder.append("</tr> </table>");
        // The discount column appears only when the order discount is non-zero.
        boolean isDiscount = false;
        double reduction;
        String reductionText = disTextField.getText().trim();
        if (reductionText.length() == 0) {
            reduction = 0.0;
        } else {
            reduction = Double.parseDouble(reductionText);
        }
        if (reduction != 0) {
            isDiscount = true;
        }
        builder.append("<div id=\"content\"><table id=\"mstab\">");
        // The GST layout adds GST percent, GST amount and total columns when GST is enabled for
        // the client.
        if (taxCheckBox.isSelected() && myGst != 0) {
            builder.append("<tbody><tr id=\"thdr\">").append(
                    "<td align=LEFT width=\"50px\"><strong>Item Description</strong></td>")
                    .append("<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>")
                    .append("<td align=LEFT width=\"20px\"><strong>Unit</strong></td>")
                    .append("<td align=RIGHT width=\"33px\"><strong>Ordered</strong></td>").append(
                            "<td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> ")
                    .append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>"
                            : "")
                    .append(ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>GST(%)</strong></td>" : "")
                    .append(ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"30px\"><strong>GST(Rs)</strong></td>" : "")
                    .append(ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>Total</strong></td></tr>" : "</tr>");

        } else {
            builder.append("<tbody><tr id=\"thdr\">").append(
                    "<td align=LEFT width=\"50px\"><strong>Item Description</strong></td>")
                    .append("<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>")
                    .append("<td align=LEFT width=\"20px\"><strong>Unit</strong></td>")
                    .append("<td align=RIGHT width=\"33px\"><strong>Ordered</strong></td>").append(
                            "<td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> ")
                    .append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>"
                            : "").append(
                            " <td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        }
        // Formatters for printed amounts (2 decimals) and quantities (3 decimals)
        DecimalFormat format = new DecimalFormat("0.00");
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

        double myTotOrd = 0;
        // Rows alternate odd and even classes. Each row's cells are read from the fixed component
        // indexes, and quantities are summed for the item line.
        for (int row = 0; row < rowSize; row++) {
            if (row % 2 == 0) {
                builder.append("<tr class=\"odd\"><td>");
            } else {
                builder.append("<tr class=\"even\"><td>");
            }
            GroupPanel gp = (GroupPanel) rowGrps.get(row).getComponent(0);
            GroupPanel gp2 = (GroupPanel) gp.getComponent(1);
            MyWebTextField pName = (MyWebTextField) gp2.getComponent(1);
            builder.append(pName.getText());
            builder.append("</td><td align=LEFT>");
            WebTextField pHsn = (WebTextField) rowGrps.get(row).getComponent(1);
            builder.append(pHsn.getText());
            builder.append("</td><td align=LEFT>");
            WebTextField pUnit = (WebTextField) rowGrps.get(row).getComponent(2);
            builder.append(pUnit.getText());

            builder.append("</td><td align=RIGHT>");
            JNumberEntryField<Double> pOrd = (JNumberEntryField) rowGrps.get(row).getComponent(3);
            myTotOrd = myTotOrd + pOrd.getNumber().doubleValue();
            qtyValue.setDoubleValue(pOrd.getNumber().doubleValue());
            builder.append(qtyValue.getText());
            builder.append("</td><td align=RIGHT>");
            JNumberEntryField<Double> pRate = (JNumberEntryField) rowGrps.get(row).getComponent(4);
            printValue.setDoubleValue(pRate.getNumber().doubleValue());
            builder.append(printValue.getText());
            double myDis = 0;
            builder.append("</td><td align=RIGHT>");
            if (isDiscount) {
                JNumberEntryField<Double> pDis = (JNumberEntryField) rowGrps.get(row).getComponent(5);
                myDis = pDis.getNumber().doubleValue();
                printValue.setDoubleValue(myDis);
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
            }
            // The GST amount per row is (price − discount) × quantity × percent. Example: price
            // 100, discount 10, quantity 2 and 18% give 32.40.
            if (taxCheckBox.isSelected() && myGst != 0) {
                JNumberEntryField<Integer> pGst = (JNumberEntryField) rowGrps.get(row).getComponent(6);
                builder.append(pGst.getText());

                builder.append("</td><td align=RIGHT>");
                double gstPer = pGst.getNumber().intValue() / 100.0;
                double gTax = (pRate.getNumber().doubleValue() - myDis) * pOrd.getNumber().doubleValue() * gstPer;
                printValue.setDoubleValue(gTax);
                builder.append(printValue.getText());

                builder.append("</td><td align=RIGHT>");
                JNumberEntryField<Double> pTot = (JNumberEntryField) rowGrps.get(row).getComponent(7);
                builder.append(pTot.getText());
            } else {
                JNumberEntryField<Double> pTot = (JNumberEntryField) rowGrps.get(row).getComponent(7);
                builder.append(pTot.getText());
            }
            builder.append("</td></tr>");
        }
        builder.append("</tbody></table></div>");
        builder.append("<table class=\"msBill\">");
        builder.append("<tr><td id=\"item\">Total Items: <b>");
        builder.append(rowSize);
        qtyValue.setDoubleValue(myTotOrd);
        builder.append("</b>&nbsp;(").append(qtyValue.getText()).append(")");
        // With GST shown, the GST total is printed and split equally into CGST and SGST halves;
        // 32.40 prints as 16.20 each.
        if (ToolProperties.CLIENT_GST != 0) {
            finalGST = gstTextField.getDoubleValue();
            if (taxCheckBox.isSelected() && myGst != 0) {
                builder.append("<span style=\"font-size: 7px\">");
                builder.append(String
                        .format("<table id=\"msGst\"><tr align=center> <th colspan=2> GST Rs %9.2f </th></tr>",
                                finalGST));
                builder.append("<tr><th>CGST</th><th>SGST</th></tr>");
                builder.append(String
                        .format("<tr><td align=center>Rs %9.2f</td><td align=center>Rs %9.2f</td></tr></table>",
                                finalGST / 2, finalGST / 2));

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
        
        double adjusBal = 0;
        // An adjusted balance prints as Balance Adjust and is taken off the total. Example: total
        // 1000 and balance 100 print Adjust Total 900.
        if (adjustCheck.isSelected()) {
            adjusBal = balTextField.getDoubleValue();
            if (adjusBal != 0) {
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

        if (reduction != 0) {
            builder.append("<tr><td align=RIGHT><strong>Discount Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(reduction);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }

        // Sets the shared DISCOUNT_MESSAGE to the saving: the discount alone, or the discount plus
        // the adjusted balance when one exists.
        if (reduction != 0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs "
                    + String.format("%.2f", reduction) + "</strong>";
        }
        if (adjusBal != 0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs "
                    + String.format("%.2f", reduction + adjusBal) + "</strong>";
        }
        // balBuilder copies the receipt up to the discount line. The old-balance layout continues
        // from this copy instead of from builder.
        balBuilder.append(builder.toString());
        // The grand total is total minus discount minus adjusted balance, e.g. 1000 − 100 − 0 =
        // 900.
        double grantTotal = total + charge - reduction - adjusBal;
        if (reduction != 0) {
            builder.append("<tr><td align=RIGHT><strong>");
            builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            printValue.setDoubleValue(grantTotal);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }

        GlobalUse.convertToIndianCurrency(printValue.getText());
        double paid = 0;
        double repay = 0;
        double shopPay = 0;
        // Payment lines appear only for sales orders.
        if (!isEstimate) {
            builder.append("<tr><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
            printValue.setDoubleValue(grantTotal);
            String paidText = payTextField.getText().trim();
            if (paidText.length() == 0) {
                paid = 0 + repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            } else {
                paid = Double.parseDouble(paidText) + repay;
                printValue.setDoubleValue(paid);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }
            // Money applied to old orders is removed, so the balance compares only this order's
            // payment.
            paid = paid - myBalPaid;
            // A 'Shop Pay' balance prints as Shop Paid.
            if (balLabel.getText().startsWith("Shop")) {
                // Shop Paid Amount
                builder.append("<tr><td align=RIGHT><strong>Shop Paid&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                shopPaidTextField.setText(balTextField.getText());
                String shopPayText = shopPaidTextField.getText().trim();
                if (shopPayText.length() == 0) {
                    printValue.setDoubleValue(shopPay);
                    builder.append(printValue.getText());
                } else {
                    shopPay = Double.parseDouble(shopPayText);
                    printValue.setDoubleValue(shopPay);
                    builder.append(printValue.getText());
                }
                builder.append("</strong></td></tr>");
            }
            // Balance Amount
            if (grantTotal == paid) {// Grant Total is equal to paid
                builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            } else if (grantTotal > paid) {// Grant Total is greater than paid
                builder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(grantTotal - paid);
                builder.append(printValue.getText());
            } else if (paid - grantTotal == shopPay) { // Shop Payment is equal to balance
                builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            } else if (paid - grantTotal > shopPay) {// Shop Payment is greater than balance
                builder.append("<tr><td align=RIGHT><strong>Shop Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(paid - grantTotal - shopPay);
                builder.append(printValue.getText());
            } else {
                builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                builder.append("Nil");
            }
        }
        builder.append("</strong></td></tr>");
        builder.append("</table></td></tr></table>");

        if (!isEstimate) {
            // Old-balance layout: subtotal, old balance, a grand total that includes it, total
            // paid including the settled part, and the remaining balance. Example: subtotal 900,
            // old 300 and paid 1200 with 300 settled give grand total 1200, paid 1200 and balance
            // Nil.
            if (isOldPay) {
                double myLastBal = myOldBal - myBalPaid;
                double subTot = total + charge - reduction - adjusBal;
                if (reduction != 0) {
                    // Sub Total
                    balBuilder.append("<tr><td align=RIGHT><strong>Sub Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                    printValue.setDoubleValue(subTot);
                    balBuilder.append(printValue.getText());
                    balBuilder.append("</strong></td></tr>");
                }
                // Old Balance
                balBuilder.append("<tr><td align=RIGHT><strong>Old Balance Rs</strong></td><td align=RIGHT><strong>");
                printValue.setDoubleValue(myOldBal);
                balBuilder.append(printValue.getText());
                balBuilder.append("</strong></td></tr>");
                // Grant Total
                double gnTotal = subTot + myOldBal;
                double totPaid = paid + myBalPaid;
                balBuilder.append("<tr><td align=RIGHT><strong>");
                balBuilder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(gnTotal);
                balBuilder.append(printValue.getText());
                balBuilder.append("</strong></td></tr>");
                // Amount Paid
                balBuilder.append("<tr><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
                printValue.setDoubleValue(totPaid);
                balBuilder.append(printValue.getText());
                balBuilder.append("</strong></td></tr>");
                // Shop Paid Amount
                if (shopPay > 0) {
                    balBuilder.append("<tr><td align=RIGHT><strong>Shop Paid Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                    printValue.setDoubleValue(shopPay);
                    balBuilder.append(printValue.getText());
                    balBuilder.append("</strong></td></tr>");
                    // Shop Balance
                    balBuilder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                    balBuilder.append("Nil" );
                    balBuilder.append("</strong></td></tr>");
                } else {
                    // Balance Paid
                    balBuilder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                    // Prints Nil when the settlement cleared the whole old balance; otherwise
                    // grand total minus total paid.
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
                PrintSettingPage printSettingPage = new PrintSettingPage();
                balBuilder.append(printSettingPage.printFooterMessage(false, false));
            } else {
                PrintSettingPage printSettingPage = new PrintSettingPage();
                builder.append(printSettingPage.printFooterMessage(false, false));
            }
        } else {
            PrintSettingPage printSettingPage = new PrintSettingPage();
            builder.append(printSettingPage.printFooterMessage(false, false));
        }
        // Estimates print builder. Sales orders print balBuilder when the old-balance layout
        // applies.
        Document doc = kit.createDefaultDocument();
        jEditorPane.setDocument(doc);
        if (isEstimate) {
            jEditorPane.setText(builder.toString());
        } else {
            jEditorPane.setText(isOldPay ? balBuilder.toString() : builder.toString());
        }
        // The finished HTML pane is shown in the A4 print dialog.
        BillPrintDialog dialog = new BillPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, jEditorPane);
        dialog.setLocationRelativeTo(scrollPane);
        dialog.setVisible(true);
    }

    private void printReceiptBill(Long salesId) {

        int rowSize = rowGrps.size();
        // Roll receipt with the same content rules as printReceiptA4Bill(), in a narrower layout.
        if (rowSize != 0) {
            JTextField shopPaidTextField = new JTextField();
            double finalGST = 0.0;
            double charge = 0.0;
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
            // Uses the roll style sheet instead of the A4 one.
            settingPage.addStyleSheetProperty(kit);
            StringBuilder builder = new StringBuilder();
            StringBuilder balBuilder = new StringBuilder();
            builder.append(settingPage.printShopDetailMessage(taxCheckBox.isSelected() && myGst != 0));

            builder.append("<br><br>");

            builder.append("Bill No : <b>");
            // The bill number is always formatted, so an unsaved estimate prints the prefix, then
            // 00000.
            if (taxCheckBox.isSelected() && myGst != 0) {
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d" + GlobalUse.getFinancialYear(new Date()), salesId));
            } else {
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
            }
            builder.append("</b>");

            if (salesId == 0) {
                builder.append("<br>Order Type : Estimated Order");
            } else {
                if (isEstimate) {
                    builder.append("<br>Order Type : Estimated Order");
                } else {
                    builder.append("<br>Order Type : Sales Order");
                }
            }
            builder.append("<br>");

            builder.append("Sales Date : ");
            SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            builder.append(simpleformat.format(GlobalUse.getDateTime()));

            builder.append("<br>");
            // Same customer block as the A4 receipt, each part on its own line.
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
                    if (taxCheckBox.isSelected() && myGst != 0 && !walkCheckBox.isSelected()) {
                        if (!addrText.getText().trim().isEmpty()) {
                            builder.append("<br>Cust GST#: ");
                            builder.append(addrText.getText().trim());
                        }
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
                    if (!newAddrText.getText().trim().isEmpty()) {
                        builder.append("<br>Cust GST#: ");
                        builder.append(newAddrText.getText().trim());
                    }
                } else {//Non Biller Estimation Case
                    builder.append("<br>Cust Name :  Estimated-Customer");
                }
                if (!vehicleText.getText().trim().isEmpty()) {
                    builder.append("<br>Vehicle Detail: ");
                    builder.append(vehicleText.getText().trim());
                }
            }

            double reduction;
            String reductionText = disTextField.getText().trim();
            if (reductionText.length() == 0) {
                reduction = 0.0;
            } else {
                reduction = Double.parseDouble(reductionText);
            }
            // The discount column appears only when the order discount is non-zero.
            boolean isDiscount = reduction != 0.0;

            builder.append("</p> </td>");
            builder.append("</tr> </table>");
            builder.append("<div id=\"content\"><hr> <table>");

            // The roll item table shows the GST percent but no per-row GST amount.
            if (taxCheckBox.isSelected() && myGst != 0) {
                builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"40px\"><strong>Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>")
                        .append("<td width=\"30px\"><strong>Unit</strong></td><td align=RIGHT width=\"25px\"><strong>Order</strong></td><td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td>")
                        .append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : "")
                        .append(ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"17px\"><strong>GST</strong></td>" : "")
                        .append("<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
            } else {
                builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>")
                        .append("<td width=\"33px\"><strong>Unit</strong></td><td align=RIGHT width=\"27px\"><strong>Order</strong></td><td align=RIGHT width=\"30px\"><strong>Unit Price</strong></td>")
                        .append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : "")
                        .append("<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
            }

            DecimalFormat format = new DecimalFormat("0.00");
            JDoubleField printValue = new JDoubleField();
            DoubleFormatter printValueFormatter = new DoubleFormatter(format);
            printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));

            DecimalFormat qFormat = new DecimalFormat("0.000");
            JDoubleField qtyValue = new JDoubleField();
            DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
            qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

            double myTotOrd = 0;
            // Rows are read from the same fixed component indexes as on the A4 receipt.
            for (int row = 0; row < rowSize; row++) {
                if (row % 2 == 0) {
                    builder.append("<tr class=\"odd\"><td id=\"item\">");
                } else {
                    builder.append("<tr class=\"even\"><td id=\"item\">");
                }
                GroupPanel gp = (GroupPanel) rowGrps.get(row).getComponent(0);
                GroupPanel gp2 = (GroupPanel) gp.getComponent(1);
                MyWebTextField pName = (MyWebTextField) gp2.getComponent(1);
                builder.append(pName.getText());
                builder.append("</td><td id=\"item\" align=LEFT>");
                WebTextField pHsn = (WebTextField) rowGrps.get(row).getComponent(1);
                builder.append(pHsn.getText());
                builder.append("</td><td id=\"item\" align=LEFT>");
                WebTextField pUnit = (WebTextField) rowGrps.get(row).getComponent(2);
                builder.append(pUnit.getText());
                builder.append("</td><td id=\"item\" align=RIGHT>");
                JNumberEntryField<Double> pOrd = (JNumberEntryField) rowGrps.get(row).getComponent(3);
                qtyValue.setDoubleValue(pOrd.getNumber().doubleValue());
                myTotOrd += pOrd.getNumber().doubleValue();
                builder.append(qtyValue.getText());
                builder.append("</td><td id=\"item\" align=RIGHT>");
                JNumberEntryField<Double> pRate = (JNumberEntryField) rowGrps.get(row).getComponent(4);
                printValue.setDoubleValue(pRate.getNumber().doubleValue());
                builder.append(printValue.getText());
                builder.append("</td><td id=\"item\" align=RIGHT>");
                if (isDiscount) {
                    JNumberEntryField<Double> pDis = (JNumberEntryField) rowGrps.get(row).getComponent(5);
                    double myDis = pDis.getNumber().doubleValue();
                    printValue.setDoubleValue(myDis);
                    builder.append(printValue.getText());
                    builder.append("</td><td id=\"item\" align=RIGHT>");
                }

                if (taxCheckBox.isSelected() && myGst != 0) {
                    JNumberEntryField<Integer> pGst = (JNumberEntryField) rowGrps.get(row).getComponent(6);
                    builder.append(pGst.getText());
                    builder.append("</td><td align=RIGHT>");
                    JNumberEntryField<Double> pTot = (JNumberEntryField) rowGrps.get(row).getComponent(7);
                    builder.append(pTot.getText());
                } else {
                    JNumberEntryField<Double> pTot = (JNumberEntryField) rowGrps.get(row).getComponent(7);
                    builder.append(pTot.getText());
                }
                builder.append("</td></tr>");
            }
            builder.append("</tbody></table></div>");

            builder.append("<hr>");
            builder.append("<table>");
            builder.append("<tr><td>Items: <b>");
            builder.append(rowGrps.size());
            qtyValue.setDoubleValue(myTotOrd);
            builder.append("</b>&nbsp;(").append(qtyValue.getText()).append(")");
            // With GST enabled and shown, the GST total goes on the item line; without client GST,
            // the line notes that GST is included.
            if (ToolProperties.CLIENT_GST != 0) {
                finalGST = gstTextField.getDoubleValue();
                if (taxCheckBox.isSelected() && myGst != 0) {
                    builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\"><strong>");
                    builder.append(String.format("GST Rs %9.2f", finalGST));
                    builder.append("</strong></span></td>");
                }
            } else {
                builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\">*GST included</span></td>");
            }
            builder.append("<td></td><td align=RIGHT><strong>Total Rs</strong></td><td align=RIGHT><strong>");
            double total = totTextField.getDoubleValue();
            printValue.setDoubleValue(total);
            builder.append(printValue.getText());

            builder.append("</strong></td></tr>");
            double adjusBal = 0.0;
            // An adjusted balance prints as Balance Adjust and Adjust Total, as on the A4 receipt.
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
            if (reduction != 0.0) {
                ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction) + "</strong>";
            }
            if (adjusBal != 0.0) {
                ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction + adjusBal) + "</strong>";
            }
            balBuilder.append(builder.toString());
            // The grand total is total minus discount minus adjusted balance; charge stays 0.
            double grantTotal = total + charge - reduction - adjusBal;
            if (reduction != 0.0) {
                builder.append("<tr><td></td><td></td><td align=RIGHT><strong>");
                builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(grantTotal);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }

            // Billed By shares its row with Amount Paid, or stands alone for estimates.
            builder.append("<tr><td>Billed By : ");
            builder.append(adminCombo.getSelectedItem().toString()).append("</td>");
            double paid = 0.0;
            double shopPay = 0.0;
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
                    paid = paid + repay;
                    printValue.setDoubleValue(paid);

                    builder.append(printValue.getText());
                    builder.append("</strong></td></tr>");
                }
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

                // Same balance cases as the A4 receipt: Nil, shortfall, Nil when the excess equals
                // Shop Paid, or a Shop Balance of the remainder.
                if (grantTotal == paid) {
                    builder.append("<tr><td>");
                    builder.append("</td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                    builder.append("Nil");
                } else {
                    if (grantTotal > paid) {
                        builder.append("<tr><td>");
                        builder.append("</td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                        printValue.setDoubleValue(grantTotal - paid);
                        builder.append(printValue.getText());
                    } else {
                        if (paid - grantTotal == shopPay) {
                            builder.append("<tr><td>");
                            builder.append("</td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                            builder.append("Nil");
                        } else {
                            if (paid - grantTotal > shopPay) {
                                builder.append("<tr><td>");
                                builder.append("</td><td></td><td align=RIGHT><strong>Shop Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                                printValue.setDoubleValue(paid - grantTotal - shopPay);
                                builder.append(printValue.getText());
                            } else {
                                builder.append("<tr><td>");
                                builder.append("</td><td></td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                                builder.append("Nil");
                            }
                        }
                    }
                }
            }
            builder.append("</strong></td></tr>");

            builder.append("</table>");

            if (!isEstimate) {
                // The old-balance copy was taken before the Billed By row, so that row is appended
                // again here with the total paid.
                if (isOldPay) {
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
                    balBuilder.append("<tr><td>Billed By : ");
                    balBuilder.append(adminCombo.getSelectedItem().toString()).append("</td>");
                    balBuilder.append("<td></td><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
                    printValue.setDoubleValue(totPaid);
                    balBuilder.append(printValue.getText());
                    balBuilder.append("</strong></td></tr>");
                    if (shopPay > 0.0) {
                        balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Shop Paid Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                        printValue.setDoubleValue(shopPay);
                        balBuilder.append(printValue.getText());
                        balBuilder.append("</strong></td></tr>");
                        balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                        balBuilder.append("Nil");
                        balBuilder.append("</strong></td></tr>");
                    } else {
                        balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                        if (myLastBal == 0.0) {
                            balBuilder.append("Nil");
                        } else {
                            double lasBal = gnTotal - totPaid;
                            printValue.setDoubleValue(lasBal);
                            balBuilder.append(printValue.getText());
                        }
                        balBuilder.append("</strong></td></tr>");
                    }
                    balBuilder.append("</tr></table>");
                    // The footer is requested with its second flag true here, whereas the A4
                    // receipt passes false.
                    balBuilder.append(new PrintSettingPage().printFooterMessage(false, true));
                } else {
                    builder.append(new PrintSettingPage().printFooterMessage(false, true));
                }
            } else {
                builder.append(new PrintSettingPage().printFooterMessage(false, true));
            }

            Document doc = kit.createDefaultDocument();
            rollPane.setDocument(doc);
            // Estimates print builder. Sales orders print balBuilder when the old-balance layout
            // applies.
            if (isEstimate) {
                rollPane.setText(builder.toString());
            } else {
                rollPane.setText(isOldPay ? balBuilder.toString() : builder.toString());
            }
            // The finished pane is shown in the roll print dialog, centred on the home frame.
            BillRollPrintDialog dialog = new BillRollPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, rollPane);
            dialog.setLocationRelativeTo(TilesAppHomeFrame.STOCK_HOME_FRAME);
            dialog.setVisible(true);
        }
    }
}
