/*
 * Extends ZoomageView with single-tap reporting and recomputes the starting image matrix when the
 * view is resized. A GestureDetector sees every touch event before the parent class handles it,
 * and confirmed single taps go to an optional TouchInterceptListener. On a size change with a
 * bitmap drawable, an earlier non-zero height and hasStartValues() true, a fit-center matrix for
 * the new content area is passed to setStartValues.
 */
package nl.brabetor.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ZoomageView {
    public interface TouchInterceptListener {
        void onSingleTap(MotionEvent event);
    }

    private TouchInterceptListener touchInterceptListener;
    private final RectF mTempSrc = new RectF();
    private final RectF mTempDst = new RectF();
    private Matrix matrix = new Matrix();

    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // GestureDetector confirms a single tap only after the double-tap timeout has passed, so
        // taps that form a double tap are not reported here.
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (touchInterceptListener != null) {
                    touchInterceptListener.onSingleTap(event);
                    return true;
                }

                return false;
            }

            @Override public boolean onDown(MotionEvent e) {
                return true; // consume down so the following gesture events are delivered
            }
        };
        gestureDetector = new GestureDetector(context, listener);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored; the parent class decides the return value.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override protected boolean disallowParentTouch(MotionEvent event) {
        // True only for a move or a multi-pointer event, and then only when the parent-class check
        // also returns true.
        return (event.getAction() == MotionEvent.ACTION_MOVE || event.getPointerCount() > 1) && super.disallowParentTouch(event);
    }

    public void setTouchInterceptListener(TouchInterceptListener listener) {
        touchInterceptListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        final Drawable d = getDrawable();
        // we can't compute anything if we have no drawable
        if (d instanceof BitmapDrawable && oldH > 0 && hasStartValues()) {
            final Bitmap bm = ((BitmapDrawable) d).getBitmap();
            if (bm != null) {
                // recompute the fit-center matrix for the new view size
                final int bmWidth = bm.getWidth();
                final int bmHeight = bm.getHeight();
                // Padding is excluded so the matrix fits the content area; example: a 1000x500
                // bitmap in 400x400 is scaled by 0.4 to 400x200 and shifted 100 down.
                final int viewWidth = w - getPaddingLeft() - getPaddingRight();
                final int viewHeight = h - getPaddingTop() - getPaddingBottom();
                mTempSrc.set(0, 0, bmWidth, bmHeight);
                mTempDst.set(0, 0, viewWidth, viewHeight);
                matrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.CENTER);

                // set the initial image state matrix
                if (!hasZoom()) {
                    setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                setStartValues(matrix);
            }
        }
    }
}
