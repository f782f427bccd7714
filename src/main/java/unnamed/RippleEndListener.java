/*
 * When a ripple's animation ends, removes that Ripple from its EffectLayout's ripple list and
 * invalidates the layout so it redraws without it. onAnimationEnd reads the owner and the ripple
 * through static accessors; each accessor casts an Object and returns null when its guard check
 * fails.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

class RippleEndListener extends AnimatorListenerAdapter {
    final EffectLayout owner;
    final Ripple ripple;

    RippleEndListener(EffectLayout effectLayout, Ripple ripple) {
        this.owner = effectLayout;
        this.ripple = ripple;
    }

    public static Ripple getRipple(Object o) {
        return UiHelper.guardUi() <= 0 ? ((RippleEndListener) o).ripple : null;
    }

    public static void invalidateLayout(Object o) {
        if (ToggleFlags.guard() <= 0) {
            ((EffectLayout) o).invalidate();
        }
    }

    public static EffectLayout getOwner(Object o) {
        // Yields null unless WidgetHelpers.guardWidget() is negative, and onAnimationEnd then passes
        // that null on.
        return WidgetHelpers.guardWidget() < 0 ? ((RippleEndListener) o).owner : null;
    }

    public static ArrayList ripplesOf(Object o) {
        return WidgetHelpers.guardWidget() <= 0 ? EffectLayout.getRipples((EffectLayout) o) : null;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animation) {
        // Removal has to come before the invalidate, so that the next draw no longer sees the
        // finished ripple.
        ToggleFlags.removeItem(ripplesOf(getOwner(this)), getRipple(this));
        invalidateLayout(getOwner(this));
    }
}
