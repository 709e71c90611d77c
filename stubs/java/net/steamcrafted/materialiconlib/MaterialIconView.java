// Small stand-in for net.steamcrafted.materialiconlib (MaterialIconView library), which no package
// registry here serves. An ImageView whose setIcon draws a plain glyph on a Canvas; in XML it is
// used like an ImageView (android:src or nothing).
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library renders the named glyph from its bundled icon font and reads its icon and colour
     * attributes from XML. This stub ignores those attributes and draws only a rough eye (an oval
     * with a filled circle) in a fixed grey.
     */
    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        setImageDrawable(new IconDrawable(icon, getResources().getDisplayMetrics().density));
    }

    /** EYE: an eye outline with a solid pupil; EYE_OFF: the same, struck through. */
    private static class IconDrawable extends Drawable {

        private final MaterialDrawableBuilder.IconValue icon;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IconDrawable(MaterialDrawableBuilder.IconValue icon, float density) {
            this.icon = icon;
            this.size = Math.round(24 * density);
            paint.setColor(0xFF616161);
            paint.setStrokeWidth(2 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float w = b.width(), h = b.height();
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(new RectF(b.left + w * 0.1f, b.top + h * 0.25f, b.right - w * 0.1f, b.bottom - h * 0.25f), paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(w, h) * 0.15f, paint);
            if (icon == MaterialDrawableBuilder.IconValue.EYE_OFF) {
                canvas.drawLine(b.left + w * 0.15f, b.top + h * 0.15f, b.right - w * 0.15f, b.bottom - h * 0.15f, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
