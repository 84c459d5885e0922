/*
 * A transparent GridBagLayout panel holding one styled MyWebButton labelled Select, which the
 * public buttons list exposes to callers.
 */
package valbezo.app.component;

import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

public class ButtonsPanel extends JPanel {

    public final List<MyWebButton> buttons;

    

    public ButtonsPanel() {
        // Arrays.asList gives a fixed-size list, so adding or removing buttons throws
        // UnsupportedOperationException.
        buttons=Arrays.asList(new MyWebButton());
        setOpaque(false);
        setLayout(new GridBagLayout());
        
        MyWebButton b = buttons.get(0);
        b.setText("Select");
        add(b);
    }
    
    
    @Override
    public void updateUI(){
        super.updateUI();
    }
    
}
