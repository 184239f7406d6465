package nl.brabetor.app.network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Config;
import nl.brabetor.app.dataModel.ModelUserInfo;
import nl.brabetor.app.dataModel.ModelSort;
import nl.brabetor.app.dataModel.NotificationSetting;
import nl.brabetor.app.dataModel.StoreFiltersResponseModel;
import nl.brabetor.app.dataModel.modelExperiment.ExperimentResponse;
import nl.brabetor.app.dataModel.modelflyer.ResponseModelFlyer;
import nl.brabetor.app.dataModel.modelflyer.ResponseModelNextFlyer;
import nl.brabetor.app.dataModel.neww.CountObject;
import nl.brabetor.app.dataModel.neww.DiscoverV2;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.FeedObjectTyped;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.KeywordWithOffers;
import nl.brabetor.app.dataModel.neww.SearchHit;
import nl.brabetor.app.dataModel.neww.SearchResultV2;
import nl.brabetor.app.dataModel.neww.TypeKeyword;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.dataModel.neww.TypeShopListItem;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.dataModel.neww.story.TypeStory;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.interfaces.NetworkCallbackDelegate;
import nl.brabetor.app.network.manager.APIExtended;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.network.manager.request.AuthRequestManager;
import nl.brabetor.app.service.BaseCallback;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.settings.SettingsLocation;
import nl.brabetor.app.settings.User;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's API calls, relative to NetworkManager.BASE_URL and sent with the user's token.
 * Results reach the callback on the main thread. The activity
 * argument names the screen a request is for; callers guard their own lifecycle (wrap(...)).
 */
public class RequestManager {

    /** Object ids of the stories watched in this session (AppUtils remembers them across launches). */
    public static final Set<Integer> rememberedStories = new HashSet<>();
    /** Watched stories by object id, in the order watched. */
    public static final Map<Integer, TypeStory> watchedStoryObjects = new LinkedHashMap<>();

    public static boolean isStoryWatched(TypeStory story) {
        return rememberedStories.contains(story.objectId) || AppUtils.isRemembered(story.objectId);
    }

    /** The location part of a listing query, starting with separator ("" when there is none). */
    public static String locationFilter(String separator) {
        return SettingsLocation.getInstance(App.context()).getLocationFilter(separator);
    }

    /** GET of any relative listing URL (query included) the screens build, bound to type. */
    public static <T> void get(Activity activity, String url, Type type, BaseCallback<T> callback) {
        send("GET", url, null, type, callback);
    }

    public static void getExperiments(Activity activity, BaseCallback<ExperimentResponse> callback) {
        get(activity, "experiments?identifier=" + Api.getIdentifier(), ExperimentResponse.class, callback);
    }

    public static void getViewDataV2(Activity activity, BaseCallback<DiscoverV2> callback) {
        get(activity, located("discover/v2"), DiscoverV2.class, callback);
    }

    /** The next page of a home row; scrollId keeps the "recommended_offers" session. */
    public static void getFeedItems(Activity activity, String alias, int offset, String scrollId, BaseCallback<FeedObject> callback) {
        String url = "discover/v2/" + alias + paging(offset) + "&scroll_id=" + Uri.encode(scrollId == null ? "" : scrollId);
        get(activity, located(url), FeedObject.class, callback);
    }

    /**
     * Stories from offset; the server answers with its page size. The stories watched in this session
     * (HomeFragment takes them out of a row that has more pages to come) leave the pages and follow the last one.
     */
    public static void getStories(Activity activity, int offset, BaseCallback<FeedObject> callback) {
        get(activity, located("stories?filter.offset=" + offset), FeedObject.class, new NetworkCallbackDelegate<FeedObject>(callback) {
            @Override
            public void onSuccess(FeedObject page, int statusCode) {
                List<ItemTypeV2> stories = page.getElements();
                if (stories != null && page.pageSize > 0) {
                    boolean last = page.offset + stories.size() >= page.total;
                    stories.removeIf(s -> s instanceof TypeStory && watchedStoryObjects.containsKey(((TypeStory) s).objectId));
                    if (last)
                        stories.addAll(watchedStoryObjects.values());
                }
                super.onSuccess(page, statusCode);
            }
        });
    }

    public static void getFlier(Activity activity, int flyerId, BaseCallback<ResponseModelFlyer> callback) {
        get(activity, "flyers/" + flyerId, ResponseModelFlyer.class, callback);
    }

    /** @param seenIds the flyer ids seen already, each followed by ", " */
    public static void getNextFlier(Activity activity, int currentFlyerId, String seenIds, BaseCallback<ResponseModelNextFlyer> callback) {
        get(activity, located("flyers/" + currentFlyerId + "/next?seen=" + Uri.encode(seenIds == null ? "" : seenIds)),
                ResponseModelNextFlyer.class, callback);
    }

