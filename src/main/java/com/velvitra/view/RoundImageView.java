/*
 * Shows its bitmap as a circle inside a bordered, tinted disc, with an overlay drawable on top
 * while selected. Each onDraw scales the BitmapDrawable's bitmap to a 100dp square and passes it
 * to toCircleBitmap. That method masks the bitmap to a circle and centers it over a stroked ring
 * and a filled disc. onDraw then stretches the result to the view's bounds. fillColor, borderColor
 * and borderWidth are read only at draw time, so setter changes show on the next draw.
 */
package com.velvitra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.camera.funny.face.R;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.ScreenUtils;

public class RoundImageView extends ImageView {
    private int fillColor = 0x99000000;
    private int borderColor = Color.WHITE;
    private boolean selected = false;

    private Drawable overlayDrawable;
    private Paint bitmapPaint;
    private Paint ringPaint;
    private int borderWidth;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setClickable(true);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setFilterBitmap(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        fillColor = a.getColor(R.styleable.RoundImageView_fill_color, fillColor);
        overlayDrawable = a.getDrawable(R.styleable.RoundImageView_selected_drawable);
        borderWidth = a.getInt(R.styleable.RoundImageView_border_width, 0);
        a.recycle();

        // borderWidth is in pixels; it sets both the ring stroke and the inset that makes the
        // masked image smaller than the ring bitmap.
        borderWidth = (int) ScreenUtils.dipToPx(2);
        ringPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void setBackgroundColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
        } else {
            // The drawable must be a BitmapDrawable; any other type fails this cast.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            int outSize = (int) ScreenUtils.dipToPx(100);
            Bitmap outBitmap = BitmapUtils.scaleBitmap(bitmap, outSize, outSize);
            Bitmap circleBitmap = toCircleBitmap(outBitmap);

            Rect bitmapRect = new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight());
            Rect outRect = new Rect(0, 0, getWidth(), getHeight());
            // Replacing the paint drops the SRC_IN mode that toCircleBitmap left on it. The screen
            // draw then blends normally, and the next toCircleBitmap call draws its mask circle
            // without a transfer mode.
            bitmapPaint.reset();
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            // The 100dp result is scaled to fill the view, so a non-square view stretches the
            // circle into an ellipse.
            canvas.drawBitmap(circleBitmap, bitmapRect, outRect, bitmapPaint);

            if (overlayDrawable != null && selected) {
                overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
                overlayDrawable.draw(canvas);
            }
        }
    }

    private Bitmap toCircleBitmap(Bitmap bitmap) {
        // The image is shrunk by 3 * borderWidth so it fits inside the ring. With borderWidth 6 px
        // and a 300 px input, output is 282 px, placed at offset 9. The ring is stroked at radius
        // 144, covering 141 to 147, and the fill disc and masked image both have radius 141.
        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth() - (borderWidth * 3), bitmap.getHeight() - (borderWidth * 3), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect dst = new Rect(0, 0, output.getWidth(), output.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        // Centers use the width for both axes, so a square input is assumed; this opaque circle
        // becomes the mask for the next draw.
        canvas.drawCircle(output.getWidth() / 2, output.getWidth() / 2, output.getWidth() / 2, bitmapPaint);

        // SRC_IN keeps the bitmap only where the circle was drawn, which gives the circular crop.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, bitmapPaint);

        Bitmap ringBitamp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas ringCanvas = new Canvas(ringBitamp);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(borderColor);
        ringCanvas.drawCircle(ringBitamp.getWidth() / 2, ringBitamp.getWidth() / 2, ringBitamp.getWidth() / 2 - borderWidth, ringPaint);
        ringPaint.setStyle(Paint.Style.FILL);
        // The fill disc sits under the image, so it shows through any transparent pixels; the
        // default 0x99000000 is a translucent black.
        ringPaint.setColor(fillColor);
        ringCanvas.drawCircle(ringBitamp.getWidth() / 2, ringBitamp.getWidth() / 2, ringBitamp.getWidth() / 2 - borderWidth * 1.5f, ringPaint);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringCanvas.drawBitmap(output, dst, new Rect((ringBitamp.getWidth() - output.getWidth()) / 2, (ringBitamp.getHeight() - output.getHeight()) / 2,
                (ringBitamp.getWidth() - output.getWidth()) / 2 + output.getWidth(), (ringBitamp.getHeight() - output.getHeight()) / 2 + output.getHeight()), ringPaint);
        // The intermediate bitmap has already been drawn into ringBitamp, so it is recycled here;
        // the returned bitmap belongs to the caller.
        output.recycle();

        return ringBitamp;
    }
}
