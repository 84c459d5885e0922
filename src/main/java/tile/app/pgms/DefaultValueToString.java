package tile.app.pgms;

public class DefaultValueToString<T> implements ValueToString<T> {

  @Override
  public String valueToString(T value) {
    if (value == null) {
      return "";
    }
    return value.toString();
  }

}
