/*
 * Password field styled like the text field, with rounded corners of 3, a 3-pixel left margin and
 * the shared selection and background colours.
 */
package valbezo.app.component;

import com.alee.laf.text.WebPasswordField;

import valbezo.app.util.ToolProperties;

public class MyWebPasswordField extends WebPasswordField{
    /**
     * Creates a password field with the application's styling.
     */
    public MyWebPasswordField(){
        setRound(3);
        setMargin(0, 3, 0, 0);
        setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
        setBackground(ToolProperties.COMPONENT_BACK_COLOR);
    }
}
