/*
 * Lets the user type a sales order number and lists each audited revision of that order, read
 * through Hibernate Envers, as one table row per revision. Input validation enables the View
 * button only while the text passes the number checks. The View handler clears the table, queries
 * the revisions and fills the columns built by loadTableStructure, keeping each revision number in
 * a zero-width column. When no rows result, including after a query failure, a no-results label
 * replaces the table in the scroll pane. The Sales Details handler reads the revision number of
 * the selected row.
 */
package tile.app.ui;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.ValidatorUtils;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.DefaultRevisionEntity;
import org.hibernate.envers.query.AuditEntity;
import org.jdesktop.swingx.JXTable;
import org.netbeans.validation.api.ui.ValidationUI;

import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

public class SalesOrderHistoryPanel extends JPanel {

    private DefaultTableModel tableModel;
    /**
     * Checks the order number field. The ValidationUI added in defaultSettings turns its problems
     * into the View button's enabled state.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
    /**
     * Holds the last number parsed by the View handler. A failed parse returns before assigning,
     * so the old value stays.
     */
    private long salesOrderNo = 0;
    /**
     * Shown in place of the table whenever a search yields no rows.
     */
    private JLabel userInfoLabel = new JLabel("No results could be found");
    private JLabel infoLabel;
    private JScrollPane jScrollPane1;
    private JButton salesDetailButton;
    private JLabel salesNoLabel;
    private JXTable salesOrderHistoryXTable;
    private JTextField salesOrderNoTextField;
    private JButton viewButton;

