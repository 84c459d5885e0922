/*
 * Animated toggle button with rollover shine whose selected gradient, shine and inner shade use
 * the ToolProperties title colours, with all four border lines turned off.
 */
package valbezo.app.component;

import com.alee.laf.button.WebToggleButton;

import valbezo.app.util.ToolProperties;

public class MyWebToggleButton extends WebToggleButton{
    public MyWebToggleButton(){
        setRolloverShine(true);
        setInnerShadeColor(ToolProperties.TITLE_SHADE_COLOR);
        setShineColor(ToolProperties.COMPONENT_SHINE_COLOR);
        setBottomSelectedBgColor(ToolProperties.TITLE_FOOT_COLOR);
        setTopSelectedBgColor(ToolProperties.TITLE_TOP_COLOR);
        setAnimate(true);
        setDrawLines(false, false, false, false);
    }
}
