/*
 * Launches one make-card screen under Robolectric against a CardChannelServer on a data folder,
 * then prints each of the three slots' name, description and icon state, and the latest toast.
 * System properties choose the folder, user, brand and screen.
 */
package bravovik.keystore;

import static bravovik.keystore.MakeCardTest.DESCRIPTIONS;
import static bravovik.keystore.MakeCardTest.ICONS;
import static bravovik.keystore.MakeCardTest.NAMES;
import static bravovik.keystore.MakeCardTest.hasImage;
import static bravovik.keystore.MakeCardTest.text;

import android.app.Activity;

import bravovik.keystore.DataBase.DataModel.InterFace.UserLoginModel;

import cardservice.CardChannelServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the screen named by -Dscreen as Android would, with the user of -Duser
 * and -Dbrand logged in, against the card channel service stand-in on the folder -Ddata, and this
 * prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The defaults are folder stubs/data, user u1, brand 1 and screen HighMakeCardActivity,
        // the same setup that MakeCardTest uses.
        CardChannelServer server = new CardChannelServer(Paths.get(System.getProperty("data", "stubs/data")));
        UserLoginModel.getInstance().setId(System.getProperty("user", "u1"));
        // The brand must be an integer, or parseInt throws before any screen starts.
        UserLoginModel.getInstance().setoBrandId(Integer.parseInt(System.getProperty("brand", "1")));
        String screen = System.getProperty("screen", "HighMakeCardActivity");
        // The screen name is resolved inside the MakeCard package. A name with no matching class
        // throws ClassNotFoundException.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName("bravovik.keystore.UIActivity.MakeCard." + screen)).setup().get();
        // Stops waiting at the first toast or once all three icons have loaded. After 5 s it
        // prints whatever the screen shows by then.
        MakeCardTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || MakeCardTest.allIconsLoaded(activity), 5000);
        System.out.println(screen + ":");
        for (int entry = 0; entry < 3; entry++) {
            System.out.println("  " + text(activity, NAMES[entry]) + " | " + text(activity, DESCRIPTIONS[entry])
                    + " | icon: " + (hasImage(activity, ICONS[entry]) ? "image" : "none"));
        }
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }
}
