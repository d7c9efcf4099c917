/*
 * Playback control bar over an HdLayout. It inflates a horizontal layout into a popup, walks the
 * view tree to find buttons, text lines and the seek bar, and turns clicks into calls on a
 * PlaybackControls player. Button ids are swapped at runtime to carry state, so the same play or
 * fast-forward button reaches a different onClick case after each change. The popup is dropped on
 * dismiss and rebuilt on the next show, and every player call is skipped while no player is
 * attached.
 */
package com.melneza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melneza.magnezio.MelnezaNativePlayer;
import com.melneza.magnezio.PlaybackControls;
import com.melneza.magnezio.R;

public final class TrickplayController implements View.OnClickListener {
	/**
	 * Current fast-forward multiplier; the player's rate is this value times DEFAULT_SPEED.
	 */
	private int speed = 1;
	Activity activity;
	PopupWindow popup;
	TrickplaySeekBar seekBar;
	ImageButton playButton, fastForwardButton;
	PlayOverlayButton overlayButton;
	boolean overVideo;
	HdLayout parent;
	PlaybackControls player;
	TextView line1View, line2View;
	View overlayLayout;
	
	public TrickplayController(Activity activity, HdLayout parent, boolean overVideo) {
		this.activity = activity;
		this.parent = parent;
		this.overVideo = overVideo;
		createPopup();
	}

	/**
	 * Recursive walk: a view that is not a ViewGroup throws ClassCastException at the cast below,
	 * which silently ends that branch. Seek bars get the seek listener; every other view gets the
	 * click listener and is kept by its id.
	 */
	private void bindClicks(View view, View.OnClickListener host) {
		try {
			if (view != null) {
				if (view.getClass() == TrickplaySeekBar.class) {
					seekBar = (TrickplaySeekBar) view;
					seekBar.setActivity(activity);
					seekBar.setOnSeekBarChangeListener(new TrickplaySeekListener(this));
				} else {
					view.setOnClickListener(host);
					if (view.getId() == R.id.action_play)
						playButton = (ImageButton) view;
					if (view.getId() == R.id.action_fast_forward)
						fastForwardButton = (ImageButton) view;
					else if (view.getId() == R.id.textview_line1)
						line1View = (TextView) view;
					else if (view.getId() == R.id.textview_line2)
						line2View = (TextView) view;
				}
			}
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				bindClicks(group.getChildAt(i), host);
		} catch (ClassCastException e) {
		}
	}

	private void updateFastForwardIcon(int speed) {
		// The id and icon change is posted to the UI thread, so it takes effect after this call
		// returns.
		activity.runOnUiThread(new UpdateFastForwardIcon(this, speed));
	}

	private void applySpeed(int speed) {
		if (player != null) {
			// the button shows the next speed step, wrapping back to 1 above x4
			int nextIcon = speed * 2;
			updateFastForwardIcon(nextIcon < 0 || nextIcon > 4 ? 1 : nextIcon);
			this.speed = speed;

			// Example: applySpeed(4) sets a playback rate of 4 times 2.0, which is 8.0.
			player.setPlaybackRate(this.speed * DEFAULT_SPEED);
		}
	}

	private final static float DEFAULT_SPEED = 2.0f;

