/*
 * UI delegate applying the same colours and animation as MyWebToggleButton, plus 7- and 2-pixel
 * shade widths matching MyWebSplitButton, but setting no border-line flags.
 */
package valbezo.app.component;

import com.alee.laf.button.WebToggleButtonUI;

import valbezo.app.util.ToolProperties;

public class MyWebToggleButtonUI extends WebToggleButtonUI{
    public MyWebToggleButtonUI(){
        setRolloverShine(true);
        setInnerShadeColor(ToolProperties.TITLE_SHADE_COLOR);
        setShineColor(ToolProperties.COMPONENT_SHINE_COLOR);
        setBottomSelectedBgColor(ToolProperties.TITLE_FOOT_COLOR);
        setTopSelectedBgColor(ToolProperties.TITLE_TOP_COLOR);
        setAnimate(true);
        setShadeWidth( 7 );
        setInnerShadeWidth( 2 );
    }
}
