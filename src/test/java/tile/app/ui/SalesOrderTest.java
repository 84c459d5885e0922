package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.japura.gui.ButtonTextField;
import org.junit.Test;
import org.softsmithy.lib.swing.JDoubleField;

public class SalesOrderTest extends AppTestSupport {

    @Test
    public void aSaleTakesOverABookedOrderAddsAnItemPaysTheOldBalanceAndPrintsItsBills() throws Exception {
        String name = unique("so");
        long company = update("insert into companyname (name, created_by, created_on) values (?, 'admin', now())", name);
        long tileA = product(company, name + "A", 100);
        long tileB = product(company, name + "B", 50);
        long place = update("insert into placename (place_name, short_name) values (?, 'P')", name + "P");
        long cust = update("insert into customername (name, placename_id, about_cust, address, contact_no, regular, created_by, created_on)"
                + " values (?, ?, '', '', 0, 'N', 'admin', now())", name, place);
        long owing = sale(cust, 30, 'F');
        long writtenOff = sale(cust, 1000, 'Y');
        long booked = update("insert into appointmentorder (created_by, created_on, delivered, delivery_date, guided_by, paid_amount, customername_id)"
                + " values ('admin', now(), 'N', curdate(), 'admin', 0, ?)", cust);
        update("insert into appointmentdetail (discount, quantity, short_desc, appointmentorder_id, productname_id) values (0, 4, '', ?, ?)",
                booked, tileA);

        SalesOrderViewPanel screen = openSalesOrder();
        select(combo(screen, "Local"), name + "P");
        select(combo(screen, name), name);
        waitFor("the old balance", () -> find(screen, JDoubleField.class, f -> f.isShowing() && "30.00".equals(f.getText())));

        click(button(screen, "Booked Order"));
        Window picker = waitFor("the booked orders", () -> window(w -> find(w, SalesOrderExistPanel.class, p -> true) != null));
        JTable orders = find(picker, JTable.class, t -> t.getRowCount() > 0);
        onEdt(() -> {
            for (int r = 0; r < orders.getRowCount(); r++) {
                if (Long.valueOf(booked).equals(orders.getModel().getValueAt(orders.convertRowIndexToModel(r), 0))) {
                    orders.setRowSelectionInterval(r, r);
                }
            }
            return null;
        });
        click(button(picker, "Select"));
        assertEquals(1, screen.myTable.getRowCount());
        assertEquals(96.0, stock(tileA), 0.001);

        addItem(screen, name + "B", "3");
        assertEquals(2, screen.myTable.getRowCount());
        assertEquals(47.0, stock(tileB), 0.001);

        // estimation print: both bills show the items without an invoice number
        clickLater(button(screen, "Estimation"));
        assertTrue(closeBill(false).contains("######"));
        assertTrue(closeBill(true).contains("Estimated Order"));

        // pay the items (350) and the old balance (30) by card
        select(combo(screen, "Card"), "Card");
        click(button(screen, "Pay Rs"));
        JDoubleField pay = find(screen, JDoubleField.class, JTextComponent::isEditable);
        onEdt(() -> {
            pay.setText("380");
            pay.commitEdit();
            return null;
        });
        idle();
        clickLater(button(screen, "Submit Order"));
        clickLater(popOverButton("Yes"));
        String bill = closeBill(false);
        assertTrue(bill, bill.contains(name + "B") && bill.contains("Old Balance"));
        closeBill(true);
        reopened(screen);

        long sale = ((Number) sql("select max(id) from salesorder where customername_id = ?", cust)).longValue();
        assertTrue(bill, bill.contains(String.format("%05d", sale)));
        assertEquals(350.0, (Double) sql("select total_amount from salesorder where id = ?", sale), 0.001);
        assertEquals(350.0, (Double) sql("select paid from salesorder where id = ?", sale), 0.001);
        assertEquals(0.0, (Double) sql("select balance from salesorder where id = ?", sale), 0.001);
        assertEquals(2, ((Number) sql("select paymenttype_id from salesorder where id = ?", sale)).intValue());
        assertEquals(7.0, ((Number) sql("select sum(quantity) from salesdetail where salesorder_id = ?", sale)).doubleValue(), 0.001);
        assertEquals("Y", sql("select delivered from appointmentorder where id = ?", booked));
        assertEquals(0.0, (Double) sql("select balance from salesorder where id = ?", owing), 0.001);
        assertEquals(100.0, (Double) sql("select paid from salesorder where id = ?", owing), 0.001);
        assertEquals(1000.0, (Double) sql("select balance from salesorder where id = ?", writtenOff), 0.001);
        assertEquals(96.0, stock(tileA), 0.001);
        assertEquals(47.0, stock(tileB), 0.001);
    }

