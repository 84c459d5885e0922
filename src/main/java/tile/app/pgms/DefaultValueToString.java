/*
 * Turns any value into display text through its toString, with null mapped to an empty string.
 */
package tile.app.pgms;

import org.japura.gui.ValueToString;

public class DefaultValueToString<T> implements ValueToString<T> {

  @Override
  public String valueToString(T value) {
    if (value == null) {
      return "";
    }
    return value.toString();
  }

}
