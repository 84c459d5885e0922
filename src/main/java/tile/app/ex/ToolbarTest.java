/*
 * Opens a frame with a toolbar whose one action adds a new multi-line HTML button on each click,
 * and then repacks the frame so it grows to fit.
 */
package tile.app.ex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ToolbarTest extends JFrame {

  private static final long serialVersionUID = 1L;

  /**
   * Sets how many lines the next button lists and grows by one per click, so the first button
   * shows Button - 0 through Button - 6.
   */
  private int n = 7;

  public ToolbarTest() {
    super(ToolbarTest.class.getName());

    final JToolBar tb = new JToolBar();
    tb.add(new AbstractAction("First Action") {

      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        String text = "";
        for (int i = 0; i < ToolbarTest.this.n; i++) {
          text += ("Button - " + i + "<br>");
        }
        ToolbarTest.this.n++;
        JButton b = new JButton("<html>" + text + "</html>");
        tb.add(b);
        ToolbarTest.this.doLayout();
        // pack resizes the frame to the toolbar's new preferred size after the button is added.
        ToolbarTest.this.pack();
      }
    });
    this.getContentPane().add(tb, BorderLayout.NORTH);
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    this.pack();
  }

  public static void main(String[] args) {
    final ToolbarTest tbt = new ToolbarTest();
    SwingUtilities.invokeLater(() -> {
      tbt.setVisible(true);
    });
  }
}
