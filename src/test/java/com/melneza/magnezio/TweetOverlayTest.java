package com.melneza.magnezio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.melneza.stubs.TwitterServiceStub;
import com.melneza.xml.XmlUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class TweetOverlayTest {
    final TwitterServiceStub twitter = Host.TWITTER;
    ActivityController<MagnezioActivity> controller;
    MagnezioActivity activity;
    File html;

    @Before
    public void setUp() throws Exception {
        // A new process starts with the controller's lists empty.
        TweetStreamController.friendNames = TweetStreamController.followerNames = null;
        TweetStreamController.blacklistUsers = TweetStreamController.whitelistUsers = new String[0];
        TweetStreamController.blacklistTags = new String[0];
        TweetStreamController.allowRetweets = false;
        TweetStreamController.lastIntervalAverage = TweetStreamController.lastIntervalShownAverage = 0;
        MagnezioConfig.NDKpreferenceSetInt("Agreed", 1);
        controller = Host.launch(null);
        activity = controller.get();
        html = new File(MagnezioConfig.getExternalStoragePath(activity, "html"));
        html.mkdirs();
        for (File f : html.listFiles()) {
            f.delete();
        }
        write("overlay.html", "<html></html>");
    }

    @After
    public void tearDown() {
        TweetStreamController.stopStream(null);
    }

    @Test
    public void overlayPromptsThenTurnsOnAndOff() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_H));
        Host.idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Twitter Streamer", shadowOf(prompt).getTitle());
        shadowOf(prompt).getView().performClick();
        assertEquals(1, MagnezioConfig.NDKpreferenceGetInt("NoTwitter", 0));
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(prompt.isShowing());
        assertFalse(MagnezioConfig.enableHtmlOverlay);
        assertEquals("HTML overlay OFF", ShadowToast.getTextOfLatestToast());

        menu(R.id.action_cloud);
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertEquals("HTML overlay ON", ShadowToast.getTextOfLatestToast());
        assertEquals("file://" + html + "/overlay.html", lastUrl());
        assertEquals(View.VISIBLE, web().getVisibility());

        menu(R.id.htmlOverlay);
        assertEquals("HTML overlay OFF", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", lastUrl());
        assertEquals(View.INVISIBLE, web().getVisibility());
    }

    @Test
    public void missingOverlayFileReportsFailure() {
        new File(html, "overlay.html").delete();
        TwitterTokenStore.saveAccessToken(activity, new AccessToken("1-token", "secret"));
        menu(R.id.htmlOverlay);
        assertFalse(MagnezioConfig.enableHtmlOverlay);
        assertNull(TweetStreamController.instance);
        assertTrue(ShadowLog.getLogsForTag("Magnezio").stream()
                .anyMatch(l -> l.msg.equals("Can't find overlay: " + html + "/overlay.html")));
    }

    @Test
    public void signInThroughTheBrowserStartsTheStream() throws Exception {
        menu(R.id.htmlOverlay);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent start = shadowOf(activity).getNextStartedActivity();
        ActivityController<TwitterOAuthActivity> oauth =
                Robolectric.buildActivity(TwitterOAuthActivity.class, start).setup();
        Intent browser = await(() -> shadowOf(oauth.get()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        assertTrue(page.toString().startsWith(twitter.baseUrl() + "oauth/authorize?"));

        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(twitter.approve(page.getQueryParameter("oauth_token")))));
        await(() -> oauth.get().isFinishing() ? true : null);
        Host.idle();
        Intent result = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getBooleanExtra("com.melneza.magnezio.TWITTER_OAUTH_EXTRA_RESULT", false))
                .findFirst().get();
        assertEquals("com.melneza.magnezio.TwitterStreamer.TwitterOAuth_ACTION", result.getAction());
        assertTrue(TwitterTokenStore.hasAccessToken(activity));
        assertTrue(MagnezioConfig.enableHtmlOverlay);

        // No hashtags.xml: the default tags; no friends or followers: users/lookup answers 404.
        assertTrue(twitter.awaitStream(TwitterServiceStub.DEFAULT_USER, 5000));
        twitter.postStatus(TwitterServiceStub.DEFAULT_USER, "#nhk 見てる");
        twitter.postStatus("someone", "#etv 見た");
        List<String> js = tweets(loads("見た"));
        assertTrue(js.get(0).contains("'myself':true"));
        assertTrue(js.get(1).contains("'user':'someone'"));
    }

    @Test
    public void streamShowsTweetsByTheFilterRules() throws Exception {
        write("hashtags.xml", "<hashtags><hashtag>#magtest</hashtag></hashtags>");
        write("blacklist.xml", "<blacklist><sn/><sn>troll</sn></blacklist>"); // an empty entry matches no one
        write("whitelist.xml", "<whitelist><sn>vip</sn></whitelist>");
        write("blacktags.xml", "<blacktags><hashtag>spoiler</hashtag></blacktags>");
        twitter.addFriend("viewer", "pal");
        twitter.addFollower("viewer", "fan");
        streamOn("viewer");
        twitter.postStatus("pal", "#magtest 友達");
        twitter.postStatus("viewer", "#magtest 自分");
        twitter.postStatus("fan", "#magtest ファン");
        twitter.postStatus("vip", "#magtest 常連");
        long first = twitter.postStatus("stranger", "#magtest 初見");
        twitter.postStatus("troll", "#magtest 荒らし");
        twitter.retweet("stranger", first);
        twitter.postStatus("stranger", "#magtest #spoiler 犯人");
        twitter.postStatus("passer", "#magtest 通行人");
        List<String> shown = tweets(loads("通行人"));
        String[] expected = {"'user':'pal'", "'myself':true", "'follower':true", "'white':true", "初見", "通行人"};
        assertEquals(expected.length, shown.size());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(shown.get(i), shown.get(i).contains(expected[i]));
        }
        assertTrue(shown.get(0).contains("'friend':true, 'follower':false, 'white':false, 'isRetweet':false, 'tags':['magtest']"));

        // 15 s later: the interval's stats, and the last interval's 40 tweets a minute hide others.
        TweetStreamController.statStartTime -= 15000;
        TweetStreamController.lastIntervalStart -= 15000;
        twitter.postStatus("passer", "#magtest 多すぎ");
        twitter.postStatus("pal", "#magtest 最後");
        List<String> late = loads("最後");
        assertTrue(late.get(0), late.get(0).startsWith("javascript:try{onTweetStat({'total':10, 'average':"));
        assertTrue(late.get(0), late.get(0).contains("'count':10, 'shown':6"));
        assertEquals(1, tweets(late).size());
        TweetStats s = TweetStreamController.instance.stats;
        assertArrayEquals(new int[] {11, 1, 1, 2, 1, 1, 1, 1}, new int[] {s.received, s.blacklisted, s.myself,
                s.friends, s.followers, s.whitelisted, s.retweets, s.blacklistedTags});
    }

    @Test
    public void tweetDialogPostsOrCancels() throws Exception {
        streamOn("poster");
        assertTrue(menu(R.id.tweet).findItem(R.id.tweet).isEnabled());
        TweetDialog dialog = (TweetDialog) ShadowDialog.getLatestDialog();
        dialog.tweetInput.setText("#nhk 放送中");
        dialog.findViewById(R.id.okay).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(tweets(loads("放送中")).get(0).contains("'user':'poster'"));

        menu(R.id.tweet);
        dialog = (TweetDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void chooserRestartsWithTheFileOrStoresIt() throws Exception {
        write("other.htm", "<html></html>");
        write("notes.txt", "");
        MagnezioConfig.NDKpreferenceSetInt("NoTwitter", 1);
        SubMenu files = menu(0).findItem(R.id.action_choose_html).getSubMenu();
        assertEquals(2, files.size());
        int other = files.getItem(0).getTitle().equals("other.htm") ? 0 : 1;
        assertEquals(401 + other, files.getItem(other).getItemId());

        menu(401 + other);
        menu(R.id.htmlOverlay);
        assertEquals("file://" + html + "/other.htm", lastUrl());
        menu(402 - other);
        assertEquals("file://" + html + "/overlay.html", lastUrl());
        assertEquals(View.VISIBLE, web().getVisibility());
        controller.pause();
        assertEquals(html + "/overlay.html", MagnezioConfig.NDKpreferenceGetString("HtmlPath", null));
    }

    @Test
    public void overlayCommandsEditAndSaveTheLists() {
        WebViewClient page = shadowOf(web()).getWebViewClient();
        for (String command : new String[] {"addTo_blacklist=troll", "addTo_whitelist=vip",
                "addTo_blacktags=spoiler", "set_acceptRetweets=true"}) {
            assertTrue(page.shouldOverrideUrlLoading(web(), "magnezio:" + command));
        }
        assertArrayEquals(new String[] {"troll"}, XmlUtils.getTextValues(activity, "html/blacklist.xml", "sn"));
        assertArrayEquals(new String[] {"vip"}, XmlUtils.getTextValues(activity, "html/whitelist.xml", "sn"));
        assertArrayEquals(new String[] {"spoiler"}, XmlUtils.getTextValues(activity, "html/blacktags.xml", "hashtag"));
        assertTrue(TweetStreamController.allowRetweets);

        for (String command : new String[] {"clear_blacklist", "clear_whitelist", "clear_blacktags",
                "set_acceptRetweets=false"}) {
            assertTrue(page.shouldOverrideUrlLoading(web(), "magnezio:" + command));
        }
        assertEquals(0, XmlUtils.getTextValues(activity, "html/blacklist.xml", "sn").length);
        assertEquals(0, XmlUtils.getTextValues(activity, "html/whitelist.xml", "sn").length);
        assertEquals(0, XmlUtils.getTextValues(activity, "html/blacktags.xml", "hashtag").length);
        assertFalse(TweetStreamController.allowRetweets);
    }

    @Test
    public void playerEventsReachTheOverlay() {
        MagnezioConfig.NDKpreferenceSetInt("NoTwitter", 1);
        menu(R.id.htmlOverlay);
        MelnezaNativePlayer engine = MelnezaNativePlayer.instance;
        engine.onEventName("It's News".getBytes());
        engine.onTsName("NHK".getBytes());
        engine.notifyEventMetaData();
        Host.idle();
        assertEquals("javascript:try{onMetaData({'tsName':'NHK', 'eventName':'It\\u0027s News', 'startTime':0, "
                + "'duration':0, 'text':''});}catch(e){}", lastUrl());
        engine.onCaptionExtracted("\"Hi\" there".getBytes(), 10);
        Host.idle();
        assertEquals("javascript:try{onCaption(\"Hi there\");}catch(e){}", lastUrl());
        engine.onVideoStartStreaming();
        Host.idle();
        assertEquals("javascript:try{onVideoStarted();}catch(e){}", lastUrl());
        ShadowMelnezaNativePlayer.position = 10;
        new UpdateTask(activity).run();
        Host.idle();
        assertEquals("javascript:try{onVideoCurrentPosition(10000);}catch(e){}", lastUrl());
        engine.onVideoStopStreaming();
        Host.idle();
        assertEquals("javascript:try{onVideoStopped();}catch(e){}", lastUrl());
    }

    /** Builds the options menu as the window does and, for a nonzero id, selects that item. */
    Menu menu(int id) {
        Menu menu = new PopupMenu(activity, web()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        if (id != 0) {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
            Host.idle();
        }
        return menu;
    }

    /** Signs in as user without the browser, turns the overlay on and waits for the user stream. */
    void streamOn(String user) throws Exception {
        String[] token = twitter.issueAccessToken(user);
        TwitterTokenStore.saveAccessToken(activity, new AccessToken(token[0], token[1]));
        menu(R.id.htmlOverlay);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(twitter.awaitStream(user, 5000));
    }

    CommandWebView web() {
        return activity.player.webHelper.webView;
    }

    String lastUrl() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    void write(String name, String text) throws Exception {
        Files.writeString(new File(html, name).toPath(), text);
    }

    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Host.idle();
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper task by task until a loaded URL contains text; the URLs loaded meanwhile. */
    List<String> loads(String text) throws InterruptedException {
        List<String> urls = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && (urls.isEmpty() || !urls.get(urls.size() - 1).contains(text)); i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            String before = lastUrl();
            looper.runOneTask();
            if (lastUrl() != before) {
                urls.add(lastUrl());
            }
        }
        assertTrue(text + " in " + urls, urls.get(urls.size() - 1).contains(text));
        return urls;
    }

    static List<String> tweets(List<String> urls) {
        return urls.stream().filter(u -> u.startsWith("javascript:try{onTweet(")).collect(Collectors.toList());
    }
}
