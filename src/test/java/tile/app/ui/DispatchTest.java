/*
 * Drives the Dispatch screen through Swing and checks each step against the dispatchrorder and
 * dispatchdetail rows. The tests cover part of a sale being dispatched, the dispatch being
 * reopened and updated from its history, the refusal of quantities above what is pending, a self
 * dispatch being handed to a driver, and all dispatches being deleted. Each test seeds its own
 * customer, sale and items through SQL, opens the screen, and picks the sale with pickSale. It
 * then reads table cells by the detail id held in model column 9. Column 4 is the pending
 * quantity, column 5 the quantity set for this dispatch, and column 6 what was already dispatched.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.alee.extended.button.WebSplitButton;

import valbezo.app.component.MyTable;

public class DispatchTest extends AppTestSupport {

    @Test
    public void aSaleIsDispatchedReopenedFromItsHistoryUpdatedShownAndAllItsDispatchesDeleted() throws Exception {
        int customer = customer();
        // The last three numbers are the total, paid and balance passed to the sale helper, so
        // this sale is 1000, fully paid, with nothing owed.
        long sale = sale("salesorder", customer, 1000, 1000, 0);
        // Two items, 10 tiles and 4 of glue; only the tiles get a quantity, so the glue must end
        // up with no dispatch row.
        long tiles = detail(sale, 10), glue = detail(sale, 4);
        DispatchedViewPanel panel = open("Dispatch", DispatchedViewPanel.class);

        pickSale(panel, sale);
        // Pending quantities are shown as text with three decimals, so 10 reads "10.000".
        assertEquals("10.000", cell(panel, tiles, 4));
        Window edit = editRow(panel, tiles);
        setText(field(find(edit, DispatchEditPanel.class, p -> true), "nowTextField"), "6");
        click(button(edit, "Update"));
        // Setting 6 to go now lowers the shown pending from 10 to 4 before anything is saved.
        assertEquals("4.000", cell(panel, tiles, 4));
        driver(panel, "Ravi", "9876501234");
        // Dispatch is pressed with clickLater because bill dialogs follow. The first bill is
        // closed, the Roll Print? button is pressed, and the next bill is closed; the order row is
        // then polled for.
        clickLater(button(panel, "Dispatch"));
        closeBill(false);
        clickLater(waitForButton("Roll Print?"));
        closeBill(true);
        Object order = waitFor("the dispatch order", () -> sql("select id from dispatchrorder where salesorder_id = ?", sale));
        assertEquals("Ravi", sql("select drivername from dispatchrorder where id = ?", order));
        // The contact number is read through Number so the check holds whether the column comes
        // back as an Integer or a Long.
        assertEquals(9876501234L, ((Number) sql("select contact_no from dispatchrorder where id = ?", order)).longValue());
        // Only the 6 set to go now is saved as delivered.
        assertEquals(6.0, (Double) sql("select sum(delivered_qty) from dispatchdetail where dispatchrorder_id = ?", order), 0.001);
        assertNull("nothing of an item not dispatched now", sql("select id from dispatchdetail where salesdetail_id = ?", glue));

        pickSale(panel, sale);
        reopenDispatch(panel);
        edit = editRow(panel, tiles);
        // Typing 8 into the dispatched field of the reopened order replaces the 6 saved before.
        setText(field(find(edit, DispatchEditPanel.class, p -> true), "dispatchedTextField"), "8");
        click(button(edit, "Update It"));
        setText(field(panel, "vehDetTextField"), "TN 01 AB 1234");
        clickLater(button(panel, "Update It"));
        closeBill(false);
        // A false match is turned into null, the value that waitFor keeps polling on, until
        // delivered_qty reads 8.
        waitFor("the updated dispatch", () -> Double.valueOf(8).equals(sql("select delivered_qty from dispatchdetail where dispatchrorder_id = ?", order)) ? true : null);
        assertEquals("TN 01 AB 1234", sql("select vehicle_detail from dispatchrorder where id = ?", order));

        menu(panel, "Customer Detail");
        Window info = windowWith(CustomerDisplayPanel.class);
        String name = (String) sql("select name from customername where id = ?", customer);
        // The customer window may fill in after it opens, so the test waits for a text component
        // holding the name read from the database.
        waitFor("the customer's name", () -> find(info, JTextComponent.class, t -> name.equals(t.getText())));
        click(button(info, "Close"));

        menu(panel, "Sales Detail");
        Window detail = windowWith(SalesDetailViewPanel.class);
        // Both items of the sale are listed, the dispatched tiles and the glue.
        assertEquals(2, find(detail, MyTable.class, t -> true).getRowCount());
        // Print Sales brings up two bill dialogs, closed one after the other.
        clickLater(button(detail, "Print Sales"));
        closeBill(false);
        closeBill(true);

        menu(panel, "Delete All Dispatch");
        Window delete = windowWith(DispatchDeletePanel.class);
        click(button(delete, "Delete"));
        assertNull(sql("select id from dispatchrorder where salesorder_id = ?", sale));
        assertNull(sql("select id from dispatchdetail where dispatchrorder_id = ?", order));
        // With its dispatch rows gone, the full 10 counts as pending again.
        assertEquals("all of it is pending again", "10.000", cell(panel, tiles, 4));
    }

    @Test
    public void aDispatchNeverExceedsThePendingQuantity() throws Exception {
        long sale = sale("salesorder", customer(), 1000, 1000, 0);
        long tiles = detail(sale, 10);
        // Seeds a self dispatch of 6 of the 10 straight into the database, so the screen starts
        // with 4 pending.
        dispatched(sale, tiles, 6);
        DispatchedViewPanel panel = open("Dispatch", DispatchedViewPanel.class);

        pickSale(panel, sale);
        assertEquals("4.000", cell(panel, tiles, 4));
        assertEquals("6.000", cell(panel, tiles, 6));
        Window edit = editRow(panel, tiles);
        JTextComponent now = field(find(edit, DispatchEditPanel.class, p -> true), "nowTextField");
        setText(now, "5");
        // The field resets to "0" instead of keeping a value above the pending 4.
        assertEquals("more than the pending 4 is refused", "0", now.getText());
        click(button(edit, "Close"));

        click(button(panel, "Dispatch All"));
        // Dispatch All fills column 5 with each row's pending quantity, here 4.
        assertEquals("4.000", cell(panel, tiles, 5));
        click(button(panel, "Own Dispatchment"));
        clickLater(button(panel, "Dispatch"));
        closeBill(false);
        // The sum over every dispatch row of the sale must reach 10, the seeded 6 plus the 4 just
        // sent.
        waitFor("the second dispatch", () -> Double.valueOf(10).equals(sql("select sum(d.delivered_qty) from dispatchdetail d"
                + " join salesdetail s on s.id = d.salesdetail_id where s.salesorder_id = ?", sale)) ? true : null);

        pickSale(panel, sale);
        assertEquals("0.000", cell(panel, tiles, 4));
        click(button(panel, "Dispatch All"));
        click(button(panel, "Own Dispatchment"));
        // Dispatch stays enabled with nothing pending, yet pressing it adds no order: the count
        // stays at the seeded one plus the second.
        assertTrue(button(panel, "Dispatch").isEnabled());
        click(button(panel, "Dispatch"));
        assertEquals("nothing left to dispatch", 2L, sql("select count(*) from dispatchrorder where salesorder_id = ?", sale));
    }

    @Test
    public void aSelfDispatchReopenedFromTheHistoryCanBeHandedToADriver() throws Exception {
        long sale = sale("salesorder", customer(), 1000, 1000, 0);
        long tiles = detail(sale, 10);
        // The seeded order is a self dispatch of 3, so it has no driver, contact or place yet.
        long order = dispatched(sale, tiles, 3);
        DispatchedViewPanel panel = open("Dispatch", DispatchedViewPanel.class);

        pickSale(panel, sale);
        // The driver fields are filled before the order is reopened, and again after Own
        // Dispatchment is pressed, right before Update It.
        driver(panel, "Kumar", "9876505678");
        reopenDispatch(panel);
        assertTrue("a self dispatch needs no driver", button(panel, "Update It").isEnabled());
        click(button(panel, "Own Dispatchment"));
        driver(panel, "Kumar", "9876505678");
        clickLater(button(panel, "Update It"));
        closeBill(false);
        // The switch is awaited through self_dispatch turning to "N"; the driver's name, number
        // and place are then read from the same row.
        waitFor("the driver's dispatch", () -> "N".equals(sql("select self_dispatch from dispatchrorder where id = ?", order)) ? true : null);
        assertEquals("Kumar", sql("select drivername from dispatchrorder where id = ?", order));
        assertEquals(9876505678L, ((Number) sql("select contact_no from dispatchrorder where id = ?", order)).longValue());
        // The place picked in driver, "Local", is stored as id 1.
        assertEquals(1, ((Number) sql("select placename_id from dispatchrorder where id = ?", order)).intValue());
    }

    // pickSale selects the sale through the screen's Sales Order list
    private static void pickSale(DispatchedViewPanel panel, long sale) throws Exception {
        Window list = pickOrder(panel, "Sales Order", sale);
        // Waits until the items are loaded and the order list has closed, so later cell reads see
        // this sale's rows.
        waitFor("the sale's items", () -> panel.tableModel.getRowCount() > 0 && !list.isShowing() ? true : null);
    }

    // reopenDispatch picks the sale's only dispatch order from its history
    private static void reopenDispatch(DispatchedViewPanel panel) throws Exception {
        click(button(panel, "Dispatch Order"));
        Window history = windowWith(DispatchOrderExistPanel.class);
        JTable table = find(history, MyTable.class, t -> true);
        // The history row is selected on the event dispatch thread, as Swing requires for table
        // changes.
        edt(() -> table.setRowSelectionInterval(0, 0));
        click(button(history, "Select"));
        // The test waits until an "Update It" button shows, which marks that the screen has loaded
        // the chosen order for updating.
        waitFor("the dispatch to update", () -> find(panel, AbstractButton.class, b -> text(b).equals("Update It")));
    }

    // driver fills the driver's name, contact number and place
    private static void driver(DispatchedViewPanel panel, String name, String contact) throws Exception {
        setText(field(panel, "nameTextField"), name);
        setText(field(panel, "contTextField"), contact);
        setItem(field(panel, "placeComboBox"), "Local");
    }

    /**
     * Selects the table row whose column 9 holds the detail id, presses Update, and returns the
     * window with the edit panel.
     */
    private static Window editRow(DispatchedViewPanel panel, long detailId) throws Exception {
        select(find(panel, MyTable.class, t -> true), 9, detailId);
        click(button(panel, "Update"));
        return windowWith(DispatchEditPanel.class);
    }

    /**
     * Scans the model on the event dispatch thread for the row whose column 9 equals the detail id
     * and returns that row's cell, or null when no row matches.
     */
    private static Object cell(DispatchedViewPanel panel, long detailId, int column) throws Exception {
        return onEdt(() -> {
            for (int row = 0; row < panel.tableModel.getRowCount(); row++) {
                // Long.valueOf is compared with equals, so the model must hold the id as a Long;
                // an Integer id would never match.
                if (Long.valueOf(detailId).equals(panel.tableModel.getValueAt(row, 9))) {
                    return panel.tableModel.getValueAt(row, column);
                }
            }
            return null;
        });
    }

    /**
     * Finds the item by its text in the popup of the screen's moreAction split button; a missing
     * item fails with the item's text as the message.
     */
    private static void menu(DispatchedViewPanel panel, String item) throws Exception {
        WebSplitButton info = (WebSplitButton) field(panel, "moreAction");
        AbstractButton b = find(info.getPopupMenu(), AbstractButton.class, x -> text(x).equals(item));
        assertNotNull(item, b);
        click(b);
    }

    // customer adds a customer without contact number, as the sales screens save one whose number is left empty
    private static int customer() throws Exception {
        return customer(unique("cu"), 1, 0);
    }

    // detail adds an item of a new product to the sale
    private static long detail(long sale, double quantity) throws Exception {
        String name = unique("pr");
        // A fresh company and product are made for each item, so no two items share a product.
        return detail("salesdetail", sale, product(company(unique("co")), name, name + "c", 1, 50, 100, 100, 18), quantity, 100, 0);
    }

    // dispatched saves a self dispatch of the item
    private static long dispatched(long sale, long detail, double quantity) throws Exception {
        // The order is inserted as a self dispatch with no driver; the id returned by update is
        // used as the order's id.
        long order = update("insert into dispatchrorder (created_by, created_on, self_dispatch, salesorder_id)"
                + " values ('admin', now(), 'Y', ?)", sale);
        update("insert into dispatchdetail (delivered_qty, dispatchrorder_id, salesdetail_id) values (?, ?, ?)", quantity, order, detail);
        return order;
    }
}
