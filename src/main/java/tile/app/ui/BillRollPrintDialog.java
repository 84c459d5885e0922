package tile.app.ui;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JEditorPane;

/**
 * <h1>BillRollPrintDialog</h1> Shows a prepared roll bill and prints it on an
 * 80 mm wide, long roll page through Java's print service.
 */
public class BillRollPrintDialog extends BillPrintDialog {

    /**
     * Constructor
     *
     * @param parent owner frame
     * @param modal whether the dialog blocks the frame
     * @param rollPane the prepared roll bill
     */
    public BillRollPrintDialog(Frame parent, boolean modal, JEditorPane rollPane) {
        super(parent, modal, rollPane, "Roll Bill Print", 80, 600, new Dimension(320, 560));
    }
}
