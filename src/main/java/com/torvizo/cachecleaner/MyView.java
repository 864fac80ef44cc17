/*
 * Draws a slowly drifting background of translucent rectangles, ovals and triangles, tinted from
 * the view's background color when that is a ColorDrawable. iniz builds six shapes of each kind
 * from the current size, giving each a random start, a per-frame velocity for each vertex and an
 * alpha drift. onDraw renders every shape at start plus velocity times frame. The frame counter is
 * static and shared by all instances, bouncing between 0 and 1600 in steps of 4, and each draw
 * schedules a FragmentRunnable for this view 100 ms later.
 */
package com.torvizo.cachecleaner;

import helpers.FragmentRunnable;

import callbacks.Shape;

import app.logging.Logger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

import ui.DialogUtils;

public class MyView extends LinearLayoutCompat {

    /**
     * Static lock shared by all instances; iniz holds it while filling the three shape arrays.
     */
    private static final Object OBJECT = new Object();

    /**
     * When true, iniz and leggiNuoveDimensioni return at once and onDraw stops after the current
     * shape.
     */
    private volatile boolean abort;

    private static final int NUMERO_FORME = 6;
    /**
     * Length of one sweep: velocities and alpha drift are divided by it, so at frame 1600 each
     * vertex has moved its full drift distance and alpha has reached its target.
     */
    private static final int TOT_FRAMES = 1600;
    /**
     * Frames advanced per draw, so one sweep takes 1600 / 4 = 400 draws.
     */
    private static final int INCREMENTO_FRAMES = 4;
    /**
     * Size ranges as fractions of the view's width and height; rectangles use half of these
     * values.
     */
    private static final float MIN_RATIO_WIDTH = 0.3f;
    private static final float MAX_RATIO_WIDTH = 0.6f;
    private static final float MIN_RATIO_HEIGHT = 0.15f;
    private static final float MAX_RATIO_HEIGHT = 0.35f;
    /**
     * Bounds out of 255, used for both the start alpha and the target alpha.
     */
    private static final int ALPHA_MIN = 20;
    private static final int ALPHA_MAX = 140;
    private Shape[] quadrati;
    private Shape[] cerchi;
    private Shape[] triangoli;
    private int windowWidthPx, windowHeightPx;
    /**
     * Static, so all MyView instances share one frame position and direction, and a new view picks
     * up the sweep where it stands.
     */
    private static int frame = 0;
    private static int direzioneAnimazione = 1;
    /**
     * Stays transparent unless the background is a ColorDrawable when iniz runs.
     */
    private int mainColor = Color.TRANSPARENT;

    public MyView(Context context) {
        super(context);
        init(null, 0);
    }


    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Before layout, getWidth and getHeight return 0, so every size and position built here comes
     * out 0. That makes onDraw's check on the first rectangle's x1 rebuild the shapes once the
     * view has a size.
     */
    private void init(AttributeSet attrs, int defStyle) {
        iniz();
    }

