/*
 * Shows one saved sales order as a read-only panel, with a line-item table on top, customer
 * details at the bottom left and order totals at the bottom right. It also builds an HTML bill
 * from what the panel shows and hands it to an A4 or roll print dialog. The constructor records
 * the order id, history flag and revision number, lays out the three regions, and builds every
 * widget before filling any of them. The data comes either from the current rows through Hibernate
 * Criteria or from one Envers audit revision. Once the order is found, both loaders finish by
 * recomputing line totals and the summary fields from the table. The print methods then read only
 * widget state, salesId, salesDate and ToolProperties settings, and never query the database.
 */
package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.panel.SingleAlignPanel;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.label.WebLabel;
import com.alee.laf.text.WebTextArea;
import com.alee.laf.text.WebTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.persistence.NonUniqueResultException;
import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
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
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;

import org.softsmithy.lib.swing.JDoubleField;
import org.softsmithy.lib.swing.text.DoubleFormatter;
import org.softsmithy.lib.swing.text.DoubleFormatterFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.query.AuditEntity;
import org.jdesktop.swingx.table.TableColumnExt;

import tile.app.entity.Salesdetail;
import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;
import tile.app.pgms.PrintSettingPage;
import tile.app.pgms.SelectItemMenuListener;
import tile.app.renderer.ComboRenderer;
import tile.app.renderer.DecimalFormatRenderer;

/**
 * A JPanel whose only public member is its constructor; a caller creates one per order and adds it
 * to a container. Unchecked warnings are suppressed because the model's getColumnClass returns a
 * raw Class, rows are added as raw Vectors and the history loader iterates a raw Set.
 */
@SuppressWarnings("unchecked")
public class SalesDetailViewPanel extends JPanel {

    /**
     * Non-editable model behind myTable. Column indexes 0 to 12 are fixed by the addColumn order
     * in loadTableMeta and are read by position in the loaders, updateTotal, updateGST and both
     * print methods, so inserting a column shifts every one of those indexes.
     */
    private DefaultTableModel tableModel = null;
    /**
     * Created eagerly so loadTableMeta can attach the model, renderers and column settings before
     * the scroll pane shows it.
     */
    private MyTable myTable = new MyTable();
    private GroupPanel catPanel;
    private WebSwitch ws1 = new WebSwitch();
    private MyWebComboBox custNameCombo;
    private MyWebComboBox custPlaceCombo;
    private MyWebComboBox adminCombo;
    private MyWebButton submitBtn;
    private MyWebDateField dateField;
    /**
     * The total, discount, GST, paid and balance fields are read-only displays. The print methods
     * read them back, some through getDoubleValue and some by parsing their formatted text.
     */
    private JDoubleField totTextField;
    private JDoubleField disTextField;
    private JDoubleField payTextField;
    /**
     * Holds the order balance, or the shop-paid amount when balLabel reads 'Shop Paid'. When
     * adjustCheck is ticked, the print methods also use its value as the amount to subtract from
     * the total.
     */
    private JDoubleField balTextField;
    private JDoubleField oldBalTextField;
    private JDoubleField gstTextField;
    /**
     * Its text switches to 'Shop Paid' when the order has a positive shop payment. Both print
     * methods test startsWith("Shop") on this text to decide whether balTextField holds a shop
     * payment.
     */
    private MyWebLabel balLabel;
    private GroupPanel oldBalPanel;
    private MyWebComboBox payModCombo;
    /**
     * Primary key of the order, used as the Criteria filter, as the session.get key and as the
     * number printed in the invoice or bill id.
     */
    private Long salesId;
    private MyTextEntryField contText;
    /**
     * Shows the customer's getAboutCust value under the label 'GST #'. It is printed as the
     * customer GST number on tax invoices unless it is blank or 'general'.
     */
    private MyTextEntryField addrText;
    /**
     * Makes defaultSettings choose loadSalesHistDetail over loadSalesDetail; revNo is read only on
     * the history path.
     */
    private boolean isHistory;
    private Integer revNo;
    /**
     * Order date of the loaded order, or null when none was loaded. In the null case the print
     * methods use the current date for the financial-year suffix and print a 'Print Date' line
     * instead of a 'Sales Date'.
     */
    private Date salesDate;
    private WebTextField vehicleText;
    /**
     * Reflects the order's adjusted flag. When ticked, both print methods subtract the balance
     * field's value from the total.
     */
    private MyWebCheckBox adjustCheck;
    /**
     * Ticked at build time when a client GST rate is configured, and cleared by the loaders when
     * the order's GST is null or zero. Together with a non-zero GST total, it decides whether the
     * bill prints as a tax invoice.
     */
    protected final MyWebCheckBox taxCheckBox = new MyWebCheckBox();
    /**
     * Address popover currently shown, if any; a fresh one replaces it on every click of the
     * address button.
     */
    private WebPopOver pOver;
    /**
     * Customer address. The same instance is moved into each new popover, and its trimmed text is
     * printed on the bill when it is not blank.
     */
    private WebTextArea textAddress;
    private JPanel custInfoPanel;
    private JPanel orderInfoPanel;
    private JScrollPane scrollPane;

    /**
     * All work, including database access, runs in the constructor, so construction blocks until
     * the order has been read. initComponents must come first because it creates the scroll pane
     * and the two info panels that defaultSettings fills.
     */
    public SalesDetailViewPanel(Long salesId, boolean isHistory, Integer revNo) {
        this.salesId = salesId;
        this.revNo = revNo;
        this.isHistory = isHistory;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // super.paintComponent is not called; GlobalUse.paintBackground paints the whole
        // background.
        GlobalUse.paintBackground(g, this);
    }

