package nl.brabetor.app.fragment.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import nl.brabetor.app.R;

/**
 * The sub-pages of a screen (layout sub_pages): buttons btn_first / btn_second switch between
 * child fragments shown in pages_container. A page is created when first shown and kept hidden
 * while another is shown.
 */
public class SubPages {

    public interface Page {
        Fragment create();
    }

    private final Fragment host;
    private final Page[] pages;
    private int selected;

    public SubPages(Fragment host, Page... pages) {
        this.host = host;
        this.pages = pages;
    }

    /** Titles the buttons and shows the selected page; call from the host's onViewCreated. */
    public void bind(View view, String... titles) {
        int[] ids = {R.id.btn_first, R.id.btn_second};
        for (int i = 0; i < ids.length; i++) {
            TextView button = view.findViewById(ids[i]);
            button.setText(titles[i]);
            int index = i;
            button.setOnClickListener(v -> select(index));
        }
        select(selected);
    }

    /** Shows page index; before the host has a view it is only remembered for bind. */
    public void select(int index) {
        selected = index;
        View view = host.getView();
        if (view == null)
            return;
        view.findViewById(R.id.btn_first).setSelected(index == 0);
        view.findViewById(R.id.btn_second).setSelected(index == 1);
        FragmentManager fm = host.getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            Fragment page = fm.findFragmentByTag("page" + i);
            if (i == index && page == null)
                transaction.add(R.id.pages_container, pages[i].create(), "page" + i);
            else if (i == index)
                transaction.show(page);
            else if (page != null)
                transaction.hide(page);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** The page at index once it was shown, else null. */
    @Nullable
    public Fragment get(int index) {
        return host.isAdded() ? host.getChildFragmentManager().findFragmentByTag("page" + index) : null;
    }
}
