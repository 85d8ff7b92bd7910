package cn.calsaza.business.model;

import cn.calsaza.uiplatform.webview.CallBackFunction;

/**
 * An image a page asks to save (a URL or base64 data), with the page's callback.
 */
public class ImageDataModel {

    private String imageData;
    /**
     * Being transient, it is neither read from nor written to the JSON. The saveImage handler sets
     * it after parsing.
     */
    private transient CallBackFunction function;

    public String getImageData() {
        return imageData;
    }

    public CallBackFunction getFunction() {
        return function;
    }

    public void setFunction(CallBackFunction function) {
        this.function = function;
    }
}
