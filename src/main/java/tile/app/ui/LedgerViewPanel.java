/*
 * Shows one day's ledger entries in a read-only table and opens popovers over it to add, update,
 * delete or view an entry's customer visits. The constructor builds the layout, then the toolbar,
 * then the table model, and finally loads the rows for today. loadMyData reads every
 * Appointmentorder whose timestamp falls on the chosen date and rebuilds the rows; the date picker
 * changes that date and reloads. showPopup picks the popover body by an action code (0 add, 1
 * update, 2 delete, 3 visit info) and keeps only the latest popover in the popOver field.
 */
package tile.app.ui;

import com.alee.extended.date.DateSelectionListener;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.jdesktop.swingx.table.TableColumnExt;

import tile.app.entity.Appointmentorder;
import tile.app.model.HibernateUtil;

public class LedgerViewPanel extends JPanel {

    /**
     * Stays null until loadTableData runs; the date listener and loadMyData both clear and refill
     * this same model.
     */
    private DefaultTableModel tableModel = null;
    private final MyTable table = new MyTable();
    /**
     * The single tracked popover; each handler disposes the previous one before a new one replaces
     * it.
     */
    private MyWebPopOver popOver;
    /**
     * Self reference handed to the edit and delete panels so they can call back into this panel.
     */
    private LedgerViewPanel ledgerViewPanel;
    /**
     * The calendar day whose entries are listed; it starts as the current time and changes only
     * when the date picker yields a non-null date.
     */
    protected Date myLastDate;
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    /**
     * initComponents must run first, because loadToolBar and loadTableData use the toolBar and
     * scrollPane it creates.
     */
    public LedgerViewPanel() {
        initComponents();

        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background is drawn by GlobalUse instead of the default JPanel painting.
        GlobalUse.paintBackground(g, this);
    }

    //region initComponents
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();

