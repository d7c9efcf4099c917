package com.melneza.magnezio;

/**
 * Callback taking three strings.
 */
public interface StringTripleCallback {
    void onStrings(String first, String second, String third);
}
