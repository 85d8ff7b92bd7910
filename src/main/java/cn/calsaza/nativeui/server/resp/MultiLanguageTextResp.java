package cn.calsaza.nativeui.server.resp;

/**
 * The language texts the web page hands over; siteConfig holds the native screens' texts.
 */
public class MultiLanguageTextResp {

    /**
     * Null when the texts that were handed over carry no siteConfig.
     */
    private TextSiteConfigResp siteConfig;

    public TextSiteConfigResp getSiteConfig() {
        return siteConfig;
    }
}
