/*
 * Drives the Place screen through its pop-overs and checks each step against the placename table
 * and the screen's own table. The first test seeds a town with one customer, then adds, edits,
 * lists the customers of and deletes places. The second checks that a name differing only in case
 * and spaces from a stored one is refused.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import valbezo.app.component.MyTable;

public class PlaceTest extends AppTestSupport {

    @Test
    public void placeIsAddedUpdatedShowsItsCustomersAndIsDeleted() throws Exception {
        String town = unique("Town");
        long townId = update("insert into placename (place_name, short_name) values (?, 'TWN')", town);
        String customer = unique("Ravi");
        customer(customer, townId, 9000000001L);
        PlaceViewPanel screen = open("Place", PlaceViewPanel.class);
        MyTable table = find(screen, MyTable.class, t -> true);
        // Column 2 of the row whose column 0 holds the town is expected to give the number of
        // customers linked to it, here the one seeded above.
        assertEquals("customer count", 1, table.getModel().getValueAt(row(table, 0, town), 2));

        String name = unique("Village");
        click(button(screen, "Add New"));
        Window form = SwingUtilities.getWindowAncestor(popOverButton("Add"));
        setText(beside(form, "Place Name", JTextComponent.class), name);
        setText(beside(form, "Place Short Name", JTextComponent.class), "VLG");
        click(popOverButton("Add"));
        // The query finds no row until the new place is saved; the id it returns is then used to
        // check the update and the delete.
        Object id = waitFor("the new place", () -> sql("select id from placename where place_name = ? and short_name = 'VLG'", name));
        assertTrue("listed", row(table, 0, name) >= 0);

        select(table, 0, name);
        click(button(screen, "Update"));
        // The button is kept so that the same instance is clicked after the short name has been
        // changed.
        AbstractButton updateButton = popOverButton("Update");
        Window edit = SwingUtilities.getWindowAncestor(updateButton);
        assertEquals(name, beside(edit, "Place Name", JTextComponent.class).getText());
        setText(beside(edit, "Place Short Name", JTextComponent.class), "VL");
        click(updateButton);
        assertEquals("VL", sql("select short_name from placename where id = ?", id));
        // Column 1 holds the short name, so the table is expected to show VL without the screen
        // being opened again.
        assertEquals("VL", table.getModel().getValueAt(row(table, 0, name), 1));

        select(table, 0, town);
        click(button(screen, "View Customer"));
        MyTable customers = popOverTable(CustomerShowPanel.class);
        assertEquals(1, customers.getRowCount());
        assertEquals(customer, customers.getModel().getValueAt(0, 1));
        assertEquals(town, customers.getModel().getValueAt(0, 0));

        select(table, 0, name);
        click(button(screen, "Delete"));
        click(popOverButton("Delete"));
        assertNull(sql("select id from placename where id = ?", id));
        // After the delete, row is expected to give -1 for the name, meaning that no row shows it
        // any longer.
        assertEquals(-1, row(table, 0, name));
    }

    @Test
    public void aPlaceNameThatExistsIsRefused() throws Exception {
        String town = unique("Old Town");
        update("insert into placename (place_name, short_name) values (?, 'OT')", town);
        PlaceViewPanel screen = open("Place", PlaceViewPanel.class);
        click(button(screen, "Add New"));
        AbstractButton add = popOverButton("Add");
        // The typed name drops the space and lowercases the stored one, so the refusal checked
        // here must ignore both case and spaces.
        setText(beside(SwingUtilities.getWindowAncestor(add), "Place Name", JTextComponent.class), town.replace(" ", "").toLowerCase());
        // The lambda gives null while Add is still enabled and true once it has been disabled.
        waitFor("the Add button disabled", () -> add.isEnabled() ? null : true);
        click(add);
        // The count strips spaces before comparing, so exactly one row means the click on the
        // disabled Add stored nothing.
        assertEquals(1L, sql("select count(*) from placename where replace(place_name, ' ', '') = ?", town.replace(" ", "")));
    }
}
