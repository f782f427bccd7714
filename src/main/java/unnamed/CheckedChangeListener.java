/*
 * Bridges a CompoundButton's checked-state change to FeatureDialog.onCheckChanged, carrying the
 * WelcomeConfig and Context captured at construction. onCheckedChanged reads both through the
 * ToggleFlags and ViewHelpers accessors and hands them, with the button and new state, to the
 * static dispatch, which casts the Object parameters back to their types.
 */
package unnamed;

import android.content.Context;
import android.widget.CompoundButton;

public final class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final WelcomeConfig config;
    public final Context context;

    public CheckedChangeListener(WelcomeConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    // Forwards the change to the dialog only while the guard value is negative.
    public static void dispatch(Object config, Object context, Object buttonView, boolean isChecked) {
        if (CallGuards.guard() < 0) {
            FeatureDialog.onCheckChanged((WelcomeConfig) config, (Context) context, (CompoundButton) buttonView, isChecked);
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dispatch(ToggleFlags.getConfig(this), ViewHelpers.getContext(this), buttonView, isChecked);
    }
}
