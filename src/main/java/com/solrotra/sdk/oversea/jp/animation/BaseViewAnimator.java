/*
 * Runs a view animation that a subclass builds. Calling start resets the view's alpha, scale,
 * translation and rotation, then lets prepareView fill the shared AnimatorSet. It then applies the
 * duration, an optional interpolator, any positive start delay and the listener before starting
 * the set. The setters return the same instance so they can be chained, and they take effect only
 * at the next animate call.
 */
package com.solrotra.sdk.oversea.jp.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class BaseViewAnimator {
    /**
     * Duration in milliseconds applied to the whole set; it is 500 ms unless setDuration changes
     * it.
     */
    protected long duration = 500;
    /**
     * Subclasses add their animators to this set in prepareView, and the same set is reused on
     * every animate call.
     */
    protected AnimatorSet animatorSet = new AnimatorSet();
    private Interpolator interpolator;
    private long startDelay;
    private Listener listener;

    /**
     * Returns a view to its untransformed state so each animation starts from the same baseline,
     * whatever a previous animation left behind.
     */
    public static void resetView(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationY(0);
        view.setRotationX(0);
    }

    public BaseViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    protected void animate(View view) {
        // The reset comes before prepareView so that subclasses build their animators against a
        // view with identity transforms.
        resetView(view);
        prepareView(view);
        animatorSet.setDuration(duration);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        // A delay of zero or less leaves the set's own start delay untouched.
        if (startDelay > 0) {
            animatorSet.setStartDelay(startDelay);
        }

        if (listener != null) {
            // Forwards each Animator event unchanged to the caller's listener.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat(animation);
                }
            });
        }

        animatorSet.start();
    }

    /**
     * Subclasses implement this to add the property animators for the given view to animatorSet.
     */
    public abstract void prepareView(View view);

    public BaseViewAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public BaseViewAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public BaseViewAnimator setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start(View view) {
        animate(view);
    }

    public interface Listener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }
}
