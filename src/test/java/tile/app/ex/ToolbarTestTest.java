/*
 * Drives ToolbarTest on the event thread: each click of the toolbar's first button adds a button,
 * and each added button's text is expected to hold one more break than the one before.
 */
package tile.app.ex;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ToolbarTestTest {

    @Test
    public void actionAddsATallerButtonEachTime() throws Exception {
        // invokeAndWait runs the checks on the event thread and rethrows a failed assertion
        // wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            ToolbarTest frame = new ToolbarTest();
            JToolBar bar = (JToolBar) ((BorderLayout) frame.getContentPane().getLayout())
                    .getLayoutComponent(BorderLayout.NORTH);
            JButton action = (JButton) bar.getComponentAtIndex(0);
            action.doClick();
            action.doClick();
            assertEquals(3, bar.getComponentCount());
            String first = ((JButton) bar.getComponentAtIndex(1)).getText();
            String second = ((JButton) bar.getComponentAtIndex(2)).getText();
            assertEquals(7, first.split("<br>").length - 1);
            assertEquals(8, second.split("<br>").length - 1);
            frame.dispose();
        });
    }
}
