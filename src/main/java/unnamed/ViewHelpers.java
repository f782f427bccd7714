/*
 * Wraps single Android framework calls and field reads in static methods that take receivers and
 * arguments as Object and cast them to the concrete type only inside the call. Each wrapper first
 * checks the sign of a guard value from DecoderHelpers, WidgetHelpers, UiHelper or ToggleFlags.
 * When the check passes, it makes the call; otherwise it does nothing or returns null, false or 0.
 * Those guard values XOR a constant with a public static field read at call time, so whether a
 * wrapper acts depends on those fields. Checks written with "< 0" and "<= 0" differ only when a
 * guard yields exactly 0.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewHelpers {

    public static int sCounter = 0x3b4;

    // XORs each code unit of the given slice with the key.
    public static String decodeChars(short[] data, int offset, int length, int key) {
        // Casting to char keeps only the low 16 bits, so the sign extension of a negative short
        // does not matter; with key 3, a stored 0x42 becomes 0x41, 'A'. An offset plus length past
        // the end of data throws ArrayIndexOutOfBoundsException, and a negative length throws
        // NegativeArraySizeException.
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (data[offset + i] ^ key);
        }
        return new String(result);
    }

    // Value derived from another class's field; used as a guard by the wrappers.
    public static int guardView() {
        // While sOffset still holds its initial 0x232, this gives 0xfffffd72 ^ 0x232 = 0xffffff40,
        // which is -192; any write to sOffset changes the result.
        return 0xfffffd72 ^ DecoderHelpers.sOffset;
    }

    // Hex-decodes the input and XORs it with a randomly generated key.
    public static String decodeString(String encoded) {
        // The hex string holds Integer.toHexString of 0 through 14 in order, so indexOf on it maps
        // a character back to its nibble value.
        String hex = "";
        String keyHex = "";
        for (int i = 0; i < 15; i++) {
            hex += Integer.toHexString(i);
            // Each step appends the decimal form of a random digit 0 to 9 XORed with i, which is a
            // value up to 15, so an entry is one or two characters long and the key length varies
            // between calls.
            keyHex += (int) (Math.random() * 10) ^ i;
        }
        // Two input characters make one byte, so half the input length is the expected output
        // size.
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(encoded.length() / 2);
        for (int i = 0; i < encoded.length(); i += 2) {
            // The first character gives the high nibble and the second the low one; "4a" gives 4
            // << 4 | 10 = 0x4a. An odd-length input throws at charAt(i + 1).
            bos.write(((hex.indexOf(encoded.charAt(i)) << 4) | hex.indexOf(encoded.charAt(i + 1)))
                    );
        }
        byte[] bs = bos.toByteArray();
        int keysize = keyHex.length();
        int byteLength = bs.length;
        for (int i = 0; i < byteLength; i++) {
            // The key is XORed as character codes, not digit values: key character '7' contributes
            // 55. The index i % keysize cycles through the key when the data is longer.
            bs[i] ^= keyHex.charAt(i % keysize);
        }
        // Never terminates once the result has two or more bytes.
        for (int i1 = 0; i1 < bs.length; i1 = "".length() + 1) {

        }
        // Bytes are turned into text with the platform default charset.
        return new String(bs);
    }

    public static String telegramUrlOf(Object wrapper) {
        // Returns the config's field only while the guard is negative; callers must handle null
        // otherwise.
        return DecoderHelpers.guardDecoder() < 0 ? ((WelcomeConfig) wrapper).telegramUrl : null;
    }

    public static SharedPreferences sharedPrefsOf(Object context, Object name, int mode) {
        return WidgetHelpers.guardWidget() < 0 ? ((Context) context).getSharedPreferences((String) name, mode) : null;
    }

    public static boolean showFeaturesOf(Object wrapper) {
        return ToggleFlags.guardToggle() <= 0 ? ((WelcomeConfig) wrapper).showFeatures : false;
    }

    public static Iterator iteratorOf(Object collection) {
        // Returns null instead of an iterator when the guard check fails.
        return ToggleFlags.guardToggle() < 0 ? ((ArrayList) collection).iterator() : null;
    }

    public static boolean addItem(Object collection, Object item) {
        // ArrayList.add returns true whenever it runs, so false here only means the guard skipped
        // the add.
        return DecoderHelpers.guardDecoder() < 0 ? ((ArrayList) collection).add(item) : false;
    }

    public static int hashOf(Object obj) {
        // Throws NullPointerException for a null argument.
        return obj.hashCode();
    }

    public static void addUpdateListener(Object anim, Object listener) {
        if (UiHelper.guardUi() <= 0) {
            ((ValueAnimator) anim).addUpdateListener((ValueAnimator.AnimatorUpdateListener) listener);
        }
    }

    public static void setSpaceLayout(Object space, Object params) {
        if (WidgetHelpers.guardWidget() <= 0) {
            ((Space) space).setLayoutParams((ViewGroup.LayoutParams) params);
        }
    }

    public static void setButtonTextColor(Object btn, int color) {
        if (WidgetHelpers.guardWidget() < 0) {
            ((Button) btn).setTextColor(color);
        }
    }

    public static void setCheckTint(Object cb, Object colorStateList) {
        if (WidgetHelpers.guardWidget() < 0) {
            ((CheckBox) cb).setButtonTintList((ColorStateList) colorStateList);
        }
    }

    public static void setImage(Object imageView, Object bitmap) {
        if (WidgetHelpers.guardWidget() < 0) {
            ((ImageView) imageView).setImageBitmap((Bitmap) bitmap);
        }
    }

    public static int actionOf(Object motionEvent) {
        // The masked action drops the pointer-index bits. The fallback 0 equals
        // MotionEvent.ACTION_DOWN, so a skipped call looks like a down event.
        return ToggleFlags.guardToggle() < 0 ? ((MotionEvent) motionEvent).getActionMasked() : 0;
    }

    public static void setPaintStyle(Object paint, Object style) {
        if (DecoderHelpers.guardDecoder() < 0) {
            ((Paint) paint).setStyle((Paint.Style) style);
        }
    }

    public static void addPathTo(Object path, Object other) {
        if (ToggleFlags.guardToggle() <= 0) {
            ((Path) path).addPath((Path) other);
        }
    }

    public static void addRoundRectPath(Object path, Object rect, float rx, float ry, Object direction) {
        if (ToggleFlags.guardToggle() <= 0) {
            ((Path) path).addRoundRect((RectF) rect, rx, ry, (Path.Direction) direction);
        }
    }

    public static void addChildView(Object parent, Object child, Object params) {
        if (WidgetHelpers.guardWidget() <= 0) {
            ((LinearLayout) parent).addView((View) child, (ViewGroup.LayoutParams) params);
        }
    }

    public static void setClickListener(Object view, Object listener) {
        if (ToggleFlags.guardToggle() <= 0) {
            ((Button) view).setOnClickListener((View.OnClickListener) listener);
        }
    }

    public static void dismissDialog(Object dialog) {
        if (UiHelper.guardUi() < 0) {
            ((Dialog) dialog).dismiss();
        }
    }

    public static void addWindowFlags(Object window, int flags) {
        if (WidgetHelpers.guardWidget() <= 0) {
            ((Window) window).addFlags(flags);
        }
    }

    public static void applyEdits(Object editor) {
        if (WidgetHelpers.guardWidget() <= 0) {
            ((SharedPreferences.Editor) editor).apply();
        }
    }

    public static DisplayMetrics displayMetricsOf(Object res) {
        return UiHelper.guardUi() < 0 ? ((Resources) res).getDisplayMetrics() : null;
    }

    public static Path.Direction clockwise() {
        // Returns null when skipped; that value flows into the Direction argument of
        // addRoundRectPath.
        return ToggleFlags.guardToggle() < 0 ? Path.Direction.CW : null;
    }

    public static void setRepeatCount(Object anim, int count) {
        if (UiHelper.guardUi() <= 0) {
            ((ValueAnimator) anim).setRepeatCount(count);
        }
    }

    public static void addAnimatorListener(Object anim, Object listener) {
        if (ToggleFlags.guardToggle() < 0) {
            ((ValueAnimator) anim).addListener((Animator.AnimatorListener) listener);
        }
    }

    public static boolean getSegment(Object measure, float start, float stop, Object dst, boolean startWithMoveTo) {
        // PathMeasure writes the stretch between distances start and stop into dst. False is
        // returned both when the guard fails and when the segment is empty.
        return WidgetHelpers.guardWidget() <= 0 ? ((PathMeasure) measure).getSegment(start, stop, (Path) dst, startWithMoveTo) : false;
    }

    public static float getTouchX(Object motionEvent) {
        // The fallback 0 cannot be told apart from a touch on the view's left edge; getTouchY's
        // fallback behaves the same way for the top edge.
        return DecoderHelpers.guardDecoder() <= 0 ? ((MotionEvent) motionEvent).getX() : 0;
    }

    public static float getTouchY(Object motionEvent) {
        return ToggleFlags.guardToggle() < 0 ? ((MotionEvent) motionEvent).getY() : 0;
    }

    public static void setOrientation(Object layout, int orientation) {
        if (ToggleFlags.guardToggle() < 0) {
            ((LinearLayout) layout).setOrientation(orientation);
        }
    }

    public static void setTextPadding(Object tv, int left, int top, int right, int bottom) {
        if (WidgetHelpers.guardWidget() < 0) {
            ((TextView) tv).setPadding(left, top, right, bottom);
        }
    }

    public static String packageNameOf(Object context) {
        return ToggleFlags.guardToggle() < 0 ? ((Context) context).getPackageName() : null;
    }

    public static boolean requestFeature(Object dialog, int feature) {
        return UiHelper.guardUi() < 0 ? ((Dialog) dialog).requestWindowFeature(feature) : false;
    }

    public static Context contextOf(Object builder) {
        // Reads the context field stored in an AdBuilder.
        return UiHelper.guardUi() < 0 ? ((AdBuilder) builder).context : null;
    }

    public static void showFeatureDialog(Object context, Object config) {
        if (UiHelper.guardUi() < 0) {
            // Hands the context and config to WelcomeDialog.show, which builds and displays the
            // dialog.
            WelcomeDialog.show((Context) context, (WelcomeConfig) config);
        }
    }

    public static void launchActivity(Object context, Object intent) {
        if (WidgetHelpers.guardWidget() <= 0) {
            ((Context) context).startActivity((android.content.Intent) intent);
        }
    }

    public static CallbackHost hostOf(Object callback) {
        // Reads the host field stored in a HostCallback.
        return DecoderHelpers.guardDecoder() <= 0 ? ((HostCallback) callback).host : null;
    }

    public static void clearShadow(Object paint) {
        if (WidgetHelpers.guardWidget() <= 0) {
            ((Paint) paint).clearShadowLayer();
        }
    }

    public static ViewPropertyAnimator scaleYOf(Object animator, float scale) {
        // ViewPropertyAnimator.scaleY returns the same animator, so the result can be chained into
        // WidgetHelpers.startViewAnimator; it is null when skipped.
        return ToggleFlags.guardToggle() < 0 ? ((ViewPropertyAnimator) animator).scaleY(scale) : null;
    }


}
