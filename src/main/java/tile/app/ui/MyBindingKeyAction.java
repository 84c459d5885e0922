/*
 * Keyboard action that forwards to the owning view panel's showPopup with the button, a model row
 * and an action code. Code 0 fires without any selection and passes row 0; codes above 0 need a
 * selected table row, which is converted to a model index, and show a warning otherwise. The panel
 * is matched by instanceof against a fixed list of view panel types, and a panel of any other type
 * ignores the key.
 */
package tile.app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;

public class MyBindingKeyAction extends AbstractAction {

    private int actCode; //0-ADD,1-Update, 2-Delete
    private JButton actBtn;
    private JPanel actPanel;
    private MyTable actTable;
    private JScrollPane actScrPane;

    /**
     * Package-private; MyBindingKeyMap creates one instance per key and passes the same table,
     * scroll pane and panel to each.
     */
    MyBindingKeyAction(JButton btn, int code, MyTable myTable, JScrollPane scrollPane, JPanel panel) {

        this.actCode = code;
        this.actBtn = btn;
        this.actPanel = panel;
        this.actTable = myTable;
        this.actScrPane = scrollPane;

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        boolean isDo = false;
        // Stays 0 for code 0, since adding a new entry does not need a selected row.
        int myRow = 0;

        if (actCode > 0) {

            // A negative result means nothing was selected; the warning has already been shown and
            // no popup opens.
            myRow = getMyTableRow(actTable, actScrPane);

            if (myRow >= 0) {
                isDo = true;
            }

        } else {
            isDo = true;
        }

        if (isDo) {

            // The code is narrowed to short to match the showPopup signature the view panels
            // share.
            if (actPanel instanceof PlaceViewPanel) {
                PlaceViewPanel vPanel = (PlaceViewPanel) actPanel;
                vPanel.showPopup(actBtn, myRow, (short) actCode);
            } else if (actPanel instanceof AdminViewPanel) {
                AdminViewPanel vPanel = (AdminViewPanel) actPanel;
                vPanel.showPopup(actBtn, myRow, (short) actCode);
            } else if (actPanel instanceof CompanyViewPanel) {
                CompanyViewPanel vPanel = (CompanyViewPanel) actPanel;
                vPanel.showPopup(actBtn, myRow, (short) actCode);
            } else if (actPanel instanceof CustomerViewPanel) {
                CustomerViewPanel vPanel = (CustomerViewPanel) actPanel;
                vPanel.showPopup(actBtn, myRow, (short) actCode);
            } else if (actPanel instanceof LedgerViewPanel) {
                LedgerViewPanel vPanel = (LedgerViewPanel) actPanel;
                vPanel.showPopup(actBtn, myRow, (short) actCode);
            } else if (actPanel instanceof OrderViewPanel) {
                OrderViewPanel vPanel = (OrderViewPanel) actPanel;
                vPanel.showPopup(actBtn, myRow, (short) actCode);
            } else if (actPanel instanceof PreOrderViewPanel) {
                PreOrderViewPanel vPanel = (PreOrderViewPanel) actPanel;
                vPanel.showPopup(actBtn, myRow, (short) actCode);
            } else if (actPanel instanceof ProductViewPanel) {
                ProductViewPanel vPanel = (ProductViewPanel) actPanel;
                vPanel.showPopup(actBtn, myRow, (short) actCode);
            } else if (actPanel instanceof SalesOrderViewPanel) {
                SalesOrderViewPanel vPanel = (SalesOrderViewPanel) actPanel;
                vPanel.showPopup(actBtn, myRow, (short) actCode);
            }
        }
    }

    /**
     * Returns the model index of the selected row, or the negative value from getSelectedRow when
     * nothing is selected, in which case it shows a warning over the scroll pane.
     */
    private int getMyTableRow(MyTable myTable, JScrollPane scrollPane) {

        int myRow = myTable.getSelectedRow();

        if (myRow >= 0) {

            int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());

            if (row >= 0) {
                myRow = row;
            } else {
                GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
        }
        return myRow;
    }
}
