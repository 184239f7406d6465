/*
 * Draws rounded outlines for the clickable hotspots of a flyer page and maps taps back to the
 * hotspot under them. configureHotSpots converts each hotspot's page-pixel rectangle into view
 * pixels for a fit-center layout, deferring the work until onSizeChanged has supplied a size; the
 * resulting Child rectangles are drawn in onDraw and hit-tested in handleTouch. When a sticky
 * ImageView with a drawable is set, its image matrix is folded into one transform, which moves the
 * canvas for drawing, and whose inverse maps touch points back. Outline visibility follows the
 * alpha field, which animateAllHotSpots raises to full and then fades out.
 */
package nl.brabetor.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import nl.brabetor.app.dataModel.modelflyer.Hotspot;
import nl.brabetor.app.dataModel.modelflyer.HotspotsData;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.helper.ViewUtil;

public class HotSpotsContainerView extends View {
    public interface SpotClickListener {
        void onClick(Hotspot pageHotspot);
    }

    /**
     * Scratch matrix rebuilt by constructTransformMatrix before each use in onDraw and
     * handleTouch.
     */
    private Matrix tempMtx = new Matrix();
    private List<Child> children = new ArrayList<>();
    /**
     * Paint alpha from 0 to 255; removeViewsExceptSticky sets it to 0, hiding the outlines.
     */
    private int alpha;
    private ImageView stickyView;
    private ValueAnimator currentAnimation;
    /**
     * Null until the first onSizeChanged; other methods use it as the sign that the view size is
     * known.
     */
    private int[] viewSizeCache;
    /**
     * Configurations requested before the size was known; onSizeChanged runs them in the order
     * they were added.
     */
    private LinkedList<Runnable> jobsAfterMeasure = new LinkedList<>();
    /**
     * The last configured data, kept so that a size change can rebuild the children for the new
     * size.
     */
    private HotspotsData currentData;
    private SpotClickListener spotClickListener;
    private Paint paint;
    private int cornerRadius;

    public HotSpotsContainerView(Context context) {
        this(context, null);
    }

    public HotSpotsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HotSpotsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#62C8EC"));
        // Outlines are 2 dp strokes with 4 dp rounded corners.
        paint.setStrokeWidth(ViewUtil.dpToPx(2.0F));
        cornerRadius = ViewUtil.dpToPx(4.0F);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewSizeCache = new int[] {w, h};

        // Child rectangles are in view pixels, so they must be recomputed whenever the size
        // changes.
        if (currentData != null)
            configureHotSpotsInternal(currentData);

