package com.melneza.magnezio;

/**
 * Something that can be brought to the foreground.
 */
public interface ActionListener {
    void activate();
}
