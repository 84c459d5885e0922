/*
 * Fixed toolbar, not floatable and with rollover off, painting a gradient from white to a literal
 * hex colour.
 */
package valbezo.app.component;

import com.alee.laf.toolbar.WebToolBar;

import java.awt.Color;

public class MyWebToolBar extends WebToolBar {
    public MyWebToolBar(){
        setRollover(false);
        setFloatable(false);
        setTopBgColor(Color.white);
        setBottomBgColor(Color.decode("#FBFAFA"));
    }
}
