/*
 * Styled link label: both constructors apply the shared foreground colour and bold font, and only
 * the text constructor centres the text.
 */
package valbezo.app.component;

import com.alee.extended.label.WebLinkLabel;
import com.alee.laf.label.WebLabel;

import valbezo.app.util.ToolProperties;

public class MyWebLinkLabel extends WebLinkLabel{
    /**
     * Creates a MyWebLinkLabel.
     */
    public MyWebLinkLabel(){
        this.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        this.setBoldFont();
        // Set only by the no-argument constructor, like the highlight below, so a label built with
        // text keeps the WebLinkLabel defaults for both.
        this.colorVisited = false;
        this.setHighlight(true);
    }
    
    /**
     * Creates a bold, centered MyWebLinkLabel.
     * @param text String
     */
    public MyWebLinkLabel(String text){
        this.setText(text);
        this.setBoldFont();
        this.setHorizontalAlignment(WebLabel.CENTER);
        this.setForeground(ToolProperties.COMPONENT_FOREGROUND);
    }
      
}
