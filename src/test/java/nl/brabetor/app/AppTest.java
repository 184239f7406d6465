package nl.brabetor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.base.BaseTabFragment;
import nl.brabetor.stub.api.ApiStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests: the API stand-in runs in-process and the app is pointed at it (brabetor.api) before it
 * starts; each test begins as a new install (Robolectric gives fresh preferences and files, and the process-wide
 * Realm data and RealmRuntime view are emptied here).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiStandIn api;

    @BeforeClass
    public static void startApi() throws Exception {
        if (api == null) {
            api = new ApiStandIn(0).start();
            System.setProperty("brabetor.api", api.url());
        }
    }

    @Before
    public void newInstall() throws Exception {
        Field stores = Realm.class.getDeclaredField("STORES");
        stores.setAccessible(true);
        ((java.util.Map<?, ?>) stores.get(null)).clear();
        for (Field field : RealmRuntime.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        HomeFragment.storyIsOpen = false;
        BaseTabFragment.BLOCK_INVALIDATE = false;
    }

    /** Lets the app run (main looper, its clock with the real one, answers from the stand-in) until done holds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    /** Lets the app run for the given time. */
    protected static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    /** Starts the next activity the app started, as the system would; fails when it is not of the given type. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            if (started[0] == null) started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        assertTrue("started " + started[0], started[0].getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        return controller.get();
    }
}
