/*
 * Stand-in for Google Mobile Ads (not served by Maven Central): a banner that, once an ad is
 * requested, shows a plain "Ad" label in its place. Nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Fetches nothing, unlike the real banner; it just shows the text Ad.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
        setVisibility(View.VISIBLE);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setVisibility(View.GONE);
    }
}
