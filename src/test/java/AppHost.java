// The start: runs the app in Robolectric, its host here. Builds Main with the manifest's application,
// prints the log to the console (robolectric.logging=stdout), then pauses, stops and destroys it.
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbevel.landgrabbers.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() {
        ActivityController<Main> app = Robolectric.buildActivity(Main.class).create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        app.pause().stop().destroy();
    }
}
