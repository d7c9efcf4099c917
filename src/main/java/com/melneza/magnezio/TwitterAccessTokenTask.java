/*
 * Finishes the OAuth flow off the UI thread by exchanging the verifier string passed to execute(),
 * together with the activity's request token, for an access token. Back on the UI thread, it
 * stores a received token through TwitterTokenStore and reports success or failure to the OAuth
 * activity through finishWithResult.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

final class TwitterAccessTokenTask
extends AsyncTask<String, Void, Object> {
	final TwitterOAuthActivity activity;
	private final Activity hostActivity;
	
	TwitterAccessTokenTask(TwitterOAuthActivity activity, Activity hostActivity) {
		this.activity = activity;
		this.hostActivity = hostActivity;
	}
	
	private AccessToken fetchAccessToken(String... authorizationCode) {
    	AccessToken accessToken = null;
		try {
			Twitter twitter = activity.twitter;
			
			// Needs TwitterAuthorizeTask to have set activity.requestToken first. A
			// TwitterException leaves the token null, which onPostExecute reports as a failure.
			accessToken = twitter.getOAuthAccessToken(activity.requestToken,
						authorizationCode[0]); 
		} catch (TwitterException exc) {
			exc.printStackTrace();
		}
    	
    	return accessToken;
	}

	@Override
	protected final Object doInBackground(String... params) {
		return fetchAccessToken(params);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		boolean success = false;
		AccessToken token = (AccessToken)result;
		if (token != null)
			success = true;
		
		if (success) {
			TwitterTokenStore.saveAccessToken(hostActivity, token);
		}
		else {
			Log.e("Magnezio.TwitterOAuth", "TwitterOAuthActivity.onPostExecute: failed");
		}
		activity.finishWithResult(success);
	}
}
