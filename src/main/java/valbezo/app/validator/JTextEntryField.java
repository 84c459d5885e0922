package valbezo.app.validator;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field that refuses edits giving a text longer than the maximum length or not fitting the mask.
 * Mask characters: # digit, U letter (upper cased), L letter (lower cased), A letter or digit,
 * ? letter, * any character, H hex digit; any other mask character must be typed as it is.
 */
public class JTextEntryField extends JTextField {

    private int maximumLength;
    private String mask;

    public JTextEntryField() {
        this(null, 0, 0);
    }

    public JTextEntryField(String text, int columns, int maxLength) {
        super(columns);
        maximumLength = maxLength;
        ((AbstractDocument) getDocument()).setDocumentFilter(new EntryFilter());
        setText(text);
    }

    public JTextEntryField(String text, String mask) {
        this(null, mask.length(), mask.length());
        this.mask = mask;
        setText(text);
    }

    // setMaximumLength method used for limiting the number of characters, 0 means no limit
    public void setMaximumLength(int maxLength) {
        maximumLength = maxLength;
    }

    /**
     * Checks the whole text an edit would give.
     *
     * @param text the proposed text
     * @return the text to keep (same length, possibly case converted) or null to refuse the edit
     */
    protected String checkText(String text) {
        if (maximumLength > 0 && text.length() > maximumLength) {
            return null;
        }
        if (mask == null) {
            return text;
        }
        if (text.length() > mask.length()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char m = mask.charAt(i);
            boolean ok;
            switch (m) {
                case '#': ok = Character.isDigit(c); break;
                case 'U': ok = Character.isLetter(c); c = Character.toUpperCase(c); break;
                case 'L': ok = Character.isLetter(c); c = Character.toLowerCase(c); break;
                case 'A': ok = Character.isLetterOrDigit(c); break;
                case '?': ok = Character.isLetter(c); break;
                case '*': ok = true; break;
                case 'H': ok = Character.digit(c, 16) >= 0; break;
                default: ok = c == m; break;
            }
            if (!ok) {
                return null;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // EntryFilter class used for passing every edit through checkText
    private class EntryFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String str, AttributeSet attr) throws BadLocationException {
            replace(fb, offset, 0, str, attr);
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            replace(fb, offset, length, "", null);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attrs) throws BadLocationException {
            String str1 = str == null ? "" : str;
            String old = fb.getDocument().getText(0, fb.getDocument().getLength());
            String text = old.substring(0, offset) + str1 + old.substring(offset + length);
            String checked = text.isEmpty() ? text : checkText(text);
            if (checked == null) {
                UIManager.getLookAndFeel().provideErrorFeedback(JTextEntryField.this);
            } else if (length > 0 && str1.isEmpty()) {
                fb.remove(offset, length);
            } else {
                fb.replace(offset, length, checked.substring(offset, offset + str1.length()), attrs);
            }
        }
    }
}
