/*
 * Shows a flier's pages as a two-column grid in an expanded bottom sheet and reports the tapped
 * page to the hosting FlyerActivity. instance stores either the flier itself or, when it has more
 * than 80 pages, only its id, plus the starting page. onViewCreated reads the flier back or
 * fetches it by id, then builds the grid. The sheet's dim fades as it is dragged down, and the
 * content view is stretched to the coordinator's height once the dialog shows.
 */
package nl.brabetor.app.flyer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.modelflyer.PagesItem;
import nl.brabetor.app.dataModel.modelflyer.ResponseModelFlyer;
import nl.brabetor.app.fragment.dialog.MyBottomDialogFragment;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;

public class FlyerPagesGridFragment extends MyBottomDialogFragment implements PagesAdapter.EventListener {

    /**
     * A flier with more than 80 pages is passed by id and fetched again when the view is created,
     * and smaller ones travel as a Parcelable; e.g. 120 pages store flyer_id, while 40 pages store
     * flyer.
     */
    public static FlyerPagesGridFragment instance(ResponseModelFlyer flier, int page) {
        FlyerPagesGridFragment fragment = new FlyerPagesGridFragment();
        Bundle args = new Bundle(2);
        if (!Utility.isEmpty(flier.getPages()) && flier.getPages().size() > 80) {
            args.putInt("flyer_id", flier.getId());
        } else {
            args.putParcelable("flyer", flier);
        }
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setDismissWithAnimation(true);
        dialog.getBehavior().setSkipCollapsed(true);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // The values -1 and MIN_VALUE mean not read yet; initialTop is the sheet's top at the
            // first state change or slide and serves as the zero point for dragging.
            float maxDimAmount = -1.0f;
            int initialTop = Integer.MIN_VALUE;
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (initialTop == Integer.MIN_VALUE) {
                    initialTop = bottomSheet.getTop();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (dialog.getWindow() != null) {
                    // The window's dim amount is read once, on the first slide, and used as the
                    // full dim.
                    if (maxDimAmount == -1.0f) {
                        maxDimAmount = dialog.getWindow().getAttributes() != null ? dialog.getWindow().getAttributes().dimAmount : 0;
                        if (initialTop == Integer.MIN_VALUE) {
                            initialTop = bottomSheet.getTop();
                        }
                    }
                    if (maxDimAmount > 0) {
                        // Dim scales with how far the sheet has moved below initialTop: a 1000 px
                        // sheet dragged down 250 px gives fraction 0.75, so a dim of 0.6 becomes
                        // 0.45. A window dim of 0 turns this off.
                        int roomAvailable = bottomSheet.getTop() - initialTop;
                        float fraction = 1f - roomAvailable * 1f / bottomSheet.getHeight();
                        dialog.getWindow().setDimAmount(fraction * maxDimAmount);
                    }
                }
            }
        });
        dialog.setOnShowListener(dialog1 -> {
            CoordinatorLayout layout = dialog.findViewById(R.id.coordinator);
            if (layout == null || getView() == null) {
                return;
            }
            // The fragment's root gets the coordinator's height so the content fills the sheet.
            getView().getLayoutParams().height = layout.getHeight();
            getView().requestLayout();
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flier_index_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Parcelable is tried first, and otherwise the id from instance is fetched; with
        // neither, the sheet is dismissed. A fetched flier with no pages leaves the grid unset.
        ResponseModelFlyer flier = getArguments() != null ? getArguments().getParcelable("flyer") : null;
        if (flier == null) {
            int flierId = getArguments() != null ? getArguments().getInt("flyer_id", -1) : -1;
            if (flierId != -1) {
                RequestManager.getFlier(getActivity(), flierId, wrap(new SimpleNetCallback<ResponseModelFlyer>() {
                    @Override
                    public void onSuccess(ResponseModelFlyer response, int statusCode) {
                        if (Utility.isEmpty(response.getPages())) {
                            return;
                        }
                        configurePagesView(view, response);
                    }
                }));
            } else {
                dismissAllowingStateLoss();
            }
        } else {
            configurePagesView(view, flier);
        }
    }

    private void configurePagesView(View root, ResponseModelFlyer flier) {
        // The page defaults to 0 without arguments. The grid gets a copy of the page list, and the
        // scroll to the starting page runs 100 ms later, after the adapter has been attached.
        int page = getArguments() != null ? getArguments().getInt("page") : 0;
        root.findViewById(R.id.close_btn).setOnClickListener(v -> dismissAllowingStateLoss());
        TextView textInfo = root.findViewById(R.id.text_info);
        textInfo.setText(flier.getPages().size() + " " + App.translations().PAGES);
        RecyclerView recyclerView = root.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridLayoutManager(root.getContext(), 2));
        List<PagesItem> pages = new ArrayList<>(flier.getPages());
        PagesAdapter adapter = new PagesAdapter(this, page);
        adapter.update(pages);
        recyclerView.setAdapter(adapter);
        recyclerView.postDelayed(() -> recyclerView.scrollToPosition(page), 100);
    }

    @Override
    public void onPageItemClick(int page) {
        // The host is told only when it is a FlyerActivity, but the sheet is dismissed either way.
        if (getActivity() instanceof FlyerActivity) {
            ((FlyerActivity) getActivity()).onPageSelected(page);
        }
        dismissAllowingStateLoss();
    }
}
