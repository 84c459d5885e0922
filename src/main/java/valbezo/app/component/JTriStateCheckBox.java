package valbezo.app.component;

import javax.swing.JCheckBox;

/**
 * Check box with three states (see tile.app.impl.TriStateCheckBoxListener).
 */
public class JTriStateCheckBox extends JCheckBox {

    public static enum CheckState {
        SELECTED, NOT_SELECTED, INDETERMINATE
    }
}
