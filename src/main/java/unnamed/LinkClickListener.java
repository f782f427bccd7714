/*
 * Click listener carrying a Context and a WelcomeConfig: onClick fetches both through
 * UiHelper.getContext and UiHelper.getConfig, which read this listener's fields, and passes them
 * with the view to FeatureDialog.onLinkClick while ToggleFlags.guard() is not positive.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public final class LinkClickListener implements android.view.View.OnClickListener {
    public final Context context;
    public final WelcomeConfig config;

    public LinkClickListener(Context context, WelcomeConfig config) {
        this.context = context;
        this.config = config;
    }

    public static void dispatch(Object context, Object config, Object v) {
        if (ToggleFlags.guard() <= 0) {
            FeatureDialog.onLinkClick((Context) context, (WelcomeConfig) config, (View) v);
        }
    }

    @Override
    public final void onClick(View v) {
        dispatch(UiHelper.getContext(this), UiHelper.getConfig(this), v);
    }
}
