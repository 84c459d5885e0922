/*
 * Turns each cell value into text through one DecimalFormat built from the decimal count; values
 * that are not numbers fall back to toString.
 */
package tile.app.renderer;

import java.text.DecimalFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer showing Number values right-aligned with a fixed count
 * of decimals.
 */
public class DecimalFormatRenderer extends DefaultTableCellRenderer {

    private final DecimalFormat format;

    public DecimalFormatRenderer() {
        this(2);
    }

    public DecimalFormatRenderer(int digits) {
        // digits 2 gives the pattern 0.00, so 3.14159 shows 3.14 and 5 shows 5.00. Zero or a
        // negative count gives 0, which shows whole numbers only, with no grouping separator.
        format = new DecimalFormat(digits > 0 ? "0." + "0".repeat(digits) : "0");
        setHorizontalAlignment(RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        setText(value instanceof Number ? format.format(value) : (value == null ? "" : value.toString()));
    }
}
