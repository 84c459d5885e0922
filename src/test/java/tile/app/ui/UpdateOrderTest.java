package tile.app.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import valbezo.app.component.MyTable;

public class UpdateOrderTest extends AppTestSupport {

    @Test
    public void aSaleIsPickedItsItemsEditedAndReturnedAndTheUpdateSubmittedWithBills() throws Exception {
        int tile = product(20, 100), glue = product(10, 50);
        long sale = order("salesorder", customer(), 650);
        long tileRow = detail("salesdetail", "salesorder_id", sale, tile, 5, 100);
        long glueRow = detail("salesdetail", "salesorder_id", sale, glue, 3, 50);

        OrderViewPanel panel = reopen("Update Order", OrderViewPanel.class);
        pick(panel, "Sales Order", sale);
        assertEquals(2, panel.myTable.getRowCount());

        editQuantity(panel, tileRow, "7");
        assertEquals("an added quantity leaves the stock at once", 18.0, stock(tile), 0.001);

        select(panel.myTable, 9, glueRow);
        click(button(panel, "Return"));
        Window ret = waitFor("the return pop-over", () -> window(w -> find(w, OrderReturnPanel.class, p -> true) != null));
        setText((JTextComponent) field(find(ret, OrderReturnPanel.class, p -> true), "returnTextField"), "1");
        click(button(ret, "Return It"));

        click(button(panel, "Submit Order"));
        clickLater(popOverButton("Yes"));
        closeBill(BillPrintDialog.class);
        closeBill(BillRollPrintDialog.class);
        waitFor("the updated sale", () -> Double.valueOf(800).equals(value("select total_amount from salesorder where id = ?", sale)) ? true : null);
        assertEquals(7.0, (Double) sql("select quantity from salesdetail where id = ?", tileRow), 0.001);
        assertEquals(2.0, (Double) sql("select quantity from salesdetail where id = ?", glueRow), 0.001);
        assertEquals("the returned item is back in stock", 11.0, stock(glue), 0.001);
        assertEquals(18.0, stock(tile), 0.001);
        assertEquals("the added amount is owed", 150.0, (Double) sql("select balance from salesorder where id = ?", sale), 0.001);
    }

    @Test
    public void aLoweredQuantityOfAnEstimateIsBackInStockAtOnceAndCancellingTheUpdateUndoesIt() throws Exception {
        int tile = product(20, 100);
        long estimate = order("esalesorder", customer(), 400);
        long tileRow = detail("esalesdetail", "esalesorder_id", estimate, tile, 4, 100);

        OrderViewPanel panel = reopen("Update Order", OrderViewPanel.class);
        pick(panel, "Estimate Order", estimate);
        editQuantity(panel, tileRow, "1");
        assertEquals("a lowered quantity is back in stock at once", 23.0, stock(tile), 0.001);

        clickLater(button(panel, "Cancel"));
        click(popOverButton("Yes"));
        waitFor("the stock put back", () -> Double.valueOf(20).equals(value("select total_quantity from productname where id = ?", tile)) ? true : null);
        assertEquals("the estimate is unchanged", 4.0, (Double) sql("select quantity from esalesdetail where id = ?", tileRow), 0.001);
    }

    // pick opens the order list of the screen's button and selects the order
    private static void pick(OrderViewPanel panel, String buttonText, long orderId) throws Exception {
        click(button(panel, buttonText));
        Window list = waitFor("the order list", () -> window(w -> find(w, OrderExistPanel.class, p -> true) != null));
        select(find(list, MyTable.class, t -> true), 0, orderId);
        click(button(list, "Select"));
        waitFor("the order's items", () -> panel.myTable.getRowCount() > 0 ? true : null);
    }

    // editQuantity changes the ordered quantity of an item through the Update pop-over
    private static void editQuantity(OrderViewPanel panel, long detailId, String quantity) throws Exception {
        select(panel.myTable, 9, detailId);
        click(button(panel, "Update"));
        Window pop = waitFor("the item pop-over", () -> window(w -> find(w, OrderEditPanel.class, p -> true) != null));
        OrderEditPanel edit = find(pop, OrderEditPanel.class, p -> true);
        // the product fields look the product up after a short delay
        waitFor("the product looked up", () -> field(edit, "lastName") != null && !"".equals(field(edit, "lastCode")) ? true : null);
        setText((JTextComponent) field(edit, "orderTextField"), quantity);
        click(button(pop, "Update"));
    }

    private static void closeBill(Class<? extends BillPrintDialog> type) throws Exception {
        Window bill = waitFor(type.getSimpleName(), () -> window(w -> w.getClass() == type));
        click(button(bill, "Close"));
    }

    // reopen goes home first, so that the screen is built anew as the toolbar builds it
    private static <T extends Component> T reopen(String buttonText, Class<T> screen) throws Exception {
        clickLater(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Home"));
        waitFor("the home page", () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, screen, Component::isShowing) == null ? true : null);
        return open(buttonText, screen);
    }

    private static void select(JTable table, int column, Object value) throws Exception {
        onEdt(() -> {
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                if (value.equals(table.getModel().getValueAt(row, column))) {
                    int view = table.convertRowIndexToView(row);
                    table.setRowSelectionInterval(view, view);
                }
            }
            return null;
        });
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Object value(String query, Object... args) {
        try {
            return sql(query, args);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static double stock(int productId) throws Exception {
        return (Double) sql("select total_quantity from productname where id = ?", productId);
    }

    private static int product(double stock, double price) throws Exception {
        long company = update("insert into companyname (name, created_by, created_on) values (?, 'admin', now())", unique("co"));
        String name = unique("pr");
        return (int) update("insert into productname (product_name, product_code, companyname_id, measuretype_id, total_quantity,"
                + " price_per_quantity, retail_price, wholesale_price, discount, gst, created_by, created_on)"
                + " values (?, ?, ?, 1, ?, ?, ?, ?, 0, 18, 'admin', now())", name, name + "c", company, stock, price, price, price);
    }

    private static int customer() throws Exception {
        return (int) update("insert into customername (name, contact_no, address, about_cust, regular, placename_id, created_by, created_on)"
                + " values (?, 9876543210, 'Main Road', '', 'R', 1, 'admin', now())", unique("cu"));
    }

    private static long order(String table, int customer, double amount) throws Exception {
        return update("insert into " + table + " (adjusted, balance, delivery_date, gst, guided_by, order_date, paid, reduction,"
                + " shop_paid, total_amount, whole, customername_id, guide_id, paymenttype_id, stockadmin_id)"
                + " values ('F', 0, curdate(), 0, 'admin', now(), ?, 0, 0, ?, 'F', ?, 1, 1, 1)", amount, amount, customer);
    }

    private static long detail(String table, String orderColumn, long order, int product, double quantity, double price) throws Exception {
        return update("insert into " + table + " (discount, gst, quantity, selling_cost, serial_no, short_desc, productname_id, " + orderColumn + ")"
                + " values (0, 18, ?, ?, 0, '', ?, ?)", quantity, price, product, order);
    }
}
