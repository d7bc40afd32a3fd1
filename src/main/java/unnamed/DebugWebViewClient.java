/*
 * WebViewClient that logs resource loads, page starts and page finishes under the tag magnet, and
 * lets the WebView itself load every URL.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class DebugWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false leaves each navigation to the WebView instead of the app.
        return false;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        Log.d("magnet", "onLoadResource:" + url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Log.d("magnet", "onPageFinished:" + url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("magnet", "onPageStarted:" + url);
        // The null check prevents a NullPointerException, and the script only writes ok to the
        // page console.
        if (view != null) {
            view.evaluateJavascript("console.log('ok')", null);
        }
    }
}
