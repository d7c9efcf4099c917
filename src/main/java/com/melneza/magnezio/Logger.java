/*
 * Static logging helpers over android.util.Log; every method writes only while
 * MagnezioConfig.debugLogEnabled is set, errors included, and the methods without a tag argument
 * use the tag "Magnezio".
 */
package com.melneza.magnezio;

import android.util.Log;

final class Logger {

    static void info(String message) {
        if (MagnezioConfig.debugLogEnabled) {
            Log.i("Magnezio", message);
        }
    }

    static void infoWithTag(String tag, String message) {
        if (MagnezioConfig.debugLogEnabled) {
            Log.i(tag, message);
        }
    }

    static void debug(String message) {
        if (MagnezioConfig.debugLogEnabled) {
            Log.d("Magnezio", message);
        }
    }

    static void debugWithTag(String tag, String message) {
        if (MagnezioConfig.debugLogEnabled) {
            Log.d(tag, message);
        }
    }

    static void error(String message) {
        if (MagnezioConfig.debugLogEnabled) {
            Log.e("Magnezio", message);
        }
    }
}
