/*
 * Fetches the latest app version from the server. If its version code is above the installed one,
 * shows a dialog whose update button opens the returned URL with ACTION_VIEW. A failed request
 * does nothing.
 */
package cn.calsaza.uikit.ui.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.resp.AppVersionResp;
import cn.calsaza.uikit.R;

/**
 * Asks the server for the app's latest version and offers to download it when it is newer.
 */
public class UpdateChecker {

    private final Activity mActivity;

    public UpdateChecker(Activity activity) {
        mActivity = activity;
    }

    public void checkForUpdates() {
        new HNClientFactory().getAppVersion(new HNCallback<AppVersionResp, HNError>() {
            @Override
            public void onSuccess(AppVersionResp latest) {
                // Also skips an activity that is closing. For example, installed 41 with latest 42
                // shows the dialog, while latest 41 does not.
                if (mActivity.isFinishing() || latest.getVersionCode() <= installedVersionCode()) {
                    return;
                }
                new AlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getString(R.string.update_found, latest.getVersion()))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.update, (dialog, which) ->
                                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.getUrl()))))
                        .show();
            }

            @Override
            public void onFail(HNError error) {
            }
        });
    }

    private long installedVersionCode() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // No version code can be above Long.MAX_VALUE, so when the package info cannot be read
            // the dialog never shows.
            return Long.MAX_VALUE;
        }
    }
}
