/*
 * Click listener that passes the clicked view and the captured Dialog to
 * FeatureDialog.onDismissClick; the static dispatch casts its Object arguments and forwards only
 * while ToggleFlags.guard() is zero or negative.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class DialogCloseListener implements android.view.View.OnClickListener {
    public final Dialog dialog;

    public DialogCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public static void dispatch(Object dialog, Object v) {
        if (ToggleFlags.guard() <= 0) {
            FeatureDialog.onDismissClick((Dialog) dialog, (View) v);
        }
    }

    @Override
    public final void onClick(View v) {
        dispatch(ToggleFlags.getDialog(this), v);
    }
}
