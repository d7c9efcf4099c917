package com.melneza.magnezio;

/**
 * Callback taking three strings.
 */
public interface StringTripleCallback {
    void updateStats(String first, String second, String third);
}
