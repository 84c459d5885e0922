/*
 * Styled WebButton with rollover shine, animation, a 7-pixel shade, a 2-pixel inner shade, shared
 * shade, shine and selected-state colours, fixed hex gradient colours for the normal state and no
 * border lines. Both constructors apply identical styling; the second also loads icons.
 */
package valbezo.app.component;

import com.alee.laf.button.WebButton;

import java.awt.Color;

import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

public class MyWebButton extends WebButton {

    public MyWebButton() {
        super();
        setRolloverShine(true);
        setShadeWidth(7);
        setInnerShadeColor(ToolProperties.TITLE_SHADE_COLOR);
        setInnerShadeWidth(2);
        setShineColor(ToolProperties.COMPONENT_SHINE_COLOR);
        setTopSelectedBgColor(ToolProperties.TITLE_TOP_COLOR);
        setBottomSelectedBgColor(ToolProperties.TITLE_FOOT_COLOR);
        setAnimate(true);
        setTopBgColor(Color.decode("#F7AB16"));
        setBottomBgColor(Color.decode("#FE8802"));
        // With all four flags false, no edge line is drawn on any side.
        setDrawLines(false, false, false, false);

    }

    /**
     * Each icon name is resolved through GlobalUse.getIcon; a null name skips that call, leaving
     * the button without that icon or without a rollover icon.
     */
    public MyWebButton(String icon, String rollIcon) {
        super();
        setRolloverShine(true);
        setShadeWidth(7);
        setInnerShadeColor(ToolProperties.TITLE_SHADE_COLOR);
        setInnerShadeWidth(2);
        setShineColor(ToolProperties.COMPONENT_SHINE_COLOR);
        setTopSelectedBgColor(ToolProperties.TITLE_TOP_COLOR);
        setBottomSelectedBgColor(ToolProperties.TITLE_FOOT_COLOR);
        setAnimate(true);
        setTopBgColor(Color.decode("#F7AB16"));
        setBottomBgColor(Color.decode("#FE8802"));
        setDrawLines(false, false, false, false);

        if (icon != null) {
            setIcon(GlobalUse.getIcon(icon));
        }
        if (rollIcon != null) {
            setRolloverIcon(GlobalUse.getIcon(rollIcon));
        }
    }
}
