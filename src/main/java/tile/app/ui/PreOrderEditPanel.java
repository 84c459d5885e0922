/*
 * Edits one line of a pre-order held in the table of a PreOrderViewPanel. The user picks a
 * company, finds a product by typing its name or code, and enters an ordered value and a purpose.
 * Choosing a company loads that company's products into drop-down lists. Typing in either search
 * field triggers a delayed database lookup, which fills in the other field, the unit, the unit
 * price and productId. Add or Update reads that shared state, rejects products already in the
 * table, and writes or appends a nine-column row. An actionCode of 1 switches the panel to editing
 * row rowId.
 */
package tile.app.ui;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;
import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.ValidatorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebComboBox;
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
 * One instance serves one popup session: either it adds rows until closed, or it updates the
 * single row given to the constructor.
 */
public class PreOrderEditPanel extends javax.swing.JPanel {

    /**
     * Company ids in the combo's order, shifted by one because combo index 0 is the all-companies
     * entry; combo index 3 maps to companyIds[2].
     */
    private int[] companyIds = null;
    /**
     * Rebuilt by loadProducts in the order the product query returns rows.
     */
    private ArrayList<Integer> productIds;

    /**
     * Both are created in defaultSettings. codeField is named "code" and productField keeps a null
     * name, which is how updateProductDetails tells which column to search.
     */
    private ButtonTextField productField, codeField;
    /**
     * The value 1 means update row rowId; any other value appends new rows.
     */
    private short actionCode;
    /**
     * Price per quantity of the product last found, set to zero when a lookup finds nothing.
     */
    private double unitPrice;
    private PreOrderViewPanel preOrderViewPanel;
    /**
     * A productId of 0 means no product is resolved, and the Add button handler refuses to write a
     * row.
     */
    private int productId, rowId;
    /**
     * These hold the last searched name and code. They end the lookup ping-pong: a lookup by name
     * sets the code field, that lookup sets the name field again, and the repeated name then
     * matches lastName and returns.
     */
    private String lastName, lastCompName;
    private String lastCode = "";
    /**
     * panelValidationGroup drives the Add button through the shared UI. orderValidationGroup holds
     * the order-field validator, which settingTotal swaps per unit.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    private final SwingValidationGroup orderValidationGroup = SwingValidationGroup.create();
    /**
     * Typed view of orderTextField, assigned in defaultSettings; it is null until then.
     */
    private JNumberEntryField<Double> totTal = null;
    /**
     * Holds the inner text fields of both search fields, so it must exist before
     * searchFieldSettings runs.
     */
    private SwingValidationGroup uniqueGroup;

    /**
     * Replaced on every loadProducts call; both are null until the first call.
     */
    private DropDownFilteredList pNameList, pCodeList;

    /**
     * actionCode, rowId and the view panel must be stored before defaultSettings, which reads all
     * three to decide whether to load an existing row.
     */
    public PreOrderEditPanel(int row, short actionCode, PreOrderViewPanel orderViewPanel) {
        this.actionCode = actionCode;
        rowId = row;
        preOrderViewPanel = orderViewPanel;
        initComponents();
        defaultSettings();
    }

    /**
     * The background comes only from GlobalUse.paintBackground; the default JPanel painting is not
     * invoked.
     */
    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    /**
     * Builds the widgets and the GroupLayout. productPanel and pCodePanel are only placeholders
     * here; searchFieldSettings later swaps their content for the search fields.
     */
    @SuppressWarnings("unchecked")

