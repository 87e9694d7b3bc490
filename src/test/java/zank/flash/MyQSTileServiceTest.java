/*
 * Checks the quick-settings tile. Listening resets the tile to inactive, and a tap marks it active
 * and opens MainActivity in a new task. MainActivity built from that intent then starts
 * FlashlightService and moves its task to the back.
 */
package zank.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.service.quicksettings.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyQSTileServiceTest {

    @Test
    public void tapMakesTileActiveAndStartsLightWindowFromMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric plays the system: it hands the tile over and calls the service as it binds it.
        MyQSTileService service = Robolectric.buildService(MyQSTileService.class).create().get();
        Tile tile = service.getQsTile();

        // The tile is set active first, so the reset to inactive can actually be observed.
        tile.setState(Tile.STATE_ACTIVE);
        service.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());

        service.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The activity is built from the exact intent the tile sent, so whatever that intent
        // carries reaches onCreate.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals(FlashlightService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
