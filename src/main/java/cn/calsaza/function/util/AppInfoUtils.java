/*
 * Builds a new configuration from string resources on each call, with nothing cached, so the
 * result follows the resources of the given context.
 */
package cn.calsaza.function.util;

import android.content.Context;

import cn.calsaza.business.model.AppConfigModel;
import cn.calsaza.uikit.R;

public class AppInfoUtils {

    /**
     * The app's configuration, from its settings.
     */
    public static AppConfigModel getAppConfigs(Context context) {
        return new AppConfigModel(context.getString(R.string.current_map_type), context.getString(R.string.user_index));
    }
}
