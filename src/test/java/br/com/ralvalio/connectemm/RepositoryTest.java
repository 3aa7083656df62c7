/*
 * Robolectric tests of EmmRepository over the app database that DatabaseRule provides for each
 * test. They cover store apps kept as one row per package, debug items pruned to the last
 * DEBUG_ITEM_KEEP_LAST and looked up by command uuid, location retries merged into one row, the
 * feedback queue read oldest first, and the last executed command per category. Each test writes
 * through the repository and reads back through its query methods. The static helpers build app
 * rows and extract package names or retry types for the comparisons.
 */
package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import br.com.ralvalio.connectemm.model.GeolocationModel;
import br.com.ralvalio.connectemm.model.LocationsModel;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.model.roomModels.CommandExecuted;
import br.com.ralvalio.connectemm.model.roomModels.DebugItem;
import br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel;
import br.com.ralvalio.connectemm.repository.EmmRepository;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The app's own database, through EmmRepository. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /**
     * Gives each test the database the repository works on.
     */
    @Rule
    public DatabaseRule database = new DatabaseRule();

    private final Context context = ApplicationProvider.getApplicationContext();
    private final EmmRepository repository = EmmRepository.getInstance(context);

    /**
     * Only the package name and state vary, and the title and file name are derived from the
     * package. For "a.one" it builds title "App a.one" and file "a.one.apk".
     */
    private static AppModelPrivate app(String packageName, AppModelPrivate.AppState state) {
        return new AppModelPrivate(packageName, "App " + packageName, "1.0", "http://logo", packageName + ".apk", state, true, 1L);
    }

    @Test
    public void storeAppsAreKeptOnePerPackageWithStateAndInstallationLog() {
        repository.insertAppModelPrivate(app("a.one", AppModelPrivate.AppState.NAO_BAIXADO));
        repository.insertAppModelPrivate(app("a.two", AppModelPrivate.AppState.INSTALADO));
        // A second insert for "a.one" replaces the first row rather than adding one, so state
        // BAIXADO wins and lookups find one row.
        repository.insertAppModelPrivate(app("a.one", AppModelPrivate.AppState.BAIXADO));
        repository.incrementInstallationAttempt("a.one");
        repository.logInstallation("a.one", "Download finalizado");

        AppModelPrivate one = repository.getAppModelPrivateByPackageName("a.one");
        assertEquals(AppModelPrivate.AppState.BAIXADO, one.getState());
        assertEquals(Integer.valueOf(1), one.getInstallationAttempt());
        // The first log entry is written by the repository when the app is added; only the second
        // comes from logInstallation.
        assertEquals(Arrays.asList("App Adicionado", "Download finalizado"), one.getInstallationLogs());
        // a.two is INSTALADO, so the not-installed query returns only a.one.
        assertEquals(Collections.singletonList("a.one"), packages(repository.getAllAppModelPrivateByNotInstalled()));
        // Unknown package names such as a.three are ignored, not returned as nulls.
        assertEquals(2, repository.getAppModelPrivateListByPackageNames(Arrays.asList("a.one", "a.two", "a.three")).size());

        repository.deleteByPackageNames(Collections.singletonList("a.two"));
        assertEquals(Collections.singletonList("a.one"), packages(repository.getAllAppModelPrivateNotLive()));
        assertNull(repository.getAppModelPrivateByPackageName("a.two"));
    }

    @Test
    public void debugItemsAreFoundByCommandUuidAndOnlyTheLastThousandAreKept() {
        // The bound is inclusive, so DEBUG_ITEM_KEEP_LAST + 1 items are inserted: one more than
        // are kept, so exactly the oldest, uuid-0, is pruned.
        for (int i = 0; i <= EmmRepository.DEBUG_ITEM_KEEP_LAST; i++) {
            Map<String, String> data = Collections.singletonMap("command_uuid", "uuid-" + i);
            repository.insertDebugItemRemovingExcess(new DebugItem("2026-01-01T00:00:" + i, "CommandLock", data, false));
        }
        // The trailing quote ends the match at the closing quote of the stored JSON value, so
        // "uuid-7" does not also match "uuid-70" or "uuid-700".
        assertNull(repository.getDebugItemByUUID("uuid-0\""));
        assertEquals("uuid-7", repository.getDebugItemByUUID("uuid-7\"").getData().get("command_uuid"));
        // This query takes a raw SQL condition over the data column, so the same quote-terminated
        // patterns are written out by hand.
        assertEquals(2, repository.getDebugItemByUUIDList("data LIKE '%uuid-5\"%' OR data LIKE '%uuid-6\"%'").size());

        List<DebugItem> withoutFeedback = repository.getLastsDebugItemsWithoutFeedback(2);
        // Newest first: the last inserted item, uuid-1000, comes back first.
        assertEquals("uuid-1000", withoutFeedback.get(0).getData().get("command_uuid"));
        withoutFeedback.get(0).setFeedbackSentAt("now");
        repository.updateDebugItemWithFeedbackSentAt(withoutFeedback.subList(0, 1));
        // Once uuid-1000 is marked as sent it drops out, and the next newest, uuid-999, is first.
        assertEquals("uuid-999", repository.getLastsDebugItemsWithoutFeedback(1).get(0).getData().get("command_uuid"));
    }

    @Test
    public void locationRetriesMergeIntoOneRowAndOthersStaySeparate() {
        Gson gson = new Gson();
        // Two type-10 retries holding one location each are added. The repository merges them into
        // a single row whose data lists both, lat 1 and lat 2.
        for (double lat : new double[]{1, 2}) {
            LocationsModel locations = new LocationsModel(new ArrayList<>(Collections.singletonList(
                    new GeolocationModel(lat, 0, "t", GeolocationModel.LocationProvider.GPS, 1f))), null);
            repository.addBackendRetryItem(new BackendRetry(0L, 10, LocalDate.now(), gson.toJson(locations)));
        }
        // A retry of another type is kept as a separate row, even with empty data.
        repository.addBackendRetryItem(new BackendRetry(0L, 3, LocalDate.now(), ""));

        List<BackendRetry> retries = repository.getAllRetries();
        assertEquals(2, retries.size());
        assertEquals(2, gson.fromJson(repository.getLocationRetry().getData(), LocationsModel.class).getGeolocation().size());
        repository.deleteBackendRetryItem(repository.getLocationRetry().getId());
        // Deleting the merged location row leaves only the type-3 retry.
        assertEquals(Collections.singletonList(3), types(repository.getAllRetries()));
    }

    @Test
    public void feedbackQueueAndExecutedCommandsAreStoredAndReadBack() {
        for (int i = 0; i < 3; i++) {
            // Three entries are queued, one minute apart.
            repository.insertFeedbackSendModel(new FeedbackSendModel(LocalDateTime.of(2026, 1, 1, 0, i), "{\"commandUuid\":\"f" + i + "\"}"));
        }
        // Returns the two oldest first, so minute 0 leads. Deleting them leaves a count of 1.
        List<FeedbackSendModel> queued = repository.getFeedbackSendModels(2);
        assertEquals(LocalDateTime.of(2026, 1, 1, 0, 0), queued.get(0).getDate());
        repository.deleteFeedbackSendModel(queued);
        assertEquals(Integer.valueOf(1), repository.getFeedbackSendCount());

        repository.insertCommandExecuted(new CommandExecuted("2026-01-01T00:00", "CommandLock", "LOCK"));
        repository.insertCommandExecuted(new CommandExecuted("2026-01-02T00:00", "CommandUnLock", "LOCK"));
        // Both commands share the LOCK category, and the one with the later timestamp is returned.
        assertEquals("CommandUnLock", repository.getLastCommandExecutedByCategory("LOCK").getCommandName());
    }

    private static List<String> packages(List<AppModelPrivate> apps) {
        List<String> names = new ArrayList<>();
        for (AppModelPrivate app : apps) names.add(app.getPackageName());
        // Sorted so the comparisons do not depend on the order the queries return.
        Collections.sort(names);
        return names;
    }

    private static List<Integer> types(List<BackendRetry> retries) {
        List<Integer> types = new ArrayList<>();
        for (BackendRetry retry : retries) types.add(retry.getType());
        return types;
    }
}
