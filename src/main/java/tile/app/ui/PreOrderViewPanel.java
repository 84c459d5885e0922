/*
 * A Swing panel for booking or editing a pre-order: a read-only table of product lines, a customer
 * section and an order section with total, guide, date, advance and a submit button. The customer
 * section swaps between an existing-customer form (place, then name) and a new-customer form,
 * depending on a YES/NO switch. Toolbar buttons open one popover at a time for adding, updating,
 * deleting or loading lines. Combo selections map to database ids through the parallel lists
 * placeIds, custIds and adminIds, and existId marks an order loaded for editing. On submit, one
 * Hibernate transaction saves the customer and order, replaces the order's detail rows from the
 * table, and commits before the panel is reloaded.
 */
package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.toolbar.WebToolBar;
import com.alee.utils.ThreadUtils;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import valbezo.app.component.MyDoubleField;
import valbezo.app.component.MyPanel;
import valbezo.app.component.MyTable;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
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
import org.jdesktop.swingx.table.TableColumnExt;
import org.netbeans.validation.api.ui.GroupValidator;

import tile.app.entity.Appointmentdetail;
import tile.app.entity.Appointmentorder;
import tile.app.entity.Customername;
import tile.app.entity.Placename;
import tile.app.entity.Productname;
import tile.app.entity.Stockadmin;
import tile.app.model.HibernateUtil;
import tile.app.pgms.SelectItemMenuListener;
import tile.app.renderer.ComboRenderer;
import tile.app.renderer.DecimalFormatRenderer;

/**
 * Holds all state for one booking session. The table model is the single source of order lines for
 * both the total and the submit step.
 */
public class PreOrderViewPanel extends JPanel {

    private DefaultTableModel tableModel = null;
    protected MyTable myTable = new MyTable();
    /**
     * Database ids of the places, in the same order as the items of the place combo last filled by
     * loadPlace. Each call replaces this list, so it indexes whichever place combo was loaded most
     * recently.
     */
    private ArrayList<Short> placeIds;
    /**
     * Customer ids parallel to custNameCombo items, rebuilt by loadCustNames. It stays null until
     * a place has been chosen, which is why showPopup checks for index -1 before reading it.
     */
    private ArrayList<Integer> custIds;
    /**
     * Stockadmin ids in the same order as the adminCombo items, filled only when loadPlace runs
     * with loadAdmin true.
     */
    private ArrayList<Integer> adminIds;
    private MyWebPopOver popOver;
    private GroupPanel catPanel;
    /**
     * Validators for the new-customer form. They are added by enableValidation only once that form
     * has been built.
     */
    private final SwingValidationGroup PANEL_VALIDATION_GROUP = SwingValidationGroup.create();
    /**
     * Validators for the existing-customer combos. They are used on submit when the switch is off.
     */
    private final SwingValidationGroup OLD_PANEL_VALIDATION_GROUP = SwingValidationGroup.create();
    /**
     * Selected (YES) means a new customer is being entered; setCustomerPanel receives the negation
     * of this state.
     */
    private final WebSwitch ws1 = new WebSwitch();
    private MyWebComboBox custNameCombo, custPlaceCombo, adminCombo, newPlaceCombo;
    private GroupPanel oldCustPanel, newCustPanel;
    private MyTextEntryField newCustName, newAddrText;
    private JNumberEntryField<BigInteger> newContText;
    private MyWebButton submitBtn;
    private MyWebDateField dateField;
    /**
     * Set to this in defaultSettings, so the anonymous listeners and the popover panels all
     * receive the same panel instance.
     */
    private PreOrderViewPanel orderViewPanel;
    private JDoubleField totTextField;
    private MyWebButton viewBtn = new MyWebButton("util_view.png", "roll_view.png");
    /**
     * Id of the booked order being edited, or null for a new order. updateExistingOrder sets it,
     * and submit casts it to Long.
     */
    private Object existId;
    /**
     * Stays hidden until updateExistingOrder shows the number of the loaded order.
     */
    private MyWebLabel exitOrderLabel = new MyWebLabel();
    private JDoubleField advTextField;
    private JPanel custInfoPanel;
    private JPanel orderInfoPanel;
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    /**
     * initComponents must run first because it creates the toolbar, scroll pane and the two info
     * panels that defaultSettings fills.
     */
    public PreOrderViewPanel() {
        initComponents();
        defaultSettings();

    }

    /**
     * Background painting is handed entirely to GlobalUse.paintBackground instead of the default
     * JPanel fill.
     */
    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    /**
     * Lays out the toolbar on top, the table in the middle, and the customer and order panels side
     * by side at the bottom. The two bottom panels get placeholder GroupLayouts that are replaced
     * later with BorderLayout content.
     */
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();
        custInfoPanel = new MyPanel();
        orderInfoPanel = new MyPanel();

        toolBar.setFloatable(false);

