/*
 * Owns one lazily created CommandWebView inside an HdLayout and controls its visibility, lifecycle
 * and saved state. attach stores the activity, host view, container and click listener, creates
 * the view, adds it and hides it; loadUrl, dispatchKey and show use webView without a null check,
 * so attach must come first.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.melneza.ui.HdLayout;

public final class WebViewContainer {
    Activity activity;
    View hostView;
    HdLayout container;
    View.OnClickListener clickListener;

    CommandWebView webView = null;

    @SuppressWarnings("rawtypes")
    public static Class getWebViewClass() {
        return CommandWebView.class;
    }

    public final WebBackForwardList saveState(Bundle outState) {
        // Returns null while no web view exists.
        return webView == null? null : webView.saveState(outState);
    }

    public final void pause() {
        if (webView != null) webView.onPause();
    }

    final void attach(
            Activity aActivity,
            View aHostView,
            HdLayout aContainer,
            View.OnClickListener aClickListener)
    {
        // Fields are set before createWebView because it reads activity, hostView and
        // clickListener.
        activity = aActivity;
        hostView = aHostView;
        container = aContainer;
        clickListener = aClickListener;
        createWebView();
        container.addView(webView);
        hide();
    }

    final void loadUrl(String aUrl) {
        webView.loadUrl(aUrl);
    }

    public final boolean dispatchKey(KeyEvent event) {
        return webView.dispatchKeyEvent(event);
    }

    public final WebBackForwardList restoreState(Bundle inState) {
        return webView == null? null : webView.restoreState(inState);
    }


    public final void resume() {
        if (webView != null) webView.onResume();
    }

    final boolean isWebViewVisible() {
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    final boolean show() {
        boolean changed = false;
        // Returns true only when the view was not already visible; an already visible view is left
        // untouched.
        if (!isWebViewVisible()) {
            webView.setVisibility(View.VISIBLE);
            webView.configure();
            webView.invalidate();
            container.invalidate();

            changed = true;
        }
        return changed;
    }

    public final void hide() {
        if (isWebViewVisible()) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            webView.setVisibility(View.INVISIBLE);
        }
    }

    final void createWebView() {
        if (webView == null) {
            // The scale becomes a whole percent, truncated: a scale of 0.755 gives 75.
            int webViewPercent = (int) (100.0f * HdLayout.getScale(activity));

            webView = new CommandWebView(activity, hostView, webViewPercent);

            if (clickListener != null) {
                /* Override the click listener */
                webView.setOnClickListener(clickListener);
            }
        }
    }
}
