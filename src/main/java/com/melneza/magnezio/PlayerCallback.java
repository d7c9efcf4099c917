/*
 * Callback interface for loading a URL on the UI thread and for play start and stop events.
 */
package com.melneza.magnezio;

public interface PlayerCallback {
    void loadUrlOnUiThread(String url);
    void onPlayStarted();
    void onPlayStopped();
}
