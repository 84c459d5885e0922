/*
 * Pop-over window with a header row holding an icon, a bold title and a close button, and a
 * caller-supplied body component stacked beneath it.
 */
package valbezo.app.component;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.image.WebImage;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

public class MyWebPopOver extends WebPopOver {

    /**
     * Holds this so the anonymous close listener below can dispose the window.
     */
    private MyWebPopOver popOver = this;

    public MyWebPopOver(String title, Component compo, Component bodyComponent, boolean isFocus, Icon img) {
        super(compo, title);
        // When isFocus is true, clicking away closes the pop-over.
        popOver.setCloseOnFocusLoss(isFocus);
        popOver.setMargin(5);
        popOver.setLayout(new VerticalFlowLayout());

        //CREATE TITLE PANEL
        WebImage icon = new WebImage(img);
        
        WebLabel titleLabel = new WebLabel(title, WebLabel.CENTER);
        titleLabel.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        titleLabel.setBoldFont(true);

        // Disposing the window is the only action the close button takes; rollover and press swap
        // in a second icon.
        WebButton closeButton = new WebButton(GlobalUse.getIcon("remove_outline.png"), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popOver.dispose();
            }
        }).setUndecorated(true);
        TooltipManager.setTooltip(closeButton, "Close");
        closeButton.setRolloverIcon(GlobalUse.getIcon("remove.png"));
        closeButton.setPressedIcon(GlobalUse.getIcon("remove.png"));
        
        // fillMiddle lets the title take the space between icon and button, and the 10-pixel
        // bottom margin separates the header from the body.
        popOver.add(new GroupPanel(GroupingType.fillMiddle, 4, new Component[]{icon, titleLabel, closeButton})
                .setMargin(0, 0, 10, 0));

        // VerticalFlowLayout stacks components in the order they are added, so the body sits below
        // the header.
        popOver.add(bodyComponent);
    }

}
