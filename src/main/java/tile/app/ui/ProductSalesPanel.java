package tile.app.ui;

import java.awt.Graphics;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Salesdetail;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

public class ProductSalesPanel extends JPanel {

    private final int pId;
    private DefaultTableModel tableModel = null;
    private final MyTable myTable = new MyTable();
    private JScrollPane scrollPane;

    public ProductSalesPanel(int productId) {
        this.pId = productId;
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
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
                        .addGap(3, 3, 3))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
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
            Criteria crit = session.createCriteria(Salesdetail.class);
            crit.createCriteria("productname", "p");
            crit.createCriteria("salesorder", "s");
            crit.add(Restrictions.eq("p.id", pId));
            crit.addOrder(Order.desc("s.orderDate"));

            List prodList = crit.list();
            if (prodList != null && !prodList.isEmpty()) {
                int row = 0;
                for (Object saleObj : prodList) {
                    Salesdetail det = (Salesdetail) saleObj;
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(det.getSalesorder().getOrderDate(), row, 0);
                    tableModel.setValueAt(det.getProductname().getProductName(), row, 1);
                    tableModel.setValueAt(det.getProductname().getProductCode(), row, 2);
                    tableModel.setValueAt(det.getQuantity(), row, 3);
                    tableModel.setValueAt(det.getSellingCost(), row, 4);
                    tableModel.setValueAt(det.getGst(), row, 5);
                    double gstPer = det.getGst() / 100.0;
                    double gstTot = det.getSellingCost() * det.getQuantity() * gstPer;
                    tableModel.setValueAt(gstTot, row, 6);

                    double dis = det.getDiscount() * det.getQuantity();
                    tableModel.setValueAt(dis, row, 7);
                    double myTot = (det.getSellingCost() * det.getQuantity()) - dis;
                    tableModel.setValueAt(myTot, row, 8);
                    tableModel.setValueAt(det.getSalesorder().getCustomername().getName(), row, 9);
                    tableModel.setValueAt(det.getSalesorder().getCustomername().getPlacename().getPlaceName(), row, 10);
                    row++;
                }
                tableModel.fireTableDataChanged();
                myTable.setHorizontalScrollEnabled(true);
                myTable.packAll();
            }
        } catch (HibernateException e) {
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
                switch (col) {
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        return Double.class;
                    case 5:
                        return Integer.class;
                    default:
                        return String.class;
                }
            }
        };

        tableModel.addColumn("Sales Date");
        tableModel.addColumn("Name");
        tableModel.addColumn("Code");
        tableModel.addColumn("Ordered");
        tableModel.addColumn("Unit Price(Rs)");
        tableModel.addColumn("GST(%)");
        tableModel.addColumn("GST(Rs)");
        tableModel.addColumn("Discount(Rs)");
        tableModel.addColumn("Total(Rs)");
        tableModel.addColumn("Customer Name");
        tableModel.addColumn("Customer Place");

        myTable.setModel(tableModel);
        myTable.setName("Product_Sales");
        myTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer(3));
        myTable.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(6).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(7).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(8).setCellRenderer(new DecimalFormatRenderer(2));
        
        scrollPane.setViewportView(myTable);

        TableRowUtilities.addNumberColumn(myTable, 1, true);

    }

}
