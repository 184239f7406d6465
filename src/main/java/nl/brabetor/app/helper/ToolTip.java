package nl.brabetor.app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.brabetor.app.R;

/**
 * A coach mark: the screen is dimmed except a rounded highlight around a view (or a given rect),
 * and a bubble with a title and a text sits below or above it. A tap anywhere closes it; a tap on
 * the highlight also runs the tip's onClick. Each tip is meant to be seen once: shouldShowGetAndSet
 * and remember keep that per key in the preferences.
 */
public class ToolTip {
    private static final int DIM_COLOR = Color.argb(170, 0, 0, 0);

    private View anchor;
    private String title;
    private String text;
    private int hPadding;
    private int hRadius;
    private int gravity = Gravity.NO_GRAVITY;
    private int highlightColor = Color.TRANSPARENT;
    private Runnable onClick;

    public static void show(Activity activity, ToolTip tip) {
        Rect highlight = ViewUtil.getViewBoundsInActivity(activity, tip.anchor);
        highlight.inset(-tip.hPadding, -tip.hPadding);
        show(activity, highlight, tip);
    }

    /** The highlight is in the activity content's coordinates (ViewUtil.getViewBoundsInActivity). */
    public static void show(Activity activity, Rect highlight, ToolTip tip) {
        handleBackPress(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(new Overlay(activity, highlight, tip),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static boolean hasToolTipView(Activity activity) {
        return activity.findViewById(R.id.tooltip_overlay) != null;
    }

    /** Closes a showing tip; true when there was one (Back is then used up). */
    public static boolean handleBackPress(Activity activity) {
        View overlay = activity.findViewById(R.id.tooltip_overlay);
        ViewUtil.removeSelfFromParent(overlay);
        return overlay != null;
    }

    /** True only the first time for the key; the key is then remembered. */
    public static boolean shouldShowGetAndSet(String key) {
        boolean show = shouldShow(key);
        if (show) remember(key);
        return show;
    }

    public static boolean shouldShow(String key) {
        return !SharedPreferencesHelper.getBoolean(prefKey(key), false);
    }

    public static void remember(String key) {
        SharedPreferencesHelper.putBoolean(prefKey(key), true);
    }

    private static String prefKey(String key) {
        return "tooltip_" + key;
    }

    public static class Builder {
        private final ToolTip tip = new ToolTip();

        public Builder on(View anchor) {
            tip.anchor = anchor;
            return this;
        }

        public Builder texts(String title, String text) {
            tip.title = title;
            tip.text = text;
            return this;
        }

        /** Space in px between the anchor and the highlight's edge. */
        public Builder hPadding(int px) {
            tip.hPadding = px;
            return this;
        }

        /** Corner radius of the highlight in px. */
        public Builder hRadius(int px) {
            tip.hRadius = px;
            return this;
        }

        /** Gravity.BOTTOM puts the bubble below the highlight, Gravity.TOP above; by default it
         * goes on the side with more room. */
        public Builder gravity(int gravity) {
            tip.gravity = gravity;
            return this;
        }

        /** Fills the highlight with the colour (it is left clear otherwise). */
        public Builder highlightColor(int argb) {
            tip.highlightColor = argb;
            return this;
        }

        /** Runs when the highlight is tapped. */
        public Builder onClick(Runnable onClick) {
            tip.onClick = onClick;
            return this;
        }

        public ToolTip build() {
            return tip;
        }
    }

    @SuppressLint("ViewConstructor")
    private static class Overlay extends FrameLayout {
        private final RectF highlight;
        private final ToolTip tip;
        private final View bubble;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path dim = new Path();

        Overlay(Context context, Rect highlight, ToolTip tip) {
            super(context);
            this.highlight = new RectF(highlight);
            this.tip = tip;
            setId(R.id.tooltip_overlay);
            setWillNotDraw(false);
            bubble = LayoutInflater.from(context).inflate(R.layout.tooltip_view, this, false);
            ((TextView) bubble.findViewById(R.id.tooltip_title)).setText(tip.title);
            ((TextView) bubble.findViewById(R.id.tooltip_text)).setText(tip.text);
            addView(bubble);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            boolean below = tip.gravity == Gravity.BOTTOM
                    || (tip.gravity != Gravity.TOP && highlight.centerY() < getHeight() / 2f);
            bubble.setY(below ? highlight.bottom : highlight.top - bubble.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            dim.reset();
            dim.setFillType(Path.FillType.EVEN_ODD);
            dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            dim.addRoundRect(highlight, tip.hRadius, tip.hRadius, Path.Direction.CW);
            paint.setColor(DIM_COLOR);
            canvas.drawPath(dim, paint);
            if (tip.highlightColor != Color.TRANSPARENT) {
                paint.setColor(tip.highlightColor);
                canvas.drawRoundRect(highlight, tip.hRadius, tip.hRadius, paint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ViewUtil.removeSelfFromParent(this);
                if (tip.onClick != null && highlight.contains(event.getX(), event.getY())) {
                    tip.onClick.run();
                }
            }
            return true;
        }
    }
}
