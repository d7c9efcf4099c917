package com.melneza.magnezio;

/**
 * The native library's version.
 */
final class Version {
    /**
     * Implemented in the native library, which must be loaded before this is called.
     */
    static native String NDKversion();
}
