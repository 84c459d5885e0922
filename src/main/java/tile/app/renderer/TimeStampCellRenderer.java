/*
 * Picks the date-only or the date-and-time pattern from the value's runtime type; other values
 * show their toString, and null shows an empty cell.
 */
package tile.app.renderer;

import java.text.SimpleDateFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for java.sql.Date (dd-MM-yyyy) and java.sql.Timestamp
 * (dd-MM-yyyy HH:mm) values.
 */
public class TimeStampCellRenderer extends DefaultTableCellRenderer {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    @Override
    protected void setValue(Object value) {
        // java.sql.Date is tested first because it extends java.util.Date and would otherwise get
        // the time pattern. Any other java.util.Date, Timestamp included, shows hours and minutes.
        if (value instanceof java.sql.Date) {
            setText(dateFormat.format(value));
        } else if (value instanceof java.util.Date) {
            setText(timeFormat.format(value));
        } else {
            setText(value == null ? "" : value.toString());
        }
    }
}
