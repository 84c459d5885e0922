/*
 * Form that creates a customer when actionCode is 0, or edits the stored customer custId, then
 * refreshes the owning CustomerViewPanel. On construction, loadCustomerDetails fills the location
 * combo with every place, sorted by name, and keeps placeIds index-aligned with the combo. On edit
 * it also preloads the stored values into the fields. Validation runs in two groups. A nested
 * group checks name, contact and location and runs UniqueFieldValidator against other customers of
 * the same place. The outer group adds an address-length check. A shared UI enables the Add/Update
 * button only while no fatal problem exists. Saving validates again, refuses an unchanged edit,
 * and writes inside one transaction.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import valbezo.app.component.MyContactNoFieldText;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.netbeans.validation.api.ui.GroupValidator;
import org.netbeans.validation.api.ui.ValidationUI;

import tile.app.entity.Customername;
import tile.app.entity.Placename;
import tile.app.model.HibernateUtil;
import tile.app.renderer.ComboRenderer;

/**
 * Adds (action 0) or updates (action 1) a customer of CustomerViewPanel.
 */
public class CustomerEditPanel extends JPanel {

    /**
     * Outer group, validated again on each click so a fatal problem blocks saving even if the
     * button is enabled.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();

    /**
     * 0 means add; the save path treats every other value as an update of custId, while
     * defaultSettings and loading test for exactly 1.
     */
    private final short actionCode;
    private final int custId;
    private final CustomerViewPanel customerViewPanel;
    /**
     * Entry i is the id of the place shown at combo index i, because both are filled in the same
     * loop.
     */
    private final ArrayList<Short> placeIds = new ArrayList<>();
    /**
     * Snapshot loaded on edit, used only to detect an update with no changed field.
     */
    private Customername oldCustomer;
    private Short oldPlaceId;
    private MyWebButton createButton;
    private MyTextEntryField nameTextField;
    private MyWebComboBox categoryCombo;
    private MyContactNoFieldText contactTextField;
    private MyTextEntryField addressTextField;
    private MyWebComboBox placeCombo;
    private MyTextEntryField gstTextField;

