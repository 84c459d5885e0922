/*
 * Compares ways of grouping rupee amounts in the Indian style, where the last three integer digits
 * form one group and the digits before them form pairs, as in 11,56,324.45. main prints the same
 * values through JDK NumberFormat locale instances, DecimalFormat patterns and three hand-written
 * formatters. format splits off the last three digits with arithmetic and lets DecimalFormat pair
 * the rest, while indianRupeesFmt and indianCurrencyFormat cut the digit string itself. The
 * methods are static and share no state.
 */
package tile.app.ex;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class RupeeFmt {

  public static void main(String[] args) {
    final float amount = 100000.45F;

    NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
    String moneyString = formatter.format(amount);
    System.out.println(moneyString);

    System.out.println(format(100000.45));
    // DecimalFormat uses only the interval after the last grouping separator, so this pattern and
    // the next one both group by three and print 100,000.45, not the Indian form.
    DecimalFormat IndianCurrencyFormat = new DecimalFormat("##,##,###.00");
    System.out.println(IndianCurrencyFormat.format(100000.45));

    DecimalFormat decimalFormat = new DecimalFormat("#,##,###.00");
    String format = decimalFormat.format(100000.45);
    System.out.println(String.format("%s", format));

    double dbValue = 1156324.45;

    Locale lcl = new Locale("hi", "IN");

    NumberFormat inFrmt = NumberFormat.getNumberInstance(lcl);
    System.out.println(inFrmt.format(dbValue));

    NumberFormat cur = NumberFormat.getCurrencyInstance(lcl);

    System.out.println(cur.format(dbValue));
    System.err.println("My Fmt " + indianCurrencyFormat(dbValue + ""));

    final double payment = dbValue;

    Locale indiaLocale = new Locale("en", "IN");

    NumberFormat us = NumberFormat.getCurrencyInstance(Locale.US);
    NumberFormat india = NumberFormat.getCurrencyInstance(indiaLocale);
    NumberFormat china = NumberFormat.getCurrencyInstance(Locale.CHINA);
    NumberFormat france = NumberFormat.getCurrencyInstance(Locale.FRANCE);

    System.out.println("US: " + us.format(payment));
    System.out.println("India: " + india.format(payment));
    System.out.println("China: " + china.format(payment));
    System.out.println("France: " + france.format(payment));

    System.err.println("MS output " + indianRupeesFmt(dbValue));

  }

  /**
   * For 100000.45, other is 100, which the ",##" pattern prints as 1,00, and hundreds is about
   * 0.45, which "000" rounds to 000; the result is 1,00,000 with the fraction dropped. Any
   * negative value takes the first branch.
   */
  public static String format(double value) {
    if (value < 1000) {
      return format("###", value);
    }
    double hundreds = value % 1000;
    int other = (int) (value / 1000);
    return format(",##", other) + ',' + format("000", hundreds);
  }

  /**
   * A new DecimalFormat is built on each call, and value must be a Number or format throws
   * IllegalArgumentException.
   */
  private static String format(String pattern, Object value) {
    return new DecimalFormat(pattern).format(value);
  }

  /**
   * A null argument throws NullPointerException when it is unboxed for BigDecimal.valueOf. Each
   * call also writes the integer part to standard error.
   */
  public static String indianRupeesFmt(Double myDouble) {
    BigDecimal value = BigDecimal.valueOf(myDouble);
    // Forcing at least one fractional digit means the plain string always has a decimal point, so
    // indexOf below finds it.
    String myNum = value.setScale(Math.max(1, value.scale())).toPlainString();

    // convert to string and split on decimal point
    int ind = myNum.indexOf('.');
    String s = myNum.substring(0, ind);
    System.err.println("s : " + s);

    String sub = myNum.substring(ind);
    String formatted = "";

    if (s.length() > 3) {
      // The leading group takes two digits when the length is odd and one when it is even, which
      // leaves an odd count that the loop takes in pairs down to the final three. For 1156324 the
      // lead is 11, then 56 is taken and 324 remains, giving 11,56,324.45.
      formatted = s.substring(0, 2 - (s.length() + 1) % 2);
      s = s.substring(formatted.length());
    }

    while (s.length() > 3) {
      // add comma after each 2 digits
      formatted = formatted + "," + s.substring(0, 2);
      s = s.substring(2);
    }
    // formatted now has the front part of the string delimited by commas - add back
    // end part (last 3 digits)
    // add back the decimal portion
    return (formatted.isEmpty() ? "" : formatted + ",") + s + sub;

  }

  /**
   * Expects the decimal string of a number, such as the output of Double.toString. A leading minus
   * sign is removed before grouping and put back afterward.
   */
  public static String indianCurrencyFormat(String s) {
    String orignalNo = s;
    String formatted = "";
    if (orignalNo.startsWith("-")) {
      s = s.replace("-", "");
    }

    // digits are grouped from the right by working on the reversed string
    if (orignalNo.contains(".")) {
      // cut covers the fractional digits, the point and the three lowest integer digits. For
      // 1156324.45 it is 10 - 7 + 3 = 6, so the reversed head is 54.423, then pairs 65 and 11
      // follow, which reverses to 11,56,324.45.
      int cut = s.length() - s.indexOf('.') + 3;
      if (s.length() > cut) {
        StringBuilder sb = new StringBuilder(s);
        s = sb.reverse().toString();
        formatted = s.substring(0, cut);
        s = s.substring(cut);
        // The loop ends with either nothing left or one digit, and a single leftover digit becomes
        // its own group.
        while (s.length() > 1) {
          formatted = formatted + "," + s.substring(0, 2);
          s = s.substring(2);
        }
        sb = new StringBuilder(formatted + ("".equals(s) ? "" : "," + s));
        formatted = sb.reverse().toString();
      } else {
        formatted = s;
      }
    } else {
      // Without a fraction the reversed head is just three digits, so 1234567 becomes 12,34,567.
      if (s.length() > 3) {
        StringBuilder sb = new StringBuilder(s);
        s = sb.reverse().toString();
        formatted = s.substring(0, 3);
        s = s.substring(3);
        while (s.length() > 1) {
          formatted = formatted + "," + s.substring(0, 2);
          s = s.substring(2);
        }
        sb = new StringBuilder(formatted + ("".equals(s) ? "" : "," + s));
        formatted = sb.reverse().toString();
      } else {
        formatted = s;
      }
    }
    if (orignalNo.startsWith("-")) {
      formatted = "-" + formatted;
    }

    return formatted;
  }

}
