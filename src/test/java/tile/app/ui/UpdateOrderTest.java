package tile.app.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Window;

import org.junit.Test;

public class UpdateOrderTest extends AppTestSupport {

    @Test
    public void aSaleIsPickedItsItemsEditedAndReturnedAndTheUpdateSubmittedWithBills() throws Exception {
        int tile = product(20, 100), glue = product(10, 50);
        long sale = sale("salesorder", customer(), 650, 650, 0);
        long tileRow = detail("salesdetail", sale, tile, 5, 100, 0);
        long glueRow = detail("salesdetail", sale, glue, 3, 50, 0);

        OrderViewPanel panel = open("Update Order", OrderViewPanel.class);
        pick(panel, "Sales Order", sale);
        assertEquals(2, panel.myTable.getRowCount());

        editQuantity(panel, tileRow, "7");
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
        waitFor("the updated sale", () -> Double.valueOf(800).equals(sql("select total_amount from salesorder where id = ?", sale)) ? true : null);
        assertEquals(7.0, (Double) sql("select quantity from salesdetail where id = ?", tileRow), 0.001);
        assertEquals(2.0, (Double) sql("select quantity from salesdetail where id = ?", glueRow), 0.001);
        assertEquals("the returned item is back in stock", 11.0, stock(glue), 0.001);
        assertEquals(18.0, stock(tile), 0.001);
        assertEquals("the added amount is owed", 150.0, (Double) sql("select balance from salesorder where id = ?", sale), 0.001);
    }

    @Test
    public void aLoweredQuantityOfAnEstimateIsBackInStockAtOnceAndCancellingTheUpdateUndoesIt() throws Exception {
        int tile = product(20, 100);
        long estimate = sale("esalesorder", customer(), 400, 400, 0);
        long tileRow = detail("esalesdetail", estimate, tile, 4, 100, 0);

        OrderViewPanel panel = open("Update Order", OrderViewPanel.class);
        pick(panel, "Estimate Order", estimate);
        editQuantity(panel, tileRow, "1");
        assertEquals("a lowered quantity is back in stock at once", 23.0, stock(tile), 0.001);

        clickLater(button(panel, "Cancel"));
        click(popOverButton("Yes"));
        waitFor("the stock put back", () -> Double.valueOf(20).equals(sql("select total_quantity from productname where id = ?", tile)) ? true : null);
        assertEquals("the estimate is unchanged", 4.0, (Double) sql("select quantity from esalesdetail where id = ?", tileRow), 0.001);
    }

    // pick opens the order list of the screen's button and selects the order
    private static void pick(OrderViewPanel panel, String buttonText, long orderId) throws Exception {
        pickOrder(panel, buttonText, orderId);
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
        return (int) product(company(unique("co")), name, name + "c", 1, stock, price, price, 18);
    }

    private static int customer() throws Exception {
        return customer(unique("cu"), 1, 9876543210L);
    }
}
