package tile.app.ui;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Customername;
import tile.app.model.HibernateUtil;

public class CustomerShowPanel extends JPanel {

    private ArrayList<Short> placeIds;
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private JScrollPane scrollPane;

    /**
     * Creates new form CustomerShowPanel
     */
    public CustomerShowPanel(ArrayList<Short> placeIds) {
        this.placeIds = placeIds;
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

        scrollPane = new JScrollPane();

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGap(3, 3, 3)
                                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
                                        .addGap(3, 3, 3))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGap(3, 3, 3)
                                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                                        .addGap(3, 3, 3))
        );
    }

    private void defaultSettings() {
        loadTableStructure();
        loadProductDetails();
    }

    private void loadProductDetails() {

        Session session = null;
        try {

            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Customername.class);
            crit.createCriteria("placename", "p");
            crit.add(Restrictions.in("p.id", placeIds));
            List clerkList = crit.list();

            if ((clerkList != null) && (!clerkList.isEmpty())) {
                int row = 0;
                for (Object prodctObj : clerkList) {
                    Customername cust = (Customername) prodctObj;

                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(cust.getPlacename().getPlaceName(), row, 0);
                    tableModel.setValueAt(cust.getName(), row, 1);
                    tableModel.setValueAt(cust.getAddress(), row, 2);
                    tableModel.setValueAt(cust.getContactNo(), row, 3);
                    row++;
                }
                tableModel.fireTableDataChanged();
                myTable.setHorizontalScrollEnabled(true);
                myTable.packAll();
            }
        }
        catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        }
        finally {
            if (session != null) {
                session.close();
            }
        }
    }

    private void loadTableStructure() {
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
        tableModel.addColumn("Place Name");
        tableModel.addColumn("Customer Name");
        tableModel.addColumn("Address");
        tableModel.addColumn("Contact No");
        myTable.setModel(tableModel);
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }
}
