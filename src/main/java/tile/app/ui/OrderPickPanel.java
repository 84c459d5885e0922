package tile.app.ui;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.ButtonsPanel;
import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import tile.app.renderer.DecimalFormatRenderer;

/**
 * <h1>OrderPickPanel</h1> A read-only table of orders with a Select button
 * under it: the id in the first column of the selected row is handed to
 * selectOrder. Base of OrderExistPanel, SalesOrderExistPanel and
 * DispatchOrderExistPanel.
 */
abstract class OrderPickPanel extends JPanel {

    protected final DefaultTableModel tableModel;
    protected final MyTable myTable = new MyTable();
    private final JScrollPane scrollPane = new JScrollPane();

    /**
     * Constructor
     *
     * @param tableName name of the table (file name of its Excel/Pdf copies)
     * @param columnClasses class of each column; Double columns show 2 decimals
     * @param columnNames header of each column, the first holding the order id
     */
    OrderPickPanel(String tableName, final Class[] columnClasses, String... columnNames) {
        initComponents();
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                return columnClasses[col];
            }
        };
        for (String name : columnNames) {
            tableModel.addColumn(name);
        }
        myTable.setName(tableName);
        myTable.setModel(tableModel);
        for (int col = 0; col < columnClasses.length; col++) {
            if (columnClasses[col] == Double.class) {
                myTable.getColumnModel().getColumn(col).setCellRenderer(new DecimalFormatRenderer(2));
            }
        }
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    /**
     * Initialize All Components using with this panel
     */
    private void initComponents() {
        ButtonsPanel selectPanel = new ButtonsPanel();
        selectPanel.buttons.get(0).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
                .addComponent(selectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addGap(2, 2, 2)
                .addComponent(selectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(3, 3, 3)));
    }

    private void selectButtonActionPerformed(ActionEvent evt) {
        if (myTable.getSelectedRow() < 0) {
            GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
            return;
        }
        selectOrder((Long) tableModel.getValueAt(myTable.convertRowIndexToModel(myTable.getSelectedRow()), 0));
    }

    // selectOrder method used for handing the id of the selected order back to the owner panel
    protected abstract void selectOrder(Long orderId);
}
