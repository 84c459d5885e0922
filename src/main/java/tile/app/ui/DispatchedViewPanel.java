/*
 * Panel for creating a dispatch order against a sales order, or editing an existing one, using a
 * Swing table and a driver/vehicle form. loadMyData fills the table from a sales order and sets
 * isSaleOrder to true; updateExistingOrder fills it from one dispatch order and sets it to false.
 * The Dispatch button reads that flag and the table's string cells, then either inserts a
 * Dispatchrorder with its Dispatchdetail rows or updates only the values that changed, all in one
 * Hibernate transaction. After saving, it shows an A4 receipt and builds a roll receipt, which
 * takeRollPrintOut displays later. Toolbar actions open popovers that are handed this panel, and
 * the protected methods let other code reload or close it.
 */
package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.date.DateSelectionListener;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.toolbar.WebToolBar;
import com.alee.utils.ThreadUtils;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.ValidatorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

import valbezo.app.component.MyContactNoFieldText;
import valbezo.app.component.MyHTMLEditorKit;
import valbezo.app.component.MyTable;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebSplitButton;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;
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
import org.hibernate.criterion.Restrictions;
import org.jdesktop.swingx.table.TableColumnExt;
import org.netbeans.validation.api.ui.ValidationUI;

import tile.app.entity.Customername;
import tile.app.entity.Dispatchdetail;
import tile.app.entity.Dispatchrorder;
import tile.app.entity.Placename;
import tile.app.entity.Productname;
import tile.app.entity.Salesdetail;
import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;
import tile.app.pgms.PrintSettingPage;
import tile.app.renderer.ComboRenderer;
import tile.app.renderer.DecimalFormatRenderer;

public class DispatchedViewPanel extends JPanel {

    private JToolBar toolBar;
    private JLabel nameLabel;
    private JTextField nameTextField;
    private JLabel vehDetLabel;
    private JTextField vehDetTextField;
    private JScrollPane scrollPane;
    private JLabel contNoLabel;
    private JTextField contTextField;
    private JLabel placeLabel;
    private JComboBox<String> placeComboBox;
    /**
     * Built by loadTableData on a background thread, so it is null until that thread has run.
     * Columns: 0 Select, 1 company, 2 product, 3 unit, 4 Pending, 5 Dispatch Now, 6 Dispatched, 7
     * product code, 8 Returned, 9 sales detail id, 10 dispatch detail id. Quantity cells hold
     * "%.3f" strings, not Doubles, and every reader parses them back, so any writer must store
     * strings too.
     */
    protected DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private JButton dispatchButton;
    private JCheckBox disCheckBox;
    private MyWebPopOver popOver;
    /**
     * Holds this panel so the anonymous listeners and showPopup can pass it into the popover
     * panels they create.
     */
    protected DispatchedViewPanel dispatchedViewPanel;
    /**
     * Date chosen in the toolbar date field, or null when it is cleared or empty; showPopup passes
     * it to OrderExistPanel.
     */
    protected Date myLastDate;
    private MyWebLabel exitOrderLabel = new MyWebLabel();
    private MyWebCheckBox allCheckBox = new MyWebCheckBox();
    private final MyWebDateField dateField = new MyWebDateField();
    private MyWebSplitButton moreAction = new MyWebSplitButton();
    /**
     * Place ids kept at the same indexes as the names in placeComboBox, so a combo index converts
     * directly to a Placename id.
     */
    private ArrayList<Short> placeIds;
    /**
     * Validates the driver name, contact number, place and vehicle fields. Its result enables or
     * disables the Dispatch button unless own dispatch is ticked.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    /**
     * Zero means no sales order (or no dispatch order) is loaded. Every toolbar action that needs
     * an order checks mySaleId against zero first.
     */
    private Long mySaleId = 0L, myDisId = 0L;
    /**
     * True after loadMyData, which sets up a new dispatch; false after updateExistingOrder, which
     * edits one. It chooses which columns and branch the Dispatch button uses.
     */
    private boolean isSaleOrder;
    /**
     * Customer of the loaded sales order, used by the customer-detail popover.
     */
    private int myCustId;
    /**
     * Last roll receipt built by printReceiptBill; it stays null until the first dispatch or
     * update.
     */
    private JEditorPane rollPane = null;

    /**
     * Lays out the components first, because defaultSettings attaches validators, renderers and
     * toolbar items to them.
     */
    public DispatchedViewPanel() {
        initComponents();
        defaultSettings();
    }

