package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime SDK's UniJSCallback: hands a module's result back to JavaScript.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
