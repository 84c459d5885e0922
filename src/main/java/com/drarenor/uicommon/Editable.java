/*
 * Declares one boolean query reporting whether an implementing object is editable.
 */
package com.drarenor.uicommon;

public interface Editable {

    public boolean isEditable();
}
