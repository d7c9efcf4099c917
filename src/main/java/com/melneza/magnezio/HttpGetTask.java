/*
 * AsyncTask wrapper around HttpFetcher.httpGet: the URL and user agent come from the constructor
 * and the encoding from the first execute argument.
 */
package com.melneza.magnezio;

import android.os.AsyncTask;

final class HttpGetTask extends AsyncTask<String, String, String> {
    final HttpFetcher owner;
    String url;
    String userAgent;
    String result;

    public HttpGetTask(HttpFetcher aOwner, String aUrl, String aUserAgent) {
        owner = aOwner;
        url = aUrl;
        userAgent = aUserAgent;
    }

    @Override
    protected final String doInBackground(String... params) {
        // params[0] is the encoding, so execute must be given at least one argument.
        return HttpFetcher.httpGet(url, userAgent, params[0]);
    }

    @Override
    protected final void onProgressUpdate(String... values) {
    }

    @Override
    protected final void onPostExecute(String value) {
        result = value;
    }
}
