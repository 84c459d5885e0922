/*
 * Seeds two companies that share one product name, plus a second product, then checks the Product
 * Search screen. A partial search lists the distinct names as toggle buttons together with their
 * count, and Show All clears the search. Clicking a name's toggle opens a pop-over that lists each
 * company stocking that name, with its quantity.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.alee.extended.breadcrumb.WebBreadcrumbToggleButton;

import valbezo.app.component.MyTable;

public class ProductSearchTest extends AppTestSupport {

    @Test
    public void searchFindsTheNamesAndANameShowsEveryCompanyThatHasIt() throws Exception {
        String base = unique("Slate");
        long first = company(base + "Co1");
        long second = company(base + "Co2");
        // The same name under two companies, with stock 4 and 9, is listed once in the search but
        // twice in the company pop-over.
        product(first, base + "A", base + "c1", 1, 4, 50, 0, 18);
        product(second, base + "A", base + "c2", 1, 9, 50, 0, 18);
        product(first, base + "B", base + "c3", 1, 1, 50, 0, 18);
        ProductSearchPanel screen = open("Product Search", ProductSearchPanel.class);

        JTextComponent search = find(screen, JTextComponent.class, t -> t.isShowing());
        // Dropping the first two characters turns the term into a middle part of the names, so the
        // search must match inside them.
        setText(search, base.substring(2));
        // A key release is dispatched on the event thread after the text is set, for a search that
        // runs on typed keys.
        edt(() -> search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_E, 'e')));
        assertEquals(base + "A, " + base + "B", names(screen));
        assertTrue(find(screen, JLabel.class, l -> "Product search count : 2".equals(l.getText())) != null);

        click(button(screen, "Show All"));
        // contains is used rather than equals because Show All also lists products left by other
        // tests.
        assertTrue(names(screen).contains(base + "A, " + base + "B"));
        assertEquals("", search.getText());

        click(find(screen, WebBreadcrumbToggleButton.class, b -> b.getText().equals(base + "A")));
        MyTable companies = popOverTable(CompanyShowPanel.class);
        assertEquals(2, companies.getRowCount());
        // Column 2 is expected to hold each company's stock of the shared name, 4.0 and 9.0 as
        // seeded.
        assertEquals(4.0, (Double) companies.getModel().getValueAt(row(companies, 0, base + "Co1"), 2), 0.0001);
        assertEquals(9.0, (Double) companies.getModel().getValueAt(row(companies, 0, base + "Co2"), 2), 0.0001);
    }

    // names lists the product names shown as toggles, in their order
    private static String names(ProductSearchPanel screen) throws Exception {
        // The toggle texts are read on the event dispatch thread, where Swing component state is
        // meant to be read.
        return onEdt(() -> {
            List<String> names = findAll(screen, WebBreadcrumbToggleButton.class).stream()
                    .map(AbstractButton::getText).collect(Collectors.toList());
            return String.join(", ", names);
        });
    }
}
