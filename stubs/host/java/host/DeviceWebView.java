/*
 * Stand-in for the device's web view under Robolectric, which renders no page and forgets what was posted: it keeps
 * the address of the page that the app loaded or posted, and the posted body, for the start command's screen.
 */
package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    private String page;
    private String posted;

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url != null && !url.startsWith("javascript:")) {
            page = url;
            posted = null;
        }
    }

    @Implementation
    protected void postUrl(String url, byte[] body) {
        loadUrl(url);
        posted = new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The page's address, with " POST body" when it was posted; null before any page. */
    String page() {
        return page == null ? null : posted == null ? page : page + " POST " + posted;
    }
}
