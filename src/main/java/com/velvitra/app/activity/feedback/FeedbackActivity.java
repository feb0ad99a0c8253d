/*
 * Hosts a local feedback page in a WebView and lets that page pick an image from the device. Each
 * file-chooser entry point of the chrome client stores the WebView's callback and opens a system
 * chooser for images. onActivityResult then answers the stored callback, preferring the multi-file
 * one, and clears it. Any event the page sends through the JavaScript bridge closes the screen,
 * and onDestroy tears the WebView down.
 */
package com.velvitra.app.activity.feedback;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.camera.funny.face.R;
import com.velvitra.app.activity.BaseActivity;
import com.velvitra.utils.AppUtils;

import java.io.File;

public class FeedbackActivity extends BaseActivity implements JsInterface.JsListener {

  private WebView webView;
  private Intent chooserIntent;
  private ValueCallback<Uri> filePathCallback;
  private ValueCallback<Uri[]> multiFilePathCallback;
  private JsInterface jsBridge;

  /**
   * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity context, such as an application
   * context.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, FeedbackActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);

    setupWebView();
  }

  private void setupWebView() {
    webView = (WebView) findViewById(R.id.webView);
    // Strips three named JavaScript interfaces from the WebView before JsInterface.create attaches
    // its bridge.
    webView.removeJavascriptInterface("searchBoxJavaBridge_");
    webView.removeJavascriptInterface("accessibility");
    webView.removeJavascriptInterface("accessibilityTraversal");
    jsBridge = JsInterface.create(webView, 0, this);
    jsBridge.loadUrl("file:///android_asset/fb/index.html?m=Client&a=postView&appid=YOUR_APP_ID");
    webView.setWebChromeClient(chromeClient);

    findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * The openFileChooser overloads serve older WebView versions and fill the single-Uri callback;
   * onShowFileChooser serves newer ones and fills the array callback. Returning true tells the
   * WebView that the callback will be answered later.
   */
  private WebChromeClient chromeClient = new WebChromeClient() {
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
      filePathCallback = valueCallback;
      launchFileChooser();
    }

    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
      filePathCallback = valueCallback;
      launchFileChooser();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
      filePathCallback = valueCallback;
      launchFileChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      multiFilePathCallback = filePathCallback;
      launchFileChooser();
      return true;
    }
  };

  /**
   * Request code 10000 is the code that onActivityResult and handleMultiFileResult match. The
   * chooser intent is kept in a field so the result can later be resolved to a file path.
   */
  private void launchFileChooser() {
    Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
    pickIntent.setType("image/*");
    chooserIntent = Intent.createChooser(pickIntent, "Image Chooser");
    startActivityForResult(chooserIntent, 10000);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // A cancelled or failed pick answers any waiting callback with null, which the WebView reads
    // as no file chosen.
    if (resultCode != RESULT_OK) {
      if (filePathCallback != null) {
        filePathCallback.onReceiveValue(null);
      }

      if (multiFilePathCallback != null) {
        multiFilePathCallback.onReceiveValue(null);
      }
      return;
    }

    if (requestCode == 10000) {
      if (filePathCallback != null || multiFilePathCallback != null) {
        if (intent != null && resultCode == RESULT_OK) {
          intent.getData();
        }

        // The array callback wins when both are set; the single callback gets a file Uri built
        // from the path that AppUtils resolves from the result.
        if (multiFilePathCallback != null) {
          handleMultiFileResult(requestCode, resultCode, intent);
        } else if (filePathCallback != null) {
          String path = AppUtils.getPathFromIntent(FeedbackActivity.this, chooserIntent, intent);
          Uri uri = Uri.fromFile(new File(path));
          filePathCallback.onReceiveValue(uri);
          filePathCallback = null;
        }
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void handleMultiFileResult(int requestCode, int resultCode, Intent intent) {
    Uri[] results = null;
    if (requestCode == 10000) {
      if (null == multiFilePathCallback) return;

      if (resultCode == RESULT_OK && intent != null) {

        String dataString = intent.getDataString();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            results[i] = item.getUri();
          }
        }
        // A single picked file replaces any clip data results
        if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
      }
      multiFilePathCallback.onReceiveValue(results);
      multiFilePathCallback = null;
    }
  }

  @Override
  public void onJsEvent(String method, String message) {
    // Any event from the page (close, or a sent form) ends this screen, whatever the message.
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches child views, drops the tag and history, then destroys the WebView and nulls the
    // field, so the null check stops a second teardown.
    if (webView != null){
      webView.removeAllViews();
      webView.setTag(null);
      webView.clearHistory();
      webView.destroy();
      webView = null;
    }
  }

}
