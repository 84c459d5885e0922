/*
 * Shows every company from the database in a read-only table under a toolbar, and opens one
 * popover at a time to add, update, delete, view the products of, or report on companies. The
 * constructor lays out the toolbar and scroll pane first, then builds the buttons and loads the
 * table, because that setup needs both components and the self-reference. Each button leads to
 * showPopup with an action code: -1 report, 0 add, 1 update, 2 delete, 3 view. loadMyData(true)
 * reloads the rows and then closes the popover. It is protected, so other classes in the package
 * can call it. The hidden last column keeps each company id in the model, so popovers can be given
 * the ids of the selected rows.
 */
package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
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
import org.jdesktop.swingx.table.TableColumnExt;

import tile.app.entity.Companyname;
import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;

public class CompanyViewPanel extends JPanel{
    //<editor-fold defaultstate="collapsed" desc=" Class Fields ">
    private DefaultTableModel tableModel = null;
    /**
     * Created with the field so that loadToolBar's listeners and MyBindingKeyMap can capture it
     * before loadTableData gives it a model.
     */
    private MyTable myTable = new MyTable();
    /**
     * Holds the single open popover. showPopup disposes the previous one before replacing it, and
     * closePopup disposes it without clearing the field.
     */
    private MyWebPopOver popOver;
    /**
     * Set to this in defaultSettings before loadToolBar runs, so it is non-null when handed to
     * MyBindingKeyMap and to the edit and delete panels.
     */
    private CompanyViewPanel companyViewPanel;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc=" Constructor ">
    public CompanyViewPanel() {
        // initComponents must come first, because defaultSettings casts and fills toolBar and puts
        // the table into scrollPane, and both are created there.
        initComponents();
        defaultSettings();
    }
    //</editor-fold>
    
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();

        toolBar.setFloatable(false);

