/*
 * Transparent, software-rendered web view laid over other content at a fixed design size, with
 * zoom and view scaling turned off. When it is built, orientation decides whether touches reach
 * the page or are passed through ChildTouchListener to a touch-target view. The static
 * focusOnTouch flag overrides that choice and also governs clickability and text-editor status.
 * OverlayWebViewClient and OverlayChromeClient call the load hooks, interceptRequest and
 * shouldOverrideUrl, and read handleKeys to decide who receives key events.
 */
package com.melneza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.locks.ReentrantLock;

public class OverlayWebView extends WebView {
	/**
	 * Shared by every instance. While it is false, disableTouch redirects touches, and isClickable
	 * and onCheckIsTextEditor report false.
	 */
	static Boolean focusOnTouch = false;
	/**
	 * Serializes the save, clear and restore of handleKeys in onKeyDown and onKeyUp.
	 */
	ReentrantLock keyLock = new ReentrantLock();
	/**
	 * Read by OverlayWebViewClient.shouldOverrideKeyEvent. True keeps keys away from the page,
	 * except during the super key calls below.
	 */
	boolean handleKeys = true;
	int initialScale = 100;
	String logTag = "Magnezio.OverlayWebView";
	boolean instrumentKeys = false;

	protected static void onLoadStarted() {
	}

	protected static void onLoadFinished() {
	}

	protected static void onProgressUpdate() {
	}

	/**
	 * Returning null lets the WebView load each request itself.
	 */
	protected static WebResourceResponse interceptRequest() {
		return null;
	}

	/**
	 * False lets the WebView load every URL itself.
	 */
	protected boolean shouldOverrideUrl(String url) {
		return false;
	}

	protected Activity activity;
	View contentView, touchTarget;

	/**
	 * In portrait touches go to touchTarget instead of this view, unless focusOnTouch is set.
	 */
	public OverlayWebView(Activity activity, View touchTarget, int scale) {
		super(activity);

		this.activity = activity;
		this.touchTarget = touchTarget;
		this.initialScale = scale;
		setInitialScale(initialScale);

		this.contentView = touchTarget;
		if (DisplayUtils.isPortrait(activity)) {
			disableTouch();
		} else {
			enableTouch();
		}

		configure();
		setWebViewClient(new OverlayWebViewClient(this));
		setWebChromeClient(new OverlayChromeClient(this));
	}

	@Override
	public boolean canZoomIn() {
		return false;
	}

	@Override
	public boolean canZoomOut() {
		return false;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public final void configure() {
		setInitialScale(initialScale);
		// A transparent background lets the views beneath show wherever the page draws nothing.
		setBackgroundColor(Color.TRANSPARENT);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		setVerticalScrollbarOverlay(true);
		WebSettings settings = getSettings();

		// スケーリング操作
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);

		// スクロール可否
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Available only from API 17; lets page media start without a user gesture.
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		if (focusOnTouch) {
			requestFocusFromTouch();
		}
	}

	public final void enableTouch() {
		setClickable(true);
		setOnTouchListener(new OverlayTouchListener(this));
	}

	public final void disableTouch() {
		// With focusOnTouch set, the current listener stays, so the page keeps its touches.
		if (!focusOnTouch) {
			setClickable(false);
			setOnTouchListener(new ChildTouchListener(this));
		}
	}

	final boolean isHandlingKeys() {
		return handleKeys;
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public boolean isClickable() {
		// Ignores setClickable; clickability follows only the static focusOnTouch flag.
		return focusOnTouch;
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return focusOnTouch;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// On the injected path, the key is re-sent as a character on a new thread and this event
		// is consumed. onKeyUp consumes its event too, because the injection sends its own down
		// and up.
		if (instrumentKeys && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Instrumentation instrumentation = new Instrumentation();
			Thread thread = new Thread(new KeyInjector(this, instrumentation,
					keyCode));
			thread.start();
			return true;
		} else {
			keyLock.lock();
			boolean oldValue = handleKeys;
			// Clearing handleKeys makes shouldOverrideKeyEvent return false during the super call,
			// so the WebView handles this key. The old value is restored afterwards, still under
			// the lock.
			handleKeys = false;
			boolean result = super.onKeyDown(keyCode, event);
			handleKeys = oldValue;
			keyLock.unlock();
			return result;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (instrumentKeys && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return true;
		} else {
			keyLock.lock();
			boolean oldValue = handleKeys;
			handleKeys = false;
			boolean result = super.onKeyUp(keyCode, event);
			handleKeys = oldValue;
			keyLock.unlock();
			return result;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes the HdLayout design size.
		setMeasuredDimension((int) HdLayout.designWidth,
				(int) HdLayout.designHeight);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With focusOnTouch set, a press or release first pulls focus to the page if it lacks
		// focus.
		if (focusOnTouch) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (!hasFocus()) {
					requestFocus();
				}
				break;
			default:
				break;
			}
			return super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void setInitialScale(int scale) {
		super.setInitialScale(scale);
	}

	@Override
	public void setScaleX(float scaleX) {
	}

	@Override
	public void setScaleY(float scaleY) {
	}

	@Override
	public boolean zoomIn() {
		return true;
	}

	@Override
	public boolean zoomOut() {
		return true;
	}
}
