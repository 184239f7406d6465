/*
 * Shows one store's page: the store header is inflated into the sub_pages screen, the store is
 * fetched by the id in the arguments, and only then is the header filled in and made visible. The
 * two sub-tab grids are built by SubPages from suppliers that read storeId() when called, so the
 * fragment must be made through instance() for requireArguments to succeed. A heart tap comes back
 * through onFavoriteResult, which redraws the header from the kept store.
 */
package nl.brabetor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.activity.WebViewActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.fragment.base.SubPages;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;

/**
 * A store: its logo, name, heart and website above its flyers (sub-tab 0) and offers (sub-tab 1).
 * The website opens in WebViewActivity with the store's bar.
 */
public class StoreViewFragment extends BaseFragment {

    /**
     * Suppliers rather than fragments, so storeId() is only read when a page is built, after
     * setArguments. The offers tab passes "offer" and "newest" where the flyers tab passes null.
     */
    private final SubPages pages = new SubPages(this,
            () -> ItemGridScreenFragment.instance("stores/" + storeId() + "/flyers", null, null, null),
            () -> ItemGridScreenFragment.instance("stores/" + storeId() + "/offers", null, "offer", "newest"));
    private TypeStore store;

    public static Fragment instance(int storeId) {
        return instance(storeId, 0);
    }

    /** initialTab 1 opens on the store's offers. */
    public static Fragment instance(int storeId, int initialTab) {
        StoreViewFragment fragment = new StoreViewFragment();
        Bundle args = new Bundle();
        args.putInt("item_id", storeId);
        args.putInt("initial_tab", initialTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the starting sub-tab before any view exists; requireArguments throws if the
        // fragment was not made through instance().
        pages.select(requireArguments().getInt("initial_tab"));
    }

    private int storeId() {
        return requireArguments().getInt("item_id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_pages, container, false);
        // Attaches the store header inside the page_header container of sub_pages, so showStore
        // finds the header's views from the same root view.
        inflater.inflate(R.layout.store_header, view.findViewById(R.id.page_header), true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pages.bind(view, App.translations().FLYERS, App.translations().OFFERS);
        // The page view is logged with the source that was current before this screen, and only
        // then does the store become the current source, so the log records where the user came
        // from.
        ClickStreamHelper.registerPageView(ClickStreamPage.STORE, ClickStreamSourceManager.getCurrentClickStreamSource(), storeId());
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.STORE, storeId());
        // Only success is handled. wrap drops answers once the fragment or its view is gone, and a
        // failure leaves the header unfilled.
        RequestManager.getStore(getActivity(), storeId(), wrap(new SimpleNetCallback<TypeStore>() {
            @Override
            public void onSuccess(TypeStore result, int code) {
                store = result;
                showStore(view);
            }
        }));
    }

    private void showStore(View view) {
        view.findViewById(R.id.page_header).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.nav_title)).setText(store.name);
        ((TextView) view.findViewById(R.id.store_name)).setText(store.name);
        if (store.getLogo_tn() != null)
            Picasso.get().load(store.getLogo_tn().getUrl()).into((ImageView) view.findViewById(R.id.store_logo));
        ImageView heart = view.findViewById(R.id.like_btn);
        // The heart reflects the locally stored favourite store ids. A tap goes to
        // changeFavoriteState, which calls onFavoriteResult once the server answers.
        heart.setImageResource(RealmRuntime.getFavoriteStoreIds().contains(store.id) ? R.drawable.ic_heart_fill : R.drawable.ic_heart_stroke_gray);
        heart.setOnClickListener(v -> changeFavoriteState(store));
        TextView website = view.findViewById(R.id.website);
        // TextUtils.isEmpty covers both null and "", so a store without a website shows no link.
        website.setVisibility(TextUtils.isEmpty(store.website) ? View.GONE : View.VISIBLE);
        website.setText(App.translations().STORE_PAGE_WEBSITE_OPEN_IN_BROWSER);
        website.setOnClickListener(v -> startActivity(new Intent(getActivity(), WebViewActivity.class)
                .putExtra("url", store.website)
                .putExtra("store_id", store.id)
                .putExtra("title", store.name)));
    }

    @Override
    protected void onFavoriteResult(ItemTypeV2 item) {
        // Redraws the header so the heart shows the new state. The heart is only clickable after
        // showStore, so store is already set here.
        if (getView() != null)
            showStore(getView());
    }
}
