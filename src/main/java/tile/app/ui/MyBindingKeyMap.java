/*
 * Binds Ctrl+N, Ctrl+U and, for stock admins only, Ctrl+D on a view panel and its table. For each
 * button it registers a WebLaF hotkey that clicks the button, sets a tooltip below it, and puts a
 * MyBindingKeyAction with code 0, 1 or 2 into the table's input and action maps. All work happens
 * in the constructor, and the object keeps no state.
 */
package tile.app.ui;

import com.alee.managers.hotkey.ButtonHotkeyRunnable;
import com.alee.managers.hotkey.Hotkey;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.language.data.TooltipWay;
import com.alee.managers.tooltip.TooltipManager;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import valbezo.app.component.MyTable;
import valbezo.app.util.ToolProperties;

public class MyBindingKeyMap {

    MyBindingKeyMap(final JButton addBtn, JButton updateBtn, JButton delBtn, MyTable myTable, JScrollPane scrollPane, JPanel panel) {

        // The button's text is the action-map key, so two buttons with the same text would share
        // one entry.
        String actText = addBtn.getText();

        HotkeyManager.registerHotkey(panel, addBtn, Hotkey.CTRL_N, new ButtonHotkeyRunnable(addBtn, 50), TooltipWay.trailing);
        TooltipManager.setTooltip(addBtn, "Add New Entry", TooltipWay.down, 0);

        myTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK), actText);
        myTable.getActionMap().put(actText, new MyBindingKeyAction(addBtn, 0, myTable, scrollPane, panel));

        // Ctrl+N is also bound in the panel's own maps, while Ctrl+U and Ctrl+D are bound only in
        // the table's.
        panel.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK), actText);
        panel.getActionMap().put(actText, new MyBindingKeyAction(addBtn, 0, myTable, scrollPane, panel));

        actText = updateBtn.getText();

        HotkeyManager.registerHotkey(panel, updateBtn, Hotkey.CTRL_U, new ButtonHotkeyRunnable(updateBtn, 50), TooltipWay.trailing);
        TooltipManager.setTooltip(updateBtn, "Update Entry", TooltipWay.down, 0);

        myTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK), actText);
        myTable.getActionMap().put(actText, new MyBindingKeyAction(updateBtn, 1, myTable, scrollPane, panel));
        
        // When the user is not a stock admin, delBtn is never used, so Ctrl+D does nothing.
        if (ToolProperties.IS_STOCK_ADMIN) {

            actText = delBtn.getText();
            HotkeyManager.registerHotkey(panel, delBtn, Hotkey.CTRL_D, new ButtonHotkeyRunnable(delBtn, 50), TooltipWay.trailing);
            TooltipManager.setTooltip(delBtn, "Delete Entry", TooltipWay.down, 0);

            myTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK), actText);
            myTable.getActionMap().put(actText, new MyBindingKeyAction(delBtn, 2, myTable, scrollPane, panel));
        }
    }

}
