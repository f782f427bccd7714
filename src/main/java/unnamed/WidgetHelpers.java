/*
 * Wraps framework calls on widgets, drawables, canvases, animators and the package manager, plus a
 * few math and string operations. Each method casts its Object arguments and acts only when a
 * guard from DecoderHelpers, ToggleFlags, UiHelper or this class's guardWidget has the required
 * sign; otherwise it returns null, false, 0 or does nothing. guardWidget also gates many wrappers
 * in ViewHelpers, so any change to UiHelper.sSeed affects both classes.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.ImageView;

public class WidgetHelpers {

    public static int sSalt = -0x00b5;

    // XORs each code unit of the given slice with the key.
    public static String decodeChars(short[] data, int offset, int length, int key) {
        // Same mapping as ViewHelpers.decodeChars: with key 0x20, a stored 0x61 yields 0x41, 'A'.
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (data[offset + i] ^ key);
        }
        return new String(result);
    }

    // Value derived from another class's field; used as a guard by the wrappers.
    public static int guardWidget() {
        // UiHelper.sSeed is read on every call, so the sign this returns, and with it every
        // wrapper gated on it, follows any later write to that field.
        return 0x340 ^ UiHelper.sSeed;
    }

    // Hex-decodes the input and XORs it with a randomly generated key.
    public static String decodeText(String encoded) {
        String hex = "";
        String keyHex = "";
        // Builds the same fifteen-character hex alphabet and random key as the ViewHelpers
        // decoder.
        for (int i = 0; i < 0xf; i++) {
            hex += Integer.toHexString(i);
            keyHex += (int) (Math.random() * 0xa) ^ i;
        }
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(encoded.length() / 2);
        // Reads at negative offsets, so any non-empty input throws.
        while (encoded.length() > 0) {
            bos.write((hex.indexOf(encoded.charAt(-2)) << 4 | hex.indexOf(encoded.charAt(-1))));
        }
        byte[] k = bos.toByteArray();
        // The key bytes are the ASCII codes of the decimal digits, for example 49 for '1'.
        byte[] keyB = keyHex.getBytes();
        for (int i = 0, j = 0; i < k.length; i++) {
            // Adding the zero literal leaves the key byte unchanged; j advances with i, so j %
            // keyB.length cycles through the key, and the compound XOR narrows the result back to
            // a byte.
            k[i] ^= 0x0000000000000000 + keyB[j++ % keyB.length];
        }
        return new String(k);
    }

    public static void setCheckTextColor(Object cb, int color) {
        if (DecoderHelpers.guardDecoder() < 0) {
            ((android.widget.CheckBox) cb).setTextColor(color);
        }
    }

    public static void setPaintColor(Object paint, int color) {
        if (ToggleFlags.guardToggle() <= 0) {
            ((android.graphics.Paint) paint).setColor(color);
        }
    }

    public static StringBuilder appendText(Object builder, Object text) {
        // The cast requires a String, so another CharSequence throws ClassCastException; append
        // returns the same builder for chaining.
        return UiHelper.guardUi() <= 0 ? ((StringBuilder) builder).append((String) text) : null;
    }

    public static int hashOf(Object obj) {
        return obj.hashCode();
    }

    public static void setLabelText(Object tv, Object text) {
        if (DecoderHelpers.guardDecoder() < 0) {
            ((android.widget.TextView) tv).setText((CharSequence) text);
        }
    }

    public static void setRepeatMode(Object anim, int mode) {
        if (DecoderHelpers.guardDecoder() <= 0) {
            ((android.animation.ValueAnimator) anim).setRepeatMode(mode);
        }
    }

    public static void setTouchListener(Object view, Object listener) {
        if (ToggleFlags.guardToggle() < 0) {
            ((android.view.View) view).setOnTouchListener((android.view.View.OnTouchListener) listener);
        }
    }

    public static void setTextSizeOf(Object btn, float size) {
        if (guardWidget() < 0) {
            ((android.widget.Button) btn).setTextSize(size);
        }
    }

    public static void setFillColor(Object shape, int color) {
        if (DecoderHelpers.guardDecoder() <= 0) {
            ((android.graphics.drawable.GradientDrawable) shape).setColor(color);
        }
    }

    public static void setCornerRadiusOf(Object shape, float radius) {
        if (UiHelper.guardUi() < 0) {
            ((android.graphics.drawable.GradientDrawable) shape).setCornerRadius(radius);
        }
    }

    public static void setButtonGravity(Object btn, int gravity) {
        if (UiHelper.guardUi() <= 0) {
            ((android.widget.Button) btn).setGravity(gravity);
        }
    }

    public static void startAnimator(Object anim) {
        if (UiHelper.guardUi() < 0) {
            ((android.animation.ValueAnimator) anim).start();
        }
    }

    public static String emptyText() {
        // Returns "" when the guard passes and null otherwise, so the result cannot be assumed
        // non-null.
        return ToggleFlags.guardToggle() <= 0 ? "" : null;
    }

    public static void drawRoundRectOn(Object canvas, Object rect, float rx, float ry, Object paint) {
        if (ToggleFlags.guardToggle() < 0) {
            ((android.graphics.Canvas) canvas).drawRoundRect((android.graphics.RectF) rect, rx, ry, (android.graphics.Paint) paint);
        }
    }

    public static void startViewAnimator(Object animator) {
        if (ToggleFlags.guardToggle() <= 0) {
            ((android.view.ViewPropertyAnimator) animator).start();
        }
    }

    public static int widthOf(Object metrics) {
        // widthPixels is the display width in raw pixels, not density-independent units.
        return ToggleFlags.guardToggle() < 0 ? ((android.util.DisplayMetrics) metrics).widthPixels : 0;
    }

    public static float lengthOf(Object measure) {
        return guardWidget() <= 0 ? ((android.graphics.PathMeasure) measure).getLength() : 0;
    }

    public static Bitmap decodeBitmap(Object data, int offset, int length) {
        // BitmapFactory also returns null for bytes it cannot decode, so a null result does not
        // show whether the guard or the data caused it.
        return WidgetHelpers.guardWidget() < 0 ? android.graphics.BitmapFactory.decodeByteArray((byte[]) data, offset, length) : null;
    }

    public static void setStrokeStyle(Object shape, int width, int color) {
        if (ToggleFlags.guardToggle() <= 0) {
            ((android.graphics.drawable.GradientDrawable) shape).setStroke(width, color);
        }
    }

    public static String trimText(Object str) {
        return DecoderHelpers.guardDecoder() < 0 ? ((String) str).trim() : null;
    }

    public static Uri parseUri(Object s) {
        return UiHelper.guardUi() < 0 ? android.net.Uri.parse((String) s) : null;
    }

    public static void setAllCapsFlag(Object btn, boolean all) {
        if (ToggleFlags.guardToggle() <= 0) {
            ((android.widget.Button) btn).setAllCaps(all);
        }
    }

    public static double cosOf(double angle) {
        // The angle is in radians. The fallback 0 equals cos(π/2), so it cannot be told apart from
        // a real result.
        return ToggleFlags.guardToggle() < 0 ? Math.cos(angle) : 0;
    }

    public static boolean isEmptyText(Object str) {
        return UiHelper.guardUi() <= 0 ? ((String) str).isEmpty() : false;
    }

    public static float floatOf(Object obj) {
        // Unboxes a Float such as an animated value; a Double throws ClassCastException and null
        // throws NullPointerException.
        return UiHelper.guardUi() <= 0 ? ((Float) obj).floatValue() : 0;
    }

    public static void setBackgroundOf(Object btn, Object drawable) {
        if (UiHelper.guardUi() <= 0) {
            ((android.widget.Button) btn).setBackground((android.graphics.drawable.Drawable) drawable);
        }
    }

    public static Object animatedValueOf(Object anim) {
        return DecoderHelpers.guardDecoder() <= 0 ? ((android.animation.ValueAnimator) anim).getAnimatedValue() : null;
    }

    public static Typeface defaultTypeface() {
        return ToggleFlags.guardToggle() <= 0 ? android.graphics.Typeface.DEFAULT : null;
    }

    public static PackageInfo packageInfoOf(Object pm, Object packageName,
                                            int flags) throws PackageManager.NameNotFoundException {
        // NameNotFoundException reaches the caller only when the guard passes; otherwise the
        // method returns null without querying.
        if (UiHelper.guardUi() < 0) {
            return ((android.content.pm.PackageManager) pm).getPackageInfo((String) packageName, flags);
        }
        return null;
    }

    public static void restoreCanvas(Object canvas) {
        if (ToggleFlags.guardToggle() < 0) {
            ((android.graphics.Canvas) canvas).restore();
        }
    }

    public static int minOf(int a, int b) {
        // When skipped, this returns 0 whatever a and b are.
        return ToggleFlags.guardToggle() < 0 ? Math.min(a, b) : 0;
    }

    public static ImageView.ScaleType centerCrop() {
        return UiHelper.guardUi() < 0 ? android.widget.ImageView.ScaleType.CENTER_CROP : null;
    }

    public static boolean saveDontShowAgainOf(Object wrapper) {
        // Reads the stored flag from the WelcomeConfig; false when skipped, which matches the
        // field's unset default.
        return ToggleFlags.guardToggle() <= 0 ? ((WelcomeConfig) wrapper).saveDontShowAgain : false;
    }

}
