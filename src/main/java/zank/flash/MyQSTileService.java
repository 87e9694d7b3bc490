/*
 * Quick Settings tile that starts the flashlight. A tap marks the tile active, sets
 * MyApp.startOnResume and opens MainActivity in a new task, and MainActivity's onResume then calls
 * start. Whenever the panel starts listening, the tile is reset to inactive, and any failure there
 * is only logged.
 */
package zank.flash;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public class MyQSTileService extends TileService {
    @Override
    public void onClick() {
        super.onClick();
        getQsTile().setState(Tile.STATE_ACTIVE);
        getQsTile().updateTile();

        ((MyApp) getApplication()).startOnResume = true;
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        try {
            getQsTile().setState(Tile.STATE_INACTIVE);
            getQsTile().updateTile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
