/*
 * Builds a one-column table of row numbers and places it as the row header of the scroll pane
 * around a given table. The numbers are startingNumber plus row, and their count is read from the
 * main table each time. Listeners refresh the numbers on model changes, move to a replaced model,
 * and copy row height changes. Optionally the number table shares the main table's selection
 * model, so clicking a number selects that row.
 */
package valbezo.app.util;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Row numbers shown as the row header of a table's scroll pane.
 */
public final class TableRowUtilities {

    private TableRowUtilities() {
    }

    // addNumberColumn method used for showing row numbers beside the table (call after setViewportView)
    public static void addNumberColumn(final JTable table, final int startingNumber, boolean isRowSelectable) {
        final AbstractTableModel numberModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                // JTable.getRowCount is the view count, so with a sorter that hides rows the
                // numbers match the visible rows.
                return table.getRowCount();
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public Object getValueAt(int row, int column) {
                // With startingNumber 1 the rows read 1, 2, 3 whatever the sort order.
                return startingNumber + row;
            }
        };
        final JTable numberTable = new JTable(numberModel);
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        numberTable.setDefaultRenderer(Object.class, renderer);
        numberTable.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        numberTable.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        numberTable.setGridColor(ToolProperties.TABLE_GRID_COLOR_CODE);
        numberTable.setFont(table.getFont());
        // Equal row heights keep each number level with its row.
        numberTable.setRowHeight(table.getRowHeight());
        // Width 45 pixels for the number column.
        numberTable.setPreferredScrollableViewportSize(new Dimension(45, 0));
        // Keyboard focus stays on the main table.
        numberTable.setFocusable(false);
        if (isRowSelectable) {
            // With one shared selection model, selecting a number selects the same row in the
            // table, and the reverse.
            numberTable.setSelectionModel(table.getSelectionModel());
            numberTable.setSelectionBackground(table.getSelectionBackground());
            numberTable.setSelectionForeground(table.getSelectionForeground());
            numberTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (table.getColumnCount() > 0) {
                        // Selecting every column makes a click on a number highlight the whole
                        // row.
                        table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
                    }
                }
            });
        } else {
            numberTable.setRowSelectionAllowed(false);
        }

        // the table updates its own row count first, so the numbers follow later
        final TableModelListener modelListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                SwingUtilities.invokeLater(numberModel::fireTableDataChanged);
            }
        };
        table.getModel().addTableModelListener(modelListener);
        table.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // When the table gets a new model, the listener moves from the old model to the
                // new one and refreshes once. The null event is fine because the listener never
                // reads its argument.
                if ("model".equals(e.getPropertyName())) {
                    ((TableModel) e.getOldValue()).removeTableModelListener(modelListener);
                    ((TableModel) e.getNewValue()).addTableModelListener(modelListener);
                    modelListener.tableChanged(null);
                } else if ("rowHeight".equals(e.getPropertyName())) {
                    // Keeps the numbers aligned when the table's row height changes later.
                    numberTable.setRowHeight(table.getRowHeight());
                }
            }
        });

        // Finds the enclosing scroll pane; without one this is null and the next line fails.
        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
        scrollPane.setRowHeaderView(numberTable);
    }
}
