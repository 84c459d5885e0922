/*
 * Keeps, per model column, a set of cell texts to hide. The editor builds one check box per
 * distinct text of the column, and toggling a box adds or removes that text from the column's set
 * and calls header.fireFilterChange. include then rejects a row whose text in that column is in
 * the set, so the header's row filter drops it.
 */
package valbezo.app.util;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

/**
 * Column filter listing the distinct values of a column with check boxes; unchecked values are hidden.
 * One instance may serve all columns.
 */
public class DefaultTableHeaderFilter implements FilterableTableHeader.TableHeaderFilter {

    /**
     * Keyed by model column. The sets outlive each popup, so boxes reopen with their last state.
     */
    private final Map<Integer, Set<String>> hiddenValues = new HashMap<>();

    private static String text(Object value) {
        // Null cells match as empty text, so null and "" are one check box and are hidden
        // together.
        return value == null ? "" : value.toString();
    }

    @Override
    public JComponent getFilterEditor(final FilterableTableHeader header, final int column) {
        // The listeners below change this very set, which is the one include reads later.
        final Set<String> hidden = hiddenValues.computeIfAbsent(column, c -> new HashSet<>());
        TableModel model = header.getTable().getModel();
        // The TreeSet drops duplicate texts and lists them sorted.
        Set<String> values = new TreeSet<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            values.add(text(model.getValueAt(row, column)));
        }
        JPanel panel = new JPanel(new GridLayout(0, 1));
        for (final String value : values) {
            final JCheckBox check = new JCheckBox(value, !hidden.contains(value));
            check.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (check.isSelected()) {
                        hidden.remove(value);
                    } else {
                        hidden.add(value);
                    }
                    // Telling the header lets its listeners re-run the row filter with the changed
                    // set.
                    header.fireFilterChange(column);
                }
            });
            panel.add(check);
        }
        JScrollPane scroll = new JScrollPane(panel);
        Dimension size = panel.getPreferredSize();
        // Lists taller than 300 pixels scroll. The extra 25 pixels of width leave room for the
        // vertical scroll bar.
        if (size.height > 300) {
            scroll.setPreferredSize(new Dimension(size.width + 25, 300));
        }
        return scroll;
    }

    @Override
    public boolean include(RowFilter.Entry<? extends TableModel, ? extends Integer> entry, int column) {
        // A column whose editor was never opened has no set, so every row passes.
        Set<String> hidden = hiddenValues.get(column);
        return hidden == null || !hidden.contains(text(entry.getValue(column)));
    }
}
