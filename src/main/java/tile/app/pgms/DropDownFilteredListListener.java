/*
 * Callback interface with one method, itemSelected, that receives an item as a string.
 */
package tile.app.pgms;

public interface DropDownFilteredListListener {
  public void itemSelected(String item);

}
