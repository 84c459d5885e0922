package valbezo.app.component;

import com.alee.laf.text.WebTextArea;

import valbezo.app.util.ToolProperties;

public class MyWebTextArea extends WebTextArea{
    /**
     * Creates a word-wrapping text area with the application's styling.
     * @param col int number of columns, 0 keeps the default
     */
    public MyWebTextArea(int col){
        setMargin(0, 3, 0, 0);
        setWrapStyleWord(true);
        setLineWrap(true);
        // Only 0 is skipped; a negative col still reaches setColumns, which rejects it with
        // IllegalArgumentException.
        if(col != 0) setColumns(col);
        setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
        setBackground(ToolProperties.COMPONENT_BACK_COLOR);
    }
}
