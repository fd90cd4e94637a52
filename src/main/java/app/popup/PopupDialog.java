/*
 * A Dialog that animates in and out. showAt sizes its root view to a square panel, keeps it on
 * screen near a given point, wires outside-touch dismissal, and scales and fades it in on the
 * first draw. dismiss plays a scale-out whose listener performs the real close through
 * dismissDialog. A delayed fallback closes the dialog if that listener never runs. The public
 * flags are read and reset by the listener and animation classes in this package.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.anim.ViewAnimator;

import com.zallabex.assistance.easytouch.R;

/**
 * Popup dialog with animated show and dismiss.
 */

public class PopupDialog extends Dialog {
    /**
     * Duration in milliseconds for the scale-out and for the expand animation's scale and
     * animator; showAt resets it to 200.
     */
    public int animationDuration = 200;
    /**
     * Set from the start of dismiss until the window actually closes. It blocks repeated dismiss
     * calls and tells the fallback timers whether a close is still pending.
     */
    public boolean dismissing;
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * Read on each frame of the expand animation, which cancels itself while this is false.
     */
    public boolean active;
    public boolean animating;
    public boolean visible;
    public ValueAnimator animator = new ValueAnimator();
    public PopupDialog(Context context) {
        super(context);
    }
    @Override
    public void dismiss() {
        if (dismissing) {
            return;
        }
        final View v = findViewById(R.id.root_view);
        ViewAnimator.scaleOut(v, animationDuration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.clearAnimation();
                dismissDialog();
                v.setVisibility(View.GONE);
                dismissing = false;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                v.clearAnimation();
                dismissDialog();
                v.setVisibility(View.GONE);
                dismissing = false;
            }
        });
        // Notify dismiss listener
        if (dismissListener != null) {
            // The dismiss listener is told as the scale-out begins, before the window is actually
            // gone.
            dismissListener.onDismiss(this);
        }
        dismissing = true;
        // If animator doesn't trigger discarding through its callback within a certain time, dismiss anyway
        Handler handler = new Handler();
        // A Handler built without a looper uses the calling thread's looper, so dismiss must run
        // on a looper thread. The 250 ms delay is 50 ms past the default duration. If the listener
        // has already closed the dialog, dismissing is false and this does nothing.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (dismissing) {
                    dismissing = false;
                    dismissDialog();
                }
            }
        }, 250L);
    }

    /**
     * Closes the window immediately, bypassing the animated dismiss override.
     */
    public void dismissDialog() {
        super.dismiss();
    }

    public void showAt(int x, int y, int minMargin) {
        final View v = findViewById(R.id.root_view);
        // Get Size
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        int MAX_X = size.x;
        int MAX_Y = size.y;
        // The panel is a square of this size. The margins below place that square in screen
        // pixels.
        int chatHeadSize = getContext().getResources().getDimensionPixelOffset(R.dimen.chathead_panel_size);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(chatHeadSize, chatHeadSize);
        // Only modify in orientation if supported
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Narrow screen: center horizontally
            if (MAX_X < chatHeadSize * 2) {
                p.topMargin = (MAX_X - chatHeadSize) / 2;
                p.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                // Check x right edge
                if (x + chatHeadSize / 2 + minMargin / 2 > MAX_X) {

                    // With screen width 1080, panel 600 and minMargin 40, x=900 gives
                    // 900+300+20=1220 > 1080, so leftMargin is 1080-40-600=440.
                    p.leftMargin = MAX_X - minMargin - chatHeadSize;
                } else {
                    int newLeftMargin = x + minMargin / 2 - chatHeadSize / 2;
                    if (newLeftMargin > 0) {
                        p.leftMargin = newLeftMargin;
                    } else {
                        // With the same numbers, x=100 gives 100+20-300=-180, which is not
                        // positive, so the panel is pinned at 40.
                        p.leftMargin = minMargin;
                    }
                }
            }
            // Vertical
            int newTopMargin = y + chatHeadSize / 2;
            // newTopMargin is the panel's bottom edge, kept between minMargin+panel and height
            // minus minMargin. With height 1920, y=1800 gives 2100, which is clamped to 1880, so
            // top is 1280. y=0 gives 300, which is raised to 640, so top is 40.
            if (newTopMargin + minMargin > MAX_Y) {
                newTopMargin = MAX_Y - minMargin;
            }
            if (newTopMargin - chatHeadSize < minMargin) {
                newTopMargin = minMargin + chatHeadSize;
            }
            p.topMargin = newTopMargin - chatHeadSize;
        } else {
            // In landscape, the right-edge and left fallbacks use half of minMargin instead of the
            // full margin used in portrait.
            int newLeftMargin = x + minMargin / 2 - chatHeadSize / 2;
            // Horizontal
            if (x + chatHeadSize / 2 + minMargin / 2 > MAX_X) {
                // Right side
                p.leftMargin = MAX_X - minMargin / 2 - chatHeadSize;
            } else {
                if (newLeftMargin > 0) {
                    p.leftMargin = newLeftMargin;
                } else {
                    p.leftMargin = minMargin / 2;
                }

            }

            // Vertical
            if (MAX_Y < chatHeadSize * 2) {
                // A screen shorter than two panels skips vertical clamping and centres the panel
                // by gravity.
                p.topMargin = 0;
                p.gravity = Gravity.CENTER_VERTICAL;
            } else {
                int newTopMargin = y + chatHeadSize / 2;
                if (newTopMargin + minMargin > MAX_Y) {
                    newTopMargin = MAX_Y - minMargin;
                }
                if (newTopMargin - chatHeadSize < minMargin) {
                    newTopMargin = minMargin + chatHeadSize;
                }
                p.topMargin = newTopMargin - chatHeadSize;
            }
        }
        p.width = chatHeadSize;
        p.height = chatHeadSize;
        v.setLayoutParams(p);
        // Outside touch
        findViewById(R.id.main_popup_root).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motion) {
                // A touch anywhere on the popup root starts dismissal. Returning false leaves the
                // event unconsumed.
                dismiss();
                return false;
            }
        });
        // Returning true consumes touches on the brightness area, so they are not handed on to
        // parent views' touch handling.
        findViewById(R.id.brightness_layout).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Animated entrance
        ObjectAnimator showAnimator = ObjectAnimator.ofPropertyValuesHolder(
                v,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        showAnimator.setDuration(200);
        // Perform pre-draw then show with animation
        v.setVisibility(View.VISIBLE);
        // Starting from pre-draw means the animation runs after layout. The listener removes
        // itself first so later frames do not restart it, and returning true lets the frame draw.
        v.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        v.getViewTreeObserver().removeOnPreDrawListener(this);
                        showAnimator.start();
                        return true;
                    }
                });
        // After showing, a dialog reused after a dismissal no longer counts as dismissing and
        // animates with 200 ms again.
        super.show();
        dismissing = false;
        animationDuration = 200;
    }

    public interface DismissCallback {}
}
