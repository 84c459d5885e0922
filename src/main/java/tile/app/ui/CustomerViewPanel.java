package tile.app.ui;

import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;

import tile.app.entity.Customername;
import tile.app.model.HibernateUtil;

public class CustomerViewPanel extends JPanel {

    private DefaultTableModel tableModel = null;    

    private MyTable myTable = new MyTable();
    private MyWebPopOver popOver;
    private CustomerViewPanel customerViewPanel;  
  
    private JScrollPane scrollPane;   
    private JToolBar toolBar;

    /**
     * Creates new form CustomerViewPanel
     */
    public CustomerViewPanel() {
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();

        toolBar.setFloatable(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .addComponent(scrollPane)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE))
        );
    }

    private void defaultSettings() {
        myTable.setName("Customer");
        customerViewPanel = this;
        loadToolBar();
        loadTableData();
    }

    private void loadToolBar() {
        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-4);

        //ADD BUTTON
        final MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add New");
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup(addBtn, 0, (short) 0);
            }
        });
        wigToolBar.add(addBtn);

        //UPDATE BUTTON
        final MyWebButton updateBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        updateBtn.setText("Update");
        updateBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(updateBtn, row, (short) 1);
                        }
                    }
                    else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                }
                else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });
        wigToolBar.add(updateBtn);

        //MoreInfo BUTTON
        final MyWebButton infoBtn = new MyWebButton("util_view.png", "roll_view.png");
        infoBtn.setText("More Info");
        infoBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(infoBtn, row, (short) 3);
                        }
                    }
                    else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                }
                else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });
        wigToolBar.add(infoBtn);

        //DELETE BUTTON
        final MyWebButton delBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        delBtn.setText("Delete");
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (myTable.getSelectedRow() >= 0) {
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            showPopup(delBtn, row, (short) 2);
                        }
                    }
                    else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                }
                else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }
            }
        });
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(delBtn);
        }

        new MyBindingKeyMap(addBtn, updateBtn, delBtn, myTable, scrollPane, customerViewPanel);
    }

    private void loadTableData() {
        tableModel = new DefaultTableModel() {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                return String.class;
            }
        };
        tableModel.addColumn("Customer Name");
        tableModel.addColumn("Category");
        tableModel.addColumn("Contact No");
        tableModel.addColumn("Address");
        tableModel.addColumn("Location");
        tableModel.addColumn("Id");
        tableModel.addColumn("GST#");
        myTable.setModel(tableModel);
        scrollPane.setViewportView(myTable);       
        TableRowUtilities.addNumberColumn(myTable, 1, true);
        loadMyData(false);
    }

    protected void loadMyData(boolean closeAction) {
        Session session = null;
        try {            
            tableModel.setRowCount(0);
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Customername.class);
            crit.addOrder(Order.desc("regular"));
            crit.addOrder(Order.asc("name"));
            crit.setCacheable(true);
            List resultList = crit.list();
            int row = 0;
            for (Object o : resultList) {
                Customername detailObject = (Customername) o;
                tableModel.addRow(new Vector());
                tableModel.setValueAt(detailObject.getName(), row, 0);
                tableModel.setValueAt(detailObject.getRegular().toString().equals("R") ? "Regular" : "Irregular", row, 1);
                tableModel.setValueAt(detailObject.getContactNo(), row, 2);
                tableModel.setValueAt(detailObject.getAddress(), row, 3);
                tableModel.setValueAt(detailObject.getPlacename().getPlaceName(), row, 4);
                tableModel.setValueAt(detailObject.getId(), row, 5);
                tableModel.setValueAt(detailObject.getAboutCust(), row, 6);
                row++;
            }
            tableModel.fireTableDataChanged();
        }
        catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        }
        finally {
            HibernateUtil.close(session);
        }
        if (closeAction) {
            closePopup();
        }
    }

    protected void showPopup(Component chitComp, int row, short action) {
        String productId = "Add";
        int compId = 0;
        if ((action > 0) && (myTable.getModel().getValueAt(row, 5) != null)) {
            productId = myTable.getModel().getValueAt(row, 5) + "";
            compId = Integer.parseInt(productId);
        }
        productId = productId.concat(action + "");

        if (popOver != null) {
            popOver.dispose();
        }

        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {
            case 0:
                title = "Add New Customer";
                bodyPanel = new CustomerEditPanel(compId, action, customerViewPanel);
                break;
            case 1:
                title = "Update Customer Details";
                bodyPanel = new CustomerEditPanel(compId, action, customerViewPanel);
                break;
            case 2:
                title = "Delete Customer Details";
                int[] selectedInd = myTable.getSelectedRows();
                int[] custIds = new int[selectedInd.length];
                int idx = 0;
                for (int i : selectedInd) {
                    int myRow = myTable.convertRowIndexToModel(i);
                    Object obj = tableModel.getValueAt(myRow, 5);
                    if (obj != null) {
                        custIds[idx] = Integer.parseInt(obj.toString());
                        idx++;
                    }
                }
                bodyPanel = new CustomerDeletePanel(custIds, customerViewPanel);
                break;
            case 3:
                title = "View Customer Info";
                bodyPanel = new CustomerInfoPanel(compId);
                break;
        }
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(productId);
        popOver.setVisible(true);
        popOver.show(chitComp);
    }

    protected void closePopup() {
        if (popOver != null) {
            popOver.dispose();
        }
    }
}
