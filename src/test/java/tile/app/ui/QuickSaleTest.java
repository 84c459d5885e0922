/*
 * Drives the Quick Sales screen, whose rows are GroupPanels reached by fixed component positions.
 * The first test sells two products to the walk-in customer by UPI and checks the bill, the stored
 * order and the stock, then prints and saves an estimation. The second checks the refusals for
 * ordering above the stock and for leaving the walk-in customer a balance, and the third changes
 * stock from a row's edit button. The item helper fills a row by product code and waits for its
 * name and total before the next step.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.alee.extended.panel.GroupPanel;

import org.junit.Test;

import valbezo.app.validator.JNumberEntryField;

public class QuickSaleTest extends AppTestSupport {

    @Test
    public void aQuickSaleToTheWalkInCustomerTakesTheStockAndAnEstimationIsSaved() throws Exception {
        String name = unique("qs");
        long company = company(name);
        // Both products cost 50, with stock 20 and 10, so selling 3 and 2 gives 3 x 50 + 2 x 50 =
        // 250 and leaves 17 and 8.
        long tileA = product(company, name + "A", name + "AC", 1, 20, 50, 45, 18);
        long tileB = product(company, name + "B", name + "BC", 1, 10, 50, 45, 18);
        QuickSalePanel screen = open("Quick Sales", QuickSalePanel.class);
        item(screen, 0, name + "AC", "3");
        item(screen, 1, name + "BC", "2");
        // The size check below expects two rows to remain after this delete, the two filled ones.
        click(button(screen, "Delete Last Row"));
        assertEquals(2, screen.rowGrps.size());
        click(button(screen, "Is Walk-in-Customer?"));
        choose(screen, "UPI");
        clickLater(button(screen, "Submit Order"));
        clickLater(popOverButton("Yes"));
        String bill = closeBill(false);
        // The bill text must name the walk-in customer and the second product.
        assertTrue(bill, bill.contains("Walk-in-Customer") && bill.contains(name + "B"));
        closeBill(true);
        screen = rebuilt(screen);

        Object sale = sql("select max(salesorder_id) from salesdetail where productname_id = ?", tileA);
        // The walk-in customer is expected as customer 0 and the UPI choice as payment type 4; the
        // full 250 is paid, leaving no balance.
        assertEquals(0, ((Number) sql("select customername_id from salesorder where id = ?", sale)).intValue());
        assertEquals(4, ((Number) sql("select paymenttype_id from salesorder where id = ?", sale)).intValue());
        assertEquals(250.0, (Double) sql("select total_amount from salesorder where id = ?", sale), 0.001);
        assertEquals(250.0, (Double) sql("select paid from salesorder where id = ?", sale), 0.001);
        assertEquals(0.0, (Double) sql("select balance from salesorder where id = ?", sale), 0.001);
        assertEquals(2, ((Number) sql("select count(*) from salesdetail where salesorder_id = ?", sale)).intValue());
        assertEquals(17.0, stock(tileA), 0.001);
        assertEquals(8.0, stock(tileB), 0.001);

        // estimation: print it, then save it
        item(screen, 0, name + "AC", "4");
        click(button(screen, "Delete Last Row"));
        click(button(screen, "Is Walk-in-Customer?"));
        AbstractButton print = button(screen, "Estimation");
        clickLater(print);
        // The printed estimation is expected to contain "######" in its text.
        assertTrue(closeBill(false).contains("######"));
        closeBill(true);
        // The component next to the Estimation button inside its parent is taken as the button
        // that saves the estimation.
        clickLater((AbstractButton) print.getParent().getComponent(1));
        clickLater(popOverButton("Yes"));
        closeBill(false);
        closeBill(true);
        rebuilt(screen);
        Object estimate = sql("select max(esalesorder_id) from esalesdetail where productname_id = ?", tileA);
        assertNotNull(estimate);
        // One row of 4 at a price of 50 gives the stored estimation total of 200.
        assertEquals(4.0, (Double) sql("select quantity from esalesdetail where esalesorder_id = ?", estimate), 0.001);
        assertEquals(200.0, (Double) sql("select total_amount from esalesorder where id = ?", estimate), 0.001);
    }

    @Test
    public void aSaleAboveTheStockOrLeavingTheWalkInCustomerABalanceIsRefused() throws Exception {
        String name = unique("qr");
        long company = company(name);
        long tile = product(company, name, name + "C", 1, 2, 50, 45, 18);
        QuickSalePanel screen = open("Quick Sales", QuickSalePanel.class);
        item(screen, 0, name + "C", "5");
        click(button(screen, "Delete Last Row"));
        click(button(screen, "Is Walk-in-Customer?"));
        click(button(screen, "Submit Order"));
        // Stock is 2 and the order is 5, so the message names the stock, 2.0.
        waitFor("the stock message", () -> message("Order value should not exceed 2.0 !"));

        // the whole stock passes the stock check: the unpaid walk-in balance is what refuses it now
        item(screen, 0, name + "C", "2");
        click(button(screen, "Pay Rs"));
        click(button(screen, "Submit Order"));
        waitFor("the balance message", () -> message("Balance is not allowed to walk-in-customer"));
        idle();
        // No Yes confirmation is showing, so the refused sale stopped before it was confirmed.
        assertNull(window(w -> find(w, AbstractButton.class, b -> text(b).equals("Yes") && b.isShowing()) != null));
        assertNull(sql("select max(salesorder_id) from salesdetail where productname_id = ?", tile));
        // No sale row exists for the product and its stock is still the seeded 2.
        assertEquals(2.0, stock(tile), 0.001);
    }

    @Test
    public void aStockUpdatedFromARowKeepsTheOrderedQuantity() throws Exception {
        String name = unique("qu");
        long tile = product(company(name), name, name + "C", 1, 2, 50, 45, 18);
        QuickSalePanel screen = open("Quick Sales", QuickSalePanel.class);
        item(screen, 0, name + "C", "5");
        // The panel's pEdit list is read by name; its first button opens the stock pop-over for
        // row 0.
        click(QuickSaleTest.<List<AbstractButton>>field(screen, "pEdit").get(0));
        AbstractButton change = popOverButton("Change");
        setText(find(SwingUtilities.getWindowAncestor(change), JNumberEntryField.class, f -> true), "30");
        click(change);
        assertEquals(30.0, stock(tile), 0.001);
        // Component 3 of the row is the quantity field, and changing the stock to 30 must leave
        // the typed 5 in it.
        assertEquals("5", ((JTextField) screen.rowGrps.get(0).getComponent(3)).getText());
    }

    // item types a product code into a row and its ordered quantity
    private static void item(QuickSalePanel screen, int row, String code, String qty) throws Exception {
        GroupPanel rowPanel = screen.rowGrps.get(row);
        // In the row's first component, the second child holds the code field at index 0 and the
        // name field at index 1.
        JTextField codeField = (JTextField) ((Container) ((Container) rowPanel.getComponent(0)).getComponent(1)).getComponent(0);
        JTextField nameField = (JTextField) ((Container) ((Container) rowPanel.getComponent(0)).getComponent(1)).getComponent(1);
        setText(codeField, code);
        // the code fills the name, whose own listener fills the row once more: wait for both
        waitFor("the product of row " + row, () -> !nameField.getText().isEmpty()
                && nameField.getText().equals(field(screen, "lastName")) ? true : null);
        setText((JTextField) rowPanel.getComponent(3), qty);
        idle();
        // Component 7 is the row total, which stays "0.00" until the price and the quantity give
        // an amount.
        waitFor("the row total", () -> ((JTextField) rowPanel.getComponent(7)).getText().equals("0.00") ? null : true);
        idle();
    }

    // message returns true while the program shows the short message at a field
    private static Boolean message(String text) {
        // Gives null rather than false while the label is not showing, the same form that the
        // other waits return.
        return find(TilesAppHomeFrame.STOCK_HOME_FRAME, JLabel.class, l -> text.equals(l.getText()) && l.isShowing()) != null ? true : null;
    }
}
