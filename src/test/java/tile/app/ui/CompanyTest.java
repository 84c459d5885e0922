/*
 * Drives the Company screen through its Swing controls and checks each result against the database
 * with sql queries, using helpers from AppTestSupport. The first test seeds a company with one
 * product, then adds, renames, inspects and deletes a second company through pop-over forms,
 * reusing the id read back after the insert. The second test checks that a name differing only in
 * spaces and case is refused, and that a company still holding a product survives a delete
 * request.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import tile.app.pgms.ExceptionDialog;
import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebCheckBox;

public class CompanyTest extends AppTestSupport {

    @Test
    public void companyIsAddedRenamedShowsItsProductsAndStockAndIsDeleted() throws Exception {
        String stocked = unique("Stocked");
        long stockedId = company(stocked);
        String tile = unique("Tile");
        product(stockedId, tile, tile, 2, 12.5, 50, 0, 18);
        CompanyViewPanel screen = open("Company", CompanyViewPanel.class);
        MyTable table = find(screen, MyTable.class, t -> true);
        // Column 1 of the company table holds the product count, so the seeded company, found by
        // its name in column 0, must show exactly the one product inserted above.
        assertEquals("product count", 1, table.getModel().getValueAt(row(table, 0, stocked), 1));

        String name = unique("Maker");
        click(button(screen, "Add New"));
        setText(inPopOver(popOverButton("Add"), JTextComponent.class), name);
        click(popOverButton("Add"));
        // waitFor repeats the lambda until it gives a non-null value, so the insert may land after
        // click returns; created_by ties the row to the logged-in admin.
        Object id = waitFor("the new company", () -> sql("select id from companyname where name = ? and created_by = 'admin'", name));
        assertTrue("listed", row(table, 0, name) >= 0);

        // The Update form must come prefilled with the selected row's name before an X is appended
        // to it.
        select(table, 0, name);
        click(button(screen, "Update"));
        JTextComponent field = inPopOver(popOverButton("Update"), JTextComponent.class);
        assertEquals(name, field.getText());
        setText(field, name + "X");
        click(popOverButton("Update"));
        // The rename must reach the database with updated_by set to admin and also appear in the
        // table under the new name.
        assertEquals(name + "X", sql("select name from companyname where id = ? and updated_by = 'admin'", id));
        assertTrue("renamed in the list", row(table, 0, name + "X") >= 0);

        // View Product lists the selected company's products, so the seeded tile is its only row,
        // with its name in column 1 and SQFT in column 5.
        select(table, 0, stocked);
        click(button(screen, "View Product"));
        MyTable products = popOverTable(ProductShowPanel.class);
        assertEquals(1, products.getRowCount());
        assertEquals(tile, products.getModel().getValueAt(0, 1));
        assertEquals("SQFT", products.getModel().getValueAt(0, 5));

        // For the seeded company the report shows SQFT in column 1 and the 12.5 given to product
        // in column 2; the cell is a Double, so it is compared with a 0.0001 tolerance.
        click(button(screen, "Report"));
        MyTable report = popOverTable(ProductReportPanel.class);
        assertEquals("SQFT", report.getModel().getValueAt(row(report, 0, stocked), 1));
        assertEquals(12.5, (Double) report.getModel().getValueAt(row(report, 0, stocked), 2), 0.0001);

        select(table, 0, name + "X");
        // Ctrl+D is sent as a raw key press on the table instead of using the Delete button, so
        // this step checks that the table's key binding opens the same Delete pop-over.
        edt(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_D, KeyEvent.CHAR_UNDEFINED)));
        click(popOverButton("Delete"));
        assertNull(sql("select id from companyname where id = ?", id));
        assertEquals(-1, row(table, 0, name + "X"));
    }

    @Test
    public void aDuplicateNameIsRefusedAndACompanyIsDeletedOnlyWhenCheckedAndWithoutProducts() throws Exception {
        String name = unique("Dup Co");
        long id = company(name);
        // With one product attached, this company is the one the delete attempt below must leave
        // in place.
        product(id, name, name, 1, 5, 50, 0, 18);
        CompanyViewPanel screen = open("Company", CompanyViewPanel.class);
        MyTable table = find(screen, MyTable.class, t -> true);

        click(button(screen, "Add New"));
        AbstractButton add = popOverButton("Add");
        // The existing name is stripped of spaces, upper-cased and padded, so 'Dup Co' would
        // become ' DUPCO '; the form must still treat it as a duplicate and disable Add.
        setText(inPopOver(add, JTextComponent.class), " " + name.replace(" ", "").toUpperCase() + " ");
        waitFor("the Add button disabled", () -> add.isEnabled() ? null : true);
        click(add);
        // Clicking the disabled button must insert nothing: exactly one row matches once spaces
        // are removed from the stored names.
        assertEquals(1L, sql("select count(*) from companyname where replace(name, ' ', '') = ?", name.replace(" ", "")));

        select(table, 0, name);
        click(button(screen, "Delete"));
        AbstractButton delete = popOverButton("Delete");
        MyWebCheckBox check = inPopOver(delete, MyWebCheckBox.class);
        edt(() -> check.setSelected(false));
        // With the check box cleared nothing is chosen for deletion, so the pop-over must stay
        // open and no ExceptionDialog may appear.
        clickLater(delete);
        idle();
        assertTrue("nothing to delete: the pop-over stays", delete.isShowing() && window(w -> w instanceof ExceptionDialog) == null);
        edt(() -> check.setSelected(true));
        // With the box checked, deletion of a company that still has a product is attempted; after
        // closing the pop-over and waiting for any error dialog to go, both the company and its
        // product must remain.
        clickLater(delete);
        clickLater(popOverButton("Close"));
        waitFor("the error dialog closed", () -> window(w -> w instanceof ExceptionDialog) == null ? true : null);
        assertEquals(name, sql("select name from companyname where id = ?", id));
        assertEquals(1L, sql("select count(*) from productname where companyname_id = ?", id));
    }

    // inPopOver gives the first component of a type in the window of a pop-over's button
    private static <T> T inPopOver(AbstractButton button, Class<T> type) {
        // Searching the button's window instead of the screen reaches the pop-over's own form, and
        // the assertion names the missing type if nothing is found.
        T found = find(SwingUtilities.getWindowAncestor(button), type, c -> true);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }
}
