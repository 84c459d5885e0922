/*
 * Text field with a 3-pixel left margin and the shared selection and background colours.
 */
package valbezo.app.component;

import com.alee.laf.text.WebTextField;

import valbezo.app.util.ToolProperties;

public class MyWebTextField extends WebTextField{
    /**
     * Creates a text field with the application's styling.
     */
    public MyWebTextField(){
        // Keeps the input prompt shown while the field has focus.
        setHideInputPromptOnFocus(false);
        setMargin(0, 3, 0, 0);
        setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
        setBackground(ToolProperties.COMPONENT_BACK_COLOR);
    }
}