    public CustomerEditPanel(int custId, short actionCode, CustomerViewPanel customerViewPanel) {
        this.custId = custId;
        this.actionCode = actionCode;
        this.customerViewPanel = customerViewPanel;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        nameTextField = new MyTextEntryField();
        nameTextField.setName("Customer name");
        categoryCombo = new MyWebComboBox(new Object[]{"Regular", "Irregular"});
        contactTextField = new MyContactNoFieldText();
        contactTextField.setName("Contact no");
        contactTextField.setText("");
        // The 150-character limit matches the maxLength(150) validator on this field.
        addressTextField = new MyTextEntryField(150);
        addressTextField.setName("Address");
        placeCombo = new MyWebComboBox();
        placeCombo.setName("Location");
        placeCombo.setRenderer(new ComboRenderer());
        gstTextField = new MyTextEntryField();

        createButton = new MyWebButton();
        createButton.setText("Add");
        createButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                createButtonActionPerformed(evt);
            }
        });
        MyWebButton cancelButton = new MyWebButton();
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Closes the popup without touching the database.
                customerViewPanel.closePopup();
            }
        });

        GroupPanel fPanel = new GroupPanel(6, false,
                row("Customer Name", nameTextField),
                row("Category", categoryCombo),
                row("Contact No", contactTextField),
                row("Address", addressTextField),
                row("Location", placeCombo),
                row("GST#", gstTextField),
                new GroupPanel(GroupingType.fillFirst, 0, true, new JLabel(), createButton, cancelButton));
        fPanel.setMargin(6, 6, 6, 6);
        setLayout(new BorderLayout());
        add(fPanel);
    }

    /**
     * Each row puts a right-aligned 120-pixel label beside a component of preferred size 220 by
     * 26. Fill-last lets the component take any extra width.
     */
    private GroupPanel row(String text, Component comp) {
        MyWebLabel label = new MyWebLabel(text);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setPreferredWidth(120);
        comp.setPreferredSize(new Dimension(220, 26));
        return new GroupPanel(GroupingType.fillLast, 6, true, label, comp);
    }

    private void createButtonActionPerformed(ActionEvent evt) {
        Problem problem = panelValidationGroup.performValidation();
        // Only fatal problems stop the save; warnings pass through.
        if (problem != null && problem.isFatal()) {
            GlobalUse.showUserInformationMessage(createButton, problem.getMessage(), 2);
            return;
        }
        String cName = nameTextField.getText().trim();
        // Index 0 (Regular) is stored as 'R' and anything else as 'N'; loading maps 'R' back to 0
        // and every other value to 1.
        char regular = categoryCombo.getSelectedIndex() == 0 ? 'R' : 'N';
        String contText = contactTextField.getText().trim();
        // A blank contact is stored as 0L, and loading shows 0 or null as blank, so an empty
        // contact round-trips unchanged.
        Long contactNo = contText.isEmpty() ? 0L : Long.valueOf(contText);
        String address = addressTextField.getText().trim();
        // Converts the combo selection to a place id through the index-aligned list.
        Short placeId = placeIds.get(placeCombo.getSelectedIndex());
        String gstNo = gstTextField.getText().trim();
        // An update is refused when every field equals the snapshot. For example, switching only
        // Regular to Irregular gives 'N' against a stored 'R', so the save proceeds.
        // Objects.equals keeps null stored values from throwing.
        if (actionCode == 1
                && cName.equals(oldCustomer.getName())
                && oldCustomer.getRegular() == regular
                && Objects.equals(contactNo, oldCustomer.getContactNo())
                && Objects.equals(address, oldCustomer.getAddress())
                && placeId.equals(oldPlaceId)
                && Objects.equals(gstNo, oldCustomer.getAboutCust())) {
            GlobalUse.showUserInformationMessage(createButton, "No change in the customer details", 2);
            return;
        }
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Customername custDetail;
            if (actionCode == 0) {
                custDetail = new Customername();
                custDetail.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                custDetail.setCreatedOn(new Date());
            } else {
                // The customer is fetched again in this session; oldCustomer came from the session
                // that was closed after loading.
                custDetail = (Customername) session.get(Customername.class, custId);
                custDetail.setUpdatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                custDetail.setUpdatedOn(new Date());
            }
            custDetail.setName(cName);
            custDetail.setRegular(regular);
            custDetail.setContactNo(contactNo);
            custDetail.setAddress(address);
            // The place is attached as an entity loaded by id rather than by name.
            custDetail.setPlacename((Placename) session.get(Placename.class, placeId));
            custDetail.setAboutCust(gstNo);
            // Inserts the new object on add and updates the loaded one on edit.
            session.saveOrUpdate(custDetail);
            tx.commit();
            // The list is refreshed only after a successful commit; a failure leaves it untouched.
            customerViewPanel.loadMyData(true);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                    "Customer <b>" + cName + "</b> has been " + (actionCode == 0 ? "added" : "updated"), 1);
        } catch (HibernateException e) {
            // Undoes any partial write before the failure notice is shown.
            HibernateUtil.rollback(tx);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e,
                    "Customer <b>" + cName + "</b> has not been " + (actionCode == 0 ? "added" : "updated"), 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    private void defaultSettings() {
        loadCustomerDetails();
        if (actionCode == 1) {
            createButton.setText("Update");
        }
        // Shared by both groups: the button is enabled when there is no problem or only a
        // non-fatal one, and clearing a problem re-enables it.
        ValidationUI reduction = new ValidationUI() {

            @Override
            public void showProblem(Problem problem) {
                createButton.setEnabled(problem == null || !problem.isFatal());
            }

            @Override
            public void clearProblem() {
                showProblem(null);
            }
        };
        // The nested group carries UniqueFieldValidator as its group validator, so the duplicate
        // check is evaluated with name, contact and location.
        SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator(), reduction);
        uniqueGroup.add(nameTextField, ToolProperties.OBJECT_NAME_VALIDATOR);
        // Contact must be a number from 1000000000 to 9999999999; for example 9876543210 passes
        // and the nine-digit 987654321 fails.
        uniqueGroup.add(contactTextField, StringValidators.numberRange(new BigInteger("1000000000"), new BigInteger("9999999999")));
        uniqueGroup.add(placeCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
        panelValidationGroup.add(addressTextField, StringValidators.maxLength(150));
        // Nesting makes the unique group's problems part of the outer group's result.
        panelValidationGroup.addItem(uniqueGroup, true);
        panelValidationGroup.addUI(reduction);
    }

    // loads the place combo and, on update, the stored customer
    private void loadCustomerDetails() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Placename.class);
            crit.addOrder(Order.asc("placeName"));
            for (Object o : crit.list()) {
                Placename place = (Placename) o;
                placeCombo.addItem(place.getPlaceName());
                placeIds.add(place.getId());
            }
            // No place is preselected on add, so the user must pick one and the non-empty
            // validator reports the empty choice.
            placeCombo.setSelectedIndex(-1);
            if (actionCode == 1) {
                oldCustomer = (Customername) session.get(Customername.class, custId);
                nameTextField.setText(oldCustomer.getName());
                categoryCombo.setSelectedIndex(oldCustomer.getRegular() == 'R' ? 0 : 1);
                Long contactNo = oldCustomer.getContactNo();
                contactTextField.setText(contactNo == null || contactNo == 0L ? "" : contactNo + "");
                addressTextField.setText(oldCustomer.getAddress());
                oldPlaceId = oldCustomer.getPlacename().getId();
                // indexOf gives -1 when the stored place is not in the loaded list, which leaves
                // the combo with no selection.
                placeCombo.setSelectedIndex(placeIds.indexOf(oldPlaceId));
                gstTextField.setText(oldCustomer.getAboutCust());
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    // rejects a customer whose name, contact and place belong to another stored customer
    private class UniqueFieldValidator extends GroupValidator {

        @Override
        protected void performGroupValidation(Problems problems) {
            // Without a selected place there is nothing to compare against, so no problem is
            // added.
            int idx = placeCombo.getSelectedIndex();
            if (idx == -1) {
                return;
            }
            Session session = null;
            try {
                session = HibernateUtil.getSession();
                Criteria crit = session.createCriteria(Customername.class);
                crit.createCriteria("placename", "p");
                // Only customers stored at the selected place are candidates for a duplicate.
                crit.add(Restrictions.eq("p.id", placeIds.get(idx)));
                List resultList = crit.list();
                // Spaces are stripped and the compare below ignores case, so "Ram Kumar" and
                // "ramkumar" count as the same name.
                String custName = nameTextField.getText().trim().replaceAll(" ", "");
                String contText = contactTextField.getText().trim();
                Long contactNo = contText.isEmpty() ? 0L : Long.valueOf(contText);
                for (Object o : resultList) {
                    Customername cust = (Customername) o;
                    // A missing stored contact is treated as 0, the same value a blank entry
                    // produces.
                    Long pCont = cust.getContactNo() == null ? 0L : cust.getContactNo();
                    // The record whose id equals custId is skipped, so an edited customer never
                    // collides with itself.
                    if (cust.getName().trim().replaceAll(" ", "").equalsIgnoreCase(custName)
                            && pCont.equals(contactNo) && cust.getId() != custId) {
                        // A fatal problem disables the button through the shared UI and makes the
                        // save refuse.
                        problems.add(new Problem("Customer name, contact & location is exist", Severity.FATAL));
                        break;
                    }
                }
            } catch (HibernateException | NumberFormatException e) {
                // lookup failed or contact not a number: no uniqueness problem is reported
            } finally {
                HibernateUtil.close(session);
            }
        }
    }
}
