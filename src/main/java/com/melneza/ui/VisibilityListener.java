/*
 * Told false when HdLayout hides its UI, true when shown.
 */
package com.melneza.ui;

public interface VisibilityListener {
	void onVisibilityChanged(boolean visibility);
}
