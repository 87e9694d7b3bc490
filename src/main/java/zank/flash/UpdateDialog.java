/*
 * Runnable that UpdateChecker posts to the UI thread to build the update dialog from the split
 * server reply. Field 1 is the title and field 2 the message, and the install button is handled by
 * InstallClickListener. A forced update has no Cancel button and cannot be dismissed with back or
 * an outside tap.
 */
package zank.flash;

import android.app.AlertDialog;

class UpdateDialog implements Runnable {
    final UpdateChecker parent;
    final String[] info;
    final boolean forceUpdate;

    UpdateDialog(UpdateChecker parent, String[] info, boolean forceUpdate) {
        this.parent = parent;
        this.info = info;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        AlertDialog.Builder ab = new AlertDialog.Builder(parent.activity);
        ab.setIcon(R.mipmap.ic_launcher)
                .setTitle(info[1])
                .setMessage(info[2])
                .setPositiveButton(R.string.install, new InstallClickListener(this));
        if (forceUpdate) {
            ab.setCancelable(false);
        } else {
            ab.setNegativeButton("Cancel", null);
        }
        ab.show();
    }
}