    public SalesOrderHistoryPanel() {
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        infoLabel = new JLabel();
        viewButton = new JButton();
        jScrollPane1 = new JScrollPane();
        salesOrderHistoryXTable = new JXTable();
        salesOrderNoTextField = new JTextField();
        salesNoLabel = new JLabel();
        salesDetailButton = new JButton();

        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setText("Sales History");

        viewButton.setText("View");
        viewButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                viewButtonActionPerformed(evt);
            }
        });

        // An empty placeholder model, which loadTableStructure replaces during construction.
        salesOrderHistoryXTable.setModel(new DefaultTableModel(new Object[][]{

                }, new String[]{

                }));
        jScrollPane1.setViewportView(salesOrderHistoryXTable);

        salesOrderNoTextField.setHorizontalAlignment(SwingConstants.TRAILING);

        salesNoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        salesNoLabel.setText("Sales Order No");

        salesDetailButton.setText("Sales Details");
        salesDetailButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                salesDetailButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 593, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 90, Short.MAX_VALUE)
                .addComponent(salesNoLabel, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(salesOrderNoTextField, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(viewButton, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(salesDetailButton, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(salesDetailButton)
                .addComponent(viewButton)
                .addComponent(salesOrderNoTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(salesNoLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
                .addContainerGap()));
    }

    private void viewButtonActionPerformed(ActionEvent evt) {
        String idValue = salesOrderNoTextField.getText().trim();
        // Text that is not a whole number, such as "12.5", makes the handler return without
        // clearing the table or querying.
        try {
            salesOrderNo = Long.parseLong(idValue);
        } catch (NumberFormatException ne) {
            return;
        }
        // Rows are removed from the last index down, so each removeRow leaves the remaining
        // indices unchanged.
        int totRow = tableModel.getRowCount();
        for (int i = totRow - 1; i >= 0; i--) {
            tableModel.removeRow(i);
        }
        tableModel.fireTableDataChanged();

        Session session = null;
        try {
            // The wait cursor stays until the finally block restores the default.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            session = HibernateUtil.getSession();
            AuditReader auditReader = AuditReaderFactory.get(session);

            int row = 0;
            int revNumber = 0;
            // With selectEntitiesOnly false, each result is an array holding the Salesorder state,
            // its DefaultRevisionEntity and the revision type. With selectDeletedEntities true,
            // revisions that deleted the order are included too.
            List<Object[]> salesorders = auditReader.createQuery().forRevisionsOfEntity(Salesorder.class, false, true)
                    .add(AuditEntity.property("id").eq(new Long(salesOrderNo)))
                    .getResultList();
            // The inner loop depends on the entity coming before its revision entity in each
            // array. The Salesorder adds a row and advances the counter, so the revision number
            // goes to row - 1, the row just added. For example, the first array adds row 0 and row
            // becomes 1, so its revision id lands in row 0, column 7.
            for (Object[] object : salesorders) {
                for (Object object1 : object) {
                    if (object1 instanceof DefaultRevisionEntity) {
                        DefaultRevisionEntity dre = (DefaultRevisionEntity) object1;
                        revNumber = dre.getId();
                        tableModel.setValueAt(revNumber, row - 1, 7);
                    }
                    if (object1 instanceof Salesorder) {
                        Salesorder detailObject = (Salesorder) object1;
                        tableModel.addRow(new Vector());
                        // Column 0 shows the amount before GST: a total of 1180 with GST 180 is
                        // shown as 1000.
                        tableModel.setValueAt(detailObject.getTotalAmount() - detailObject.getGst(), row, 0);
                        tableModel.setValueAt(detailObject.getReduction(), row, 1);
                        tableModel.setValueAt(detailObject.getBalance(), row, 2);
                        tableModel.setValueAt(detailObject.getPaid(), row, 3);
                        tableModel.setValueAt(detailObject.getCharge(), row, 4);
                        tableModel.setValueAt(detailObject.getShopPaid(), row, 5);
                        // Without an updated date, the Change Date cell stays empty.
                        if (detailObject.getUpdatedDate() != null) {
                            tableModel.setValueAt(detailObject.getUpdatedDate(), row, 6);
                        }
                        tableModel.setValueAt(detailObject.getGst(), row, 8);
                        row++;
                    }
                }
            }
            // Preselects the first revision, so Sales Details has a row to read without a click.
            if (row != 0) {
                salesOrderHistoryXTable.setRowSelectionInterval(0, 0);
            }
            tableModel.fireTableDataChanged();
            salesOrderHistoryXTable.repaint();
            // Puts the table back in the viewport in case an earlier search left the no-results
            // label there.
            jScrollPane1.setViewportView(salesOrderHistoryXTable);
            if (row == 0) {
                jScrollPane1.setViewportView(userInfoLabel);
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            if (session != null) {
                session.close();
            }
            // Checked in finally so that a failed query, which may leave the cleared table empty,
            // also shows the label.
            if (salesOrderHistoryXTable.getRowCount() <= 0) {
                jScrollPane1.setViewportView(userInfoLabel);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Acts only with a selected row. The view index is converted to a model index before the
     * hidden revision column is read.
     */
    private void salesDetailButtonActionPerformed(ActionEvent evt) {
        int row = salesOrderHistoryXTable.getSelectedRow();
        if (row != -1) {
            row = salesOrderHistoryXTable.convertRowIndexToModel(row);
            if (row != -1) {
                // Column 7 holds the Integer from DefaultRevisionEntity.getId, so its string form
                // parses back to the same int.
                int revNumber = new Integer(salesOrderHistoryXTable.getModel().getValueAt(row, 7).toString());
            }
        }
    }

    /**
     * Default Settings of form
     */
    private void defaultSettings() {
        // The merged validator rejects whitespace, a leading or trailing period, negative values
        // and text that is not a number. It does not demand a whole number, which the View handler
        // checks again by parsing.
        Validator<String> numberValidator = ValidatorUtils.merge(StringValidators.NO_WHITESPACE,
                ValidatorUtils.merge(ToolProperties.MAY_NOT_START_WITH_PERIOD,
                ValidatorUtils.merge(StringValidators.MAY_NOT_END_WITH_PERIOD,
                StringValidators.REQUIRE_NON_NEGATIVE_NUMBER,
                StringValidators.REQUIRE_VALID_NUMBER)));
        panelValidationGroup.add(salesOrderNoTextField, numberValidator);
        // Maps validation results to the View button: it is enabled when there is no problem or
        // only a non-fatal one, and disabled for a fatal one.
        ValidationUI okButtonEnabler = new ValidationUI() {

            @Override
            public void showProblem(Problem problem) {
                if (problem == null || !problem.isFatal()) {
                    viewButton.setEnabled(true);
                } else {
                    viewButton.setEnabled(false);
                }

            }

            @Override
            public void clearProblem() {
                // Clearing a problem is treated as having none, which re-enables View.
                showProblem(null);

            }
        };
        panelValidationGroup.addUI(okButtonEnabler);
        loadTableStructure();
    }

    /**
     * Builds a read-only model with nine columns. Their order must match the indices written by
     * the View handler: 0 to 5 are amounts, 6 is the change date, 7 the revision number and 8 the
     * GST.
     */
    private void loadTableStructure() {
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                // Column 6 is typed Timestamp for the change date. Every other column, including
                // the revision and GST columns, reports Double.
                if (col == 6) {
                    return Timestamp.class;
                } else {
                    return Double.class;
                }
            }
        };
        tableModel.addColumn("Total Amount");
        tableModel.addColumn("Reduction");
        tableModel.addColumn("Balance");
        tableModel.addColumn("Paid");
        tableModel.addColumn("Charge");
        tableModel.addColumn("Shop Paid");
        tableModel.addColumn("Change Date");
        tableModel.addColumn("revno");
        tableModel.addColumn("GST");
        salesOrderHistoryXTable.setModel(tableModel);
        // Only the six amount columns get the decimal renderer.
        salesOrderHistoryXTable.getColumnModel().getColumn(0).setCellRenderer(new DecimalFormatRenderer());
        salesOrderHistoryXTable.getColumnModel().getColumn(1).setCellRenderer(new DecimalFormatRenderer());
        salesOrderHistoryXTable.getColumnModel().getColumn(2).setCellRenderer(new DecimalFormatRenderer());
        salesOrderHistoryXTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer());
        salesOrderHistoryXTable.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer());
        salesOrderHistoryXTable.getColumnModel().getColumn(5).setCellRenderer(new DecimalFormatRenderer());
        // Sorting is off, so view rows stay in the order the query returned them.
        salesOrderHistoryXTable.setSortable(false);
        setTableColumn();
    }

    /* Set Table column width */
    private void setTableColumn() {
        // A zero minimum and maximum width hides the revision column, while its value stays
        // readable from the model.
        TableColumn tc0 = salesOrderHistoryXTable.getColumnModel().getColumn(7);
        tc0.setMinWidth(0);
        tc0.setMaxWidth(0);
        // The six amount columns each get a minimum width of 110 pixels.
        TableColumn tc1 = salesOrderHistoryXTable.getColumnModel().getColumn(0);
        tc1.setMinWidth(110);
        TableColumn tc2 = salesOrderHistoryXTable.getColumnModel().getColumn(1);
        tc2.setMinWidth(110);
        TableColumn tc3 = salesOrderHistoryXTable.getColumnModel().getColumn(2);
        tc3.setMinWidth(110);
        TableColumn tc4 = salesOrderHistoryXTable.getColumnModel().getColumn(3);
        tc4.setMinWidth(110);
        TableColumn tc5 = salesOrderHistoryXTable.getColumnModel().getColumn(4);
        tc5.setMinWidth(110);
        TableColumn tc6 = salesOrderHistoryXTable.getColumnModel().getColumn(5);
        tc6.setMinWidth(110);
    }
}
