/*
 * Robolectric tests of FeedbackActivity's WebView. The first test checks that the activity loads
 * the bundled fb/index.html with a query string and JavaScript enabled, that the page posts
 * through window.feedback, and that a submit event through that bridge finishes the activity
 * without starting another. The second test drives the WebChromeClient's two file-chooser entry
 * points, answers each request through the activity's result path, and checks what reaches the
 * page's callback, including null on cancel. Received records the last value and the call count,
 * so a test can tell a null answer from no answer.
 */
package com.velvitra.app.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.camera.funny.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Records what a chooser callback receives; calls separates a callback invoked with null from
     * one never invoked, which value alone cannot.
     */
    private static class Received<T> implements ValueCallback<T> {
        T value;
        int calls;

        @Override
        public void onReceiveValue(T value) {
            this.value = value;
            calls++;
        }
    }

    @Test
    public void loadsTheBundledPageAndAnswersItsEvents() throws Exception {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView shadowWebView = shadowOf(webView);

        String url = shadowWebView.getLastLoadedUrl();
        assertTrue(url.startsWith("file:///android_asset/fb/index.html?"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The page is bundled and posts its form through the bridge the activity exposes.
        InputStream page = activity.getAssets().open("fb/index.html");
        // The \A delimiter makes next() return the whole stream as one token, so the asset is read
        // in one go.
        String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
        page.close();
        assertTrue(html.contains("window.feedback.postEvent('submit'"));
        // Fetched by the same name the page's script uses, so calling postEvent below does what
        // the page's submit would.
        JsInterface bridge = (JsInterface) shadowWebView.getJavascriptInterface("feedback");

        bridge.postEvent("submit", "{\"content\":\"hi\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A submit must open no other screen and must close this one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenImagesReachThePageAndACancelAnswersNull() throws Exception {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        ShadowActivity shadowActivity = shadowOf(activity);

        Received<Uri[]> multi = new Received<>();
        // Must return true, meaning the activity has taken the callback and will answer it; a null
        // FileChooserParams is accepted.
        assertTrue(client.onShowFileChooser(webView, multi, null));
        ShadowActivity.IntentForResult request = shadowActivity.getNextStartedActivityForResult();
        assertEquals(10000, request.requestCode);
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // receiveResult routes the result back through the activity; the single data URI must
        // reach the callback as a one-element array.
        shadowActivity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, multi.value);

        // The older WebView form gets the picked file as a file: URI.
        File file = new File(activity.getFilesDir(), "shot.jpg");
        file.createNewFile();
        Received<Uri> single = new Received<>();
        // This form answers with one Uri rather than an array, and the picked file's file: URI
        // must come back unchanged.
        client.openFileChooser(single, "image/*", "");
        request = shadowActivity.getNextStartedActivityForResult();
        shadowActivity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Uri.fromFile(file), single.value);

        Received<Uri[]> cancelled = new Received<>();
        client.onShowFileChooser(webView, cancelled, null);
        request = shadowActivity.getNextStartedActivityForResult();
        shadowActivity.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // On RESULT_CANCELED with no data, the callback must still be invoked exactly once, and
        // with null.
        assertEquals(1, cancelled.calls);
        assertNull(cancelled.value);
    }
}
