package valbezo.app.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table header whose columns can be filtered: a right click on a column title opens its filter.
 * A left click still sorts the column.
 */
public class FilterableTableHeader extends JTableHeader {

    private final Map<Integer, TableHeaderFilter> filters = new HashMap<>();
    private final List<TableHeaderFilterChangeListener> listeners = new ArrayList<>();

    public FilterableTableHeader(JTable table) {
        super(table.getColumnModel());
        setTable(table);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int viewColumn = columnAtPoint(e.getPoint());
                if (SwingUtilities.isRightMouseButton(e) && viewColumn >= 0) {
                    showFilter(viewColumn);
                }
            }
        });
    }

    // showFilter method used for opening the filter of a column below its title
    private void showFilter(int viewColumn) {
        int column = getTable().convertColumnIndexToModel(viewColumn);
        TableHeaderFilter filter = filters.get(column);
        if (filter != null) {
            JPopupMenu popup = new JPopupMenu();
            popup.add(filter.getFilterEditor(this, column));
            popup.show(this, getHeaderRect(viewColumn).x, getHeight());
        }
    }

    public void setHeaderFilter(int column, TableHeaderFilter filter) {
        filters.put(getTable().convertColumnIndexToModel(column), filter);
    }

    public void addFilterChangeListener(TableHeaderFilterChangeListener listener) {
        listeners.add(listener);
    }

    // fireFilterChange method used by the filters to announce a changed column
    public void fireFilterChange(int column) {
        for (TableHeaderFilterChangeListener listener : listeners) {
            listener.processFilterModification(new int[]{column});
        }
    }

    // getRowFilter method used for a row filter keeping the rows that every column filter accepts
    public RowFilter<TableModel, Integer> getRowFilter() {
        return new RowFilter<TableModel, Integer>() {
            @Override
            public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                for (Map.Entry<Integer, TableHeaderFilter> f : filters.entrySet()) {
                    if (!f.getValue().include(entry, f.getKey())) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public interface TableHeaderFilter {

        // the component shown in the popup of a model column
        JComponent getFilterEditor(FilterableTableHeader header, int column);

        boolean include(RowFilter.Entry<? extends TableModel, ? extends Integer> entry, int column);
    }

    public static interface TableHeaderFilterChangeListener extends EventListener {

        void processFilterModification(int[] columns);
    }
}
