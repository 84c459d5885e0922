/*
 * GroupPanel subclass whose own surface is drawn by GlobalUse.paintBackground; components must be
 * added after construction.
 */
package valbezo.app.component;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.Component;
import java.awt.Graphics;

import valbezo.app.util.GlobalUse;

/**
 * Group panel painted with the application background. All constructors
 * ignore their arguments and create an empty panel.
 */
public class MyWebGroupPanel extends GroupPanel {

    public MyWebGroupPanel() {
        super();


    }

    public MyWebGroupPanel(Component components[]) {
        super();


    }

    public MyWebGroupPanel(int gap, Component components[]) {
        super();


    }

    public MyWebGroupPanel(boolean horizontal, Component components[]) {
        super();


    }

    public MyWebGroupPanel(int gap, boolean horizontal, Component components[]) {
        super();


    }

    public MyWebGroupPanel(GroupingType groupingType, Component components[]) {
        super();


    }

    public MyWebGroupPanel(GroupingType groupingType, int gap, Component components[]) {
        super();


    }

    public MyWebGroupPanel(GroupingType groupingType, boolean horizontal, Component components[]) {
        super();


    }

    public MyWebGroupPanel(GroupingType groupingType, int gap, boolean horizontal, Component components[]) {
        super();


    }

     /**
      * super.paintComponent is not called, so GlobalUse.paintBackground alone draws the panel's
      * area, and children are still painted afterwards by Swing's normal child painting.
      */
     @Override
    protected void paintComponent(Graphics g) {
        
      GlobalUse.paintBackground(g, this);
    }
}
