/*
 * Handles the install button of the update dialog. It opens the link held at index 3 of the server
 * reply in UpdateDialog.info. When the update is forced, it also closes the main activity, so the
 * app cannot be used further.
 */
package zank.flash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallClickListener implements DialogInterface.OnClickListener {

    final UpdateDialog parent;
    InstallClickListener(UpdateDialog parent){
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.parent.activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(parent.info[3]))
        );
        if (parent.forceUpdate) {
            parent.parent.activity.finish();
        }
    }
}
