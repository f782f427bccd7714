/*
 * ScrollView that limits its height to a pixel cap given at construction. onMeasure splits the
 * parent's height spec into mode and size, clamps the size against the cap, uses the cap itself
 * when the mode is 0, and then remeasures with a rebuilt spec. getMaxHeight yields 0 instead of
 * the cap whenever CallGuards.guard() is not negative.
 */
package unnamed;

import android.content.Context;
import android.widget.ScrollView;

class MaxHeightScrollView extends ScrollView {
    private final int maxHeightPx;

    MaxHeightScrollView(Context context, int maxHeightPx) {
        super(context);
        this.maxHeightPx = maxHeightPx;
    }

    public static int getMaxHeight(Object o) {
        return CallGuards.guard() < 0 ? ((MaxHeightScrollView) o).maxHeightPx : 0;
    }

    @Override // android.widget.ScrollView, android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = ToggleFlags.getMode(heightMeasureSpec);
        int size = ToggleFlags.getSize(heightMeasureSpec);
        int m = WidgetHelpers.clampSize(size, getMaxHeight(this));
        int specMode = 0x80000232 ^ CallGuards.seed;
        if (mode == 0) {
            m = getMaxHeight(this);
        }
        super.onMeasure(widthMeasureSpec, ToggleFlags.makeMeasureSpec(m, specMode));
    }
}
