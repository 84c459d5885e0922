/*
 * Shows a read-only table of every product whose company id is in the given list, one row per
 * product: company, name, quantity, price, discount, unit, code and location. The constructor
 * builds the layout, then defines the table model and columns, then fills rows from a single
 * Hibernate query. That order matters because loadProductDetails writes into tableModel, which
 * stays null until loadTableStructure runs.
 */
package tile.app.ui;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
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

import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

public class ProductShowPanel extends JPanel {

    /**
     * Company ids used in the IN restriction of the query.
     */
    private ArrayList<Integer> companyIds;
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private JScrollPane scrollPane;

    public ProductShowPanel(ArrayList<Integer> companyIds) {
        this.companyIds = companyIds;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        scrollPane = new JScrollPane();

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Scroll pane with a 3-pixel margin on every side.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 698, Short.MAX_VALUE)
                .addGap(3, 3, 3)));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addGap(3, 3, 3)));
    }

    private void defaultSettings() {
        loadTableStructure();
        loadProductDetails();
    }

    /**
     * Joins each product to its company through the alias c and keeps those whose company id is in
     * companyIds. When nothing matches, the table keeps only its headers. A HibernateException is
     * shown as a notification, and the session is closed in finally.
     */
    private void loadProductDetails() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Productname.class);
            crit.createCriteria("companyname", "c");
            crit.add(Restrictions.in("c.id", companyIds));
            List clerkList = crit.list();
            if (clerkList != null && !clerkList.isEmpty()) {
                int row = 0;
                for (Object prodctObj : clerkList) {
                    Productname product = (Productname) prodctObj;
                    // addRow pads the empty vector with nulls up to the eight columns, so the
                    // setValueAt calls that follow have cells to fill. row tracks the new row's
                    // index because the model starts empty.
                    tableModel.addRow(new Vector());
                    tableModel.setValueAt(product.getCompanyname().getName(), row, 0);
                    tableModel.setValueAt(product.getProductName(), row, 1);
                    tableModel.setValueAt(product.getTotalQuantity(), row, 2);
                    tableModel.setValueAt(product.getPricePerQuantity(), row, 3);
                    tableModel.setValueAt(product.getDiscount(), row, 4);
                    tableModel.setValueAt(product.getMeasuretype().getTypeName(), row, 5);
                    tableModel.setValueAt(product.getProductCode(), row, 6);
                    tableModel.setValueAt(product.getTrackNo(), row, 7);
                    row++;
                }
                // Notifies once after all rows are added, then sizes columns to their content with
                // horizontal scrolling.
                tableModel.fireTableDataChanged();
                myTable.setHorizontalScrollEnabled(true);
                myTable.packAll();
            }

        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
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
                // Columns 2, 3 and 4 report Double so they match the decimal renderers set below;
                // all other columns are String.
                if (col != 2 && col != 3 && col != 4) {
                    return String.class;
                }
                return Double.class;
            }
        };
        tableModel.addColumn("Company Name");
        tableModel.addColumn("Product Name");
        tableModel.addColumn("Available");
        tableModel.addColumn("Selling Price");
        tableModel.addColumn("Discount");
        tableModel.addColumn("Unit");
        tableModel.addColumn("Code Name");
        tableModel.addColumn("Location");

        myTable.setModel(tableModel);
        // Available shows three decimals; selling price and discount show two.
        myTable.getColumnModel().getColumn(2).setCellRenderer(new DecimalFormatRenderer(3));
        myTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        scrollPane.setViewportView(myTable);
        // Adds a row-number column to the table through TableRowUtilities.
        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }

}
