/*
 * Animated check box with a yellow border and fixed hex gradients, one pair for the selected state
 * and one for the unselected state.
 */
package valbezo.app.component;

import com.alee.laf.checkbox.WebCheckBox;

import java.awt.Color;

public class MyWebCheckBox extends WebCheckBox {

    public MyWebCheckBox() {
        super();
        setAnimated(true);


        setBorderColor(Color.YELLOW);
        setTopSelectedBgColor(Color.decode("#FFCD22"));
        setBottomSelectedBgColor(Color.decode("#FFFF68"));
        setTopBgColor(Color.decode("#F7AB16"));
        setBottomBgColor(Color.decode("#FE8802"));

        
    }
  
}
