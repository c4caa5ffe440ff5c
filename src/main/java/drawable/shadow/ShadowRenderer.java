/*
 * Paints soft shadows from gradients: drawCorner fills a pie-shaped arc with a radial fade, and
 * drawEdge fills a rectangle with a vertical linear fade. Both use three tones that setShadowColor
 * derives from one color at alpha 68, 20 and 0, and both apply the caller's matrix inside save and
 * restore. The color and stop arrays are static, so all instances share them, and each call
 * rewrites them just before building its gradient.
 */
package drawable.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
    private final Path cornerPath = new Path();
    private final Paint pathPaint = new Paint();
    private final Paint cornerPaint;
    private final Paint edgePaint;
    private final Paint shadowPaint = new Paint();
    private int midColor;
    private int startColor;
    private int endColor;

    private static final int[] cornerColors = new int[4];
    /**
     * drawCorner overwrites slots 1 and 2; slots 0 and 3 stay 0 and 1.
     */
    private static final float[] cornerStops = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    private static final int[] edgeColors = new int[3];
    private static final float[] edgeStops = new float[]{0.0F, 0.5F, 1.0F};

    public ShadowRenderer() {
        this(Color.BLACK);
    }

    public ShadowRenderer(int shadowColor) {
        setShadowColor(shadowColor);
        pathPaint.setColor(Color.TRANSPARENT);
        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        edgePaint = new Paint(cornerPaint);
    }


    public void drawCorner(Canvas canvas, Matrix matrix, RectF rectF, int elevation, float startAngle, float sweepAngle) {
        // A negative sweep draws the shadow on the inner side of the arc
        boolean drawInsideShadow = sweepAngle < 0.0F;
        Path path = cornerPath;
        if (drawInsideShadow) {
            cornerColors[0] = 0;
            cornerColors[1] = endColor;
            cornerColors[2] = midColor;
            cornerColors[3] = startColor;
        } else {
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            // A negative inset grows rectF by elevation on every side, which changes the caller's
            // rect; for example, a 20 by 20 rect with elevation 10 becomes 40 by 40.
            float offset = (-elevation);
            rectF.inset(offset, offset);
            cornerColors[0] = 0;
            cornerColors[1] = startColor;
            cornerColors[2] = midColor;
            cornerColors[3] = endColor;
        }

        float radius = rectF.width() / 2.0F;
        // Keeps a zero or negative radius away from RadialGradient, which rejects such a radius.
        if (radius <= 0.0F) {
            return;
        }
        // Continuing the 40 by 40 case, radius is 20 and startRatio is 1 - 10/20 = 0.5, so the
        // stops become 0, 0.5, 0.75, 1: the inner half stays transparent and the outer half fades
        // from start to mid to end.
        float startRatio = 1.0F - (elevation / radius);
        cornerStops[1] = startRatio;
        cornerStops[2] = startRatio + (1.0f - startRatio) / 2.0f;
        RadialGradient radialGradient = new RadialGradient(rectF.centerX(), rectF.centerY(), radius, cornerColors, cornerStops, Shader.TileMode.CLAMP);
        cornerPaint.setShader(radialGradient);
        canvas.save();
        canvas.concat(matrix);
        // Squeezes the circular gradient to the rect's aspect ratio, so a non-square rect gets an
        // elliptical shadow.
        canvas.scale(1.0f, rectF.height() / rectF.width());
        if (!drawInsideShadow) {
            // Cuts out the original wedge so the shadow is painted only outside the shape.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, pathPaint);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, cornerPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int perpendicularOffset) {
        // The net effect moves the top up by perpendicularOffset and leaves the bottom in place:
        // top 0, bottom 10 and offset 4 give top -4, bottom 10.
        rectF.bottom += perpendicularOffset;
        rectF.offset(0.0F, -perpendicularOffset);
        edgeColors[0] = endColor;
        edgeColors[1] = midColor;
        edgeColors[2] = startColor;
        float left = rectF.left;
        float top = rectF.top;
        // This takes the same x as left, so the gradient runs straight down, from transparent at
        // the top to startColor at the bottom.
        float right = rectF.left;
        float bottom = rectF.bottom;
        LinearGradient linearGradient = new LinearGradient(left, top, right, bottom, edgeColors, edgeStops, Shader.TileMode.CLAMP);
        this.edgePaint.setShader(linearGradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.edgePaint);
        canvas.restore();
    }

    public Paint getPaint() {
        return this.shadowPaint;
    }

    public void setShadowColor(int shadowColor) {
        startColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        endColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        this.shadowPaint.setColor(startColor);
    }
}
