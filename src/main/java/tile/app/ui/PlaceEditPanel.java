/*
 * A form for adding a place (actionCode 0) or updating one (actionCode 1) with a place name and a
 * short name, saved through Hibernate. The constructor records which of four panel types opened
 * it, and after a successful save only that panel is refreshed. Validation ties the Add/Update
 * button's enabled state to the checks: the name must pass the shared name validator and must not
 * match another stored place ignoring spaces and case, and the short name may hold at most five
 * characters. In update mode the stored record is first loaded into oldPlaceName and the fields,
 * and a save with unchanged values is refused.
 */
package tile.app.ui;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;
import org.netbeans.validation.api.ValidatorUtils;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.netbeans.validation.api.ui.GroupValidator;
import org.netbeans.validation.api.ui.ValidationUI;

import tile.app.entity.Placename;
import tile.app.model.HibernateUtil;

public class PlaceEditPanel extends JPanel {

    /**
     * Top-level group; it holds the short-name check and the nested uniqueness group, and drives
     * the button through the reduction UI.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();

    /**
     * 0 means add and 1 means update; createButtonActionPerformed treats any value other than 0 as
     * update, while defaultSettings loads existing data only for 1.
     */
    private short actionCode;
    /**
     * Key of the place being edited; the uniqueness check skips the stored record with this id so
     * a place does not clash with itself, and in add mode the caller's value is still used in that
     * comparison.
     */
    private int placeId;
    private PlaceViewPanel placeViewPanel;
  
    /**
     * Snapshot loaded in update mode and replaced by the new values after each successful update,
     * so a second click with the same text is reported as no change.
     */
    private Placename oldPlaceName;
    private QuickSalePanel quickSalePanel;
    private SalesOrderViewPanel salesPanel;
    private OrderViewPanel orderPanel;
    private JButton createButton;
    private JLabel nameLabel;
    private JTextField nameTextField;
    private JTextField shortNameTextField;
    private JLabel shotNameLabel;
    private JCheckBox upperCheckBox;

