/*
 * Offers a sort choice in a bottom sheet. newInstance stores the type and the selected alias as
 * arguments, and onViewCreated asks getSortingOptions for that type's options, adding one radio
 * button per option and checking the one whose alias matches. Options come from the static
 * sortOptionsCache when present, else from the server; only a non-empty answer is cached, so an
 * empty or failed one is asked again next time and leaves the sheet without buttons. A pick puts
 * its alias in the result and dismisses, after which MyBottomDialogFragment passes the result to
 * the dismiss listeners. The sheet itself reads neither offerSortAnalyticMap nor findSortObject.
 */
package nl.brabetor.app.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.ModelSort;
import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;

/**
 * The sort sheet: the sort options of a type ("offer", "flyer", ...) with the current one
 * checked. Picking one dismisses with the result "sort_alias"; a plain dismiss hands none.
 */
public class SortingBottomFragment extends MyBottomDialogFragment {

    /** Offer sort alias → click-stream page value of the list sorted that way. */
    public static final Map<String, String> offerSortAnalyticMap = new HashMap<>();
    /** Sort options by type, kept for the session once a non-empty list arrived. */
    public static final Map<String, List<ModelSort>> sortOptionsCache = new HashMap<>();

    static {
        // Keys are offer sort aliases; get returns null for an alias not listed here.
        offerSortAnalyticMap.put("relevance", "relevant-offers");
        offerSortAnalyticMap.put("newest", "newest-offers");
        offerSortAnalyticMap.put("popular", "popular-offers");
        offerSortAnalyticMap.put("spotlight", "recommended-offers");
        offerSortAnalyticMap.put("almost-expired", "almost-expired-offers");
        offerSortAnalyticMap.put("lowest-price", "lowest-price-offers");
        offerSortAnalyticMap.put("highest-discount", "highest-discount-offers");
    }

    /** The cached option of type with that alias, or null. */
    @Nullable
    public static ModelSort findSortObject(String type, String sortAlias) {
        // Only the cache is searched, so an unloaded type gives null even if the server knows the
        // alias.
        List<ModelSort> options = sortOptionsCache.get(type);
        if (options != null)
            for (ModelSort sort : options)
                if (sort.getAlias().equals(sortAlias))
                    return sort;
        return null;
    }

    public static SortingBottomFragment newInstance(String type, @Nullable String selectedAlias) {
        SortingBottomFragment fragment = new SortingBottomFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        // selectedAlias may be null, in which case no button is checked, because equals(null) is
        // false.
        args.putString("selected", selectedAlias);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sorting_bottom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(App.translations().SORT);
        RadioGroup group = view.findViewById(R.id.radioGroup);
        // On a cache hit the buttons are added before onViewCreated returns; otherwise they are
        // added when the server answers.
        getSortingOptions(this, requireArguments().getString("type"), options -> {
            for (ModelSort sort : options) {
                RadioButton button = new RadioButton(view.getContext());
                button.setText(sort.getName());
                group.addView(button);
                // Compares against the argument for each option, so at most the options sharing
                // that alias start checked.
                button.setChecked(sort.getAlias().equals(requireArguments().getString("selected")));
                button.setOnClickListener(v -> {
                    Bundle result = new Bundle();
                    // The lambda captures this option, so each button reports its own alias.
                    result.putString("sort_alias", sort.getAlias());
                    setResult(result);
                    // dismissAllowingStateLoss marks the sheet as closing, so requests that
                    // dismiss listeners send get unwrapped callbacks.
                    dismissAllowingStateLoss();
                });
            }
        });
    }

    public interface OptionsListener {
        void onOptions(List<ModelSort> options);
    }

    /** From sortOptionsCache, else from the server (then cached when not empty) while owner is there. */
    public static void getSortingOptions(Fragment owner, String type, OptionsListener listener) {
        if (sortOptionsCache.containsKey(type)) {
            listener.onOptions(sortOptionsCache.get(type));
            return;
        }
        RequestManager.getSortingOptions(owner.getActivity(), type, BaseFragment.wrap(owner, null, new SimpleNetCallback<List<ModelSort>>() {
            @Override
            public void onSuccess(List<ModelSort> options, int code) {
                // A null or empty answer is neither cached nor delivered, and onFailure is not
                // overridden, so in those cases the listener is never called.
                if (options != null && !options.isEmpty()) {
                    sortOptionsCache.put(type, options);
                    listener.onOptions(options);
                }
            }
        }));
    }
}
