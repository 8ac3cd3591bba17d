// Stand-in for the FreeWheel SDK's URL request: a GET of a URL with a user agent.
package tv.freewheel.utils;

public class URLRequest {
    public final String url;
    public final String userAgent;

    public URLRequest(String url, String userAgent, int method, String contentType, String body) {
        this.url = url;
        this.userAgent = userAgent;
    }
}
