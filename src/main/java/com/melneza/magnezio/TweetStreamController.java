/*
 * Connects a Twitter hashtag stream to an HTML overlay page shown during video playback.
 * startStream loads the hashtag and user lists from XML files, opens the page and creates the
 * single controller held in instance. That controller's TweetListener passes each status through
 * filterStatus, and shouldShowTweet decides by the blacklist, the user's own account, friends,
 * followers, whitelist, retweets, blacklisted tags and per-interval rate statistics. Accepted
 * tweets, video state, captions and metadata reach the page as javascript: URLs that call page
 * functions. Lists and statistics are static and shared, and stopStream shuts the stream and
 * clears instance.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.CheckBox;

import com.melneza.xml.XmlUtils;

import java.io.File;
import java.util.Date;

import twitter4j.FilterQuery;
import twitter4j.HashtagEntity;
import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TweetStreamController {
	/**
	 * The running controller, set by startStream and cleared by stopStream. While it is non-null,
	 * startStream creates no second stream; while it is null, the static page notifications do
	 * nothing.
	 */
	static TweetStreamController instance;
	
	/**
	 * May be null; every page call checks it first.
	 */
	PlayerCallback overlay;
	Activity activity;
	TwitterStream twitterStream;
	TweetStats stats;
	
	private TweetStreamController(PlayerCallback overlay){
		this.overlay = overlay;
	}
	
	static String[] trackTags=null;
	static String[] defaultTags={"#nhk24","#nhk_NEWSWEB","#nhk","#etv","#nhk_etv","#nhk2","#fujitv","#tvasahi","#tbs","#tvtokyo","#NTV","#tvnihon"};
	static String[] blacklistUsers=new String[0];
	static String[] blacklistTags=new String[0];
	static String[] whitelistUsers=new String[0];
	/**
	 * Filled lazily on the first filtered tweet. Null means not fetched yet or the fetch failed,
	 * and shouldShowTweet then retries on the next tweet.
	 */
	static String[] friendNames=null;
	static String[] followerNames=null;
	
	// 大量配信を抑制する
	// 平均ツイート数(/分)がこの値を越えた場合に表示をやめる
	static float rateThreshold=15.0f;
	// 統計の集計間隔(ms)
	static long statIntervalMs=15000;
	// 現在の区間の表示率がこの値を下回る場合は表示しない
	static float minShownRatio=0.5f;
	
	// RTは表示しない
	static boolean allowRetweets=false;
	
	// 統計情報
	// 平均ツイート数(/分)
	static float tweetsPerMinute=0.0f;
	/**
	 * Per-minute rates of all tweets and of shown tweets in the last completed interval.
	 * shouldShowTweet computes them when the interval index advances, and they only gate tweets
	 * from users in none of the lists.
	 */
	static float lastIntervalAverage=0.0f;
	static float lastIntervalShownAverage=0.0f;
	static long statStartTime=0;
	static long totalTweets=0;
	static long lastIntervalStart=0;
	static long intervalCount=0;
	static long intervalShown=0;
	static long lastIntervalIndex=0;
	
	/**
	 * Scales one interval's count to a per-minute rate. With the 15000 ms interval the factor is
	 * 60000 / 15000 = 4, so 5 tweets give 20 per minute.
	 */
	private static float perMinuteRate(float countInInterval) {
		return (60.0f*1000.0f/statIntervalMs)*countInInterval;
	}
	
	static String htmlDir="html";
	final static String hashtagsFile=htmlDir+"/hashtags.xml";
	final static String blacklistFile=htmlDir+"/blacklist.xml";
	final static String blacktagsFile=htmlDir+"/blacktags.xml";
	final static String whitelistFile=htmlDir+"/whitelist.xml";
	static String overlayPath=htmlDir+"/overlay.html";
	
	public static String getHtmlDir() {
		return htmlDir;
	}
	
	/**
	 * Returns null unless at least one character lies in the hiragana, katakana, half/full-width
	 * forms, CJK ideograph or CJK symbol blocks. CRLF is replaced before lone CR and LF, so a
	 * Windows line break becomes one space, not two. The ideographic space also becomes an ASCII
	 * space.
	 */
	static String normalizeJapaneseText(String inputText){
		boolean needNormalize=false;
		for(int i=0;i<inputText.length();++i){
			Character.UnicodeBlock block = Character.UnicodeBlock.of( inputText.charAt(i) );
			if ( Character.UnicodeBlock.HIRAGANA.equals(block) ||
				Character.UnicodeBlock.KATAKANA.equals(block) ||
				Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS.equals(block) ||
				Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block) || 
				Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION.equals(block))
			{
				needNormalize=true;
				break;
			}
		}
		if(!needNormalize)
			return null;
		String normalizedText = inputText
			// 改行を半角スペースで置き換える
				.replace("\r\n"," ").replace("\r"," ").replace("\n"," ").replace("　", " ");
		return normalizedText.length()==0?null:normalizedText;
	}
	
	/**
	 * Builds the XML text the save methods write, skipping null and empty items. For example,
	 * items a and an empty string give the root element holding a single item element with a. A
	 * null array gives only the root's opening and closing tags.
	 */
	private static String buildXml(String [] listItems, String listName, String itemName){
		String xmlSource="<"+listName+">\n";
		if(null!=listItems){
			for(String item:listItems){
				if(item==null || item.length()<=0)
					continue;
				xmlSource+="<"+itemName+">"+item+"</"+itemName+">\n";
			}
		}
		xmlSource+="</"+listName+">\n";
		return xmlSource;
	}
	
	/**
	 * 0 means playback started and -1 means stopped. Any other value is the current position in
	 * milliseconds, passed to the page.
	 */
	public static void notifyVideoState(long positionMs) {
		if(0==positionMs){
			if(instance!=null && instance.overlay!=null){
				instance.runJavascript("onVideoStarted()");
			}
		}else if(-1==positionMs){
			if(instance!=null && instance.overlay!=null){
				instance.runJavascript("onVideoStopped()");
			}
		}else{
			if(instance!=null && instance.overlay!=null){
				instance.runJavascript("onVideoCurrentPosition("+positionMs+")");
			}
		}
	}
	public static void clearBlacklist(Activity activity) {
		blacklistUsers = new String[0];
		saveBlacklist(activity);
	}

	/**
	 * A name already present returns early without saving. Otherwise the array is copied into one
	 * a slot longer, the name is appended, and the whole list is rewritten to blacklist.xml.
	 */
	public static void addToBlacklist(Activity activity, String screenName) {
		if (null != blacklistUsers) {
			for (String bName : blacklistUsers) {
				if (bName.equals(screenName)) {
					return;
				}
			}
			String[] newArray = new String[blacklistUsers.length + 1];
			for (int i = 0; i < blacklistUsers.length; ++i) {
				newArray[i] = blacklistUsers[i];
			}
			newArray[blacklistUsers.length] = screenName;
			blacklistUsers = newArray;
		} else {
			blacklistUsers = new String[1];
			blacklistUsers[0] = screenName;
		}
		saveBlacklist(activity);
	}

	/**
	 * Paths starting with / or containing : are used as given; others are resolved by
	 * MagnezioConfig under external storage. If the file is missing, a failed OAuth result is
	 * broadcast and nothing starts. With a null overlay, the page and list loading are skipped.
	 */
	public static void startStream(Activity activity, PlayerCallback overlay){
		if (overlay != null) {
			String fullPath;
			if(overlayPath.startsWith("/") || overlayPath.contains(":"))
				fullPath=overlayPath;
			else
				fullPath=MagnezioConfig.getExternalStoragePath(activity, overlayPath);
			File overlayFile = new File(fullPath);
			if(!overlayFile.isFile()){
				Log.e("Magnezio", "Can't find overlay: "+fullPath);
				// キャンセルで返す
				TwitterOAuthActivity.sendResultBroadcast(false, activity, "com.melneza.magnezio.TwitterStreamer.TwitterOAuth_ACTION");
				return;
			}
			StringBuilder overlayUrl=new StringBuilder();
			overlayUrl=overlayUrl.append("file://").append(fullPath);
			String urlString = overlayUrl.toString();
			loadLists(activity);
			overlay.onPlayStarted();
			overlay.loadUrlOnUiThread(urlString);
		}
		// A second call while instance is set reloads the page and lists but keeps the running
		// stream.
		if(instance==null){
			TweetStreamController controller=new TweetStreamController(overlay);
			instance=controller;
			controller.activity = activity;
			controller.stats = new TweetStats();
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(TwitterTokenStore.keyA)
				.setOAuthConsumerSecret(TwitterTokenStore.keyB)
				.setOAuthAccessToken(TwitterTokenStore.token)
				.setOAuthAccessTokenSecret(TwitterTokenStore.tokenSecret);
			Configuration conf = cb.build();
			controller.twitterStream = new TwitterStreamFactory(conf).getInstance();
			// StatusListener実装
			TweetListener twtListener=new TweetListener(controller);
			controller.twitterStream.addListener(twtListener);
			// ハッシュタグ検索
			try{
				// Both the filter query and the user stream get trackTags. An exception is only
				// printed, and the statistics period starts anyway.
				FilterQuery fq = new FilterQuery();
				fq.track(trackTags);
				controller.twitterStream.filter(fq);
				controller.twitterStream.user(trackTags);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startStatsInterval();
		}
	}

	public static void addToBlacklistTags(Activity activity, String hashTag) {
		if (null != blacklistTags) {
			for (String btag : blacklistTags) {
				if (btag.equals(hashTag)) {
					return;
				}
			}
			String[] newArray = new String[blacklistTags.length + 1];
			for (int i = 0; i < blacklistTags.length; ++i) {
				newArray[i] = blacklistTags[i];
			}
			newArray[blacklistTags.length] = hashTag;
			blacklistTags = newArray;
		} else {
			blacklistTags = new String[1];
			blacklistTags[0] = hashTag;
		}
		saveBlacklistTags(activity);
	}

	public static void stopStream(PlayerCallback overlay){
		if(instance!=null){
			TweetStreamController instance_ = instance;
			// Zeroes totals and statStartTime, so a later stream begins a fresh statistics period.
			resetStats();
			if(instance_.twitterStream!=null){
				instance_.twitterStream.shutdown();
				instance_.twitterStream=null;
			}
			if(instance_.overlay!=null)
				instance_.overlay.loadUrlOnUiThread("about:blank");
			instance=null;
		}
		if (overlay != null) {
			overlay.onPlayStopped();
		}
	}

	/**
	 * Every string field goes through escapeJsString before the literal is passed to onMetaData in
	 * the page.
	 */
	public static void sendMetaData(String tsName, String eventName, int startTime, int duration, String text){
		if (instance != null) {
			TweetStreamController instance_ = instance;
			String javascript = "{'tsName':'" + TweetListener.escapeJsString(tsName) + "', 'eventName':'"
					+ TweetListener.escapeJsString(eventName) + "', 'startTime':" + startTime + ", 'duration':"
					+ duration + ", 'text':'" + TweetListener.escapeJsString(text) + "'}";
			if(instance_.overlay!=null){
				instance_.runJavascript("onMetaData(" + javascript + ")");
			}
		}
	}

	public static void setAllowRetweets(boolean allowRetweets) {
		TweetStreamController.allowRetweets = allowRetweets;
	}

	/**
	 * Fetches the first page of friend IDs (cursor -1) and looks the users up for their screen
	 * names. A Twitter error or a null response gives null.
	 */
	private static String[] fetchFriendNames(Twitter twitter){
		try {
			IDs friendIds = twitter.getFriendsIDs(-1L);
			if(friendIds!=null){
				ResponseList<User> friends = twitter.lookupUsers(friendIds.getIDs());
				if(friends!=null){
					String[] friendNames=new String[friends.size()];
					int i=0;
					for(User u:friends){
						friendNames[i++]=u.getScreenName();
					}
					return friendNames;
				}
			}
		} catch (TwitterException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	public static void loadOverlayPath() {
		overlayPath=MagnezioConfig.NDKpreferenceGetString("HtmlPath", htmlDir+"/overlay.html");
	}

	public static void clearBlacklistTags(Activity activity) {
		blacklistTags = new String[0];
		saveBlacklistTags(activity);
	}

	/**
	 * Without a stored access token, a saved NoTwitter flag starts the overlay without asking.
	 * Otherwise a dialog offers OAuth, and its checkbox saves NoTwitter for later calls. When a
	 * token exists, a success result is broadcast and no stream is started here.
	 */
	public static void showStartPrompt(Activity activity, PlayerCallback overlay) {
		if(!TwitterTokenStore.hasAccessToken(activity)){
			if(0!=MagnezioConfig.NDKpreferenceGetInt("NoTwitter", 0)){
				startStream(activity, overlay);
			} else {
				CheckBox dontShowAgain = new CheckBox(activity);
				dontShowAgain.setOnCheckedChangeListener(new NoTwitterCheckListener());
				dontShowAgain.setText(R.string.showTweetsDontAskAgain);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder
					.setTitle("Twitter Streamer")
					.setView(dontShowAgain)
					.setCancelable(true)
					.setMessage(R.string.showTweets)
					.setPositiveButton(R.string.showTweetsOK, new ShowTweetsOkListener(activity))
					.setNegativeButton(R.string.showTweetsNG, new ShowTweetsCancelListener(activity));
				AlertDialog alert = builder.create();
				alert.setOnDismissListener(new ShowTweetsDismissListener(activity));
				alert.show();
			}
		}else{
			//already enabled
			TwitterOAuthActivity.sendResultBroadcast(true, activity, "com.melneza.magnezio.TwitterStreamer.TwitterOAuth_ACTION");
		}
	}

	static boolean isWhitelisted(String screenName) {
		boolean isWhitelisted = false;
		for (String wlName : whitelistUsers) {
			if (screenName.equals(wlName)) {
				isWhitelisted = true;
				break;
			}
		}
		return isWhitelisted;
	}
	
	/**
	 * Updates the rate statistics before deciding. When the interval index since statStartTime
	 * passes the last one, the finished interval's rates are computed against its real length,
	 * sent to the page, and the counters are reset. For example, 6 tweets over 18000 ms give a
	 * ratio of 1.2 and 4 × 6 / 1.2 = 20 per minute. That is above the 15 threshold, so unlisted
	 * tweets are hidden in the next interval.
	 */
	private boolean shouldShowTweet(Status status) {
		boolean shouldTw=false;
		
		if (friendNames == null) {
			try {
				Twitter twitter=TwitterOAuthActivity.createTwitter(activity);
				friendNames=fetchFriendNames(twitter);
				followerNames=fetchFollowerNames(twitter);
			} catch (Exception e) {
			}
		}
		// 平均ツイート数・平均ツイート表示数/分を算出
		if(statStartTime==0){
			startStatsInterval();
		}else{
			Date nowDate=new Date();
			long nowTime=nowDate.getTime();
			long diffTime=nowTime-statStartTime;
			tweetsPerMinute=(float)totalTweets/diffTime*60.0f*1000.0f;
			long intervalIndex=(nowTime-statStartTime)/statIntervalMs;
			if(intervalIndex>lastIntervalIndex){
				float intervalRatio=(float)(nowTime-lastIntervalStart)/statIntervalMs;
				lastIntervalAverage=perMinuteRate(intervalCount)/intervalRatio;
				lastIntervalShownAverage=perMinuteRate(intervalShown)/intervalRatio;
				if (this.overlay != null) {
					String javascript = "{'total':" + totalTweets
							+ ", 'average':" + (int)tweetsPerMinute + ", 'count':" + intervalCount
							+ ", 'shown':" + intervalShown
							+ ", 'averageOfLastInterval':"+lastIntervalAverage+"}";
					runJavascript("onTweetStat(" + javascript + ")");
				}
				
				lastIntervalIndex=intervalIndex;
				intervalCount=0;
				intervalShown=0;
				lastIntervalStart=nowTime;
			}
		}
		if(stats!=null)
			++stats.received;
		// The checks below run in order and the first match decides. The blacklist beats every
		// list after it, and only users in none of the lists face the retweet, blacklisted tag and
		// rate checks.
		String screenName = status.getUser().getScreenName();
		// ブラックリストチェック(表示しない・統計.ブロック＋１)
		if(isBlacklisted(screenName)){
			if(stats!=null)
				++stats.blacklisted;
		}else if(isMyself(activity, screenName)){
			if(stats!=null)
				++stats.myself;
			shouldTw=true;
		}
		// フォローチェック(表示する・統計＋１)
		else if(isFriend(screenName)){
			if(stats!=null)
				++stats.friends;
			shouldTw=true;
		}else if(isFollower(screenName)){
			if(stats!=null)
				++stats.followers;
			shouldTw=true;
		}else if(isWhitelisted(screenName)){
			if(stats!=null)
				++stats.whitelisted;
			shouldTw=true;
		}else if(status.isRetweet() && !allowRetweets){
			if(stats!=null)
				++stats.retweets;
		}else{
			// ブラックタグチェック(表示しない・統計.ブラックタグ＋１)
			for(String bTag:blacklistTags){
				// Any blacklisted hashtag rejects the status at once, before the rate check.
				for(HashtagEntity hashtag:status.getHashtagEntities()){
					if(bTag.equals(hashtag.getText())){
						if(stats!=null)
							++stats.blacklistedTags;
						return false;
					}
				}
			}
			// 平均がrateThreshold以下で、かつ表示率がminShownRatio以上の場合のみ表示する
			// (the ratio counts this tweet as shown, so the first one of an interval can show)
			if((lastIntervalShownAverage<=rateThreshold && lastIntervalAverage<=rateThreshold)
					&& !(((float)(intervalShown+1)/intervalCount)<minShownRatio)){
				// Reached only when both last-interval rates are at most 15 and the shown ratio
				// holds. With 2 shown of 6 counted, (2+1)/6 = 0.5 passes, while 1 of 6 gives 0.33
				// and hides the tweet. Right after a rollover intervalCount is 0, and the float
				// division gives infinity, which passes.
				shouldTw=true;
			}
		}
		return shouldTw;
	}

	private static String[] fetchFollowerNames(Twitter twitter) {
		try {
			IDs followerIds = twitter.getFollowersIDs(-1L);
			if(followerIds!=null){
				ResponseList<User> followers = twitter.lookupUsers(followerIds.getIDs());
				if(followers!=null){
					String[] followerNames=new String[followers.size()];
					int i=0;
					for(User u:followers){
						followerNames[i++]=u.getScreenName();
					}
					return followerNames;
				}
			}
		} catch (TwitterException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	public static void saveOverlayPath() {
		MagnezioConfig.NDKpreferenceSetString("HtmlPath", overlayPath);
	}

	public static void clearWhitelist(Activity activity) {
		whitelistUsers = new String[0];
		saveWhitelist(activity);
	}

	/**
	 * Same duplicate check and grow-by-one copy as addToBlacklist, saved to whitelist.xml.
	 */
	public static void addToWhitelist(Activity activity, String screenName) {
		if (null != whitelistUsers) {
			for (String wlName : whitelistUsers) {
				if (wlName.equals(screenName)) {
					return;
				}
			}
			String[] newArray = new String[whitelistUsers.length + 1];
			for (int i = 0; i < whitelistUsers.length; ++i) {
				newArray[i] = whitelistUsers[i];
			}
			newArray[whitelistUsers.length] = screenName;
			whitelistUsers = newArray;
		} else {
			whitelistUsers = new String[1];
			whitelistUsers[0] = screenName;
		}
		saveWhitelist(activity);
	}

	static boolean isFriend(String screenName) {
		boolean isFriend=false;
		if(friendNames!=null){
			for(String friendName:friendNames){
				if(screenName.equals(friendName)){
					isFriend=true;
					break;
				}
			}
		}
		return isFriend;
	}
	/**
	 * Leaves lastIntervalIndex, lastIntervalStart and the last-interval averages untouched.
	 * startStatsInterval sets the first two when the next period begins.
	 */
	private static void resetStats(){
		totalTweets=0;
		statStartTime=0;
		intervalCount=0;
		intervalShown=0;
	}

	static void cancelOAuth(Activity activity){
		TwitterOAuthActivity.sendResultBroadcast(false, activity, "com.melneza.magnezio.TwitterStreamer.TwitterOAuth_ACTION");
	}

	/**
	 * Each call creates a Twitter client and asks for the authenticated account's screen name. Any
	 * exception counts as not myself.
	 */
	static boolean isMyself(Activity activity, String screenName) {
		boolean isMe=false;
		try {
			Twitter twitter=TwitterOAuthActivity.createTwitter(activity);
			isMe = twitter.verifyCredentials().getScreenName().equals(screenName);
		} catch (Exception e) {
		}
		return isMe;
	}

	static boolean isFollower(String screenName) {
		boolean isFollower=false;
		if(followerNames!=null){
			for(String follower:followerNames){
				if(screenName.equals(follower)){
					isFollower=true;
					break;
				}
			}
		}
		return isFollower;
	}
	
	private static void startStatsInterval(){
		resetStats();
		Date nowDate = new Date();
		long nowTime=nowDate.getTime();
		totalTweets=0;
		statStartTime=nowTime;
		lastIntervalIndex=0;
		lastIntervalStart=statStartTime;
		intervalCount=0;
		intervalShown=0;
	}

	static void setOverlayPath(String path) {
		TweetStreamController.overlayPath=path;
	}

	public static boolean hasTwitterAuth(Activity activity) {
		return TwitterTokenStore.hasAccessToken(activity);
	}

	private static void saveBlacklist(Activity activity) {
		if (null != blacklistUsers) {
			XmlUtils.writeTextFile(activity, blacklistFile, buildXml(blacklistUsers, "blacklist", "sn"));
		}
	}

	private static void saveBlacklistTags(Activity activity) {
		if (null != blacklistTags) {
			XmlUtils.writeTextFile(activity, blacktagsFile, buildXml(blacklistTags, "blacktags", "hashtag"));
		}
	}

	/**
	 * Double quotes are removed because the caption is placed inside a double-quoted JavaScript
	 * string.
	 */
	public static void onCaption(String content) {
		if (instance != null) {
			TweetStreamController instance_ = instance;
			content = content.replace("\"", "");
			if(instance_.overlay!=null) {
				instance_.runJavascript("onCaption(\""+content+"\")");
			}
		}
	}

	private static void saveWhitelist(Activity activity) {
		if (null != whitelistUsers) {
			XmlUtils.writeTextFile(activity, whitelistFile, buildXml(whitelistUsers, "whitelist", "sn"));
		}
	}

	/**
	 * The try/catch wrapper keeps a missing or throwing handler in the page from raising an error.
	 * The result is loaded as a javascript: URL through overlay, which must be non-null; every
	 * caller checks it.
	 */
	private void runJavascript(String js) {
		String url="javascript:try{"+js+";}catch(e){}";
		overlay.loadUrlOnUiThread(url);
	}

	/**
	 * Each list is replaced from its XML file. When XmlUtils returns null, hashtags fall back to
	 * defaultTags and the other lists to empty arrays, so the later scans never meet null.
	 */
	private static void loadLists(Activity activity) {
		String[] values;
		values=XmlUtils.getTextValues(activity, hashtagsFile, "hashtag");
		if(values!=null)
			trackTags=values;
		else
			trackTags=defaultTags;
		values=XmlUtils.getTextValues(activity, blacklistFile, "sn");
		if(values!=null)
			blacklistUsers=values;
		else
			blacklistUsers=new String[0];
		values=XmlUtils.getTextValues(activity, blacktagsFile, "hashtag");
		if(values!=null)
			blacklistTags=values;
		else
			blacklistTags=new String[0];
		values=XmlUtils.getTextValues(activity, whitelistFile, "sn");
		if(values!=null)
			whitelistUsers=values;
		else
			whitelistUsers=new String[0];
	}

	private static boolean isBlacklisted(String screenName) {
		boolean isBlacklisted = false;
		for (String bName : blacklistUsers) {
			if (screenName.equals(bName)) {
				isBlacklisted = true;
				break;
			}
		}
		return isBlacklisted;
	}

	/**
	 * Counts every status in totalTweets and intervalCount before the decision, and in
	 * intervalShown only when accepted. Returns null when the status is rejected.
	 */
	final Status filterStatus(Status status) {
		++totalTweets;
		++intervalCount;
		if(shouldShowTweet(status)){
			++intervalShown;
		}else{
			status = null;
		}
		return status;
	}

	final void sendTweet(String json) {
		if (overlay != null) {
			runJavascript("onTweet(" + json + ")");
		}
	}
}
