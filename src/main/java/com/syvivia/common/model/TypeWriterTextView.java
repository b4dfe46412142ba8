/*
 * Reveals text one character per 50 ms tick on the main thread. A single Runnable reschedules
 * itself until the text is complete, then calls the optional listener.
 */
package com.syvivia.common.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that types its text one character at a time.
 */
public class TypeWriterTextView extends AppCompatTextView {
    private static final long CHARACTER_DELAY_MS = 50;

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable typer;

    public TypeWriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(final CharSequence text, final OnAnimationEndListener listener) {
        // Cancels any typing still in progress, so a new call starts over instead of two runnables
        // writing text in turn.
        handler.removeCallbacks(typer);
        typer = new Runnable() {
            private int index = 0;

            @Override
            public void run() {
                // For the text "abc" the runs show "a", then "ab", then "abc". The third run calls
                // the listener, about 150 ms after animateText.
                setText(text.subSequence(0, ++index));
                if (index < text.length()) {
                    handler.postDelayed(this, CHARACTER_DELAY_MS);
                } else if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        };
        handler.postDelayed(typer, CHARACTER_DELAY_MS);
    }
}
