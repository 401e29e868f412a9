package com.cyvavik.umovandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that tells its listener when it becomes active (its window is shown) and inactive
 * (its window is hidden or the view leaves it).
 */
public class TextViewWithActivationCallback extends AppCompatTextView {

    /**
     * Receives the changes of the activation state.
     */
    public interface TextViewActivationListener {
        void textViewActivationChanged(AppCompatTextView textView, boolean isActive);
    }

    private TextViewActivationListener activationListener;
    /**
     * Starts false, so attaching to a visible window reports the first activation.
     */
    private boolean active;

    public TextViewWithActivationCallback(Context context) {
        super(context);
    }

    public TextViewWithActivationCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithActivationCallback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setActive(boolean active) {
        // Only a change of state is reported.
        if (this.active != active) {
            this.active = active;
            if (activationListener != null) {
                activationListener.textViewActivationChanged(this, active);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A window that is already visible at attach time makes the view active at once. A hidden
        // one waits for onWindowVisibilityChanged.
        setActive(getWindowVisibility() == View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reported before the super call, while the view is still attached.
        setActive(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A visibility change only counts as active while the view is attached, so a visible
        // window never activates a detached view.
        setActive(visibility == View.VISIBLE && isAttachedToWindow());
    }

    public void setActivationListener(TextViewActivationListener activationListener) {
        // The new listener only hears later changes; the current state has to be read with
        // isActive.
        this.activationListener = activationListener;
    }
}
