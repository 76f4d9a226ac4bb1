/*
 * Picasso transformation that crops an image to its centred square and paints it as an
 * anti-aliased circle with a faint dark outline, adding an outer white ring when built with true.
 */
package gartarix.olmelli.matchchain;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

class CircleTransform implements Transformation {
    boolean mCircleSeparator = false;

    public CircleTransform() {
    }

    public CircleTransform(boolean white) {
        this.mCircleSeparator = white;
    }

    @Override // com.squareup.picasso.Transformation
    public Bitmap transform(Bitmap source) {
        // For a 200x150 source, size is 150, x is 25 and y is 0, so the middle 150x150 square is
        // kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself; Picasso expects the input to be recycled only
        // when a different bitmap comes back.
        if (squaredBitmap != source) {
            source.recycle();
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setShader(shader);
        float r = size / 2.0f;
        // With size 150, r is 75 and the radius is 74, so the 1px outline stays inside the bitmap.
        float radius = r - 1.0f;
        canvas.drawCircle(r, r, radius, paint);
        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.argb(84, 0, 0, 0));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(1.0f);
        canvas.drawCircle(r, r, radius, strokePaint);
        if (this.mCircleSeparator) {
            Paint whitePaint = new Paint();
            whitePaint.setStyle(Paint.Style.STROKE);
            whitePaint.setColor(Color.parseColor("#ffffff"));
            whitePaint.setAntiAlias(true);
            whitePaint.setStrokeWidth(4.0f);
            // The ring is centred on radius r+1 with width 4, so only its inner part overlaps the
            // avatar edge and the rest falls outside the bitmap.
            canvas.drawCircle(r, r, r + 1.0f, whitePaint);
        }
        // The shader has already been drawn onto the new bitmap, so the square copy is no longer
        // needed.
        squaredBitmap.recycle();
        return bitmap;
    }

    @Override // com.squareup.picasso.Transformation
    public String key() {
        return "circle";
    }
}
