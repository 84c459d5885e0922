/*
 * Drives the Customer Register screen against the database: a registration is added for one
 * customer, moved to a second customer, shown among that customer's visits, deleted, and then the
 * register is filtered by day. Every step reuses the same ledgerId and table, so the steps have to
 * run in this order. After each UI action the appointmentorder row is read back with sql to
 * confirm the change. The second customer is seeded with a registration three days old, which
 * gives the visit list two rows and gives the day filter a row to find.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebDateField;

public class RegisterTest extends AppTestSupport {

    /**
     * Milliseconds in a day, 86,400,000, used to move the register's date three days back.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void registrationsAreAddedUpdatedShownWithTheirVisitsDeletedAndListedByDay() throws Exception {
        String place = unique("RegPlace");
        long placeId = update("insert into placename (place_name, short_name) values (?, 'RP')", place);
        String first = unique("RegA");
        String second = unique("RegB");
        long firstId = customer(first, placeId, 9000000001L);
        long secondId = customer(second, placeId, 9000000002L);
        // The second customer's older visit, dated three days back, so that after the move they
        // have two visits and the day filter has a row to find.
        update("insert into appointmentorder (customername_id, guided_by, delivered, ledger_dtime) values (?, 'admin', 'N', now() - interval 3 day)",
                secondId);

        LedgerViewPanel register = open("Customer Register", LedgerViewPanel.class);
        click(button(register, "Add New"));
        Window popOver = windowWith(LedgerEditPanel.class);
        choose(popOver, place);
        choose(popOver, first);
        click(button(popOver, "Add"));
        Object ledgerId = sql("select id from appointmentorder where customername_id = ?", firstId);
        // concat_ws joins the three columns with spaces: the new registration is guided by admin,
        // not delivered and created by admin.
        assertEquals("admin N admin", sql("select concat_ws(' ', guided_by, delivered, created_by) from appointmentorder where id = ?", ledgerId));
        MyTable table = find(register, MyTable.class, t -> true);
        selectRow(table, first);

        click(button(register, "Update"));
        popOver = windowWith(LedgerEditPanel.class);
        choose(popOver, second);
        click(button(popOver, "Update"));
        // The update keeps the row's id and changes only its customer.
        assertEquals("the same registration, for the other customer", secondId,
                ((Number) sql("select customername_id from appointmentorder where id = ?", ledgerId)).longValue());
        selectRow(table, second);

        click(button(register, "Visit Info"));
        Window info = windowWith(CustomerVisitPanel.class);
        MyTable visitTable = find(info, MyTable.class, t -> true);
        assertEquals("both visits of the customer", 2, visitTable.getModel().getRowCount());
        // The first visit row must be the registration just moved, which is newer than the
        // three-day-old one. Both times are compared in whole seconds, so a difference in
        // milliseconds cannot fail the check.
        assertEquals("newest first", ((Date) visitTable.getModel().getValueAt(0, 0)).getTime() / 1000,
                ((Date) sql("select ledger_dtime from appointmentorder where id = ?", ledgerId)).getTime() / 1000);

        click(button(register, "Delete"));
        click(popOverButton("Delete"));
        // Once the row is deleted the select finds nothing and gives null.
        assertEquals(null, sql("select id from appointmentorder where id = ?", ledgerId));
        // rowOf gives -1 once the customer is no longer in the register table.
        assertEquals(-1, rowOf(table, second));

        Date earlier = new Date(System.currentTimeMillis() - 3 * DAY);
        // The date is set on the event thread, and the table reloads for that day. The waitFor
        // lambda gives null, which keeps waiting, until the older registration shows.
        edt(() -> find(register, MyWebDateField.class, f -> true).setDate(earlier));
        waitFor("the visit of the picked day", () -> rowOf(table, second) >= 0 ? true : null);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        // Each shown row must fall on the picked calendar day. Days are compared as yyyyMMdd
        // strings, so the time of day is ignored.
        for (int r = 0; r < table.getModel().getRowCount(); r++) {
            assertEquals("only that day", day.format(earlier), day.format((Date) table.getModel().getValueAt(r, 0)));
        }
    }
}
