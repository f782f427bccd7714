/*
 * Draws animated decoration around a vertical or horizontal group of child views. onDraw paints a
 * pulsing glow frame, a thin border and a comet that runs along that border, all beneath the
 * children. dispatchDraw clips everything to a rounded rectangle, draws the children, then paints
 * touch ripples and drifting glowing orbs on top. One repeating 9-second animator writes the
 * shared time value and invalidates. Each ACTION_DOWN adds a Ripple whose own 520 ms animator
 * updates its progress and removes it from the ripples list when it ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

class EffectLayout extends LinearLayout {

    /**
     * Passed to StringDecoder.decode in drawStar; the result is the glyph drawn at each orb's
     * centre.
     */
    private static final short[] ENCODED = {12168};

    /**
     * Ripples still animating; added in createRipple, removed by their animator's end callback,
     * and read each frame in dispatchDraw.
     */
    private final ArrayList<Ripple> ripples =
            new ArrayList<>();

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cometPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint orbPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * drawGhostOrbs reads from each entry a base position and drift amplitude as fractions of
     * width and height, a speed multiplier, a phase offset, a peak alpha and an RGB colour.
     */
    private final Particle[] orbs = {
        new Particle(0.20f, 0.25f, 0.16f, 0.12f, 1.0f, 0.0f,
                150, 255, 255, 255),
        new Particle(0.80f, 0.20f, 0.12f, 0.18f, 1.0f, 1.1f,
                130, 220, 180, 255),
        new Particle(0.30f, 0.78f, 0.18f, 0.14f, 2.0f, 2.2f,
                145, 200, 140, 255),
        new Particle(0.72f, 0.75f, 0.14f, 0.16f, 1.0f, 3.3f,
                125, 235, 210, 255),
        new Particle(0.50f, 0.50f, 0.22f, 0.22f, 2.0f, 4.4f,
                160, 215, 160, 255),
    };

    private ValueAnimator ambientAnimator;
    private float time = 0f;   // [0..1], driven by ambientAnimator

    public EffectLayout(Context ctx) {
        super(ctx);

        // A ViewGroup skips onDraw by default, so without this the glow, border and comet would
        // never be painted.
        setWillNotDraw(false);
        setClipChildren(true);
        setClipToPadding(true);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        borderPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStyle(Paint.Style.STROKE);

        ripplePaint.setStyle(Paint.Style.FILL);

        // The ambient animator starts here and repeats without end while the view is attached,
        // so the view redraws every frame.
        startAmbientAnimation();
    }

    /**
     * Each touch gets an independent animator, so overlapping ripples progress separately.
     */
    private void createRipple(float x, float y) {
        final Ripple ripple = new Ripple(x, y);
        ripples.add(ripple);
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(520L);
        a.addUpdateListener(animation -> updateRipple(ripple, animation));
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ripples.remove(ripple);
            }
        });
        a.start();
    }

    private void drawComet(Canvas canvas, RectF rf, float radius) {

        Path loop = new Path();
        loop.addRoundRect(rf, radius, radius, Path.Direction.CW);
        PathMeasure pm = new PathMeasure(loop, true);
        float len = pm.getLength();
        // An empty rectangle gives zero length, and the later modulo by zero would produce NaN
        // offsets.
        if (len <= 0f)
            return;
        final float cometFrac = 0.24f;
        // The comet head travels around the border twice per ambient cycle.
        float start   = time * 2.0f % 1.0f * len % len;
        float end     = start + cometFrac * len;

        Path seg = new Path();
        // When the comet passes the path's start point it is split in two. With len 1000 and time
        // 0.45, start is 900 and end 1140, giving segments 900..1000 and 0..140.
        if (end <= len) {
            pm.getSegment(start, end, seg, true);
        } else {
            pm.getSegment(start, len, seg, true);
            Path part2 = new Path();
            pm.getSegment(0f, end - len, part2,
                    true);
            seg.addPath(part2);
        }
        // A wide faint stroke draws a halo, then a narrow bright stroke draws the core over the
        // same segment.
        cometPaint.setStyle(Paint.Style.STROKE);
        cometPaint.setStrokeCap(Paint.Cap.ROUND);
        cometPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 6));
        cometPaint.setColor(Color.argb(70, 215, 150, 255));
        canvas.drawPath(seg, cometPaint);
        cometPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2));
        cometPaint.setColor(Color.argb(235, 235, 210, 255));
        canvas.drawPath(seg, cometPaint);
    }

    private void drawGhostOrbs(Canvas canvas) {
        float W = getWidth();
        float H = getHeight();

        for (Particle o : orbs) {
            float t  = time;
            // When speed is a whole number, every term completes whole periods per cycle, so the
            // position at time 1 matches time 0 and the animator's restart is seamless.
            float ph = (o.phase + t) * 3.1415927f * 2.0f;
            float sp = o.speed;
            // Weights 0.6 and 0.4 keep nx, and likewise ny, within -1..1 before scaling by the
            // amplitude.
            float nx = (float) Math.sin(sp * ph) * 0.6f
                    + (float) Math.sin(1.7f + (sp + 3.0f) * ph) * 0.4f;
            nx *= o.ampX;
            float ny = (float) Math.cos((sp + 2.0f) * ph + 0.6f) * 0.6f
                    + (float) Math.cos((sp + 5.0f) * ph + 2.1f) * 0.4f;
            ny *= o.ampY;

            // With baseX 0.2, ampX 0.16, nx 1 and W 1000, cx is 360.
            float cx = nx * W + o.baseX * W;
            float cy = o.baseY * H + ny * H;
            // twinkle spans 0..1, so alpha runs from 35% to 100% of maxAlpha and the radius from
            // 22 dp to 38 dp.
            float twinkle = 0.5f + (float) Math.sin(o.phase + ph) * 0.5f;
            int alpha = (int) (o.maxAlpha * (0.65f * twinkle + 0.35f));
            float r = DisplayUtils.dpToPx(getContext(), 22)
                    + DisplayUtils.dpToPx(getContext(), 16) * twinkle;
            // The gradient fades to transparent at the radius, so the disk has no visible edge.
            RadialGradient rg = new RadialGradient(cx, cy, r,
                    Color.argb(alpha, o.r, o.g, o.b),
                    Color.argb(0, o.r, o.g, o.b),
                    Shader.TileMode.CLAMP);
            orbPaint.setShader(rg);
            canvas.drawCircle(cx, cy, r, orbPaint);
            // The shader is cleared so the glyph uses the flat white colour, not the gradient.
            orbPaint.setShader(null);
            int dotA = (int) (alpha * 0.9f);
            orbPaint.setColor(Color.argb(dotA, 255, 255, 255));
            float sz = DisplayUtils.dpToPx(getContext(), 3);
            drawStar(canvas, cx, cy, DisplayUtils.dpToPx(getContext(), 2) * twinkle + sz, orbPaint);
        }
        orbPaint.setShader(null);
    }

    /**
     * The text size is twice sz and the baseline sits 0.75·sz below cy, centring the glyph on the
     * point; it changes the passed paint's size and alignment.
     */
    private static void drawStar(Canvas c, float cx, float cy, float sz, Paint p) {
        String s = StringDecoder.decode(ENCODED, 0, 1, 2445);
        p.setTextSize(2.0f * sz);
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(s, cx, sz * 0.75f + cy, p);
    }

    /**
     * RESTART jumps time from 1 back to 0; the drawing uses whole sine periods of time, so the
     * jump is invisible.
     */
    private void startAmbientAnimation() {
        ambientAnimator = ValueAnimator.ofFloat(0f, 1f);
        ambientAnimator.setDuration(9000L);
        ambientAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ambientAnimator.setRepeatMode(ValueAnimator.RESTART);
        ambientAnimator.addUpdateListener(animation -> updateAmbient(animation));
        ambientAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animator after it was cancelled by a detach; isStarted prevents a second
        // start of the animator begun in the constructor.
        if (ambientAnimator != null && !ambientAnimator.isStarted())
            ambientAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the per-frame invalidation while the view is off screen.
        if (ambientAnimator != null)
            ambientAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final float rPx = DisplayUtils.dpToPx(getContext(), 24);
        RectF bounds = new RectF(
                1f, 1f,
                getWidth()  - 1f,
                getHeight() - 1f
        );
        Path clipPath = new Path();
        clipPath.addRoundRect(bounds, rPx, rPx,
                Path.Direction.CW);
        // save and restore bracket the clip so it doesn't affect drawing done after this method.
        canvas.save();
        canvas.clipPath(clipPath);

        super.dispatchDraw(canvas);

        for (Iterator<Ripple> iterator = ripples.iterator(); iterator.hasNext();) {
            Ripple r = iterator.next();
            // Radius grows to 42% of the shorter side. With a 600x400 view and progress 0.5:
            // radius 84, fill alpha 32, outer ring alpha 100, inner ring alpha 50 at radius 54.6.
            float wh  = Math.min(getWidth(), getHeight());
            float rad = r.progress * (wh * 0.42f);
            int alpha = (int) ((1f - r.progress) * 65f);
            ripplePaint.setStyle(Paint.Style.FILL);
            ripplePaint.setColor(Color.argb(alpha, 190, 90, 255));

            canvas.drawCircle(r.x, r.y, rad, ripplePaint);

            ripplePaint.setStyle(Paint.Style.STROKE);
            ripplePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2));
            int ringA = (int) ((1f - r.progress) * 200f);
            ripplePaint.setColor(Color.argb(ringA, 215, 130, 255));
            canvas.drawCircle(r.x, r.y, rad, ripplePaint);
            ripplePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1));
            ripplePaint.setColor(Color.argb(ringA / 2, 255, 190, 255));
            canvas.drawCircle(r.x, r.y, rad * 0.65f, ripplePaint);
        }
        ripplePaint.setStyle(Paint.Style.FILL);

        drawGhostOrbs(canvas);

        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The ripple is added before children receive the event, so it appears even when a child
        // handles the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            createRipple(ev.getX(), ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stores the ripple's animated progress (0..1) and triggers a redraw.
     */
    void updateRipple(Ripple ripple, ValueAnimator animation) { ripple.progress = ((Float) animation.getAnimatedValue()).floatValue(); invalidate(); }

    void updateAmbient(ValueAnimator animation) {
        // Updates the shared cycle position that drives the glow, comet and orbs, then triggers a
        // redraw.
        time = ((Float) animation.getAnimatedValue()).floatValue(); invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float W      = getWidth();
        float H      = getHeight();
        float rPx    = DisplayUtils.dpToPx(getContext(), 24);
        // breath spans -1..1, so the glow alpha ga moves between 55 and 90 once per cycle.
        float breath = (float) Math.sin(time * Math.PI * 2.0);

        glowPaint.reset();
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 4));
        int ga = (int) ((breath * 0.5f + 0.5f) * 35f + 55f);
        glowPaint.setColor(Color.argb(ga, 0, 80, 110));
        // The glow is inset 7 dp, inside the 5 dp border, and both use the 24 dp corner radius of
        // the clip.
        canvas.drawRoundRect(
                new RectF(DisplayUtils.dpToPx(getContext(), 7), DisplayUtils.dpToPx(getContext(), 7),
                        W - DisplayUtils.dpToPx(getContext(), 7), H - DisplayUtils.dpToPx(getContext(), 7)),
                rPx, rPx, glowPaint);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1));
        borderPaint.setColor(Color.argb(110, 0, 80, 110));
        RectF rf = new RectF(DisplayUtils.dpToPx(getContext(), 5), DisplayUtils.dpToPx(getContext(), 5),
                W - DisplayUtils.dpToPx(getContext(), 5), H - DisplayUtils.dpToPx(getContext(), 5));
        canvas.drawRoundRect(rf, rPx, rPx, borderPaint);

        // The comet follows the same rectangle and radius as the border.
        drawComet(canvas, rf, rPx);
    }
}
