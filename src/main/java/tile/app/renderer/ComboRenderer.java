package tile.app.renderer;

import com.alee.laf.combobox.WebComboBoxCellRenderer;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;

import valbezo.app.util.ToolProperties;

/**
 * Combo box renderer in the application colours; each entry shows its full
 * text as tooltip (long names are cut by the combo width).
 */
public class ComboRenderer extends WebComboBoxCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JComponent renderer = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (!isSelected) {
            renderer.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        }
        renderer.setToolTipText(value == null ? null : value.toString());
        return renderer;
    }
}
