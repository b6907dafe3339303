/*
 * Infers the soft keyboard from height changes of this layout and calls every registered listener
 * in the order they were added.
 */
package de.ixtalia.timedcall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Root layout that tells its listeners when the soft keyboard opens (the layout's height shrinks)
 * and closes (it grows back).
 */
public class KeyboardDetectorLinearLayout extends LinearLayout {

    public interface IKeyboardChanged {

        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * Listeners are never removed; one added twice hears each change twice.
     */
    private final List<IKeyboardChanged> keyboardListeners = new ArrayList<IKeyboardChanged>();

    public KeyboardDetectorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListeners.add(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) is no keyboard change.
        if (oldh == 0 || h == oldh) {
            return;
        }
        for (IKeyboardChanged listener : keyboardListeners) {
            // Example: height 1200 to 700 calls onKeyboardShown, 700 back to 1200
            // onKeyboardHidden; any other height change, such as a rotation, is read the same way.
            if (h < oldh) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }
}
