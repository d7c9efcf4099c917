package com.melneza.magnezio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in to Twitter: gets a request token and opens its authorization page in the browser; when
 * the browser comes back to the callback URL with the verifier, gets the access token. The result
 * is broadcast with the action the starter asked for.
 */
public final class TwitterOAuthActivity extends Activity {
	/**
	 * The browser returns to this URL, and onNewIntent only takes a verifier from data that starts
	 * with it.
	 */
	static final String CALLBACK_URL = "magnezio://twitter-oauth";

	Twitter twitter;
	RequestToken requestToken;
	String callbackUrl = CALLBACK_URL;
	private String action;

	/**
	 * A client with the application's keys and, once signed in, the stored access token.
	 */
	static Twitter createTwitter(Context context) {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TwitterTokenStore.keyA, TwitterTokenStore.keyB);
		AccessToken token = TwitterTokenStore.loadAccessToken(context);
		// Without a stored token, the client carries only the application keys, which is what the
		// request-token step uses.
		if (token != null) {
			twitter.setOAuthAccessToken(token);
		}
		return twitter;
	}

	static void sendResultBroadcast(boolean success, Activity activity, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("com.melneza.magnezio.TWITTER_OAUTH_EXTRA_RESULT", success);
		activity.sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starter's action is reused as the action of the result broadcast.
		action = getIntent().getStringExtra("com.melneza.magnezio.TWITTER_OAUTH_EXTRA_ACTION");
		twitter = createTwitter(this);
		new TwitterAuthorizeTask(this).execute();
	}

	/**
	 * The browser comes back here through the callback URL.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Data that is missing or does not start with the callback URL yields no verifier and
		// counts as a failure.
		String verifier = (uri != null && uri.toString().startsWith(callbackUrl))
				? uri.getQueryParameter("oauth_verifier") : null;
		// The access-token step needs both the verifier and the request token from the first step.
		if (verifier != null && requestToken != null) {
			new TwitterAccessTokenTask(this, this).execute(verifier);
		} else {
			finishWithResult(false);
		}
	}

	void finishWithResult(boolean success) {
		// The broadcast goes out first, then the result is set and the activity finishes.
		sendResultBroadcast(success, this, action);
		setResult(success ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