    private void initComponents() {

        compLabel = new javax.swing.JLabel();
        compComboBox = new MyWebComboBox();
        nameLabel = new javax.swing.JLabel();
        codeLabel = new javax.swing.JLabel();
        measureLabel = new javax.swing.JLabel();
        measureTextField = new MyWebTextField();
        orderLabel = new javax.swing.JLabel();
        orderTextField = new JNumberEntryField<Double>(0.0,12,3,0.0,999999999.999,true);
        purposeLabel = new javax.swing.JLabel();
        purposeTextField = new MyTextEntryField(30);
        addButton = new MyWebButton();
        cancelButton = new MyWebButton();
        productPanel = new javax.swing.JPanel();
        pCodePanel = new javax.swing.JPanel();
        clearButton = new MyWebButton();

        compLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        compLabel.setText("Company Name");

        compComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compComboBoxActionPerformed(evt);
            }
        });

        nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        nameLabel.setText("Product Name");

        codeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        codeLabel.setText("Product Code");

        measureLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        measureLabel.setText("Product Unit");

        // The unit field is filled only by lookups, so its non-empty check in panelValidationGroup
        // amounts to "a product was found".
        measureTextField.setEditable(false);

        orderLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        orderLabel.setText("Ordered Value");

        purposeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        purposeLabel.setText("Customer Purpose");

        addButton.setText("Add");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        productPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(164, 164, 164)));

        javax.swing.GroupLayout productPanelLayout = new javax.swing.GroupLayout(productPanel);
        productPanel.setLayout(productPanelLayout);
        productPanelLayout.setHorizontalGroup(
                productPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        productPanelLayout.setVerticalGroup(
                productPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE)
        );

        pCodePanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(164, 164, 164)));

        javax.swing.GroupLayout pCodePanelLayout = new javax.swing.GroupLayout(pCodePanel);
        pCodePanel.setLayout(pCodePanelLayout);
        pCodePanelLayout.setHorizontalGroup(
                pCodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        pCodePanelLayout.setVerticalGroup(
                pCodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE)
        );

        clearButton.setText("Clear");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        // Labels form a right-aligned left column and inputs the right column, with the three
        // buttons fixed at 70 pixels each.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(orderLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(measureLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(purposeLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE)
                .addComponent(codeLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(nameLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(compLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(pCodePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(purposeTextField)
                .addComponent(compComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(productPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(measureTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(orderTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(addButton, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(clearButton, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 41, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(compLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(compComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(productPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(nameLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(pCodePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(codeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(measureLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(measureTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(orderLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(orderTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(purposeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(purposeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(addButton)
                .addComponent(cancelButton)
                .addComponent(clearButton))
                .addGap(6, 6, 6))
        );
    }

    /**
     * An index of -1 means nothing is selected. Index 0, the all-companies entry, loads every
     * product.
     */
    private void compComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        int ind = compComboBox.getSelectedIndex();
        if (ind != -1) {
            loadProducts(ind);
        }
    }

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // A zero productId is left by a failed lookup or by a lookup that never ran.
        if (productId == 0) {
            GlobalUse.showUserInformationMessage(addButton, "Product is not exist", 0);
            return;
        }
        // When the view panel has no table, nothing is written.
        if (preOrderViewPanel.myTable != null) {
            DefaultTableModel tModel = (DefaultTableModel) preOrderViewPanel.myTable.getModel();
            int row = tModel.getRowCount();
            // Column 6 holds the product id as an Integer. In update mode the edited row is
            // skipped: editing row 2 may keep its own product, but choosing the product at index 4
            // reports row no 5.
            for (int i = 0; i < row; i++) {
                Object obj = tModel.getValueAt(i, 6);
                // the row being edited may keep its own product
                if (obj != null && obj.equals(productId) && (actionCode != 1 || rowId != i)) {
                    GlobalUse.showUserInformationMessage(addButton, "Product is exist at row no : " + (i + 1) + " so update it", 0);
                    return;
                }
            }
            // An empty order field counts as zero.
            double tot = totTal.getText().isEmpty() ? 0 : totTal.getNumber().doubleValue();
            // The total is rounded to two decimals by formatting and parsing back: 12.5 × 3.125 =
            // 39.0625 becomes "39.06" and then 39.06.
            String totPrice = String.format("%.2f", unitPrice * tot);
            // Update overwrites row rowId and closes the popup. Add appends a row and clears the
            // inputs, leaving the panel open for the next product.
            if (actionCode == 1) {
                row = rowId;
                tModel.setValueAt(codeField.getText(), row, 0);
                tModel.setValueAt(productField.getText(), row, 1);
                tModel.setValueAt(measureTextField.getText(), row, 2);
                tModel.setValueAt(tot, row, 3);
                tModel.setValueAt(unitPrice, row, 4);
                tModel.setValueAt(Double.parseDouble(totPrice), row, 5);
                tModel.setValueAt(productId, row, 6);
                tModel.setValueAt(purposeTextField.getText(), row, 7);
                tModel.setValueAt(lastCompName, row, 8);
                preOrderViewPanel.closePopup();
            } else {
                // The empty row lands at index row, the count taken before adding, so the
                // setValueAt calls below fill that new row.
                tModel.addRow(new java.util.Vector());
                tModel.setValueAt(codeField.getText(), row, 0);
                tModel.setValueAt(productField.getText(), row, 1);
                tModel.setValueAt(measureTextField.getText(), row, 2);
                tModel.setValueAt(tot, row, 3);
                tModel.setValueAt(unitPrice, row, 4);
                tModel.setValueAt(Double.parseDouble(totPrice), row, 5);
                tModel.setValueAt(productId, row, 6);
                tModel.setValueAt(purposeTextField.getText(), row, 7);
                tModel.setValueAt(lastCompName, row, 8);
                clearFieldText();
            }
            // The view panel recomputes its totals from the refreshed model.
            tModel.fireTableDataChanged();
            preOrderViewPanel.updateTotal();
        }
    }

    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        clearFieldText();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        preOrderViewPanel.closePopup();
    }

    /**
     * totTal is assigned first because the later steps read it. uniqueGroup is created before
     * searchFieldSettings adds fields to it. loadCompany runs after both search fields exist,
     * because selecting a company loads products into drop-downs bound to them.
     */
    private void defaultSettings() {
        compComboBox.setRenderer(new ComboRenderer());
        totTal = (JNumberEntryField) orderTextField;
        totTal.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        totTal.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);        
        totTal.setText("");        
        measureTextField.setBackground(Color.white);
        productField = new ButtonTextField(20);
        codeField = new ButtonTextField(20);
        // Only the code field gets a name; updateProductDetails searches by code when the name is
        // non-null.
        codeField.setName("code");
        // Shared by uniqueGroup and panelValidationGroup. Any fatal problem disables Add, and
        // clearProblem counts as no problem, which re-enables it.
        ValidationUI reduction = new ValidationUI() {
            @Override
            public void showProblem(Problem problem) {
                if ((problem != null) && problem.isFatal()) {
                    addButton.setEnabled(false);
                } else {
                    addButton.setEnabled(true);
                }
            }

            @Override
            public void clearProblem() {
                showProblem(null);
            }
        };
        uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator(), reduction);
        searchFieldSettings(productField, productPanel);
        searchFieldSettings(codeField, pCodePanel);
        loadCompany();
        // The unit must be non-empty, meaning a product is resolved.
        panelValidationGroup.add(measureTextField, StringValidators.REQUIRE_NON_EMPTY_STRING);
        panelValidationGroup.addItem(uniqueGroup, false);
        panelValidationGroup.addUI(reduction);
        // In edit mode the button reads Update and the row's current values are loaded.
        if (actionCode == 1) {
            addButton.setText("Update");
            loadOrderDetails();
        }
    }

    /**
     * The company is selected first because the combo listener runs loadProducts, which empties
     * the fields; they are filled afterwards. settingTotal runs before setNumber so the decimal
     * count matches the unit. productId is taken straight from column 6, so Update works before
     * any lookup finishes. Column 7 may be null and is then left blank.
     */
    private void loadOrderDetails() {
        DefaultTableModel tModel = (DefaultTableModel) preOrderViewPanel.myTable.getModel();
        compComboBox.setSelectedItem(tModel.getValueAt(rowId, 8));
        codeField.setText(tModel.getValueAt(rowId, 0) + "");
        productField.setText(tModel.getValueAt(rowId, 1) + "");
        measureTextField.setText(tModel.getValueAt(rowId, 2) + "");
        settingTotal();
        totTal.setNumber((Double) tModel.getValueAt(rowId, 3));        
        if (tModel.getValueAt(rowId, 7) != null) {
            purposeTextField.setText(tModel.getValueAt(rowId, 7) + "");
        }
        productId = (Integer) tModel.getValueAt(rowId, 6);
    }

    /**
     * Every document change in the inner text field, which is taken as child component 1 of the
     * ButtonTextField, is routed through a DelayedDocumentListener to updateProductDetails for
     * that field. The field is also added to uniqueGroup with the no-leading-period validator.
     */
    private void searchFieldSettings(final ButtonTextField comField, final JPanel compPanel) {
        comField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        comField.setPreferredSize(new java.awt.Dimension(30, 28));
        comField.setIconVisible(true);
        comField.setDropDownVisible(false);
        JTextField fField = (JTextField) comField.getComponent(1);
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
        uniqueGroup.add(fField, ToolProperties.MAY_NOT_START_WITH_PERIOD);
        fField.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        fField.getDocument().addDocumentListener(new DelayedDocumentListener(editorListener));
        // The GroupLayout placeholder is emptied and switched to BorderLayout so the search field
        // fills it.
        compPanel.removeAll();
        compPanel.setLayout(new BorderLayout());
        compPanel.setBorder(BorderFactory.createEmptyBorder());
        compPanel.setOpaque(false);
        comField.setOpaque(false);
        comField.setBorder(BorderFactory.createEmptyBorder());
        compPanel.add(comField);
        // Needed because children changed after the panel was laid out.
        compPanel.repaint();
        compPanel.revalidate();
    }

    /**
     * The all-companies entry goes in first so that combo index i > 0 maps to companyIds[i - 1].
     * The projection returns id and name as Object[] rows. On a HibernateException a notification
     * is shown and the combo keeps the entries added so far. The session is closed in every case.
     */
    @SuppressWarnings("unchecked")
    private void loadCompany() {
        Session session = null;
        try {
            compComboBox.addItem("<----- All Company ----->");
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Companyname.class);
            crit.setCacheable(true);
            ProjectionList plist = Projections.projectionList();
            plist.add(Projections.property("id"));
            plist.add(Projections.property("name"));
            crit.setProjection(plist);
            List<Object[]> resultList = crit.list();
            // Sized to the result count, one slot per company entry after index 0.
            companyIds = new int[resultList.size()];
            int ind = 0;
            for (Object[] o : resultList) {
                companyIds[ind] = (Integer) o[0];
                compComboBox.addItem(o[1].toString());
                ind++;
            }
            compComboBox.setSelectedIndex(0);
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Adapts the order field to the current unit. A measure index of 0 gets whole numbers up to
     * 999999999 with no decimals; any other index gets three decimals up to 999999999.999. The old
     * order group is removed from the panel group before being re-added, so it is never attached
     * twice. The current value is carried over: 2.5 is rewritten as "2.500" for a three-decimal
     * unit.
     */
    private void settingTotal() {
        int index = GlobalUse.getMeasureIndex(measureTextField.getText());
        try {
            double tot = totTal.getText().isEmpty() ? 0 : totTal.getNumber().doubleValue();
            panelValidationGroup.remove(orderValidationGroup);
            switch (index) {
                case 0:
                    totTal.setDecimalCount(0);
                    Validator<String> orderValidator1 = ValidatorUtils.merge(StringValidators.REQUIRE_NON_EMPTY_STRING,
                            ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER),
                            ValidatorUtils.merge(StringValidators.numberRange(0, 999999999)));
                    orderValidationGroup.add(orderTextField, orderValidator1);
                    totTal.setText(String.format("%f", tot));
                    break;
                default:
                    totTal.setDecimalCount(3);
                    Validator<String> orderValidator = ValidatorUtils.merge(StringValidators.REQUIRE_NON_EMPTY_STRING,
                            ValidatorUtils.merge(StringValidators.REQUIRE_VALID_NUMBER),
                            ValidatorUtils.merge(StringValidators.numberRange(0.0, 999999999.999)));
                    orderValidationGroup.add(orderTextField, orderValidator);
                    totTal.setText(String.format("%.3f", tot));
                    break;
            }
            panelValidationGroup.addItem(orderValidationGroup, false);
        } catch (Exception e) {
        }
    }

    /**
     * Index 0 applies no company filter, while index 2 filters on companyIds[1]. The join to
     * companyname is made either way, so only products linked to a company come back, sorted by
     * name. Names are de-duplicated in order ([A, A, B] becomes [A, B]) but codes are not. The
     * fields and the last-searched values are then reset, so the next entry triggers a fresh
     * lookup under the new company.
     */
    @SuppressWarnings("unchecked")
    private void loadProducts(int ind) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Productname.class);
            crit.createCriteria("companyname", "c");
            if (ind > 0) {
                crit.add(Restrictions.eq("c.id", companyIds[ind - 1]));
            }
            crit.addOrder(Order.asc("productName"));
            crit.setCacheable(true);
            // On the first call the lists are still null. Later calls empty the old lists before
            // new ones are bound to the same fields.
            if (pNameList != null) {
                pNameList.setItems(new ArrayList());
                pCodeList.setItems(new ArrayList());
            }
            GlobalUse.closeUserInformationMessage();
            productIds = new ArrayList<Integer>();
            ArrayList<String> pNames = new ArrayList<String>();
            ArrayList<String> pCodes = new ArrayList<String>();
            List resultList = crit.list();
            if (resultList != null) {
                for (Object o : resultList) {
                    Productname product = (Productname) o;
                    productIds.add(product.getId());
                    pNames.add(product.getProductName());
                    pCodes.add(product.getProductCode());
                }
                Set<String> s = new LinkedHashSet<String>(pNames);
                pNames.clear();
                pNames.addAll(s);
                pNameList = new DropDownFilteredList<String>(productField, pNames);
                pCodeList = new DropDownFilteredList<String>(codeField, pCodes);
            }
            // Resetting lastName to null and lastCode to "" lets a value searched under the
            // previous company be looked up again.
            productField.setText("");
            codeField.setText("");
            measureTextField.setText("");
            totTal.setText("");
            lastCompName = "";
            lastName = null;
            lastCode = "";
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Empty text and text equal to the last searched name or code are ignored. A specific company
     * restricts the query, and the field's name decides whether to match productName or
     * productCode. A miss shows a message, clears the other search field, and zeroes productId and
     * unitPrice. A hit takes the first row and fills the unit, the other field, the order format,
     * the price and the company name.
     */
    private void updateProductDetails(final ButtonTextField comField) {
        GlobalUse.closeUserInformationMessage();
        String newName = comField.getText().trim();
        if (newName.length() == 0) {
            return;
        }
        if (newName.equals(lastName) || newName.equals(lastCode)) {
            return;
        }
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            boolean isName = false;
            Criteria crit = session.createCriteria(Productname.class);
            int myComp = compComboBox.getSelectedIndex();
            if (myComp > 0) {
                crit.createCriteria("companyname", "c");
                int lastCompId = companyIds[myComp - 1];
                crit.add(Restrictions.eq("c.id", lastCompId));
            }
            if (comField.getName() == null) {
                lastName = newName;
                crit.add(Restrictions.eq("productName", lastName));
                isName = true;
            } else {
                lastCode = newName;
                crit.add(Restrictions.eq("productCode", lastCode));
            }
            crit.setCacheable(true);
            // Clearing the unit before the query means a miss leaves it empty, and the non-empty
            // validator then disables Add.
            measureTextField.setText("");
            List resultList = crit.list();
            if (resultList.isEmpty()) {
                GlobalUse.showUserInformationMessage(comField, "Product detail is not exist", 0);
                if (isName) {
                    // Clearing the other field fires its listener with empty text, which returns
                    // at the length check without another query.
                    codeField.setText("");
                } else {
                    productField.setText("");
                }               
                productId = 0;
                unitPrice = 0;
            } else {
                // When several products share a name, the first row returned is used.
                Productname product = (Productname) resultList.get(0);
                productId = product.getId();
                measureTextField.setText(product.getMeasuretype().getTypeName());
                if (isName) {
                    codeField.setText(product.getProductCode());
                } else {
                    productField.setText(product.getProductName());
                }
                // This must follow the unit being set, since settingTotal reads measureTextField.
                settingTotal();
                unitPrice = product.getPricePerQuantity();
                lastCompName = product.getCompanyname().getName();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Empties the inputs and resets lastName and lastCode so the same product can be looked up
     * again. productId, unitPrice and lastCompName keep their values.
     */
    private void clearFieldText() {
        productField.setText("");
        codeField.setText("");
        measureTextField.setText("");
        totTal.setText("");        
        purposeTextField.setText("");
        lastName = null;
        lastCode = "";
    }

    /**
     * Reports a fatal problem when both search fields are empty, which through the shared UI
     * disables Add. It also clears the unit in that case.
     */
    private class UniqueFieldValidator extends GroupValidator {

        @Override
        protected void performGroupValidation(Problems pblms) {
            Problem result = null;
            if (productField.getText().trim().length() == 0 && codeField.getText().length() == 0) {
                measureTextField.setText("");
                result = new Problem("Enter either product name or code", Severity.FATAL);
            }
            if (result != null) {
                pblms.add(result);
            }
        }
    }

    /**
     * orderTextField is declared as a JTextField but holds the JNumberEntryField; numeric access
     * goes through totTal.
     */
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton clearButton;
    private javax.swing.JLabel codeLabel;
    private javax.swing.JComboBox<String> compComboBox;
    private javax.swing.JLabel compLabel;
    private javax.swing.JLabel measureLabel;
    private javax.swing.JTextField measureTextField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JTextField orderTextField;
    private javax.swing.JPanel pCodePanel;
    private javax.swing.JPanel productPanel;
    private javax.swing.JLabel purposeLabel;
    private javax.swing.JTextField purposeTextField;

}
