/*
 * Animated radio button with a yellow border and fixed hex gradient colours, one pair for the
 * selected state and one for the unselected state.
 */
package valbezo.app.component;

import com.alee.laf.radiobutton.WebRadioButton;

import java.awt.Color;

public class MyWebRadioButton extends WebRadioButton{
    public MyWebRadioButton(){
        setAnimated(true);
        setBorderColor(Color.yellow);
        setTopSelectedBgColor(Color.decode("#FFCD22"));
        setBottomSelectedBgColor(Color.decode("#FFFF68"));
        setTopBgColor(Color.decode("#F7AB16"));
        setBottomBgColor(Color.decode("#FE8802"));
    }
}
