package valbezo.app.component;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * HTMLEditorKit whose style sheet belongs to this kit only (HTMLEditorKit
 * shares one sheet with the whole application).
 */
public class MyHTMLEditorKit extends HTMLEditorKit {

    private StyleSheet styleSheet;

    @Override
    public void setStyleSheet(StyleSheet styleSheet) {
        this.styleSheet = styleSheet;
    }

    @Override
    public StyleSheet getStyleSheet() {
        return styleSheet == null ? super.getStyleSheet() : styleSheet;
    }

    // getDefaultStyleSheet method used for the untouched shared default sheet
    public StyleSheet getDefaultStyleSheet() {
        return super.getStyleSheet();
    }
}
