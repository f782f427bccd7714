/*
 * Per-frame update listener for one ripple's ValueAnimator: onAnimationUpdate fetches the layout
 * and the ripple through ToggleFlags.getLayout and UiHelper.getRipple, and dispatch calls
 * EffectLayout.onRippleUpdate with them only while UiHelper.guardUi() is negative.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class RippleUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final EffectLayout layout;
    public final Ripple ripple;

    public RippleUpdateListener(EffectLayout layout, Ripple ripple) {
        this.layout = layout;
        this.ripple = ripple;
    }

    public static void dispatch(Object layout, Object ripple, Object animation) {
        if (UiHelper.guardUi() < 0) {
            ((EffectLayout) layout).onRippleUpdate((Ripple) ripple, (ValueAnimator) animation);
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        dispatch(ToggleFlags.getLayout(this), UiHelper.getRipple(this), animation);
    }
}
