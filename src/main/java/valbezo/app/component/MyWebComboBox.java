/*
 * Combo box whose two constructors differ only in initial items; both apply the shared background
 * colour after the superclass has set up.
 */
package valbezo.app.component;

import com.alee.laf.combobox.WebComboBox;

import valbezo.app.util.ToolProperties;

public class MyWebComboBox extends WebComboBox{
    public MyWebComboBox() {
        super();
        setBackground(ToolProperties.COMPONENT_BACK_COLOR);
    }

    public MyWebComboBox(Object [] items) {
        super(items);
        setBackground(ToolProperties.COMPONENT_BACK_COLOR);
    }
    
    
}
