package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.alee.extended.button.WebSplitButton;

import valbezo.app.component.MyTable;

public class DispatchTest extends AppTestSupport {

    @Test
    public void aSaleIsDispatchedReopenedFromItsHistoryUpdatedShownAndAllItsDispatchesDeleted() throws Exception {
        int customer = customer();
        long sale = sale(customer);
        long tiles = detail(sale, 10), glue = detail(sale, 4);
        DispatchedViewPanel panel = reopen();

        pickSale(panel, sale);
        assertEquals("10.000", cell(panel, tiles, 4));
        Window edit = editRow(panel, tiles);
        setText((JTextComponent) field(find(edit, DispatchEditPanel.class, p -> true), "nowTextField"), "6");
        click(button(edit, "Update"));
        assertEquals("4.000", cell(panel, tiles, 4));
        driver(panel, "Ravi", "9876501234");
        clickLater(button(panel, "Dispatch"));
        closeBill(BillPrintDialog.class);
        clickLater(waitFor("the roll print offer", () -> showingButton("Roll Print?")));
        closeBill(BillRollPrintDialog.class);
        Object order = waitFor("the dispatch order", () -> value("select id from dispatchrorder where salesorder_id = ?", sale));
        assertEquals("Ravi", sql("select drivername from dispatchrorder where id = ?", order));
        assertEquals(9876501234L, ((Number) sql("select contact_no from dispatchrorder where id = ?", order)).longValue());
        assertEquals(6.0, (Double) sql("select sum(delivered_qty) from dispatchdetail where dispatchrorder_id = ?", order), 0.001);
        assertNull("nothing of an item not dispatched now", sql("select id from dispatchdetail where salesdetail_id = ?", glue));

        pickSale(panel, sale);
        reopenDispatch(panel);
        edit = editRow(panel, tiles);
        setText((JTextComponent) field(find(edit, DispatchEditPanel.class, p -> true), "dispatchedTextField"), "8");
        click(button(edit, "Update It"));
        clickLater(button(panel, "Update It"));
        closeBill(BillPrintDialog.class);
        waitFor("the updated dispatch", () -> Double.valueOf(8).equals(value("select delivered_qty from dispatchdetail where dispatchrorder_id = ?", order)) ? true : null);

        menu(panel, "Customer Detail");
        Window info = waitFor("the customer detail", () -> window(w -> find(w, CustomerDisplayPanel.class, p -> true) != null));
        String name = (String) sql("select name from customername where id = ?", customer);
        waitFor("the customer's name", () -> find(info, JTextComponent.class, t -> name.equals(t.getText())));
        click(button(info, "Close"));

        menu(panel, "Sales Detail");
        Window detail = waitFor("the sales detail", () -> window(w -> find(w, SalesDetailViewPanel.class, p -> true) != null));
        assertEquals(2, find(detail, MyTable.class, t -> true).getRowCount());
        clickLater(button(detail, "Print Sales"));
        closeBill(BillPrintDialog.class);
        closeBill(BillRollPrintDialog.class);

        menu(panel, "Delete All Dispatch");
        Window delete = waitFor("the dispatch delete", () -> window(w -> find(w, DispatchDeletePanel.class, p -> true) != null));
        click(button(delete, "Delete"));
        assertNull(sql("select id from dispatchrorder where salesorder_id = ?", sale));
        assertNull(sql("select id from dispatchdetail where dispatchrorder_id = ?", order));
        assertEquals("all of it is pending again", "10.000", cell(panel, tiles, 4));
    }

    @Test
    public void aDispatchNeverExceedsThePendingQuantity() throws Exception {
        long sale = sale(customer());
        long tiles = detail(sale, 10);
        dispatched(sale, tiles, 6);
        DispatchedViewPanel panel = reopen();

        pickSale(panel, sale);
        assertEquals("4.000", cell(panel, tiles, 4));
        assertEquals("6.000", cell(panel, tiles, 6));
        Window edit = editRow(panel, tiles);
        JTextComponent now = (JTextComponent) field(find(edit, DispatchEditPanel.class, p -> true), "nowTextField");
        setText(now, "5");
        assertEquals("more than the pending 4 is refused", "0", now.getText());
        click(button(edit, "Close"));

        click(button(panel, "Dispatch All"));
        assertEquals("4.000", cell(panel, tiles, 5));
        click(button(panel, "Own Dispatchment"));
        clickLater(button(panel, "Dispatch"));
        closeBill(BillPrintDialog.class);
        waitFor("the second dispatch", () -> Double.valueOf(10).equals(value("select sum(d.delivered_qty) from dispatchdetail d"
                + " join salesdetail s on s.id = d.salesdetail_id where s.salesorder_id = ?", sale)) ? true : null);

        pickSale(panel, sale);
        assertEquals("0.000", cell(panel, tiles, 4));
        click(button(panel, "Dispatch All"));
        click(button(panel, "Own Dispatchment"));
        assertTrue(button(panel, "Dispatch").isEnabled());
        click(button(panel, "Dispatch"));
        assertEquals("nothing left to dispatch", 2L, sql("select count(*) from dispatchrorder where salesorder_id = ?", sale));
    }

    @Test
    public void aSelfDispatchReopenedFromTheHistoryCanBeHandedToADriver() throws Exception {
        long sale = sale(customer());
        long tiles = detail(sale, 10);
        long order = dispatched(sale, tiles, 3);
        DispatchedViewPanel panel = reopen();

        pickSale(panel, sale);
        reopenDispatch(panel);
        click(button(panel, "Own Dispatchment"));
        driver(panel, "Kumar", "9876505678");
        clickLater(button(panel, "Update It"));
        closeBill(BillPrintDialog.class);
        waitFor("the driver's dispatch", () -> "N".equals(value("select self_dispatch from dispatchrorder where id = ?", order)) ? true : null);
        assertEquals("Kumar", sql("select drivername from dispatchrorder where id = ?", order));
        assertEquals(9876505678L, ((Number) sql("select contact_no from dispatchrorder where id = ?", order)).longValue());
        assertEquals(1, ((Number) sql("select placename_id from dispatchrorder where id = ?", order)).intValue());
    }

