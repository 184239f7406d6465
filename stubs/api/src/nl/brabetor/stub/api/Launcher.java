package nl.brabetor.stub.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.activity.LaunchActivity;
import nl.brabetor.app.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher would, for the README's start command (not a test: the name does not end in
 * Test, so normal test runs skip it). It starts the API stand-in on a free port, points the app at it
 * (system property brabetor.api), opens LaunchActivity with the launcher intent and then lets the app's own
 * classes go from screen to screen: it idles the main looper, starts each activity the app starts, and prints
 * each screen (activity and visible fragments) until MainActivity shows its home feed or the time limit
 * (-Dlauncher.seconds, 60) passes. Robolectric starts every run with empty preferences, so every run is a
 * first launch: where onboarding waits for the user, it taps what a user who skips would ("not now", "skip").
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static ApiStandIn api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new ApiStandIn(0).start();
        System.setProperty("brabetor.api", api.url());
        System.out.println("LAUNCHER API stand-in on " + api.url());
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        ActivityController<? extends Activity> current = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        long deadline = System.currentTimeMillis() + Long.getLong("launcher.seconds", 60) * 1000;
        long changed = System.currentTimeMillis();
        String shown = "";
        while (System.currentTimeMillis() < deadline) {
            // The app's clock goes on with the real one, so its delayed posts (splash, promotion) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> previous = current.pause();
                current = Robolectric.buildActivity(type, next).setup();
                previous.stop();
                if (previous.get().isFinishing()) previous.destroy();
            }
            String screen = describe(current.get());
            if (!screen.equals(shown)) {
                System.out.println("LAUNCHER screen: " + screen);
                shown = screen;
                changed = System.currentTimeMillis();
            }
            int rows = homeRows(current.get());
            if (rows > 0) {
                System.out.println("LAUNCHER home feed reached: " + rows + " rows");
                return;
            }
            if (System.currentTimeMillis() - changed > 1500 && skip(current.get())) changed = System.currentTimeMillis();
        }
        System.out.println("LAUNCHER time limit reached on: " + shown);
    }

    private static String describe(Activity a) {
        StringBuilder s = new StringBuilder(a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            fragments(((FragmentActivity) a).getSupportFragmentManager().getFragments(), names);
            if (!names.isEmpty()) s.append(" ").append(names);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) s.append(" + dialog");
        return s.toString();
    }

    private static void fragments(List<Fragment> list, List<String> names) {
        for (Fragment f : list)
            if (f.isVisible()) {
                names.add(f.getClass().getSimpleName());
                fragments(f.getChildFragmentManager().getFragments(), names);
            }
    }

    /** The rows the home feed shows (its longest list), once MainActivity's HomeFragment has them; 0 before. */
    private static int homeRows(Activity a) {
        return a instanceof MainActivity ? homeRows(((MainActivity) a).getSupportFragmentManager().getFragments()) : 0;
    }

    private static int homeRows(List<Fragment> list) {
        int most = 0;
        for (Fragment f : list)
            if (f.isVisible()) most = Math.max(most, f.getClass().getSimpleName().equals("HomeFragment") && f.getView() != null
                    ? rows(f.getView()) : homeRows(f.getChildFragmentManager().getFragments()));
        return most;
    }

    private static int rows(View v) {
        int most = v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null ? ((RecyclerView) v).getAdapter().getItemCount() : 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) most = Math.max(most, rows(((ViewGroup) v).getChildAt(i)));
        return most;
    }

    /** Taps "not now" on the location chooser or "skip" on the favourite-stores step, as a user who skips would. */
    private static boolean skip(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        View button = d != null && d.isShowing() ? d.findViewById(R.id.action_cancel) : a.findViewById(R.id.tab_skip);
        if (button == null || button.getVisibility() != View.VISIBLE) return false;
        System.out.println("LAUNCHER tap: " + a.getResources().getResourceEntryName(button.getId()));
        button.performClick();
        return true;
    }
}