    /**
     * Places the table scroll pane across the full width on top, with the customer and order
     * panels side by side beneath it and no gaps between them. The empty GroupLayouts given to the
     * two info panels are placeholders only. setCustomerPanel and loadOrderComponent later replace
     * them with a BorderLayout and real content.
     */
    private void initComponents() {

        scrollPane = new JScrollPane();
        custInfoPanel = new MyPanel();
        orderInfoPanel = new MyPanel();

        javax.swing.GroupLayout custInfoPanelLayout = new javax.swing.GroupLayout(custInfoPanel);
        custInfoPanel.setLayout(custInfoPanelLayout);
        custInfoPanelLayout.setHorizontalGroup(
                custInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        custInfoPanelLayout.setVerticalGroup(
                custInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 107, Short.MAX_VALUE));

        javax.swing.GroupLayout orderInfoPanelLayout = new javax.swing.GroupLayout(orderInfoPanel);
        orderInfoPanel.setLayout(orderInfoPanelLayout);
        orderInfoPanelLayout.setHorizontalGroup(
                orderInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        orderInfoPanelLayout.setVerticalGroup(
                orderInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(custInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(orderInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE));
        // Vertically the table starts at a preferred 127 pixels and absorbs extra height. The
        // non-resizable parallel group keeps the two bottom panels at one shared height.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(custInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(orderInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
    }

    private void defaultSettings() {
        // vehicleText must exist before loadOrderComponent places it in the vehicle row.
        // loadOrderComponent must in turn run before loadCustComponent, because
        // loadOldCustomerPanel sets a shared renderer on the adminCombo that loadOrderComponent
        // creates.
        vehicleText = new WebTextField();
        vehicleText.setEditable(false);
        loadTableMeta();
        loadOrderComponent();
        loadCustComponent();
        // One two-decimal formatter is shared by six factories, so 1234.5 shows as 1234.50 in
        // every summary field. The print methods later parse that text back, and the fields must
        // already exist, which is why this block follows the two builders.
        DecimalFormat format = new DecimalFormat("0.00");
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        totTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        disTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        gstTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        payTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        balTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        oldBalTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));

        // Data is loaded last, once the table model, fields and combos all exist.
        if (isHistory) {
            loadSalesHistDetail();
        } else {
            loadSalesDetail();
        }
    }

    private void loadTableMeta() {
        // Builds the 13-column read-only model, attaches number renderers, hides the helper
        // columns and fixes the display order, then places the table in the scroll pane.
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell is read-only; the table is a display only.
                return false;

            }