    /**
     * Paints the shared application background instead of the default panel fill.
     */
    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    /**
     * Creates the form controls and wires the two action listeners. The GroupLayout places the
     * toolbar on top, the table below it, and two rows of label/field pairs under the table, with
     * the Dispatch button and own-dispatch check box on the right.
     */
    private void initComponents() {
        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();
        nameLabel = new MyWebLabel("Driver Name");
        nameTextField = new MyTextEntryField(30);
        contNoLabel = new MyWebLabel("Contact No");
        contTextField = new MyContactNoFieldText();
        vehDetLabel = new MyWebLabel("Vehicle Detail");
        vehDetTextField = new MyTextEntryField(30);
        placeLabel = new MyWebLabel("Place Name");
        placeComboBox = new MyWebComboBox();
        dispatchButton = new MyWebButton();
        disCheckBox = new MyWebCheckBox();
        toolBar.setFloatable(false);
        nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        nameLabel.setText("Driver Name");
        contNoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        contNoLabel.setText("Contact No");
        vehDetLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        vehDetLabel.setText("Vehicle Detail");
        placeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        placeLabel.setText("Place Name");
        dispatchButton.setText("Dispatch");
        dispatchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispatchButtonActionPerformed(evt);
            }
        });
        disCheckBox.setText("Own Dispatchment");
        disCheckBox.setToolTipText("Dispatchment is owner risk");
        disCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                disCheckBoxActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Labels sit in trailing-aligned columns 2 px from their fields, and the three inputs are
        // fixed at 182 px wide. The flexible gap before the button column takes up the extra
        // width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 709, Short.MAX_VALUE)
                        .addComponent(scrollPane)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(contNoLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(nameLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE))
                                        .addGap(2, 2, 2)
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(nameTextField)
                                                        .addComponent(contTextField, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(vehDetLabel, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                                                        .addComponent(placeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGap(2, 2, 2)
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(vehDetTextField, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(placeComboBox, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(dispatchButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                .addComponent(disCheckBox)
                                                                .addGap(18, 18, 18)))));
        // Vertically the toolbar is 47 px tall, the table stretches from a preferred 214 px, and
        // each form row is baseline-aligned.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
                                        .addGap(2, 2, 2)
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(dispatchButton)
                                                        .addComponent(vehDetLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(vehDetTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGap(3, 3, 3)
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(contNoLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(contTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(placeLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(placeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(disCheckBox))
                                        .addGap(2, 2, 2)));
    }

    /**
     * Ticking own dispatch always enables the button, because driver details are then ignored.
     * Unticking re-runs validation so the button reflects the current fields, matching the
     * ValidationUI in defaultSettings.
     */
    private void disCheckBoxActionPerformed(ActionEvent evt) {
        if (disCheckBox.isSelected()) {
            dispatchButton.setEnabled(true);
        } else {
            Problem problem = panelValidationGroup.performValidation();
            if (problem != null && problem.isFatal()) {
                dispatchButton.setEnabled(false);
            } else {
                dispatchButton.setEnabled(true);
            }
        }
    }

    /**
     * Saves the table and form. In sales-order mode it inserts a new dispatch order; in update
     * mode it changes the loaded one. Receipts are printed before the table is reset, because both
     * print methods read the table and the form fields.
     */
    private void dispatchButtonActionPerformed(ActionEvent evt) {
        final int row = tableModel.getRowCount();
        // Stops when no sales order is loaded or the table is empty. Update mode also relies on
        // mySaleId, which must still hold the sale set by an earlier loadMyData.
        if (mySaleId == 0L || row == 0) {
            GlobalUse.showUserInformationMessage(dispatchButton, "Sales order is not selected", 0);
            return;
        }
        if (isSaleOrder) {
            ArrayList<Dispatchdetail> dispatches = new ArrayList<>();

            Session session = null;
            Transaction tx = null;
            try {
                session = HibernateUtil.getSession();
                // Turns each ticked row with a non-zero Dispatch Now into a detail row. For
                // example, a ticked row with "2.500" in column 5 and id 41 in column 9 becomes a
                // Dispatchdetail of 2.5 linked to Salesdetail 41.
                for (int i = 0; i < row; i++) {
                    Object selObj = tableModel.getValueAt(i, 0);
                    Object disNow = tableModel.getValueAt(i, 5);
                    Object saleDetObj = tableModel.getValueAt(i, 9);

                    // Skips rows that setNumRows created but loadMyData left empty because the
                    // query returned a null row.
                    if (selObj == null || disNow == null) {
                        continue;
                    }
                    boolean isSel = (boolean) selObj;
                    // The cell holds the formatted string written by loadMyData, the Dispatch All
                    // toggle, or other code, so it is parsed rather than cast to Double.
                    double dis = Double.parseDouble((String) disNow);
                    if (!isSel || dis == 0) {
                        continue;
                    }

                    Dispatchdetail detail = new Dispatchdetail();
                    detail.setDeliveredQty(dis);
                    Salesdetail salDet = (Salesdetail) session.get(Salesdetail.class, (Long) saleDetObj);
                    detail.setSalesdetail(salDet);

                    dispatches.add(detail);
                }
                // This return happens before any transaction starts; the finally block still
                // closes the session.
                if (dispatches.isEmpty()) {
                    GlobalUse.showUserInformationMessage(dispatchButton, "Enter/Select atleast one dispatch now value", 2);
                    return;
                }
                // The transaction opens only once at least one detail exists, and covers the order
                // and all its details, so a failure rolls back the whole dispatch.
                tx = session.beginTransaction();
                Salesorder saleOrder = (Salesorder) session.get(Salesorder.class, mySaleId);
                Dispatchrorder disOrder = new Dispatchrorder();
                disOrder.setSalesorder(saleOrder);
                // With own dispatch only the flag is stored. Otherwise the driver fields are
                // copied, and the contact text must parse as a long, which the validator's exact
                // 10-character rule supports.
                if (disCheckBox.isSelected()) {
                    disOrder.setSelfDispatch('Y');
                } else {
                    disOrder.setDrivername(nameTextField.getText().trim());
                    disOrder.setContactNo(new Long(contTextField.getText().trim()));
                    disOrder.setVehicleDetail(vehDetTextField.getText().trim());
                    Placename plcName = new Placename();
                    // Needs a place to be selected, because the combo index is used directly as an
                    // index into placeIds. A Placename holding only the id serves as the
                    // reference.
                    plcName.setId(placeIds.get(placeComboBox.getSelectedIndex()));
                    disOrder.setPlacename(plcName);
                    disOrder.setSelfDispatch('N');
                }
                disOrder.setCreatedOn(new Date());
                disOrder.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                // The order is saved first so each detail can reference it when it is saved in the
                // loop below.
                session.save(disOrder);

                for (Dispatchdetail myDet : dispatches) {
                    myDet.setDispatchrorder(disOrder);
                    session.save(myDet);
                }
                tx.commit();

                ThreadUtils.sleepSafely(50L);

                // Passing true prints the Dispatch Now column. The saved disOrder supplies driver,
                // vehicle and contact details.
                printReceiptA4Bill(mySaleId, saleOrder.getCustomername(), true, disOrder);

                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "", 5);

                // Builds the roll receipt into rollPane without showing it; takeRollPrintOut
                // displays it later.
                printReceiptBill(mySaleId, disOrder.getSalesorder().getCustomername(), true, disOrder);

                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "New dispatch order #<b>" + disOrder.getId() + "</b> has been generated", JOptionPane.INFORMATION_MESSAGE);

                // Clears the table and form only after both receipts are built, since they read
                // the current rows and fields.
                resetAllItems();
            } catch (HibernateException ex) {
                HibernateUtil.rollback(tx);
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, "Dispatch order has been failed", JOptionPane.ERROR_MESSAGE);
            } finally {
                HibernateUtil.close(session);
            }
        } else {
            // Update mode: compares the loaded dispatch order and its details with the table and
            // form, and writes only what differs.
            ArrayList<Dispatchdetail> updateDispatches = new ArrayList<>();

            Session session = null;
            Transaction tx = null;
            try {
                session = HibernateUtil.getSession();
                boolean isChanged = false;
                Dispatchrorder disOrder = (Dispatchrorder) session.get(Dispatchrorder.class, myDisId);

                for (int i = 0; i < row; i++) {
                    Object selObj = tableModel.getValueAt(i, 0);
                    // In this mode column 6 holds this dispatch's quantity for the line and column
                    // 10 its Dispatchdetail id. Both are set by updateExistingOrder.
                    Object upDis = tableModel.getValueAt(i, 6);
                    Object disDetObj = tableModel.getValueAt(i, 10);

                    // Rows without a dispatch detail id are skipped. A value of zero is also
                    // skipped, so this path never sets a quantity to zero.
                    if (selObj == null || upDis == null || disDetObj == null) {
                        continue;
                    }
                    boolean isSel = (boolean) selObj;
                    double dis = Double.parseDouble((String) upDis);
                    if (!isSel || dis == 0) {
                        continue;
                    }

                    Dispatchdetail detail = (Dispatchdetail) session.get(Dispatchdetail.class, (Long) disDetObj);
                    // Only real changes are collected: a stored 3.0 with "3.500" in the cell is
                    // updated, while "3.000" is left alone.
                    if (detail.getDeliveredQty() != dis) {
                        detail.setDeliveredQty(dis);
                        updateDispatches.add(detail);
                    }
                }

                // The char is boxed to Character, so equals compares the stored flag by value.
                char selfDis = disCheckBox.isSelected() ? 'Y' : 'N';
                if (!disOrder.getSelfDispatch().equals(selfDis)) {
                    disOrder.setSelfDispatch(selfDis);
                    isChanged = true;
                }

                String driName = nameTextField.getText().trim();
                // Objects.toString maps a stored null to "", so an empty field and a null name
                // count as unchanged. The vehicle check below works the same way.
                if (!driName.equals(Objects.toString(disOrder.getDrivername(), ""))) {
                    disOrder.setDrivername(driName);
                    isChanged = true;
                }

                String vehDet = vehDetTextField.getText().trim();
                if (!vehDet.equals(Objects.toString(disOrder.getVehicleDetail(), ""))) {
                    disOrder.setVehicleDetail(vehDet);
                    isChanged = true;
                }

                // An empty contact field never clears a stored number; only a different non-empty
                // value replaces it.
                String cont = contTextField.getText().trim();
                if (cont.length() != 0) {
                    Long contNo = new Long(contTextField.getText().trim());
                    if (!Objects.equals(contNo, disOrder.getContactNo())) {
                        disOrder.setContactNo(contNo);
                        isChanged = true;
                    }
                }

                // With no place selected (index -1) the stored place is kept. Otherwise a
                // Placename with the selected id replaces it if the id differs or no place was
                // stored.
                if (placeComboBox.getSelectedIndex() > -1) {
                    Placename plcName = new Placename();
                    plcName.setId(placeIds.get(placeComboBox.getSelectedIndex()));
                    if (disOrder.getPlacename() == null || !Objects.equals(plcName.getId(), disOrder.getPlacename().getId())) {
                        disOrder.setPlacename(plcName);
                        isChanged = true;
                    }
                }
                // The transaction opens only after all comparisons, and the order and the changed
                // details are updated together.
                tx = session.beginTransaction();
                if (isChanged) {
                    session.update(disOrder);
                }
                // Quantity changes alone also count as a change, which controls the message and
                // whether the data is reloaded.
                if (!updateDispatches.isEmpty()) {
                    isChanged = true;
                    for (Dispatchdetail myDet : updateDispatches) {
                        session.update(myDet);
                    }
                }
                tx.commit();

                // Both outcomes print both receipts, using the table and form before any reload.
                // Only an actual change reloads the sales order, which also puts the panel back
                // into sales-order mode.
                if (!isChanged) {
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "No change in dispatch order #<b>" + disOrder.getId() + "</b>", JOptionPane.INFORMATION_MESSAGE);
                    printReceiptA4Bill(mySaleId, disOrder.getSalesorder().getCustomername(), false, disOrder);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "", 5);
                    printReceiptBill(mySaleId, disOrder.getSalesorder().getCustomername(), false, disOrder);
                } else {
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Dispatch order #<b>" + disOrder.getId() + "</b> has been updated", JOptionPane.INFORMATION_MESSAGE);
                    printReceiptA4Bill(mySaleId, disOrder.getSalesorder().getCustomername(), false, disOrder);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "", 5);
                    printReceiptBill(mySaleId, disOrder.getSalesorder().getCustomername(), false, disOrder);
                    loadMyData(false, mySaleId);
                }
            } catch (HibernateException ex) {
                HibernateUtil.rollback(tx);
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, "Dispatch order update has been failed", JOptionPane.ERROR_MESSAGE);
            } finally {
                HibernateUtil.close(session);
            }
        }
    }

    /**
     * One-time setup after layout. It starts table creation on a new thread, loads places, and
     * attaches validation.
     */
    private void defaultSettings() {
        myTable.setName("Dispatched_Item");
        allCheckBox.setText("Dispatch All");
        TooltipManager.setTooltip(allCheckBox, "Dispacth all pending items");
        dispatchedViewPanel = this;
        placeComboBox.setRenderer(new ComboRenderer());
        myLastDate = new Date();
        loadToolBar();
        // The table model is built on another thread while the place combo is loaded on this one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTableData();
            }
        }).start();
        loadPlaceName();
        // Disables the button only for a fatal problem while own dispatch is unticked;
        // clearProblem does the same check with no problem.
        ValidationUI validationUi = new ValidationUI() {
            @Override
            public void showProblem(Problem problem) {
                if (problem != null && problem.isFatal() && !disCheckBox.isSelected()) {
                    dispatchButton.setEnabled(false);
                } else {
                    dispatchButton.setEnabled(true);
                }
            }

            @Override
            public void clearProblem() {
                showProblem(null);
            }
        };
        // The contact field is cleared before its validator is attached, so validation starts from
        // an empty value.
        contTextField.setText("");
        panelValidationGroup.add(nameTextField, ToolProperties.LESS_OBJECT_NAME_VALIDATOR);
        // The contact number must be exactly 10 characters with no whitespace. For example, "98765
        // 4321" fails NO_WHITESPACE even though it is 10 characters long.
        panelValidationGroup.add(contTextField, ValidatorUtils.merge(StringValidators.NO_WHITESPACE, StringValidators.REQUIRE_NON_EMPTY_STRING, StringValidators.maxLength(10), StringValidators.minLength(10)));
        // The combo needs a non-empty selection. It starts at index -1, so a new form is invalid
        // until a place is picked.
        panelValidationGroup.add(placeComboBox, StringValidators.REQUIRE_NON_EMPTY_STRING);
        panelValidationGroup.add(vehDetTextField, StringValidators.maxLength(30));
        panelValidationGroup.addUI(validationUi);
        // Marks the required fields with a red asterisk. The vehicle field has only a length
        // limit, so it gets no marker.
        nameLabel.setText("<html><body>" + nameLabel.getText() + "<sup style=\"color: red;\">*</sup></body></html>");
        contNoLabel.setText("<html><body>" + contNoLabel.getText() + "<sup style=\"color: red;\">*</sup></body></html>");
        placeLabel.setText("<html><body>" + placeLabel.getText() + "<sup style=\"color: red;\">*</sup></body></html>");
    }

    /**
     * Builds the toolbar: update, dispatch-order, info menu, date filter, dispatch-all toggle,
     * order label and sales-order button. Each action that depends on an order checks mySaleId
     * first.
     */
    private void loadToolBar() {
        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-4);

        // The order label stays hidden until loadMyData shows "Sales Order No".
        exitOrderLabel.setVisible(false);
        exitOrderLabel.setBoldFont();

        // Opens the edit popover (action 1) for the selected row. The view index is converted to a
        // model index, because the table has an added number column and view indexes can differ
        // from the model's.
        final MyWebButton updateBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        updateBtn.setText("Update");
        updateBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        // Rows left null by loadMyData have no select value and do not open the
                        // editor.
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

        moreAction.setText("Info");
        WebPopupMenu popup = new WebPopupMenu();
        final WebMenuItem custDet = new WebMenuItem("Customer Detail");
        popup.add(custDet);
        final WebMenuItem saleDet = new WebMenuItem("Sales Detail");
        popup.add(saleDet);
        final WebMenuItem disHis = new WebMenuItem("Dispatch History");
        popup.add(disHis);
        // The delete-all item is always created but is added to the menu only for admin users.
        final WebMenuItem delDis = new WebMenuItem("Delete All Dispatch");
        if (ToolProperties.IS_STOCK_ADMIN) {
            popup.addSeparator();
            popup.add(delDis);
        }
        moreAction.setPopupMenu(popup);
        wigToolBar.add(moreAction);

        final MyWebButton infoBtn = new MyWebButton("util_view.png", "roll_view.png");
        infoBtn.setText("More Info");
        infoBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null && popOver != null) {
                            popOver.dispose();
                            popOver = null;
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });

        final MyWebButton disBtn = new MyWebButton("app_cart.png", "app_cart1.png");
        disBtn.setText("Dispatch Order");
        disBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dispatch-order list (action 4) needs a loaded sale, because it is built from
                // mySaleId.
                if (mySaleId != 0L) {
                    showPopup(disBtn, 0, (short) 4);
                } else {
                    GlobalUse.showUserInformationMessage(disBtn, "Sales order is not selected", 0);
                }
            }
        });
        wigToolBar.add(disBtn);

        final MyWebButton saleOrdBtn = new MyWebButton("util_view.png", "roll_view.png");
        saleOrdBtn.setText("Sales Order");
        saleOrdBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The sales-order picker (action 3) needs no loaded order, since it is how an
                // order gets chosen.
                showPopup(saleOrdBtn, 0, (short) 3);
            }
        });

        // The Info menu items open actions 5, 6, 7 and 4 (the same list as the Dispatch Order
        // button), each only once a sale is loaded.
        custDet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (mySaleId != 0L) {
                    showPopup(moreAction, 0, (short) 5);
                } else {
                    GlobalUse.showUserInformationMessage(saleOrdBtn, "Sales order is not selected", 0);
                }
            }
        });
        saleDet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (mySaleId != 0L) {
                    showPopup(moreAction, 0, (short) 6);
                } else {
                    GlobalUse.showUserInformationMessage(saleOrdBtn, "Sales order is not selected", 0);
                }
            }
        });
        disHis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (mySaleId != 0L) {
                    showPopup(disBtn, 0, (short) 4);
                } else {
                    GlobalUse.showUserInformationMessage(disBtn, "Sales order is not selected", 0);
                }
            }
        });
        delDis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (mySaleId != 0L) {
                    showPopup(moreAction, 0, (short) 7);
                } else {
                    GlobalUse.showUserInformationMessage(saleOrdBtn, "Sales order is not selected", 0);
                }
            }
        });

        // A new date, or clearing it, closes any open popover and resets the panel, so no order
        // loaded under the old date remains.
        dateField.addDateSelectionListener(new DateSelectionListener() {

            @Override
            public void dateSelected(Date date) {
                if (date != null) {
                    myLastDate = date;
                } else {
                    myLastDate = null;
                }
                if (popOver != null) {
                    popOver.dispose();
                    popOver = null;
                }
                resetAllItems();
            }
        });

        dateField.setText("");
        // Groups the date field with an empty label so the toolbar spacing around it stays
        // consistent.
        GroupPanel gPanel = new GroupPanel(GroupingType.none, 6, false, new JLabel(""), dateField);
        wigToolBar.addSpacing(10);
        wigToolBar.add(new MyWebLabel("Dispatch Date : "));
        wigToolBar.add(gPanel);
        // Moves every row's Pending into Dispatch Now when ticked, and back again when unticked,
        // in sales-order mode only. For example, pending "4.000" with now "1.000" becomes pending
        // "0.000", now "5.000"; unticking then gives now "0.000", pending "5.000".
        allCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                if (mySaleId == 0L) {
                    GlobalUse.showUserInformationMessage(saleOrdBtn, "Sales order is not selected", 0);
                    return;
                }

                if (isSaleOrder) {
                    int rows = tableModel.getRowCount();
                    if (allCheckBox.isSelected()) {
                        TooltipManager.setTooltip(allCheckBox, "Reset all dispatch now items");
                        for (int i = 0; i < rows; i++) {

                            Object obj = tableModel.getValueAt(i, 4);
                            Object obj1 = tableModel.getValueAt(i, 5);
                            // Empty rows are skipped. Values are parsed from their string form and
                            // written back as "%.3f" strings, keeping the column convention.
                            if (obj == null || obj1 == null) {
                                continue;
                            }
                            tableModel.setValueAt(String.format("%.3f", 0f), i, 4);
                            Double d1 = Double.parseDouble(obj + "");
                            Double d2 = Double.parseDouble(obj1 + "");
                            tableModel.setValueAt(String.format("%.3f", d1 + d2), i, 5);
                        }
                    } else {
                        TooltipManager.setTooltip(allCheckBox, "Dispacth all pending items");
                        for (int i = 0; i < rows; i++) {

                            Object obj = tableModel.getValueAt(i, 5);
                            Object obj1 = tableModel.getValueAt(i, 4);
                            if (obj == null || obj1 == null) {
                                continue;
                            }
                            tableModel.setValueAt(String.format("%.3f", 0f), i, 5);
                            Double d1 = Double.parseDouble(obj + "");
                            Double d2 = Double.parseDouble(obj1 + "");
                            tableModel.setValueAt(String.format("%.3f", d1 + d2), i, 4);
                        }
                    }
                    // Tells the table that all rows may have changed, so it repaints them after
                    // the bulk edits.
                    tableModel.fireTableDataChanged();
                }
            }
        });
        wigToolBar.addSpacing(20);
        wigToolBar.add(allCheckBox);
        // The order label sits in the middle of the toolbar and the sales-order button at the far
        // right.
        wigToolBar.addToMiddle(exitOrderLabel);
        wigToolBar.addToEnd(saleOrdBtn);
    }

    /**
     * Returns the panel to having no order loaded: no rows, both ids at zero, the label hidden,
     * Dispatch All visible, and empty form fields.
     */
    private void resetAllItems() {
        tableModel.setNumRows(0);
        tableModel.fireTableDataChanged();
        mySaleId = 0L;
        myDisId = 0L;
        exitOrderLabel.setText("");
        exitOrderLabel.setVisible(false);
        allCheckBox.setVisible(true);

        // The place selection, driver fields and own-dispatch box are cleared, then validation is
        // run again on the empty fields to set the button state.
        placeComboBox.setSelectedIndex(-1);
        nameTextField.setText("");
        vehDetTextField.setText("");
        contTextField.setText("");
        disCheckBox.setSelected(false);
        if (disCheckBox.isSelected()) {
            dispatchButton.setEnabled(true);
        } else {
            Problem problem = panelValidationGroup.performValidation();
            if (problem != null && problem.isFatal()) {
                dispatchButton.setEnabled(false);
            } else {
                dispatchButton.setEnabled(true);
            }
        }
    }

    /**
     * Creates the table model and its columns. Only the Select column can be edited in the table
     * itself.
     */
    private void loadTableData() {
        tableModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                return column == 0;
            }

            // The declared classes mark columns 4 to 6 as numeric for the table, but the cells
            // actually hold formatted strings.
            public Class getColumnClass(int col) {
                switch (col) {
                    case 0:
                        return Boolean.class;
                    case 4:
                    case 5:
                    case 6:
                        return Double.class;
                }
                return String.class;
            }
        };

        tableModel.addColumn("Select");
        tableModel.addColumn("Company Name");
        tableModel.addColumn("Product Name");
        tableModel.addColumn("Unit");
        tableModel.addColumn("Pending");
        tableModel.addColumn("Dispatch Now");
        tableModel.addColumn("Dispatched");
        tableModel.addColumn("Product Code");
        tableModel.addColumn("Returned");
        tableModel.addColumn("Sales Detail Id");
        tableModel.addColumn("Dispatch Detail Id");
        myTable.setModel(tableModel);
        // Pending, Dispatch Now, Dispatched and Returned are rendered with three decimals.
        myTable.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer(3));
        myTable.getColumnModel().getColumn(5).setCellRenderer(new DecimalFormatRenderer(3));
        myTable.getColumnModel().getColumn(6).setCellRenderer(new DecimalFormatRenderer(3));
        myTable.getColumnModel().getColumn(8).setCellRenderer(new DecimalFormatRenderer(3));
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);
        myTable.setSortable(false);
        myTable.setEditable(true);
        // Hides the sales detail id column, which stays in the model for the dispatch handler.
        TableColumnExt extCol = myTable.getColumnExt(9);
        extCol.setVisible(false);
        extCol = myTable.getColumnExt(9);
        extCol.setVisible(false);
    }

    /**
     * Loads a sales order for a new dispatch. It switches to sales-order mode and fills one row
     * per sales line, with Pending, Dispatched and Returned worked out from past dispatches.
     */
    protected void loadMyData(boolean closeAction, final Long saleId) {
        Session session = null;
        try {
            tableModel.setRowCount(0);
            mySaleId = saleId;
            isSaleOrder = true;
            allCheckBox.setVisible(isSaleOrder);
            dispatchButton.setText("Dispatch");

            session = HibernateUtil.getSession();
            // The right join keeps sales lines that have never been dispatched; their sum comes
            // back null. The query groups by the sales line id, so each line gives one row.
            String hql = "select c.name, p.productName, m.typeName, t.quantity, sum(d.deliveredQty), p.productCode, t.id "
                    + " from Dispatchdetail as d right join d.salesdetail as t inner join t.salesorder as o "
                    + " inner join t.productname as p inner join  p.measuretype as m inner join p.companyname as c where o.id = :saleId "
                    + "group by c.name, p.productName, m.typeName, t.quantity, p.productCode, t.id ";
            List<Object[]> resultList = session.createQuery(hql).setParameter("saleId", saleId).list();
            // Rows are created up front and filled by index. A null result leaves its row empty,
            // and every reader skips it.
            tableModel.setNumRows(resultList.size());
            int row = 0;
            for (Object[] obj : resultList) {
                if (obj != null) {
                    tableModel.setValueAt(true, row, 0);
                    tableModel.setValueAt(obj[0], row, 1);
                    tableModel.setValueAt(obj[1], row, 2);
                    tableModel.setValueAt(obj[2], row, 3);
                    tableModel.setValueAt(String.format("%.3f", obj[3]), row, 4);
                    tableModel.setValueAt(String.format("%.3f", 0f), row, 5);
                    tableModel.setValueAt(String.format("%.3f", 0f), row, 8);
                    // Example: ordered 10 and delivered 4 gives Pending "6.000", Dispatched
                    // "4.000", Returned "0.000". Delivered 12 gives Pending "0.000", Returned
                    // "2.000".
                    double ord = (double) obj[3];
                    if (obj[4] != null) {
                        double dis = (double) obj[4];
                        tableModel.setValueAt(String.format("%.3f", dis), row, 6);
                        if (dis > ord) {
                            tableModel.setValueAt(String.format("%.3f", 0f), row, 4);
                            tableModel.setValueAt(String.format("%.3f", dis - ord), row, 8);
                        } else {
                            tableModel.setValueAt(String.format("%.3f", ord - dis), row, 4);
                        }
                    } else {
                        tableModel.setValueAt(String.format("%.3f", 0f), row, 6);
                    }
                    tableModel.setValueAt(obj[5], row, 7);
                    // Column 10 is left null in this mode. That makes the update branch skip the
                    // row, and makes showPopup name the popover "Add" plus the action code.
                    tableModel.setValueAt(obj[6], row, 9);
                }
                row++;
            }
            // The sales order is read again only to get the customer id for the customer-detail
            // popover.
            Salesorder salOrder = (Salesorder) session.get(Salesorder.class, mySaleId);
            myCustId = salOrder.getCustomername().getId();
            exitOrderLabel.setVisible(true);
            exitOrderLabel.setText("Sales Order No : " + saleId);
            // Dispatch All is unticked because the freshly loaded rows have nothing moved into
            // Dispatch Now.
            allCheckBox.setSelected(false);
            tableModel.fireTableDataChanged();
            myTable.setHorizontalScrollEnabled(true);
            myTable.packAll();
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
        // Runs after the try block, so the popover closes even when loading failed.
        if (closeAction) {
            closePopup();
        }
    }

    /**
     * Loads one dispatch order for editing and switches to update mode. It does not set mySaleId,
     * so the sale must already be loaded, because the pending query and the dispatch handler both
     * use it.
     */
    protected void updateExistingOrder(final Object disOrderId) {
        isSaleOrder = false;
        myDisId = (Long) disOrderId;
        Session session = null;
        try {
            allCheckBox.setVisible(isSaleOrder);
            tableModel.setRowCount(0);
            dispatchButton.setText("Update It");
            session = HibernateUtil.getSession();

            // Joins each detail to its dispatch order and keeps only this order's details, sorted
            // by detail id so rows stay in a stable order.
            Criteria crit = session.createCriteria(Dispatchdetail.class);
            crit.createCriteria("dispatchrorder", "s");
            crit.add(Restrictions.eq("s.id", myDisId));
            crit.addOrder(Order.asc("id"));
            int row = 0;
            List objList = crit.list();
            tableModel.setNumRows(objList.size());
            for (Object obj : objList) {
                Dispatchdetail mydet = (Dispatchdetail) obj;
                tableModel.setValueAt(true, row, 0);
                Productname pName = mydet.getSalesdetail().getProductname();
                tableModel.setValueAt(pName.getCompanyname().getName(), row, 1);
                tableModel.setValueAt(pName.getProductName(), row, 2);
                tableModel.setValueAt(pName.getMeasuretype().getTypeName(), row, 3);
                double ord = mydet.getSalesdetail().getQuantity();
                // Remaining quantity for the sales line across all dispatches of the sale. For
                // example, quantity 10 with 12 delivered gives -2, which is shown as Pending
                // "0.000". If the query does not return exactly one row, Pending shows the full
                // quantity.
                String hql = "select (t.quantity-sum(d.deliveredQty))  "
                        + "from Dispatchdetail as d inner join d.salesdetail as t inner join t.salesorder as o  where o.id = :saleId "
                        + "and t.id = :myId group by t.quantity";
                List disObj = session.createQuery(hql).setParameter("saleId", mySaleId).setParameter("myId", mydet.getSalesdetail().getId()).list();
                if (disObj != null && disObj.size() == 1) {
                    double myPend = (double) disObj.get(0);
                    if (myPend > 0) {
                        ord = myPend;
                    } else {
                        ord = 0;
                    }
                }
                tableModel.setValueAt(String.format("%.3f", ord), row, 4);
                tableModel.setValueAt(String.format("%.3f", 0f), row, 5);
                tableModel.setValueAt(String.format("%.3f", 0f), row, 8);
                // Column 6 holds this dispatch's own quantity, which the update branch compares
                // against the stored detail.
                double dis = mydet.getDeliveredQty();
                tableModel.setValueAt(String.format("%.3f", dis), row, 6);
                // Returned compares only this dispatch's quantity with the line quantity. For
                // example, quantity 10 with 12 in this dispatch shows "2.000"; otherwise it stays
                // "0.000".
                ord = mydet.getSalesdetail().getQuantity();
                if (dis > ord) {
                    tableModel.setValueAt(String.format("%.3f", dis - ord), row, 8);
                }
                tableModel.setValueAt(pName.getProductCode(), row, 7);
                tableModel.setValueAt(mydet.getSalesdetail().getId(), row, 9);
                tableModel.setValueAt(mydet.getId(), row, 10);
                row++;
            }
            Dispatchrorder disOrder = (Dispatchrorder) session.get(Dispatchrorder.class, myDisId);
            // For an own dispatch the driver fields are cleared and the button enabled. Otherwise
            // the form is filled from the order, which is expected to carry a place and a contact
            // number.
            if (disOrder.getSelfDispatch() != null && disOrder.getSelfDispatch().toString().equalsIgnoreCase("Y")) {
                disCheckBox.setSelected(true);
                dispatchButton.setEnabled(true);
                placeComboBox.setSelectedIndex(-1);
                nameTextField.setText("");
                vehDetTextField.setText("");
                contTextField.setText("");
            } else {
                disCheckBox.setSelected(false);
                if (disOrder.getPlacename().getPlaceName() != null) {
                    placeComboBox.setSelectedItem(disOrder.getPlacename().getPlaceName());
                }
                nameTextField.setText(disOrder.getDrivername());
                vehDetTextField.setText(disOrder.getVehicleDetail());
                // A contact number that is not positive leaves the field as it was.
                if (disOrder.getContactNo() > 0) {
                    contTextField.setText(disOrder.getContactNo() + "");
                }
            }
            tableModel.fireTableDataChanged();
            myTable.setHorizontalScrollEnabled(true);
            myTable.packAll();
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Replaces any open popover with a new one for an action code: 1 edit row, 3 pick sales order,
     * 4 dispatch orders, 5 customer, 6 sales detail, 7 delete all.
     */
    private void showPopup(Component chitComp, int row, short action) {
        String productId = "Add";
        // The popover name is the row's dispatch detail id (for actions 1 and 2) or "Add",
        // followed by the action code. For example, id 57 with action 1 gives "571", and a row
        // without an id gives "Add1".
        if (action > 0 && action < 3) {
            if (myTable.getModel().getValueAt(row, 10) != null) {
                productId = myTable.getModel().getValueAt(row, 10) + "";
            }
        }
        productId = productId.concat(action + "");
        if (popOver != null) {
            popOver.dispose();
        }

        JPanel bodyPanel = null;

        String title = "";
        Icon icon = null;
        // A button caller supplies its rollover icon. Cases that set their own icon override it.
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {
            case 1:
                title = "Update Dispatch Item";
                bodyPanel = new DispatchEditPanel(row, dispatchedViewPanel, isSaleOrder);
                break;
            case 3:
                title = "Sales Order";
                // An empty date field means no date filter, even if myLastDate still holds an
                // older value.
                if (dateField.getText().isEmpty()) {
                    myLastDate = null;
                }
                bodyPanel = new OrderExistPanel(0, dispatchedViewPanel, myLastDate);
                break;
            case 4:
                title = "Dispatch Order";
                icon = GlobalUse.getIcon("app_cart1.png");
                bodyPanel = new DispatchOrderExistPanel(mySaleId, dispatchedViewPanel);
                break;
            case 5:
                title = "Customer Detail";
                icon = GlobalUse.getIcon("app_user1.png");
                bodyPanel = new CustomerDisplayPanel(myCustId, dispatchedViewPanel);
                break;
            case 6:
                title = "Sales Deatil";
                icon = GlobalUse.getIcon("roll_view.png");
                bodyPanel = new SalesDetailViewPanel(mySaleId, false, null);
                break;
            case 7:
                title = "Delete All Dispatch";
                icon = GlobalUse.getIcon("roll_delete.png");
                bodyPanel = new DispatchDeletePanel(mySaleId, dispatchedViewPanel);
                break;
        }
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(productId);
        popOver.setVisible(true);
        popOver.show(chitComp);
    }

    /**
     * Disposes the open popover. The field keeps its reference, which showPopup disposes again
     * before replacing it.
     */
    protected void closePopup() {
        if (popOver != null) {
            popOver.dispose();
        }
    }

    /**
     * Reloads the place combo sorted by name. placeIds is rebuilt in the same loop, so both stay
     * index-aligned.
     */
    private void loadPlaceName() {
        Session session = null;
        try {
            placeComboBox.removeAllItems();
            session = HibernateUtil.getSession();
            placeIds = new ArrayList<>();
            Criteria crit = session.createCriteria(Placename.class);
            crit.addOrder(Order.asc("placeName"));
            List resultList = crit.list();
            for (Object item : resultList) {
                Placename detailObject = (Placename) item;
                placeComboBox.addItem(detailObject.getPlaceName());
                placeIds.add(detailObject.getId());
            }
            // Clears the selection so a place must be chosen actively; the validator treats no
            // selection as missing.
            placeComboBox.setSelectedIndex(-1);
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Renders each cell with the fixed colours given at construction, replacing the selection
     * colours the default renderer would apply.
     */
    private class ColorColumnRenderer extends DefaultTableCellRenderer {

        Color bkgndColor, fgndColor;

        public ColorColumnRenderer(Color bkgnd, Color foregnd) {
            super();
            bkgndColor = bkgnd;
            fgndColor = foregnd;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            cell.setBackground(bkgndColor);
            cell.setForeground(fgndColor);
            return cell;
        }
    }

    /**
     * Builds an A4 HTML receipt from the table and form, then shows it in a print dialog. It
     * prints the Dispatch Now column for a new dispatch, or the Dispatched column for an update.
     */
    private void printReceiptA4Bill(Long salesId, Customername cust, boolean isDispatch, final Dispatchrorder myOrder) {
        int rowSize = tableModel.getRowCount();
        // An empty table produces no receipt, which is why callers print before resetting.
        if (rowSize == 0) {
            return;
        }

        JEditorPane jEditorPane = new JEditorPane();
        jEditorPane.setEditable(false);
        final MyHTMLEditorKit kit = new MyHTMLEditorKit();
        final PrintSettingPage settingPage = new PrintSettingPage();
        settingPage.addStyleSheetA4Property(kit);
        jEditorPane.setEditorKit(kit);
        // The markup starts by closing a cell and opening the customer cell, so it depends on the
        // shop header leaving a table cell open.
        final StringBuilder builder = new StringBuilder();
        builder.append(settingPage.printA4ShopDetailMessage(false));
        builder.append("<br>");
        builder.append("</td>");
        builder.append("<td>");

        builder.append(cust.getName());
        builder.append("<br>");
        builder.append(cust.getAddress());
        builder.append("<br>");
        builder.append(cust.getPlacename().getPlaceName());
        builder.append("<br>Contact : ");
        builder.append(cust.getContactNo());
        builder.append("<br>Order Type : Dispatch Order<br>Print Date : ");
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        builder.append(simpleformat.format(GlobalUse.getDateTime()));
        builder.append("</td>");
        builder.append("</tr> </table>");
        builder.append("<div> <table id=\"mstab\">");
        if (isDispatch) {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td><td align=LEFT width=\"20px\"><strong>Unit</strong></td><td align=RIGHT width=\"33px\"><strong>Ordered</strong></td><td align=RIGHT width=\"27px\"><strong>Pending</strong></td><td align=RIGHT width=\"30px\"><strong>Dispatch Now</strong></td></tr>");
        } else {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td><td align=LEFT width=\"20px\"><strong>Unit</strong></td><td align=RIGHT width=\"33px\"><strong>Ordered</strong></td><td align=RIGHT width=\"27px\"><strong>Pending</strong></td> <td align=RIGHT width=\"30px\"><strong>Dispatched</strong></td></tr>");
        }
        DecimalFormat format = new DecimalFormat("0.000");
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

        int rows = tableModel.getRowCount();
        int row = 0;
        // Prints the same rows the dispatch handler saved: ticked rows with a non-zero value in
        // the chosen column. row counts the printed lines for striping and the Items total.
        for (int i = 0; i < rows; i++) {
            Object selObj = tableModel.getValueAt(i, 0);
            Object disNow;
            if (isDispatch) {
                disNow = tableModel.getValueAt(i, 5);
            } else {
                disNow = tableModel.getValueAt(i, 6);
            }

            if (selObj == null || disNow == null) {
                continue;
            }
            boolean isSel = (boolean) selObj;
            double dis = Double.parseDouble((String) disNow);
            if (!isSel || dis == 0) {
                continue;
            }

            if (row % 2 == 0) {
                builder.append("<tr class=\"odd\"><td>");
            } else {
                builder.append("<tr class=\"even\"><td>");
            }
            builder.append(tableModel.getValueAt(i, 1));
            builder.append("<b>::</b>");
            builder.append(tableModel.getValueAt(i, 2));
            builder.append("</td><td align=LEFT>");
            builder.append(tableModel.getValueAt(i, 3));
            builder.append("</td><td align=RIGHT>");
            double pend = Double.parseDouble(tableModel.getValueAt(i, 4) + "");
            double nowd = Double.parseDouble(tableModel.getValueAt(i, 5) + "");
            double disd = Double.parseDouble(tableModel.getValueAt(i, 6) + "");
            double retd = Double.parseDouble(tableModel.getValueAt(i, 8) + "");

            // Ordered is rebuilt from the cells. For example, after Dispatch All: pending 0, now
            // 6, dispatched 4 gives 10. Quantity 10 with 12 dispatched: 0 + 0 + 12 minus returned
            // 2 also gives 10.
            double ord = pend + nowd + disd;
            if (ord >= retd) {
                ord -= retd;
            }
            qtyValue.setDoubleValue(ord);
            builder.append(qtyValue.getText());
            builder.append("</td><td align=RIGHT>");
            printValue.setDoubleValue(pend);
            builder.append(printValue.getText());
            builder.append("</td><td align=RIGHT>");
            if (isDispatch) {
                printValue.setDoubleValue(nowd);
            } else {
                printValue.setDoubleValue(disd);
            }
            builder.append(printValue.getText());
            builder.append("</td></tr>");
            row++;
        }
        builder.append("</tbody></table></div>");
        builder.append("<table>");
        builder.append("<tr><td id=\"item\">Items: <b>").append(row).append("</b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append("</td>");
        builder.append("<td align=RIGHT>Dispatched By : ");
        // The dispatcher block reads the live check box and place combo but takes the driver
        // details from the saved order, so it must run before the form is reset.
        if (disCheckBox.isSelected()) {
            builder.append("Own (Self)");
        } else {
            builder.append(myOrder.getDrivername());
            if (myOrder.getVehicleDetail() != null && !myOrder.getVehicleDetail().isEmpty()) {
                builder.append(" | Vehicle : ");
                builder.append(myOrder.getVehicleDetail());
            }
            if (placeComboBox.getSelectedItem() != null) {
                builder.append(" | Place : ").append(placeComboBox.getSelectedItem());
            }
            if (myOrder.getContactNo() != null && myOrder.getContactNo() != 0L) {
                builder.append(" | Contact : ").append(myOrder.getContactNo());
            }
        }

        builder.append("<td></td><td></td></tr>");
        builder.append(settingPage.printFooterMessage(true, false));
        // A fresh document from the kit is set before the text, so the style sheet added by
        // PrintSettingPage applies to the receipt.
        Document doc = kit.createDefaultDocument();
        jEditorPane.setDocument(doc);
        jEditorPane.setText(builder.toString());
        final BillPrintDialog dialog = new BillPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, jEditorPane);
        dialog.setLocationRelativeTo(myTable.getParent());
        dialog.setVisible(true);
    }

    /**
     * Builds the narrow roll receipt into rollPane without showing it. The row filter and Ordered
     * formula match the A4 receipt.
     */
    private void printReceiptBill(Long salesId, Customername cust, boolean isDispatch, final Dispatchrorder myOrder) {
        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        rollPane = new JEditorPane();
        rollPane.setEditable(false);
        final MyHTMLEditorKit kit = new MyHTMLEditorKit();
        PrintSettingPage settingPage = new PrintSettingPage();
        settingPage.addStyleSheetProperty(kit);
        rollPane.setEditorKit(kit);

        // When an image path is configured, it is turned into a file URL for the logo; a malformed
        // path leaves the source empty.
        String imgsrc = "";
        if (ToolProperties.IMAGE_PATH != null) {
            try {
                File f = new File(ToolProperties.IMAGE_PATH);
                imgsrc = f.toURL().toExternalForm();
            } catch (MalformedURLException me) {
            }
        }

        StringBuilder builder = new StringBuilder("<html><head><title>Bill Receipt</title></head>");
        builder.append("<body>");
        builder.append("<body> <table><tr><td id=\"hdr\" align=center><strong>");
        builder.append(ToolProperties.HEADER_NAME);
        builder.append("</strong></td></tr><tr><td id=\"hdr1\" align=center>");
        builder.append(ToolProperties.CLIENT_FOOTER);
        builder.append("</td></tr><tr><td id=\"hdr2\" align=center><strong>Bill Receipt</strong></td></tr></table>");
        builder.append("<div id=\"page\"> <table> <tr> ");
        builder.append("<td> <div id=\"logo\">  <p>  <a href=\"http://www.shop.example/\"><img src='");
        builder.append(imgsrc);
        builder.append("' width='70' height='55' border='0'></a> </p> </div> </td>");
        builder.append("<td> <p><strong>");
        builder.append(ToolProperties.HEADER_NAME);
        builder.append("</strong><br>");
        builder.append(ToolProperties.CLIENT_LAND_MARK);
        builder.append("<br>");
        builder.append(ToolProperties.CLIENT_ADDRESS);
        builder.append(", ");
        builder.append(ToolProperties.CLIENT_LOCATION);
        builder.append("<br>");
        builder.append("Contact no : ");
        builder.append(ToolProperties.CLIENT_CONTACT);
        builder.append("<br>Mail:");
        builder.append(ToolProperties.CLIENT_MAIL);
        builder.append("<br><br>");
        builder.append("<br>Order Type : Dispatch Order<br>Print Date : ");
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        builder.append(simpleformat.format(GlobalUse.getDateTime()));
        // Unlike the A4 receipt, this count includes every table row, not only the printed ones.
        builder.append("<br>Items: <b>").append(tableModel.getRowCount()).append("</b>");
        builder.append("</tr><tr><td><b><u>Customer Detail</u></b><br>");
        builder.append(cust.getName());
        builder.append("<br>");
        builder.append(cust.getAddress());
        builder.append("<br>");
        builder.append(cust.getPlacename().getPlaceName());
        builder.append("<br>Contact : ");
        builder.append(cust.getContactNo());
        builder.append("</p></td><td><b><u>Driver Detail</u></b><br>");
        // As on the A4 receipt, own dispatch comes from the live check box and the place from the
        // live combo.
        if (disCheckBox.isSelected()) {
            builder.append("Own (Self)");
        } else {
            builder.append(myOrder.getDrivername());
            if (myOrder.getVehicleDetail() != null && !myOrder.getVehicleDetail().isEmpty()) {
                builder.append("<br>");
                builder.append(myOrder.getVehicleDetail());
            }
            if (placeComboBox.getSelectedItem() != null) {
                builder.append("<br>").append(placeComboBox.getSelectedItem());
            }
            if (myOrder.getContactNo() != null && myOrder.getContactNo() != 0L) {
                builder.append("<br>").append(myOrder.getContactNo());
            }
        }
        builder.append("</td></tr> </table>");
        builder.append("<hr>");
        builder.append("<div id=\"content\"><table>");
        if (isDispatch) {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td><td align=LEFT width=\"20px\"><strong>Unit</strong></td><td align=RIGHT width=\"30px\"><strong>Ordered</strong></td><td align=RIGHT width=\"27px\"><strong>Pending</strong></td><td align=RIGHT width=\"30px\"><strong>Dispatch</strong></td></tr>");
        } else {
            builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td><td align=LEFT width=\"20px\"><strong>Unit</strong></td><td align=RIGHT width=\"30px\"><strong>Ordered</strong></td><td align=RIGHT width=\"27px\"><strong>Pending</strong></td> <td align=RIGHT width=\"30px\"><strong>Delivered</strong></td></tr>");
        }
        DecimalFormat format = new DecimalFormat("0.000");
        JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
        DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

        int rows = tableModel.getRowCount();
        int row = 0;
        for (int i = 0; i < rows; i++) {
            Object selObj = tableModel.getValueAt(i, 0);
            Object disNow;
            if (isDispatch) {
                disNow = tableModel.getValueAt(i, 5);
            } else {
                disNow = tableModel.getValueAt(i, 6);
            }

            if (selObj == null || disNow == null) {
                continue;
            }
            boolean isSel = (boolean) selObj;
            double dis = Double.parseDouble((String) disNow);
            if (!isSel || dis == 0) {
                continue;
            }

            if (row % 2 == 0) {
                builder.append("<tr class=\"odd\"><td>");
            } else {
                builder.append("<tr class=\"even\"><td>");
            }
            builder.append(tableModel.getValueAt(i, 1));
            builder.append("<b>::</b>");
            builder.append(tableModel.getValueAt(i, 2));
            builder.append("</td><td align=LEFT>");
            builder.append(tableModel.getValueAt(i, 3));
            builder.append("</td><td align=RIGHT>");
            double pend = Double.parseDouble(tableModel.getValueAt(i, 4) + "");
            double nowd = Double.parseDouble(tableModel.getValueAt(i, 5) + "");
            double disd = Double.parseDouble(tableModel.getValueAt(i, 6) + "");
            double retd = Double.parseDouble(tableModel.getValueAt(i, 8) + "");

            double ord = pend + nowd + disd;
            if (ord >= retd) {
                ord -= retd;
            }
            qtyValue.setDoubleValue(ord);
            builder.append(qtyValue.getText());
            builder.append("</td><td align=RIGHT>");
            printValue.setDoubleValue(pend);
            builder.append(printValue.getText());
            builder.append("</td><td align=RIGHT>");
            if (isDispatch) {
                printValue.setDoubleValue(nowd);
            } else {
                printValue.setDoubleValue(disd);
            }
            builder.append(printValue.getText());
            builder.append("</td></tr>");
            row++;
        }
        builder.append("</tbody></table></div>");
        builder.append("<hr>");
        builder.append("<table>");
        // The footer is appended after an opened table tag, so it relies on the footer markup to
        // complete that table.
        builder.append(settingPage.printFooterMessage(false, true));
        Document doc = kit.createDefaultDocument();
        rollPane.setDocument(doc);
        rollPane.setText(builder.toString());
    }

    /**
     * Shows the last roll receipt built. It does nothing before the first dispatch or update, and
     * rollPane is never cleared afterwards.
     */
    protected void takeRollPrintOut() {
        if (rollPane != null) {
            final BillRollPrintDialog dialog = new BillRollPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, rollPane);
            dialog.setLocationRelativeTo(myTable.getParent());
            dialog.setVisible(true);
        }
    }
}
