/*
 * Callback told of a JTriStateCheckBox state change, receiving the box and a CheckState.
 */
package tile.app.impl;

import java.util.EventListener;

import valbezo.app.component.JTriStateCheckBox;

public interface TriStateCheckBoxListener extends EventListener {

  void stateChanged(JTriStateCheckBox cb, JTriStateCheckBox.CheckState state);

}