            @Override
            public Class getColumnClass(int col) {
                // Declared classes let the table choose a renderer per type: quantity, unit price,
                // unit discount, line total and GST amount are Double, the GST rate is Integer,
                // and everything else is text.
                switch (col) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                        return Double.class;
                    case 11:
                        return Integer.class;
                    default:
                        return String.class;
                }
            }
        };

        tableModel.addColumn("Code Name");
        tableModel.addColumn("Product Name");
        tableModel.addColumn("Unit");
        tableModel.addColumn("Ordered");
        tableModel.addColumn("Unit Price");
        tableModel.addColumn("Unit Discount");
        tableModel.addColumn("Total");
        tableModel.addColumn("Product Id");
        tableModel.addColumn("Purpose");
        tableModel.addColumn("Company");
        tableModel.addColumn("Gst Amount");
        tableModel.addColumn("GST(%)");
        tableModel.addColumn("HSN/SAC#");

        myTable.setModel(tableModel);
        // Quantity shows three decimals and money columns two, matching the 0.000 and 0.00
        // patterns used when printing.
        myTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer(3));
        myTable.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(5).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(6).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(10).setCellRenderer(new DecimalFormatRenderer(2));
        // Column 7 holds the product id. Zero width keeps it in the model and column order while
        // leaving it invisible.
        TableColumn tc7 = myTable.getColumnModel().getColumn(7);
        tc7.setMinWidth(0);
        tc7.setMaxWidth(0);

        // Index 8 is fetched afresh before each hide. In SwingX, getColumnExt takes a view index
        // and a hidden column leaves the view, so the next column moves into index 8. The three
        // calls therefore hide Purpose, Company and Gst Amount in turn.
        TableColumnExt extCol = myTable.getColumnExt(8);
        extCol.setVisible(false);
        extCol = myTable.getColumnExt(8);
        extCol.setVisible(false);
        extCol = myTable.getColumnExt(8);
        extCol.setVisible(false);
        // setColumnSequence reorders columns by their identifiers, here the header names. The GST
        // rate is placed before Total only when a client GST rate is configured.
        if (ToolProperties.CLIENT_GST != 0) {
            Object colSeq[] = {"Code Name", "Product Name", "HSN/SAC#", "Unit", "Ordered", "Unit Price", "Unit Discount",
                    "GST(%)", "Total", "Product Id", "Purpose", "Company Name", "Gst Amount"};
            myTable.setColumnSequence(colSeq);
        } else {
            Object colSeq[] = {"Code Name", "Product Name", "HSN/SAC#", "Unit", "Ordered", "Unit Price", "Unit Discount",
                    "Total", "Product Id", "Purpose", "Company Name"};
            myTable.setColumnSequence(colSeq);
        }

        // Reordering and sorting are switched off, so the view keeps the order in which the
        // loaders filled the model.
        myTable.getTableHeader().setReorderingAllowed(false);
        myTable.setSortable(false);
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }

    /**
     * Recomputes the three summary fields from the table. Total is the sum of column 6, discount
     * is the sum of quantity times unit discount, and GST is the sum of column 10 only when a
     * client rate is configured (otherwise 0). Example: rows (qty 2, disc 5, total 200) and (qty
     * 1.5, disc 0, total 90) give total 290 and discount 10. Null cells are skipped; non-null
     * cells must hold Double or the casts fail. The results overwrite the stored order total and
     * reduction that the loaders placed in these fields.
     */
    protected void updateTotal() {
        int row = tableModel.getRowCount();
        double myTot = 0;

        double myDis = 0;
        double tot, dis;
        double ord;
        double myGst = 0;
        for (int i = 0; i < row; i++) {
            Object obj = tableModel.getValueAt(i, 6);
            if (obj != null) {
                myTot += (Double) obj;
            }
            Object obj1 = tableModel.getValueAt(i, 3);
            Object obj2 = tableModel.getValueAt(i, 5);
            if (obj1 != null && obj2 != null) {
                ord = (Double) obj1;
                dis = (Double) obj2;
                tot = ord * dis;
                myDis += tot;
            }
            if (ToolProperties.CLIENT_GST != 0) {
                Object obj4 = tableModel.getValueAt(i, 10);
                if (obj4 != null) {
                    myGst += (Double) obj4;
                }
            }
        }

        totTextField.setDoubleValue(myTot);
        disTextField.setDoubleValue(myDis);
        gstTextField.setDoubleValue(myGst);
    }

    private void loadCustComponent() {
        // Builds the disabled YES/NO switch row above the customer fields, then hands over to
        // setCustomerPanel, which creates the combos the loaders later fill.
        ws1.getRightComponent().setText("YES");
        ws1.getLeftComponent().setText("NO");
        ws1.setEnabled(false);
        WebLabel wl = new WebLabel();
        // An empty 70-pixel label indents the switch row to line up with the 70-pixel labels of
        // the customer rows below.
        wl.setPreferredWidth(70);
        catPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{wl,
                    new MyWebLabel("Existing Customer"), ws1, new JLabel()});
        setCustomerPanel();
    }

    // order meta details
    private void loadOrderComponent() {
        // Builds two columns, all read-only. The right-hand summary column holds total, GST,
        // discount, paid, balance and a hidden old balance. The left-hand order column holds
        // guided-by, payment mode, dispatch date, vehicle, the adjust flag and the print button.
        // Most rows are a GroupPanel of a filler, a right-aligned 100-pixel label, a 150-pixel
        // field and another filler.
        final int leftWidth = 100, rightWidth = 150;
        MyWebLabel totLabel = new MyWebLabel("Total Rs");
        totLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        totLabel.setPreferredWidth(leftWidth);
        totTextField = new MyDoubleField();
        totTextField.setPreferredSize(new Dimension(rightWidth, 26));
        totTextField.setBackground(Color.white);
        totTextField.setEditable(false);

        GroupPanel totPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), totLabel, totTextField, new JLabel()});

        MyWebLabel disLabel = new MyWebLabel("Discount Rs");
        disLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        disLabel.setPreferredWidth(leftWidth);
        disTextField = new MyDoubleField();
        disTextField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        disTextField.setPreferredSize(new Dimension(rightWidth, 26));
        disTextField.setBackground(Color.white);
        disTextField.setEditable(false);

        GroupPanel disPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), disLabel, disTextField, new JLabel()});

        gstTextField = new MyDoubleField();
        gstTextField.setBackground(Color.white);
        gstTextField.setPreferredSize(new Dimension(rightWidth, 26));
        gstTextField.setEditable(false);

        taxCheckBox.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        taxCheckBox.setFontStyle(true, false);
        TooltipManager.setTooltip(taxCheckBox, "Check enable for GST include");
        // The caption carries the configured rate, so a rate of 18 reads 'GST(18%) Rs'. The box is
        // disabled, so only code changes its state.
        taxCheckBox.setText("GST(" + ToolProperties.CLIENT_GST + "%) Rs");
        if (ToolProperties.CLIENT_GST != 0) {
            taxCheckBox.setSelected(true);
        }
        taxCheckBox.setEnabled(false);

        GroupPanel gstPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), taxCheckBox, gstTextField, new JLabel()});

        MyWebLabel payLabel = new MyWebLabel("Paid Rs");
        payLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        payLabel.setPreferredWidth(leftWidth);
        payTextField = new MyDoubleField();
        payTextField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        payTextField.setPreferredSize(new Dimension(rightWidth, 26));
        payTextField.setBackground(Color.white);
        payTextField.setEditable(false);

        GroupPanel payPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), payLabel, payTextField, new JLabel()});

        balLabel = new MyWebLabel("Balance Rs");
        balLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        balLabel.setPreferredWidth(leftWidth);
        balTextField = new MyDoubleField();
        balTextField.setPreferredSize(new Dimension(rightWidth, 26));
        balTextField.setEditable(false);

        GroupPanel balPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), balLabel, balTextField, new JLabel()});

        MyWebLabel oldBalLabel = new MyWebLabel("Old Balance Rs");
        oldBalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        oldBalLabel.setPreferredWidth(leftWidth);
        oldBalTextField = new MyDoubleField();
        oldBalTextField.setPreferredSize(new Dimension(rightWidth, 26));
        oldBalTextField.setEditable(false);

        oldBalPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), oldBalLabel, oldBalTextField, new JLabel()});
        // The old-balance row is built but kept hidden; nothing in this panel makes it visible.
        oldBalPanel.setVisible(false);

        MyWebLabel custLabel = new MyWebLabel("Guided By");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        adminCombo = new MyWebComboBox();
        adminCombo.setPreferredWidth(rightWidth);
        adminCombo.setBackground(Color.white);

        final GroupPanel adminPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), custLabel, adminCombo, new JLabel()});

        MyWebLabel dateLabel = new MyWebLabel("<html><body>Dispatch Date<sup style=\"color: red;\">*</sup></body></html>");
        dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dateLabel.setPreferredWidth(leftWidth);
        dateField = new MyWebDateField();
        dateField.setPreferredWidth(rightWidth);
        dateField.setBackground(Color.white);
        dateField.setEnabled(false);

        final GroupPanel datePanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), dateLabel, dateField, new JLabel()});

        MyWebLabel payModLabel = new MyWebLabel("Payment Mode");
        payModLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        payModLabel.setPreferredWidth(leftWidth);
        payModCombo = new MyWebComboBox();
        payModCombo.setRenderer(new ComboRenderer());
        payModCombo.setPreferredWidth(rightWidth);
        payModCombo.setBackground(Color.white);

        final GroupPanel payModPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), payModLabel, payModCombo, new JLabel()});

        MyWebLabel vehLabel = new MyWebLabel("Vehicle Detail");
        vehLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        vehLabel.setPreferredWidth(leftWidth);

        GroupPanel vehPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), vehLabel, vehicleText, new JLabel()});
        vehicleText.setPreferredWidth(rightWidth);

        adjustCheck = new MyWebCheckBox();
        adjustCheck.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        adjustCheck.setFontStyle(true, false);

        adjustCheck.setText("Adjust Balance");
        TooltipManager.setTooltip(adjustCheck, "Adjust the current order balance amount");
        adjustCheck.setEnabled(false);

        submitBtn = new MyWebButton();
        submitBtn.setText("Print Sales");
        GroupPanel orderPanel = new GroupPanel(GroupingType.fillFirst, 3, true, new Component[]{
                    new JLabel(), adjustCheck, submitBtn, new JLabel()});
        // A4 and roll bills are independent. With both flags set, the A4 bill is built and shown
        // first and the roll bill follows; with neither set, the button does nothing.
        submitBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (ToolProperties.A4_PRINT) {
                    printReceiptA4Bill();
                }
                if (ToolProperties.ROLL_PRINT) {
                    printReceiptBill();
                }
            }
        });
        // leftPanel and rightPanel stack their rows vertically with 6-pixel gaps, and fPanel then
        // places them side by side.
        GroupPanel leftPanel = new GroupPanel(GroupingType.fillLast, 6, false, new Component[]{
                    new JLabel(), adminPanel, payModPanel, datePanel, vehPanel, orderPanel, new JLabel()});

        GroupPanel rightPanel = new GroupPanel(GroupingType.fillLast, 6, false, new Component[]{
                    new JLabel(), totPanel, gstPanel, disPanel, payPanel,
                    balPanel, oldBalPanel, new JLabel()});

        GroupPanel fPanel = new GroupPanel(GroupingType.fillFirst, 1, true, new Component[]{
                    new JLabel(), leftPanel, rightPanel});

        // removeAll drops the placeholder content from initComponents, the BorderLayout replaces
        // its GroupLayout, and revalidate makes the new layout take effect.
        orderInfoPanel.removeAll();
        orderInfoPanel.setLayout(new BorderLayout());
        orderInfoPanel.setBorder(new MatteBorder(1, 0, 1, 1, Color.gray));

        orderInfoPanel.add(fPanel);
        orderInfoPanel.repaint();
        orderInfoPanel.revalidate();
    }

    /**
     * Stacks the switch row above the customer fields and swaps them into custInfoPanel. This
     * panel's border omits the right side and the order panel's omits the left, so the pair reads
     * as one box with no dividing line.
     */
    private void setCustomerPanel() {
        GroupPanel fpanel = new GroupPanel(6, false,
                new Component[]{new JLabel(), catPanel, loadOldCustomerPanel()});

        custInfoPanel.removeAll();
        custInfoPanel.setLayout(new BorderLayout());
        custInfoPanel.setBorder(new MatteBorder(1, 1, 1, 0, Color.gray));

        custInfoPanel.add(fpanel);
        custInfoPanel.repaint();
        custInfoPanel.revalidate();
    }

    /**
     * Builds the place, name, contact-with-address-button and GST-number rows, all read-only, and
     * returns them stacked. It creates the combos and text fields that the loaders fill and the
     * print methods read, so it must run before either loader. One ComboRenderer is shared by the
     * place, name and guided-by combos.
     */
    private GroupPanel loadOldCustomerPanel() {
        final int leftWidth = 70, rightWidth = 220;
        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        custPlaceCombo = new MyWebComboBox();
        custPlaceCombo.setBackground(Color.white);
        custPlaceCombo.setPreferredWidth(rightWidth);

        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new Component[]{custLabel, custPlaceCombo, new JLabel()});

        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        custNameCombo = new MyWebComboBox();
        custNameCombo.addPopupMenuListener(new SelectItemMenuListener());
        custNameCombo.setPreferredWidth(rightWidth);
        custNameCombo.setPreferredHeight(26);
        custNameCombo.setBackground(Color.white);
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{
                    nameLabel, custNameCombo, new JLabel()});

        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        contText = new MyTextEntryField();
        // The contact field is 80 pixels narrower than the other fields to leave room for the
        // address button beside it.
        contText.setPreferredSize(new Dimension(rightWidth - 80, 26));
        contText.setBackground(Color.white);
        contText.setEditable(false);
        textAddress = new WebTextArea(2, 30);
        textAddress.setFontSize(14);
        textAddress.setLineWrap(true);
        textAddress.setWrapStyleWord(true);
        textAddress.setEditable(false);
        final MyWebButton addrBtn = new MyWebButton();
        addrBtn.setText("Address");
        addrBtn.setPreferredWidth(90);
        // Each click disposes any still-visible popover and builds a fresh one anchored to the
        // button. textAddress is the same component every time; adding it to the new popover moves
        // it there, since a Swing component has one parent. The popover closes on focus loss or
        // through Cancel, and because textAddress is not editable it only displays the address.
        addrBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (pOver != null
                        && (pOver.isVisible() || pOver.isShowing())) {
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
                final MyWebButton canBtn = new MyWebButton();
                canBtn.setText("Cancel");
                canBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        pOver.dispose();
                    }
                });
                pOver.add(new SingleAlignPanel(new GroupPanel(-6, canBtn),
                        SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
                pOver.show(addrBtn);
            }
        });

        GroupPanel newPanel = new GroupPanel(5, false, new Component[]{
                    new JLabel(), contText, new JLabel()});
        // A gap of -6 pulls the address button against the contact field.
        GroupPanel addPanel = new GroupPanel(-6, true, new Component[]{
            newPanel, addrBtn});

        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{
                    new JLabel(), contLabel, addPanel, new JLabel()});

        final MyWebLabel addrLabel = new MyWebLabel("GST #");
        addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        addrText = new MyTextEntryField();
        addrText.setPreferredSize(new Dimension(rightWidth, 26));
        addrText.setBackground(Color.white);
        addrText.setEditable(false);

        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{
                    addrLabel, addrText, new JLabel()});
        GroupPanel fPanel = new GroupPanel(3, false, new Component[]{
                    namePanel, contPanel, addrPanel});
        GroupPanel oldCust = new GroupPanel(6, false, new Component[]{
                    locPanel, fPanel, new JLabel()});

        ComboRenderer rend = new ComboRenderer();
        custPlaceCombo.setRenderer(rend);
        custNameCombo.setRenderer(rend);
        adminCombo.setRenderer(rend);

        return oldCust;
    }

    /**
     * Fills the table from the order's current Salesdetail rows, ordered by detail id ascending,
     * then fills the summary and customer fields from the Salesorder itself. Everything happens in
     * one session, which the finally block always closes. A Hibernate failure is reported through
     * the home frame's notification, and whatever was filled before the exception stays in place.
     */
    private void loadSalesDetail() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Salesdetail.class);
            crit.createCriteria("salesorder", "o");
            crit.add(Restrictions.eq("o.id", salesId));
            crit.addOrder(Order.asc("id"));
            List<Salesdetail> myList = crit.list();
            // The model is cleared only when rows were found. With none, the table keeps its
            // current rows, which on a first load means it stays empty.
            if (myList != null && !myList.isEmpty()) {
                tableModel.setNumRows(0);
                int row = tableModel.getRowCount();
                for (Salesdetail detail : myList) {
                    // addRow with an empty Vector pads the new row with nulls to all 13 columns,
                    // and the cells are then set by position. row starts at 0 because the model
                    // was just cleared.
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(detail.getProductname().getProductCode(), row, 0);
                    tableModel.setValueAt(detail.getProductname().getProductName(), row, 1);
                    tableModel.setValueAt(detail.getProductname().getMeasuretype().getTypeName(),
                            row, 2);
                    tableModel.setValueAt(detail.getQuantity(), row, 3);

                    tableModel.setValueAt(detail.getSellingCost(), row, 4);
                    // The line total is rounded to two decimals through text, so qty 3 at 10.333
                    // stores 31.0 instead of 30.999. updateGST later replaces it with the
                    // unrounded product.
                    String totPrice = String.format("%.2f", detail.getQuantity() * detail.getSellingCost());
                    tableModel.setValueAt(Double.parseDouble(totPrice), row, 6);
                    tableModel.setValueAt(detail.getDiscount(), row, 5);
                    tableModel.setValueAt(detail.getProductname().getId(), row, 7);
                    tableModel.setValueAt(detail.getProductname().getCompanyname().getName(),
                            row, 9);
                    // GST columns are filled only when a client rate is configured. Column 11 gets
                    // the item's rate, with 0 written explicitly when there is none. Column 10
                    // gets quantity times the discounted unit price times the rate: qty 2, price
                    // 100, discount 10 and 18% give 2 × 90 × 0.18 = 32.4, left unrounded here.
                    if (ToolProperties.CLIENT_GST != 0) {
                        if (detail.getGst() != 0) {
                            tableModel.setValueAt(detail.getGst(), row, 11);
                        } else {
                            tableModel.setValueAt(0, row, 11);
                        }
                        double gstPer = detail.getGst() / 100.0;
                        double gstTot = (detail.getQuantity() * (detail.getSellingCost() - detail.getDiscount()) * gstPer);
                        tableModel.setValueAt(gstTot, row, 10);
                    }
                    // A missing HSN number becomes an empty string, so the printed HSN cell never
                    // shows 'null'.
                    tableModel.setValueAt(
                            detail.getProductname().getHsnNo() == null ? ""
                            : detail.getProductname().getHsnNo(), row, 12);
                    row++;
                }
                tableModel.fireTableDataChanged();
            }

            salesDate = null;
            // salesDate is reset before the order is read, so a missing order leaves it null, and
            // the print methods then use the current date.
            Salesorder order = (Salesorder) session.get(Salesorder.class, salesId);
            if (order != null) {
                salesDate = order.getOrderDate();
                // Only the flag 'Y' ticks the adjust box.
                adjustCheck.setSelected(order.getAdjusted().charValue() == 'Y');
                totTextField.setDoubleValue(order.getTotalAmount());
                disTextField.setDoubleValue(order.getReduction());
                dateField.setDate(order.getDeliveryDate());
                payTextField.setDoubleValue(order.getPaid());
                // A positive shop payment changes three things: the balance field shows the shop
                // amount, the paid field shows paid plus shop paid, and the label becomes 'Shop
                // Paid'. Example: paid 800 and shop paid 200 show Paid 1000 and Shop Paid 200. The
                // print methods rely on all three to work out the shop balance.
                if (order.getShopPaid() != null && order.getShopPaid() > 0) {
                    balTextField.setDoubleValue(order.getShopPaid());
                    payTextField.setDoubleValue(order.getPaid() + order.getShopPaid());
                    balLabel.setText("Shop Paid");
                } else {
                    balTextField.setDoubleValue(order.getBalance());
                }

                if (order.getDispatchOrder() != null && !order.getDispatchOrder().isEmpty()) {
                    vehicleText.setText(order.getDispatchOrder());
                }
                // Each combo receives exactly one item, the stored value, which the print methods
                // read back with getSelectedItem and getSelectedIndex.
                adminCombo.addItem(order.getGuidedBy());
                payModCombo.addItem(order.getPaymenttype().getTypeName());
                custPlaceCombo.addItem(order.getCustomername().getPlacename().getPlaceName());
                custNameCombo.addItem(order.getCustomername().getName());
                // A contact number of 0 is treated as absent and leaves the field blank.
                if (order.getCustomername().getContactNo() != 0L) {
                    contText.setText(order.getCustomername().getContactNo() + "");
                }
                addrText.setText(order.getCustomername().getAboutCust());
                textAddress.setText(order.getCustomername().getAddress());
                // A null or zero order GST clears the tax box, so the bill prints as a plain bill
                // even when a client rate is configured. A non-zero GST leaves the box as
                // loadOrderComponent set it.
                double myGst = (order.getGst() == null) ? 0 : order.getGst();
                if (myGst == 0) {
                    taxCheckBox.setSelected(false);
                }
                // When the table has rows, updateGST recomputes the line totals and updateTotal
                // then overwrites the total, discount and GST fields filled above with sums taken
                // from the rows.
                updateGST();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);

        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Changes no GST cell. It resets each line total in column 6 to quantity times unit price
     * without rounding, reading both cells as text, and then calls updateTotal. Example: qty 3 at
     * 10.333 becomes 30.999. With no rows it returns before updateTotal, so the values the loader
     * copied from the order stay in the summary fields.
     */
    private void updateGST() {
        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        Double tot;
        for (int row = 0; row < rowSize; row++) {
            tot = Double.parseDouble(tableModel.getValueAt(row, 3) + "")
                    * Double.parseDouble(tableModel.getValueAt(row, 4) + "");
            tableModel.setValueAt(tot, row, 6);
        }
        updateTotal();
    }

    /**
     * Shows the order as it was at audit revision revNo. The Envers query returns entities only,
     * includes deleted ones and filters on the revision number alone, so it matches every
     * Salesorder changed in that revision. When more than one matches, the
     * NonUniqueResultException branch shows the current order through loadSalesDetail instead.
     * Unlike loadSalesDetail, the summary and customer fields are filled before the rows.
     */
    private void loadSalesHistDetail() {
        Session session = null;
        try {
            salesDate = null;
            session = HibernateUtil.getSession();
            AuditReader auditReader = AuditReaderFactory.get(session);
            Salesorder order = (Salesorder) auditReader.createQuery()
                    .forRevisionsOfEntity(Salesorder.class, true, true)
                    .add(AuditEntity.revisionNumber().eq(revNo))
                    .getSingleResult();

            if (order != null) {
                salesDate = order.getOrderDate();
                adjustCheck.setSelected(order.getAdjusted().charValue() == 'Y');
                totTextField.setDoubleValue(order.getTotalAmount());
                disTextField.setDoubleValue(order.getReduction());
                dateField.setDate(order.getDeliveryDate());
                payTextField.setDoubleValue(order.getPaid());
                if (order.getShopPaid() != null && order.getShopPaid() > 0) {
                    balTextField.setDoubleValue(order.getShopPaid());
                    payTextField.setDoubleValue(order.getPaid() + order.getShopPaid());
                    balLabel.setText("Shop Paid");
                } else {
                    balTextField.setDoubleValue(order.getBalance());
                }
                adminCombo.addItem(order.getGuidedBy());
                payModCombo.addItem(order.getPaymenttype().getTypeName());
                custPlaceCombo.addItem(order.getCustomername().getPlacename().getPlaceName());
                custNameCombo.addItem(order.getCustomername().getName());
                if (order.getCustomername().getContactNo() != 0L) {
                    contText.setText(order.getCustomername().getContactNo() + "");
                }
                addrText.setText(order.getCustomername().getAboutCust());
                textAddress.setText(order.getCustomername().getAddress());
            }
            // The revision's detail collection is a Set with no order, so each item's position
            // comes from its serial number. Serial numbers act as zero-based row indexes and must
            // be distinct and below the set size; otherwise a row stays empty or setValueAt fails.
            Set items = order.getSalesdetails();
            if (items != null) {
                // setNumRows sizes the model to the set size before any cell is written, replacing
                // any rows already present.
                tableModel.setNumRows(items.size());
                for (Iterator itr = items.iterator(); itr.hasNext();) {
                    Object o = itr.next();
                    Salesdetail detail = (Salesdetail) o;
                    int row = detail.getSerialNo();
                    tableModel.setValueAt(detail.getProductname().getProductCode(), row, 0);
                    tableModel.setValueAt(detail.getProductname().getProductName(), row, 1);
                    tableModel.setValueAt(detail.getProductname().getMeasuretype().getTypeName(),
                            row, 2);
                    tableModel.setValueAt(detail.getQuantity(), row, 3);

                    tableModel.setValueAt(detail.getSellingCost(), row, 4);
                    String totPrice = String.format("%.2f", detail.getQuantity() * detail.getSellingCost());
                    tableModel.setValueAt(Double.parseDouble(totPrice), row, 6);
                    tableModel.setValueAt(detail.getDiscount(), row, 5);
                    tableModel.setValueAt(detail.getProductname().getId(), row, 7);
                    tableModel.setValueAt(detail.getProductname().getCompanyname().getName(),
                            row, 9);
                    if (ToolProperties.CLIENT_GST != 0) {
                        if (detail.getGst() != 0) {
                            tableModel.setValueAt(detail.getGst(), row, 11);
                        } else {
                            tableModel.setValueAt(0, row, 11);
                        }
                        double gstPer = detail.getGst() / 100.0;
                        double gstTot = (detail.getQuantity() * (detail.getSellingCost() - detail.getDiscount()) * gstPer);
                        // Unlike the current-order path, the GST amount is rounded to two decimals
                        // here, so 1 × 99.99 × 0.18 = 17.9982 is stored as 18.0 before updateTotal
                        // sums it.
                        String gstVal = String.format("%.2f", gstTot);
                        tableModel.setValueAt(Double.parseDouble(gstVal), row, 10);
                    }
                    tableModel.setValueAt(
                            detail.getProductname().getHsnNo() == null ? ""
                            : detail.getProductname().getHsnNo(), row, 12);
                    row++;
                }
                tableModel.fireTableDataChanged();
            }
            // The tax-box rule and total recomputation work as in loadSalesDetail, applied to the
            // historical order.
            double myGst = (order.getGst() == null) ? 0 : order.getGst();
            if (myGst == 0) {
                taxCheckBox.setSelected(false);
            }
            updateGST();
        } catch (NonUniqueResultException ne) {
            loadSalesDetail();
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Builds an A4 invoice as HTML from the current widgets and table and shows it in a
     * BillPrintDialog; nothing is read from the database. The bill is a tax invoice only when the
     * tax box is ticked and the GST field is non-zero. That one condition drives the shop header,
     * the invoice number format, the customer GST line, the extra columns and the CGST/SGST split.
     * With an empty table it returns without showing anything.
     */
    private void printReceiptA4Bill() {
        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        double myGst = gstTextField.getDoubleValue();

        double finalGST = 0;
        double charge = 0.0;
        boolean isCharge = false;
        JTextField shopPaidTextField = new JTextField();
        JEditorPane jEditorPane = new JEditorPane();
        jEditorPane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        jEditorPane.setEditorKit(kit);
        PrintSettingPage settingPage = new PrintSettingPage();
        //Add Style sheet property
        settingPage.addStyleSheetA4Property(kit);

        StringBuilder builder = new StringBuilder();

        builder.append(settingPage.printA4ShopDetailMessage(taxCheckBox.isSelected() && myGst != 0.0));

        builder.append("Invoice No : <b>");
        // Invoice numbers pad the order id to five digits after ID_PREFIX, so id 42 gives the
        // prefix plus '00042'. Tax invoices add the financial-year text for the sale date, or for
        // today when no sale date was loaded.
        if (taxCheckBox.isSelected() && myGst != 0.0) {
            builder.append(String.format(
                    ToolProperties.ID_PREFIX + "%05d"
                    + GlobalUse.getFinancialYear(salesDate != null ? salesDate : new Date()), salesId));
        } else {
            builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
        }
        builder.append("</b>");
        builder.append("</td>");

        //Customer detail information
        if (custNameCombo.getSelectedIndex() != -1) {
            // Customer lines appear only when the name combo has a selection. The address is added
            // when not blank, the place unless it is 'others' (any case), and the customer GST
            // number only on tax invoices when addrText is neither blank nor 'general'.
            builder.append("<td>Cust Name : ");
            builder.append(custNameCombo.getSelectedItem());
            if (!textAddress.getText().trim().isEmpty()) {
                builder.append("<br>Address: ");
                builder.append(textAddress.getText().trim());
            }
            if (!custPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                builder.append("<br>Place : ");
                builder.append(custPlaceCombo.getSelectedItem());
            }
            if (taxCheckBox.isSelected() && myGst != 0.0 && !addrText.getText().equalsIgnoreCase("general") && !addrText.getText().trim().isEmpty()) {
                builder.append("<br>Cust GST#: ");
                builder.append(addrText.getText().trim());
            }
        } else {
            // Without a customer only the cell is opened, so the vehicle, order type and date
            // lines still land in the second header cell.
            builder.append("<td>");
        }

        if (!vehicleText.getText().trim().isEmpty()) {
            builder.append("<br>Vehicle Detail: ");
            builder.append(vehicleText.getText().trim());
        }
        builder.append("<br>Order Type : Sales Order");
        builder.append("<br>");
        // The stored sale date is preferred; GlobalUse.getDateTime is used only when none was
        // loaded.
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        if (salesDate != null) {
            builder.append("Sales Date : ");
            builder.append(simpleformat.format(salesDate));
        } else {
            builder.append("Print Date : ");
            builder.append(simpleformat.format(GlobalUse.getDateTime()));
        }
        builder.append("</td>");
        builder.append("</tr> </table>");

        // The discount is parsed back from the field's 0.00 text, with blank meaning 0. Any
        // non-zero discount adds the Unit Discount column to the header and to every row, keeping
        // them aligned.
        String reductionText = disTextField.getText().trim();
        double reduction;
        if (reductionText.length() == 0) {
            reduction = 0;
        } else {
            reduction = Double.parseDouble(reductionText);
        }
        boolean isDiscount = (reduction == 0) ? false : true;
        builder.append("<div id=\"content\"><table id=\"mstab\">");
        // Tax invoices with a client rate get GST(%), GST(Rs) and Total headers after the price
        // columns. Plain bills get Total straight after the price or discount column.
        if (taxCheckBox.isSelected() && myGst != 0.0) {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>Unit</strong></td>"
                    + "<td align=RIGHT width=\"33px\"><strong>Ordered</strong></td>"
                    + "<td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> ")
                    .append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>" : "")
                    .append((ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>GST(%)</strong></td>" : ""))
                    .append((ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"30px\"><strong>GST(Rs)</strong></td>" : ""))
                    .append((ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>Total</strong></td></tr>" : "</tr>"));
        } else {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>"
                    + "<td align=LEFT width=\"20px\"><strong>Unit</strong></td>"
                    + "<td align=RIGHT width=\"33px\"><strong>Ordered</strong></td>"
                    + "<td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> ")
                    .append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>" : "")
                    .append(" <td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        }
        //Price format
        DecimalFormat format = new DecimalFormat("0.00");
        // These JDoubleField instances act purely as formatters: setDoubleValue followed by
        // getText yields the value in the 0.00 or 0.000 pattern, so 1234.5 prints as 1234.50 and a
        // quantity of 2 as 2.000.
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        //Qty format
        DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

        // myTotOrd adds up the raw quantities of all rows, whatever their units, for the count
        // line under the table.
        double myTotOrd = 0.0;
        for (int row = 0; row < rowSize; row++) {
            // Rows alternate between odd and even classes, starting with odd at row 0, for the
            // stylesheet added at the start.
            if (row % 2 == 0) {
                builder.append("<tr class=\"odd\"><td>");
            } else {
                builder.append("<tr class=\"even\"><td>");
            }
            // The description cell joins the company and product names with a bold '::'; HSN,
            // unit, quantity and unit price follow.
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
            // Tax rows add the rate from column 11 and the GST amount from column 10 before the
            // line total. The line total in column 6 is the unrounded quantity times unit price
            // set by updateGST, with no discount or GST applied.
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
        // Prints the item count and total quantity: three rows of 2, 1.5 and 0.25 print 'Total
        // Items: 3 (3.750)'.
        builder.append("<tr><td id=\"item\">Total Items: <b>");
        builder.append(tableModel.getRowCount());
        qtyValue.setDoubleValue(myTotOrd);
        builder.append("</b>&nbsp;(").append(qtyValue.getText()).append(")");
        // With a client rate configured, tax invoices print the GST total split evenly into CGST
        // and SGST, so 32.40 shows as 16.20 and 16.20.
        if (ToolProperties.CLIENT_GST != 0) {
            finalGST = gstTextField.getDoubleValue();
            if (taxCheckBox.isSelected() && myGst != 0.0) {
                builder.append("<span style=\"font-size: 7px\">");
                builder.append(String.format(
                        "<table id=\"msGst\"><tr align=center> <th colspan=2> GST Rs %9.2f </th></tr>",
                        finalGST));
                builder.append("<tr><th>CGST</th><th>SGST</th></tr>");
                builder.append(String.format(
                        "<tr><td align=center>Rs %9.2f</td><td align=center>Rs %9.2f</td></tr></table>",
                        (finalGST / 2), (finalGST / 2)));
            }
        } else {
            builder.append(
                    "&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\">");
        }
        builder.append("<div>Billed By : ");
        // Billed By prints the single guided-by value that the loader added to adminCombo.
        builder.append(adminCombo.getSelectedItem().toString());
        builder.append("</div></span></td>");
        builder.append("<td><table id=\"msBil\"><tr><td align=RIGHT><strong>Total Rs</strong></td><td align=RIGHT><strong>");
        // After loading, the total field holds the sum of the line totals rather than the stored
        // order amount whenever the table has rows.
        double total = totTextField.getDoubleValue();
        printValue.setDoubleValue(total);
        builder.append(printValue.getText());
        builder.append("</strong></td></tr>");

        // With Adjust Balance ticked and a non-zero amount in the balance field, that amount is
        // printed and subtracted, so total 1000 with 150 to adjust shows Adjust Total 850. The
        // amount is whatever balTextField holds, which is the shop-paid amount when balLabel reads
        // 'Shop Paid'.
        double adjusBal = 0.0;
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
        // DISCOUNT_MESSAGE is a static field in ToolProperties, so this write outlives the bill.
        // When a balance adjustment exists, the second write replaces the first with the sum:
        // discount 50 plus adjustment 150 gives 'saving is Rs 200.00'.
        if (reduction != 0.0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs "
                    + String.format("%.2f", reduction) + "</strong>";
        }
        if (adjusBal != 0.0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs "
                    + String.format("%.2f", (reduction + adjusBal)) + "</strong>";
        }
        //for adjustment order total
        double grantTotal = (total + charge - reduction) - adjusBal;
        // grantTotal is total plus charge minus discount minus adjustment, with charge always 0
        // here, e.g. 1000 − 50 − 150 = 800. The Grant Total row is printed only when there is a
        // discount, but grantTotal drives the balance in every case.
        if (reduction != 0.0) {
            builder.append("<tr><td align=RIGHT><strong>");
            builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            printValue.setDoubleValue(grantTotal);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }

        // Amount paid is parsed from the paid field's text, with blank meaning 0. When the order
        // had a shop payment, that text already includes it, because the loader showed paid plus
        // shop paid.
        builder.append("<tr><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
        printValue.setDoubleValue(grantTotal);
        double repay = 0.0;
        String paidText = payTextField.getText().trim();
        double paid;
        if (paidText.length() == 0) {
            paid = 0.0;
            paid += repay;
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

        double shopPay = 0.0;
        // The label text is the only marker of a shop payment. The amount is copied from the
        // balance field's text through a scratch JTextField and parsed, with blank meaning 0.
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

        // Balance rules, where paid includes any shop payment: equal amounts print Nil, and
        // underpayment prints grantTotal − paid. Overpayment equal to the shop payment prints Nil,
        // overpayment beyond it prints the excess as Shop Balance, and a smaller overpayment
        // prints Nil. Example: grantTotal 950, paid 1200 and shop 200 give Shop Balance 50, while
        // paid 1000 with shop 200 gives Nil.
        if (grantTotal == paid) {
            builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            builder.append("Nil");
        } else if (grantTotal > paid) {
            builder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            printValue.setDoubleValue((grantTotal - paid));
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
        builder.append("</strong></td></tr>");
        builder.append("</table></td></tr></table>");
        // The footer comes from a second PrintSettingPage, called with the A4 flags.
        builder.append(new PrintSettingPage().printFooterMessage(true, false));

        // The document is created by the kit the A4 stylesheet was added to, so setText renders
        // the HTML with those styles. The dialog is then placed relative to the table's parent.
        Document doc = kit.createDefaultDocument();
        jEditorPane.setDocument(doc);
        jEditorPane.setText(builder.toString());
        BillPrintDialog dialog = new BillPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, jEditorPane);
        dialog.setLocationRelativeTo(myTable.getParent());
        dialog.setVisible(true);
    }

    /**
     * Builds the narrower roll-printer bill from the same widget state and shows it in a
     * BillRollPrintDialog. It follows the A4 method's tax-invoice test, numbering, discount and
     * balance rules, but uses the roll stylesheet and header. On tax bills it prints only the GST
     * rate column, and it pads the totals rows with empty cells to keep labels and amounts in the
     * last two columns.
     */
    private void printReceiptBill() {
        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        JTextField shopPaidTextField = new JTextField();

        double finalGST = 0;
        double charge = 0.0;
        double myGst = gstTextField.getDoubleValue();

        JEditorPane rollPane = new JEditorPane();
        rollPane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        rollPane.setEditorKit(kit);
        PrintSettingPage settingPage = new PrintSettingPage();
        //Add Style sheet property
        settingPage.addStyleSheetProperty(kit);
        StringBuilder builder = new StringBuilder();

        builder.append(settingPage.printShopDetailMessage(taxCheckBox.isSelected() && myGst != 0.0));

        builder.append("<br><br>");
        builder.append("Bill No : <b>");
        // Bill numbers use the same pattern as A4 invoice numbers, with the financial-year suffix
        // only on tax bills.
        if (taxCheckBox.isSelected() && myGst != 0.0) {
            builder.append(String.format(
                    ToolProperties.ID_PREFIX + "%05d"
                    + GlobalUse.getFinancialYear(salesDate != null ? salesDate : new Date()), salesId));
        } else {
            builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
        }
        builder.append("</b>");
        builder.append("<br>Order Type : Sales Order");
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
        //Customer detail information
        if (custNameCombo.getSelectedIndex() > -1) {
            // Same customer rules as the A4 bill, except that nothing at all is written when no
            // customer is selected.
            builder.append("<br>Cust Name :  ");
            builder.append(custNameCombo.getSelectedItem());
            if (!textAddress.getText().trim().isEmpty()) {
                builder.append("<br>Address: ");
                builder.append(textAddress.getText().trim());
            }
            if (!custPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                builder.append("<br>Place : ");
                builder.append(custPlaceCombo.getSelectedItem());
            }
            if (taxCheckBox.isSelected() && myGst != 0.0 && !addrText.getText().equalsIgnoreCase("general") && !addrText.getText().trim().isEmpty()) {
                builder.append("<br>Cust GST#: ");
                builder.append(addrText.getText().trim());
            }
        }
        if (!vehicleText.getText().trim().isEmpty()) {
            builder.append("<br>Vehicle Detail: ");
            builder.append(vehicleText.getText().trim());
        }

        String reductionText = disTextField.getText().trim();
        double reduction;
        if (reductionText.length() == 0) {
            reduction = 0.0;
        } else {
            reduction = Double.parseDouble(reductionText);
        }
        boolean isDiscount = (reduction == 0) ? false : true;
        builder.append("</p> </td>");
        builder.append("</tr> </table>");

        // Horizontal rules frame the item table in the roll layout.
        builder.append("<div id=\"content\"><hr> <table>");
        // Tax bills add a single GST header when a client rate is configured, and each row then
        // prints only the rate from column 11, not the GST amount.
        if (taxCheckBox.isSelected() && myGst != 0.0) {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"40px\"><strong>Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>"
                    + "<td width=\"30px\"><strong>Unit</strong></td><td align=RIGHT width=\"25px\"><strong>Order</strong></td><td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td>")
                    .append((isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : ""))
                    .append((ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"17px\"><strong>GST</strong></td>" : "")).append("<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        } else {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>"
                    + "<td width=\"33px\"><strong>Unit</strong></td><td align=RIGHT width=\"27px\"><strong>Order</strong></td><td align=RIGHT width=\"30px\"><strong>Unit Price</strong></td>")
                    .append((isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : ""))
                    .append("<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
        }
        //Price format
        DecimalFormat format = new DecimalFormat("0.00");
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        //Qty format
        DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

        double myTotOrd = 0.0;
        for (int row = 0; row < rowSize; row++) {
            // Rows alternate between odd and even classes as in the A4 bill, and every cell
            // carries the id 'item'.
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
        // On tax bills the GST total appears as one small line. A configuration without a client
        // rate prints a '*GST included' note instead.
        if (ToolProperties.CLIENT_GST != 0) {
            finalGST = gstTextField.getDoubleValue();
            if (taxCheckBox.isSelected() && myGst != 0.0) {
                builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\"><strong>");
                builder.append(String.format(
                        "GST Rs %9.2f", finalGST));
                builder.append("</strong></span></td>");
            }
        } else {
            builder.append(
                    "&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\">*GST included</span></td>");
        }
        builder.append("<td></td><td align=RIGHT><strong>Total Rs</strong></td><td align=RIGHT><strong>");
        double total = totTextField.getDoubleValue();
        printValue.setDoubleValue(total);
        builder.append(printValue.getText());
        builder.append("</strong></td></tr>");

        // Adjustment, discount and grand total follow the A4 rules; the two leading empty cells
        // push each label and amount into the last two of four columns.
        double adjusBal = 0.0;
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
        // The roll variant writes the same rupee sum followed by '(%)', so discount 50 gives
        // '50.00 (%)'. The adjustment write again replaces the discount-only message.
        if (reduction != 0.0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>"
                    + String.format("%.2f", reduction) + "&nbsp;(%)</strong>";
        }
        if (adjusBal != 0.0) {
            ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>"
                    + String.format("%.2f", (reduction + adjusBal)) + "&nbsp;(%)</strong>";
        }
        //for adjustment order total
        double grantTotal = (total + charge - reduction) - adjusBal;
        if (reduction != 0.0) {
            builder.append("<tr><td></td><td></td><td align=RIGHT><strong>");
            builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            printValue.setDoubleValue(grantTotal);
            builder.append(printValue.getText());
            builder.append("</strong></td></tr>");
        }

        // Billed By shares the Amount Paid row and sits at its left.
        builder.append("<tr><td>Billed By : ");
        builder.append(adminCombo.getSelectedItem().toString()).append("</td>");
        builder.append("<td></td><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
        printValue.setDoubleValue(grantTotal);
        double repay = 0;

        String paidText = payTextField.getText().trim();
        double paid;
        if (paidText.length() == 0) {
            paid = 0.0;
            paid += repay;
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

        double shopPay = 0.0;
        // Shop-payment detection and the five-way balance choice match the A4 bill; only the cell
        // padding differs.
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
            builder.append(
                    "</strong></td></tr>");
        }

        if (grantTotal == paid) {
            builder.append("<tr><td>");
            builder.append("</td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            builder.append("Nil");
        } else if (grantTotal > paid) {
            builder.append("<tr><td>");
            builder.append("</td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
            printValue.setDoubleValue((grantTotal - paid));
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
        builder.append("</strong></td></tr>");
        builder.append("</table>");
        // The roll footer uses the opposite pair of flags to the A4 call.
        builder.append(new PrintSettingPage().printFooterMessage(false, true));
        //Print the Receipt
        Document doc = kit.createDefaultDocument();
        rollPane.setDocument(doc);
        rollPane.setText(builder.toString());

        // The roll dialog is positioned relative to the home frame rather than the table.
        BillRollPrintDialog dialog = new BillRollPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, rollPane);
        dialog.setLocationRelativeTo(TilesAppHomeFrame.STOCK_HOME_FRAME);
        dialog.setVisible(true);
    }
}
