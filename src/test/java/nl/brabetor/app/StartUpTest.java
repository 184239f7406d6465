package nl.brabetor.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import nl.brabetor.app.activity.LaunchActivity;
import nl.brabetor.app.activity.OnBoardingActivityDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTest {
    @Test
    public void firstLaunchReachesOnboarding() {
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        OnBoardingActivityDialog onboarding = next(OnBoardingActivityDialog.class);
        assertTrue(onboarding != null);
    }
}
