/*
 * Date field with a day-month-year pattern and a matching grey prompt that is hidden on focus,
 * starting on the current date, 120 pixels wide, with rounded corners and a 3-pixel left margin.
 */
package valbezo.app.component;

import com.alee.extended.date.WebDateField;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import valbezo.app.util.ToolProperties;

public class MyWebDateField extends WebDateField{

    public MyWebDateField() {
        super();
        setSelectionColor(ToolProperties.COMPONENT_BACK_COLOR);
        setBackground(ToolProperties.COMPONENT_SELECT_COLOR);
        setDateFormat(new SimpleDateFormat("dd-MM-yyyy"));
        setInputPrompt("DD-MM-YYYY");
        setHideInputPromptOnFocus(true);
        setInputPromptForeground(Color.decode("#878787"));
        // The current date is set first so that setDateFromField runs with a value already in the
        // field.
        setDate(new Date());
        
        setDateFromField();
        setPreferredWidth(120);
        setRound(3);
        setMargin(0,3,0,0);
    }
     
    
   
    
}
