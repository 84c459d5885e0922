/*
 * Builds a read-only table of every product row whose name equals the given product name, showing
 * the owning company, code, stock, price, discount, unit and location. The constructor first lays
 * out a scroll pane. loadTableStructure then creates the model and places the table in that pane.
 * Only after that does loadCompanyDetails query Hibernate and append rows, so the two loaders must
 * keep this order. Rows are sorted by company name, ascending. A Hibernate failure is shown
 * through the home frame's notification, and the session is closed in either case.
 */
package tile.app.ui;

import java.awt.Graphics;
import java.util.List;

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
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

/**
 * Shows every company that has a product of the given name.
 */
public class CompanyShowPanel extends JPanel {

    /**
     * Matched with an exact equality restriction on the productName property, so a name differing
     * only in case or spacing finds no rows.
     */
    private final String productName;
    /**
     * Stays null until loadTableStructure runs; loadCompanyDetails depends on it being set first.
     */
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    private JScrollPane scrollPane;

    /**
     * Layout must exist before defaultSettings, because loadTableStructure puts the table into
     * scrollPane.
     */
    public CompanyShowPanel(String productName) {
        this.productName = productName;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Background painting is delegated to the shared GlobalUse helper.
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        scrollPane = new JScrollPane();

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The scroll pane gets a 3-pixel margin on each side and a preferred size of 698 by 252.
        // It can grow up to Short.MAX_VALUE, so it fills any extra space in the panel.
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
        loadCompanyDetails();
    }

    private void loadCompanyDetails() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Productname.class);
            crit.add(Restrictions.eq("productName", productName));
            // The join under alias "c" lets the order clause reference c.name. A plain
            // createCriteria join is an inner join, so products without a company are not listed.
            crit.createCriteria("companyname", "c");
            crit.addOrder(Order.asc("c.name"));
            List productList = crit.list();
            for (Object productObj : productList) {
                Productname product = (Productname) productObj;
                // Values follow the seven columns added in loadTableStructure; positions 2 to 4
                // carry the numeric quantity, price and discount that the Double column class and
                // decimal renderers expect.
                tableModel.addRow(new Object[]{
                    product.getCompanyname().getName(),
                    product.getProductCode(),
                    product.getTotalQuantity(),
                    product.getPricePerQuantity(),
                    product.getDiscount(),
                    product.getMeasuretype().getTypeName(),
                    product.getTrackNo()});
            }
            // addRow already notifies per row; this final event refreshes the whole table once all
            // rows are present.
            tableModel.fireTableDataChanged();
            myTable.setHorizontalScrollEnabled(true);
            // Columns are sized after the rows exist, so widths fit the loaded content.
            myTable.packAll();
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            // Runs on success and on failure, so no session is left open.
            HibernateUtil.close(session);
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
                // Columns 2, 3 and 4 report Double so they sort and render as numbers; for example
                // column 5 (Unit) falls through to String.
                if (col != 2 && col != 3 && col != 4) {
                    return String.class;
                }
                return Double.class;
            }
        };
        tableModel.addColumn("Company Name");
        tableModel.addColumn("Code Name");
        tableModel.addColumn("Available");
        tableModel.addColumn("Selling Price");
        tableModel.addColumn("Discount");
        tableModel.addColumn("Unit");
        tableModel.addColumn("Location");

        myTable.setModel(tableModel);
        // Quantity is shown with 3 decimals, while selling price and discount below use 2.
        myTable.getColumnModel().getColumn(2).setCellRenderer(new DecimalFormatRenderer(3));
        myTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        scrollPane.setViewportView(myTable);
        // Adds the table's row-number column through the shared utility.
        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }
}
