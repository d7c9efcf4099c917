/*
 * Chrome client whose custom-view and progress callbacks do nothing, so custom views are neither
 * shown nor hidden and page progress is not reported.
 */
package com.melneza.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class PlayerChromeClient extends WebChromeClient {
	
	final PlayerWebView owner;

	PlayerChromeClient(PlayerWebView owner) {
		this.owner = owner;
	}

	@Override 
    public final void onHideCustomView() {
    }
    
	@Override 
	public final void onProgressChanged(WebView view, int newProgress) {
	}
	
	@Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
    }
}
