/*
 * Decides which URLs the web view loads itself and which ones the app handles. It also paints the
 * view white after each page finishes.
 */
package com.melneza.ui;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melneza.magnezio.HttpFetcher;
import com.melneza.magnezio.MelnezaNativePlayer;

final class PlayerWebViewClient extends WebViewClient {

	final PlayerWebView owner;
	
	PlayerWebViewClient(PlayerWebView owner) {
		this.owner = owner;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		owner.setBackgroundColor(Color.WHITE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// True means the WebView does not load the URL; the cases below set false to let it load.
		boolean result = true;
        owner.longPressed = false;
        // mgone: URLs are never left to the WebView by default. With a player attached, the result
        // is MelnezaNativePlayer.isDisabled(); otherwise it stays true.
        if (url.startsWith("mgone:")) { 
        	if (owner.player != null) {
                result = MelnezaNativePlayer.isDisabled();
        	}
        } 
        else {
            if (url.contains("://tv.so-net.ne.jp/iepg.tvpid?id=")) {
        		HttpFetcher fetcher = new HttpFetcher();
				String response = fetcher.fetchAndWait(url, owner.userAgent, "SJIS");
				if (response != null) {
					url = "iepg://" + response;
				}
			}
            // Any URL the command handler does not take is left for the WebView to load.
            if (  (owner.commandHandler == null) 
            	||(!owner.commandHandler.handleUrl(url))
            	) {
                result = false;
            }
        }
        return result;
	}
}
