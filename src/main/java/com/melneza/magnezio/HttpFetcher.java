/*
 * Performs blocking HTTP GET requests and returns the body decoded with a given charset, or null.
 * httpGet does the request on the calling thread; fetchAndWait runs it in an HttpGetTask and
 * blocks until that task finishes.
 */
package com.melneza.magnezio;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public final class HttpFetcher {
    private boolean busy = false;

    public HttpFetcher() {

    }

    public static String httpGet(String url, String userAgent, String encoding) {
        String retText = null;
        // A fresh client is made per call; the finally block shuts its connection manager down on
        // every exit path, including the early returns.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse aResponse = httpClient.execute(httpGet);
            int status = aResponse.getStatusLine().getStatusCode();
            // Any status other than 200, such as 404, yields null without reading the body.
            if (HttpStatus.SC_OK != status) {
                return null;
            }
            try {
                ByteArrayOutputStream baOutStream = new ByteArrayOutputStream();
                aResponse.getEntity().writeTo(baOutStream);
                // An unknown encoding name or a read failure leaves retText null.
                retText = new String(baOutStream.toByteArray(), encoding);
            }
            catch (Exception ignored) { }
        }
        catch (Exception e) {
            e.toString();
            return null;
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }

        return retText;
    }

    public final String fetchAndWait(String url, String userAgent, String encoding) {
        HttpGetTask aGetTask = new HttpGetTask(this, url, userAgent);
        aGetTask.execute(encoding);

        String response = null;
        try {
            // get() waits for doInBackground's result; interruption or a task failure is swallowed
            // and null is returned.
            response = aGetTask.get();
        }
        catch (Exception ignored) {}

        return response;
    }
}
