/*
 * Covers the Product screen, whose table rows are located by the product id in column 6. The first
 * test seeds a product that has a booking of 3 and one sale. It then adds, updates, inspects,
 * prints the pre-order list for and deletes products, checking the productname table, the screen's
 * table and each pop-over. The second test checks that Add is disabled for a duplicate name, for a
 * duplicate code and for a wholesale price above the MRP.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import valbezo.app.component.MyTable;

public class ProductTest extends AppTestSupport {

    @Test
    public void productIsAddedUpdatedShownWithItsSalesPrintedInThePreOrderListAndDeleted() throws Exception {
        String company = unique("Brand");
        long companyId = company(company);
        String booked = unique("Booked");
        int bookedId = (int) product(companyId, booked, booked, 1, 7, 50, 0, 18);
        // A booking of quantity 3 for the seeded product, which column 7 of the table is expected
        // to show as pre-ordered.
        long order = update("insert into appointmentorder (created_by, created_on, delivered, delivery_date, guided_by, paid_amount,"
                + " customername_id) values ('admin', now(), 'N', curdate(), 'admin', 0, 0)");
        update("insert into appointmentdetail (quantity, discount, appointmentorder_id, productname_id) values (3, 0, ?, ?)", order, bookedId);
        detail("salesdetail", sale("salesorder", 0, 90, 90, 0), bookedId, 2, 50, 5);
        ProductViewPanel screen = open("Product", ProductViewPanel.class);
        MyTable table = find(screen, MyTable.class, t -> true);
        assertEquals("pre-ordered", 3.0, (Double) table.getModel().getValueAt(row(table, 6, bookedId), 7), 0.0001);

        String name = unique("Marble");
        click(button(screen, "Add New"));
        Window form = SwingUtilities.getWindowAncestor(popOverButton("Add"));
        setItem(beside(form, "Company Name", JComboBox.class), company);
        setItem(beside(form, "Product Unit", JComboBox.class), "SQFT");
        setText(beside(form, "New Product Name", JTextComponent.class), name);
        setText(beside(form, "Available in Stock", JTextComponent.class), "20.5");
        setText(beside(form, "Unit Price (MRP)", JTextComponent.class), "60");
        setText(beside(form, "WholeSale Price", JTextComponent.class), "40");
        setText(beside(form, "Retail Price", JTextComponent.class), "45");
        setText(beside(form, "Code Name", JTextComponent.class), name);
        setText(beside(form, "Product Location", JTextComponent.class), "R1");
        setText(beside(form, "GST %", JTextComponent.class), "12");
        click(popOverButton("Add"));
        // The query names every typed value, so the wait ends only once the product is stored with
        // all of them: SQFT as measure type 2, stock 20.5, MRP 60, wholesale 40, retail 45, GST 12
        // and location R1, created by admin.
        Object id = waitFor("the new product", () -> sql("select id from productname where product_name = ? and companyname_id = ?"
                + " and measuretype_id = 2 and total_quantity = 20.5 and price_per_quantity = 60 and wholesale_price = 40"
                + " and retail_price = 45 and gst = 12 and track_no = 'R1'"
                + " and created_by = 'admin'", name, companyId));
        // Column 0 of the new product's row is expected to show the chosen company's name.
        assertEquals(company, table.getModel().getValueAt(row(table, 6, id), 0));

        select(table, 6, id);
        click(button(screen, "Update"));
        Window update = SwingUtilities.getWindowAncestor(popOverButton("Update"));
        assertEquals(name, beside(update, "New Product Name", JTextComponent.class).getText());
        setText(beside(update, "Unit Price (MRP)", JTextComponent.class), "65");
        setText(beside(update, "Available in Stock", JTextComponent.class), "18");
        click(popOverButton("Update"));
        // Both changed values and updated_by must be stored before More Info is opened, or the
        // info pop-over could show old data.
        waitFor("the update", () -> sql("select id from productname where id = ? and price_per_quantity = 65"
                + " and total_quantity = 18 and updated_by = 'admin'", id));

        select(table, 6, id);
        click(button(screen, "More Info"));
        Window info = windowWith(ProductInfoPanel.class);
        assertEquals(company, beside(info, "Company Name", JTextComponent.class).getText());
        assertEquals("SQFT", beside(info, "Product Unit", JTextComponent.class).getText());
        // Selling Price is expected to show the MRP just set, 65.0.
        assertEquals("65.0", beside(info, "Selling Price", JTextComponent.class).getText());
        assertEquals("admin", beside(info, "Updated By", JTextComponent.class).getText());

        select(table, 6, bookedId);
        click(button(screen, "Product Sales"));
        MyTable sales = popOverTable(ProductSalesPanel.class);
        assertEquals(1, sales.getRowCount());
        // Column 3 is the sold quantity 2, column 8 the sale total after discount, 90, and column
        // 9 the customer, expected as Walk-in-Customer.
        assertEquals(2.0, (Double) sales.getModel().getValueAt(0, 3), 0.0001);
        assertEquals("total less discount", 90.0, (Double) sales.getModel().getValueAt(0, 8), 0.0001);
        assertEquals("Walk-in-Customer", sales.getModel().getValueAt(0, 9));

        clickLater(button(screen, "Print Pre-Order"));
        // With whitespace stripped, the list line reads company::product, then the unit QTY, the
        // stock 7.000 and the booked 3.000.
        assertTrue("the A4 pre-order list", billText(bill(false)).replaceAll("\\s+", "").contains(company + "::" + booked + "QTY7.0003.000"));
        clickLater(popOverButton("Close"));
        // Pressing Roll Print? after the A4 list is closed brings up the roll list, which is
        // checked for the same line.
        clickLater(waitForButton("Roll Print?"));
        assertTrue("the roll pre-order list", billText(bill(true)).replaceAll("\\s+", "").contains(company + "::" + booked + "QTY7.0003.000"));
        clickLater(popOverButton("Close"));

        select(table, 6, id);
        click(button(screen, "Delete"));
        click(popOverButton("Delete"));
        assertNull(sql("select id from productname where id = ?", id));
        assertEquals(-1, row(table, 6, id));
    }

    @Test
    public void aNameOrCodeThatExistsOrAWholesalePriceAboveTheMrpIsRefused() throws Exception {
        String company = unique("Maker");
        long companyId = company(company);
        String name = unique("Granite");
        product(companyId, name, name + "K", 1, 7, 50, 0, 18);
        ProductViewPanel screen = open("Product", ProductViewPanel.class);
        click(button(screen, "Add New"));
        AbstractButton add = popOverButton("Add");
        Window form = SwingUtilities.getWindowAncestor(add);
        setItem(beside(form, "Company Name", JComboBox.class), company);
        JTextComponent[] fields = {beside(form, "New Product Name", JTextComponent.class),
            beside(form, "Code Name", JTextComponent.class), beside(form, "WholeSale Price", JTextComponent.class)};
        setText(beside(form, "Unit Price (MRP)", JTextComponent.class), "60");
        setText(beside(form, "GST %", JTextComponent.class), "18");
        String[] valid = {name + "2", name + "C", "50"};
        // Each refused entry breaks one rule: the existing name in lower case, the existing code
        // name plus "K", or a wholesale of 70 above the MRP of 60.
        String[][] refused = {{name.toLowerCase(), name + "C", "50"}, {name + "2", name + "K", "50"}, {name + "2", name + "C", "70"}};
        for (String[] entry : refused) {
            // The valid values go in before each refused entry, so Add is seen enabled and then
            // disabled for each rule on its own.
            for (String[] values : new String[][]{valid, entry}) {
                for (int i = 0; i < 3; i++) {
                    setText(fields[i], values[i]);
                }
                // values == valid compares references, telling the valid array from a refused one;
                // the lambda gives null until Add's state matches the expectation.
                waitFor(String.join(" ", values), () -> add.isEnabled() == (values == valid) ? true : null);
            }
        }
        // The last entry leaves the wholesale price at 70, so this click is on a disabled Add and
        // the company keeps its single product.
        click(add);
        assertEquals(1L, sql("select count(*) from productname where companyname_id = ?", companyId));
    }
}
