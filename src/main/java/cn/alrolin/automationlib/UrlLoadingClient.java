/*
 * Keeps the app's own asset pages inside the WebView and hands every other link to an outside app
 * through ACTION_VIEW. shouldOverrideUrlLoading always returns true, so the WebView never loads a
 * non-asset URL itself.
 */
package cn.alrolin.automationlib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlLoadingClient extends WebViewClient {

  private static final String ASSET_PATH_PREFIX = "/android_asset/";

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    Uri uri = request.getUrl();
    if (isAppAsset(uri)) {
      view.loadUrl(uri.toString());
    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // If no app can open the link, the error is logged and the link dropped.
      try {
        view.getContext().startActivity(intent);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  private static boolean isAppAsset(Uri uri) {
    if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
      return false;
    }
    String path = uri.getPath();
    return path != null && path.startsWith(ASSET_PATH_PREFIX)
        && !uri.getPathSegments().contains("..");
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
  }
}
