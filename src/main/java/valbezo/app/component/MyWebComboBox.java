package valbezo.app.component;

import com.alee.laf.combobox.WebComboBox;

import valbezo.app.util.ToolProperties;

public class MyWebComboBox extends WebComboBox{
    public MyWebComboBox() {
        super();
        setWebColoredBackground(true);
        setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        setExpandedBgColor(ToolProperties.COMPONENT_BACK_COLOR);
    }

    public MyWebComboBox(Object [] items) {
        super(items);
        setWebColoredBackground(true);
        setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        setExpandedBgColor(ToolProperties.COMPONENT_BACK_COLOR);
    }
    
    
}