    @Test
    public void anEstimationIsSavedForTheWalkInCustomer() throws Exception {
        String name = unique("se");
        long company = update("insert into companyname (name, created_by, created_on) values (?, 'admin', now())", name);
        long tile = product(company, name, 20);
        SalesOrderViewPanel screen = openSalesOrder();
        click(button(screen, "Is Walk-in-Customer?"));
        addItem(screen, name, "2");

        AbstractButton print = button(screen, "Estimation");
        clickLater((AbstractButton) print.getParent().getComponent(1));
        clickLater(popOverButton("Yes"));
        closeBill(false);
        closeBill(true);
        reopened(screen);

        Object estimate = sql("select max(esalesorder_id) from esalesdetail where productname_id = ?", tile);
        assertEquals(0, ((Number) sql("select customername_id from esalesorder where id = ?", estimate)).intValue());
        assertEquals(100.0, (Double) sql("select total_amount from esalesorder where id = ?", estimate), 0.001);
        assertEquals(2.0, (Double) sql("select quantity from esalesdetail where esalesorder_id = ?", estimate), 0.001);
    }

    @Test
    public void anItemTakesItsQuantityFromTheStockAndAnItemDeletedFromTheOrderGivesItBack() throws Exception {
        String name = unique("sd");
        long company = update("insert into companyname (name, created_by, created_on) values (?, 'admin', now())", name);
        long tile = product(company, name, 10);
        SalesOrderViewPanel screen = openSalesOrder();
        addItem(screen, name, "4");
        assertEquals(6.0, stock(tile), 0.001);

        onEdt(() -> {
            screen.myTable.setRowSelectionInterval(0, 0);
            return null;
        });
        click(button(screen, "Update"));
        Window pop = waitFor("the item pop-over", () -> window(w -> find(w, SalesOrderEditPanel.class, p -> true) != null));
        SalesOrderEditPanel edit = find(pop, SalesOrderEditPanel.class, p -> true);
        waitForProduct(edit, name);
        setText(field(edit, "orderTextField"), "7");
        idle();
        click(button(pop, "Update"));
        assertEquals(7.0, (Double) screen.myTable.getModel().getValueAt(0, 3), 0.001);
        assertEquals(3.0, stock(tile), 0.001);

        onEdt(() -> {
            screen.myTable.setRowSelectionInterval(0, 0);
            return null;
        });
        click(button(screen, "Delete"));
        Window delete = waitFor("the delete pop-over", () -> window(w -> find(w, SalesOrderDeletePanel.class, p -> true) != null));
        click(button(delete, "Delete"));
        assertEquals(0, screen.myTable.getRowCount());
        assertEquals(10.0, stock(tile), 0.001);
    }

    // addItem fills the Add pop-over with a product and its quantity and presses its Add button
    private static void addItem(SalesOrderViewPanel screen, String product, String qty) throws Exception {
        int rows = screen.myTable.getRowCount();
        click(button(screen, "Add"));
        Window pop = waitFor("the item pop-over", () -> window(w -> find(w, SalesOrderEditPanel.class, p -> true) != null));
        SalesOrderEditPanel edit = find(pop, SalesOrderEditPanel.class, p -> true);
        ButtonTextField nameField = find(edit, ButtonTextField.class, b -> b.getName() == null);
        setText((JTextField) nameField.getComponent(1), product);
        waitForProduct(edit, product);
        setText(field(edit, "orderTextField"), qty);
        idle();
        click(button(pop, "Add"));
        waitFor("the new row", () -> screen.myTable.getRowCount() > rows ? true : null);
        click(button(pop, "Cancel"));
    }