    private void iniz() {
        if(abort) return;
        try {


            quadrati = new Shape[NUMERO_FORME];
            cerchi = new Shape[NUMERO_FORME];
            triangoli = new Shape[NUMERO_FORME];

            leggiNuoveDimensioni();

            Drawable bg = getBackground();
            if (bg instanceof ColorDrawable) {
                mainColor = ((ColorDrawable) bg).getColor();
            }

            // Each RGB channel is raised by 80 and clamped at 255. For example, background
            // 0x203040 gives 0x708090.
            int mainColor2 = schiarisci(mainColor, 80);

            //quadrati
            synchronized (OBJECT) {
                for (int i = 0; i < quadrati.length; i++) {
                    Shape q = new Shape(mainColor2);

                    q.alpha = (int) random(ALPHA_MIN, ALPHA_MAX);

                    // Rectangles use half the ratios, so a 1000 px wide view gives widths of 150
                    // to 300 px. x1 spans -w to W - w/2; with w = 200 that is -200 to 900.
                    float w = random(MIN_RATIO_WIDTH, MAX_RATIO_WIDTH) * (float) windowWidthPx / 2f;
                    float h = random(MIN_RATIO_HEIGHT, MAX_RATIO_HEIGHT) * (float) windowHeightPx / 2f;
                    q.x1 = (mathRandom() * (windowWidthPx + w / 2f)) - w;
                    q.y1 = (mathRandom() * (windowHeightPx + h / 2f)) - h;
                    q.x2 = q.x1 + w;
                    q.y2 = q.y1 + h;

                    // The target alpha is a second random value in the alpha range, and dividing
                    // the gap by TOT_FRAMES makes alpha reach it at frame 1600. For example, start
                    // 40 and target 130 give 90/1600 per frame.
                    q.alphaSpeed = ((float) random(ALPHA_MIN, ALPHA_MAX) - (float) q.alpha) / (float) TOT_FRAMES;
                    // Each coordinate gets its own random sign and a speed whose drift over a
                    // sweep is 0.4 to 1.6 times the shape's size, so edges move independently and
                    // a shape stretches or shrinks as it moves.
                    q.vx1 = randomSign() * random(w * 0.4f, w * 1.6f) / (float) TOT_FRAMES;
                    q.vx2 = randomSign() * random(w * 0.4f, w * 1.6f) / (float) TOT_FRAMES;

                    q.vy1 = randomSign() * random(h * 0.4f, h * 1.6f) / (float) TOT_FRAMES;
                    q.vy2 = randomSign() * random(h * 0.4f, h * 1.6f) / (float) TOT_FRAMES;

                    quadrati[i] = q;
                }

                //cerchi
                for (int i = 0; i < cerchi.length; i++) {
                    Shape q = new Shape(mainColor2);

                    q.alpha = (int) random(ALPHA_MIN, ALPHA_MAX);

                    // Ovals use the full ratios and start between -w/2 and W horizontally, and
                    // likewise vertically. For example, w = 400 on a 1000 px view gives x1 from
                    // -200 to 1000.
                    float w = random(MIN_RATIO_WIDTH, MAX_RATIO_WIDTH) * (float) windowWidthPx;
                    float h = random(MIN_RATIO_HEIGHT, MAX_RATIO_HEIGHT) * (float) windowHeightPx;
                    q.x1 = (mathRandom() * ((float) windowWidthPx + w / 2f)) - w / 2f;
                    q.y1 = (mathRandom() * ((float) windowHeightPx + h / 2f)) - h / 2f;
                    q.x2 = q.x1 + w;
                    q.y2 = q.y1 + h;

                    q.alphaSpeed = ((float) random(ALPHA_MIN, ALPHA_MAX) - (float) q.alpha) / (float) TOT_FRAMES;
                    q.vx1 = randomSign() * random(w * 0.4f, w * 1.6f) / (float) TOT_FRAMES;
                    q.vx2 = randomSign() * random(w * 0.4f, w * 1.6f) / (float) TOT_FRAMES;

                    q.vy1 = randomSign() * random(h * 0.4f, h * 1.6f) / (float) TOT_FRAMES;
                    q.vy2 = randomSign() * random(h * 0.4f, h * 1.6f) / (float) TOT_FRAMES;

                    cerchi[i] = q;
                }

                //triangoli
                for (int i = 0; i < triangoli.length; i++) {
                    Shape q = new Shape(mainColor2);

                    q.alpha = (int) random(ALPHA_MIN, ALPHA_MAX);

                    float w = random(MIN_RATIO_WIDTH, MAX_RATIO_WIDTH) * (float) windowWidthPx;
                    float h = random(MIN_RATIO_HEIGHT, MAX_RATIO_HEIGHT) * (float) windowHeightPx;
                    q.x1 = (mathRandom() * ((float) windowWidthPx + w / 2f)) - w / 2f;
                    q.y1 = (mathRandom() * ((float) windowHeightPx + h / 2f)) - h / 2f;
                    // Vertex 2 sits ±w and ±h from vertex 1, and vertex 3 takes vertex 1's x and
                    // vertex 2's y, giving a right angle at frame 0. Each vertex then gets its own
                    // velocity, so the angle does not hold while the shape moves.
                    q.x2 = q.x1 + (randomSign() * w);
                    q.y2 = q.y1 + (randomSign() * h);
                    q.x3 = q.x1;
                    q.y3 = q.y2;

                    q.alphaSpeed = ((float) random(ALPHA_MIN, ALPHA_MAX) - (float) q.alpha) / (float) TOT_FRAMES;
                    q.vx1 = randomSign() * random(w * 0.4f, w * 1.6f) / (float) TOT_FRAMES;
                    q.vx2 = randomSign() * random(w * 0.4f, w * 1.6f) / (float) TOT_FRAMES;
                    q.vx3 = randomSign() * random(w * 0.4f, w * 1.6f) / (float) TOT_FRAMES;

                    q.vy1 = randomSign() * random(h * 0.4f, h * 1.6f) / (float) TOT_FRAMES;
                    q.vy2 = randomSign() * random(h * 0.4f, h * 1.6f) / (float) TOT_FRAMES;
                    q.vy3 = randomSign() * random(h * 0.4f, h * 1.6f) / (float) TOT_FRAMES;

                    triangoli[i] = q;
                }
            }
            abort = false;
        }
        catch (Exception e) {
            // On failure the error is logged and a FragmentRunnable for this view is scheduled one
            // second later; invalidate below still runs.
            Logger.logRemoteException("PALLE SCASCIATE2", e);
            DialogUtils.runDelayed(  1000, new FragmentRunnable(this, 8));
        }

        invalidate();
    }


