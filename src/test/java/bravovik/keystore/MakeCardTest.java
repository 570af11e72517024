/*
 * Drives the three make-card list screens and the details screen under Robolectric against a local
 * CardChannelServer, checking what each screen shows and what it starts. Before each test the
 * shared UserLoginModel is set to user u1 of brand 1, and channels.json lists that brand's
 * channels under the key "1". Screen i of SCREENS is expected to fill its three slots with
 * channels 3i to 3i+2 of that list. Slot k uses the view ids at index k of ICONS, NAMES,
 * DESCRIPTIONS and BUTTONS. Answers are delivered to the main looper from a network thread, so
 * tests wait with idleUntil before asserting.
 */
package bravovik.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import bravovik.keystore.DataBase.DataModel.InterFace.UserLoginModel;
import bravovik.keystore.Service.SampleApplication;
import bravovik.keystore.UIActivity.MakeCard.FristMakeCardActivity;
import bravovik.keystore.UIActivity.MakeCard.HighMakeCardActivity;
import bravovik.keystore.UIActivity.MakeCard.HotMakeCardActivity;
import bravovik.keystore.UIActivity.MakeCard.MakecardDetailsActivity;

import cardservice.CardChannelServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MakeCardTest {

    /**
     * The path is relative to the working directory. Both the server and sampleChannels read
     * channels.json from here, so the expected values are the served ones.
     */
    static final Path SAMPLE = Paths.get("stubs", "data");
    /**
     * The order fixes each screen's slice: index i is expected to show channels 3i to 3i+2.
     */
    static final List<Class<? extends Activity>> SCREENS =
            List.of(HighMakeCardActivity.class, HotMakeCardActivity.class, FristMakeCardActivity.class);
    static final int[] ICONS = {R.id.bankicon1, R.id.bankicon2, R.id.bankicon3};
    static final int[] NAMES = {R.id.bankname1, R.id.bankname2, R.id.bankname3};
    static final int[] DESCRIPTIONS = {R.id.bankcnt1, R.id.bankcnt2, R.id.bankcnt3};
    static final int[] BUTTONS = {R.id.bankbnt1, R.id.bankbnt2, R.id.bankbnt3};

    /**
     * Only tests that need the service set this. In the others it stays null and stopServer skips
     * it.
     */
    private CardChannelServer server;

    /**
     * The server answers msg "1" only for a non-empty userId and a brand key present in
     * channels.json. answersThatDontFillTheSliceLeaveTheRestAtLayoutDefaults switches the brand to
     * 2, and this sets it back to 1 before each test.
     */
    @Before
    public void logIn() {
        UserLoginModel.getInstance().setId("u1");
        UserLoginModel.getInstance().setoBrandId(1);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Idles the main looper until done holds or millis have passed. */
    static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // Each pass checks done and the deadline, runs what has been posted to the main looper so
        // far, then sleeps 20 ms to give the network thread time. On timeout it returns without
        // failing, leaving the verdict to the asserts that follow.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean hasImage(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() != null;
    }

    /**
     * All three slots must have an image, so on an answer with fewer than three channels this
     * never holds and idleUntil runs until its timeout.
     */
    static boolean allIconsLoaded(Activity activity) {
        return hasImage(activity, ICONS[0]) && hasImage(activity, ICONS[1]) && hasImage(activity, ICONS[2]);
    }

    /**
     * Returns brand 1's array from the sample data, the same array the server sends as data for
     * the logged-in brand.
     */
    private static JsonArray sampleChannels() throws Exception {
        return JsonParser.parseString(Files.readString(SAMPLE.resolve("channels.json"))).getAsJsonObject().getAsJsonArray("1");
    }

    /** Serves brand 1 the given channels, each with one icon. */
    private void serve(String channels) throws Exception {
        // A fresh temporary folder per call keeps stubs/data untouched.
        Path folder = Files.createTempDirectory("channels");
        Files.writeString(folder.resolve("channels.json"), "{\"1\": [" + channels + "]}");
        // channel() points every icon at path /1.png, which the server answers from this copied
        // file.
        Files.copy(SAMPLE.resolve("icons/1.png"), folder.resolve("1.png"));
        server = new CardChannelServer(folder);
    }

    /**
     * Builds the JSON by concatenation, so name and description must not contain quotes or
     * backslashes.
     */
    private static String channel(String name, String description) {
        return "{\"name\": \"" + name + "\", \"description\": \"" + description
                + "\", \"imgUrlPath\": \"https://api.cardservice.example/1.png\"}";
    }

    private static Activity launch(Class<? extends Activity> screen) {
        // setup() runs create, start, resume and visible, so whatever the screen starts in those
        // steps is under way before the test waits.
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void eachListShowsItsSliceOfTheUsersChannels() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SampleApplication);
        server = new CardChannelServer(SAMPLE);
        JsonArray channels = sampleChannels();
        for (int screen = 0; screen < 3; screen++) {
            Activity activity = launch(SCREENS.get(screen));
            idleUntil(() -> allIconsLoaded(activity), 10000);
            for (int entry = 0; entry < 3; entry++) {
                // The slot for a given screen and entry reads channel 3·screen+entry. For example,
                // screen 1 (HotMakeCardActivity), slot 2 reads channel 5, so the sample brand 1
                // list needs at least nine channels.
                JsonObject channel = channels.get(3 * screen + entry).getAsJsonObject();
                String description = channel.get("description").getAsString();
                assertEquals(channel.get("name").getAsString(), text(activity, NAMES[entry]));
                // A description longer than 20 characters is expected as its first 20 characters
                // plus "...". Shorter descriptions appear whole.
                assertEquals(description.length() > 20 ? description.substring(0, 20) + "..." : description,
                        text(activity, DESCRIPTIONS[entry]));
                assertTrue(hasImage(activity, ICONS[entry]));
            }
        }
    }

    @Test
    public void bankButtonsOpenTheDetailsOfTheirEntry() throws Exception {
        server = new CardChannelServer(SAMPLE);
        JsonArray channels = sampleChannels();
        for (int screen = 0; screen < 3; screen++) {
            Activity activity = launch(SCREENS.get(screen));
            // Clicks are made only once the last slot's name shows, taken as the sign that the
            // answer has been applied.
            idleUntil(() -> !text(activity, NAMES[2]).isEmpty(), 10000);
            for (int entry = 0; entry < 3; entry++) {
                JsonObject channel = channels.get(3 * screen + entry).getAsJsonObject();
                activity.findViewById(BUTTONS[entry]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity removes the intent it returns, so each click's intent is
                // read before the next click.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(MakecardDetailsActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(channel.get("name").getAsString(), intent.getStringExtra("name"));
                // The ids travel under the short keys sbccId, scId and bankid.
                assertEquals(channel.get("stationBankCardChannelId").getAsString(), intent.getStringExtra("sbccId"));
                assertEquals(channel.get("stationChannelId").getAsString(), intent.getStringExtra("scId"));
                assertEquals(channel.get("bankId").getAsString(), intent.getStringExtra("bankid"));
                // Starts a details screen from the captured intent to check that the name extra
                // lands in R.id.bankname.
                Activity details = Robolectric.buildActivity(MakecardDetailsActivity.class, intent).setup().get();
                assertEquals(channel.get("name").getAsString(), text(details, R.id.bankname));
            }
        }
    }

    @Test
    public void returnClosesEachScreen() {
        // No server runs here, so every screen is expected to close on return whatever its load
        // state. This includes the details screen started without extras.
        for (Class<? extends Activity> screen : List.of(SCREENS.get(0), SCREENS.get(1), SCREENS.get(2), MakecardDetailsActivity.class)) {
            Activity activity = launch(screen);
            activity.findViewById(R.id.returndescend).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noServiceToastsATimeoutWithStatusZeroAndBankButtonsOpenNothing() throws Exception {
        // server stays null here, so nothing listens on port 443 and the post fails to connect.
        // MyOkHttp reports that as onFailure with status 0.
        for (Class<? extends Activity> screen : SCREENS) {
            // Cleared for each screen so the wait below sees this screen's toast, not the previous
            // one's.
            ShadowToast.reset();
            Activity activity = launch(screen);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
            // Expected as the fixed toast text followed by the status code.
            assertEquals("请求超时,请稍后再试！0", ShadowToast.getTextOfLatestToast());
            for (int button : BUTTONS) {
                activity.findViewById(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // With nothing loaded, the bank buttons are expected to start no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void anErrorStatusIsToastedWithItsCode() throws Exception {
        // Writes channels.json as {"1": [not json]}. The server's parse is expected to throw, and
        // handle answers with status 500, which then ends the toast.
        serve("not json");
        launch(SCREENS.get(0));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("请求超时,请稍后再试！500", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void descriptionsLongerThanTwentyCharactersAreCut() throws Exception {
        // Tests the boundary with descriptions of 20 and 21 characters. The first stays whole, the
        // second becomes its first 20 characters plus "...", and the one-character "短" is
        // untouched.
        serve(channel("a", "12345678901234567890") + "," + channel("b", "123456789012345678901") + "," + channel("c", "短"));
        Activity activity = launch(SCREENS.get(0));
        idleUntil(() -> !text(activity, NAMES[2]).isEmpty(), 10000);
        assertEquals("12345678901234567890", text(activity, DESCRIPTIONS[0]));
        assertEquals("12345678901234567890...", text(activity, DESCRIPTIONS[1]));
        assertEquals("短", text(activity, DESCRIPTIONS[2]));
    }

    @Test
    public void answersThatDontFillTheSliceLeaveTheRestAtLayoutDefaults() throws Exception {
        // Two channels for a slice of three: the icons before the missing entry load, nothing else is set.
        serve(channel("a", "x") + "," + channel("b", "y"));
        Activity shortAnswer = launch(SCREENS.get(0));
        idleUntil(() -> hasImage(shortAnswer, ICONS[0]) && hasImage(shortAnswer, ICONS[1]), 10000);
        assertTrue(hasImage(shortAnswer, ICONS[0]) && hasImage(shortAnswer, ICONS[1]));
        // A brand the service doesn't list: msg "0".
        UserLoginModel.getInstance().setoBrandId(2);
        // Brand 2 has no key in the served channels.json, so the server answers {"msg":"0"} with
        // no data.
        Activity notListed = launch(SCREENS.get(0));
        // The condition never holds, so this simply idles the main looper for the full 1.5 s to
        // let the answer arrive.
        idleUntil(() -> false, 1500);
        assertFalse(hasImage(notListed, ICONS[0]));
        for (Activity activity : List.of(shortAnswer, notListed)) {
            assertEquals("", text(activity, NAMES[0]));
            assertEquals("", text(activity, DESCRIPTIONS[0]));
            assertFalse(hasImage(activity, ICONS[2]));
        }
        // Neither a short list nor msg "0" is expected to raise a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
