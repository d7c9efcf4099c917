/*
 * Starts OAuth authorization. In the background it fetches a request token for the activity's
 * callback URL and stores it on the activity. On the UI thread it opens the returned authorization
 * URL with an ACTION_VIEW intent under request code 200, or only logs an error if none was
 * obtained.
 */
package com.melneza.magnezio;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import twitter4j.TwitterException;

final class TwitterAuthorizeTask
extends AsyncTask<Void, Void, Object> {
	final TwitterOAuthActivity activity;
 
	TwitterAuthorizeTask(TwitterOAuthActivity activity) {
		this.activity = activity;
	}
	
	private String fetchAuthorizationUrl() {
	    String authorizationURL = null;
	    
	    try {
	    	// Kept on the activity because TwitterAccessTokenTask later needs this request token
	    	// to exchange the verifier.
	    	activity.requestToken = activity.twitter.getOAuthRequestToken(activity.callbackUrl);
	    	authorizationURL = activity.requestToken.getAuthorizationURL();
	    }
	    catch (TwitterException exc) {
	    	exc.printStackTrace();
	    	Log.e("Magnezio.TwitterOAuth", "startAuthorize failed");
	    }
	    return authorizationURL;
	}

	@Override
	protected final Object doInBackground(Void... params) {
		return fetchAuthorizationUrl();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		String authorizationURL = (String)result;
		if (authorizationURL != null) {
			activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationURL)),
					200);
		}
		else {
			Log.e("Magnezio.TwitterOAuth", "onPostExecute failed");
		}
	}
}
