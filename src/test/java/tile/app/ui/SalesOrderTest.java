/*
 * Tests the Sales Order screen end to end. Tests cover taking over a booked order, adding,
 * updating and deleting items, printing estimation and sale bills, paying an old balance together
 * with the sale, saving an estimation for a walk-in customer, and finding a customer by contact
 * number. Each test seeds its rows through the support helpers and the local booked helper. It
 * then drives the screen and checks both the table and the database, above all the stock in
 * productname. Stock moves as soon as an item is added, taken over, changed or deleted, and a sale
 * left without submitting puts its stock back.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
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
        long company = company(name);
        long tileA = product(company, name + "A", name + "AC", 1, 100, 50, 45, 18);
        long tileB = product(company, name + "B", name + "BC", 1, 50, 50, 45, 18);
        long place = update("insert into placename (place_name, short_name) values (?, 'P')", name + "P");
        long cust = customer(name, place, 0);
        // A sale with 30 still owed, from a total of 100 with 70 paid; its 30 is the old balance
        // asserted below.
        long owing = sale("salesorder", cust, 100, 70, 30);
        long writtenOff = sale("salesorder", cust, 1070, 70, 1000);
        // This sale is marked adjusted, so its 1000 balance is left out: the old balance field
        // shows 30.00, not 1030.00.
        update("update salesorder set adjusted = 'Y' where id = ?", writtenOff);
        long booked = booked(cust, tileA, 0);

        SalesOrderViewPanel screen = open("Sales Order", SalesOrderViewPanel.class);
        choose(screen, name + "P");
        choose(screen, name);
        // find gives null until a showing field reads 30.00, and waitFor keeps polling until then.
        waitFor("the old balance", () -> find(screen, JDoubleField.class, f -> f.isShowing() && "30.00".equals(f.getText())));

        click(button(screen, "Booked Order"));
        Window picker = windowWith(SalesOrderExistPanel.class);
        JTable orders = find(picker, JTable.class, t -> t.getRowCount() > 0);
        // Picks the row of the booking that was seeded above.
        select(orders, 0, booked);
        click(button(picker, "Select"));
        assertEquals(1, screen.myTable.getRowCount());
        // Taking over the booking takes its 4 units at once: 100 - 4 = 96.
        assertEquals(96.0, stock(tileA), 0.001);

        addItem(screen, name + "B", "3");
        assertEquals(2, screen.myTable.getRowCount());
        // Adding 3 of the second product takes them at once: 50 - 3 = 47.
        assertEquals(47.0, stock(tileB), 0.001);

        // estimation print: both bills show the items without an invoice number
        clickLater(button(screen, "Estimation"));
        assertTrue(closeBill(false).contains("######"));
        assertTrue(closeBill(true).contains("Estimated Order"));

        // pay the items (350) and the old balance (30) by card
        choose(screen, "Card");
        click(button(screen, "Pay Rs"));
        // The only editable double field on the screen is the pay amount.
        JDoubleField pay = find(screen, JDoubleField.class, JTextComponent::isEditable);
        edt(() -> {
            pay.setText("380");
            // commitEdit makes the typed 380 the field's value before the order is submitted. That
            // amount covers 350 for the items (7 units at 50) plus 30 of old balance.
            pay.commitEdit();
        });
        idle();
        clickLater(button(screen, "Submit Order"));
        clickLater(popOverButton("Yes"));
        String bill = closeBill(false);
        assertTrue(bill, bill.contains(name + "B") && bill.contains("Old Balance"));
        closeBill(true);
        rebuilt(screen);

        // The new sale is the customer's highest salesorder id.
        long sale = ((Number) sql("select max(id) from salesorder where customername_id = ?", cust)).longValue();
        // The bill shows the sale id padded to five digits; for example, 42 prints as 00042.
        assertTrue(bill, bill.contains(String.format("%05d", sale)));
        assertEquals(350.0, (Double) sql("select total_amount from salesorder where id = ?", sale), 0.001);
        assertEquals(350.0, (Double) sql("select paid from salesorder where id = ?", sale), 0.001);
        assertEquals(0.0, (Double) sql("select balance from salesorder where id = ?", sale), 0.001);
        assertEquals(2, ((Number) sql("select paymenttype_id from salesorder where id = ?", sale)).intValue());
        // 4 units from the booking plus 3 added gives 7.
        assertEquals(7.0, ((Number) sql("select sum(quantity) from salesdetail where salesorder_id = ?", sale)).doubleValue(), 0.001);
        // Taking over the booking marks it delivered.
        assertEquals("Y", sql("select delivered from appointmentorder where id = ?", booked));
        // The 30 of the payment beyond the items settled the owing sale: paid 70 + 30 = 100,
        // balance 0.
        assertEquals(0.0, (Double) sql("select balance from salesorder where id = ?", owing), 0.001);
        assertEquals(100.0, (Double) sql("select paid from salesorder where id = ?", owing), 0.001);
        // The adjusted sale keeps its balance.
        assertEquals(1000.0, (Double) sql("select balance from salesorder where id = ?", writtenOff), 0.001);
        // Submitting does not take the stock a second time; it stays at 96 and 47.
        assertEquals(96.0, stock(tileA), 0.001);
        assertEquals(47.0, stock(tileB), 0.001);
    }

    @Test
    public void aBookedOrderTakesItsGstLessDiscountAndLeavingTheSalePutsItsStockBack() throws Exception {
        String name = unique("sb");
        long tile = product(company(name), name, name + "C", 1, 10, 50, 45, 18);
        long cust = customer(name, update("insert into placename (place_name, short_name) values (?, 'P')", name + "P"), 0);
        long booked = booked(cust, tile, 5);
        SalesOrderViewPanel screen = open("Sales Order", SalesOrderViewPanel.class);
        choose(screen, name + "P");
        choose(screen, name);
        click(button(screen, "Booked Order"));
        Window picker = windowWith(SalesOrderExistPanel.class);
        select(find(picker, JTable.class, t -> t.getRowCount() > 0), 0, booked);
        click(button(picker, "Select"));
        assertEquals(6.0, stock(tile), 0.001);
        // Column 10 holds the GST. With a price of 50 and a discount of 5 over 4 units, (50 - 5) x
        // 4 = 180, and 18 % of 180 is 32.4.
        assertEquals("GST on the price less discount", 32.4, (Double) screen.myTable.getModel().getValueAt(0, 10), 0.001);

        open("Quick Sales", QuickSalePanel.class); // leaving the screen cancels the sale
        // The 4 booked units come back when the screen is left: 6 + 4 = 10.
        assertEquals(10.0, stock(tile), 0.001);
    }

    @Test
    public void aCustomerFoundByContactStaysPickedWhenItsNameIsPickedAgain() throws Exception {
        String name = unique("sc");
        customer(name + "A", update("insert into placename (place_name, short_name) values (?, 'P')", name + "P"), 0);
        // A ten-digit contact number that changes with the clock, so each run looks up its own
        // customer.
        long contact = 9000000000L + System.nanoTime() % 999999999L;
        int found = customer(name + "B", update("insert into placename (place_name, short_name) values (?, 'Q')", name + "Q"), contact);
        SalesOrderViewPanel screen = open("Sales Order", SalesOrderViewPanel.class);
        choose(screen, name + "P");
        // field reads the screen's member of that name; the contact text box is the
        // ButtonTextField's second component.
        JTextField contactField = (JTextField) SalesOrderTest.<ButtonTextField>field(screen, "oldContText").getComponent(1);
        edt(() -> {
            contactField.setText(contact + "");
            contactField.dispatchEvent(new KeyEvent(contactField, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_5, '5'));
        });
        // Waits until custId holds the customer found by the contact; the lambda gives null until
        // then.
        waitFor("the customer of the contact", () -> Integer.valueOf(found).equals(field(screen, "custId")) ? true : null);
        choose(screen, name + "B");
        // Picking that customer's name again must leave custId on the same customer.
        assertEquals(found, (int) field(screen, "custId"));
    }

    @Test
    public void anEstimationIsSavedForTheWalkInCustomer() throws Exception {
        String name = unique("se");
        long company = company(name);
        long tile = product(company, name, name + "C", 1, 20, 50, 45, 18);
        SalesOrderViewPanel screen = open("Sales Order", SalesOrderViewPanel.class);
        click(button(screen, "Is Walk-in-Customer?"));
        addItem(screen, name, "2");

        AbstractButton print = button(screen, "Estimation");
        // The component after Estimation in the same container saves the estimation.
        clickLater((AbstractButton) print.getParent().getComponent(1));
        clickLater(popOverButton("Yes"));
        closeBill(false);
        closeBill(true);
        rebuilt(screen);

        Object estimate = sql("select max(esalesorder_id) from esalesdetail where productname_id = ?", tile);
        // The walk-in estimation is saved with customer id 0.
        assertEquals(0, ((Number) sql("select customername_id from esalesorder where id = ?", estimate)).intValue());
        // 2 units at a price of 50 give a total of 100.
        assertEquals(100.0, (Double) sql("select total_amount from esalesorder where id = ?", estimate), 0.001);
        assertEquals(2.0, (Double) sql("select quantity from esalesdetail where esalesorder_id = ?", estimate), 0.001);
    }

    @Test
    public void anItemTakesItsQuantityFromTheStockAndAnItemDeletedFromTheOrderGivesItBack() throws Exception {
        String name = unique("sd");
        long company = company(name);
        long tile = product(company, name, name + "C", 1, 10, 50, 45, 18);
        SalesOrderViewPanel screen = open("Sales Order", SalesOrderViewPanel.class);
        addItem(screen, name, "4");
        // Adding 4 takes them at once: 10 - 4 = 6.
        assertEquals(6.0, stock(tile), 0.001);

        edt(() -> screen.myTable.setRowSelectionInterval(0, 0));
        click(button(screen, "Update"));
        Window pop = windowWith(SalesOrderEditPanel.class);
        SalesOrderEditPanel edit = find(pop, SalesOrderEditPanel.class, p -> true);
        // The quantity is entered only once the pop-over has found the product.
        waitForProduct(edit, name);
        setText(field(edit, "orderTextField"), "7");
        idle();
        click(button(pop, "Update"));
        // Column 3 shows the new quantity, and the stock takes the extra 3: 6 - 3 = 3.
        assertEquals(7.0, (Double) screen.myTable.getModel().getValueAt(0, 3), 0.001);
        assertEquals(3.0, stock(tile), 0.001);

        edt(() -> screen.myTable.setRowSelectionInterval(0, 0));
        click(button(screen, "Delete"));
        Window delete = windowWith(SalesOrderDeletePanel.class);
        click(button(delete, "Delete"));
        assertEquals(0, screen.myTable.getRowCount());
        // Deleting the row returns its 7 units: 3 + 7 = 10.
        assertEquals(10.0, stock(tile), 0.001);
    }

    // booked books 4 of the product for the customer, with a discount on each
    private static long booked(long cust, long product, double discount) throws Exception {
        long booked = update("insert into appointmentorder (created_by, created_on, delivered, delivery_date, guided_by, paid_amount, customername_id)"
                + " values ('admin', now(), 'N', curdate(), 'admin', 0, ?)", cust);
        update("insert into appointmentdetail (discount, quantity, short_desc, appointmentorder_id, productname_id) values (?, 4, '', ?, ?)",
                discount, booked, product);
        return booked;
    }

    // addItem fills the Add pop-over with a product and its quantity and presses its Add button
    private static void addItem(SalesOrderViewPanel screen, String product, String qty) throws Exception {
        // The row count before Add, so the test can wait for exactly one more row.
        int rows = screen.myTable.getRowCount();
        click(button(screen, "Add"));
        Window pop = windowWith(SalesOrderEditPanel.class);
        SalesOrderEditPanel edit = find(pop, SalesOrderEditPanel.class, p -> true);
        // The product name box is the ButtonTextField that has no component name.
        ButtonTextField nameField = find(edit, ButtonTextField.class, b -> b.getName() == null);
        setText((JTextField) nameField.getComponent(1), product);
        waitForProduct(edit, product);
        setText(field(edit, "orderTextField"), qty);
        idle();
        click(button(pop, "Add"));
        waitFor("the new row", () -> screen.myTable.getRowCount() > rows ? true : null);
        // The pop-over is still open after Add, so Cancel closes it.
        click(button(pop, "Cancel"));
    }
}