        // The toolbar keeps a fixed 47-pixel height and the scroll pane takes all remaining
        // vertical space with no gap between them. Both stretch to the full width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .addComponent(scrollPane)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE))
        );
    }                 

    //<editor-fold defaultstate="collapsed" desc=" defaultSettings() ">
    private void defaultSettings() {
        myTable.setName("Company");
        companyViewPanel = this;
        loadToolBar();
        loadTableData();
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" loadToolBar() ">
    private void loadToolBar() {
        // This cast relies on toolBar being the MyWebToolBar created in initComponents; any other
        // toolbar type would fail here with a ClassCastException.
        WebToolBar wigToolBar = (WebToolBar)toolBar;
        wigToolBar.setSpacing(-4);
    
        // Add needs no selection, so it opens the popover with row 0, which showPopup ignores for
        // action 0.
        final MyWebButton addBtn = new MyWebButton("util_add.png","roll_add.png");
        addBtn.setText("Add New");
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(addBtn,0,(short)0);
            }
        });
        wigToolBar.add(addBtn);        
        
        final MyWebButton updateBtn = new MyWebButton("util_edit.png","roll_edit.png");
        updateBtn.setText("Update");
        updateBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Update needs a selected row. The view index is converted to a model index
                // because sorting can reorder the rows. If the model cell in column 0 is null,
                // nothing happens. Only a missing selection or a negative model index shows the
                // warning.
                if(myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if(row >= 0) {
                        if(myTable.getModel().getValueAt(row,0) != null) {
                            showPopup(updateBtn,row,(short)1);                        
                        }
                    }
                    else {
                        GlobalUse.showUserInformationMessage(scrollPane,"Select atleast one row",JOptionPane.WARNING_MESSAGE);
                    }
                }
                else {
                    GlobalUse.showUserInformationMessage(scrollPane,"Select atleast one row",JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        wigToolBar.add(updateBtn);        

        final MyWebButton viewBtn = new MyWebButton("util_view.png","roll_view.png");
        viewBtn.setText("View Product");
        viewBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the same selection checks as Update. showPopup then collects ids from every
                // selected row, not just this one.
                if(myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if(row >= 0) {
                        if(myTable.getModel().getValueAt(row,0) != null) {
                            showPopup(viewBtn,row,(short)3);                        
                        }
                    }
                    else {
                        GlobalUse.showUserInformationMessage(scrollPane,"Select atleast one row",JOptionPane.WARNING_MESSAGE);
                    }
                }
                else {
                    GlobalUse.showUserInformationMessage(scrollPane,"Select atleast one row",JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        wigToolBar.add(viewBtn);        

        final MyWebButton rptBtn = new MyWebButton("util_report.png","roll_report.png");
        rptBtn.setText("Report");
        TooltipManager.setTooltip(rptBtn, "Company product report");
        rptBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Report works without a selection. Action -1 is not above zero, so showPopup
                // reads no id.
                showPopup(rptBtn,0,(short)-1);
            }
        });
        wigToolBar.add(rptBtn);                                

        MyWebTextField searchText = new MyWebTextField();
        searchText.setPreferredWidth(200);
        searchText.setPreferredHeight(24);

        final MyWebButton delBtn = new MyWebButton("util_delete.png","roll_delete.png");
        delBtn.setText("Delete");
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the same checks as Update, but the delete popover is built from every
                // selected row whose id cell is non-null.
                if(myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if(row >= 0) {
                        if(myTable.getModel().getValueAt(row,0) != null) {
                            showPopup(delBtn,row,(short)2);
                        }
                    }
                    else {
                        GlobalUse.showUserInformationMessage(scrollPane,"Select atleast one row",JOptionPane.WARNING_MESSAGE);
                    }
                }
                else {
                    GlobalUse.showUserInformationMessage(scrollPane,"Select atleast one row",JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        // The delete button is only placed on the toolbar for stock administrators, although its
        // listener is attached in every case.
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(delBtn);
        }

        // Receives the add, update and delete buttons together with the table, scroll pane and
        // this panel. The created object is not kept in a field.
        new MyBindingKeyMap(addBtn,updateBtn,delBtn,myTable,scrollPane,companyViewPanel);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" loadTableData() ">
    private void loadTableData() {
        // Cells are read-only. The column classes let JTable choose date and number renderers and
        // compare those columns by value rather than as text: columns 3 and 5 (Created On, Updated
        // On) are Date, and column 1 (Product Count) is Integer.
        this.tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
            @Override
            public Class getColumnClass(int col) {
                if(col == 3 || col == 5) return Date.class;
                else if (col == 1) return Integer.class;
                return String.class;
            }
        };        
        // This column order defines the indices 0 to 6 that loadMyData and showPopup use.
        // Inserting a column means updating those indices.
        tableModel.addColumn("Company Name");
        tableModel.addColumn("Product Count");
        tableModel.addColumn("Created By");
        tableModel.addColumn("Created On");
        tableModel.addColumn("Updated By");
        tableModel.addColumn("Updated On");
        tableModel.addColumn("Company Id");
        myTable.setModel(tableModel);

        this.scrollPane.setViewportView(myTable);

        TableRowUtilities.addNumberColumn(myTable,1,true);

        // Company Id is hidden from view only. It stays in the model at index 6, where showPopup
        // reads the ids.
        TableColumnExt extCol = myTable.getColumnExt(6);
        extCol.setVisible(false);
        
        // false because this is the first load and there is no popover to close.
        loadMyData(false);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" loadMyData() ">
    protected void loadMyData(boolean closeAction) {
        Session session = null;
        try {
            // Clearing first lets the row counter below match model indices from zero. Without it,
            // a reload would write into the old rows and append blank ones at the end.
            tableModel.setRowCount(0);

            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Companyname.class);
            // Results are sorted by name in ascending order. setCacheable only marks the query
            // result for Hibernate's query cache.
            crit.addOrder(Order.asc("name"));
            crit.setCacheable(true);
            List resultList = crit.list();
            int row = 0;
            for (Object o : resultList) {
                Companyname detailObject = (Companyname) o;
                // Each entity becomes an empty row whose cells are then filled by the running
                // index; for example, the third company fills row 2.
                tableModel.addRow(new Vector());
                tableModel.setValueAt(detailObject.getName(),row,0);

                // Product Count is the size of the product set, read while the session is still
                // open. An empty set writes 0.
                Set<Productname> products = detailObject.getProductnames();
                if(products.isEmpty()) {
                    tableModel.setValueAt(0,row,1);
                }
                else {
                    tableModel.setValueAt(products.size(),row,1);
                }
                tableModel.setValueAt(detailObject.getCreatedBy(),row,2);
                // A missing date just skips the set, because the new row's cell is already null.
                if(detailObject.getCreatedOn()!=null) {
                    tableModel.setValueAt(detailObject.getCreatedOn(),row,3);
                }
                tableModel.setValueAt(detailObject.getUpdatedBy(),row,4);
                if(detailObject.getUpdatedOn()!=null) {
                    tableModel.setValueAt(detailObject.getUpdatedOn(),row,5);                
                }
                tableModel.setValueAt(detailObject.getId(),row,6);
                row++;
            }
            // Refreshes the table for the whole reload. packAll then sizes every column to its
            // content, with horizontal scrolling enabled.
            tableModel.fireTableDataChanged();
            myTable.setHorizontalScrollEnabled(true);
            myTable.packAll();
        }
        catch (HibernateException e) {
            // A query failure is reported through the home frame's notification, and the table
            // keeps whatever rows were added before it.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e,null,0);
        }
        finally {
            // The session is closed whether the load succeeded or failed.
            HibernateUtil.close(session);
        }
        // This runs after the finally block, so the popover is closed even when loading failed.
        if(closeAction) {
            closePopup();
        }
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" showPopup() ">
    protected void showPopup(Component chitComp, int row, short action) {
        // For add and report, the name starts as "Add" and compId stays 0. For actions 1, 2 and 3,
        // both come from hidden column 6 of the given model row, if that cell is set.
        String companyId = "Add";
        int compId = 0;
        if(action > 0) {
            if(myTable.getModel().getValueAt(row,6) != null) {
                companyId = myTable.getModel().getValueAt(row,6)+"";
                compId = Integer.parseInt(companyId);
            }
        }

        // The action code is appended to form the popover name: updating id 12 gives "121", adding
        // gives "Add0", and the report gives "Add-1".
        companyId = companyId.concat(action+"");
        
        // Any earlier popover is disposed so that only one stays open.
        if(popOver != null) {
            popOver.dispose();
        }
        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        // The popover reuses the clicked button's rollover icon. For any other component, the icon
        // stays null.
        if(chitComp instanceof JButton) {
            JButton but = (JButton)chitComp;
            icon = but.getRolloverIcon();
        }
        switch(action) {
            case -1:
                title = "Company Product Report";
                bodyPanel = new ProductReportPanel();
                break;
            // Add and update share CompanyEditPanel. compId is 0 for add and the row's id for
            // update, and the action code is passed along.
            case 0:
                title = "Add New Company";
                bodyPanel = new CompanyEditPanel(compId,action,companyViewPanel);
                break;
            case 1:
                title = "Update Company Name";
                bodyPanel = new CompanyEditPanel(compId,action,companyViewPanel);
                break;
            case 2:
                title = "Delete Company Name";
                // Covers every selected row, not only the row argument. The arrays are sized to
                // the selection but filled only for rows that have an id, so a skipped row leaves
                // trailing entries: three selected rows with one missing id give ids [a, b, 0] and
                // names [x, y, null].
                int[] selectedInd = myTable.getSelectedRows();
                int[] companyIds = new int[selectedInd.length];
                String[] companyNames = new String[selectedInd.length];
                
                int idx = 0;
                for(int i : selectedInd) {
                    int myRow = myTable.convertRowIndexToModel(i);
                                        
                    Object obj = tableModel.getValueAt(myRow, 6);
                    if (obj != null) {
                        companyIds[idx] = Integer.parseInt(obj.toString());
                        companyNames[idx] = (String) tableModel.getValueAt(myRow, 0);

                        idx++;
                    }
                }
                bodyPanel = new CompanyDeletePanel(companyIds,companyNames,companyViewPanel);
                break;
            case 3:
                title = "View Product Details";
                // Gathers the ids of all selected rows with a non-null id cell into a list, so its
                // length equals the number of ids found.
                int[] selectedInd1 = myTable.getSelectedRows();
                ArrayList<Integer> companyIds1 = new ArrayList<>();
                
                for(int i : selectedInd1) {
                    int myRow = myTable.convertRowIndexToModel(i);
                    Object obj = tableModel.getValueAt(myRow, 6);
                    if(obj != null) {
                        companyIds1.add(Integer.parseInt(obj.toString()));
                    }
                }
                bodyPanel = new ProductShowPanel(companyIds1);
                break;
            default:
                break;
        }
        popOver = new MyWebPopOver(title,chitComp,bodyPanel,false,icon);
        popOver.setName(companyId);
        popOver.setVisible(true);
        popOver.show(chitComp);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" closePopup() ">
    protected void closePopup() {
        // The field is not cleared, so the next showPopup disposes this popover again before
        // replacing it.
        if(popOver != null) {
            popOver.dispose();
        }
    }
    //</editor-fold>
}
