/*
 * Works the Customer screen through its pop-over forms and checks each step against the
 * customername table. A form window is reached as the ancestor of its Add or Update button, each
 * field by the label beside it, and a table row by the id held in model column 5. One test checks
 * that the walk-in customer with id 0 survives a delete and that a copy of an existing customer is
 * refused. The last test logs in as a user who is no administrator and logs the admin back in from
 * a finally block.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.util.GlobalUse;

public class CustomerTest extends AppTestSupport {

    @Test
    public void customerIsAddedUpdatedShownAndDeleted() throws Exception {
        String town = unique("Lake");
        // A fresh place is inserted so the Location combo box has an item only this run uses, and
        // its id is matched in the query below.
        long townId = update("insert into placename (place_name, short_name) values (?, 'LK')", town);
        CustomerViewPanel screen = open("Customer", CustomerViewPanel.class);
        MyTable table = find(screen, MyTable.class, t -> true);

        String name = unique("Kumar");
        click(button(screen, "Add New"));
        Window form = SwingUtilities.getWindowAncestor(popOverButton("Add"));
        setText(beside(form, "Customer Name", JTextComponent.class), name);
        setItem(beside(form, "Category", JComboBox.class), "Irregular");
        setText(beside(form, "Contact No", JTextComponent.class), "9876501234");
        setText(beside(form, "Address", JTextComponent.class), "12 Lake Road");
        setItem(beside(form, "Location", JComboBox.class), town);
        setText(beside(form, "GST#", JTextComponent.class), "33ABC");
        click(popOverButton("Add"));
        // waitFor polls until the query finds the row; the category Irregular is stored as regular
        // = 'N' and the creating user is recorded as admin.
        Object id = waitFor("the new customer", () -> sql("select id from customername where name = ? and regular = 'N'"
                + " and contact_no = 9876501234 and address = '12 Lake Road' and placename_id = ? and about_cust = '33ABC'"
                + " and created_by = 'admin'", name, townId));
        // row gives the model row whose column 5 holds the id, and column 1 of that row shows the
        // category as text.
        assertEquals("Irregular", table.getModel().getValueAt(row(table, 5, id), 1));

        select(table, 5, id);
        click(button(screen, "Update"));
        Window edit = SwingUtilities.getWindowAncestor(popOverButton("Update"));
        assertEquals(name, beside(edit, "Customer Name", JTextComponent.class).getText());
        assertEquals(town, beside(edit, "Location", JComboBox.class).getSelectedItem());
        setItem(beside(edit, "Category", JComboBox.class), "Regular");
        setText(beside(edit, "Address", JTextComponent.class), "14 Lake Road");
        click(popOverButton("Update"));
        // Regular is stored as 'R', and updated_by records the user who made the change.
        waitFor("the update", () -> sql("select id from customername where id = ? and regular = 'R'"
                + " and address = '14 Lake Road' and updated_by = 'admin'", id));

        select(table, 5, id);
        click(button(screen, "More Info"));
        // More Info opens a window holding a CustomerInfoPanel, whose Profile field shows the
        // category.
        Window info = windowWith(CustomerInfoPanel.class);
        assertEquals(name, beside(info, "Customer Name", JTextComponent.class).getText());
        assertEquals("Regular", beside(info, "Profile", JTextComponent.class).getText());
        assertEquals("9876501234", beside(info, "Contact No", JTextComponent.class).getText());
        assertEquals(town, beside(info, "Location", JTextComponent.class).getText());

        select(table, 5, id);
        click(button(screen, "Delete"));
        click(popOverButton("Delete"));
        assertNull(sql("select id from customername where id = ?", id));
        assertEquals(-1, row(table, 5, id));
    }

    @Test
    public void theWalkInCustomerIsNotDeletedAndACustomerThatExistsIsRefused() throws Exception {
        String name = unique("Selvam");
        long id = customer(name, 1, 9000000002L);
        CustomerViewPanel screen = open("Customer", CustomerViewPanel.class);
        MyTable table = find(screen, MyTable.class, t -> true);

        // The walk-in customer (id 0) is selected first and the new customer is added to the
        // selection, so the delete pop-over lists both.
        select(table, 5, 0);
        int customer = row(table, 5, (int) id);
        // row gives a model index, which is turned into a view index before it is added to the
        // selection, since the two differ once the table is sorted.
        edt(() -> table.addRowSelectionInterval(table.convertRowIndexToView(customer), table.convertRowIndexToView(customer)));
        click(button(screen, "Delete"));
        AbstractButton delete = popOverButton("Delete");
        // Each customer in the pop-over has a check box named by its id; the one named 0 must be
        // disabled and unticked, so only the other customer is deleted.
        MyWebCheckBox walkIn = find(SwingUtilities.getWindowAncestor(delete), MyWebCheckBox.class, c -> c.getName().equals("0"));
        assertFalse(walkIn.isEnabled() || walkIn.isSelected());
        click(delete);
        assertNull(sql("select id from customername where id = ?", id));
        assertEquals("Walk-in-Customer", sql("select name from customername where id = 0"));

        String other = unique("Mani");
        customer(other, 1, 9000000003L);
        click(button(screen, "Add New"));
        AbstractButton add = popOverButton("Add");
        Window form = SwingUtilities.getWindowAncestor(add);
        // The same name in capitals with the same contact number must count as a duplicate, which
        // disables Add.
        setText(beside(form, "Customer Name", JTextComponent.class), other.toUpperCase());
        setText(beside(form, "Contact No", JTextComponent.class), "9000000003");
        setItem(beside(form, "Location", JComboBox.class), "Local");
        // waitFor polls while the lambda gives null, so an enabled button keeps it waiting.
        waitFor("the Add button disabled", () -> add.isEnabled() ? null : true);
        click(add);
        // Clicking the disabled button adds nothing, so the name is still found once.
        assertEquals(1L, sql("select count(*) from customername where name = ?", other));
    }

    @Test
    public void aUserWhoIsNoAdministratorCanDeleteNoCompanyProductOrCustomer() throws Exception {
        String clerk = unique("clerk");
        // The password is stored as a hash so that a login with "secret" can check it.
        update("insert into stockadmin (name, password, admin) values (?, ?, 0)", clerk, GlobalUse.hashPassword("secret"));
        logout();
        try {
            loginAs(clerk, "secret");
            Object[][] screens = {{"Company", CompanyViewPanel.class}, {"Product", ProductViewPanel.class}, {"Customer", CustomerViewPanel.class}};
            for (Object[] s : screens) {
                // The cast to the class type is unchecked, as the array holds plain Objects.
                Container panel = open((String) s[0], (Class<? extends Container>) s[1]);
                assertNull(s[0] + ": no Delete", find(panel, AbstractButton.class, b -> text(b).equals("Delete")));
                MyTable table = find(panel, MyTable.class, t -> true);
                // No Ctrl+D binding in the table's input map means the delete cannot be reached
                // from the keyboard either.
                assertNull(s[0] + ": no Ctrl+D", table.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK)));
            }
        } finally {
            logout();
            loginAs(ADMIN, ADMIN_PASSWORD);
        }
    }
}