    // pickSale selects the sale through the screen's Sales Order list
    private static void pickSale(DispatchedViewPanel panel, long sale) throws Exception {
        click(button(panel, "Sales Order"));
        Window list = waitFor("the sales order list", () -> window(w -> find(w, OrderExistPanel.class, p -> true) != null));
        select(find(list, MyTable.class, t -> true), 0, sale);
        click(button(list, "Select"));
        waitFor("the sale's items", () -> panel.tableModel.getRowCount() > 0 && !list.isShowing() ? true : null);
    }

    // reopenDispatch picks the sale's only dispatch order from its history
    private static void reopenDispatch(DispatchedViewPanel panel) throws Exception {
        click(button(panel, "Dispatch Order"));
        Window history = waitFor("the dispatch history", () -> window(w -> find(w, DispatchOrderExistPanel.class, p -> true) != null));
        JTable table = find(history, MyTable.class, t -> true);
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        click(button(history, "Select"));
        waitFor("the dispatch to update", () -> find(panel, AbstractButton.class, b -> text(b).equals("Update It")));
    }

    // driver fills the driver's name, contact number and place
    private static void driver(DispatchedViewPanel panel, String name, String contact) throws Exception {
        setText((JTextComponent) field(panel, "nameTextField"), name);
        setText((JTextComponent) field(panel, "contTextField"), contact);
        onEdt(() -> {
            ((JComboBox<?>) field(panel, "placeComboBox")).setSelectedItem("Local");
            return null;
        });
    }

    private static Window editRow(DispatchedViewPanel panel, long detailId) throws Exception {
        select(find(panel, MyTable.class, t -> true), 9, detailId);
        click(button(panel, "Update"));
        return waitFor("the dispatch item pop-over", () -> window(w -> find(w, DispatchEditPanel.class, p -> true) != null));
    }

    private static Object cell(DispatchedViewPanel panel, long detailId, int column) throws Exception {
        return onEdt(() -> {
            for (int row = 0; row < panel.tableModel.getRowCount(); row++) {
                if (Long.valueOf(detailId).equals(panel.tableModel.getValueAt(row, 9))) {
                    return panel.tableModel.getValueAt(row, column);
                }
            }
            return null;
        });
    }

    private static void menu(DispatchedViewPanel panel, String item) throws Exception {
        WebSplitButton info = (WebSplitButton) field(panel, "moreAction");
        AbstractButton b = find(info.getPopupMenu(), AbstractButton.class, x -> text(x).equals(item));
        assertNotNull(item, b);
        click(b);
    }

    private static AbstractButton showingButton(String text) {
        for (Window w : Window.getWindows()) {
            AbstractButton b = find(w, AbstractButton.class, x -> text(x).equals(text) && x.isShowing());
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static void closeBill(Class<? extends BillPrintDialog> type) throws Exception {
        Window bill = waitFor(type.getSimpleName(), () -> window(w -> w.getClass() == type));
        click(button(bill, "Close"));
    }

    // reopen goes home first, so that the screen is built anew as the toolbar builds it
    private static DispatchedViewPanel reopen() throws Exception {
        clickLater(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Home"));
        waitFor("the home page", () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, DispatchedViewPanel.class, Component::isShowing) == null ? true : null);
        return open("Dispatch", DispatchedViewPanel.class);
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

    // customer adds a customer without contact number, as the sales screens save one whose number is left empty
    private static int customer() throws Exception {
        return (int) update("insert into customername (name, address, about_cust, regular, placename_id, created_by, created_on)"
                + " values (?, 'Main Road', '', 'N', 1, 'admin', now())", unique("cu"));
    }

    private static long sale(int customer) throws Exception {
        return update("insert into salesorder (adjusted, balance, delivery_date, gst, guided_by, order_date, paid, reduction,"
                + " shop_paid, total_amount, whole, customername_id, guide_id, paymenttype_id, stockadmin_id)"
                + " values ('F', 0, curdate(), 0, 'admin', now(), 1000, 0, 0, 1000, 'F', ?, 1, 1, 1)", customer);
    }

    // detail adds an item of a new product to the sale
    private static long detail(long sale, double quantity) throws Exception {
        long company = update("insert into companyname (name, created_by, created_on) values (?, 'admin', now())", unique("co"));
        String name = unique("pr");
        long product = update("insert into productname (product_name, product_code, companyname_id, measuretype_id, total_quantity,"
                + " price_per_quantity, retail_price, wholesale_price, discount, gst, created_by, created_on)"
                + " values (?, ?, ?, 1, 50, 100, 100, 100, 0, 18, 'admin', now())", name, name + "c", company);
        return update("insert into salesdetail (discount, gst, quantity, selling_cost, serial_no, short_desc, productname_id, salesorder_id)"
                + " values (0, 18, ?, 100, 0, '', ?, ?)", quantity, product, sale);
    }

    // dispatched saves a self dispatch of the item
    private static long dispatched(long sale, long detail, double quantity) throws Exception {
        long order = update("insert into dispatchrorder (created_by, created_on, self_dispatch, salesorder_id)"
                + " values ('admin', now(), 'Y', ?)", sale);
        update("insert into dispatchdetail (delivered_qty, dispatchrorder_id, salesdetail_id) values (?, ?, ?)", quantity, order, detail);
        return order;
    }
}
