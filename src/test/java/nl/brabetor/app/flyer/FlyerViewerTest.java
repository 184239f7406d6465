package nl.brabetor.app.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.AppTest;
import nl.brabetor.app.R;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.dataModel.LocationPointModel;
import nl.brabetor.app.dataModel.modelflyer.ResponseModelFlyer;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.settings.SettingsLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FlyerViewerTest extends AppTest {

    /** Opens the viewer as AppUtils.openFlier and the notifications do, and waits for its pages. */
    private static ActivityController<FlyerActivity> open(Intent intent) {
        guestToken();
        ActivityController<FlyerActivity> c = Robolectric.buildActivity(FlyerActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), FlyerActivity.class)).setup();
        waitFor("pages", () -> pager(c.get()).getChildCount() > 0);
        return c;
    }

    private static RecyclerView pager(FlyerActivity a) {
        return a.findViewById(R.id.imageRecyclerView);
    }

    /** The page counter and the page the pager shows, e.g. "3/6 @2". */
    private static String shown(FlyerActivity a) {
        run(300);
        return ((TextView) a.findViewById(R.id.grid_btn)).getText() + " @"
                + ((LinearLayoutManager) pager(a).getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /** A finger drag from right to left across the pager. */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, v.getWidth() * (0.9f - 0.1f * i), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, v.getWidth() * 0.1f, y, 0));
    }

    @Test
    public void swipeRecreateGridAndNextFlyer() {
        ActivityController<FlyerActivity> c = open(new Intent().putExtra(Tag.FLYER_ID, 101));
        assertEquals("1/6 @0", shown(c.get()));
        swipeLeft(pager(c.get()));
        assertEquals("2/6 @1", shown(c.get()));
        c.recreate();
        waitFor("pages again", () -> ((TextView) c.get().findViewById(R.id.grid_btn)).length() > 0);
        FlyerActivity a = c.get();
        assertEquals("2/6 @1", shown(a));

        a.findViewById(R.id.grid_btn).performClick();
        run(300);
        FlyerPagesGridFragment index = (FlyerPagesGridFragment) a.getSupportFragmentManager().findFragmentByTag("indexTag");
        RecyclerView grid = index.requireView().findViewById(R.id.rv);
        assertEquals(6, grid.getAdapter().getItemCount());
        // The flyer handed to the grid keeps its share link and its pages' hotspots through a Parcel.
        Parcel parcel = Parcel.obtain();
        ((ResponseModelFlyer) index.requireArguments().getParcelable("flyer")).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResponseModelFlyer copy = ResponseModelFlyer.CREATOR.createFromParcel(parcel);
        assertEquals("https://brochures.example/flyers/101 6", copy.shareUrl + " " + copy.getPages().size());
        assertEquals(1, copy.getPages().get(0).getHotspots().hotspotList.get(0).id);
        grid.scrollToPosition(4);
        run(100);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("5/6 @4", shown(a));

        a.findViewById(R.id.next_flyer_btn).performClick();
        waitFor("next flyer", () -> !((TextView) a.findViewById(R.id.grid_btn)).getText().toString().endsWith("/6"));
        // the stand-in's newest flyer not yet seen: 402, a 3-page flyer of TechHub, shown from its first page
        assertEquals("1/3 @0", shown(a));
        assertEquals("TechHub", ((TextView) a.findViewById(R.id.tv_tab_bar_title)).getText().toString());
    }

    /** FLYER_PAGE_OFFER_ID (the shop item's "open flyer") turns to the page holding the offer; FLYER_PAGE_ID (a notification, the promotion) to that page. */
    @Test
    public void opensAtTheOfferOrPageAsked() {
        assertEquals("4/5 @3", shown(open(new Intent().putExtra(Tag.FLYER_ID, 201).putExtra(Tag.FLYER_PAGE_OFFER_ID, 8)).get()));
        assertEquals("2/5 @1", shown(open(new Intent().putExtra(Tag.FLYER_ID, 201).putExtra(Tag.FLYER_PAGE_ID, 20102)).get()));
    }

    /** The seen flyers go with the next-flyer request; once all were seen, the list starts over. */
    @Test
    public void nextFlyerSkipsSeenOnesAndStartsOver() {
        FlyerActivity a = open(new Intent().putExtra(Tag.FLYER_ID, 101)).get();
        assertEquals("101, ", SharedPreferencesHelper.getNextFlyerIdsSeen());
        SharedPreferencesHelper.setNextFlyerIdsSeen("101, 402, ");
        a.findViewById(R.id.next_flyer_btn).performClick();
        waitFor("flyer 102", () -> "1/4".contentEquals(((TextView) a.findViewById(R.id.grid_btn)).getText()));
        assertEquals("101, 402, 102, ", SharedPreferencesHelper.getNextFlyerIdsSeen());

        SharedPreferencesHelper.setNextFlyerIdsSeen("101, 102, 201, 301, 401, 402, 501, 601, ");
        a.findViewById(R.id.next_flyer_btn).performClick();
        waitFor("flyer 402", () -> "1/3".contentEquals(((TextView) a.findViewById(R.id.grid_btn)).getText()));
        assertEquals("402, ", SharedPreferencesHelper.getNextFlyerIdsSeen());

        // 1501 is not 501; in Paarl no other flyer is near, so there is no next one and the button works on.
        SettingsLocation.getInstance(RuntimeEnvironment.getApplication()).saveLocationSettings(SettingsLocation.SELECTION_TYPE_FROM_LIST,
                "Paarl", "paarl", new LocationPointModel(-33.7342, 18.9621), null, "Western Cape");
        SharedPreferencesHelper.setNextFlyerIdsSeen("1501, ");
        FlyerActivity paarl = open(new Intent().putExtra(Tag.FLYER_ID, 501)).get();
        assertEquals("1501, 501, ", SharedPreferencesHelper.getNextFlyerIdsSeen());
        paarl.findViewById(R.id.next_flyer_btn).performClick();
        waitFor("asked", () -> api.requests().stream().anyMatch(r -> r.contains("flyers/501/next")));
        run(300);
        assertTrue(paarl.findViewById(R.id.next_flyer_btn).isEnabled());
        assertEquals("1/3 @0", shown(paarl));
    }

    /** A tap on a hotspot: its offer's sheet, or the browser for a link without offer or a direct-link offer. */
    @Test
    public void hotspotOpensOfferOrLink() {
        BrabetorAsyncRealm.saveShopItem(900, 1, true);
        FlyerActivity a = open(new Intent().putExtra(Tag.FLYER_ID, 101)).get();
        tapHotspot(a, 0);
        OfferFragment sheet = (OfferFragment) a.getSupportFragmentManager().getFragments().get(a.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals(1, sheet.requireArguments().getInt("offerId"));
        assertEquals(101, sheet.requireArguments().getInt("flierId"));
        // added from the sheet: the viewer's list badge counts it, not the entry marked done
        waitFor("offer", () -> sheet.requireView().findViewById(R.id.view_in_flyer) != null);
        ((View) sheet.requireView().findViewById(R.id.view_in_flyer).getParent()).findViewById(R.id.add_list).performClick();
        sheet.requireDialog().cancel();
        waitFor("badge", () -> "1".contentEquals(((TextView) a.findViewById(R.id.shopping_list_badge)).getText()));

        tapHotspot(open(new Intent().putExtra(Tag.FLYER_ID, 101).putExtra(Tag.FLYER_PAGE_ID, 10104)).get(), 0);
        assertEquals("https://freshmart.example/recipes", browsed());
        tapHotspot(open(new Intent().putExtra(Tag.FLYER_ID, 401).putExtra(Tag.FLYER_PAGE_ID, 40103)).get(), 0);
        assertEquals("https://brochures.example/offers/14", browsed());
    }

    /** Taps the n-th hotspot of the page shown (the stand-in stacks them, 300 of 1000 px high, on 720 x 1000 pages). */
    private static void tapHotspot(FlyerActivity a, int n) {
        run(300);
        RecyclerView pager = pager(a);
        View photo = pager.findViewHolderForAdapterPosition(((LinearLayoutManager) pager.getLayoutManager())
                .findFirstCompletelyVisibleItemPosition()).itemView.findViewById(R.id.photoView);
        float scale = Math.min(photo.getWidth() / 720f, photo.getHeight() / 1000f);
        float x = photo.getWidth() / 2f, y = (photo.getHeight() - 1000 * scale) / 2 + (190 + n * 320) * scale;
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    /** The address of the last page the app opened in the browser. */
    private static String browsed() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
