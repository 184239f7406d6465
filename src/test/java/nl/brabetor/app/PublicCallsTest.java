/*
 * Exercises three groups of public app calls without any screen driving them: the FAQ, privacy and
 * conditions requests, the biometric prompt helpers, and the Realm read and write helpers. Each
 * test builds its own input and calls the method as a caller would. Where results come back
 * asynchronously, the test collects them in a local list and waits with waitFor until they are all
 * there. The request test depends on call order: the three calls made before guestToken() must
 * fail with 401, and only the calls after it succeed.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import io.realm.Realm;
import kotlin.Unit;
import nl.brabetor.app.dataModel.GetConditionsResponseModel;
import nl.brabetor.app.dataModel.GetPolicyResponseModel;
import nl.brabetor.app.dataModel.modelFaq.ModelFaq;
import nl.brabetor.app.encryption.BiometricPromptUtils;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.network.manager.request.FAQRequestManager;
import nl.brabetor.app.network.manager.request.PrivacyRequestManager;
import nl.brabetor.app.realmModel.SearchSuggestionRealmModel;
import nl.brabetor.app.realmModel.StoreIdRealm;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.service.realmEngine.RealmDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Public calls that no screen makes yet, each tried as a caller would use it. */
public class PublicCallsTest extends AppTest {

    @Test
    public void faqPrivacyAndConditionsArriveParsed() {
        // The plain activity is passed as the caller's activity; setup() runs it through create,
        // start and resume before any request uses it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Refused (no token yet): each caller hears of it.
        List<Integer> refused = new ArrayList<>();
        FAQRequestManager.getInstance().getFAQContent(activity, refusals(refused));
        PrivacyRequestManager.getInstance().getPrivacy(activity, refusals(refused));
        PrivacyRequestManager.getInstance().getConditions(activity, refusals(refused));
        // Failures arrive asynchronously, so the test waits until the list holds three entries.
        // Comparing a List then checks that each of the three failures carried status 401.
        waitFor("three refusals", () -> refused.size() == 3);
        assertEquals(List.of(401, 401, 401), refused);

        // From here on, requests carry a guest token, so the same three calls now reach onSuccess.
        guestToken();
        List<String> got = new ArrayList<>();
        FAQRequestManager.getInstance().getFAQContent(activity, new SimpleNetCallback<ModelFaq>() {
            @Override
            public void onSuccess(ModelFaq faq, int statusCode) {
                // The FAQ is checked by item count (4), the second item's question and the first 8
                // characters of its answer, so the expected text needs only a stable prefix of the
                // answer.
                got.add(statusCode + " " + faq.items.size() + " " + faq.items.get(1).question + " " + faq.items.get(1).answer.substring(0, 8));
            }
        });
        PrivacyRequestManager.getInstance().getPrivacy(activity, new SimpleNetCallback<GetPolicyResponseModel>() {
            @Override
            public void onSuccess(GetPolicyResponseModel policy, int statusCode) {
                got.add(statusCode + " " + policy.title + " " + policy.content.substring(0, 23));
            }
        });
        PrivacyRequestManager.getInstance().getConditions(activity, new SimpleNetCallback<GetConditionsResponseModel>() {
            @Override
            public void onSuccess(GetConditionsResponseModel conditions, int statusCode) {
                got.add(statusCode + " " + conditions.title + " " + conditions.content.substring(0, 29));
            }
        });
        waitFor("three answers", () -> got.size() == 3);
        // The three answers may arrive in any order, so both sides are compared as sets rather
        // than as lists.
        assertEquals(Set.of("200 4 How do I change my place? Tap the ",
                "200 Privacy policy <h2>Privacy policy</h2>",
                "200 Terms and conditions <h2>Terms and conditions</h2>"), Set.copyOf(got));
    }

    /**
     * Builds a callback that ignores successes and records each failure's status code in codes.
     * The type parameter lets one helper serve the ModelFaq, policy and conditions calls alike.
     */
    private static <T> SimpleNetCallback<T> refusals(List<Integer> codes) {
        return new SimpleNetCallback<T>() {
            @Override
            public void onSuccess(T result, int statusCode) {
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                codes.add(statusCode);
            }
        };
    }

    @Test
    public void biometricPromptIsBuiltAndReportsSuccess() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<BiometricPrompt.AuthenticationResult> results = new ArrayList<>();
        // The Kotlin function type requires Unit.INSTANCE as its return value. Each success
        // reported appends its result, so the list size later counts how many times success was
        // delivered.
        BiometricPrompt prompt = BiometricPromptUtils.INSTANCE.createBiometricPrompt(activity, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        BiometricPrompt.PromptInfo info = BiometricPromptUtils.INSTANCE.createPromptInfo(activity);
        // Title, subtitle, description, negative button text and the confirmation flag are joined
        // into one string, so a single assertion checks all five prompt fields.
        assertEquals("Title SubTitle Description NegativeButton false", info.getTitle() + " " + info.getSubtitle() + " "
                + info.getDescription() + " " + info.getNegativeButtonText() + " " + info.isConfirmationRequired());

        prompt.authenticate(info);
        // Idling the main looper runs the queued work, so the shadow has a current prompt to read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The success callback is only seen after the main looper is idled again; then results
        // holds exactly one entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
    }

    @Test
    public void realmChecksReadTheSavedDataAndDropDuplicateStores() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Store 3 is copied three times and store 5 once. The assertions below expect these
            // four copies to leave two rows and the id set {3, 5}.
            for (int id : new int[] {3, 5, 3, 3}) r.copyToRealm(new StoreIdRealm(id));
            // The suggestions carry the numbers 1000, 3000 and 2000. The expected history order
            // bread, eggs, milk matches the descending order of these numbers.
            r.copyToRealmOrUpdate(new SearchSuggestionRealmModel("milk", 1000));
            r.copyToRealmOrUpdate(new SearchSuggestionRealmModel("bread", 3000));
            r.copyToRealmOrUpdate(new SearchSuggestionRealmModel("eggs", 2000));
        });
        assertEquals(Set.of(3, 5), RealmDataService.getFavoriteStoreIds());
        assertEquals(2, realm.where(StoreIdRealm.class).findAll().size());
        assertTrue(RealmDataService.isStoreFavorite(5));
        assertFalse(RealmDataService.isStoreFavorite(4));
        assertEquals(Arrays.asList("bread", "eggs", "milk"), RealmDataService.getSearchHistoryItems());

        // The keyword is checked right after the save with no wait, so the save must be visible
        // once the call returns. Translations below are stored asynchronously and need waitFor.
        BrabetorAsyncRealm.saveFavoriteKeywordIds(List.of(8));
        assertTrue(RealmDataService.isKeywordFavorite(8));
        assertFalse(RealmDataService.isKeywordFavorite(9));

        // Nothing has stored translations yet, so the first read is null.
        assertNull(RealmDataService.getTranslationData());
        BrabetorAsyncRealm.updateTranslations("{\"map\":{\"STORE_PAGE_WEBSITE_OPEN_IN_BROWSER\":\"Open it\"}}");
        waitFor("translations stored", () -> RealmDataService.getTranslationData() != null);
        // The JSON key under map comes back through the getter getSTOREPAGEWEBSITEOPENINBROWSER,
        // with its value unchanged.
        assertEquals("Open it", RealmDataService.getTranslationData().getMap().getSTOREPAGEWEBSITEOPENINBROWSER());

        // Nothing writes pages or a refresh time yet: none saved, never refreshed.
        assertFalse(RealmDataService.isPageSaved(1));
        assertEquals(0, new RealmDataService().getRefreshTime());
        realm.close();
    }
}
