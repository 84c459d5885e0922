/*
 * Swing input verifier that passes only a combo box with a selected entry. Any other component, or
 * a combo box at index -1, fails, and under the default shouldYieldFocus a failure keeps focus on
 * it.
 */
package tile.app.pgms;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class LengthInputVerifier extends InputVerifier {

  @Override
  public boolean verify(JComponent c) {
    if (c instanceof JComboBox) {
      final JComboBox<?> cb = (JComboBox<?>) c;
      return cb.getSelectedIndex() >= 0;
    }
    return false;
  }
}
