/*
 * Tests the Update Order screen on saved sales and estimates. A test picks an order and deletes,
 * changes or returns its lines, then either submits the update or cancels it. It checks the table,
 * the detail rows, the totals and the stock. Stock moves as soon as a line changes: an added
 * quantity is taken, and a lowered, deleted or returned quantity is put back. Cancelling the
 * update undoes these stock changes, and submitting saves the new quantities and totals. pick and
 * editQuantity are the shared steps, and product and customer seed the rows each test needs.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Window;

import org.junit.Test;

public class UpdateOrderTest extends AppTestSupport {

    @Test
    public void aSaleIsPickedItsItemsEditedAndReturnedAndTheUpdateSubmittedWithBills() throws Exception {
        // Stock 20 at a price of 100, and stock 10 at a price of 50.
        int tile = product(20, 100), glue = product(10, 50);
        // A sale of 650 fully paid, which matches 5 x 100 + 3 x 50.
        long sale = sale("salesorder", customer(), 650, 650, 0);
        long tileRow = detail("salesdetail", sale, tile, 5, 100, 0);
        long glueRow = detail("salesdetail", sale, glue, 3, 50, 0);
        int parking = product(10, 40);
        // A third line of 6 at 40, which is not counted in the sale's total.
        long parkingRow = detail("salesdetail", sale, parking, 6, 40, 0);
        update("update salesorder set paymenttype_id = 2 where id = ?", sale);

        OrderViewPanel panel = open("Update Order", OrderViewPanel.class);
        pick(panel, "Sales Order", sale);
        assertEquals(3, panel.myTable.getRowCount());

        // Picks the parking line by its detail id.
        select(panel.myTable, 9, parkingRow);
        click(button(panel, "Delete"));
        click(button(windowWith(OrderDeletePanel.class), "Delete"));
        // Deleting the line returns its 6 units: 10 + 6 = 16.
        assertEquals("a deleted item's quantity is back in stock", 16.0, stock(parking), 0.001);

        editQuantity(panel, tileRow, "7");
        // Raising the quantity from 5 to 7 takes only the extra 2: 20 - 2 = 18.
        assertEquals("an added quantity leaves the stock at once", 18.0, stock(tile), 0.001);

        select(panel.myTable, 9, glueRow);
        click(button(panel, "Return"));
        Window ret = windowWith(OrderReturnPanel.class);
        setText(field(find(ret, OrderReturnPanel.class, p -> true), "returnTextField"), "1");
        click(button(ret, "Return It"));

        click(button(panel, "Submit Order"));
        clickLater(popOverButton("Yes"));
        closeBill(false);
        closeBill(true);
        // The new total is 7 x 100 + 2 x 50 = 800; the test waits for it before checking the rest.
        waitFor("the updated sale", () -> Double.valueOf(800).equals(sql("select total_amount from salesorder where id = ?", sale)) ? true : null);
        assertEquals(7.0, (Double) sql("select quantity from salesdetail where id = ?", tileRow), 0.001);
        assertEquals(2.0, (Double) sql("select quantity from salesdetail where id = ?", glueRow), 0.001);
        assertEquals("the returned item is back in stock", 11.0, stock(glue), 0.001);
        assertEquals(18.0, stock(tile), 0.001);
        // The total grew from 650 to 800 with 650 paid, so 150 is owed.
        assertEquals("the added amount is owed", 150.0, (Double) sql("select balance from salesorder where id = ?", sale), 0.001);
        assertEquals("the deleted item left the order", null, sql("select id from salesdetail where id = ?", parkingRow));
        assertEquals(16.0, stock(parking), 0.001);
        assertEquals("the payment type is kept", 2, ((Number) sql("select paymenttype_id from salesorder where id = ?", sale)).intValue());
    }

    @Test
    public void aReturnTakesTheLinesGstAndDiscountAndWholeSaleTakesAZeroWholesalePrice() throws Exception {
        int basin = (int) product(company(unique("co")), unique("wb"), unique("wbc"), 1, 20, 200, 0, 12);
        long sale = sale("salesorder", customer(), 900, 900, 0);
        // 5 units at 200 with a discount of 20 on each.
        long basinRow = detail("salesdetail", sale, basin, 5, 200, 20);
        update("update salesdetail set gst = 12 where id = ?", basinRow);

        OrderViewPanel panel = open("Update Order", OrderViewPanel.class);
        pick(panel, "Sales Order", sale);
        select(panel.myTable, 9, basinRow);
        click(button(panel, "Return"));
        Window ret = windowWith(OrderReturnPanel.class);
        setText(field(find(ret, OrderReturnPanel.class, p -> true), "returnTextField"), "1");
        click(button(ret, "Return It"));
        // Column 12 holds the GST. After returning 1 of 5, it is 12 % of (200 - 20) x 4 = 720,
        // which gives 86.4.
        assertEquals("12 % of 180 x 4", 86.4, (Double) panel.myTable.getModel().getValueAt(0, 12), 0.001);

        click(field(panel, "wholeCheckBox"));
        // The product's wholesale price is 0, so column 5 shows 0 once wholesale is ticked.
        assertEquals("no wholesale discount", 0.0, (Double) panel.myTable.getModel().getValueAt(0, 5), 0.001);
        click(button(panel, "Submit Order"));
        clickLater(popOverButton("Yes"));
        closeBill(false);
        closeBill(true);
        waitFor("the whole sale saved", () -> "Y".equals(sql("select whole from salesorder where id = ?", sale)) ? true : null);
        assertEquals(4.0, (Double) sql("select quantity from salesdetail where id = ?", basinRow), 0.001);
    }

    @Test
    public void aLoweredOrDeletedItemOfAnEstimateIsBackInStockAtOnceAndCancellingTheUpdateUndoesIt() throws Exception {
        int tile = product(20, 100);
        // The estimate's total is 400, which matches 4 x 100 + 2 x 50.
        long estimate = sale("esalesorder", customer(), 400, 400, 0);
        long tileRow = detail("esalesdetail", estimate, tile, 4, 100, 0);
        int glue = product(10, 50);
        long glueRow = detail("esalesdetail", estimate, glue, 2, 50, 0);

        OrderViewPanel panel = open("Update Order", OrderViewPanel.class);
        pick(panel, "Estimate Order", estimate);
        editQuantity(panel, tileRow, "1");
        // Lowering the quantity from 4 to 1 returns 3 units: 20 + 3 = 23.
        assertEquals("a lowered quantity is back in stock at once", 23.0, stock(tile), 0.001);
        select(panel.myTable, 9, glueRow);
        click(button(panel, "Delete"));
        click(button(windowWith(OrderDeletePanel.class), "Delete"));
        // Deleting the line returns its 2 units: 10 + 2 = 12.
        assertEquals("a deleted item is back in stock at once", 12.0, stock(glue), 0.001);

        clickLater(button(panel, "Cancel"));
        click(popOverButton("Yes"));
        // Cancelling puts both stocks back to their starting values, 20 and 10, and the estimate's
        // rows stay as they were.
        waitFor("the stock put back", () -> Double.valueOf(20).equals(sql("select total_quantity from productname where id = ?", tile)) ? true : null);
        assertEquals(10.0, stock(glue), 0.001);
        assertEquals("the estimate is unchanged", 4.0, (Double) sql("select quantity from esalesdetail where id = ?", tileRow), 0.001);
        assertEquals(2.0, (Double) sql("select quantity from esalesdetail where id = ?", glueRow), 0.001);
    }

    // pick opens the order list of the screen's button and selects the order
    private static void pick(OrderViewPanel panel, String buttonText, long orderId) throws Exception {
        pickOrder(panel, buttonText, orderId);
        // The items load after the order is picked, so the test waits for the first row.
        waitFor("the order's items", () -> panel.myTable.getRowCount() > 0 ? true : null);
    }

    // editQuantity changes the ordered quantity of an item through the Update pop-over
    private static void editQuantity(OrderViewPanel panel, long detailId, String quantity) throws Exception {
        select(panel.myTable, 9, detailId);
        click(button(panel, "Update"));
        Window pop = windowWith(OrderEditPanel.class);
        OrderEditPanel edit = find(pop, OrderEditPanel.class, p -> true);
        // the product fields look the product up after a short delay
        waitFor("the product looked up", () -> field(edit, "lastName") != null && !"".equals(field(edit, "lastCode")) ? true : null);
        setText(field(edit, "orderTextField"), quantity);
        click(button(pop, "Update"));
    }

    private static int product(double stock, double price) throws Exception {
        String name = unique("pr");
        // The price is passed twice, once as each of two price values, with 18 % GST.
        return (int) product(company(unique("co")), name, name + "c", 1, stock, price, price, 18);
    }

    private static int customer() throws Exception {
        // Every customer made here is in place 1 and has the same contact number.
        return customer(unique("cu"), 1, 9876543210L);
    }
}
