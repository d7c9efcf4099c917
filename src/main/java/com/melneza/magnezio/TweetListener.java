/*
 * Receives twitter4j user-stream events and turns each accepted status into a JavaScript object
 * literal for the overlay page. onStatus asks the controller to filter the status and keeps only
 * text with Japanese characters. It then escapes every string field, adds the user's relationship
 * flags and hashtags, and passes the literal to sendTweet. Every other event is ignored, except
 * exceptions, whose stack trace is printed.
 */
package com.melneza.magnezio;

import java.util.Date;

import twitter4j.DirectMessage;
import twitter4j.HashtagEntity;
import twitter4j.StallWarning;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.UserStreamListener;

final class TweetListener implements UserStreamListener {
	final TweetStreamController controller;
	TweetListener(TweetStreamController controller) {
		this.controller = controller;
	}	
	@Override
	public final void onBlock(User source, User blockedUser) {
	}
	@Override
	public final void onDeletionNotice(long directMessageId, long userId) {
	}
	@Override
	public final void onDeletionNotice(StatusDeletionNotice statusDeletionNotice) {
	}
	@Override
	public final void onDirectMessage(DirectMessage directMessage) {
	}
	@Override
	public final void onException(Exception ex) {
		ex.printStackTrace();
	}
	@Override
	public final void onFavorite(User source, User target, Status favoritedStatus) {
	}
	@Override
	public final void onFollow(User source, User followedUser) {
	}
	@Override
	public final void onFriendList(long[] friendIds) {
	}
	@Override
	public final void onScrubGeo(long userId, long upToStatusId) {
	}
	@Override
	public final void onStallWarning(StallWarning warning) {
	}
	@Override
	public final void onStatus(Status sourceStatus) {
		// filterStatus counts the status in the controller's statistics and returns null when it
		// rejects it. Every received status is counted, even when it is not shown.
		Status status=this.controller.filterStatus(sourceStatus);
		if(status!=null){
			String statusText = status.getText();
			// Returns null for text without hiragana, katakana, CJK or full-width characters,
			// which drops the tweet. Otherwise line breaks and ideographic spaces become plain
			// spaces.
			statusText=TweetStreamController.normalizeJapaneseText(statusText);
			if(statusText==null)
				return;
			// Builds a comma-separated list of quoted, escaped tags. For hashtags a and b it
			// yields 'a', 'b'; a status with no hashtags leaves the array empty.
			String tags="";
			{
				String comma="";
				for(HashtagEntity tag:status.getHashtagEntities()){
					tags+=comma+"'"+escapeJsString(tag.getText())+"'";
					comma=", ";
				}
			}
			Date statusDate=status.getCreatedAt();
			if(statusDate==null){
				statusDate=new Date();
			}
			String screenName=status.getUser().getScreenName();
			String dateString=Long.toString(statusDate.getTime());
			long statusId=status.getId();
			// JavaScript文字列リテラル用にエスケープする
			statusText=escapeJsString(statusText);
			String userName=escapeJsString(screenName);
			// This is a single-quoted JavaScript literal, not strict JSON, and it becomes the
			// argument of onTweet in the page. Every string part is therefore escaped, while date,
			// id and the flags are written as bare numbers and booleans.
			String json="{'date':"+dateString+", 'id':"+statusId+
				", 'text':'"+statusText+"'"+
				", 'user':'"+userName+"'"+
				", 'image':'"+escapeJsString(String.valueOf(status.getUser().getProfileImageURL()))+"'"+
				", 'myself':"+TweetStreamController.isMyself(this.controller.activity, screenName)+
				", 'friend':"+TweetStreamController.isFriend(screenName)+
				", 'follower':"+TweetStreamController.isFollower(screenName)+
				", 'white':"+TweetStreamController.isWhitelisted(screenName)+
				", 'isRetweet':"+status.isRetweet()+
				", 'tags':["+tags+"]}";
			this.controller.sendTweet(json);
		}
	}
	/**
	 * Escapes text for a quoted JavaScript literal. ASCII letters, digits and the listed
	 * punctuation pass unchanged, and every other ASCII character, quotes and backslash included,
	 * becomes a backslash-u escape with four lowercase hex digits. Non-ASCII characters pass
	 * except U+2028 and U+2029, which would end a JavaScript line. For example, the apostrophe in
	 * it's becomes a backslash followed by u0027. A null input gives an empty string.
	 */
	static String escapeJsString(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			boolean plainAscii = c < 0x80 && (Character.isLetterOrDigit(c) || " ,.:/_-#@!?".indexOf(c) >= 0);
			boolean plainOther = c >= 0x80 && c != 0x2028 && c != 0x2029;
			if (plainAscii || plainOther) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	@Override
	public final void onTrackLimitationNotice(int numberOfLimitedStatuses) {
	}
	@Override
	public final void onUnblock(User source, User unblockedUser) {
	}
	@Override
	public final void onUnfavorite(User source, User target, Status unfavoritedStatus) {
	}
	@Override
	public final void onUserListCreation(User listOwner, UserList list) {
	}
	@Override
	public final void onUserListDeletion(User listOwner, UserList list) {
	}
	@Override
	public final void onUserListMemberAddition(User addedMember, User listOwner, UserList list) {
	}
	@Override
	public final void onUserListMemberDeletion(User deletedMember, User listOwner, UserList list) {
	}
	@Override
	public final void onUserListSubscription(User subscriber, User listOwner, UserList list) {
	}
	@Override
	public final void onUserListUnsubscription(User subscriber, User listOwner, UserList list) {
	}
	@Override
	public final void onUserListUpdate(User listOwner, UserList list) {
	}
	@Override
	public final void onUserProfileUpdate(User updatedUser) {
	}
	@Override
	public final void onFavoritedRetweet(User source, User target, Status favoritedRetweet) {
	}
	@Override
	public final void onQuotedTweet(User source, User target, Status quotingTweet) {
	}
	@Override
	public final void onRetweetedRetweet(User source, User target, Status retweetedStatus) {
	}
	@Override
	public final void onUnfollow(User source, User unfollowedUser) {
	}
	@Override
	public final void onUserDeletion(long deletedUser) {
	}
	@Override
	public final void onUserSuspension(long suspendedUser) {
	}
}
