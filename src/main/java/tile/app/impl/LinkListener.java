/*
 * Callback told when a JLink is activated, receiving the link and its typed value.
 */
package tile.app.impl;

import java.util.EventListener;

import valbezo.app.component.JLink;

public interface LinkListener<T> extends EventListener {
  boolean linkActivated(JLink<T> link, T value);

}
