/*
 * A single-method hook to bring state up to date; PlayOverView uses it for its icon and
 * visibility.
 */
package com.melneza.magnezio;

public interface Refreshable {
    void refresh();
}
