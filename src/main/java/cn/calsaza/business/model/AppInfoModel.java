package cn.calsaza.business.model;

/**
 * What the app knows of itself while it runs.
 */
public class AppInfoModel {

    /**
     * One shared instance whose public fields anyone may change, with no locking.
     */
    public static final AppInfoModel INSTANCE = new AppInfoModel();

    /**
     * Whether a web page has finished loading.
     */
    public boolean isLoadFinish;

    /**
     * The sign-in services' keys, each as JSON; null while unknown.
     */
    public LoginInfo loginInfo;

    /**
     * There are no setters, so only reflection, such as Gson's parsing, fills these fields.
     * Otherwise they stay null.
     */
    public static class LoginInfo {
        private String qq;
        private String wechat;
        private String sina;

        public String getQQ() {
            return qq;
        }

        public String getWechat() {
            return wechat;
        }

        public String getSina() {
            return sina;
        }
    }
}