        GroupLayout custInfoPanelLayout = new GroupLayout(custInfoPanel);
        custInfoPanel.setLayout(custInfoPanelLayout);
        // The fixed 227 by 107 gap only sizes the empty customer panel until setCustomerPanel
        // installs its real content.
        custInfoPanelLayout.setHorizontalGroup(
                custInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 227, Short.MAX_VALUE)
        );
        custInfoPanelLayout.setVerticalGroup(
                custInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 107, Short.MAX_VALUE)
        );

        GroupLayout orderInfoPanelLayout = new GroupLayout(orderInfoPanel);
        orderInfoPanel.setLayout(orderInfoPanelLayout);
        orderInfoPanelLayout.setHorizontalGroup(
                orderInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 213, Short.MAX_VALUE)
        );
        orderInfoPanelLayout.setVerticalGroup(
                orderInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(custInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(0, 0, 0)
                        .addComponent(orderInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(scrollPane)
        );
        // The toolbar is fixed at 44 pixels high and the table takes all extra height from an
        // 83-pixel preferred size. The bottom row is a non-resizable parallel group, so both info
        // panels share one height.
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
     * The order of steps matters. loadOrderComponent creates adminCombo and the two money fields
     * before loadCustComponent builds the existing-customer form, which fills adminCombo and sets
     * its renderer. The formatters and validators below also need those components to already
     * exist.
     */
    private void defaultSettings() {
        this.orderViewPanel = this;
        loadTableMeta();
        loadOrderComponent();
        loadCustComponent();
        loadToolBar();
        //set up panel validation group
        OLD_PANEL_VALIDATION_GROUP.add(custPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
        OLD_PANEL_VALIDATION_GROUP.add(custNameCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
        // The "0.00" pattern makes the total and advance fields show two decimals. For example,
        // 1234.5 is displayed as 1234.50.
        DecimalFormat format = new DecimalFormat("0.00");
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        totTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        advTextField.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
    }

    /**
     * Builds a nine-column model: code, name, unit, ordered quantity, unit price, line total,
     * product id, purpose and company name. Columns 6 and 7 are kept in the model but hidden from
     * view.
     */
    private void loadTableMeta() {
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                // These declared classes must match the stored values. updateTotal and submit
                // unbox column 5 and column 3 as double, and submit casts column 6 to Integer.
                switch (col) {
                    case 3:
                        return Double.class;
                    case 4:
                        return Double.class;
                    case 5:
                        return Double.class;
                    case 6:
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
        tableModel.addColumn("Total");
        tableModel.addColumn("Product Id");
        tableModel.addColumn("Purpose");
        tableModel.addColumn("Company Name");
        myTable.setModel(tableModel);
        myTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer(3));
        myTable.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(5).setCellRenderer(new DecimalFormatRenderer(2));

        // The product id column is collapsed to zero width rather than removed. Submit and
        // showPopup still read the id from model column 6.
        TableColumn tc6 = myTable.getColumnModel().getColumn(6);
        tc6.setMinWidth(0);
        tc6.setMaxWidth(0);

        // The purpose column is hidden from view, but submit still reads its values from model
        // column 7 as the short description.
        TableColumnExt extCol = myTable.getColumnExt(7);
        extCol.setVisible(false);

        extCol = myTable.getColumnExt(7);
        extCol.setVisible(false);

        // With reordering and sorting disabled, view and model indices stay aligned. The handlers
        // still convert them anyway.
        myTable.getTableHeader().setReorderingAllowed(false);
        myTable.setSortable(false);
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1,true);
    }

    /**
     * Sums the line totals in column 5, skipping null cells, and writes the result into the
     * read-only total field. For example, rows of 150.00, null and 49.50 give 199.50. An empty
     * table gives 0.00. Any non-Double value in column 5 would fail the unboxing cast.
     */
    protected void updateTotal() {
        int row = tableModel.getRowCount();
        double myTot = 0d;
        for (int i = 0; i < row; i++) {
            Object obj = tableModel.getValueAt(i, 5);
            if (obj != null) {
                double d = (double) obj;
                myTot += d;
            }
        }
        totTextField.setDoubleValue(myTot);
    }

    /**
     * Disposes the current popover if one has been created; it is protected so other classes in
     * the package can call it.
     */
    protected void closePopup() {
        if (popOver != null) {
            popOver.dispose();
        }
    }

    /**
     * Runs only after the new-customer form exists. The unique group runs UniqueFieldValidator
     * over name, contact and place together, while the panel group adds the address length limit
     * and the contact range. The range 1000000000 to 9999999999 accepts exactly ten digits with no
     * leading zero.
     */
    private void enableValidation() {
        if (newCustPanel != null) {
            //validation with unique field
            SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator());
            uniqueGroup.add(newCustName, ToolProperties.OBJECT_NAME_VALIDATOR);
            uniqueGroup.add(newContText, StringValidators.NO_WHITESPACE);
            uniqueGroup.add(newPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
            PANEL_VALIDATION_GROUP.add(newAddrText, StringValidators.maxLength(150));
            PANEL_VALIDATION_GROUP.add(newContText, StringValidators.numberRange(new BigInteger("1000000000"), new BigInteger("9999999999")));
            PANEL_VALIDATION_GROUP.addItem(uniqueGroup, false);
        }
    }

    /**
     * Builds the YES/NO switch row that sits above both customer forms, and starts on the
     * existing-customer form.
     */
    private void loadCustComponent() {
        ws1.getRightComponent().setText("YES");
        ws1.getLeftComponent().setText("NO");
        WebLabel wl = new WebLabel();
        wl.setPreferredWidth(70);
        ws1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A switch turned on shows the new-customer form. Any pending user message, such
                // as the "Customer is not available" warning, is closed on each toggle.
                setCustomerPanel(!ws1.isSelected());
                GlobalUse.closeUserInformationMessage();
            }
        });
        // The 70-pixel empty label indents the switch row to line up with the form labels.
        catPanel = new GroupPanel(GroupingType.fillLast, 3, true, wl,
                new MyWebLabel("Existing Customer"), ws1, new JLabel()
        );
        setCustomerPanel(true);
    }

    /**
     * Builds the order section. Each field sits in a row with an empty label, a 100-pixel
     * right-aligned caption, a 150-pixel field and another empty label. The rows are stacked to
     * the right of the submit button.
     */
    private void loadOrderComponent() {
        int leftWidth = 100;
        int rightWidth = 150;

        //total
        MyWebLabel totLabel = new MyWebLabel("Total Rs");
        totLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        totLabel.setPreferredWidth(leftWidth);
        totTextField = new MyDoubleField();
        totTextField.setPreferredSize(new Dimension(rightWidth, 26));
        // Read-only; only updateTotal writes to this field.
        totTextField.setEditable(false);
        //total panel
        GroupPanel totPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new JLabel(), totLabel, totTextField,
                new JLabel()
        );

        //guided by
        MyWebLabel custLabel = new MyWebLabel("Guided By");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        adminCombo = new MyWebComboBox();
        adminCombo.setPreferredWidth(rightWidth);
        //guided by panel
        GroupPanel locPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new JLabel(), custLabel, adminCombo,
                new JLabel()
        );

        //order date
        MyWebLabel dateLabel = new MyWebLabel("<html><body>Order Date<sup style=\"color: red;\">*</sup></body></html>");
        dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dateLabel.setPreferredWidth(leftWidth);
        dateField = new MyWebDateField();
        dateField.setPreferredWidth(rightWidth);
        //date panel
        GroupPanel datePanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new JLabel(), dateLabel, dateField,
                new JLabel()
        );

        //advance
        MyWebLabel advLabel = new MyWebLabel("Advance Rs");
        advLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        advLabel.setPreferredWidth(leftWidth);
        advTextField = new MyDoubleField();
        advTextField.setPreferredSize(new Dimension(rightWidth, 26));
        advTextField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        //advance panel
        GroupPanel advPanel = new GroupPanel(GroupingType.fillFirst, 3, true,
                new JLabel(), advLabel, advTextField,
                new JLabel()
        );

        submitBtn = new MyWebButton();
        submitBtn.setText("Submit Order");
        // Submit runs in this order: validate the customer, check the date, then persist
        // everything in one transaction. If validation or the date check fails, nothing is written
        // to the database.
        submitBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                //validate orders
                SwingValidationGroup sv = OLD_PANEL_VALIDATION_GROUP;
                boolean isNew = false;
                if (ws1.isSelected()) {
                    sv = PANEL_VALIDATION_GROUP;
                    isNew = true;
                }
                Problem pp = sv.performValidation();
                // Any non-null Problem from the chosen group is treated as an invalid customer,
                // and only a generic message is shown.
                if (pp != null) {
                    GlobalUse.showUserInformationMessage(ws1, "Customer detail is invalid", JOptionPane.ERROR_MESSAGE);
                } else {
                    Date d = dateField.getDate();
                    // The text is checked as well as the parsed Date, so a cleared field is
                    // rejected even if the component still reports a date.
                    if (d == null || dateField.getText().trim().isEmpty()) {
                        GlobalUse.showUserInformationMessage(dateField, "Enter valid date", JOptionPane.ERROR_MESSAGE);
                    } else {
                        // A single session and transaction cover the customer insert, order save
                        // or update, detail deletions and detail inserts. A HibernateException
                        // therefore rolls back all of them together.
                        Session session = null;
                        Transaction tx = null;
                        try {
                            session = HibernateUtil.getSession();
                            tx = session.beginTransaction();
                            Customername myCust;
                            // For a new customer, the place id is looked up through placeIds by
                            // the selected index, and the customer is marked not regular ('N').
                            // The contact number is parsed only when its field is non-blank.
                            if (isNew) {
                                Customername custDetail = new Customername();
                                String pName = newCustName.getText().trim();
                                custDetail.setName(pName);
                                Placename comp = new Placename();
                                comp.setId(placeIds.get(newPlaceCombo.getSelectedIndex()));
                                custDetail.setPlacename(comp);
                                custDetail.setAddress(newAddrText.getText().trim());
                                custDetail.setRegular('N');
                                if (!newContText.getText().trim().isEmpty()) {
                                    custDetail.setContactNo(Long.parseLong(newContText.getText()));
                                }
                                custDetail.setCreatedOn(new Date());
                                custDetail.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                                session.save(custDetail);
                                myCust = custDetail;
                            } else {
                                // For an existing customer, the id comes from custIds at the
                                // selected name index. Validation has already ensured a name is
                                // selected.
                                myCust = (Customername) session.get(Customername.class, custIds.get(custNameCombo.getSelectedIndex()));
                            }

                            Appointmentorder myOrder;
                            // A null existId creates a new order. Otherwise the stored order is
                            // loaded and its fields are overwritten below.
                            if (existId == null) {
                                myOrder = new Appointmentorder();
                            } else {
                                myOrder = (Appointmentorder) session.get(Appointmentorder.class, (Long) existId);
                            }
                            myOrder.setCustomername(myCust);
                            // The selected text is stored as concatenated. With no selection, the
                            // concatenation stores the text "null".
                            myOrder.setGuidedBy(adminCombo.getSelectedItem() + "");
                            // Creator, creation time and delivered 'N' are set on updates too, so
                            // an edited order carries the user and time of its latest submit.
                            myOrder.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                            myOrder.setCreatedOn(new Date());
                            myOrder.setDelivered('N');
                            myOrder.setDeliveryDate(d);
                            // A blank advance field is stored as a paid amount of 0.
                            double paid = advTextField.getText().isEmpty() ? 0 : advTextField.getDoubleValue();
                            myOrder.setPaidAmount(paid);
                            // Formatting the current time and parsing it back with the same
                            // pattern drops the milliseconds. For example, 10:15:30.789 becomes
                            // 10:15:30.000. The empty catch never runs because the string always
                            // matches its pattern.
                            String dateStr = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                            try {
                                SimpleDateFormat ledgerDayTimeFmt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                myOrder.setLedgerDtime(ledgerDayTimeFmt.parse(dateStr));
                            } catch (ParseException ex) {
                            }
                            //save or update
                            if (existId == null) {
                                session.save(myOrder);
                            } else {
                                //remove existing order
                                Criteria crit = session.createCriteria(Appointmentdetail.class);
                                crit.createCriteria("appointmentorder", "o");
                                crit.add(Restrictions.eq("o.id", (Long) existId));
                                crit.addOrder(Order.asc("id"));
                                List<Appointmentdetail> myList = crit.list();
                                if (myList != null && !myList.isEmpty()) {
                                    for (Appointmentdetail apDetail : myList) {
                                        session.delete(apDetail);
                                    }

                                }
                                session.update(myOrder);
                            }
                            // Saves one detail per table row. The product is fetched by the hidden
                            // id in column 6. Its discount is copied, or 0 when it is null or NaN.
                            // The quantity falls back to 0 when column 3 is null or empty, and
                            // column 7 is copied as the short description only when present.
                            int rows = tableModel.getRowCount();
                            for (int i = 0; i < rows; i++) {
                                Appointmentdetail myDetail = new Appointmentdetail();
                                myDetail.setAppointmentorder(myOrder);
                                Productname myProd = (Productname) session.get(Productname.class, (Integer) tableModel.getValueAt(i, 6));
                                myDetail.setProductname(myProd);
                                if (myProd.getDiscount() != null && !myProd.getDiscount().isNaN()) {
                                    myDetail.setDiscount(myProd.getDiscount());
                                } else {
                                    myDetail.setDiscount(0d);
                                }
                                double qty = 0d;
                                if (tableModel.getValueAt(i, 3) != null && !tableModel.getValueAt(i, 3).toString().isEmpty()) {
                                    qty = (double) tableModel.getValueAt(i, 3);
                                }
                                myDetail.setQuantity(qty);
                                if (tableModel.getValueAt(i, 7) != null) {
                                    myDetail.setShortDesc(tableModel.getValueAt(i, 7) + "");
                                }
                                session.save(myDetail);
                            }
                            // The commit comes before the notification. For a new order, the id
                            // shown there is the one assigned by session.save.
                            tx.commit();
                            if (existId == null) {
                                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "New preorder #<b>" + myOrder.getId() + "</b> has been generated", JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Booked preorder #<b>" + myOrder.getId() + "</b> has been updated", JOptionPane.INFORMATION_MESSAGE);
                            }
                            // Clears the table rows and then calls loadActionPanel with the same
                            // arguments the Cancel button uses.
                            tableModel.setNumRows(0);
                            tableModel.fireTableDataChanged();
                            ThreadUtils.sleepSafely(50);
                            TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(PreOrderViewPanel.class, "Pre-Order Booking", "finished_1.png", null);
                        } catch (HibernateException ex) {
                            // Rolls back and reports the error. The finally block closes the
                            // session on both the success and failure paths.
                            HibernateUtil.rollback(tx);
                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, JOptionPane.ERROR_MESSAGE);
                        } finally {
                            HibernateUtil.close(session);
                        }
                    }
                }
            }
        });

        // The submit button is centred vertically on the left, the four field rows are stacked on
        // the right, and fPanel places the two side by side.
        GroupPanel leftPanel = new GroupPanel(GroupingType.fillFirstAndLast, 3, false,
                new JLabel(), // row one
                new JLabel(), submitBtn,
                new JLabel()
        );
        GroupPanel rightpanel = new GroupPanel(GroupingType.fillFirstAndLast, 6, false,
                new JLabel(), // row one
                totPanel,
                locPanel,
                datePanel,
                advPanel,
                new JLabel()
        );
        GroupPanel fPanel = new GroupPanel(GroupingType.fillFirst, 1, true,
                new JLabel(),
                leftPanel,
                rightpanel
        );
        // Replaces the placeholder GroupLayout from initComponents with BorderLayout content. The
        // border leaves out its left edge, and custInfoPanel's border leaves out its right edge,
        // so the shared edge is drawn once.
        orderInfoPanel.removeAll();
        orderInfoPanel.setLayout(new BorderLayout());
        orderInfoPanel.setBorder(new MatteBorder(1, 0, 1, 1, Color.gray));
        orderInfoPanel.add(fPanel);

        orderInfoPanel.repaint();
        orderInfoPanel.revalidate();
    }

    /**
     * Each customer form is built on first use and cached, so text entered in either form survives
     * toggling the switch. Only the wrapper GroupPanel, which reuses catPanel, is rebuilt on each
     * call.
     */
    private void setCustomerPanel(boolean isOld) {
        GroupPanel fpanel;
        if (isOld) {
            if (oldCustPanel == null) {
                oldCustPanel = loadOldCustomerPanel();
            }
            fpanel = new GroupPanel(6, false, new JLabel(), catPanel, oldCustPanel);
        } else {
            if (newCustPanel == null) {
                newCustPanel = loadNewCustomerPanel();
                // Validators are added only when the new-customer form is first created, so
                // repeated toggles never register them twice.
                enableValidation();
            }
            fpanel = new GroupPanel(6, false, new JLabel(), catPanel, newCustPanel);
        }
        custInfoPanel.removeAll();
        custInfoPanel.setLayout(new BorderLayout());
        custInfoPanel.setBorder(new MatteBorder(1, 1, 1, 0, Color.gray));
        custInfoPanel.add(fpanel);
        custInfoPanel.repaint();
        custInfoPanel.revalidate();
    }

    /**
     * Builds the existing-customer form. Its place combo feeds the name combo, which in turn fills
     * the read-only contact and address fields. loadPlace with true also refills adminCombo, which
     * loadOrderComponent must already have created.
     */
    private GroupPanel loadOldCustomerPanel() {
        int leftWidth = 100;
        int rightWidth = 220;

        //location
        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        custPlaceCombo = new MyWebComboBox() {
        };
        loadPlace(custPlaceCombo, true);
        custPlaceCombo.setPreferredWidth(rightWidth);
        //location panel
        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new JLabel(), custLabel, custPlaceCombo,
                new JLabel()
        );

        //name
        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        custNameCombo = new MyWebComboBox();
        custNameCombo.addPopupMenuListener(new SelectItemMenuListener());
        custNameCombo.setPreferredWidth(rightWidth);
        custNameCombo.setPreferredHeight(26);
        //name panel
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new JLabel(), nameLabel, custNameCombo,
                new JLabel()
        );

        //contact
        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        // The contact and address fields are display-only and are filled by loadCustDetails when a
        // name is picked.
        MyTextEntryField contText = new MyTextEntryField();
        contText.setPreferredSize(new Dimension(rightWidth, 26));
        contText.setEditable(false);
        //contact panel
        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new JLabel(), contLabel, contText,
                new JLabel()
        );

        //address
        MyWebLabel addrLabel = new MyWebLabel("Address");
        addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        MyTextEntryField addrText = new MyTextEntryField();
        addrText.setPreferredSize(new Dimension(rightWidth, 26));
        addrText.setEditable(false);
        //address panel
        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new JLabel(), addrLabel, addrText,
                new JLabel()
        );

        GroupPanel oldCust = new GroupPanel(6, false,
                locPanel, namePanel, contPanel, addrPanel,
                new JLabel()
        );

        // Choosing a place reloads the name list for that place index and clears the displayed
        // contact and address. Events that arrive with no selection (index -1) are ignored.
        custPlaceCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int idx = custPlaceCombo.getSelectedIndex();
                if (idx != -1) {
                    loadCustNames(idx);
                    contText.setText("");
                    addrText.setText("");
                }
            }
        });
        // Choosing a name shows that customer's contact and address. An index of -1 is skipped,
        // which occurs while loadCustNames clears and deselects the list.
        custNameCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int idx = custNameCombo.getSelectedIndex();
                if (idx != -1) {
                    loadCustDetails(idx, contText, addrText);
                }
            }
        });

        // One ComboRenderer instance is shared by the place, name and guide combos.
        ComboRenderer rend = new ComboRenderer();
        custPlaceCombo.setRenderer(rend);
        custNameCombo.setRenderer(rend);
        adminCombo.setRenderer(rend);
        return oldCust;
    }

    /**
     * Builds the new-customer form. loadPlace is called with false so the guide combo keeps its
     * items and selection, although placeIds is rebuilt for this combo.
     */
    private GroupPanel loadNewCustomerPanel() {
        int leftWidth = 100;
        int rightWidth = 220;

        //location
        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        newPlaceCombo = new MyWebComboBox();
        loadPlace(newPlaceCombo, false);
        newPlaceCombo.setPreferredWidth(rightWidth);
        //location panel
        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new JLabel(), custLabel, newPlaceCombo,
                new JLabel()
        );

        //name
        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        newCustName = new MyTextEntryField();
        newCustName.setPreferredSize(new Dimension(rightWidth, 26));
        //name panel
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new JLabel(), nameLabel, newCustName,
                new JLabel()
        );

        //contact
        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        newContText = new JNumberEntryField<>(new BigInteger("0"), 21, 0, new BigInteger("1000000000"), new BigInteger("9999999999"), true);
        newContText.setPreferredSize(new Dimension(rightWidth, 26));
        newContText.setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
        newContText.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        // Starts with a blank contact. Submit parses the contact only when it is non-blank, and
        // the range validator checks it when filled.
        newContText.setText("");
        //contact panel
        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new JLabel(), contLabel, newContText,
                new JLabel()
        );

        //address
        MyWebLabel addrLabel = new MyWebLabel("Address");
        addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        newAddrText = new MyTextEntryField();
        newAddrText.setPreferredSize(new Dimension(rightWidth, 26));
        //address panel
        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true,
                new JLabel(), addrLabel, newAddrText,
                new JLabel()
        );

        GroupPanel oldCust = new GroupPanel(6, false,
                locPanel, namePanel, contPanel, addrPanel,
                new JLabel()
        );
        newPlaceCombo.setRenderer(new ComboRenderer());
        return oldCust;
    }

    /**
     * Adds the Add New, Update, Booked Order, Cancel and, for stock admins only, Delete buttons.
     * Each one opens a popover through showPopup with a numeric action code, except Cancel, which
     * reloads the panel.
     */
    private void loadToolBar() {

        WebToolBar wigToolBar = (WebToolBar) toolBar;
        // The toolBar field was created as a MyWebToolBar in initComponents, which this cast
        // relies on.
        wigToolBar.setSpacing(-4);
        MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add New");
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Action 0 adds a line. Row 0 is passed only as a placeholder because add does not
                // read a row.
                showPopup(addBtn, 0, (short) 0);
            }
        });

        wigToolBar.add(addBtn);
        MyWebButton updateBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        updateBtn.setText("Update");
        updateBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Update needs a selected row whose model column 0 is non-null. With no selection,
                // a warning is shown instead.
                if (myTable.getSelectedRow() >= 0) {
                    final int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(updateBtn, row, (short) 1);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        wigToolBar.add(updateBtn);
        MyWebButton infoBtn = new MyWebButton("util_cancel.png", "roll_cancel.png");
        infoBtn.setText("Cancel");
        TooltipManager.setTooltip(infoBtn, "Cancel the order");
        infoBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel calls loadActionPanel with the same arguments as a successful submit.
                TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(PreOrderViewPanel.class, "Pre-Order Booking", "finished_1.png", null);
            }
        });
        //exit label
        exitOrderLabel.setVisible(false);
        exitOrderLabel.setBoldFont();

        viewBtn.setText("Booked Order");
        TooltipManager.setTooltip(viewBtn, "Select from already pre-booked order");
        viewBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Action 3 opens the list of booked orders for the customer currently selected.
                showPopup(viewBtn, 0, (short) 3);
            }
        });

        MyWebButton delBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        delBtn.setText("Delete");
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (myTable.getSelectedRow() >= 0) {
                    final int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Action 2 deletes; showPopup gathers all selected rows, not just the
                            // one checked here.
                            showPopup(delBtn, row, (short) 2);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                }
            }
        });

        wigToolBar.add(viewBtn);
        wigToolBar.addToMiddle(exitOrderLabel);
        wigToolBar.addToEnd(infoBtn);
        // Delete is added only when ToolProperties.IS_STOCK_ADMIN is set.
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(delBtn);
        }

        // key bindings for the toolbar actions
        new MyBindingKeyMap(addBtn, updateBtn, delBtn, myTable, scrollPane, orderViewPanel);
    }

    /**
     * Codes are 0 add, 1 update, 2 delete and 3 load booked order. The popover name joins the
     * product id from column 6 (for codes 1 and 2) or "Add" with the code. For example, product 42
     * updated gives "421", and add gives "Add0". compId stays 0 for every code except 1 and 2 with
     * a non-null id.
     */
    protected void showPopup(Component chitComp, int row, short action) {
        String productId = "Add";
        int compId = 0;
        if (action > 0 && action < 3) {
            if (myTable.getModel().getValueAt(row, 6) != null) {
                productId = myTable.getModel().getValueAt(row, 6) + "";
                compId = Integer.parseInt(productId);
            }
        }
        productId = productId.concat(action + "");

        // Disposing the previous popover first keeps at most one open at a time.
        if (popOver != null) {
            popOver.dispose();
        }
        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        // The popover icon is the button's rollover icon, or null when the anchor is not a
        // JButton.
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {
            case 0: //new item
                title = "Add New Item";
                bodyPanel = new PreOrderEditPanel(compId, action, orderViewPanel);
                break;
            case 1: //update item
                title = "Update Item";
                bodyPanel = new PreOrderEditPanel(row, action, orderViewPanel);
                break;
            case 2: { //delete items
                title = "Delete Item";
                // Despite its name, proIds receives the model row indices of every selected row,
                // not product ids.
                int[] selectedInd = myTable.getSelectedRows();
                int[] proIds = new int[selectedInd.length];
                int idx = 0;
                for (int i : selectedInd) {
                    int myRow = myTable.convertRowIndexToModel(i);
                    proIds[idx] = myRow;
                    idx++;
                }
                bodyPanel = new PreOrderDeletePanel(proIds, orderViewPanel);
                break;
            }
            case 3: { //load existing order
                title = "Booked Order";
                // Passes the selected customer's id, or 0 when no name is chosen. The -1 check
                // avoids reading custIds before any place has been selected.
                int cId = custNameCombo.getSelectedIndex() == -1 ? 0 : custIds.get(custNameCombo.getSelectedIndex());
                bodyPanel = new PreOrderExistPanel(cId, orderViewPanel);
                break;
            }
            default:
                break;
        }
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(productId);
        popOver.setVisible(true);
        popOver.show(chitComp);
    }

    /**
     * Refills the combo with all places, sorted by placeName from a cacheable query, and rebuilds
     * placeIds in the same order. The selection is cleared to -1 so the user must choose. When
     * loadAdmin is true, it also rebuilds adminCombo and adminIds from Stockadmin id and name,
     * preselecting the logged-in admin.
     */
    private void loadPlace(WebComboBox placeCombo, boolean loadAdmin) {
        Session session = null;
        try {
            placeCombo.removeAllItems();
            session = HibernateUtil.getSession();
            placeIds = new ArrayList<>();
            Criteria crit = session.createCriteria(Placename.class);
            crit.setCacheable(true);
            crit.addOrder(Order.asc("placeName"));
            List resultList = crit.list();
            for (Object o : resultList) {
                Placename detailObject = (Placename) o;
                placeCombo.addItem(detailObject.getPlaceName());
                placeIds.add(detailObject.getId());
            }
            placeCombo.setSelectedIndex(-1);
            if (loadAdmin) {
                adminCombo.removeAllItems();
                adminIds = new ArrayList<>();
                //search admin
                crit = session.createCriteria(Stockadmin.class);
                ProjectionList clist = Projections.projectionList();
                clist.add(Projections.property("id"));
                clist.add(Projections.property("name"));
                crit.setProjection(clist);
                List<Object[]> myList = crit.list();
                for (Object[] o : myList) {
                    // The projected id is unboxed as an int, so the Stockadmin id must come back
                    // as an Integer.
                    int adId = (int) o[0];
                    adminIds.add(adId);
                    adminCombo.addItem(o[1]);
                    if (adId == ToolProperties.STOCK_ADMIN_LOGIN_ID) {
                        adminCombo.setSelectedItem(o[1]);
                    }
                }
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * placeId is an index into placeIds, not a database id; the id is looked up on the query line.
     * The method lists that place's customers sorted by name, rebuilds custIds in parallel, and
     * leaves nothing selected. It warns when the place has no customers and otherwise closes any
     * earlier message.
     */
    private void loadCustNames(Integer placeId) {
        Session session = null;
        try {
            custNameCombo.removeAllItems();
            custIds = new ArrayList<>();
            session = HibernateUtil.getSession();
            //search customer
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
                custIds.add((int)o[0]);
                custNameCombo.addItem(o[1]);
            }
            custNameCombo.setSelectedIndex(-1);
            if (myList.isEmpty()) {
                GlobalUse.showUserInformationMessage(custNameCombo, "Customer is not available", JOptionPane.WARNING_MESSAGE);
            } else {
                GlobalUse.closeUserInformationMessage();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * custId is an index into custIds. The customer is fetched by the id at that index, and its
     * contact and address are copied into the given display fields.
     */
    private void loadCustDetails(Integer custId, MyTextEntryField contact, MyTextEntryField addr) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Customername objDet = (Customername) session.get(Customername.class, custIds.get(custId));
            contact.setText(objDet.getContactNo() + "");
            addr.setText(objDet.getAddress());
            viewBtn.setVisible(true);
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Loads a booked order for editing. The argument must be a Long order id, and storing it in
     * existId makes the next submit update that order rather than create one.
     */
    protected void updateExistingOrder(Object o) {
        existId = o;
        Long l = (Long) existId;
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Appointmentorder objDet = (Appointmentorder) session.get(Appointmentorder.class, l);
            ws1.setSelected(false);
            // Customer combos are set only when no name is selected yet. Selecting the place first
            // fires the place listener, which loads that place's names, so the name can then be
            // selected.
            if (custNameCombo.getSelectedIndex() == -1) {
                Customername cusName = objDet.getCustomername();
                custPlaceCombo.setSelectedItem(cusName.getPlacename().getPlaceName());
                custNameCombo.setSelectedItem(cusName.getName());
            }
            adminCombo.setSelectedItem(objDet.getGuidedBy());
            advTextField.setDoubleValue(objDet.getPaidAmount());
            dateField.setDate(objDet.getDeliveryDate());
            exitOrderLabel.setVisible(true);
            exitOrderLabel.setText("Booked Order No : " + l);
            //search order
            Criteria crit = session.createCriteria(Appointmentdetail.class);
            crit.createCriteria("appointmentorder", "o");
            crit.add(Restrictions.eq("o.id", l));
            crit.addOrder(Order.asc("id"));
            List<Appointmentdetail> myList = crit.list();
            // The table is replaced only when the order has detail rows. An order with none leaves
            // the current rows and total unchanged.
            if (myList != null && !myList.isEmpty()) {
                tableModel.setNumRows(0);
                int row = tableModel.getRowCount();
                for (Appointmentdetail detail : myList) {
                    // Each row is added empty and then filled cell by cell. Column 8 is left null.
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(detail.getProductname().getProductCode(), row, 0);
                    tableModel.setValueAt(detail.getProductname().getProductName(), row, 1);
                    tableModel.setValueAt(detail.getProductname().getMeasuretype().getTypeName(), row, 2);
                    tableModel.setValueAt(detail.getQuantity(), row, 3);
                    tableModel.setValueAt(detail.getProductname().getPricePerQuantity(), row, 4);
                    // The line total is rounded to two decimals by formatting and parsing back.
                    // For example, 2.5 × 45.333 = 113.3325 becomes "113.33" and then 113.33.
                    String totPrice = String.format("%.2f", detail.getQuantity() * detail.getProductname().getPricePerQuantity());
                    tableModel.setValueAt(Double.parseDouble(totPrice), row, 5);
                    tableModel.setValueAt(detail.getProductname().getId(), row, 6);
                    tableModel.setValueAt(detail.getShortDesc(), row, 7);
                    row++;
                }
                tableModel.fireTableDataChanged();
                updateTotal();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    // rejects a new customer whose name, contact and place already exist
    private class UniqueFieldValidator extends GroupValidator {

        /**
         * Flags a new customer as a duplicate when a customer of the selected place matches on
         * name, place name and contact text. Names are compared case-insensitively with all spaces
         * removed, so "Ab Cd" matches "abcd". The contact is compared as the entered text against
         * the stored number's string. A place must be selected, since its id is looked up by the
         * combo index.
         */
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
                    String custName = newCustName.getText().trim().replaceAll(" ", "");
                    String custPfile = newPlaceCombo.getSelectedItem().toString();
                    String custCont = newContText.getText();
                    for (Object o : resultList) {
                        Customername cust = (Customername) o;
                        String pName = cust.getName().trim().replaceAll(" ", "");
                        String pCont = cust.getContactNo() + "";
                        if (custName.equalsIgnoreCase(pName) && cust.getPlacename().getPlaceName().equals(custPfile) && custCont.equals(pCont)) {
                            result = new Problem("Customer name, contact & location is exist", Severity.FATAL);
                            break;
                        }
                    }
                }
            } catch (HibernateException e) {
            } finally {
                HibernateUtil.close(session);
            }
            // A problem is added only when a match was found; otherwise the group passes.
            if (result != null) {
                problems.add(result);
            }
        }
    }

}