        // Each queued job calls configureHotSpotsInternal, so when several were queued the last
        // one's data remains current.
        while (!jobsAfterMeasure.isEmpty()) {
            Runnable next = jobsAfterMeasure.poll();
            if (next != null)
                next.run();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns early only when there are no children and alpha is not zero; otherwise drawing
        // goes on, and an empty list simply draws nothing.
        if (Utility.isEmpty(children) && alpha != 0)
            return;

        // Children are stored in fit-center view space; concatenating the transform draws them
        // where the image view currently shows the image.
        if (stickyView != null && stickyView.getDrawable() != null) {
            constructTransformMatrix(tempMtx);
            canvas.concat(tempMtx);
        }

        // Set on every draw so that each alpha change from the fade shows after invalidate.
        paint.setAlpha(alpha);

        for (Child child : children) {
            float left = child.left;
            float top = child.top;
            float right = child.left + child.width;
            float bottom = child.top + child.height;

            canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * Shows all hot spots at full alpha, then fades them out after a delay
     * @param configureImmediately unused
     */
    public void animateAllHotSpots(boolean configureImmediately) {
        if (children.size() == 0)
            return;

        alpha = 255;
        invalidate();
        // The fade starts 750 ms after this call and lasts 250 ms; if a fade is already running no
        // new one starts, and its next update overwrites the 255 set here.
        splashAnimateAlpha(750);
    }

    public void removeViewsExceptSticky() {
        alpha = 0;
        children.clear();
        invalidate();
    }

    public void configureHotSpots(final HotspotsData data) {
        // Without a size there is no fit-center area to scale into, so the work waits for
        // onSizeChanged.
        if (viewSizeCache == null) {
            jobsAfterMeasure.add(() -> configureHotSpotsInternal(data));
        } else {
            configureHotSpotsInternal(data);
        }
    }

    private void configureHotSpotsInternal(HotspotsData data) {
        currentData = data;
        // This also resets alpha to 0, so freshly configured hotspots stay invisible until
        // animateAllHotSpots.
        removeViewsExceptSticky();
        // Hotspot coordinates are given in pixels of a page of this size.
        int[] pageSize = {data.pageWidth, data.pageHeight};
        for (Hotspot hotspot : data.hotspotList)
            addChildV(hotspot, pageSize);
    }

    private void addChildV(Hotspot pageHotspot, int[] pageSizePx) {
        Child toAdd = getChild(pageHotspot, pageSizePx, viewSizeCache);
        // Hotspots without a link give null and are neither drawn nor clickable.
        if (toAdd != null)
            children.add(toAdd);
    }

    /**
     * Scales the hotspot corners from page pixels into the fit-center rectangle; example: page
     * 1000x2000 in an 800x800 view gives the rectangle 200..600 by 0..800, and a hotspot from
     * (100,200) to (300,400) becomes left 200+400*100/1000=240, top 800*200/2000=80, width
     * 400*200/1000=80, height 800*200/2000=80, with every result truncated to int.
     */
    public static Child getChild(Hotspot pageHotspot, int[] pageSizePx, int[] viewWidthHeight) {
        if (TextUtils.isEmpty(pageHotspot.link))
            return null;

        float pageRatio = pageSizePx[0] * 1f / pageSizePx[1];
        Rect visibleImageRect = getFitCenterInsets(pageRatio, viewWidthHeight);
        int spotWidth = (int) (pageHotspot.x2 - pageHotspot.x1);
        int spotHeight = (int) (pageHotspot.y2 - pageHotspot.y1);
        int spotLeft = visibleImageRect.left + (int) (visibleImageRect.width() * pageHotspot.x1 / pageSizePx[0]);
        int spotTop = visibleImageRect.top + (int) (visibleImageRect.height() * pageHotspot.y1 / pageSizePx[1]);
        spotWidth = (int) (visibleImageRect.width() * spotWidth / pageSizePx[0]);
        spotHeight = (int) (visibleImageRect.height() * spotHeight / pageSizePx[1]);

        Child newChild = new Child(spotLeft, spotTop, spotWidth, spotHeight);
        newChild.setTag(pageHotspot);
        return newChild;
    }

    /**
     * If the view is relatively wider than the page, the page fills the full height with equal
     * side margins; otherwise it fills the full width with equal top and bottom margins.
     */
    private static Rect getFitCenterInsets(float pageRatio, int [] viewWidthHeight) {
        // scale and position it so that it is visible
        int viewWidth = viewWidthHeight[0];
        int viewHeight = viewWidthHeight[1];
        int left = 0;
        int top = 0;

        if (viewWidth * 1f / viewHeight > pageRatio) {
            // the drawable does "FIT CENTER"
            int visibleWidth = (int) (viewHeight * pageRatio);
            left = (viewWidth - visibleWidth) / 2;
            viewWidth = visibleWidth;
        } else {
            int visibleHeight = (int) (viewWidth / pageRatio);
            top = (viewHeight - visibleHeight) / 2;
            viewHeight = visibleHeight;
        }

        return new Rect(left, top, left + viewWidth, top + viewHeight);
    }

    /**
     * Starts from the image view's matrix, which takes drawable pixels to the screen, and
     * pre-applies the scale and shift that take fit-center view coordinates into drawable pixels,
     * so the whole maps a child rectangle to where the image is shown now.
     */
    private void constructTransformMatrix(Matrix result) {
        // start from the transform that is on the image view
        result.set(stickyView.getImageMatrix());

        int modelWidth = stickyView.getDrawable().getIntrinsicWidth();
        int modelHeight = stickyView.getDrawable().getIntrinsicHeight();

        float modelRatio = modelWidth * 1f / modelHeight;

        // scale and form into view space
        int viewWidth = viewSizeCache[0];
        int viewHeight = viewSizeCache[1];
        // Same ratio test as getFitCenterInsets, using the drawable's intrinsic size; example:
        // view 800x800 and drawable 500x1000 give a shift of -200 and a scale of 1.25, so the
        // point (240,80) becomes (40,80) and then (50,100) in drawable pixels.
        if (viewWidth * 1f / viewHeight > modelRatio) {
            //the drawable does "FIT CENTER"
            result.preScale(modelHeight * 1f / viewHeight, modelHeight * 1f / viewHeight);
            result.preTranslate(-(viewSizeCache[0] - viewSizeCache[1] * modelRatio) / 2, 0);
        } else {
            result.preScale(modelWidth * 1f / viewWidth, modelWidth * 1f / viewWidth);
            result.preTranslate(0, -(viewSizeCache[1] - viewSizeCache[0] / modelRatio) / 2);
        }
    }

    private void splashAnimateAlpha(long startDelay) {
        // Only one fade at a time; while one runs, further requests are ignored.
        if (currentAnimation != null)
            return;

        // Alpha runs linearly from 255 to 0.
        ValueAnimator colorAnimation = ValueAnimator.ofInt(255, 0);
        colorAnimation.setInterpolator(new LinearInterpolator());
        colorAnimation.setDuration(250);
        colorAnimation.setStartDelay(startDelay);
        colorAnimation.addUpdateListener(animator -> {
            alpha = (int) animator.getAnimatedValue();
            invalidate();
        });
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // Clearing the field lets a later call start a new fade.
                colorAnimation.removeListener(this);
                currentAnimation = null;
            }
        });

