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

public class QuickSalePanel extends JPanel {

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
    private final ArrayList<WebTextField> pUnits = new ArrayList<>();

    protected ArrayList<GroupPanel> rowGrps = new ArrayList<>();
    private final JScrollPane scrollPane = new JScrollPane();
    private GroupPanel headPanel;
    private ArrayList<Integer> productIds;
    private DropDownFilteredList pNameList;
    private DropDownFilteredList pCodeList;
    private final ArrayList<String> prodNames = new ArrayList<>();
    private final ArrayList<String> prodCodes = new ArrayList<>();
    private String lastName = "";
    private String lastCode = "";
    private int lastInd;
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    private ValidationUI validationUI;
    private final StringBuilder nameList = new StringBuilder();
    private final StringBuilder codeList = new StringBuilder();
    private final WebSwitch ws1 = new WebSwitch();
    private GroupPanel catPanel;
    private MyWebComboBox custNameCombo;
    private MyWebComboBox custPlaceCombo;
    private MyWebComboBox adminCombo;
    private MyWebComboBox payModCombo;
    protected MyWebComboBox newPlaceCombo;
    private GroupPanel oldCustPanel;
    private GroupPanel newCustPanel;
    private GroupPanel oldBalPanel;
    private final MyWebCheckBox walkCheckBox = new MyWebCheckBox();
    private boolean isContactType;
    private ButtonTextField oldContText;
    private WebPanel oldContPanel;
    private String lastNumber;
    private MyTextEntryField addrText;
    private ArrayList<Integer> custIds;
    private ArrayList<Integer> adminIds;
    private MyWebCheckBox adjustCheck;
    private MyWebCheckBox oldBalCheckBox;
    private MyWebCheckBox autoPayCheck;
    private MyWebCheckBox stockCheck;
    private int custId = 0;
    private JDoubleField totTextField;
    private JDoubleField disTextField;
    private JDoubleField payTextField;
    private JDoubleField balTextField;
    private JDoubleField oldBalTextField;
    private JDoubleField gstTextField;
    private MyTextEntryField newCustName;
    private MyTextEntryField newAddrText;
    private JNumberEntryField<BigInteger> newContText;
    private ArrayList<Short> placeIds;
    private double myOldBal;
    private double myBalPaid;
    private MyWebLabel balLabel;
    private MyWebTextField vehicleText;
    private MyWebButton submitBtn;
    private MyWebDateField dateField;
    private QuickSalePanel orderViewPanel;
    private WebPopOver confPopOver;
    private final MyWebCheckBox taxCheckBox = new MyWebCheckBox();
    private final SwingValidationGroup validationGroup = SwingValidationGroup.create();
    private final SwingValidationGroup oldPanelValidationGroup = SwingValidationGroup.create();
    private final HashMap<Integer, Double> clearStock = new HashMap<>();
    private final HashMap<Integer, Double> pgStock = new HashMap<>();
    private boolean isEstimate = false;
    private MyWebPopOver popOver;
    private WebPopOver pOver;
    private WebTextArea textAddress;
    private WebTextArea newAddress;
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
    private JPanel custInfoPanel;
    private JPanel orderInfoPanel;
    private JPanel orderPanel;
    private JToolBar toolBar;

    public QuickSalePanel() {
        initComponents();
        defaultSettings();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        toolBar = new MyWebToolBar();
        custInfoPanel = new MyPanel();
        orderInfoPanel = new MyPanel();
        orderPanel = new MyPanel();

        toolBar.setFloatable(false);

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
        orderViewPanel = this;

        walkCheckBox.setText("Is Walk-in-Customer?");
        walkCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        walkCheckBox.setMargin(0, 87, 0, 0);
        walkCheckBox.setBoldFont();
        vehicleText = new MyWebTextField();

        loadOrderComponent();
        loadCustComponent();
        loadToolBar();

        oldPanelValidationGroup.add(custPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
        oldPanelValidationGroup.add(custNameCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);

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

        GroupPanel resizePanel = new GroupPanel(GroupingType.fillLast, 0, true, new Component[]{getMyHeadLabel("Code", 120), getMyHeadLabel("Product Name", 0)});
        GroupPanel rPanel = new GroupPanel(GroupingType.fillLast, 0, true, new Component[]{getMyHeadLabel("Action", 62), getMyHeadLabel("#", 40), resizePanel});
        headPanel = new GroupPanel(GroupingType.fillFirst, 0, true, new Component[]{rPanel, getMyHeadLabel("HSN/SAC#", 120), getMyHeadLabel("Unit", 55),
                getMyHeadLabel("Order", 60), getMyHeadLabel("Unit Price", 80), getMyHeadLabel("Discount", 80),
                getMyHeadLabel("GST", 50), getMyHeadLabel("Total(Rs)", 100)});

        headPanel.setPreferredHeight(39);
        headPanel.setMargin(7, 5, 0, 23);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        orderPanel.setLayout(new BorderLayout());
        orderPanel.setBorder(new MatteBorder(1, 1, 0, 1, Color.gray));
        orderPanel.add(headPanel, BorderLayout.NORTH);
        orderPanel.add(scrollPane, BorderLayout.CENTER);

        orderPanel.repaint();
        orderPanel.revalidate();

        loadProducts();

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

        lastInd = 0;
        addNewProduct();
    }
}
