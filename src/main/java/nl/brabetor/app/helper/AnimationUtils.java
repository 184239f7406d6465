package nl.brabetor.app.helper;

import android.view.View;

public class AnimationUtils {
    private static final long DURATION = 200;

    /** Slides the view up out of sight, then removes it from the layout (GONE). */
    public static void hideViewUp(View view) {
        if (view.getVisibility() == View.GONE) return;
        view.animate().cancel();
        view.animate().translationY(-view.getHeight()).alpha(0f).setDuration(DURATION)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    /** Puts the view back in the layout and slides it down into place. */
    public static void showViewDown(View view) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0f).alpha(1f).setDuration(DURATION).start();
    }
}
