/*
 * Lists every Placename record in a read-only table with columns for place name, short name,
 * customer count and id. A toolbar offers Add, Update, View Customer and, for stock admins,
 * Delete. Construction builds the layout, then wires the toolbar, then loads the table from a
 * Hibernate query. Each button turns the selected view row into a model row and calls showPopup
 * with an action code: 0 add, 1 update, 2 delete, 3 view. showPopup replaces any open pop-over
 * with an edit, delete or customer panel, and each of those panels is handed this panel, whose
 * protected loadMyData and closePopup reload the table and dismiss the pop-over.
 */
package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebTextField;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;

import tile.app.entity.Customername;
import tile.app.entity.Placename;
import tile.app.model.HibernateUtil;

public class PlaceViewPanel extends JPanel {

    /**
     * initComponents must run first because defaultSettings uses the scroll pane and toolbar that
     * it creates.
     */
    public PlaceViewPanel() {
        initComponents();
        defaultSettings();
    }
    /**
     * Stays null until loadTableData builds it, and loadMyData writes into it, so loadMyData only
     * works after the first load.
     */
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    /**
     * Only one pop-over is kept, because showPopup disposes the previous one before storing a new
     * one here.
     */
    private MyWebPopOver popOver;
    /**
     * Refers to this panel. It is assigned in defaultSettings before loadToolBar hands it to the
     * key map and the pop-over panels, and is null before that.
     */
    private PlaceViewPanel placeViewPanel;

    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new javax.swing.JScrollPane();

