package tile.app.ui;

import javax.swing.JPanel;

/**
 * <h1>MoreNotificationPanel</h1> Type of the unused notification tab field of
 * MoreFeatureTabPanel.
 */
public class MoreNotificationPanel extends JPanel {

    public MoreNotificationPanel() {
    }
}