    // waitForProduct waits until the pop-over has looked up the product by its name and by its code (the name fills the code)
    private static void waitForProduct(SalesOrderEditPanel edit, String product) throws Exception {
        waitFor("the product", () -> product.equals(field(edit, "lastName")) && (product + "C").equals(field(edit, "lastCode")) ? true : null);
    }

    // closeBill waits for the A4 (or roll) bill, returns its text and presses its Close button
    private static String closeBill(boolean roll) throws Exception {
        Window bill = waitFor("the bill", () -> window(w -> w instanceof BillPrintDialog && (w instanceof BillRollPrintDialog) == roll));
        String text = onEdt(() -> {
            JEditorPane pane = find(bill, JEditorPane.class, p -> true);
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        });
        clickLater(button(bill, "Close"));
        waitFor("the bill to close", () -> bill.isShowing() ? null : true);
        return text;
    }

    // openSalesOrder opens a new Sales Order screen (the program loads a new one even when one is showing)
    private static SalesOrderViewPanel openSalesOrder() throws Exception {
        SalesOrderViewPanel old = onEdt(() -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, SalesOrderViewPanel.class, p -> p.isShowing()));
        open("Sales Order", SalesOrderViewPanel.class);
        return reopened(old);
    }

    // reopened waits for the screen the program loads again after a saved order
    private static SalesOrderViewPanel reopened(SalesOrderViewPanel old) throws Exception {
        SalesOrderViewPanel screen = waitFor("the new screen", () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME,
                SalesOrderViewPanel.class, p -> p != old && p.isShowing()));
        waitFor("the page loading to end", () -> TilesAppHomeFrame.STOCK_HOME_FRAME.progress == null
                || !TilesAppHomeFrame.STOCK_HOME_FRAME.progress.isShowing() ? true : null);
        idle();
        return screen;
    }

    static long product(long company, String name, double stock) throws Exception {
        return update("insert into productname (created_by, created_on, discount, gst, hsn_no, price_per_quantity, product_code, product_name,"
                + " retail_price, total_quantity, wholesale_price, companyname_id, measuretype_id)"
                + " values ('admin', now(), 0, 18, '6907', 50, ?, ?, 50, ?, 45, ?, 1)", name + "C", name, stock, company);
    }

    static long sale(long cust, double balance, char adjusted) throws Exception {
        return update("insert into salesorder (adjusted, balance, charge, delivery_date, gst, guided_by, order_date, paid, reduction, shop_paid,"
                + " total_amount, whole, customername_id, guide_id, paymenttype_id, stockadmin_id)"
                + " values (?, ?, 0, curdate(), 0, 'admin', now(), ?, 0, 0, ?, 'F', ?, 1, 1, 1)",
                String.valueOf(adjusted), balance, 70, 70 + balance, cust);
    }

    static double stock(long product) throws Exception {
        return (Double) sql("select total_quantity from productname where id = ?", product);
    }

    static JComboBox<?> combo(java.awt.Container root, String item) throws Exception {
        return waitFor("a list with " + item, () -> find(root, JComboBox.class, c -> {
            for (int i = 0; i < c.getItemCount(); i++) {
                if (item.equals(String.valueOf(c.getItemAt(i)))) {
                    return c.isShowing();
                }
            }
            return false;
        }));
    }

    static void select(JComboBox<?> combo, String item) throws Exception {
        onEdt(() -> {
            combo.setSelectedItem(item);
            return null;
        });
        idle();
    }

    // field reads a private field of a screen that no text identifies
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
