/*
 * Static helpers that wrap single Android calls on Paint, Canvas, Window, Dialog, TextView and
 * others behind sign checks on guard values from CallGuards, ToggleFlags, WidgetHelpers or this
 * class's own guardUi. Each wrapper casts its Object arguments to the needed types and either
 * makes the call or, when the check fails, does nothing and returns null, 0 or false. The checks
 * differ: some pass only on a negative guard, others also on zero. Two decoders rebuild strings:
 * decodeChars by XOR with a single key, decodeString from hex digit pairs with a per-position XOR.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

public class UiHelper {
    public static int seed = -26;

    // XORs each of the given shorts with the key to build a string.
    public static String decodeChars(short[] chars, int offset, int length, int key) {
        char[] decoded = new char[length];
        // Reads chars[offset] through chars[offset + length - 1]; for example, offset 15 and
        // length 3 use elements 15, 16 and 17. A range past the array end throws
        // ArrayIndexOutOfBoundsException, and the cast to char keeps only the low 16 bits of each
        // XOR.
        for (int index = 0; index < length; index++) {
            decoded[index] = (char) (chars[offset + index] ^ key);
        }
        return new String(decoded);
    }

    /**
     * Returns an editor from SharedPreferences.edit() only on a negative WidgetHelpers guard, so
     * callers get null otherwise.
     */
    public static SharedPreferences.Editor getEditor(Object o) {
        return WidgetHelpers.guardWidget()<0?((SharedPreferences)o).edit():null;
    }

    public static WelcomeConfig getConfig(Object o){
        return CallGuards.guard()<=0?((LinkClickListener)o).config:null;
    }

    public static Window getWindow(Object o){
        return ToggleFlags.guard()<=0?((Dialog)o).getWindow():null;
    }

    public static void setTypeface(Object o,Object o2,int i){
        if (CallGuards.guard()<=0) {((TextView)o).setTypeface((Typeface) o2, i);}
    }

    public static String getVersionName(Object version){
        return guardUi()<=0?((PackageInfo)version).versionName:null;
    }

    /**
     * Unlike most setters here, this one acts only on a strictly negative CallGuards guard, so a
     * zero guard leaves the button text unchanged.
     */
    public static void setText(Object o, Object o2){
        if (CallGuards.guard()<0) {((Button)o).setText((CharSequence) o2);}
    }

    public static void drawPath(Object canvas,Object path,Object paint){
        if (CallGuards.guard()<=0) {((Canvas) canvas).drawPath((Path) path, (Paint) paint);}
    }

    public static void drawText(Object canvas, Object title, float x, float y, Object paint){
        if (WidgetHelpers.guardWidget()<0) {((Canvas)canvas).drawText((String) title,x , y ,(Paint) paint);}
    }

    public static Context getContext(Object o){
        return guardUi()<=0?((LinkClickListener)o).context:null;
    }

    /**
     * Returns 0, which is fully transparent black, instead of the packed colour from Color.argb
     * when the guard is not negative.
     */
    public static int argb(int alpha, int red, int green, int blue){
        return CallGuards.guard()<0?Color.argb(alpha,red,green,blue):0;
    }

    public static boolean clipPath(Object canvas,Object path){
        return ToggleFlags.guard()<0?((Canvas)canvas).clipPath((Path) path):false;
    }

    public static Shader setShader(Object paint,Object shader){
        return CallGuards.guard()<0?((Paint)paint).setShader((Shader) shader):null;
    }

    /**
     * Has no guard check: it always calls hashCode, so a null argument throws
     * NullPointerException.
     */
    public static int hashCodeOf(Object r){
        return r.hashCode();
    }

    public static ColorStateList colorStateList(int color){
        return CallGuards.guard()<0?ColorStateList.valueOf(color):null;
    }

    public static Paint.Style fillStyle(){
        return WidgetHelpers.guardWidget()<0?Paint.Style.FILL:null;
    }

    public static Ripple getRipple(Object current){
        return CallGuards.guard()<=0?((RippleUpdateListener)current).ripple:null;
    }

    public static void setOnCheckedChangeListener(Object checkBox, Object config){
        if (guardUi()<=0) {
            ((CheckBox)checkBox).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)config);
        }
    }

    public static void setStrokeWidth(Object paint,float stroke){
        if (WidgetHelpers.guardWidget()<=0) {
            ((Paint)paint).setStrokeWidth(stroke);
        }
    }

    public static ViewPropertyAnimator setDuration(Object animator, long duration){
        return CallGuards.guard()<=0?((ViewPropertyAnimator)animator).setDuration(duration):null;
    }

    /**
     * The int is passed as the Base64 flags argument, for example Base64.DEFAULT.
     */
    public static byte[] base64Decode(Object text,int bytes){
        return WidgetHelpers.guardWidget()<0?Base64.decode((String) text, bytes):null;
    }

    public static Paint.Cap roundCap(){
        return CallGuards.guard()<=0? Paint.Cap.ROUND:null;
    }

    public static WindowManager.LayoutParams getAttributes(Object window){
        return CallGuards.guard()<0?((Window)window).getAttributes():null;
    }

    // Guard value derived from shared state; the wrappers check its sign before acting.
    public static int guardUi() {
        return 0xfffffe21 ^ ToggleFlags.seed;
    }

    /**
     * Yields a density of 0 instead of the display's scale factor when guardUi() is not negative.
     */
    public static float getDensity(Object metrics){
        return guardUi()<0?((DisplayMetrics)metrics).density:0;
    }

    public static String decodeString(String str) {
        String hexDigits = "";
        String keyDigits = hexDigits;
        // Builds hexDigits from the lowercase hex digits for 0 through 14, and builds keyDigits
        // from one number per index, appended as decimal text.
        for (int i = 0; i < 15; i++) {
            hexDigits = hexDigits + Integer.toHexString(i);
            keyDigits = keyDigits + (i ^ ((int) (Math.random() * 10.0d)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length() / 2);
        // Each pair of characters becomes one byte, with the first character giving the high four
        // bits: "1c" yields (1 << 4) | 12 = 28. An input of odd length makes charAt(index + 1)
        // throw StringIndexOutOfBoundsException.
        for (int index = 0; index < str.length(); index += 2) {
            out.write((hexDigits.indexOf(str.charAt(index)) << 4) | hexDigits.indexOf(str.charAt(index + 1)));
        }
        byte[] bytes = out.toByteArray();
        // Walks the bytes from last to first and XORs the byte at position p with
        // keyDigits.charAt(p % keyDigits.length()), so the key repeats when the data is longer
        // than it.
        for (int length = bytes.length; length > 0; length--) {
            int last = length - 1;
            bytes[last] = (byte) (bytes[last] ^ keyDigits.charAt((length - 1) % keyDigits.length()));
        }
        return new String(bytes);
    }

    public static void setGravity(Object linearLayout, int gravity){
        if (ToggleFlags.guard()<=0) {
            ((LinearLayout)linearLayout).setGravity(gravity);
        }
    }

    /**
     * Advances the iterator only when guardUi() is negative; otherwise it returns null without
     * moving the iterator.
     */
    public static Object nextItem(Object o){
        return guardUi()<0?((Iterator)o).next():null;
    }

    public static void setStrokeCap(Object o,Object cap){
        if (CallGuards.guard()<=0) {
            ((Paint)o).setStrokeCap((Paint.Cap)cap);
        }
    }

    public static void setAttributes(Object o,Object params){
        if (guardUi()<=0) {
            ((Window)o).setAttributes((WindowManager.LayoutParams)params);
        }
    }

    public static void setBackgroundDrawable(Object o,Object d){
        if (WidgetHelpers.guardWidget()<0) {
            ((Window)o).setBackgroundDrawable((Drawable)d);
        }
    }

    /**
     * Returns the save count from Canvas.save(), or returns 0 without saving anything when
     * guardUi() is not negative.
     */
    public static int save(Object o){
        return guardUi()<0?((Canvas)o).save():0;
    }
}