    /**
     * Both values stay 0 until the view has been laid out.
     */
    private void leggiNuoveDimensioni() {
        if(abort) return;
        windowWidthPx = getWidth();
        windowHeightPx = getHeight();
    }


    private int schiarisci(int color, int valore) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.rgb(Math.min(255, r + valore), Math.min(255, g + valore), Math.min(255, b + valore));
    }


    private float mathRandom() {
        return (float) Math.random();
    }

    /**
     * Returns a uniform value between the bounds in either order, because the span uses abs and
     * the base uses min; random(0.6, 0.3) behaves like random(0.3, 0.6).
     */
    private float random(float min, float max) {
        float val = (mathRandom() * Math.abs(min - max)) + Math.min(min, max);
        return val;
    }

    private float randomSign() {
        // Returns 1 or -1 with roughly equal odds; a difference of exactly 0 counts as positive.
        return (Math.random() - 0.5d) >= 0f ? 1f : -1f;
    }


    /**
     * Animazione sul background che deve essere di tipo ColorDrawable
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * legge le dimensioni se non sono ancora disponibili
         */
        if (windowWidthPx == 0 || windowHeightPx == 0)
            leggiNuoveDimensioni();

        /**
         * inizializza le forme se non sono ancora state posizionate
         */
        if (quadrati[0].x1 == 0)
            iniz();

        try {

            // One pass draws rectangle, oval and triangle i in that order, which relies on all
            // three arrays having NUMERO_FORME entries. abort is checked after each shape.
            for (int i = 0; i < quadrati.length; i++) {
                Shape q = quadrati[i];
                // Alpha is derived from the frame and clamped by normalizza. For example, start 40
                // with speed 90/1600 at frame 800 gives 85.
                q.paint.setAlpha(normalizza(q.alpha + (q.alphaSpeed * (float) frame)));
                canvas.drawRect(q.x1 + (q.vx1 * (float) frame), q.y1 + (q.vy1 * (float) frame), q.x2 + (q.vx2 * (float) frame), q.y2 + (q.vy2 * (float) frame), q.paint);
                if (abort) return;
                q = cerchi[i];
                q.paint.setAlpha(normalizza(q.alpha + (q.alphaSpeed * (float) frame)));
                canvas.drawOval(q.x1 + (q.vx1 * (float) frame), q.y1 + (q.vy1 * (float) frame), q.x2 + (q.vx2 * (float) frame), q.y2 + (q.vy2 * (float) frame), q.paint);
                if (abort) return;
                q = triangoli[i];
                q.paint.setAlpha(normalizza(q.alpha + (q.alphaSpeed * (float) frame)));
                // The same Path object is reused on every frame, so it is reset before the new
                // triangle is traced.
                q.path.reset();
                q.path.moveTo(q.x1 + (q.vx1 * (float) frame), q.y1 + (q.vy1 * (float) frame));
                q.path.lineTo(q.x2 + (q.vx2 * (float) frame), q.y2 + (q.vy2 * (float) frame));
                q.path.lineTo(q.x3 + (q.vx3 * (float) frame), q.y3 + (q.vy3 * (float) frame));
                canvas.drawPath(q.path, q.paint);
                if (abort) return;
            }

            // The frame advances only after drawing. It climbs from 0 by 4 until it reaches 1600,
            // then the direction flips and it steps back down to 0, so the shapes drift out and
            // return.
            frame += direzioneAnimazione * INCREMENTO_FRAMES;
            if (frame >= TOT_FRAMES) direzioneAnimazione = -1;
            if (frame <= 0) direzioneAnimazione = 1;

            // A FragmentRunnable for this view is scheduled 100 ms after each successful draw.
            DialogUtils.runDelayed(  100, new FragmentRunnable(this, 8));
        }
        catch (Exception e) {
            // Exceptions are logged only while abort is false.
            if( abort == false ) Logger.logRemoteException("WARNING: PALLESCASCIATE", e);
        }
    }



    /**
     * Clamps to the 0..255 range that Paint.setAlpha takes and truncates fractions: 300 gives 255,
     * -5 gives 0, 84.8 gives 84.
     */
    private int normalizza(float val) {
        int v = 0;
        if (val > 255) v = 255;
        else if (val < 0) v = 0;
        else v = (int) val;
        return v;
    }


}
