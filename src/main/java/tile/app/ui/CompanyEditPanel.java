/*
 * A small form that either inserts a new company or renames the stored one with companyId, then
 * refreshes or closes the panel that opened it. The owner's runtime type decides which of three
 * owner fields is set, and both save and cancel branch on that field. The name is checked by a
 * shared name validator and by a group validator that queries every stored company. A fatal result
 * disables the button through the reduction UI and also blocks the save. Saving trims the name,
 * stamps it with the admin user name and the current time, and commits in one transaction.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebLabel;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.netbeans.validation.api.ui.GroupValidator;
import org.netbeans.validation.api.ui.ValidationUI;

import tile.app.entity.Companyname;
import tile.app.model.HibernateUtil;

/**
 * Adds (action 0) or renames (action 1) a company. Owners: CompanyViewPanel,
 * SalesCartPanel and QuickSalePanel.
 */
public class CompanyEditPanel extends JPanel {

    /**
     * This outer group is run again on each click; it holds the unique-name group and drives the
     * same button-enabling UI.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();

    /**
     * Only 0 takes the insert branch and any other value saves as an update. Only 1 changes the
     * button text, loads the stored name and applies the no-change check.
     */
    private final short actionCode;
    private final int companyId;
    private CompanyViewPanel companyViewPanel;
    private SalesCartPanel salesCartPanel;
    private QuickSalePanel quickSalePanel;
    /**
     * The stored name used by the no-change check; it stays null when adding or if loading fails.
     */
    private String oldCompanyName;
    private MyWebButton createButton;
    private MyWebButton cancelButton;
    private MyTextEntryField nameTextField;

    public CompanyEditPanel(int compId, short actionCode, JPanel myPanel) {
        this.actionCode = actionCode;
        this.companyId = compId;
        if (myPanel instanceof SalesCartPanel) {
            salesCartPanel = (SalesCartPanel) myPanel;
        } else if (myPanel instanceof QuickSalePanel) {
            quickSalePanel = (QuickSalePanel) myPanel;
        } else {
            // Any other panel must be a CompanyViewPanel, or this cast throws ClassCastException.
            companyViewPanel = (CompanyViewPanel) myPanel;
        }
        initComponents();
        // defaultSettings needs the button and the text field that initComponents creates.
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        MyWebLabel nameLabel = new MyWebLabel("Company Name");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameTextField = new MyTextEntryField();
        nameTextField.setName("Company name");
        nameTextField.setPreferredSize(new Dimension(220, 26));

        createButton = new MyWebButton();
        createButton.setText("Add");
        createButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                createButtonActionPerformed(evt);
            }
        });
        cancelButton = new MyWebButton();
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // fillLast gives the text field the spare width; in btnPanel, fillFirst gives it to the
        // empty label so the buttons sit at the right.
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 6, true, nameLabel, nameTextField);
        GroupPanel btnPanel = new GroupPanel(GroupingType.fillFirst, 0, true, new JLabel(), createButton, cancelButton);
        GroupPanel fPanel = new GroupPanel(6, false, namePanel, btnPanel);
        fPanel.setMargin(6, 6, 6, 6);
        setLayout(new BorderLayout());
        add(fPanel);
    }

    private void createButtonActionPerformed(ActionEvent evt) {
        // Validation runs again at save time, including the database query, so a name stored since
        // the field was last validated is still caught.
        Problem problem = panelValidationGroup.performValidation();
        if (problem != null && problem.isFatal()) {
            GlobalUse.showUserInformationMessage(createButton, problem.getMessage(), 2);
            return;
        }
        String cName = nameTextField.getText().trim();
        // This check is case-sensitive: renaming Acme to acme passes here, and it also passes the
        // unique validator, which skips this company's own id.
        if (actionCode == 1 && cName.equals(oldCompanyName)) {
            GlobalUse.showUserInformationMessage(createButton, "No change in the company name", 2);
            return;
        }
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            if (actionCode == 0) {
                Companyname compDetail = new Companyname();
                compDetail.setName(cName);
                compDetail.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                compDetail.setCreatedOn(new Date());
                session.save(compDetail);
            } else {
                Companyname compObject = (Companyname) session.get(Companyname.class, companyId);
                compObject.setName(cName);
                compObject.setUpdatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                compObject.setUpdatedOn(new Date());
                session.update(compObject);
                // Remembering the new name makes a second Update with the same text stop at the
                // no-change check.
                oldCompanyName = cName;
            }
            tx.commit();
            // The view panel is only reloaded, the sales cart reloads its company list before
            // closing its popup, and the quick sale panel only closes.
            if (companyViewPanel != null) {
                companyViewPanel.loadMyData(true);
            } else if (salesCartPanel != null) {
                salesCartPanel.reLoadCompany();
                salesCartPanel.closePopup();
            } else {
                quickSalePanel.closePopup();
            }
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                    "Company <b>" + cName + "</b> has been " + (actionCode == 0 ? "added" : "updated"), 1);
        } catch (HibernateException e) {
            HibernateUtil.rollback(tx);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e,
                    "Company <b>" + cName + "</b> has not been " + (actionCode == 0 ? "added" : "updated"), 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        if (companyViewPanel != null) {
            companyViewPanel.closePopup();
        } else if (salesCartPanel != null) {
            salesCartPanel.closePopup();
        } else {
            quickSalePanel.closePopup();
        }
    }

    private void defaultSettings() {
        if (actionCode == 1) {
            createButton.setText("Update");
            loadCompanyDetails();
        }
        // Enables the button exactly when the problem is absent or not fatal; clearProblem takes
        // the same path and so enables it.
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
        // The uniqueness check is attached as a group validator over the name field, next to the
        // shared object-name validator.
        SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator(), reduction);
        uniqueGroup.add(nameTextField, ToolProperties.OBJECT_NAME_VALIDATOR);
        panelValidationGroup.addItem(uniqueGroup, true);
        // The same UI object is registered on both groups, so a fatal result from either one
        // disables the button.
        panelValidationGroup.addUI(reduction);
    }

    private void loadCompanyDetails() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            // The record is read without a transaction, and its name fills the field and becomes
            // the no-change reference. If the read fails, a notification is shown and the field
            // stays empty.
            Companyname compObject = (Companyname) session.get(Companyname.class, companyId);
            oldCompanyName = compObject.getName();
            nameTextField.setText(oldCompanyName);
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    private class UniqueFieldValidator extends GroupValidator {

        @Override
        protected void performGroupValidation(Problems problems) {
            // Compares the entered name, ignoring spaces and case, with every other stored company
            Session session = null;
            try {
                session = HibernateUtil.getSession();
                Criteria crit = session.createCriteria(Companyname.class);
                List resultList = crit.list();
                // Internal spaces are dropped as well, so "Acme Tiles", "acmetiles" and " ACME
                // TILES " all reduce to the same key before the case-insensitive compare; only
                // space characters are removed.
                String compName = nameTextField.getText().trim().replaceAll(" ", "");
                for (Object o : resultList) {
                    Companyname detail = (Companyname) o;
                    // The id test leaves out the company being edited, so renaming it to a variant
                    // of its own name is not reported.
                    if (detail.getName().trim().replaceAll(" ", "").equalsIgnoreCase(compName)
                            && detail.getId() != companyId) {
                        problems.add(new Problem("Company name is exist", Severity.FATAL));
                        // One fatal problem is enough to block the save, so the scan stops at the
                        // first clash.
                        break;
                    }
                }
            } catch (HibernateException e) {
                // lookup failed: no uniqueness problem is reported
            } finally {
                HibernateUtil.close(session);
            }
        }
    }
}
