package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.WebViewActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamButtonLocation;
import nl.brabetor.app.constants.enums.ClickStreamEventGroup;
import nl.brabetor.app.constants.enums.ClickStreamName;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.flyer.FlyerActivity;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.ClickStreamSourceManager.ClickStreamSource;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.recyclerview.adapter.impl.FeedCollectionAdapter;
import nl.brabetor.app.viewpager.NestedFragmentPagerAdapter;
import nl.brabetor.stub.api.ApiStandIn.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The click-stream events the screens send, with where the user came from. */
public class ClickStreamTest extends AppTest {

    @Test
    public void launchHomeAndAFlyerSendTheirEventsWithTheirSources() {
        int before = api.events().size();
        MainActivity main = openMain();
        RecyclerView home = ((NestedFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.fragment_container)).getAdapter())
                .getPrimaryFragment().getBottomFragment().getView().findViewById(R.id.recycler_view);
        waitFor("home feed", () -> home.getAdapter().getItemCount() > 0);
        int position = 0;
        while (!"newest".equals(((FeedCollectionAdapter) home.getAdapter()).getItem(position).alias)) position++;
        int at = position;
        home.scrollToPosition(at);
        waitFor("newest row", () -> home.findViewHolderForAdapterPosition(at) != null);
        RecyclerView row = list((ViewGroup) home.findViewHolderForAdapterPosition(at).itemView);
        waitFor("newest impression", () -> sent(before, "impression home newest id=402")); // cards in view for the impression time
        // The first card opens flyer 402; the expected list shows its first page view carrying
        // home and the newest section as its source.
        row.getChildAt(0).performClick();

        FlyerActivity flyer = next(FlyerActivity.class);
        RecyclerView pages = flyer.findViewById(R.id.imageRecyclerView);
        waitFor("pages", () -> pages.getChildCount() > 0);
        waitFor("page 1 view", () -> sent(before, "page-view flyerpage 402 .*pagenumber=1"));
        // Scrolling by one list width brings page 2 into view; its expected event has no source
        // keys.
        pages.smoothScrollBy(pages.getWidth(), 0);
        waitFor("page 2 view", () -> sent(before, "page-view flyerpage 402 .*pagenumber=2"));
        flyer.findViewById(R.id.grid_btn).performClick();
        // Waiting until the newest event is a button click means the list below is read only after
        // the grid click went out.
        waitFor("grid click", () -> api.events().get(api.events().size() - 1).kind().equals("button-click"));

