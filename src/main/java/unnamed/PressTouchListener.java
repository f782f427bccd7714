/*
 * Touch listener that forwards each event to FeatureDialog.onPressTouch while CallGuards.guard()
 * is zero or negative and returns its result; otherwise it returns false, so the event stays
 * unconsumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class PressTouchListener implements android.view.View.OnTouchListener {
    public static boolean dispatch(Object v, Object event) {
        return CallGuards.guard() <= 0 ? FeatureDialog.onPressTouch((View) v, (MotionEvent) event) : false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return dispatch(v, event);
    }
}
