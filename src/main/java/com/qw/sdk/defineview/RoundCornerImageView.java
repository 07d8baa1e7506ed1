/*
 * Image view that clips its content to a rounded rectangle with 15-pixel corners before the normal
 * ImageView drawing runs. Each of the three standard View constructors sets up the same paint.
 */
package com.qw.sdk.defineview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundCornerImageView extends ImageView {


    /**
     * Set in every constructor to an anti-aliased stroke style.
     */
    private Paint paint = new Paint();

    public RoundCornerImageView(Context context) {
        super(context);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw from the current width and height, so the clip follows
        // size changes.
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        RectF rect = new RectF(0.f, 0.f, w, h);
        // Radius 15 on both axes. For a 100x60 view, each corner becomes a 15-pixel quarter circle
        // and the straight edges are 70 and 30 pixels.
        path.addRoundRect(rect, 15.f, 15.f, Path.Direction.CW);
        // The clip must be set before super.onDraw so the drawable is cut; content that is already
        // drawn is not affected by a later clip.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }


}
