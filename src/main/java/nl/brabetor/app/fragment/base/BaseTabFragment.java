package nl.brabetor.app.fragment.base;

import android.view.View;

import nl.brabetor.app.R;

/**
 * Root screen of a main tab. It reloads (invalidate) each time it is resumed, which is also when
 * the pager switches to its tab, unless BLOCK_INVALIDATE is set. Being a root, it has no back arrow.
 */
public class BaseTabFragment extends BaseFragment {

    /** While true, tab roots skip the reload they would do on being resumed. */
    public static boolean BLOCK_INVALIDATE = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!BLOCK_INVALIDATE)
            invalidate();
    }

    @Override
    protected void configureNavBar(View navView) {
        super.configureNavBar(navView);
        View back = navView.findViewById(R.id.nav_back);
        if (back != null)
            back.setVisibility(View.GONE);
    }
}
