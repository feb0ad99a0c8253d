package com.velvitra.app.activity.feedback;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Bridge between the bundled feedback page and the app. The page calls
 * window.feedback.postEvent(method, message); the call reaches the listener on the main thread.
 */
public class JsInterface {

    private static final String NAME = "feedback";

    private WebView webView;
    private JsListener listener;

    private JsInterface(WebView webView, JsListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * Turns on JavaScript, sets the given cache mode and exposes the bridge to the page.
     */
    public static JsInterface create(WebView webView, int cacheMode, JsListener listener) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(cacheMode);
        JsInterface bridge = new JsInterface(webView, listener);
        webView.addJavascriptInterface(bridge, NAME);
        return bridge;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public void postEvent(final String method, final String message) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onJsEvent(method, message);
                }
            }
        });
    }

    public interface JsListener {

        void onJsEvent(String method, String message);
    }
}
