/*
 * Tests the Sales Cart catalogue: the text filter and the company filter narrow the product cards,
 * a quantity is added to the shared cart, and the cart passes its items to the Sales Order screen,
 * which takes them from stock. The cart lives in the static TilesAppHomeFrame.CART_ITEMS, so the
 * first test clears it before anything is added. cards and cartButton find product cards through
 * their "Add to Cart" buttons, whose component name is the product id.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;

import org.japura.gui.CheckComboBox;
import org.japura.gui.model.ListCheckModel;
import org.junit.Test;

import valbezo.app.component.MyWebTextField;
import valbezo.app.validator.JNumberEntryField;

public class SalesCartTest extends AppTestSupport {

    @Test
    public void aFilteredProductGoesIntoTheCartAndOnToTheSalesOrder() throws Exception {
        String company = unique("CartComp");
        long compId = company(company);
        String wanted = unique("CartTile");
        long wantedId = product(wanted, compId, 10);
        product(unique("CartOther"), compId, 10);
        // The static cart is shared across tests, so it is emptied here; otherwise other items
        // would also reach the sales order, whose single row is asserted below.
        TilesAppHomeFrame.CART_ITEMS.clear();

        SalesCartPanel cart = open("Sales Cart", SalesCartPanel.class);
        MyWebTextField filter = find(cart, MyWebTextField.class, f -> true);
        edt(() -> {
            filter.setText(wanted);
            // A key-release event follows setText so the filter reacts as it does to typing.
            filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_E, 'e'));
        });
        idle();
        // cards gives ids as strings, so the expected id is turned into a string too.
        assertEquals("only the product that matches", List.of(wantedId + ""), cards(cart));

        AbstractButton add = cartButton(cart, wantedId);
        JNumberEntryField<?> qty = find(add.getParent().getParent(), JNumberEntryField.class, f -> true);
        setText(qty, "3");
        click(add);
        // The cart is keyed by the product id as an int, and index 1 of the stored array holds the
        // quantity.
        assertEquals(3d, TilesAppHomeFrame.CART_ITEMS.get((int) wantedId)[1]);
        // After one product is added, the cart button shows the item count "1".
        AbstractButton cartCount = button(cart, "1");
        update("update productname set total_quantity = 6 where id = ?", wantedId); // a sale elsewhere takes 4 meanwhile

        click(cartCount);
        click(popOverButton("Goto Purchase"));
        SalesOrderViewPanel sale = waitFor("the Sales Order screen", () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME,
                SalesOrderViewPanel.class, p -> p.isShowing()));
        // The sales order is filled after the screen appears, so the test waits until the cart's
        // product has a row.
        waitFor("the cart's row", () -> rowOf(sale.myTable, wanted) >= 0 ? true : null);
        assertEquals(1, sale.myTable.getModel().getRowCount());
        // Column 3 of the sales table holds the quantity, which is the 3 taken from the cart.
        assertEquals(3d, sale.myTable.getModel().getValueAt(rowOf(sale.myTable, wanted), 3));
        // Stock was set to 6 above and the cart holds 3, so the stock must reach 6 - 3 = 3. The
        // lambda gives null, and so keeps waiting, while the stock is still 6.
        assertEquals("the stock now less the cart", 3d, waitFor("the stock taken", () -> stock(wantedId) != 6 ? stock(wantedId) : null), 0.0001);
    }

    @Test
    public void theCompanyFilterShowsItsProductsAndAnEmptyStockCannotBeAdded() throws Exception {
        String company = unique("EmptyComp");
        long compId = company(company);
        long inStock = product(unique("Full"), compId, 5);
        long empty = product(unique("Empty"), compId, 0);
        // A product of another company, which must stay hidden when only the first company is
        // checked.
        product(unique("Elsewhere"), company(unique("OtherComp")), 5);

        SalesCartPanel cart = open("Sales Cart", SalesCartPanel.class);
        CheckComboBox companies = find(cart, CheckComboBox.class, c -> true);
        edt(() -> {
            ListCheckModel model = companies.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                // Only the entry equal to the new company's name is checked.
                if (company.equals(model.getElementAt(i))) {
                    model.addCheck(model.getElementAt(i));
                }
            }
        });
        idle();
        List<String> shown = cards(cart);
        assertEquals(2, shown.size());
        // The company has two products, one in stock and one empty, and both are shown.
        assertTrue(shown.contains(inStock + "") && shown.contains(empty + ""));
        assertTrue(cartButton(cart, inStock).isEnabled());
        // The product with a stock of 5 can be added; the one with a stock of 0 has its button
        // disabled.
        assertFalse("no sale of an empty stock", cartButton(cart, empty).isEnabled());
    }

    private static long product(String name, long compId, double stock) throws Exception {
        // The name plus "C" serves as the product's code, and the other values are fixed, so only
        // the stock varies between products.
        return product(compId, name, name + "C", 1, stock, 50, 45, 0);
    }

    // cards gives the product ids of the catalogue's "Add to Cart" buttons (each button is named by its product id)
    private static List<String> cards(SalesCartPanel cart) throws Exception {
        // The buttons are searched on the event thread, and the list of names is given back to the
        // caller.
        return onEdt(() -> findAll(cart, AbstractButton.class).stream()
                .filter(b -> text(b).equals("Add to Cart")).map(b -> b.getName()).collect(Collectors.toList()));
    }

    private static AbstractButton cartButton(Container cart, long productId) {
        // The product id is compared as a string with the button's name.
        AbstractButton b = find(cart, AbstractButton.class, x -> text(x).equals("Add to Cart") && (productId + "").equals(x.getName()));
        assertNotNull("the card of product " + productId, b);
        return b;
    }
}
