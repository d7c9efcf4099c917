/*
 * A single-method check that reports whether an implementor is ready.
 */
package com.melneza.magnezio;

public interface ReadyCheck {
    boolean isReady();
}
