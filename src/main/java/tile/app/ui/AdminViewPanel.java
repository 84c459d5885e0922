/*
 * Shows all Stockadmin users in a read-only table sorted by name, and lets users be added, updated
 * and deleted through pop-overs opened from its tool bar. The constructor builds the layout, then
 * the bar, then the table, which loadMyData fills from the database. Update and Delete act on the
 * selected row: RowAction turns it into a model row, and showPopup reads the user's id, and for a
 * delete also the name, from that row. The edit and delete panels write through their own
 * Hibernate session and transaction, then call loadMyData(true) to refill the table and close the
 * single pop-over held in popOver.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.persistence.PersistenceException;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebPasswordField;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.ValidationUI;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import tile.app.entity.Stockadmin;
import tile.app.model.HibernateUtil;

public class AdminViewPanel extends JPanel {

    /**
     * initComponents must come first, because defaultSettings uses the tool bar and scroll pane it
     * creates.
     */
    public AdminViewPanel() {
        initComponents();
        defaultSettings();
    }
    /**
     * Created in loadTableData; loadMyData and showPopup depend on it, so they must not run before
     * that.
     */
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    /**
     * At most one pop-over is kept: showPopup disposes the previous one and closePopup disposes
     * the current one.
     */
    private MyWebPopOver popOver;

    /**
     * The tool bar takes a fixed 47 px height at the top and the scroll pane takes all remaining
     * height; both span the full width.
     */
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new javax.swing.JScrollPane();

        // The bar cannot be dragged off the panel.
        toolBar.setFloatable(false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addComponent(scrollPane)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE))
        );
    }

    private void defaultSettings() {
        myTable.setName("Users");
        // The bar is built before the table, but the Update and Delete handlers read the table
        // only when clicked.
        loadToolBar();
        loadTableData();
    }

    private void loadToolBar() {
        WebToolBar wigToolBar = (WebToolBar) toolBar;
        // The field is declared as a JToolBar; the cast reaches WebToolBar methods such as
        // setSpacing and addToEnd. A negative spacing pulls the buttons closer together.
        wigToolBar.setSpacing(-4);

        final MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add New");
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The row argument is not used when adding, so 0 is passed.
                showPopup(addBtn, 0, (short) 0);
            }
        });
        wigToolBar.add(addBtn);

        MyWebButton updateBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        updateBtn.setText("Update");
        // Update and Delete share RowAction, which first checks that a row is selected.
        updateBtn.addActionListener(new RowAction((short) 1));
        wigToolBar.add(updateBtn);

        MyWebButton delBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        delBtn.setText("Delete");
        delBtn.addActionListener(new RowAction((short) 2));
        // Delete is placed on the bar only if the logged-in user is an administrator when this
        // panel is built.
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(delBtn);
        }
        new MyBindingKeyMap(addBtn, updateBtn, delBtn, myTable, scrollPane, this);
    }

    private void loadTableData() {

        tableModel = new javax.swing.table.DefaultTableModel() {

            @Override
            public boolean isCellEditable(int row, int column) {
                // Cells are read-only; changes go only through the pop-overs.
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                // Boolean for the Administrator column and Integer for the Id column let the table
                // choose a check box and a number renderer instead of plain text.
                if (col == 1) {
                    return Boolean.class;
                } else if (col == 2) {
                    return Integer.class;
                }
                return String.class;
            }
        };
        // The column order is fixed: showPopup reads the name from index 0 and the id from index
        // 2.
        tableModel.addColumn("User Name");
        tableModel.addColumn("Administrator");
        tableModel.addColumn("Id");

        myTable.setModel(tableModel);
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);

        // The first load passes false because no pop-over is open yet.
        loadMyData(false);
    }

    // loadMyData method used for loading the users into the table
    protected void loadMyData(boolean closeAction) {

        Session session = null;
        try {
            // Emptying the model first means a reload replaces the rows instead of appending to
            // them.
            tableModel.setRowCount(0);
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Stockadmin.class);
            crit.addOrder(Order.asc("name"));

            List resultList = crit.list();
            int row = 0;
            for (Object o : resultList) {
                Stockadmin detailObject = (Stockadmin) o;

                // Each user adds an empty row whose cells are then set. Because the model started
                // at zero rows, the counter always equals the new row's index.
                tableModel.addRow(new Vector());
                tableModel.setValueAt(detailObject.getName(), row, 0);
                tableModel.setValueAt(detailObject.isAdmin(), row, 1);
                tableModel.setValueAt(detailObject.getId(), row, 2);
                row++;
            }

            tableModel.fireTableDataChanged();
            myTable.setHorizontalScrollEnabled(true);
            myTable.packAll();

        } catch (HibernateException e) {
            // A failed load leaves the table empty, since it was cleared before the query.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
        // This is true only after a save or a delete, so the pop-over closes once the table is
        // refilled; it also closes when the reload fails.
        if (closeAction) {
            closePopup();
        }
    }

    // showPopup method used for the add (0), update (1) and delete (2) pop-overs
    protected void showPopup(Component chitComp, int row, short action) {

        // Disposing the earlier pop-over keeps only one open; the field then points to the new
        // one.
        if (popOver != null) {
            popOver.dispose();
        }
        Icon icon = null;
        // The pop-over's title icon is the clicked button's rollover icon; for any other component
        // it stays null.
        if (chitComp instanceof JButton) {
            icon = ((JButton) chitComp).getRolloverIcon();
        }
        String title;
        JPanel bodyPanel;
        // Action 0 opens an empty user form and action 1 a form for the user whose id is in column
        // 2 of the given model row. Any other value opens the delete confirmation, which also
        // takes the name from column 0; for example, action 2 on model row 4 passes the id and
        // name found in row 4.
        switch (action) {
            case 0:
                title = "Add New User";
                bodyPanel = new UserEditPanel(null);
                break;
            case 1:
                title = "Update User";
                bodyPanel = new UserEditPanel((Integer) tableModel.getValueAt(row, 2));
                break;
            default:
                title = "Delete User";
                bodyPanel = new UserDeletePanel((Integer) tableModel.getValueAt(row, 2), (String) tableModel.getValueAt(row, 0));
                break;
        }
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setVisible(true);
        popOver.show(chitComp);
    }

    protected void closePopup() {
        if (popOver != null) {
            popOver.dispose();
        }
    }
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;

    // RowAction class used for the buttons that act on the selected user
    private class RowAction implements ActionListener {

        private final short action;

        RowAction(short action) {
            this.action = action;
        }

        public void actionPerformed(ActionEvent e) {
            // getSelectedRow returns -1 when nothing is selected. The view index is converted
            // because a sorted or filtered table can show model row 5 at view row 0, and showPopup
            // reads the model.
            if (myTable.getSelectedRow() >= 0) {
                showPopup((Component) e.getSource(), myTable.convertRowIndexToModel(myTable.getSelectedRow()), action);
            } else {
                // Type 2 is not JOptionPane.ERROR_MESSAGE, so the message gets the warning icon.
                GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
            }
        }
    }

    // UserEditPanel class used for adding a user (default password) or updating name, administrator flag and password
    private class UserEditPanel extends JPanel {

        private final SwingValidationGroup panelValidationGroup;
        /**
         * Null means a new user; otherwise this is the id of the user being updated.
         */
        private final Integer userId;
        private final JTextField nameTextField = new MyTextEntryField(30);
        private final MyWebCheckBox adminCheckBox = new MyWebCheckBox();
        private final MyWebPasswordField passField = new MyWebPasswordField();
        private final MyWebButton createButton = new MyWebButton();

        UserEditPanel(Integer userId) {
            this.userId = userId;
            adminCheckBox.setText("Administrator");
            createButton.setText(userId == null ? "Add" : "Update");
            createButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveUser();
                }
            });
            GroupPanel buttonPanel = new GroupPanel(GroupingType.fillFirst, true, adminCheckBox, createButton);
            GroupPanel fieldPanel;
            // A new user gets no password field, because saveUser gives it the default password;
            // an update also offers a new password.
            if (userId == null) {
                fieldPanel = new GroupPanel(6, false, new JLabel("User Name"), nameTextField, buttonPanel);
            } else {
                // Fills in the name and the administrator flag before the form is laid out, so the
                // validation below sees the loaded name.
                loadUserDetails();
                fieldPanel = new GroupPanel(6, false, new JLabel("User Name"), nameTextField,
                        new JLabel("New Password (empty: unchanged)"), passField, buttonPanel);
            }
            fieldPanel.setOpaque(false);
            fieldPanel.setPreferredWidth(250);
            setLayout(new BorderLayout());
            add(fieldPanel);

            panelValidationGroup = SwingValidationGroup.create(new ValidationUI() {

                public void showProblem(Problem problem) {
                    // The create button stays enabled when there is no problem or only a non-fatal
                    // one, and is disabled only by a fatal one.
                    createButton.setEnabled(problem == null || !problem.isFatal());
                }

                public void clearProblem() {
                    showProblem(null);
                }
            });
            // The name is trimmed before validation, matching the trimmed name that saveUser
            // stores and that the login looks up.
            panelValidationGroup.add(nameTextField, StringValidators.trimString(ToolProperties.LESS_OBJECT_NAME_VALIDATOR));
            // Validating at once sets the button state for the starting text, before anything is
            // typed.
            panelValidationGroup.performValidation();
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Fills the panel with the application background color instead of the default
            // painting.
            GlobalUse.paintBackground(g, this);
        }

        private void loadUserDetails() {
            Session session = null;
            try {
                session = HibernateUtil.getSession();
                Stockadmin user = (Stockadmin) session.get(Stockadmin.class, userId);
                nameTextField.setText(user.getName());
                adminCheckBox.setSelected(user.isAdmin());
            } catch (HibernateException e) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
            } finally {
                HibernateUtil.close(session);
            }
        }

        private void saveUser() {
            // The name is trimmed here too, so the duplicate check and the stored name match the
            // string the login compares against.
            String name = nameTextField.getText().trim();
            String password = new String(passField.getPassword());
            Session session = null;
            Transaction tx = null;
            try {
                session = HibernateUtil.getSession();
                // the login looks the user up by name, so a name is used once only
                Criteria crit = session.createCriteria(Stockadmin.class).add(Restrictions.eq("name", name));
                if (userId != null) {
                    // Excluding the user's own id lets an update keep its current name: saving
                    // user 7 under the name it already has finds only row 7, which is excluded, so
                    // the list is empty.
                    crit.add(Restrictions.ne("id", userId));
                }
                if (!crit.list().isEmpty()) {
                    GlobalUse.showUserInformationMessage(createButton, "User name exists already", 2);
                    // Returns before any transaction begins; finally still closes the session.
                    return;
                }
                tx = session.beginTransaction();
                Stockadmin user;
                if (userId == null) {
                    user = new Stockadmin();
                    // Only a salted hash of ToolProperties.DEF_PASSWORD is stored, in the
                    // salt:hash form that the login's isPassword check reads.
                    user.setPassword(GlobalUse.hashPassword(ToolProperties.DEF_PASSWORD));
                } else {
                    user = (Stockadmin) session.get(Stockadmin.class, userId);
                    // An empty password field keeps the stored hash.
                    if (!password.isEmpty()) {
                        user.setPassword(GlobalUse.hashPassword(password));
                    }
                }
                user.setName(name);
                user.setAdmin(adminCheckBox.isSelected());
                // Inserts a new object, or updates the one loaded in this session.
                session.saveOrUpdate(user);
                tx.commit();
                // The table is refilled and the pop-over closed only after the commit, so the
                // table shows what was stored.
                loadMyData(true);
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                        "User <b>" + name + "</b> has been " + (userId == null ? "added with the default password" : "updated"), 1);
            } catch (HibernateException e) {
                // Any Hibernate failure is rolled back and reported, and the pop-over stays open
                // for another try.
                HibernateUtil.rollback(tx);
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e,
                        "User <b>" + name + "</b> has not been " + (userId == null ? "added" : "updated"), 0);
            } finally {
                HibernateUtil.close(session);
            }
        }
    }

    // UserDeletePanel class used for confirming and deleting one user
    private class UserDeletePanel extends JPanel {

        /**
         * The id and name are captured for the delete call; the name is used only in the messages.
         */
        UserDeletePanel(final Integer userId, final String name) {
            final MyWebButton deleteButton = new MyWebButton();
            deleteButton.setText("Delete");
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteUser(userId, name);
                }
            });
            MyWebButton cancelButton = new MyWebButton();
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel only closes the pop-over.
                    closePopup();
                }
            });
            GroupPanel fieldPanel = new GroupPanel(6, false,
                    new JLabel("Wish you confirm to delete the user " + name + "?"),
                    new GroupPanel(GroupingType.fillFirst, true, new JLabel(), deleteButton, cancelButton));
            fieldPanel.setOpaque(false);
            setLayout(new BorderLayout());
            add(fieldPanel);
        }

        @Override
        protected void paintComponent(Graphics g) {
            GlobalUse.paintBackground(g, this);
        }

        private void deleteUser(Integer userId, String name) {
            Session session = null;
            Transaction tx = null;
            try {
                session = HibernateUtil.getSession();
                tx = session.beginTransaction();
                // The user is loaded in this same session so the delete acts on an object this
                // session manages.
                session.delete(session.get(Stockadmin.class, userId));
                tx.commit();
                // On success the table is refilled and the pop-over closed; on failure the
                // pop-over stays open.
                loadMyData(true);
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "User <b>" + name + "</b> has been deleted", 1);
            } catch (PersistenceException e) {  // the commit wraps a foreign key failure in a PersistenceException
                // Nothing from this transaction is kept when the delete fails.
                HibernateUtil.rollback(tx);
                // The constraint violation may arrive as the exception itself or as its cause;
                // either way the message says the user is still used by orders, while any other
                // failure shows the exception.
                if (e instanceof ConstraintViolationException || e.getCause() instanceof ConstraintViolationException) {
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                            "User <b>" + name + "</b> has not been deleted: the user is still used by orders", 0);
                } else {
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, "User <b>" + name + "</b> has not been deleted", 0);
                }
            } finally {
                HibernateUtil.close(session);
            }
        }
    }
}