    public static void getRelatedFliers(Activity activity, int storeId, int offset, BaseCallback<FeedObject> callback) {
        get(activity, located("stores/" + storeId + "/flyers" + paging(offset)), FeedObject.class, callback);
    }

    /** The number of items behind a listing path such as "stores/7/offers". */
    public static void getTotalCount(Activity activity, String path, BaseCallback<CountObject> callback) {
        get(activity, located(path + "?filter.offset=0&filter.limit=0"), CountObject.class, callback);
    }

    public static void getPopularStores(Activity activity, BaseCallback<FeedObjectTyped<TypeStore>> callback) {
        get(activity, located("stores/popular"), new TypeToken<FeedObjectTyped<TypeStore>>() {}.getType(), callback);
    }

    public static void getStore(Activity activity, int storeId, BaseCallback<TypeStore> callback) {
        get(activity, "stores/" + storeId, TypeStore.class, callback);
    }

    public static void getOfferById(Activity activity, int offerId, BaseCallback<TypeOffer> callback) {
        get(activity, "offers/" + offerId, TypeOffer.class, callback);
    }

    public static void getTopic(Activity activity, int topicId, BaseCallback<TypeKeyword> callback) {
        get(activity, "product-keywords/" + topicId, TypeKeyword.class, callback);
    }

    /** @param type a keyword list, e.g. "popular" */
    public static void getKeywords(Activity activity, String type, int offset, BaseCallback<FeedObject> callback) {
        get(activity, "product-keywords/" + type + paging(offset), FeedObject.class, callback);
    }

    public static void getOffersForTopic(Activity activity, int keywordId, int offset, BaseCallback<FeedObject> callback) {
        get(activity, located("product-keywords/" + keywordId + "/offers" + paging(offset)), FeedObject.class, callback);
    }

    /** The stores that have offers for the keyword. */
    public static void getStoreFiltersForProductKeywordOffers(Activity activity, int keywordId, BaseCallback<StoreFiltersResponseModel> callback) {
        get(activity, located("product-keywords/" + keywordId + "/stores"), StoreFiltersResponseModel.class, callback);
    }

    /** Keywords related to a keyword name (the name itself left out). */
    public static void getProductRelatedKeywords(String name, int offset, Activity activity, BaseCallback<FeedObject> callback) {
        get(activity, "product-keywords/related" + paging(offset) + "&filter.query=" + Uri.encode(name), FeedObject.class, callback);
    }

    /**
     * Two requests for one keyword name: its related keywords go to keywordsCallback, the offers
     * found for the name go to offersCallback.
     */
    public static void getProductRelatedKeywordsAndOffers(String name, int offset, Activity activity,
                                                          BaseCallback<FeedObject> keywordsCallback, BaseCallback<FeedObject> offersCallback) {
        getProductRelatedKeywords(name, offset, activity, keywordsCallback);
        get(activity, located("search4/" + SearchResultV2.SEARCH_TYPE_OFFER + paging(offset) + "&filter.query=" + Uri.encode(name)),
                FeedObject.class, offersCallback);
    }

    /** Hits of one search type (SearchResultV2.SEARCH_TYPE_*). */
    public static void search4(Activity activity, String query, int offset, int limit, String type, BaseCallback<SearchHit> callback) {
        get(activity, located("search4/" + type + "?filter.offset=" + offset + "&filter.limit=" + limit + "&filter.query=" + Uri.encode(query)),
                SearchHit.class, callback);
    }

    /** Hits of every search type at once. */
    public static void search(Activity activity, String query, BaseCallback<SearchResultV2> callback) {
        get(activity, located("search4?filter.query=" + Uri.encode(query)), SearchResultV2.class, callback);
    }

    /** Suggestions (keywords, flyers) for a partly typed query. */
    public static void getSearchSuggestions(Activity activity, String query, BaseCallback<FeedObject> callback) {
        get(activity, located("search-suggestions?filter.query=" + Uri.encode(query)), FeedObject.class, callback);
    }

    /** @param type "flyer", "offer" or "product-keyword/offers" */
    public static void getSortingOptions(Activity activity, String type, BaseCallback<List<ModelSort>> callback) {
        get(activity, "sort-options/" + type, new TypeToken<List<ModelSort>>() {}.getType(), callback);
    }

    /** Answers the user's favourite store ids (see favorites). */
    public static void addStoresToFavorites(Activity activity, TypeStoreSimple store, BaseCallback<List<Integer>> callback) {
        send("POST", "user/favorites/stores/" + store.id, null, INT_LIST, favorites(store, callback));
    }

    public static void removeStoreFromFavorites(Activity activity, int storeId, BaseCallback<List<Integer>> callback) {
        send("DELETE", "user/favorites/stores/" + storeId, null, INT_LIST, favorites(new TypeStoreSimple(storeId, null, null), callback));
    }

    /** Answers the user's favourite keyword ids (see favorites). */
    public static void addTopicToFavorites(Activity activity, int keywordId, BaseCallback<List<Integer>> callback) {
        send("POST", "user/favorites/product-keywords/" + keywordId, null, INT_LIST, favorites(null, callback));
    }