        toolBar.setFloatable(false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addComponent(scrollPane)
        );
        // The toolbar keeps its preferred 47-pixel height with no gap below it, and the scroll
        // pane takes all remaining vertical space.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE))
        );

    }

    private void defaultSettings() {
        myTable.setName("Place");
        // This must be set before loadToolBar runs. loadTableData then fills the table that the
        // button handlers read.
        placeViewPanel=this;
        loadToolBar();
        loadTableData();
    }

    private void loadToolBar() {
        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-4);

        // Add needs no selection, so it always calls showPopup with row 0 and action 0, and
        // showPopup does not read the row for action 0.
        final MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add New");
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup(addBtn, 0, (short) 0);
            }
        });
        wigToolBar.add(addBtn);

        final MyWebButton updateBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        updateBtn.setText("Update");
        updateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selected view index is converted to a model index because the table may be
                // sorted. A selected row whose first column is null opens nothing and shows no
                // message.
                int row;
                if (myTable.getSelectedRow() >= 0) {
                    row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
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

        final MyWebButton viewBtn = new MyWebButton("util_view.png", "roll_view.png");
        viewBtn.setText("View Customer");
        TooltipManager.setTooltip(viewBtn, "Show customer in the selected place");
        viewBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The same selection checks as Update apply here. Action 3 then collects ids from
                // every selected row, not only the one checked here.
                int row;
                if (myTable.getSelectedRow() >= 0) {
                    row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(viewBtn, row, (short) 3);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });
        wigToolBar.add(viewBtn);

        final MyWebTextField searchText = new MyWebTextField();
        searchText.setPreferredWidth(200);
        searchText.setPreferredHeight(24);

        final MyWebButton delBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        delBtn.setText("Delete");
        delBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row;
                // Action 2 also gathers the id of every selected row, so a multi-row selection is
                // handed to the delete panel together.
                if (myTable.getSelectedRow() >= 0) {
                    row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(delBtn, row, (short) 2);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });
        // The Delete button and its listener always exist, but the button is put on the toolbar
        // only when ToolProperties.IS_STOCK_ADMIN is true.
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(delBtn);
        }
        // The key bindings are created only after all three buttons exist. They receive the
        // buttons along with the table, scroll pane and this panel.
        new MyBindingKeyMap(addBtn, updateBtn, delBtn, myTable, scrollPane, placeViewPanel);
    }

    private void loadTableData() {

        // No cell can be edited. Columns 2 and 3 report Integer, so the table sorts counts and ids
        // as numbers (9 before 10) instead of as text.
        tableModel = new javax.swing.table.DefaultTableModel() {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                if (col == 2 || col == 3) {
                    return Integer.class;
                }
                return String.class;
            }
        };
        // Column order matters: loadMyData writes by index, and the handlers check index 0 and
        // read the id from index 3.
        tableModel.addColumn("Place Name");
        tableModel.addColumn("Short Name");
        tableModel.addColumn("Customer Count");
        tableModel.addColumn("Id");

        myTable.setModel(tableModel);
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);

        // false, because the first load has no pop-over to close.
        loadMyData(false);
    }

    /**
     * Rebuilds the table from scratch. It clears all rows, fetches every Placename sorted by
     * placeName ascending, and writes one row per entity, taking the customer count from the size
     * of its customer set. A HibernateException is reported through the home frame's notification
     * and leaves whatever rows were already added. The session is closed in every case, and
     * closeAction is checked after the try, so the pop-over closes even when loading failed.
     */
    protected void loadMyData(boolean closeAction) {

        Session session = null;
        try {
            tableModel.setRowCount(0);
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Placename.class);
            crit.addOrder(Order.asc("placeName"));

            List resultList = crit.list();
            int row = 0;
            for (Object o : resultList) {
                Placename detailObject = (Placename) o;

                // Adding an empty Vector adds a row of nulls sized to the column count, which the
                // setValueAt calls then fill at the running index row.
                tableModel.addRow(new Vector());
                tableModel.setValueAt(detailObject.getPlaceName(), row, 0);
                tableModel.setValueAt(detailObject.getShortName(), row, 1);
                Set<Customername> customers = detailObject.getCustomernames();
                if (customers.isEmpty()) {
                    tableModel.setValueAt(0, row, 2);
                } else {
                    tableModel.setValueAt(customers.size(), row, 2);
                }
                tableModel.setValueAt(detailObject.getId(), row, 3);
                row++;
            }

            tableModel.fireTableDataChanged();
            myTable.setHorizontalScrollEnabled(true);
            myTable.packAll();

        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
        if (closeAction) {
            closePopup();
        }
    }

    /**
     * The pop-over name combines the id in column 3 with the action. For id 17 and action 1,
     * companyId goes from "17" to "171", and an add gives "Add0". If action is above 0 but the id
     * cell is null, the name stays "Add" plus the action and compId stays 0. The id cell must hold
     * only digits for Integer.parseInt.
     */
    protected void showPopup(Component chitComp, int row, short action) {

        String companyId = "Add";
        int compId = 0;

        if (action > 0 && myTable.getModel().getValueAt(row, 3) != null) {
            companyId = myTable.getModel().getValueAt(row, 3) + "";
            compId = Integer.parseInt(companyId);
        }
        companyId = companyId.concat(action + "");

        if (popOver != null) {
            popOver.dispose();
        }

        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        // The pop-over shows the anchor button's rollover icon. For any anchor that is not a
        // JButton, icon stays null.
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {

            case 0:
                title = "Add New Place";
                bodyPanel = new PlaceEditPanel(0, action, placeViewPanel);
                break;

            case 1:
                title = "Update Place Name";
                bodyPanel = new PlaceEditPanel(compId, action, placeViewPanel);
                break;

            case 2: {
                title = "Delete Place Name";
                // Every selected row is used here. Rows with a null id are skipped, which leaves
                // the unfilled tail of placeIds at 0.
                int[] selectedInd = myTable.getSelectedRows();
                int[] placeIds = new int[selectedInd.length];
                int myRow;
                int idx = 0;
                for (int i : selectedInd) {
                    myRow = myTable.convertRowIndexToModel(i);
                    Object obj = tableModel.getValueAt(myRow, 3);
                    if (obj != null) {
                        placeIds[idx] = Integer.parseInt(obj.toString());
                        idx++;
                    }
                }

                bodyPanel = new PlaceDeletePanel(placeIds, placeViewPanel);
            }
            break;

            case 3:

                title = "View Customer Details";
                // Ids are parsed as short here, so each must fit in -32768..32767 or
                // Short.parseShort throws.
                int[] selectedInd = myTable.getSelectedRows();
                ArrayList<Short> companyIds = new ArrayList<Short>();
                int myRow;
                for (int i : selectedInd) {
                    myRow = myTable.convertRowIndexToModel(i);
                    Object obj = tableModel.getValueAt(myRow, 3);
                    if (obj != null) {
                        companyIds.add(Short.parseShort(obj.toString()));
                    }
                    System.out.println(companyIds);
                }
                bodyPanel = new CustomerShowPanel(companyIds);
                break;
            // Any other action code leaves bodyPanel null and the title empty.
            default:
                break;
        }
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(companyId);
        popOver.setVisible(true);
        popOver.show(chitComp);
    }

    /**
     * Called by loadMyData(true) and by the pop-over panels to dismiss the pop-over. It does
     * nothing when none has been shown yet.
     */
    protected void closePopup() {
        if (popOver != null) {
            popOver.dispose();
        }
    }
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;

        /**
         * Key action tied to a button and a code. Code 0 opens the Add pop-over anchored at the
         * button, and any other code opens nothing.
         */
        private class MyKeyAction extends AbstractAction {
        private String action;
        private int actCode;
        private JButton actBtn;
       MyKeyAction(JButton btn, int code) {
            actCode = code;
            actBtn = btn;
        }
       public void actionPerformed(ActionEvent e) {
           
           System.out.println("action : " + actBtn.getText());
           switch (actCode) {
                case 0:
                   showPopup(actBtn, 0, (short) 0);
                    break;
                default:
                    break;
            }

       }

    }
}
