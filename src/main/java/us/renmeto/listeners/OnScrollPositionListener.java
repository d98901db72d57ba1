/*
 * Turns the scroll state stream into start and stop events: idle calls onScrollStopped, and the
 * first non-idle state after idle calls onScrollStarted once.
 */
package us.renmeto.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Reports when a list starts moving and when it comes to rest.
 */
public abstract class OnScrollPositionListener extends RecyclerView.OnScrollListener {
    private boolean scrolling;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scrolling = false;
            onScrollStopped();
        } else if (!scrolling) {
            scrolling = true;
            onScrollStarted();
        }
    }

    public abstract void onScrollStarted();

    public abstract void onScrollStopped();
}
