/*
 * Double input field that right-aligns its text, keeps a 10-pixel right margin so digits stay off
 * the edge, and uses the shared selection colour.
 */
package valbezo.app.component;

import java.awt.Insets;

import javax.swing.SwingConstants;

import valbezo.app.util.ToolProperties;

import org.softsmithy.lib.swing.JDoubleField;

public class MyDoubleField extends JDoubleField {

    public MyDoubleField() {
        super();
        setHorizontalAlignment(SwingConstants.RIGHT);

        setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
        setMargin(new Insets(0, 0, 0, 10));
    }
}
