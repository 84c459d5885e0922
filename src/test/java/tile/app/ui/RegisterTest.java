package tile.app.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.Test;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebDateField;

public class RegisterTest extends AppTestSupport {

    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void registrationsAreAddedUpdatedShownWithTheirVisitsDeletedAndListedByDay() throws Exception {
        String place = unique("RegPlace");
        long placeId = update("insert into placename (place_name, short_name) values (?, 'RP')", place);
        String first = unique("RegA");
        String second = unique("RegB");
        long firstId = update("insert into customername (name, placename_id, contact_no, regular) values (?, ?, 9000000001, 'N')", first, placeId);
        long secondId = update("insert into customername (name, placename_id, contact_no, regular) values (?, ?, 9000000002, 'N')", second, placeId);
        update("insert into appointmentorder (customername_id, guided_by, delivered, ledger_dtime) values (?, 'admin', 'N', now() - interval 3 day)",
                secondId);

        LedgerViewPanel register = openAnew("Customer Register", LedgerViewPanel.class);
        click(button(register, "Add New"));
        Window popOver = waitFor("the registration pop-over", () -> window(w -> find(w, LedgerEditPanel.class, p -> true) != null));
        choose(popOver, place);
        choose(popOver, first);
        click(button(popOver, "Add"));
        Object ledgerId = sql("select id from appointmentorder where customername_id = ?", firstId);
        assertEquals("admin N admin", sql("select concat_ws(' ', guided_by, delivered, created_by) from appointmentorder where id = ?", ledgerId));
        MyTable table = find(register, MyTable.class, t -> true);
        selectRow(table, first);

        click(button(register, "Update"));
        popOver = waitFor("the update pop-over", () -> window(w -> find(w, LedgerEditPanel.class, p -> true) != null));
        choose(popOver, second);
        click(button(popOver, "Update"));
        assertEquals("the same registration, for the other customer", secondId,
                ((Number) sql("select customername_id from appointmentorder where id = ?", ledgerId)).longValue());
        selectRow(table, second);

        click(button(register, "Visit Info"));
        Window info = waitFor("the visit info", () -> window(w -> find(w, CustomerVisitPanel.class, p -> true) != null));
        MyTable visitTable = find(info, MyTable.class, t -> true);
        assertEquals("both visits of the customer", 2, visitTable.getModel().getRowCount());
        assertEquals("newest first", ((Date) visitTable.getModel().getValueAt(0, 0)).getTime() / 1000,
                ((Date) sql("select ledger_dtime from appointmentorder where id = ?", ledgerId)).getTime() / 1000);

        click(button(register, "Delete"));
        click(popOverButton("Delete"));
        assertEquals(null, sql("select id from appointmentorder where id = ?", ledgerId));
        assertEquals(-1, rowOf(table, second));

        Date earlier = new Date(System.currentTimeMillis() - 3 * DAY);
        onEdt(() -> {
            find(register, MyWebDateField.class, f -> true).setDate(earlier);
            return null;
        });
        waitFor("the visit of the picked day", () -> rowIn(table, second) >= 0 ? true : null);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        for (int r = 0; r < table.getModel().getRowCount(); r++) {
            assertEquals("only that day", day.format(earlier), day.format((Date) table.getModel().getValueAt(r, 0)));
        }
    }

    // openAnew goes home first (confirming the cancel of an earlier test's items), so that the screen found is a new one
    static <T extends Component> T openAnew(String buttonText, Class<T> screen) throws Exception {
        clickLater(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Home"));
        waitFor("the home page", () -> {
            Window confirm = window(w -> find(w, AbstractButton.class, b -> text(b).equals("Yes") && b.isShowing()) != null);
            if (confirm != null) {
                clickLater(button(confirm, "Yes"));
            }
            return find(TilesAppHomeFrame.STOCK_HOME_FRAME, screen, p -> p.isShowing()) == null ? true : null;
        });
        return open(buttonText, screen);
    }

    // choose selects the item in whichever combo of the window holds it
    static void choose(Container w, Object item) throws Exception {
        JComboBox<?> combo = waitFor("a combo with " + item, () -> find(w, JComboBox.class, c -> {
            for (int i = 0; i < c.getItemCount(); i++) {
                if (item.equals(c.getItemAt(i))) {
                    return true;
                }
            }
            return false;
        }));
        onEdt(() -> {
            combo.setSelectedItem(item);
            return null;
        });
        idle();
    }

    // rowIn gives the view row holding the value in any column, -1 if none (call it on the event thread)
    static int rowIn(MyTable table, Object value) {
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getModel().getColumnCount(); c++) {
                if (value.equals(table.getModel().getValueAt(table.convertRowIndexToModel(r), c))) {
                    return r;
                }
            }
        }
        return -1;
    }

    static int rowOf(MyTable table, Object value) throws Exception {
        return onEdt(() -> rowIn(table, value));
    }

    static void selectRow(MyTable table, Object value) throws Exception {
        int row = waitFor("a row with " + value, () -> {
            int r = rowIn(table, value);
            return r < 0 ? null : r;
        });
        onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            return null;
        });
    }
}
