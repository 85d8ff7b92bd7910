package cn.calsaza.uiplatform.webview;

/**
 * Handles a call of the page's JS by its name; function answers it.
 */
public interface BridgeHandler {

    /**
     * data is the call's data as text, or null when it had none.
     */
    void handler(String data, CallBackFunction function);
}
