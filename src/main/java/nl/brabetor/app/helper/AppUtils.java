package nl.brabetor.app.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.constants.enums.FlyerEnum;
import nl.brabetor.app.dataModel.StoreFilterItem;
import nl.brabetor.app.dataModel.modelflyer.ResponseModelFlyer;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.dataModel.neww.story.TypeStory;
import nl.brabetor.app.flyer.FlyerActivity;
import nl.brabetor.app.fragment.dialog.StoreFilterBottomFragment;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.webservice.translationService.model.Map;

import okhttp3.Request;

public class AppUtils {
    /** The most entries the shopping list holds. */
    public static final int MY_LIST_LIMIT = 100;
    private static final String REMEMBERED_STORIES = "remembered_stories";

    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Opens the URL in the browser, outside the app (no Activity at hand: a new task). */
    public static void openWebPage(String url) {
        App.context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A "view_website" deep link: the URL opens in the browser at once. */
    public static void openWebPageDirectly(String url) {
        openWebPage(url);
    }

    /** Records the flyer as opened, then shows it in FlyerActivity. */
    public static void openFlier(Activity activity, TypeFlier flier) {
        RealmRuntime.onFlierOpened(flier.getId());
        Intent intent = new Intent(activity, FlyerActivity.class)
                .putExtra(Tag.FLYER_ID, flier.getId())
                .putExtra(Tag.STORE_ID, flier.getStore_id())
                .putExtra(Tag.FLYER_NAME, flier.getName())
                .putExtra(Tag.FLYER_DATE_FOR_VIEW, flier.getPeriod() != null ? flier.getPeriod().getDateDisplay(false) : "");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
    }

    /** The result (RecognizerIntent.EXTRA_RESULTS) comes back to the activity under requestCode. */
    public static void displaySpeechRecognizer(Activity activity, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A flyer is shown: its tracking pixels are requested, once per showing. Their answers are
     * not read.
     */
    public static void onFlierVisible(ResponseModelFlyer flier) {
        if (Utility.isEmpty(flier.getTrackingPixels())) return;
        for (String pixel : flier.getTrackingPixels()) {
            Api.request(new Request.Builder().url(pixel).build(), Object.class, null);
        }
    }

    /** Page bitmaps are loaded at the screen's width. */
    public static int bitmapTargetWidth() {
        return App.context().getResources().getDisplayMetrics().widthPixels;
    }

    public static StoreFilterBottomFragment showStoreFilterBottomFragment(Fragment fragment, ArrayList<StoreFilterItem> all, ArrayList<Integer> checkedIds) {
        StoreFilterBottomFragment sheet = StoreFilterBottomFragment.newInstance(all, checkedIds);
        sheet.show(fragment.getChildFragmentManager(), "store_filter");
        return sheet;
    }

    public static String getTextByKey(FlyerEnum key) {
        Map translations = App.translations();
        switch (key) {
            case ALS_FAVORIET:
                return translations.getFLYERADDFAVORITEMESSAGE();
            case VERVIJDER_favoriet:
                return translations.getFLYERDELETEFAVORITEMESSAGE();
            default:
                return key.getValue();
        }
    }

    /** Keeps the story's object id as watched across launches (see isRemembered). */
    public static void rememberObject(TypeStory story) {
        Set<String> ids = new HashSet<>(rememberedIds());
        ids.add(String.valueOf(story.objectId));
        SharedPreferencesHelper.putString(REMEMBERED_STORIES, String.join(",", ids));
    }

    public static boolean isRemembered(int objectId) {
        return rememberedIds().contains(String.valueOf(objectId));
    }

    private static Set<String> rememberedIds() {
        String stored = SharedPreferencesHelper.getString(App.context(), REMEMBERED_STORIES);
        Set<String> ids = new HashSet<>();
        for (String id : stored.split(",")) {
            if (!id.isEmpty()) ids.add(id);
        }
        return ids;
    }

    /** True when the shopping list is full, so the item cannot be added. */
    public static boolean checkMyListLimit(ItemTypeV2 item) {
        java.util.Map<Integer, Integer> items = RealmRuntime.getShoppingItems();
        return items.size() >= MY_LIST_LIMIT && !items.containsKey(item.id);
    }
}
