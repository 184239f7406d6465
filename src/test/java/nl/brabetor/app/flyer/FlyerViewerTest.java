package nl.brabetor.app.flyer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.AppTest;
import nl.brabetor.app.R;
import nl.brabetor.app.constants.Tag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FlyerViewerTest extends AppTest {

    /** Opens the viewer as AppUtils.openFlier and the notifications do, and waits for its pages. */
    private static ActivityController<FlyerActivity> open(Intent intent) {
        guestToken();
        ActivityController<FlyerActivity> c = Robolectric.buildActivity(FlyerActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), FlyerActivity.class)).setup();
        waitFor("pages", () -> pager(c.get()).getChildCount() > 0);
        return c;
    }

    private static RecyclerView pager(FlyerActivity a) {
        return a.findViewById(R.id.imageRecyclerView);
    }

    /** The page counter and the page the pager shows, e.g. "3/6 @2". */
    private static String shown(FlyerActivity a) {
        run(300);
        return ((TextView) a.findViewById(R.id.grid_btn)).getText() + " @"
                + ((LinearLayoutManager) pager(a).getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /** A finger drag from right to left across the pager. */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, v.getWidth() * (0.9f - 0.1f * i), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, v.getWidth() * 0.1f, y, 0));
    }

    @Test
    public void swipeRecreateGridAndNextFlyer() {
        ActivityController<FlyerActivity> c = open(new Intent().putExtra(Tag.FLYER_ID, 101));
        assertEquals("1/6 @0", shown(c.get()));
        swipeLeft(pager(c.get()));
        assertEquals("2/6 @1", shown(c.get()));
        c.recreate();
        waitFor("pages again", () -> pager(c.get()).getChildCount() > 0);
        FlyerActivity a = c.get();
        assertEquals("2/6 @1", shown(a));

        a.findViewById(R.id.grid_btn).performClick();
        run(300);
        RecyclerView grid = ((FlyerPagesGridFragment) a.getSupportFragmentManager().findFragmentByTag("indexTag")).requireView().findViewById(R.id.rv);
        assertEquals(6, grid.getAdapter().getItemCount());
        System.out.println("T5 grid " + grid.getChildCount() + " h=" + grid.getHeight());
        grid.scrollToPosition(4);
        run(100);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("5/6 @4", shown(a));

        a.findViewById(R.id.next_flyer_btn).performClick();
        waitFor("next flyer", () -> !"Weekly Specials".equals(((TextView) a.findViewById(R.id.tv_tab_bar_title)).getText().toString()) );
        System.out.println("T5 next " + ((TextView) a.findViewById(R.id.tv_tab_bar_title)).getText() + " " + shown(a));
    }
}
