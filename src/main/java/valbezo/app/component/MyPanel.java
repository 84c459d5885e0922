/*
 * WebPanel whose own surface is drawn only by GlobalUse.paintBackground, which replaces the
 * default component painting.
 */
package valbezo.app.component;

import com.alee.laf.panel.WebPanel;

import java.awt.Graphics;

import valbezo.app.util.GlobalUse;

public class MyPanel extends WebPanel {
    
    @Override
    protected void paintComponent(Graphics g) {
        
        GlobalUse.paintBackground(g, this);
    }
    
            
}
