/*
 * Relays each frame of an ambient ValueAnimator to EffectLayout.onAmbientUpdate through the static
 * dispatch, which casts its Object arguments and acts only while ToggleFlags.guard() is zero or
 * negative.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class AmbientAnimatorListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final EffectLayout layout;

    public AmbientAnimatorListener(EffectLayout layout) {
        this.layout = layout;
    }

    public static void dispatch(Object layout, Object animation) {
        if (ToggleFlags.guard() <= 0) {
            ((EffectLayout) layout).onAmbientUpdate((ValueAnimator) animation);
        }
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The layout passed on comes from ViewHelpers.getLayout(this), not from a direct read of
        // the field.
        dispatch(ViewHelpers.getLayout(this), animation);
    }
}
