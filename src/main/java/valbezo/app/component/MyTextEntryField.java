package valbezo.app.component;

import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JTextEntryField;

public class MyTextEntryField extends JTextEntryField {

    /**
     * The constructors pass 60 directly rather than reading this constant.
     */
    private final int DEFAULT_SIZE=60;
    
    public MyTextEntryField() {
        super();
        // Default limit is 60 characters; the int constructor takes its own limit.
        setMaximumLength(60);
        updateProperty();
        
    }

    public MyTextEntryField(int mySize) {
        super();
        setMaximumLength(mySize);
        updateProperty();
        
    }
    
    

    /**
     * Creates a text entry field with the given inputs as parameters.
     *
     * @param text
     * @param col
     * @param max
     */
    public MyTextEntryField(String text, int col, int max) {
        super(text, col, max);
        updateProperty();
    }

    
    
    

    /**
     * Creates a text entry field with the given mask.
     *
     * @param text
     * @param mask
     */
    public MyTextEntryField(String text, String mask) {
        super(text, mask);
        updateProperty();
    }
    
    /**
     * Every constructor ends here, so all variants share the same selection and background colors.
     */
    private void updateProperty(){
      setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
      setBackground(ToolProperties.COMPONENT_BACK_COLOR);
    }
}
