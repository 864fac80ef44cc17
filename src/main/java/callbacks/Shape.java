package callbacks;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One shape of MyView's background: up to three points with their speeds, and an alpha that moves
 * by alphaSpeed per frame.
 */
public final class Shape {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public int alpha;
    public float alphaSpeed;
    public float x1, y1, x2, y2, x3, y3;
    public float vx1, vy1, vx2, vy2, vx3, vy3;

    public Shape(int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }
}
