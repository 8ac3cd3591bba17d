// Stand-in for the FreeWheel SDK's URL loader: loads a request over HTTP on a worker thread and
// dispatches, on that thread, completion with the body or an error with the reason, both under
// "message".
package tv.freewheel.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import tv.freewheel.utils.events.Event;
import tv.freewheel.utils.events.EventDispatcher;

public class URLLoader extends EventDispatcher {
    public static final String LOAD_COMPLETE = "URLLoader.Load.Complete";
    public static final String LOAD_ERROR = "URLLoader.Load.Error";

    public void load(final URLRequest request, final double timeoutSeconds) {
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, Object> data = new HashMap<String, Object>();
                try {
                    data.put("message", fetch(request, timeoutSeconds));
                    dispatchEvent(new Event(LOAD_COMPLETE, data));
                } catch (IOException e) {
                    data.put("message", e.toString());
                    dispatchEvent(new Event(LOAD_ERROR, data));
                }
            }
        }, "URLLoader").start();
    }

    private static String fetch(URLRequest request, double timeoutSeconds) throws IOException {
        if (request == null) {
            throw new IOException("No request");
        }
        if (timeoutSeconds <= 0) {
            throw new IOException("Timed out before loading " + request.url);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            int timeoutMillis = (int) Math.ceil(timeoutSeconds * 1000);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestProperty("User-Agent", request.userAgent);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString(StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
