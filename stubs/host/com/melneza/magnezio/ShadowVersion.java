/*
 * Stand-in for the native engine's version call (the engine library is not here).
 */
package com.melneza.magnezio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.melneza.magnezio.Version")
public class ShadowVersion {
    @Implementation
    protected static String NDKversion() {
        return "engine stand-in";
    }
}
