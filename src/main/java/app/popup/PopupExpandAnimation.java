/*
 * Prepares the popup's expansion from a small chat-head box into a square panel centred on the
 * screen. run first clamps the box's start position into the popup root, or into the given bounds
 * if the root has no size yet. It then starts a view scale animation on the chat head. Finally it
 * configures the popup's ValueAnimator to grow the layout, move it to the centre and fade the grid
 * in. The animator is stored on the popup with its values, listener and duration; run does not
 * start it.
 */
package app.popup;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.zallabex.assistance.easytouch.R;

// Expand animation within quick tools popup
public class PopupExpandAnimation implements Runnable {
    public final PopupDialog popup;
    public final int startWidth;
    public final int targetSize;
    public final int startHeight;
    public final int startX;
    public final int startY;
    public final int maxX;
    public final int maxY;
    public final View chatHead;
    public final FrameLayout.LayoutParams layoutParams;
    public PopupExpandAnimation(PopupDialog popup, int startWidth, int targetSize, int startHeight, int startX, int startY, int maxX, int maxY, View chatHead, FrameLayout.LayoutParams layoutParams) {
        this.popup = popup;
        this.startWidth = startWidth;
        this.targetSize = targetSize;
        this.startHeight = startHeight;
        this.startX = startX;
        this.startY = startY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.chatHead = chatHead;
        this.layoutParams = layoutParams;
    }
    @Override
    public void run() {
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofInt("w", this.startWidth, this.targetSize);
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofInt("h", this.startHeight, this.targetSize);
        int newX = startX;
        int newY = startY;
        // Use the root view size once it has been laid out
        View root = popup.findViewById(R.id.main_popup_root);
        // These local bounds are used only to clamp the start; the centred destination below uses
        // the constructor's maxX and maxY.
        int maxX = this.maxX;
        int maxY = this.maxY;
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            maxX = root.getWidth();
            maxY = root.getHeight();
        }

        // With root width 1080, startX 1000 and startWidth 200, the box overflows by 120, so newX
        // becomes 880. A box wider than the bounds would give a negative value, which the checks
        // below raise to 0.
        if (startX + startWidth > maxX) {
            // Move x to left instead
            newX = maxX - startWidth;
        }
        if (startY + startHeight > maxY) {
            // Move y up instead
            newY = maxY - startHeight;
        }
        if (newX < 0) {
            newX = 0;
        }
        if (newY < 0) {
            newY = 0;
        }
        // RELATIVE_TO_SELF pivots are fractions of the view's size. With newX 880, a chat-head
        // left of 480 and targetSize 600, pivotX is 400/600, about 0.67.
        float pivotY = (newY - chatHead.getTop()) * 1.0f / targetSize;
        float pivotX = (newX - chatHead.getLeft()) * 1.0f / targetSize;
        // Add a scale animation
        Animation scaleAnimation = new ScaleAnimation(startWidth * 1.0f / targetSize, 1.0f, startHeight * 1.0f / targetSize, 1.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation.setDuration(popup.animationDuration);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the scale ends, the chat head gets layout params at the full target size,
                // keeping its current left and top, and the animating flag is cleared.
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(targetSize, targetSize);
                p.leftMargin = chatHead.getLeft();
                p.topMargin = chatHead.getTop();
                chatHead.setLayoutParams(p);
                popup.animating = false;
            }
            @Override
            public void onAnimationStart(Animation animation) {
                popup.animating = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Clearing first drops any running view animation. The new scale starts at the
        // start-to-target ratio, for example 200/600 ≈ 0.33, and grows to 1.
        chatHead.clearAnimation();
        chatHead.startAnimation(scaleAnimation);

        // Translation to the center
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("x", newX, this.maxX / 2 - this.targetSize / 2);
        // Both axes end centred. With maxX 1080 and targetSize 600, the left margin ends at 240.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("y", newY, this.maxY / 2 - this.targetSize / 2);
        // Alpha falls from 1 to 0 but is applied as 1 minus the value, so the grid fades in.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f);
        popup.animator = new ValueAnimator();
        popup.animator.setValues(pvhW, pvhH, pvhX, pvhY, pvhAlpha);
        popup.getContext().getResources().getDimensionPixelOffset(R.dimen.chathead_panel_size_show_animation);
        final View gridView = popup.findViewById(R.id.main_popup_gv_main);
        popup.findViewById(R.id.main_popup_gv_main).setVisibility(View.VISIBLE);

        popup.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Each frame cancels the animation if the popup is no longer active. Otherwise
                    // it copies width, height and margins into the shared layout params and
                    // reapplies them. Any exception in a frame is swallowed.
                    if (!popup.active) {
                        animation.cancel();
                        return;
                    }
                    if (animation != null) {
                        layoutParams.width = (Integer) animation.getAnimatedValue("w");
                        layoutParams.height = (Integer) animation.getAnimatedValue("h");
                        layoutParams.leftMargin = (Integer) animation.getAnimatedValue("x");
                        layoutParams.topMargin = (Integer) animation.getAnimatedValue("y");
                        float newAlpha = (Float) animation.getAnimatedValue("alpha");
                        chatHead.setLayoutParams(layoutParams);
                        gridView.setAlpha(1.0f - newAlpha);
                        (gridView.findViewById(R.id.main_popup_gv_main)).setAlpha(1.0f - newAlpha);
                    }
                } catch (Exception ignored) {}
            }

        });
        popup.animator.setDuration(popup.animationDuration);

        // Replaces the root's touch listener, so any touch on the root dismisses the popup without
        // consuming the event.
        popup.findViewById(R.id.main_popup_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popup.dismiss();
                return false;
            }
        });
    }
}