        // Page views and clicks follow the user's steps; impressions go out beside them (each item once).
        List<String> steps = new ArrayList<>(), impressions = new ArrayList<>();
        for (Event e : api.events().subList(before, api.events().size())) {
            assertEquals(Api.getIdentifier(), e.body().get("identifier").getAsString());
            (e.kind().equals("impression") ? impressions : steps).add(describe(e));
        }
        // describe joins kind, page and name with single spaces, so an event with a blank name
        // shows two spaces, as in "page-view splash-screen  source=start".
        assertEquals(Arrays.asList(
                "page-view splash-screen  source=start source_section_name=wait",
                "page-view onboarding  source=splash-screen source_section_name=wait",
                "button-click onboarding close-popup",
                "page-view home  source=onboarding source_section_name=skip-btn",
                "page-view flyerpage 402 source=home source_section_name=newest source_section_index=1 pagenumber=1",
                "page-view flyerpage 402 pagenumber=2",
                "button-click flyer view-page-index id=402"), steps);
        // A set the same size as the list means no impression was sent twice.
        assertEquals(new HashSet<>(impressions).size(), impressions.size());
        assertTrue(impressions.toString(), impressions.containsAll(Arrays.asList("impression splash-screen summer-savings id=7",
                "impression onboarding location-popup", "impression home newest id=402")));
    }

    /** Whether an event the stand-in got since before is described by the regex. */
    private static boolean sent(int before, String regex) {
        // matches needs the whole description to fit, so a pattern such as "page-view flyerpage
        // 402 .*pagenumber=1" uses .* to skip the source keys in between.
        return api.events().subList(before, api.events().size()).stream().anyMatch(e -> describe(e).matches(regex));
    }

    private static String describe(Event e) {
        StringBuilder s = new StringBuilder(e.kind() + " " + e.page() + " " + e.name());
        // Keys are appended in this fixed order and only when present, so expected strings follow
        // this order whatever the body's own order; other keys never show.
        for (String key : new String[] {"source", "source_id", "source_section_name", "source_section_index", "pagenumber", "id"})
            if (e.body().has(key)) s.append(" ").append(key).append("=").append(e.body().get(key).getAsString());
        return s.toString();
    }

    /**
     * Depth-first search in child order for the first RecyclerView under group; null when there is
     * none.
     */
    private static RecyclerView list(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            RecyclerView found = child instanceof RecyclerView ? (RecyclerView) child : child instanceof ViewGroup ? list((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void unsetValuesAreLeftOutAndOnlyClickOutsSurviveTheBackground() {
        int before = api.events().size();
        ClickStreamSource unset = new ClickStreamSource();
        // FAQ, registered while isAppRelaunched is true, is absent from the four expected events,
        // while PRIVACY, registered after it is reset, is sent.
        App.isAppRelaunched = true;
        ClickStreamHelper.registerPageView(ClickStreamPage.FAQ, unset);
        App.isAppRelaunched = false;
        ClickStreamHelper.registerPageView(ClickStreamPage.PRIVACY, unset);
        ClickStreamHelper.registerPageViewEventGroup(ClickStreamName.LOCATION_SCREEN, ClickStreamPage.CITIES,
                ClickStreamEventGroup.LOCATION_POPUP, unset);
        // The source becomes home with id 5, then gets section newest at index 2; the store view
        // below shows these as source_id, source_section_name and source_section_index, while its
        // extra map gives source=push.
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.HOME, 5, null);
        ClickStreamSourceManager.updateClickStreamSource("newest", 2);
        ClickStreamHelper.registerPageView(ClickStreamPage.STORE, ClickStreamSourceManager.getCurrentClickStreamSource(), 9,
                "https://shop.example", Map.of("source", "push"));
        ClickStreamHelper.registerButtonClick(ClickStreamName.VIEW_PAGE_INDEX, 9, "flyer", ClickStreamPage.FLYER,
                ClickStreamButtonLocation.FLYER_PAGE_INDEX, -5);
        waitFor("four events", () -> api.events().size() >= before + 4);
        run(300);
        List<String> seen = new ArrayList<>();
        // The trailing number is the body's key count, e.g. privacy's body has 1 key and none of
        // the described ones; the -5 page index comes out as pagenumber=1.
        for (Event e : api.events().subList(before, api.events().size())) seen.add(describe(e) + " " + e.body().size());
        Collections.sort(seen);
        assertEquals(Arrays.asList(
                "button-click flyer view-page-index pagenumber=1 id=9 5",
                "page-view cities location-screen source=default 3",
                "page-view privacy  1",
                "page-view store 9 source=push source_id=5 source_section_name=newest source_section_index=2 6"), seen);

        // Leaving for the browser keeps the click-out source; any other trip to the background marks REOPENED,
        // after which the same page counts as a new view.
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://shop.example").putExtra("store_id", 2)).setup();
        // Opening the browser before the stop leaves the source as click-out-store for store 2
        // with no section name, hence the trailing blank.
        page.get().findViewById(R.id.openInBrowser).performClick();
        page.pause().stop();
        assertEquals("click-out-store 2 ", source());
        // Once a home source is set, home is not counted again but settings is; a stop without a
        // click-out turns the source into home -1 reopened, after which home counts again.
        page.restart().resume();
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.HOME);
        assertFalse(ClickStreamHelper.shouldTrackPageView(ClickStreamPage.HOME));
        assertTrue(ClickStreamHelper.shouldTrackPageView(ClickStreamPage.SETTINGS));
        page.pause().stop();
        assertEquals("home -1 reopened", source());
        assertTrue(ClickStreamHelper.shouldTrackPageView(ClickStreamPage.HOME));
    }

    private static String source() {
        ClickStreamSource s = ClickStreamSourceManager.getCurrentClickStreamSource();
        return s.getSourcePage().getValue() + " " + s.getSourceId() + " " + s.getSourceSectionName();
    }
}