        //======== this ========
        {
            //======== toolBar ========
            {
                toolBar.setFloatable(false);
            }

            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);
            // The toolbar and scroll pane both stretch to the full width.
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(scrollPane)
            );
            // The toolbar keeps a fixed preferred height of 47, and the scroll pane takes all
            // remaining height with no gap between them.
            layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE))
            );
        }

        table.setName("Register");
        ledgerViewPanel = this;

        myLastDate = new Date();
    }
    //endregion

    private void defaultSettings() {
        this.loadToolBar();
        this.loadTableData();
    }

    private void loadToolBar() {

        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-4);

        //add
        final MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add New");
        addBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(addBtn, 0, (short) 0);
            }
        });
        wigToolBar.add(addBtn);

        //edit
        final MyWebButton updateBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        updateBtn.setText("Update");

        updateBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Nothing selected gives a view index of -1, so the user sees a message instead of
                // a popover. A selected row with a null first cell is ignored silently.
                if (table.getSelectedRow() >= 0) {
                    // The view index is mapped to the model index because sorting can reorder the
                    // rows the user sees.
                    int row = table.convertRowIndexToModel(table.getSelectedRow());
                    if (row >= 0) {
                        if (table.getModel().getValueAt(row, 0) != null) {
                            showPopup(updateBtn, row, (short) 1);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(LedgerViewPanel.this.scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(LedgerViewPanel.this.scrollPane, "Select atleast one row", 2);
                }
            }
        });
        wigToolBar.add(updateBtn);

        //info
        final MyWebButton infoBtn = new MyWebButton("util_view.png", "roll_view.png");
        infoBtn.setText("Visit Info");

        infoBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (table.getSelectedRow() >= 0) {
                    int row = table.convertRowIndexToModel(table.getSelectedRow());
                    if (row >= 0) {
                        if (table.getModel().getValueAt(row, 0) != null) {
                            // Any open popover is closed before the visit info popover opens.
                            if (popOver != null) {
                                popOver.dispose();
                                popOver = null;
                            }
                            showPopup(infoBtn, row, (short) 3);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(LedgerViewPanel.this.scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(LedgerViewPanel.this.scrollPane, "Select atleast one row", 2);
                }
            }
        });
        wigToolBar.add(infoBtn);

        //delete
        final MyWebButton delBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        delBtn.setText("Delete");
        delBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (table.getSelectedRow() >= 0) {
                    int row = table.convertRowIndexToModel(table.getSelectedRow());
                    if (row >= 0) {
                        if (table.getModel().getValueAt(row, 0) != null) {
                            if (popOver != null) {
                                popOver.dispose();
                                popOver = null;
                            }
                            showPopup(delBtn, row, (short) 2);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(LedgerViewPanel.this.scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(LedgerViewPanel.this.scrollPane, "Select atleast one row", 2);
                }
            }
        });

        final MyWebDateField datePick = new MyWebDateField();

        datePick.addDateSelectionListener(new DateSelectionListener() {
            @Override
            public void dateSelected(Date date) {
                // A null date, for example from a cleared field, empties the table and warns the
                // user. It leaves myLastDate unchanged, so the next valid date reloads normally.
                if (date != null) {
                    if (popOver != null) {
                        popOver.dispose();
                        popOver = null;
                    }
                    myLastDate = date;
                    // false here means a reload does not also close a popover, since any popover
                    // was already disposed above.
                    loadMyData(false);
                } else {
                    tableModel.setRowCount(0);
                    GlobalUse.showUserInformationMessage(datePick, "Valid date is required", 2);
                    tableModel.fireTableDataChanged();
                }
            }
        });

        // The empty label and the date picker are grouped with 6 pixels of spacing and placed in
        // the middle of the toolbar.
        GroupPanel gPanel = new GroupPanel(GroupingType.none, 6, false, new Component[]{new JLabel(""), datePick});
        wigToolBar.addToMiddle(gPanel);

        // The delete button is created and wired in every case, but it is placed on the toolbar
        // only when this flag is set.
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(delBtn);
        }

        //key mapping
        new MyBindingKeyMap(addBtn, updateBtn, delBtn, table, scrollPane, ledgerViewPanel);
    }

    private void loadTableData() {
        // Every cell is read-only, so changes go only through the popovers.
        tableModel = new DefaultTableModel() {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                switch (col) {
                    case 0:
                        // Column 0 reports Timestamp, so the table picks its renderer and sorting
                        // by that type; every other column reports String.
                        return Timestamp.class;
                    default:
                        return String.class;
                }
            }
        };

        //column headers
        tableModel.addColumn("Day Time");
        tableModel.addColumn("Customer Name");
        tableModel.addColumn("Place Name");
        tableModel.addColumn("Contact");
        tableModel.addColumn("Guided By");
        // Model columns 5 and 6 hold the entry id and the customer id, which showPopup reads by
        // these model indexes.
        tableModel.addColumn("Register Id");
        tableModel.addColumn("Customer Id");
        
        // The model must be set on the table before the number column is added and before columns
        // are hidden by view index.
        table.setModel(tableModel);
        scrollPane.setViewportView(table);
        
        TableRowUtilities.addNumberColumn(table, 1, true);
        
        // hiding view column 5 twice hides both id columns
        TableColumnExt extCol1 = table.getColumnExt(5);
        extCol1.setVisible(false);
        
        extCol1 = table.getColumnExt(5);
        extCol1.setVisible(false);
        
        loadMyData(false);
    }

    protected void loadMyData(boolean closeAction) {
        Session session = null;
        try {
            // Old rows are cleared before the query, so a failed query leaves the table empty
            // instead of stale.
            tableModel.setRowCount(0);

            //ledger entity
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Appointmentorder.class);

            // DATE() drops the time of day, and myLastDate is bound as a DATE. Any entry stamped
            // at any time on the chosen day therefore matches.
            crit.add(Restrictions.sqlRestriction("DATE(ledger_dtime) = ?", 
                    myLastDate, StandardBasicTypes.DATE));
            
            List resultList = crit.list();

            // Each entry first gets an empty row, then fills it by this counter. The counter stays
            // equal to the new row's index because rows are only appended.
            int row = 0;
            for (Object o : resultList) {
                Appointmentorder detailObject = (Appointmentorder) o;

                tableModel.addRow(new Vector());

                tableModel.setValueAt(((Timestamp) detailObject.getLedgerDtime()), row, 0);
                // The name, place and contact columns all come from the entry's linked customer.
                tableModel.setValueAt(detailObject.getCustomername().getName(), row, 1);

                tableModel.setValueAt(detailObject.getCustomername().getPlacename().getPlaceName(), row, 2);
                tableModel.setValueAt(detailObject.getCustomername().getContactNo(), row, 3);
                tableModel.setValueAt(detailObject.getGuidedBy(), row, 4);
                tableModel.setValueAt(detailObject.getId(), row, 5);
                tableModel.setValueAt(detailObject.getCustomername().getId(), row, 6);
                ++row;
            }

            tableModel.fireTableDataChanged();
            table.setHorizontalScrollEnabled(true);
            table.packAll();

        } catch (HibernateException e) {

            // A query failure is reported through the home frame's notification, and the table
            // keeps whatever rows were added before the failure.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            // The session is closed on success and on failure alike.
            HibernateUtil.close(session);
        }

        // Passing true lets a caller refresh the table and close the open popover in one call.
        if (closeAction) {
            closePopup();
        }
    }

    protected void showPopup(Component chitComp, int row, short action) {
        // productId starts as "Add" for the add action. For other actions with a non-null id it
        // becomes that id, and the action code is then appended. For example, update on entry 42
        // gives "421", and add gives "Add0". The result becomes the popover's name.
        String productId = "Add";
        Long compId = 0L;

        // Add (action 0) always uses compId 0, whatever row is passed.
        if ((action > 0) && table.getModel().getValueAt(row, 5) != null) {
            productId = table.getModel().getValueAt(row, 5) + "";
            compId = Long.parseLong(productId);
        }

        productId = productId.concat(action + "");

        if (popOver != null) {
            popOver.dispose();
        }

        JPanel bodyPanel = null;
        String title = "";

        Icon icon = null;
        // When the anchor is a button, its rollover icon becomes the popover icon.
        if (chitComp instanceof JButton) {
            JButton but = ((JButton) chitComp);
            icon = but.getRolloverIcon();
        }

        switch (action) {
            case 0:
                title = "Add New Registration";
                bodyPanel = new LedgerEditPanel(compId, action, ledgerViewPanel);
                break;

            case 1:
                title = "Update Registration";
                bodyPanel = new LedgerEditPanel(compId, action, ledgerViewPanel);
                break;

            case 2:
                title = "Delete Registration";
                // Delete acts on every selected row, not only the row passed in. Each view index
                // is converted to a model index, and its id from column 5 is collected. Null ids
                // are skipped, so idx can end below the array length.
                int[] selectedInd = table.getSelectedRows();
                Long[] productIds = new Long[selectedInd.length];
                int idx = 0;

                for (int i : selectedInd) {
                    int myRow = table.convertRowIndexToModel(i);
                    Object obj = tableModel.getValueAt(myRow, 5);
                    if (obj != null) {
                        productIds[idx] = Long.parseLong(obj.toString());
                        idx++;
                    }
                }
                bodyPanel = new LedgerDeletePanel(productIds, ledgerViewPanel);
                break;
                
            case 3:
                title = "Customer Visit Info";
                // The customer id comes from model column 6. A null value leaves custId at 0.
                Object cusObj = table.getModel().getValueAt(row, 6);
                int custId = 0;
                
                if (cusObj != null) {
                    custId = Integer.parseInt(cusObj+"");
                }
                bodyPanel = new CustomerVisitPanel(custId);
                break;
        }


        // The popover is anchored to the button that triggered it and carries the title, body and
        // icon chosen above.
        this.popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        this.popOver.setName(productId);

        this.popOver.setVisible(true);
        this.popOver.show(chitComp);
    }

    protected void closePopup() {
        // This method disposes the popover but keeps the field pointing at it.
        if (popOver != null) {
            popOver.dispose();
        }
    }
}
