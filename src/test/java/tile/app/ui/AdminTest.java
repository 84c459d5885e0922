/*
 * Drives the Users, Database Backup and Log Archive screens and checks what they do against the
 * stockadmin table, the Backup folder and the log file. Users are put in with update and read back
 * with sql, and the helpers user and password turn a row into a value to compare. The login test
 * switches the session to a new user and logs the admin back in from a finally block, so the tests
 * after it run as the admin again.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

public class AdminTest extends AppTestSupport {

    @Test
    public void usersAreListedAddedUpdatedAndDeleted() throws Exception {
        String name = unique("clerk");
        String renamed = unique("cashier");
        AdminViewPanel users = open("Users", AdminViewPanel.class);
        MyTable table = find(users, MyTable.class, t -> true);
        assertTrue("the first user is listed", rowOf(table, "admin") >= 0);
        // addUser returns its pop-over without closing it, so the test can see that a name of only
        // spaces leaves Add disabled.
        assertFalse("a name of spaces cannot be added", button(addUser(users, "   "), "Add").isEnabled());

        addUser(users, name);
        Object id = sql("select id from stockadmin where name = ?", name);
        // user gives the name and the admin flag as a number, so a user added through the form
        // without the box ticked reads "name 0".
        assertEquals(name + " 0", user(id));
        // The stored value is a hash, so it is checked with isPassword and not by equality.
        assertTrue("the default password, kept as its hash", GlobalUse.isPassword(ToolProperties.DEF_PASSWORD, password(id)));

        selectRow(table, name);
        click(button(users, "Update"));
        // The update pop-over is told apart by its password field, which addUser requires to be
        // absent in the add pop-over.
        Window popOver = windowWith(JPasswordField.class);
        edt(() -> {
            // JPasswordField is itself a JTextComponent, so the name field is taken as the text
            // component that is not the password field.
            find(popOver, JTextComponent.class, t -> !(t instanceof JPasswordField)).setText(renamed);
            find(popOver, JPasswordField.class, p -> true).setText("newSecret");
            // Ticking the box makes the user an administrator, which shows as the " 1" checked
            // below.
            find(popOver, JCheckBox.class, c -> true).setSelected(true);
        });
        idle();
        click(button(popOver, "Update"));
        assertEquals(renamed + " 1", user(id));
        assertTrue(GlobalUse.isPassword("newSecret", password(id)));

        selectRow(table, renamed);
        click(button(users, "Delete"));
        // The Delete of the screen only opens a confirmation pop-over, and its own Delete removes
        // the row.
        click(popOverButton("Delete"));
        assertNull(user(id));
        assertEquals(-1, rowOf(table, renamed));
    }

    @Test
    public void aUserStillUsedByASaleIsNotDeletedAndThisIsReported() throws Exception {
        String name = unique("seller");
        // The sale inserted next refers to this user as both stockadmin_id and guide_id, so the
        // user is still in use when the delete is tried.
        long id = update("insert into stockadmin (name, password, admin) values (?, 'x', 0)", name);
        update("insert into salesorder (customername_id, stockadmin_id, guide_id, paymenttype_id, order_date, total_amount, paid, balance)"
                + " values (0, ?, ?, 1, now(), 100, 100, 0)", id, id);

        AdminViewPanel users = open("Users", AdminViewPanel.class);
        selectRow(find(users, MyTable.class, t -> true), name);
        click(button(users, "Delete"));
        click(popOverButton("Delete"));
        // The refusal is expected as a label in a notification window, found by shows, and not as
        // an exception dialog.
        waitFor("the notification", () -> shows("still used by orders") ? true : null);
        assertEquals(name, sql("select name from stockadmin where id = ?", id));
        assertNull("no error dialog", window(w -> w instanceof tile.app.pgms.ExceptionDialog));
    }

    @Test
    public void aNewUserLogsInWithTheDefaultPassword() throws Exception {
        String name = unique("newbie");
        addUser(open("Users", AdminViewPanel.class), name);
        try {
            logout();
            login(name, ToolProperties.DEF_PASSWORD);
            // waitFor keeps polling while the lambda gives null, so a false condition is mapped to
            // null.
            waitFor("the login of the new user", () -> name.equals(ToolProperties.STOCK_ADMIN_USERNAME) ? true : null);
            assertFalse(ToolProperties.IS_STOCK_ADMIN);
        } finally {
            logout();
            login(ADMIN, ADMIN_PASSWORD);
            waitFor("the login of the admin", () -> ADMIN.equals(ToolProperties.STOCK_ADMIN_USERNAME) ? true : null);
        }
    }

    @Test
    public void backupNowWritesAZipAndTheLogArchiveShowsALog() throws Exception {
        // A relative path, so the folder is the one in the working directory of the run.
        File folder = new File("Backup");
        // The names present before the backup let the new zip be told apart from older ones, and
        // an absent folder counts as empty.
        List<String> before = folder.exists() ? Arrays.asList(folder.list()) : List.of();
        DbBackupPanel backup = open("Database Backup", DbBackupPanel.class);
        MyTable zips = find(backup, MyTable.class, t -> true);
        int rows = zips.getModel().getRowCount();
        click(button(backup, "Backup Now"));
        File zip = waitFor("a new zip in Backup", () -> {
            File[] all = folder.listFiles((d, n) -> n.endsWith(".zip") && !before.contains(n));
            // listFiles gives null when the folder does not exist yet, and null here keeps waitFor
            // polling.
            return all == null || all.length == 0 ? null : all[0];
        });
        try {
            waitFor("the zip listed", () -> zips.getModel().getRowCount() == rows + 1 ? true : null);
            assertTrue(rowOf(zips, zip.getName()) >= 0);
            assertTrue(zip.length() > 0);
        } finally {
            // The zip is deleted even when an assertion fails, so repeated runs do not fill the
            // folder.
            zip.delete();
        }

        LogArchivePanel logs = open("Log Archive", LogArchivePanel.class);
        MyTable files = find(logs, MyTable.class, t -> true);
        selectRow(files, "tileapp.log");
        String shown = onEdt(() -> find(logs, JTextArea.class, t -> true).getText());
        assertFalse(shown.isEmpty());
        // The log can grow after the text area is filled, so the file need only start with the
        // shown text.
        assertTrue("the text of the log file", new String(Files.readAllBytes(new File("logs/tileapp.log").toPath())).startsWith(shown));
    }

    /**
     * concat_ws joins the name and admin + 0 with a space, for example "clerk 0"; when no row
     * matches, sql gives null, which the delete checks rely on.
     */
    private static Object user(Object id) throws Exception {
        return sql("select concat_ws(' ', name, admin + 0) from stockadmin where id = ?", id);
    }

    private static String password(Object id) throws Exception {
        return (String) sql("select password from stockadmin where id = ?", id);
    }

    // addUser adds a user through the "Add New" pop-over of the Users screen, and gives the pop-over
    private static Window addUser(AdminViewPanel users, String name) throws Exception {
        click(button(users, "Add New"));
        // The add pop-over is the window with the admin check box but, unlike the update pop-over,
        // no password field.
        Window popOver = waitFor("the add pop-over", () -> window(w -> find(w, JCheckBox.class, c -> true) != null
                && find(w, JPasswordField.class, p -> true) == null));
        // The first text component found in the add pop-over is taken as the name field.
        setText(find(popOver, JTextComponent.class, t -> true), name);
        idle();
        click(button(popOver, "Add"));
        return popOver;
    }

    // shows tells whether a label of any window (a notification included) holds the text
    private static boolean shows(String part) {
        // Only showing windows and showing labels count, and labels with null text are skipped, so
        // a closed notification does not match.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && find(w, JLabel.class, l -> l.isShowing() && l.getText() != null && l.getText().contains(part)) != null) {
                return true;
            }
        }
        return false;
    }
}
