/*
 * Passes every argument unchanged to JNumberEntryField, then applies the shared selection and
 * background colours so numeric fields share one look.
 */
package valbezo.app.component;

import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;

public class MyNumberEntryField extends JNumberEntryField {


    public MyNumberEntryField(Number number, int columns, int decimalCount, Number rangeMin, Number rangeMax, boolean isNullAllowed) {
        super(number, columns, decimalCount, rangeMin, rangeMax, isNullAllowed);
        setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
       setBackground(ToolProperties.COMPONENT_BACK_COLOR);
    }


}
