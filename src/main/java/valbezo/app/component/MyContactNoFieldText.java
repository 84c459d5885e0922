/*
 * Numeric entry field for contact numbers, styled with the shared selection and background
 * colours.
 */
package valbezo.app.component;

import java.math.BigInteger;

import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;

public class MyContactNoFieldText extends JNumberEntryField {

    public MyContactNoFieldText() {
        // Starting value 0, 21 columns, no decimals, range 1000000000 to 9999999999 (exactly the
        // ten-digit whole numbers), and an empty value is allowed.
        super(new BigInteger("0"),21,0,new BigInteger("1000000000"),new BigInteger("9999999999"),true);
        setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
       setBackground(ToolProperties.COMPONENT_BACK_COLOR);
    }
}
