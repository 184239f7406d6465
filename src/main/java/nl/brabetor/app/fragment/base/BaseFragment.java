package nl.brabetor.app.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.constants.RequestCodes;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.dataModel.neww.TypeKeyword;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.helper.BookmarkHelper;
import nl.brabetor.app.helper.SearchController;
import nl.brabetor.app.interfaces.HostActivityListener;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;

/**
 * Base of every screen fragment. When its view holds a nav bar (id nav_bar, with the search bar
 * and, over the content, search_container) the view is handed to configureNavBar. It wraps
 * request callbacks so they are dropped once the fragment is gone, toggles favourites, and tells its dismiss listeners when it is destroyed (popped from its stack).
 */
public class BaseFragment extends Fragment {

    /**
     * Called with the result set through setResult (null when none) when the fragment or sheet
     * goes away.
     */
    public interface DismissListener {
        void onDismiss(@Nullable Bundle result);
    }

    /** A request that needs the callback to answer to, see runOnBehalf. */
    public interface Request<T> {
        void run(SimpleNetCallback<T> callback);
    }

    /** Shown while a request wrapped with the wait flag is pending. Defaults to internal_progress. */
    protected View loadingView;
    /** The host activity, null while detached. */
    protected HostActivityListener hostCallback;
    public SearchController searchController;

    private final List<DismissListener> dismissListeners = new ArrayList<>();
    private Bundle result;
    /** What the last favourite toggle reports; a guest's add after the sign-in reports it too. */
    private ItemTypeV2 tappedFavorite;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HostActivityListener)
            hostCallback = (HostActivityListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostCallback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.internal_progress);
        if (view.findViewById(R.id.nav_bar) != null) {
            configureNavBar(view);
            if (searchController == null)
                searchController = new SearchController(view, this::getChildFragmentManager, ClickStreamPage.SEARCH);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchController = null;
    }

    /**
     * The title comes from the "internal_header" argument and the back arrow navigates up. A
     * screen may set its own searchController here; otherwise a default one is made afterwards.
     */
    protected void configureNavBar(View view) {
        TextView title = view.findViewById(R.id.nav_title);
        if (title != null && getArguments() != null && getArguments().getString("internal_header") != null)
            title.setText(getArguments().getString("internal_header"));
        View back = view.findViewById(R.id.nav_back);
        if (back != null)
            back.setOnClickListener(v -> onNavigationUp());
    }

    public RecyclerView.RecycledViewPool cachePool() {
        return hostCallback != null ? hostCallback.getCachePool() : new RecyclerView.RecycledViewPool();
    }

    /** Wraps with the wait indicator shown. */
    public <T> SimpleNetCallback<T> wrap(SimpleNetCallback<T> callback) {
        return wrap(callback, true);
    }

    public <T> SimpleNetCallback<T> wrap(SimpleNetCallback<T> callback, boolean showWait) {
        return wrap(this, showWait ? loadingView : null, callback);
    }

    /**
     * The returned callback passes each answer on only while owner is added to its activity and
     * has its view (a tab page out of reach loses its view but stays added), so no answer reaches
     * a fragment or view that is gone. wait (nullable) is visible until the first answer.
     */
    public static <T> SimpleNetCallback<T> wrap(Fragment owner, @Nullable View wait, SimpleNetCallback<T> callback) {
        if (wait != null)
            wait.setVisibility(View.VISIBLE);
        return new SimpleNetCallback<T>() {
            @Override
            public void onSuccess(T data, int code) {
                if (alive())
                    callback.onSuccess(data, code);
            }

            @Override
            public void onFailure(Object data, String message, int code) {
                if (alive())
                    callback.onFailure(data, message, code);
            }

            @Override
            public void onInvalidResponse() {
                if (alive())
                    callback.onInvalidResponse();
            }

            private boolean alive() {
                if (wait != null)
                    wait.setVisibility(View.GONE);
                return owner.isAdded() && owner.getView() != null;
            }
        };
    }

    /**
     * Runs a request for the host activity with this fragment's lifetime: the answer is dropped
     * once the fragment is gone. No wait indicator is shown.
     */
    public <T> void runOnBehalf(Request<T> request, SimpleNetCallback<T> callback) {
        request.run(wrap(callback, false));
    }

    /**
     * Toggles the favourite on the server (a flier favourites its store, reported as a TypeStore)
     * and calls onFavoriteResult once it succeeded. Other item types are ignored.
     */
    protected void changeFavoriteState(ItemTypeV2 item) {
        Activity activity = getActivity();
        tappedFavorite = item;
        if (item instanceof TypeFlier) {
            TypeFlier flier = (TypeFlier) item;
            TypeStore store = new TypeStore(flier.getStore_id(), flier.getStore_name());
            tappedFavorite = store;
            BookmarkHelper.updateFavoriteState(flier, activity, this, () -> favoriteCallback(store));
        } else if (item instanceof TypeStoreSimple) {
            BookmarkHelper.updateFavoriteState((TypeStoreSimple) item, activity, this, () -> favoriteCallback(item));
        } else if (item instanceof TypeStore) {
            BookmarkHelper.updateFavoriteState((TypeStore) item, activity, this, () -> favoriteCallback(item));
        } else if (item instanceof TypeKeyword) {
            BookmarkHelper.updateKeywordState(item.id, activity, this, () -> favoriteCallback(item));
        }
    }

    private SimpleNetCallback<List<Integer>> favoriteCallback(ItemTypeV2 reported) {
        return wrap(new SimpleNetCallback<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> ids, int code) {
                onFavoriteResult(reported);
            }
        }, false);
    }

    /** Called after a favourite toggle succeeded; the base has nothing to refresh. */
    protected void onFavoriteResult(ItemTypeV2 item) {
    }

    /**
     * A guest asked to log in before favouriting: the remembered item is added now (not toggled,
     * and without asking to log in again), as FavoriteAwareDialogFragment does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.WELCOME_CODE_FOR_FAVORITES && resultCode == Activity.RESULT_OK) {
            ItemTypeV2 item = BookmarkHelper.onLoginResultBookmark(data);
            ItemTypeV2 reported = tappedFavorite != null ? tappedFavorite : item;
            if (item instanceof TypeKeyword)
                RequestManager.addTopicToFavorites(getActivity(), item.id, favoriteCallback(reported));
            else if (item instanceof TypeStoreSimple)
                RequestManager.addStoresToFavorites(getActivity(), (TypeStoreSimple) item, favoriteCallback(reported));
        }
    }

    /** Reloads the screen's data; the base has nothing to load. */
    public void invalidate() {
    }

    public boolean isShowing() {
        return isResumed() && !isHidden();
    }

    /**
     * Leaves the screen as back would; a screen opened from an intent ("extra.finish.act")
     * finishes the activity instead.
     */
    public void onNavigationUp() {
        if (getActivity() == null)
            return;
        if (getArguments() != null && getArguments().getBoolean("extra.finish.act"))
            getActivity().finish();
        else
            getActivity().onBackPressed();
    }

    public void addDismissListener(DismissListener listener) {
        dismissListeners.add(listener);
    }

    /** The result handed to the dismiss listeners. */
    public void setResult(Bundle result) {
        this.result = result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (DismissListener listener : dismissListeners)
            listener.onDismiss(result);
        dismissListeners.clear();
    }
}
