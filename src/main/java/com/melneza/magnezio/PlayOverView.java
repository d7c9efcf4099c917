/*
 * A transparent, centred play/pause image button drawn over the video. refresh reads the owner's
 * playback state to pick the icon and decide visibility. Both steps post runnables to the UI
 * thread, so refresh may be called from other threads. The button's size scales with screen width,
 * and layout accepts only bounds of that size.
 */
package com.melneza.magnezio;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melneza.ui.HdLayout;

public final class PlayOverView extends ImageButton implements Refreshable {
    final MelnezaNativePlayer owner;
    int width, height;

    public PlayOverView(final MelnezaNativePlayer owner, final Context context) {
        super(context);
        this.owner = owner;
        setBackgroundColor(Color.TRANSPARENT);
        updateIcon(false);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    
    private void updateIcon(boolean isPlaying) {
        this.owner.activity.runOnUiThread(new ButtonIconRunnable(this, isPlaying));
    }

    final void updateLayoutSize() {
        int screenWidth = HdLayout.getScreenSize(this.owner.activity).x;
        // Scales from the design width to the screen; on a screen as wide as the design width, the
        // button is 3 × 96 = 288 pixels square.
        float scale = 3.0F / HdLayout.designWidth * screenWidth;

        width = (int) (96.0F * scale);
        height = (int) (scale * 96.0F);

        int left = (screenWidth - width) / 2;
        // Centres vertically within a height derived from the screen width and the design
        // dimensions, not from the real screen height.
        int top = ((int) (screenWidth / HdLayout.designWidth * HdLayout.designHeight) - height) / 2;

        layout(left, top, left + width, top + height);
    }

    public final void setPlaybackVisible(boolean isVisible) {
        // Even a show request is blocked while Started or Stopped, or while the web view is
        // visible; seekable content never shows the overlay.
        boolean blocked = isVisible &&
            (this.owner.playState == PlaybackState.Started ||
            this.owner.playState == PlaybackState.Stopped ||
            (this.owner.container != null && this.owner.isWebViewVisible()));
        boolean canShow = isVisible && !blocked && !this.owner.canSeek();
        this.owner.activity.runOnUiThread(new OverlayToggleRunnable(this, canShow));
    }

    @Override
    public final boolean isShown() {
        // Visibility here means being a child of the owner's container, which matches hiding the
        // overlay by removing it from the container.
        return this.owner.container.indexOfChild(this.owner.playOverView) >= 0;
    }

    @Override
    public final void layout(int left, int top, int right, int bottom) {
        // Rejects bounds that do not match the computed size; until updateLayoutSize has run, only
        // zero-sized bounds pass.
        if (right - left != width || bottom - top != width)
            return;
        super.layout(left, top, right, bottom);
    }

    public final void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
    }

    public final void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
    }

    @Override
    public final void refresh() {
        this.updateIcon(this.owner.isInState(PlaybackState.Playing));
        // Requests the overlay only when pausing is possible and playback is neither Started nor
        // Stopped; setPlaybackVisible applies its further checks.
        this.setPlaybackVisible(this.owner.canPause() && !this.owner.isInState(PlaybackState.Started) && !this.owner.isInState(PlaybackState.Stopped));
    }
}