    /**
     * myPanel is tested against SalesOrderViewPanel, QuickSalePanel and OrderViewPanel in that
     * order; any other panel is cast to PlaceViewPanel, so exactly one of the four owner fields is
     * set.
     */
    public PlaceEditPanel(int compId, short actionCode,JPanel myPanel) {
        this.actionCode = actionCode;
        this.placeId = compId;
       if(myPanel instanceof SalesOrderViewPanel){
            this.salesPanel = (SalesOrderViewPanel)myPanel;
       }else if(myPanel instanceof QuickSalePanel){
           this.quickSalePanel = (QuickSalePanel)myPanel;
       }else if(myPanel instanceof OrderViewPanel){
           this.orderPanel = (OrderViewPanel)myPanel;
       }else{
           this.placeViewPanel = (PlaceViewPanel)myPanel;
       }
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        nameLabel = new JLabel();
        nameTextField = new MyTextEntryField(30);
        createButton = new MyWebButton();
        upperCheckBox = new MyWebCheckBox();
        shotNameLabel = new JLabel();
        shortNameTextField = new MyTextEntryField();

        nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        nameLabel.setText("Place Name");

        createButton.setText("Add");
        createButton.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createButtonActionPerformed(evt);
            }
        });

        upperCheckBox.setText("Uppercase");

        shotNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        shotNameLabel.setText("Place Short Name");

        // Labels sit in a left column sharing one width with the fields to their right; the bottom
        // row holds the 101-pixel check box and the 77-pixel button, pushed apart by a gap of at
        // least 80 pixels.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(shotNameLabel, -1, 98, Short.MAX_VALUE)
                .addComponent(nameLabel, -1, -1, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(upperCheckBox, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 80, Short.MAX_VALUE)
                .addComponent(createButton, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE))
                .addComponent(nameTextField, GroupLayout.Alignment.TRAILING)
                .addComponent(shortNameTextField))
                .addContainerGap()));

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(shotNameLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addComponent(shortNameTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(upperCheckBox)
                .addComponent(createButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    }

    /**
     * Builds a new Placename from the trimmed field text, uppercased when the check box is ticked,
     * then either saves it or copies its values onto the stored record inside one transaction, and
     * finally refreshes the owning panel.
     */
    private void createButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Placename compDetail = new Placename();
        String cName = nameTextField.getText().trim();
        String sName = shortNameTextField.getText().trim();
        // Uppercasing here covers both fields, while the check box listener only rewrites the name
        // field on screen; a short name typed as "ab" with the box ticked is saved as "AB".
        if (upperCheckBox.isSelected()) {
            compDetail.setPlaceName(cName.toUpperCase());
            compDetail.setShortName(sName.toUpperCase());
        } else {
            compDetail.setPlaceName(cName);
            compDetail.setShortName(sName);
        }
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            if(actionCode == 0){
                session.save(compDetail);
            }else{
                // The comparison uses the values after the case step, so a stored "PUNE" against a
                // typed "pune" with the box ticked counts as unchanged; the test applies only when
                // both stored values are non-null.
                if(oldPlaceName.getPlaceName() != null
                        && oldPlaceName.getShortName() != null
                        && oldPlaceName.getPlaceName().equals(compDetail.getPlaceName())
                        && oldPlaceName.getShortName().equals(compDetail.getShortName())){
                    GlobalUse.showUserInformationMessage(createButton, "No change in the place details", 2);
                    // Returning here skips the commit, and the finally block still closes the
                    // session.
                    return;
                }
                // The record is loaded again inside this session so the update is applied to an
                // instance that session manages.
                Placename compObject =
                    (Placename) session.get(Placename.class,(short)placeId);
                compObject.setPlaceName(compDetail.getPlaceName());
                compObject.setShortName(compDetail.getShortName());
                session.update(compObject);
                oldPlaceName = compDetail;
            }
            tx.commit();
            // Only the owner set in the constructor is non-null; the place view reloads its list
            // and stays open, while the sale and order panels reload their newPlaceCombo choices
            // and close their popup.
            if(placeViewPanel != null){
                placeViewPanel.loadMyData(true);
            }else if(quickSalePanel != null){
                quickSalePanel.loadPlace(quickSalePanel.newPlaceCombo, false);
                quickSalePanel.closePopup();
            }else if(salesPanel != null){
                salesPanel.loadPlace(salesPanel.newPlaceCombo, false);
                salesPanel.closePopup();
            }else if(orderPanel != null){
                orderPanel.loadPlace(orderPanel.newPlaceCombo, false);
                orderPanel.closePopup();
            }
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                    "Place <b>" + compDetail.getPlaceName() + "</b> has been " + (actionCode == 0 ? "added" : "updated"),
                    1);
        } catch (HibernateException e) {
            // The user is told first, then HibernateUtil.rollback receives tx, which is still null
            // if the failure came before the transaction began.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e,
                    "Place <b>" + compDetail.getPlaceName() + "</b> has not been " + (actionCode == 0 ? "added" : "updated"),
                    0);
            HibernateUtil.rollback(tx);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * In update mode the button label changes and the stored values are loaded before the
     * validators are attached.
     */
    private void defaultSettings() {
        if (actionCode == 1) {
            createButton.setText("Update");
            loadPlaceDetails();
        }
        // Shared by both validation groups: a fatal problem disables the button, and anything
        // else, including a cleared problem, enables it.
        ValidationUI reduction = new ValidationUI() {

            public void showProblem(Problem problem) {
                if (problem != null && problem.isFatal()) {
                    createButton.setEnabled(false);
                } else {
                    createButton.setEnabled(true);
                }
            }

            public void clearProblem() {
                showProblem(null);
            }
        };
        // This group runs UniqueFieldValidator as a group-level check over the name field, on top
        // of the per-field LESS_OBJECT_NAME_VALIDATOR.
        SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator(), reduction);
        uniqueGroup.add(nameTextField, ToolProperties.LESS_OBJECT_NAME_VALIDATOR);

        // Limits the short name to five characters, so "ABCDEF" raises a problem.
        panelValidationGroup.add(shortNameTextField,
        ValidatorUtils.merge(StringValidators.maxLength(5)));
        panelValidationGroup.addItem(uniqueGroup, true);
        panelValidationGroup.addUI(reduction);

        upperCheckBox.setToolTipText("Select to change place name in uppercase");
        // Toggling the box rewrites the trimmed name on screen in upper or lower case, and lower
        // case applies to every letter, so "New Delhi" ticked and then unticked becomes "new
        // delhi".
        upperCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String text = nameTextField.getText().trim();
                if (upperCheckBox.isSelected()) {
                    upperCheckBox.setToolTipText("Deselect to change place name in lowercase");
                    nameTextField.setText(text.toUpperCase());
                }  else {
                    upperCheckBox.setToolTipText("Select to change place name in uppercase");
                    nameTextField.setText(text.toLowerCase());
                }

            }
        });
    }

    /**
     * Loads the record with placeId into oldPlaceName and fills both fields from it; on a
     * HibernateException the fields stay empty and the failure is reported.
     */
    private void loadPlaceDetails() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            oldPlaceName = (Placename) session.get(Placename.class, (short) placeId);
            nameTextField.setText(oldPlaceName.getPlaceName());
            shortNameTextField.setText(oldPlaceName.getShortName());
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null,
                    0);
        } finally {
            HibernateUtil.close(session);
        }
    }
     /**
      * Group-level validator that queries the database on every validation pass, reading all
      * Placename rows.
      */
     private class UniqueFieldValidator extends GroupValidator {

        @Override
        protected void performGroupValidation(Problems problems) {
            Problem result = null;
            // Compares the entered name, ignoring spaces and case, with every other stored place
            Session session = null;
            try {
                session = HibernateUtil.getSession();
                Criteria crit = session.createCriteria(Placename.class);
                List resultList = crit.list();
                if (resultList != null) {
                    // Spaces are removed before the case-insensitive comparison, so "New  Delhi"
                    // and "newdelhi" match.
                    String placeName = nameTextField.getText().trim().replaceAll(" ", "");
                    for (Object o : resultList) {
                        Placename detail = (Placename) o;
                        String pName = detail.getPlaceName().trim().replaceAll(" ", "");
                        if (pName.equalsIgnoreCase(placeName)
                                && (detail.getId().shortValue() != PlaceEditPanel.this.placeId)) {
                            result = new Problem("Place name is exist", Severity.FATAL);
                            break;
                        }
                   }
             }
            } catch (HibernateException e) {
                // lookup failed: no uniqueness problem is reported
            } finally {
                HibernateUtil.close(session);
            }
            // When no duplicate was found nothing is added, so the button is enabled if the other
            // checks pass.
            if (result != null) {
                problems.add(result);
            }
        }
    }
}
