package tile.app.ui;

import java.awt.Graphics;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

public class ProductReportPanel extends JPanel {

    private DefaultTableModel tableModel = null;
    private final MyTable myTable = new MyTable();
    private JScrollPane scrollPane;

    public ProductReportPanel() {
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {

        scrollPane = new JScrollPane();

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 469, Short.MAX_VALUE)
                        .addGap(3, 3, 3))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 424, Short.MAX_VALUE)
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
            String hql = "SELECT c.name, m.typeName, SUM(n.totalQuantity) AS avail FROM Productname as n INNER JOIN n.companyname as c INNER JOIN n.measuretype as m WHERE n.totalQuantity IS NOT NULL AND n.totalQuantity !=0 GROUP BY c.name, m.typeName";
            List<Object[]> resultList = session.createQuery(hql).list();
            tableModel.setNumRows(resultList.size());
            int row = 0;
            for(Object[] obj : resultList){
                if(obj!=null){
                    tableModel.setValueAt(obj[0], row, 0);
                    tableModel.setValueAt(obj[1], row, 1);
                    tableModel.setValueAt(obj[2], row, 2);
                    row++;
                }
            }            
            tableModel.fireTableDataChanged();
            
            myTable.setHorizontalScrollEnabled(true);
            myTable.packAll();

        } catch (HibernateException e) {
            e.printStackTrace();
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(
                    e, null, JOptionPane.ERROR_MESSAGE
            );
        } finally {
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
                if (col == 2) {
                    return Double.class;
                } else {
                    return String.class;
                }
            }
        };

        tableModel.addColumn("Company Name");
        tableModel.addColumn("Unit");
        tableModel.addColumn("Available");
        myTable.setModel(tableModel);

        myTable.getColumnModel().getColumn(2).setCellRenderer(new DecimalFormatRenderer(3));
        scrollPane.setViewportView(myTable);

        TableRowUtilities.addNumberColumn(myTable, 1, true);

    }
}
