/*
 * A WebView that acts as the player's browser. It loads a local stream page or a remote fallback,
 * takes queries and searches from the toolbar through SearchListener, and passes navigation
 * decisions to PlayerWebViewClient. A search first tries to resolve its text as a host by probing
 * URLs and falls back to a search-engine URL, then goes through onQuery. The query "info:" renders
 * the current event's metadata as an HTML page instead of loading a URL, and page loads are posted
 * to the UI thread through runnables.
 */
package com.melneza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melneza.epg.EventMetaData;
import com.melneza.magnezio.MagnezioConfig;
import com.melneza.magnezio.MelnezaNativePlayer;
import com.melneza.magnezio.WebCommandHandler;

import java.net.URLEncoder;

public final class PlayerWebView extends WebView implements SearchListener {
	
    Activity  				 activity;
    MelnezaNativePlayer 	 player;
    /**
     * Set by LongClickListener and cleared by PlayerWebViewClient on each URL override.
     */
    boolean  				 longPressed = false;
    /**
     * Optional; without it, "info:" shows nothing and every URL other than mgone: is left to the
     * WebView.
     */
    WebCommandHandler 			 commandHandler;
    /**
     * Default user agent captured at construction; PlayerWebViewClient sends it when it fetches.
     */
    String 					 userAgent;
    
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	PlayerWebView(Activity activity) {
        super(activity);
        this.activity = activity;

        setScrollContainer(true);

        WebSettings settings = getSettings();
        userAgent = settings.getUserAgentString();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        // When the native player's platform check is true, the page is laid out in overview mode
        // on a wide viewport.
        if (MelnezaNativePlayer.NDKforSocionext()) {
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        }
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //This flag is used to enable and disable autoplay
            settings.setMediaPlaybackRequiresUserGesture(false); // API-17+
        }
        setLongClickable(true);
        // In that same case, the view starts unfocusable and TouchFocusListener grants focus on
        // touch; otherwise long clicks are tracked instead.
        if (MelnezaNativePlayer.NDKforSocionext()) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            setOnTouchListener(new TouchFocusListener(this));
        }
        else {
            setOnLongClickListener(new LongClickListener(this));
        }
        setWebViewClient(new PlayerWebViewClient(this)); 
        setWebChromeClient(new PlayerChromeClient(this));
        // The start page loads last, after the settings and clients are in place.
        onHome();
    }

	private String probeUrl(String query, String prefix) {
		String result;
		try {
		    UrlCheckTask task = new UrlCheckTask(this);
		    task.execute(new String[]{prefix + query});
		    result = (String) task.get();
		} 
		catch (Exception e) {
			e.printStackTrace();
		    result = null;
		}
		return result;
	}

	// Broadcast metadata is written into HTML, so markup characters are escaped
	private static String escapeHtml(String text) {
		// Null stays null, and string concatenation then writes it as "null".
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	@Override
    public final void onHome() {
		// The local page is used only when readTextFile returns content; the file is then loaded
		// by its external-storage path as a file URL. Otherwise a fixed remote page loads.
		String htmlfile = "ctrl/stream.html";
		if (MelnezaNativePlayer.NDKforSocionext()) {
            htmlfile = "tuner/stream.html";
        }
		String content = MagnezioConfig.readTextFile(activity, htmlfile);
		if (content != null) {
			String file = MagnezioConfig.getExternalStoragePath(activity, htmlfile);
			loadUrl("file://"+file);
		}
		else {
            loadUrl("http://www.vendor.example/player/");
        }
	}
	
	public final void setPlayer(MelnezaNativePlayer player) {
        this.player = player;
    }

	final void setCommandHandler(WebCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

	@Override
	public final void onQuery(String query) {
		// If there is no command handler or no current event, "info:" loads nothing. Any other
		// string is loaded as a URL.
		if (query.equals("info:")) {
			if (commandHandler != null) {
                EventMetaData event = commandHandler.getCurrentEvent();
			    if (event != null) {
	                String base = "<?xml version='1.0' encoding='UTF-8' ?>\n" +
	                		"<html>\n" +
	                		"<head>\n" +
	                		"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>\n" +
	                		"</head>\n" +
	                		"<body>\n";
	                base += escapeHtml(event.transportStreamName) + "<br/>\n";
	                // The affiliation name is inserted without escaping, unlike the other fields.
	                base += EventMetaData.affiliationName(event.affiliationId) + "<br/>\n";
	                base += "<br/>\n";
	                base += escapeHtml(event.text) + "<br/>\n";
	                // Each extended item adds its name and its description on separate lines.
	                for (int i = 0; i < event.extendedEvents.size(); i++) {
	                    base += escapeHtml(event.extendedEvents.get(i).name) + "<br/>\n";
	                    base += escapeHtml(event.extendedEvents.get(i).description) + "<br/>\n";
	                }
	                base += "</body>\n";
	                base += "</html>\n";
	                Log.i("Magnezio", base);
	                if (base != null) {
	                    try {
	                        // loadData expects percent-encoding, so spaces must not become '+'
	                        String data = URLEncoder.encode(base, "UTF-8").replace("+", "%20");
	                        activity.runOnUiThread(new HtmlLoadRunnable(this, this, data));
	                    }
	                    catch (Exception exception) {
	                    }
	                }
	                return;
			    }
			}
		}
		else {
			activity.runOnUiThread(new UrlLoadRunnable(this, this, query));
		}
	}
    
    @Override
	public final void onSearch(String query, SearchEngine searchEngine) {
        if (!query.startsWith("http://") && !query.startsWith("https://")) {
        	String url = null;
        	if (!query.startsWith("www.")) {
        		url = probeUrl(query, "http://www.");
        	}
        	if (url == null) {
        		url = probeUrl(query, "http://");
        	}
            if (url != null) {
                query = url;
            }
			else {
                // A search URL is built only when both probes fail, using the factory's current
                // engine if the caller passed none.
                if (searchEngine == null) {
                    searchEngine = SearchEngineFactory.createEngine();
                }
                query = searchEngine.buildSearchUrl(query);
            }
        }
        onQuery(query);
    }

	@Override
	public final void onBack() {
        goBack();
    }

	@Override
	public final void onForward() {
        goForward();
    }

	@Override
	public final void onReload() {
        reload();
    }

	/**
	 * Sends key events straight to onKeyUp or onKeyDown, bypassing the superclass dispatch, and
	 * reports any other action as unhandled.
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (action) {
            case KeyEvent.ACTION_UP:
                result = onKeyUp(keyCode, event);
        		break;
            case KeyEvent.ACTION_DOWN:
                result = onKeyDown(keyCode, event);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

	@Override
	public final void onStopLoading() {
        stopLoading();
    }

	@Override
	public final boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // On press and on release the view takes focus if it lacks it, then the WebView handles
        // the event as usual.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!hasFocus()) { 
                    requestFocus();
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
