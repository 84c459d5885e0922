/*
 * Animated split button with rollover shine, outer and inner shades of 7 and 2 pixels, and
 * selected gradient, shine and shade colours taken from ToolProperties.
 */
package valbezo.app.component;

import com.alee.extended.button.WebSplitButton;

import java.awt.Color;

import valbezo.app.util.ToolProperties;

public class MyWebSplitButton extends WebSplitButton{

    public MyWebSplitButton(){
        setRolloverShine(true);
        setShadeWidth( 7 );
        setInnerShadeColor(ToolProperties.TITLE_SHADE_COLOR);
        setInnerShadeWidth( 2 );
        setShineColor(ToolProperties.COMPONENT_SHINE_COLOR);
        setTopSelectedBgColor(ToolProperties.TITLE_TOP_COLOR);
        setBottomSelectedBgColor(ToolProperties.TITLE_FOOT_COLOR);
        setAnimate(true);
        
        // Same literal unselected gradient as MyWebRadioButton.
        setTopBgColor(Color.decode("#F7AB16"));
        setBottomBgColor(Color.decode("#FE8802"));
        
        // Turns off all four border lines.
        setDrawLines(false, false, false, false);
    }
    
}
