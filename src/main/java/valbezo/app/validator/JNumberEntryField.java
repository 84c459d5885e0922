package valbezo.app.validator;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Number field (Double, Integer or BigInteger) that refuses characters which are no digits, more
 * decimals than the decimal count, a minus sign when the range has no negative numbers, and values
 * beyond the range. Values below a positive minimum are accepted while typing (validators report them).
 *
 * @param <T> the number type, taken from the number given to the constructor
 */
public class JNumberEntryField<T extends Number & Comparable<T>> extends JTextEntryField {

    private final Class<?> type;
    private int decimalCount;
    private T rangeMin;
    private T rangeMax;
    private boolean nullAllowed;

    public JNumberEntryField(T number, int columns, int decimalCount, T rangeMin, T rangeMax, boolean isNullAllowed) {
        super(null, columns, 0);
        this.type = number.getClass();
        this.decimalCount = decimalCount;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        this.nullAllowed = isNullAllowed;
        setNumber(number);
    }

    // getNumber method used for the typed value; an empty field gives null, or the minimum when null is not allowed
    public T getNumber() {
        String text = getText();
        if (text.isEmpty()) {
            if (nullAllowed) {
                return null;
            }
            return rangeMin != null ? rangeMin : convert(BigDecimal.ZERO);
        }
        return convert(toDecimal(text));
    }

    // setNumber method used for showing a value with the field's decimal count (null empties the field)
    public void setNumber(T number) {
        setText(number == null ? "" : toDecimal(number.toString()).setScale(decimalCount, RoundingMode.HALF_UP).toPlainString());
    }

    // setText method used for values given by the code; extra decimals are rounded to the decimal count
    @Override
    public void setText(String text) {
        try {
            super.setText(new BigDecimal(text.trim()).setScale(decimalCount, RoundingMode.HALF_UP).toPlainString());
        } catch (RuntimeException ex) {
            super.setText(text);
        }
    }

    public void setDecimalCount(int decimalCount) {
        this.decimalCount = decimalCount;
    }

    // setRange method used for the allowed values; a null bound means no bound
    public void setRange(T rangeMin, T rangeMax) {
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
    }

    public void setNullAllowed(boolean isNullAllowed) {
        this.nullAllowed = isNullAllowed;
    }

    @Override
    protected String checkText(String text) {
        String checked = super.checkText(text);
        boolean negative = rangeMin == null || rangeMin.doubleValue() < 0;
        String pattern = (negative ? "-?" : "") + "\\d*" + (decimalCount > 0 ? "(\\.\\d{0," + decimalCount + "})?" : "");
        if (checked == null || !checked.matches(pattern)) {
            return null;
        }
        // more digits only move a value away from zero, so a positive value above the maximum
        // (or a negative one below the minimum) can never become valid
        BigDecimal value = toDecimal(checked);
        T bound = value.signum() >= 0 ? rangeMax : rangeMin;
        if (bound != null && value.compareTo(toDecimal(bound.toString())) * value.signum() > 0) {
            return null;
        }
        return checked;
    }

    // toDecimal method used for reading the text, also while it is partly typed ("-", ".", "12.")
    private static BigDecimal toDecimal(String text) {
        String t = text.endsWith(".") ? text + "0" : text;
        return t.equals("-") ? BigDecimal.ZERO : new BigDecimal(t);
    }

    @SuppressWarnings("unchecked")
    private T convert(BigDecimal value) {
        if (type == Integer.class) {
            return (T) Integer.valueOf(value.intValue());
        } else if (type == BigInteger.class) {
            return (T) value.toBigInteger();
        }
        return (T) Double.valueOf(value.doubleValue());
    }
}