        colorAnimation.start();
        currentAnimation = colorAnimation;
    }


    /**
     * Handles clicking of the flyer hotspot
     * @param ev Touch input
     * @return true if a hotspot was clicked
     */
    public boolean handleTouch(MotionEvent ev) {
        // Without a listener, or before the view is sized, no hit test runs and the listener is
        // not called.
        if (spotClickListener == null || viewSizeCache == null) {
            return false;
        }

        // we need to transform the (x,y) from view to logical model coord
        float [] ptArr = {ev.getX(), ev.getY()};

        // we need to do the following:
        // 1) invert the transform that is on the image view
        // 2) scale the touch point appropriately (with respect to the view)
        // 3) scale and position the model coord rect so that it is visible
        if (stickyView != null && stickyView.getDrawable() != null) {
            // transform view coord to logical model
            constructTransformMatrix(tempMtx);
            Matrix invMat = new Matrix();
            tempMtx.invert(invMat);
            // The inverse of the drawing transform takes the touch point from the screen back into
            // fit-center view space, where the children are stored.
            invMat.mapPoints(ptArr);
        }

        // otherwise model coord is the same as view coord

        // check to see if user touched on a hotspot
        float clickX = ptArr[0];
        float clickY = ptArr[1];
        for (int i = 0; i < children.size(); i++) {
            Child child = children.get(i);
            // Comparisons are strict, so a touch exactly on an edge does not count, and the first
            // matching child in list order wins.
            if (clickX > child.getLeft() && clickX < child.getRight() && clickY > child.getTop() && clickY < child.getBottom()) {
                Object tag = child.tag;
                if (tag instanceof Hotspot) {
                    spotClickListener.onClick((Hotspot) tag);
                    return true;
                }
            }
        }
        // A tap outside every hotspot still notifies the listener, with null, yet returns false.
        spotClickListener.onClick(null);
        return false;
    }


    /**
     * Supplies the matrix and drawable used by both drawing and hit testing; without it, view
     * coordinates are used directly.
     */
    public void setStickyView(ImageView imageView) {
        stickyView = imageView;
    }

    public void setSpotClickListener(SpotClickListener listener) {
        spotClickListener = listener;
    }

    /**
     * A rectangle in fit-center view pixels, tagged with the Hotspot it came from.
     */
    public static class Child {
        public int left;
        public int top;
        public int width;
        public int height;
        public Object tag;

        public int getRight() {
            return left + width;
        }

        public int getBottom() {
            return top + height;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public Rect bounds() {
            return new Rect(getLeft(), getTop(), getRight(), getBottom());
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        Child(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }
}
