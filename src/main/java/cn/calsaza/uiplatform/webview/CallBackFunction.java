package cn.calsaza.uiplatform.webview;

/**
 * Hands an answer back across the JS bridge.
 */
public interface CallBackFunction {

    /**
     * The answer goes back as one string, so any structure must be encoded in it.
     */
    void onCallBack(String data);
}
