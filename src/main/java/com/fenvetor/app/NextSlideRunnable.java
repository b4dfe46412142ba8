package com.fenvetor.app;

import android.content.Context;

/**
 * Moves a LoginActivity on to its next slide, from the last back to the first.
 */
public class NextSlideRunnable implements Runnable {
    private final LoginActivity activity;
    private final Context context;

    public NextSlideRunnable(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        // Wraps around: with five slides, slide 4 goes to (4 + 1) % 5 = 0. An empty slide list
        // would divide by zero.
        int next = (LoginActivity.getCurrentSlide(activity) + 1) % LoginActivity.getSlides(activity).size();
        LoginActivity.setCurrentSlide(activity, next);
        LoginActivity.callShowSlide(activity, context, next);
    }
}
