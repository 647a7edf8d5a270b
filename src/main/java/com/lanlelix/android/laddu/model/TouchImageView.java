package com.lanlelix.android.laddu.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that fits its image into the view, zooms it with a pinch and pans it with a drag.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private Matrix matrix;
    private float[] m;
    private float normalizedScale;
    private ScaleGestureDetector scaleDetector;
    private PointF last = new PointF();
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        m = new float[9];
        normalizedScale = 1f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        fitImageToView();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
        touchImageViewListener = l;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor too, before init has run.
        if (matrix != null) {
            fitImageToView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView();
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    public boolean isZoomed() {
        return normalizedScale != 1f;
    }

    /**
     * The point of the image shown at the centre of the view, as fractions of the image's width
     * and height; null when there is no image.
     */
    public PointF getScrollPosition() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        PointF point = viewToImage(getWidth() / 2f, getHeight() / 2f);
        point.x /= drawable.getIntrinsicWidth();
        point.y /= drawable.getIntrinsicHeight();
        return point;
    }

    /**
     * The part of the image that is visible, as fractions of the image's width and height; null
     * when there is no image.
     */
    public RectF getZoomedRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        PointF topLeft = viewToImage(0, 0);
        PointF bottomRight = viewToImage(getWidth(), getHeight());
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        return new RectF(topLeft.x / w, topLeft.y / h, bottomRight.x / w, bottomRight.y / h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(curr.x - last.x, curr.y - last.y);
                    fixTrans();
                    last.set(curr);
                }
                setImageMatrix(matrix);
                if (touchImageViewListener != null) {
                    touchImageViewListener.onMove();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on the drag from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float origScale = normalizedScale;
            normalizedScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, normalizedScale * factor));
            factor = normalizedScale / origScale;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTrans();
            return true;
        }
    }

    /**
     * Scales the image to fit the view, centred, and resets the zoom.
     */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        normalizedScale = 1f;
        matrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                    (float) viewHeight / drawable.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((viewWidth - scale * drawable.getIntrinsicWidth()) / 2,
                    (viewHeight - scale * drawable.getIntrinsicHeight()) / 2);
        }
        setImageMatrix(matrix);
    }

    /**
     * Keeps the image on screen: centred on an axis where it is smaller than the view, otherwise
     * with no gap at either edge.
     */
    private void fixTrans() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(m);
        m[Matrix.MTRANS_X] = fixTrans(m[Matrix.MTRANS_X], getWidth(), drawable.getIntrinsicWidth() * m[Matrix.MSCALE_X]);
        m[Matrix.MTRANS_Y] = fixTrans(m[Matrix.MTRANS_Y], getHeight(), drawable.getIntrinsicHeight() * m[Matrix.MSCALE_Y]);
        matrix.setValues(m);
    }

    private static float fixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2;
        }
        return Math.max(viewSize - contentSize, Math.min(0, trans));
    }

    /**
     * Maps a point of the view to the image's own pixels, clamped to the image.
     */
    private PointF viewToImage(float x, float y) {
        Drawable drawable = getDrawable();
        matrix.getValues(m);
        float imageX = (x - m[Matrix.MTRANS_X]) / m[Matrix.MSCALE_X];
        float imageY = (y - m[Matrix.MTRANS_Y]) / m[Matrix.MSCALE_Y];
        imageX = Math.max(0, Math.min(drawable.getIntrinsicWidth(), imageX));
        imageY = Math.max(0, Math.min(drawable.getIntrinsicHeight(), imageY));
        return new PointF(imageX, imageY);
    }
}
