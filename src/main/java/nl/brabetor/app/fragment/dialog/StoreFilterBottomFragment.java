package nl.brabetor.app.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.StoreFilterItem;

/**
 * The store filter sheet: a check box per store. Its button dismisses with the result
 * "store_ids" (the checked ids, in the order checked; empty clears the filter); a plain dismiss
 * hands none, leaving the filter as it was. The lists live in fields, so a sheet recreated by the
 * system shows no stores.
 */
public class StoreFilterBottomFragment extends MyBottomDialogFragment {

    private ArrayList<StoreFilterItem> items = new ArrayList<>();
    private ArrayList<Integer> checkedIds = new ArrayList<>();

    /** checkedIds is changed by the sheet, so callers pass a copy. */
    public static StoreFilterBottomFragment newInstance(ArrayList<StoreFilterItem> items, ArrayList<Integer> checkedIds) {
        StoreFilterBottomFragment fragment = new StoreFilterBottomFragment();
        fragment.items = items;
        fragment.checkedIds = checkedIds;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_filter_bottom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(App.translations().FILTER);
        LinearLayout list = view.findViewById(R.id.store_list);
        for (StoreFilterItem item : items) {
            CheckBox box = new CheckBox(view.getContext());
            box.setText(item.getName());
            box.setChecked(checkedIds.contains(item.getId()));
            box.setOnCheckedChangeListener((b, checked) -> {
                checkedIds.remove(Integer.valueOf(item.getId()));
                if (checked)
                    checkedIds.add(item.getId());
            });
            list.addView(box);
        }
        TextView apply = view.findViewById(R.id.apply);
        apply.setText(App.translations().FILTER);
        apply.setOnClickListener(v -> {
            Bundle result = new Bundle();
            result.putIntegerArrayList("store_ids", checkedIds);
            setResult(result);
            dismissAllowingStateLoss();
        });
    }
}
