/*
 * Exercises the Pre-Order Booking screen from item entry to a saved and reopened booking. The
 * helpers build stock, fill the item pop-over, switch to a new customer, submit and reopen a
 * booking. Each submit hands back a rebuilt panel, and later steps must use that panel in place of
 * the old one. The first test books two items, edits one and deletes the other, submits with an
 * advance and a delivery date, then reopens the booking and adds an item. The second checks that a
 * new customer is stored once and that an identical second one is refused.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Container;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

import org.junit.Test;
import org.japura.gui.ButtonTextField;
import org.softsmithy.lib.swing.JDoubleField;

import com.alee.extended.button.WebSwitch;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebDateField;

public class PreOrderTest extends AppTestSupport {

    /**
     * One day in milliseconds, 86,400,000, so five days ahead adds 432,000,000 ms to the current
     * time.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void itemsAreBookedAndTheReopenedBookingIsUpdatedKeepingItsAdvance() throws Exception {
        String[] names = stock(3);
        String place = unique("PrePlace");
        String cust = unique("PreCust");
        // The place insert's id goes straight into the customer seed, so the customer belongs to
        // the new place and custId later finds the booking.
        long custId = customer(cust, update("insert into placename (place_name, short_name) values (?, 'PP')", place), 9000000010L);

        PreOrderViewPanel screen = open("Pre-Order Booking", PreOrderViewPanel.class);
        addItem(screen, names[0], "3");
        addItem(screen, names[1], "2");
        assertEquals(2, screen.myTable.getModel().getRowCount());

        selectRow(screen.myTable, names[0]);
        click(button(screen, "Update"));
        Window popOver = windowWith(PreOrderEditPanel.class);
        // The quantity is typed only after the edit panel shows the selected product, so the new
        // value applies to that item.
        waitForProduct(find(popOver, PreOrderEditPanel.class, p -> true), names[0]);
        setText(qtyField(popOver), "5");
        click(button(popOver, "Update"));
        int row = rowOf(screen.myTable, names[0]);
        // Columns 3, 4 and 5 hold quantity, price and amount: the new quantity 5 times the seeded
        // price 40 gives 200.0.
        assertEquals("5.0 x 40.0 = 200.0", screen.myTable.getModel().getValueAt(row, 3) + " x "
                + screen.myTable.getModel().getValueAt(row, 4) + " = " + screen.myTable.getModel().getValueAt(row, 5));

        selectRow(screen.myTable, names[1]);
        click(button(screen, "Delete"));
        click(popOverButton("Delete"));
        // One row is left after removing names[1], so only names[0], with quantity 5, goes into
        // the booking.
        assertEquals(1, screen.myTable.getModel().getRowCount());

        choose(TilesAppHomeFrame.STOCK_HOME_FRAME, place);
        choose(TilesAppHomeFrame.STOCK_HOME_FRAME, cust);
        Date delivery = new Date(System.currentTimeMillis() + 5 * DAY);
        JFormattedTextField advance = find(screen, JDoubleField.class, f -> f.isEditable()); // the total is read only
        edt(() -> {
            advance.setText("150");
            // commitEdit moves the typed text into the formatted field's value; setText alone
            // leaves that value unchanged until the edit is committed.
            advance.commitEdit();
            find(screen, MyWebDateField.class, f -> true).setDate(delivery);
        });
        // Later steps use the returned panel, because submit gives back the screen built again
        // after the order.
        PreOrderViewPanel next = submit(screen);
        Object orderId = sql("select id from appointmentorder where customername_id = ?", custId);
        assertNotNull("the booking", orderId);
        // The booking string joins delivered, the rounded advance and the delivery date with
        // spaces, so an undelivered order paid 150 reads "N 150 " followed by the delivery day.
        assertEquals("N 150 " + day(delivery), booking(orderId));
        assertEquals(names[0] + ":5", items(orderId));

        // The id is cast to Long because reopen takes one and selects the booked-order row that
        // holds it.
        reopen(next, (Long) orderId);
        assertEquals(1, next.myTable.getModel().getRowCount());
        addItem(next, names[2], "4");
        submit(next);
        // Submitting the reopened booking must update the existing appointmentorder row, so the
        // customer still has only one order.
        assertEquals("the same booking, updated", 1L, count("select count(*) from appointmentorder where customername_id = ?", custId));
        assertEquals("the advance and the delivery date kept", "N 150 " + day(delivery), booking(orderId));
        // Detail rows come back in id order, so the kept item is listed before the one added after
        // reopening.
        assertEquals(names[0] + ":5," + names[2] + ":4", items(orderId));
    }

    @Test
    public void aBookingForANewCustomerAddsTheCustomerOnceOnly() throws Exception {
        String[] names = stock(1);
        String place = unique("NewPlace");
        update("insert into placename (place_name, short_name) values (?, 'NP')", place);
        String cust = unique("NewCust");

        PreOrderViewPanel screen = open("Pre-Order Booking", PreOrderViewPanel.class);
        addItem(screen, names[0], "1");
        newCustomer(screen, place, cust);
        PreOrderViewPanel again = submit(screen);
        // The new customer is looked up by the name and by the contact number that newCustomer
        // types.
        Object custId = sql("select id from customername where name = ? and contact_no = 9123456789", cust);
        assertNotNull("the new customer", custId);
        assertEquals(1L, count("select count(*) from appointmentorder where customername_id = ?", custId));

        addItem(again, names[0], "1");
        newCustomer(again, place, cust);
        // The click is not followed by submit's wait for a rebuilt screen, because the refused
        // order is expected to leave the same panel in place.
        click(button(again, "Submit Order"));
        idle();
        assertEquals("the same name, contact and place again is refused", 1L,
                count("select count(*) from customername where name = ?", cust));
        // The item added before the refused submit is still listed, which shows that the screen
        // was not rebuilt.
        assertEquals(1, again.myTable.getModel().getRowCount());
    }

    // stock adds a company with n products (QTY, price 40, stock 100) and gives their names
    private static String[] stock(int n) throws Exception {
        long compId = company(unique("PreComp"));
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = unique("PreProd" + i);
            product(compId, names[i], names[i] + "C", 1, 100, 40, 35, 0);
        }
        return names;
    }

    // addItem fills the "Add New Item" pop-over with the product name and the ordered value
    private static void addItem(PreOrderViewPanel screen, String product, String qty) throws Exception {
        click(button(screen, "Add New"));
        Window popOver = windowWith(PreOrderEditPanel.class);
        // the product name field is the search field without a name (the code field is named "code")
        JTextField name = (JTextField) find(popOver, ButtonTextField.class, b -> b.getName() == null).getComponent(1);
        setText(name, product);
        // The quantity is typed only after the edit panel shows the product found for the typed
        // name.
        waitForProduct(find(popOver, PreOrderEditPanel.class, p -> true), product);
        setText(qtyField(popOver), qty);
        click(button(popOver, "Add"));
        // Cancel closes the pop-over after Add, so the next call opens a fresh one.
        click(button(popOver, "Cancel"));
    }

    private static JTextField qtyField(Container popOver) {
        return find(popOver, valbezo.app.validator.JNumberEntryField.class, f -> true);
    }

    private static void newCustomer(PreOrderViewPanel screen, String place, String name) throws Exception {
        // Switching the WebSwitch on brings up the new customer fields, which the isShowing
        // filters below depend on; idle lets that happen before the place is chosen.
        edt(() -> find(screen, WebSwitch.class, s -> true).setSelected(true));
        idle();
        choose(TilesAppHomeFrame.STOCK_HOME_FRAME, place);
        edt(() -> {
            // the name is the first editable text field of the new customer panel, the contact its number field
            java.util.List<JTextField> fields = findAll(screen, valbezo.app.component.MyTextEntryField.class).stream()
                    .filter(f -> f.isShowing() && f.isEditable()).map(f -> (JTextField) f).collect(java.util.stream.Collectors.toList());
            fields.get(0).setText(name);
            // Only the showing number field is taken, so a hidden one elsewhere on the screen is
            // skipped; the contact typed here is the one the second test queries.
            find(screen, valbezo.app.validator.JNumberEntryField.class, f -> f.isShowing()).setText("9123456789");
        });
        idle();
    }

    // submit presses Submit Order and waits for the screen to be built again
    private static PreOrderViewPanel submit(PreOrderViewPanel screen) throws Exception {
        click(button(screen, "Submit Order"));
        return rebuilt(screen);
    }

    // reopen picks the booked order through the "Booked Order" pop-over
    private static void reopen(PreOrderViewPanel screen, Long orderId) throws Exception {
        click(button(screen, "Booked Order"));
        Window popOver = windowWith(PreOrderExistPanel.class);
        MyTable orders = find(popOver, MyTable.class, t -> true);
        // The booked-order row is picked by the order id passed in, so the chosen booking is the
        // one just submitted.
        selectRow(orders, orderId);
        click(button(popOver, "Select"));
        // The lambda gives null until the reopened booking's items appear in the main table, so
        // the test goes on only once they have loaded.
        waitFor("the booked items", () -> screen.myTable.getModel().getRowCount() > 0 ? true : null);
    }

    private static long count(String query, Object... args) throws Exception {
        // The result is read through Number, so any numeric type the driver returns for a count
        // becomes a long.
        return ((Number) sql(query, args)).longValue();
    }

    private static Object booking(Object orderId) throws Exception {
        // round drops the fraction from the stored advance, so 150.0 compares as 150 in the joined
        // string.
        return sql("select concat_ws(' ', delivered, round(paid_amount), delivery_date) from appointmentorder where id = ?", orderId);
    }

    private static Object items(Object orderId) throws Exception {
        // group_concat orders the "name:quantity" pairs by detail id and joins them with commas;
        // round turns a quantity of 5.0 into 5.
        return sql("select group_concat(p.product_name, ':', round(d.quantity) order by d.id) from appointmentdetail d"
                + " join productname p on p.id = d.productname_id where d.appointmentorder_id = ?", orderId);
    }

    private static String day(Date d) {
        // Produces the same yyyy-MM-dd text as delivery_date inside the booking string, so the two
        // can be compared as strings.
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
