package com.melneza.magnezio;

/**
 * Something that can be brought to the foreground.
 */
public interface UiHost {
    void activate();
}