    public static void removeTopicFromFavorites(Activity activity, int keywordId, BaseCallback<List<Integer>> callback) {
        send("DELETE", "user/favorites/product-keywords/" + keywordId, null, INT_LIST, favorites(null, callback));
    }

    /**
     * A favourite request answers the whole new id list. It is stored (Realm and RealmRuntime)
     * before the callback runs, whoever sent the request, so callers read the new state; a store
     * change is also broadcast ("fav_change" with the store as "store_info") for the home
     * screen's favourite-stores card. store is null for keywords.
     */
    private static BaseCallback<List<Integer>> favorites(TypeStoreSimple store, BaseCallback<List<Integer>> callback) {
        return new BaseCallback<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> ids, int statusCode) {
                if (store == null) {
                    BrabetorAsyncRealm.saveFavoriteKeywordIds(ids);
                } else {
                    BrabetorAsyncRealm.saveFavoriteStoreIds(ids);
                    LocalBroadcastManager.getInstance(App.context()).sendBroadcast(new Intent("fav_change").putExtra("store_info", store));
                }
                callback.onSuccess(ids, statusCode);
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                callback.onFailure(result, message, statusCode);
            }

            @Override
            public void onInvalidResponse() {
                callback.onInvalidResponse();
            }
        };
    }

    /** The followed keywords, each with its first offers. */
    public static void getBookmarkKeywordsWithOffers(Activity activity, BaseCallback<FeedObjectTyped<KeywordWithOffers>> callback) {
        get(activity, located("user/favorites/product-keywords"), new TypeToken<FeedObjectTyped<KeywordWithOffers>>() {}.getType(), callback);
    }

    /** Sets the count of a shopping-list item; 0 removes it. Items without an offer go by their id. */
    public static void setListCount(Activity activity, TypeShopListItem item, int count, BaseCallback<Boolean> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("offer_id", item.offerId);
        body.put("name", item.name);
        body.put("count", count);
        send("PUT", "user/shopping-list/" + (item.offerId > 0 ? item.offerId : item.id), body, Boolean.class, callback);
    }

    public static void changeNotificationSetting(Activity activity, boolean enabled, BaseCallback<NotificationSetting> callback) {
        send("PUT", "user/notification-settings", Collections.singletonMap("enabled", enabled), NotificationSetting.class, callback);
    }

    /** Saves the user's profile; answers the profile as stored. */
    public static void updateProfile(Activity activity, ModelUserInfo.Profile profile, BaseCallback<ModelUserInfo.Profile> callback) {
        send("PUT", "user/profile", profile, ModelUserInfo.Profile.class, callback);
    }

    /**
     * Removes the user and their data on the server; answers true when done. Its tokens are then void, so the
     * app goes on as a new anonymous user, as after a fresh install: new tokens, no favourites kept.
     */
    public static void deleteUser(Activity activity, BaseCallback<Boolean> callback) {
        send("DELETE", "user", null, Boolean.class, new SimpleNetCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean removed, int statusCode) {
                if (!removed) {
                    callback.onSuccess(false, statusCode);
                    return;
                }
                BrabetorAsyncRealm.saveFavoriteStoreIds(Collections.emptyList());
                BrabetorAsyncRealm.saveFavoriteKeywordIds(Collections.emptyList());
                AuthRequestManager.getAnonymousTokens(new SimpleNetCallback<ModelUserInfo>() {
                    @Override
                    public void onSuccess(ModelUserInfo info, int code) {
                        User.getInstance(App.context()).updateUserInfo(info);
                        callback.onSuccess(true, statusCode);
                    }

                    @Override
                    public void onFailure(Object result, String message, int code) {
                        callback.onFailure(result, message, code);
                    }
                });
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                callback.onFailure(result, message, statusCode);
            }
        });
    }

    private static final Type INT_LIST = new TypeToken<List<Integer>>() {}.getType();

    private static String paging(int offset) {
        return "?filter.offset=" + offset + "&filter.limit=" + Config.DISCOVER_LIMIT;
    }

    /** Appends the location filter, with "?" when the URL has no query yet. */
    private static String located(String url) {
        return url + locationFilter(url.contains("?") ? "&" : "?");
    }

    /** A body goes as JSON; POST and PUT without one send "{}". */
    private static <T> void send(String method, String url, Object body, Type type, BaseCallback<T> callback) {
        RequestBody requestBody = body != null || method.equals("POST") || method.equals("PUT")
                ? RequestBody.create(NetworkManager.JSON, body != null ? NetworkManager.gson.toJson(body) : "{}") : null;
        Request request = NetworkManager.authorize(new Request.Builder().url(NetworkManager.BASE_URL + url))
                .method(method, requestBody).build();
        APIExtended.requestNew(request, NetworkManager.gson, type, callback, true);
    }
}
