/*
 * Checks that Velbetor_UI, given a 0x0 source size, uses a 1280x1920 design size in portrait and
 * swaps it to 1920x1280 in landscape.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VelbetorUITest {

    @Test
    public void withoutASourceSizeTheDesignSizeFollowsTheScreensOrientation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Velbetor_UI portrait = new Velbetor_UI(activity, activity, 0, 0);
        assertEquals(1280, portrait.SOURCE_IMAGE_WIDTH);
        assertEquals(1920, portrait.SOURCE_IMAGE_HEIGHT);

        // "+land" adds the landscape qualifier to the running configuration, so the next
        // constructor sees landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Velbetor_UI landscape = new Velbetor_UI(activity, activity, 0, 0);
        assertEquals(1920, landscape.SOURCE_IMAGE_WIDTH);
        assertEquals(1280, landscape.SOURCE_IMAGE_HEIGHT);
    }
}
