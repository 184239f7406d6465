package nl.brabetor.app.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * The pinch-zoom image of com.jsibbold:zoomage 1.3.1 with access to its start state, the image
 * matrix it resets to and measures zoom against. The library keeps that state private and only
 * captures it on the first touch after a scale type change; the page view must also set it when
 * the view is resized, so these members reach the library's fields by name (pinned version).
 */
public class ZoomageView extends com.jsibbold.zoomage.ZoomageView {
    private static final float TOLERANCE = 0.001f;

    public ZoomageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True once the start matrix has been captured (cleared by setScaleType). */
    public boolean hasStartValues() {
        return get("startValues") != null;
    }

    /** True while the image is zoomed or moved away from its start state. */
    public boolean hasZoom() {
        float[] start = (float[]) get("startValues");
        if (start == null) return false;
        float[] current = new float[9];
        getImageMatrix().getValues(current);
        for (int i = 0; i < 9; i++) {
            if (Math.abs(current[i] - start[i]) > TOLERANCE) return true;
        }
        return false;
    }

    /** Makes the matrix the state the image resets to, with the zoom limits relative to it. */
    public void setStartValues(Matrix startMatrix) {
        float[] values = new float[9];
        startMatrix.getValues(values);
        set("startMatrix", new Matrix(startMatrix));
        set("startValues", values);
        set("calculatedMinScale", (float) get("minScale") * values[Matrix.MSCALE_X]);
        set("calculatedMaxScale", (float) get("maxScale") * values[Matrix.MSCALE_X]);
    }

    private Object get(String name) {
        try {
            return field(name).get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(String name, Object value) {
        try {
            field(name).set(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = com.jsibbold.zoomage.ZoomageView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
