package valbezo.app.component;

import javax.swing.JLabel;

/**
 * Label carrying a link value of type T (see tile.app.impl.LinkListener).
 */
public class JLink<T> extends JLabel {
}
