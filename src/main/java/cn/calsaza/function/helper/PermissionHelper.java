package cn.calsaza.function.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.calsaza.uikit.R;

public class PermissionHelper {

    /**
     * Says why the permission is needed and offers the app's settings page, where it can be
     * granted.
     */
    public static void showPermissionDialog(Activity activity, String hint) {
        // A missing or finishing activity cannot host a dialog, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Cancel only closes the dialog. The positive button opens the system details page for
        // this app, addressed by a package: URI built from its package name.
        new AlertDialog.Builder(activity)
                .setMessage(hint)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }
}
