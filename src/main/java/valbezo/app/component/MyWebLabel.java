package valbezo.app.component;

import com.alee.laf.label.WebLabel;

import valbezo.app.util.ToolProperties;

public class MyWebLabel extends WebLabel{
    /**
     * Creates a MyWebLabel.
     */
    public MyWebLabel(){
        // Only the colour is set here; the text constructor also makes the label bold and centred.
        this.setForeground(ToolProperties.COMPONENT_FOREGROUND);
    }
    
    /**
     * Creates a bold, centered MyWebLabel.
     * @param text String
     */
    public MyWebLabel(String text){
        this.setText(text);
        this.setBoldFont();
        this.setHorizontalAlignment(WebLabel.CENTER);
        this.setForeground(ToolProperties.COMPONENT_FOREGROUND);
    }
    
}
