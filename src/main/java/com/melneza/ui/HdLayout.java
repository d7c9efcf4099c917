/*
 * Full-screen player surface that fits its children into an aspect-ratio box and drives the hiding
 * of the system UI, action bar and on-screen controls. onLayout computes the box, places the web
 * view, overlay and other children, and hands the player its video bounds. It detaches the
 * progress bar first and recreates it last. A 3000 ms Timer posts AutoHideRunnable to the UI
 * thread, which calls autoHide based on hideRequested, pressCount and lastTouchTime. Keys, touches
 * and button presses refresh lastTouchTime, and onSystemUiVisibilityChange reacts when the system
 * bars go or return. addView and bringChildToFront keep the web view on top, with the overlay just
 * below it.
 */
package com.melneza.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneza.epg.EventMetaData;
import com.melneza.magnezio.MelnezaNativePlayer;
import com.melneza.magnezio.PlaybackControls;
import com.melneza.magnezio.WebCommandHandler;
import com.melneza.magnezio.ReadyCheck;
import com.melneza.magnezio.WebViewContainer;

import java.util.Date;
import java.util.Timer;

public final class HdLayout
		extends AspectRatioLayout
		implements View.OnSystemUiVisibilityChangeListener {
	private OverlayWebView controlsView;                     // Web view             (kept in front of other children)
	private ProgressBar progressBar;                         // Loading indicator
	private View anchorView;                                 // System UI view       (decor view if unset)
	int backgroundColor = Color.BLACK;                       // Background color
	boolean firstLayout = true;                              // First time flag      (cleared on layout)
	Rect layoutRect = new Rect();                            // Effective rect       (recalculated on layout)

	private long autoHideDelay = 1000;                       // Idle hide delay      (minimum time shown)
	int pressCount;                                          // Button press counter (controls while pressed)
	long lastTouchTime;                                 // Last touch time      (restart auto hide timer)
	private long lastVisibleTime;                       // Last visible time    (to know how long we showed)
	boolean hideRequested;                                   // Hide request flag    (need to hide if true)
	private Timer autoHideTimer;                             // Auto hide timer      (fires every 3 seconds)

	private MelnezaNativePlayer player;
	TrickplayController uiHandler;
	PlaybackControls controller;
	VisibilityListener visibilityListener;
	OverlayWebView controlBar;
	KeyPad keyPad;
	/**
	 * Written by KeyboardVisibilityListener on each global layout. While it is true, the return of
	 * the system UI does not restore the keypad.
	 */
	boolean keyboardVisible;
	PlayerOverlay overlay;
	ReadyCheck readyCheck;
	TextView captionView;

	/**
	 * Registers KeyboardVisibilityListener, passing this view as the root whose window frame it
	 * measures.
	 */
	public HdLayout(Activity activity, WebCommandHandler commandHandler) {
		super(activity);
		setBackgroundColor(backgroundColor);
		createOverlay(commandHandler);
		getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, this));
	}

	/**
	 * Bits that record what was detached before a layout or overlay change, so applyFlags can put
	 * it back afterwards. They combine with OR.
	 */
	private interface Flags {
		int PROGRESSBAR = 1;
		int CONTROLBAR  = 2;
	}

	/**
	 * Re-adds the control bar first, then recreates the progress bar through showProgress. That
	 * bar is attached again only if the player has a width.
	 */
	private synchronized void applyFlags(int flags) {
		if ((flags & Flags.CONTROLBAR) != 0) {
			attachControlBar();
		}
		if ((flags & Flags.PROGRESSBAR) != 0) {
			showProgress();
		}
	}

	/**
	 * requestWindowFeature must run before the activity sets its content view, so this is called
	 * early. The action bar gets a half-transparent black background (alpha 0x80) drawn over the
	 * content.
	 */
	public static void setupFullscreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		ActionBar actionBar = activity.getActionBar();

		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(0x80, 0x00, 0x00, 0x00)));
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * The overlay is attached only in portrait, where the window leaves fullscreen so the status
	 * bar shows. A null overlay adds nothing.
	 */
	private void createOverlay(WebCommandHandler commandHandler) {
		overlay = PlayerOverlay.create(activity, commandHandler);
		if (overlay != null && DisplayUtils.isPortrait(activity)) {
			addView(overlay);
			setFullscreenFlag(false);
		}
	}

	private void notifyVisibilityChanged(boolean visible) {
		if (visibilityListener != null) {
			visibilityListener.onVisibilityChanged(visible);
		}
	}

	private void setFullscreenFlag(boolean on) {
		Window window = activity.getWindow();

		if (on) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static String[] getLabels() {
		return null;
	}

	public static void noop() {}

	/**
	 * Adds and places the spinner only when it is not already a child, centred on the player. At
	 * density 3 it is 200 px square, and a 1920x1080 player at (0,0) puts it at 860,440 to
	 * 1060,640.
	 */
	private void layoutProgressBar() {
		if (progressBar != null && indexOfChild(progressBar) < 0) {
			addView(progressBar);

			int size = (int)(DisplayUtils.getDensity(activity) * 66.66666666666667);
			int w = player.getWidth();
			int h = player.getHeight();
			int cx = w / 2;
			int cy = h / 2;
			int l = cx - size / 2 + player.getLeft();
			int t = cy - size / 2 + player.getTop();
			int r = l + size;
			int b = t + size;

			progressBar.layout(l, t, r, b);
			progressBar.setProgress(50);
		}
	}

	private synchronized void attachControlBar() {
		if (controlBar != null) {
			addView(controlBar);
		}
	}

	/**
	 * Always drops the spinner, detaching it if it is attached. Returns PROGRESSBAR only when it
	 * was attached, so applyFlags recreates only what was on screen.
	 */
	private synchronized int progressBarFlag() {
		return removeProgressBar() ? Flags.PROGRESSBAR : 0;
	}

	private View getAnchorView() {
		return anchorView != null ? anchorView : activity.getWindow().getDecorView();
	}

	private void showActionBar() {
		ActionBar actionBar = activity.getActionBar();

		if (actionBar != null) {
			actionBar.show();
		}
	}

	private void hideActionBar() {
		ActionBar actionBar = activity.getActionBar();

		if (actionBar != null) {
			actionBar.hide();
		}
	}

	private void refreshController() {
		if (controller != null) {
			controller.onToggleControls();
		}
	}

	/**
	 * Creates a large spinner if none exists. It is attached only once the player has been laid
	 * out with a width; otherwise it stays detached.
	 */
	public final synchronized void showProgress() {
		if (progressBar == null) {
			progressBar = new ProgressBar(
					activity,
					null,
					android.R.attr.progressBarStyleLarge);
		}
		if (player != null && player.getWidth() > 0) {
			layoutProgressBar();
		}
	}

	/**
	 * Shows a caption over the bottom of the video, replacing the one before.
	 */
	public final void showCaption(String caption) {
		// Posts the work to the UI thread, so callers on any thread may use it.
		activity.runOnUiThread(new SetCaptionText(this, caption));
	}

	/**
	 * Clears what the last source left on the video before the next one plays.
	 */
	public final void prepare() {
		showCaption(null);
	}

	/**
	 * Lays the video out again once a source plays, so the player gets its bounds.
	 */
	public final void startRendering() {
		requestLayout();
	}

	public final void setAnchorView(View view) {
		anchorView = view;
	}

	/**
	 * Shows metadata only for events that carry a transport stream id, then logs the view tree
	 * with its bounds at debug level.
	 */
	public final void setMediaInfo(EventMetaData mediaInfo) {
		if (overlay != null && mediaInfo.hasTransportStreamId()) {
			overlay.show(mediaInfo);
			UiUtils.logViewTree(this, 0);
		}
	}

	/**
	 * Also hands the player to the overlay. onLayout recognises this same instance and gives it
	 * video bounds instead of a layout.
	 */
	public final void setPlayer(MelnezaNativePlayer player) {
		this.player = player;
		if (overlay != null) {
			overlay.setPlayer(this.player);
		}
	}

	public final void setReadyCheck(ReadyCheck check) {
		if (readyCheck != check) {
			readyCheck = check;
		}
	}

	public final void setController(TrickplayController uiHandler, PlaybackControls controller) {
		this.uiHandler = uiHandler;
		this.controller = controller;
	}

	public final void setVisibilityListener(VisibilityListener visibilityListener) {
		this.visibilityListener = visibilityListener;
	}

	public final void setKeyPad(KeyPad keyPad) {
		this.keyPad = keyPad;
	}

	/**
	 * Forwards the query to the overlay's search listener and does nothing when there is no
	 * overlay or no listener.
	 */
	public final void submitQuery(String query) {
		if (overlay != null) {
			SearchListener listener = overlay.getSearchListener();

			if (listener != null) {
				listener.onQuery(query);
			}
		}
	}

	/**
	 * true counts a press and false a release. The count never drops below zero, and while it is
	 * above zero AutoHideRunnable skips the idle hide. Each call also restarts the idle time.
	 */
	public final synchronized void adjustPressCount(boolean up) {
		if (up) {
			++pressCount;
		} else if (pressCount > 0) {
			--pressCount;
		}
		updateLastTouch();
	}

	/**
	 * Each addition records the web-view child as controlsView and raises the overlay when it is
	 * attached. bringChildToFront then raises controlsView above it, so the web view ends on top
	 * with the overlay below.
	 */
	@Override
	public final void addView(View child) {
		super.addView(child);
		if (child.getClass() == WebViewContainer.getWebViewClass()) {
			controlsView = (OverlayWebView) child;
		}
		if (overlay != null && indexOfChild(overlay) >= 0) {
			bringChildToFront(overlay);
		}
	}

	/**
	 * Runs a search with a null engine through the overlay's listener.
	 */
	public final void searchOverlay(String query) {
		if (overlay != null) {
			overlay.getSearchListener().onSearch(query, null);
		}
	}

	/**
	 * Clears the reference even when the spinner was never attached, so the next showProgress
	 * builds a new one. Returns whether it was on screen.
	 */
	public final synchronized boolean removeProgressBar() {
		boolean attached = progressBar != null && indexOfChild(progressBar) >= 0;

		if (attached) {
			removeView(progressBar);
		}
		progressBar = null;
		return attached;
	}

	/**
	 * Keeps controlsView topmost: raising any other child is followed by raising controlsView
	 * again.
	 */
	@Override
	public final void bringChildToFront(View child) {
		super.bringChildToFront(child);
		if (controlsView != null && controlsView != child) {
			super.bringChildToFront(controlsView);
		}
	}

	/**
	 * Ignores views that are not children and logs the bounds of each removed view.
	 */
	@Override
	public final void removeView(View child) {
		if (indexOfChild(child) >= 0) {
			super.removeView(child);
			Log.d("Magnezio.HDLayout", "removeView: " + child.getClass().getName() + ": " + child.getLeft() + ", " + child.getTop() + ", " + child.getRight() + ", " + child.getBottom());
		}
	}

	/**
	 * Counts the system UI as visible whenever the hide-navigation bit is clear, whatever the
	 * fullscreen bit says.
	 */
	public final boolean isSystemUiVisible() {
		return (getAnchorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
	}

	/**
	 * Reads only the fullscreen bit. onLayout uses it to skip the action-bar size check.
	 */
	public final boolean isImmersive() {
		return (getAnchorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
	}

	// Event handlers

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Any key restarts the idle time. An attached overlay gets the key first; if it does not
		// consume it, other children get the key only when the overlay is missing or lacks focus.
		updateLastTouch();
		// Children other than the overlay get the key as the framework dispatches it.
		return overlay != null &&
		       indexOfChild(overlay) >= 0 &&
		       overlay.dispatchKeyEvent(event) ||
		       (overlay == null || !overlay.hasFocus()) && super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Flips the action bar, then toggles the trickplay popup; without a uiHandler it asks the
	 * controller to show its overlay instead. The call counts as a touch for the idle timer.
	 */
	public final void toggleUi() {
		ActionBar actionBar = activity.getActionBar();
		boolean ishown = actionBar != null && actionBar.isShowing();

		if (ishown) {
			hideActionBar();
		} else {
			showActionBar();
		}

		if (uiHandler != null) {
			if (uiHandler.isPopupShowing()) {
				uiHandler.dismissPopup();
			} else {
				uiHandler.show();
			}
		} else if (controller != null) {
			controller.onShowOverlay();
		}
		updateLastTouch();
	}

	/**
	 * Callable from the Timer thread, since the check itself runs on the UI thread.
	 */
	public final void postAutoHide() {
		activity.runOnUiThread(new AutoHideRunnable(this));
	}

	/**
	 * Resets the system UI flags so the bars show again. Once startAutoHideTimer has registered
	 * the listener, onSystemUiVisibilityChange handles this as the visible case.
	 */
	public final void clearSystemUi() {
		View view = getAnchorView();

		if (view != null) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * A pending hideRequested bypasses the other checks. Otherwise it hides only when readyCheck
	 * reports ready, the system UI is showing and the keypad is not. The flag is cleared first, so
	 * one request hides once.
	 */
	public final void autoHide() {
		if (hideRequested || readyCheck != null && readyCheck.isReady() && isSystemUiVisible() && (keyPad == null || !keyPad.isShowing())) {
			hideRequested = false;
			View view = getAnchorView();

			if (view != null) {
				hideActionBar();
				// Lays content out as if the bars were absent and hides both the status and
				// navigation bars. onSystemUiVisibilityChange then sees both hide bits set and
				// takes its hidden branch.
				view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				getContext();
				DisplayUtils.isLegacyDevice();

				if (readyCheck != null) {
					if (uiHandler != null) {
						uiHandler.hide();
					}
				}
			}
			notifyVisibilityChanged(false);
		}
	}

	public final void updateLastTouch() {
		lastTouchTime = new Date().getTime();
	}

	/**
	 * Registers this view for system UI changes on the anchor and replaces any running timer. The
	 * first tick is immediate, then one follows every 3000 ms.
	 */
	public final void startAutoHideTimer() {
		getAnchorView().setOnSystemUiVisibilityChangeListener(this);
		try {
			if (autoHideTimer != null) {
				autoHideTimer.cancel();
			}
			autoHideTimer = new Timer();
			autoHideTimer.scheduleAtFixedRate(new AutoHideTimerTask(this), 0, 3000);
		} catch (NullPointerException e) {}
	}

	/**
	 * Forces a hide once the system UI has been visible for at least autoHideDelay (1000 ms).
	 * Shown at 10000 and checked at 10800 does nothing; checked at 11000 it posts a forced hide.
	 * Before any visible event lastVisibleTime is 0, so a check then always forces a hide.
	 */
	public final void checkIdleTimeout() {
		long now = new Date().getTime();

		if (now - lastVisibleTime >= autoHideDelay) {
			hideRequested = true;
			postAutoHide();
		}
	}

	/**
	 * Enters fullscreen, removes the overlay and lets the web view take touches. The spinner is
	 * detached first and recreated last, after the other changes.
	 */
	public final void hideOverlay() {
		int flags = progressBarFlag();

		setFullscreenFlag(true);
		if (indexOfChild(overlay) >= 0) {
			removeView(overlay);
		}
		refreshController();
		if (uiHandler != null) {
			uiHandler.showPopup();
		}
		if (controlsView != null) {
			controlsView.enableTouch();
		}
		refreshController();
		applyFlags(flags);
	}

	/**
	 * Reverse of hideOverlay: leaves fullscreen, attaches the overlay below the web view and stops
	 * the web view from taking touches.
	 */
	public final void showOverlay() {
		int flags = progressBarFlag();

		setFullscreenFlag(false);
		if (overlay != null && indexOfChild(overlay) < 0) {
			addView(overlay);
		}
		refreshController();
		if (uiHandler != null) {
			uiHandler.showPopup();
		}
		if (controlsView != null) {
			controlsView.disableTouch();
		}
		refreshController();
		applyFlags(flags);
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Detaches the spinner now; applyFlags recreates it at the end, after the children are
		// placed.
		int flags = progressBarFlag();
		// The ratio is 16:9, or 4:3 when MelnezaNativePlayer.NDKforSocionext() returns true, or
		// the real display size under DisplayUtils.useDisplayAspect.
		float aspectRatioW = 16.0f, aspectRatioH = 9.0f;

		firstLayout = false;

		if (MelnezaNativePlayer.NDKforSocionext()) {
			aspectRatioW = 4.0f;
			aspectRatioH = 3.0f;
		}

		if (DisplayUtils.useDisplayAspect) {
			Point displayRes = DisplayUtils.getRealSize(activity);

			aspectRatioW = displayRes.x;
			aspectRatioH = displayRes.y;
		}

		Point point = DisplayUtils.getRealSize(activity);
		boolean actionbarFlag = false;

		if (point != null && !isImmersive()) {
			int lastWidth  = right - left;
			int lastHeight = bottom - top;

			// Outside immersive mode, a frame at the origin that differs from the real screen in
			// one dimension is treated as shrunk by the bars, as is one that differs in both when
			// an action bar exists. A 1920x1008 frame on a 1920x1080 screen is widened back to
			// 1920x1080.
			if ((left == 0 && point.x != lastWidth && top == 0 && point.y == lastHeight) ||
					(left == 0 && point.x == lastWidth && top == 0 && point.y != lastHeight) ||
					(left == 0 && point.x != lastWidth && top == 0 && point.y != lastHeight && activity.getActionBar() != null)) {
				actionbarFlag = true;
			}
		}
		// Lay out over the whole screen when the frame differs from the display size
		if (actionbarFlag) {
			right = point.x;
			bottom = point.y;
			top = 0;
			left = 0;
		}

		int dispWidth  = right - left;
		int dispHeight = bottom - top;
		int dispAdjustedLeft;

		// Fits the box to the tighter side. A 1080x1920 portrait frame gives 67.5 < 213.3, so
		// width stays 1080, height becomes 9*1080/16 = 607 and left is 0. A 2400x1080 frame keeps
		// height 1080 and width 1920, is centred at left 240, and top is forced to 0.
		if (dispWidth / aspectRatioW < dispHeight / aspectRatioH) {
			dispAdjustedLeft = 0;
			dispHeight = (int)(aspectRatioH * dispWidth / aspectRatioW);
		} else {
			dispWidth = (int)(aspectRatioW * dispHeight / aspectRatioH);
			dispAdjustedLeft = (right - left - dispWidth) / 2 + left;
			top = 0;
		}
		layoutRect.left = dispAdjustedLeft;
		layoutRect.top = top;
		layoutRect.right = dispAdjustedLeft + dispWidth;
		layoutRect.bottom = top + dispHeight;

		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);

			// The web view is laid out again only when its position or size has changed.
			if (child == controlsView) {
				if (child.getX() != dispAdjustedLeft || child.getY() != top ||
						child.getWidth() != dispWidth || child.getHeight() != dispHeight) {
					child.layout(dispAdjustedLeft, top, dispAdjustedLeft + dispWidth, top + dispHeight);
				}
			} else if (child == overlay) {
				// The overlay fills from the box's height down to the frame bottom, so it sits
				// below the video when top is 0.
				child.layout(dispAdjustedLeft, dispHeight, dispAdjustedLeft + dispWidth, bottom);
			} else if (child == player) {
				// The player is not laid out as a view; it receives the box as left, top, width
				// and height.
				player.setVideoBounds(dispAdjustedLeft, top, dispWidth, dispHeight);
			} else {
				child.layout(dispAdjustedLeft, top, dispAdjustedLeft + dispWidth, top + dispHeight);
			}
		}

		if (progressBar != null && indexOfChild(progressBar) < 0) {
			layoutProgressBar();
		}
		if (uiHandler != null) {
			uiHandler.showPopup();
		}
		applyFlags(flags);
	}

	/**
	 * Consumes every touch that reaches this view. A press while the system UI shows posts an
	 * auto-hide check, which still waits for the idle time unless a hide was requested.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && isSystemUiVisible()) {
			postAutoHide();
		}
		return true;
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The window goes when the activity is destroyed: the auto-hide timer goes with it.
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
		}
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		// Counts as hidden only when both the fullscreen and hide-navigation bits are set; any
		// other combination runs the visible branch.
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
			if (readyCheck != null) {
				hideActionBar();
			}
			// Hiding the keypad saves its position and visibility in KeyPadState, and
			// restoreIfShown reads them back when the bars return.
			if (keyPad != null) {
				getContext();
				DisplayUtils.isLegacyDevice();

				if (keyPad != null) {
					keyPad.hide();
				}
				if (uiHandler != null) {
					uiHandler.dismissPopup();
				}
			}
			notifyVisibilityChanged(false);
		} else {
			if (readyCheck != null) {
				showActionBar();
			}
			// While the soft keyboard is up the keypad is not restored, since
			// KeyboardVisibilityListener dismisses it then.
			if (!keyboardVisible) {
				if (keyPad != null) {
					keyPad.restoreIfShown();
				}
				if (uiHandler != null) {
					uiHandler.refresh();
				}
			}
			notifyVisibilityChanged(true);
			updateLastTouch();
			// Stamps the moment the bars appeared; checkIdleTimeout measures autoHideDelay from
			// it.
			lastVisibleTime = lastTouchTime;
		}
	}

	/**
	 * Returning false lets children show their pressed state at once, without the delay used for
	 * scrolling containers.
	 */
	@Override
	public final boolean shouldDelayChildPressedState() {
		return false;
	}
}