	@SuppressLint("InflateParams")
	private void createPopup() {
		if (overVideo) {
			overlayLayout = activity.getLayoutInflater().inflate(R.layout.trickplay_h, null);
			bindClicks(overlayLayout, this);
			Point size = HdLayout.getScreenSize(activity);
			popup = new PopupWindow(overlayLayout, size.x, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// Measuring with unspecified specs gives the layout a measured height, which showPopup
			// reads when placing the popup.
			overlayLayout.measure(0, 0);
			popup.setBackgroundDrawable(new ColorDrawable(Color.argb(64, 0, 0, 0)));
			
			if (overlayButton != null) {
				overlayButton.setOnClickListener(this);
				overlayButton.setId(R.id.action_play_over_video);
				parent.addView(overlayButton);
				
				final int BUTTON_SIZE = 96;
				// The overlay button is centered at 96 pixels square, the only size its layout
				// override accepts; a 1920x1080 screen gives bounds from 912,492 to 1008,588.
				int left = (size.x - BUTTON_SIZE) / 2;
				int top = (size.y - BUTTON_SIZE) / 2;
				
				overlayButton.layout(left, top, left + BUTTON_SIZE, top + BUTTON_SIZE);
			}
		}
	}

	private void syncWithPlayer() {
		if (player != null) {
			updateFastForwardIcon(player.getSpeed());
			setLine1(player.getEventTitle());
			setProgress(player.getPosition());
			setPlaying(player.isPlayingNow());
		}
	}

	public final void refresh() {
		show();
		syncWithPlayer();
	}

	public final void setProgress(float value) {
		// value is a fraction of the bar: 0.25 on a bar with max 1000 sets progress 250.
		if (seekBar != null)
			seekBar.setProgress((int) (value * seekBar.getMax()));
	}

	public final void setSpeed(int speed) { this.speed = speed; }

	public final void setPlayer(PlaybackControls player) {
		// Syncing right away makes the controls show the new player's speed, title, position and
		// play state.
		this.player = player;
		syncWithPlayer();
	}

	public final void setLine1(String text) {
		activity.runOnUiThread(new SetLine1Text(this, text));
	}

	public final void setOverVideo(boolean overVideo) { this.overVideo = overVideo; }
	public final void hide() { dismissPopup(); }

	public final void setLine2(String text) {
		activity.runOnUiThread(new SetLine2Text(this, text));
	}

	public final void setPlaying(boolean isPlaying) {
		if (playButton != null) {
			if (isPlaying) {
				// Swapping the id sends the same button to the pause case of onClick while
				// playing, and to the play case while paused.
				playButton.setId(R.id.action_pause);
				playButton.setImageResource(R.drawable.ic_action_pause);
			} else {
				playButton.setId(R.id.action_play);
				playButton.setImageResource(R.drawable.ic_action_play);
			}
		}
		if (overlayButton != null)
			overlayButton.setPlaying(isPlaying);
	}

	public final void show() {
		if (popup == null)
			createPopup();
		if (popup != null && !popup.isShowing() && parent != null)
			showPopup();
		if (overlayButton != null)
			overlayButton.setVisibility(View.VISIBLE);
		syncWithPlayer();
	}

	public final void showPopup() {
		if (popup != null && activity != null && parent != null) {
			int[] hostLocation = new int[2];
			parent.getLocationInWindow(hostLocation);
			
			Point screenSize = HdLayout.getScreenSize(activity);
			int offsetX = 0, offsetY = 0;

			// 表示位置が画面下にかかる場合、上に回り込む
			int overlayHeight = (popup == null ? 0 : overlayLayout.getMeasuredHeight());
			// The bar's bottom is aimed at the height the video takes at full screen width: 4:3
			// when NDKforSocionext is true, otherwise the HdLayout design aspect. Example: at 4:3
			// on a 1280-wide screen with a 100-pixel bar, offsetY is 960 minus 100, which is 860.
			// On a 720-high screen, 860 plus 100 exceeds 720, so offsetY becomes 620.
			offsetY += ((MelnezaNativePlayer.NDKforSocionext())
					? (int) (screenSize.x / 4.0f * 3.0f) : (int) (screenSize.x / HdLayout.designWidth
							* HdLayout.designHeight)) - overlayHeight;
			if (offsetY + overlayHeight > screenSize.y) {
				offsetY = screenSize.y - overlayHeight;
			}
			popup.showAtLocation(parent, Gravity.NO_GRAVITY,
					hostLocation[0] + offsetX, hostLocation[1] + offsetY);
		}
	}

	public final void dismissPopup() {
		if (popup != null) {
			if (popup.isShowing())
				popup.dismiss();
			// Clearing popup makes show rebuild it and makes isPopupShowing return false.
			popup = null;
			if (overlayButton != null)
				overlayButton.setVisibility(View.INVISIBLE);
		}
	}

	public final boolean isPopupShowing() {
		return (popup != null) && popup.isShowing();
	}

	public final int getMaxProgress() {
		// Falls back to 100 when no seek bar was bound.
		return seekBar != null ? seekBar.getMax() : 100;
	}

	public final int getSpeed() { return speed; }

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_pause:
		case R.id.action_pause_over_video:
			if (player != null)
				player.onPauseRequested();
			break;
		case R.id.action_play:
		case R.id.action_play_over_video:
			speed = 1;
			updateFastForwardIcon(1);
			if (player != null)
				player.onPlayRequested();
			break;
		// With a player attached, the fast-forward button's id advances on each press. The base id
		// applies speed 1 and shows x2, x2 applies 2 and shows x4, and x4 applies 4 and wraps back
		// to the base icon.
		case R.id.action_fast_forward:
			applySpeed(1);
			break;
		case R.id.action_fast_forwardx2:
			applySpeed(2);
			break;
		case R.id.action_fast_forwardx4:
			applySpeed(4);
			break;
		case R.id.action_fast_forwardx8:
			applySpeed(8);
			break;
		case R.id.action_next:
			if (player != null)
				player.onNextRequested();
			break;
		case R.id.action_previous:
			if (player != null)
				player.onPreviousRequested();
			break;
		case R.id.action_rewind:
			if (player != null)
				player.onRewindRequested();
			break;
		case R.id.action_stop:
			if (player != null)
				player.onStopRequested();
			break;
		}
		// Every click, matched or not, records a touch on the parent and then refreshes the
		// controls from the player.
		parent.updateLastTouch();
		syncWithPlayer();
	}
}
