package nl.brabetor.app.viewpager;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import com.google.android.material.tabs.TabLayout;

/**
 * The main screen's tab bar. Besides select / reselect it reports a double tap: a reselect that
 * follows a tap on the same tab within the system's double-tap timeout.
 */
public class MainTabLayout extends TabLayout {
    private Tab lastTappedTab;
    private long lastTapTime;

    public MainTabLayout(Context context) {
        super(context);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTabListener(Listener listener) {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                listener.onTabSelected(tab);
                onTap(tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                listener.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(Tab tab) {
                listener.onTabReselected(tab);
                // A third quick tap starts a new pair rather than being a second double tap.
                if (onTap(tab)) {
                    listener.onTabDoubleClicked(tab);
                    lastTappedTab = null;
                }
            }
        });
    }

    /**
     * Records the tap and tells whether it follows a tap on the same tab quickly enough.
     */
    private boolean onTap(Tab tab) {
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = tab == lastTappedTab && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        lastTappedTab = tab;
        lastTapTime = now;
        return doubleTap;
    }

    public static abstract class Listener implements OnTabSelectedListener {
        protected abstract void onTabDoubleClicked(Tab tab);

        @Override
        public void onTabUnselected(Tab tab) {
        }
    }
}
