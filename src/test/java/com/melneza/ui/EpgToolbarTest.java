/*
 * Robolectric tests that call the player engine's callbacks by hand and then read what the
 * toolbar's buttons, the meta panel's search field, the embedded web view and the caption view
 * show. Each test calls launch, which picks the HdLayout and its engine out of the content view;
 * event and news7 then feed one EPG record field by field and close it with notifyEventMetaData.
 * Every request the local server sees is logged into requests as its URI and User-Agent, so tests
 * can count fetches and check headers. Setup and teardown set and undo JVM-wide state (proxy
 * properties, search provider, debug logging, timers, the tweet stream) so that one test cannot
 * leak into the next.
 */
package com.melneza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;

import com.melneza.epg.EventMetaData;
import com.melneza.magnezio.Host;
import com.melneza.magnezio.MagnezioActivity;
import com.melneza.magnezio.MagnezioConfig;
import com.melneza.magnezio.MelnezaNativePlayer;
import com.melneza.magnezio.WebCommandHandler;
import com.melneza.magnezio.R;
import com.melneza.magnezio.ShadowMelnezaNativePlayer;
import com.melneza.magnezio.TweetStreamController;
import com.melneza.magnezio.WebViewContainer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * EPG metadata from the engine's callbacks into the toolbar, the web view and the trickplay
 * lines; the search engines; link handling; captions. A loopback server answers the web view's
 * fetches: it is also the HTTP proxy, so the site probes of a search never leave the machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "port")
public class EpgToolbarTest {
    private static final String IEPG = "station: ＮＨＫ総合\r\nprogram-title: ニュース７\r\n";
    /**
     * Copy-on-write because the server's handler threads append while the test thread reads and
     * clears the list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private MagnezioActivity activity;
    private HdLayout layout;
    private MelnezaNativePlayer engine;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress for
        // the proxy property and the iepg test's base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            requests.add(uri + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = uri.getPath().equals("/iepg") ? IEPG.getBytes("SJIS") : new byte[0];
            int status = body.length > 0 || "www.example.jp".equals(uri.getHost()) ? 200 : 404;
            // A length of -1 tells HttpServer no body follows; 0 would mean a chunked body of any
            // length.
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // These properties route only plain http URLs through the server; an https URL such as the
        // Twitter search is not affected.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The provider is static and tests change it with setProvider, so each test starts from
        // the default.
        SearchEngineFactory.setProvider(SearchEngineFactory.defaultProvider);
    }

    @After
    public void stopServer() throws Exception {
        if (activity != null) {
            activity.stopAllTimers(); // their java.util.Timer threads would post into later tests
        }
        // Left set, these would send later test classes to a server that is already stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        // The captions test turns debug logging on; resetting it keeps other tests' logs
        // unchanged.
        MagnezioConfig.debugLogEnabled = false;
        TweetStreamController.stopStream(engine);
    }

    private static byte[] euc(String text) {
        // The engine's text callbacks take raw EUC-JP bytes, so every string fed to it goes
        // through here.
        return text.getBytes(Charset.forName("EUC-JP"));
    }

    private static File file(String name, byte[] content) throws Exception {
        // Files go under the app's directory in external storage, where the player looks for
        // video, ctrl and html content; mkdirs covers nested names such as video/a.ts.
        File file = new File(Environment.getExternalStorageDirectory(), "com.melneza.magnezio/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private void launch(String uri) {
        activity = Host.launchAgreed(uri);
        // The HdLayout is the content view's first child, and the engine is the one that the
        // overlay's web view holds.
        layout = (HdLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        engine = layout.overlay.webView.player;
    }

    /** Reports one event as the engine does: the name first, as it starts a fresh record. */
    private void event(String title, int networkId, int tsId, int serviceId, int affiliation,
            String tsName, String text, String... items) {
        engine.onEventName(euc(title));
        engine.onNetworkId(networkId);
        engine.onTransportStreamId(tsId);
        engine.onServiceId(serviceId);
        engine.onAffiliationId(affiliation);
        engine.onTsName(euc(tsName));
        engine.onEventId(0x1234);
        engine.onStartTime(68400);
        engine.onDuration(1800);
        engine.onText(euc(text));
        // Items come in pairs, a name then its text; an odd count would throw at items[i + 1].
        for (int i = 0; i < items.length; i += 2) {
            engine.onItemDescriptionName(euc(items[i]));
            engine.onItemDescription(euc(items[i + 1]));
        }
        engine.notifyEventMetaData();
    }

    private void news7() {
        event("ニュース７（字）▽きょうの話題", 32736, 32736, 1024, 0, "ＮＨＫ総合・東京", "今日の出来事を伝える",
                "番組内容", "番組ホームページ\r\nｈｔｔｐ：／／ｗｗｗ．ｎｈｋ．ｏｒ．ｊｐ／ｎｅｗｓ７／\r\n（字幕放送）",
                "出演者", "【キャスター】武田真一，井上あさひ");
    }

    private BrowserToolbar toolbar() {
        return layout.overlay.toolbar;
    }

    private ShadowWebView web() {
        return shadowOf(layout.overlay.webView);
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < toolbar().buttonBar.getChildCount(); i++) {
            labels.add(((NavButton) toolbar().buttonBar.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private void click(String label) {
        // A label not on the bar gives index -1, getChildAt returns null and the click throws a
        // NullPointerException.
        toolbar().buttonBar.getChildAt(labels().indexOf(label)).performClick();
    }

    private void search(String text) {
        toolbar().metaPanel.searchField.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH does what the soft keyboard's search key
        // does.
        toolbar().metaPanel.searchField.onEditorAction(toolbar().metaPanel.searchField, EditorInfo.IME_ACTION_SEARCH, null);
    }

    @Test
    public void eventMetaDataFillsTheToolbarWebViewAndTrickplayLinesOnce() throws Exception {
        // 188 bytes is the size of one MPEG-TS packet, so the file passes as a transport stream.
        launch(file("video/a.ts", new byte[188]).getPath());
        layout.onSystemUiVisibilityChange(0); // the bars come back: controls over the playing file
        news7();
        assertEquals("ニュース７（字）▽きょうの話題", layout.uiHandler.line1View.getText().toString());
        assertEquals("ＮＨＫ総合・東京", layout.uiHandler.line2View.getText().toString());
        // Buttons come in order: title, channel, info, the four engines, then one per performer,
        // split at the comma with the bracketed role dropped.
        assertEquals(Arrays.asList("ニュース７（字）▽きょうの話題", "ＮＨＫ総合・東京", "番組情報",
                "Yahoo!", "Google", "YouTube", "Wikipedia", "武田真一", "井上あさひ"), labels());
        // The query is the title cut before the caption mark （字）.
        assertEquals("ニュース７", toolbar().metaPanel.getQuery());
        assertEquals("http://www.nhk.or.jp/news7/", web().getLastLoadedUrl());

        click("ＮＨＫ総合・東京");
        // The channel button opens the station's root site, not the program page.
        assertEquals("http://www.nhk.or.jp/", web().getLastLoadedUrl());
        news7(); // the same event again is not re-sent
        assertEquals("http://www.nhk.or.jp/", web().getLastLoadedUrl());

        click("番組情報");
        // The info page arrives through loadData in URL-encoded form, so it is decoded before the
        // checks.
        String page = URLDecoder.decode(web().getLastLoadData().data, "UTF-8");
        assertTrue(page, page.contains("ＮＨＫ総合・東京<br/>\nＮＨＫ総合<br/>"));
        assertTrue(page, page.contains("今日の出来事を伝える<br/>\n番組内容<br/>"));
    }

    @Test
    public void unknownChannelGetsTheAffiliationSiteAndTheCleanedTitleIsSearched() {
        launch(null);
        launch(null); // a toolbar built after another keeps its search row
        assertEquals(SearchField.getFieldHeight(activity), toolbar().metaPanel.getHeight());
        // Ids that match no known channel: affiliation 5 names the channel button テレビ朝日 in place
        // of the stream name テレ朝.
        event("[字]世界の車窓から（再）◇スイス", 1, 2, 3, 5, "テレ朝", "鉄道の旅", "出演者", "石丸謙二郎");
        assertEquals(Arrays.asList("テレビ朝日", "番組情報", "Yahoo!", "Google", "YouTube", "Wikipedia",
                "石丸謙二郎"), labels());
        // The [字] prefix and the （再） and ◇ suffixes are stripped from the title before it is
        // searched.
        assertEquals("世界の車窓から", toolbar().metaPanel.getQuery());
        // With no homepage in the text, the cleaned title is searched on Yahoo! as UTF-8
        // percent-encoding.
        assertEquals("http://search.yahoo.co.jp/search?p=%E4%B8%96%E7%95%8C%E3%81%AE%E8%BB%8A%E7%AA%93%E3%81%8B%E3%82%89",
                web().getLastLoadedUrl());
        click("テレビ朝日");
        assertEquals("http://www.tv-asahi.co.jp", web().getLastLoadedUrl());
        // A half-width URL in the event text is loaded directly.
        event("相棒", 1, 2, 3, 5, "テレ朝", "公式サイト https://www.tv-asahi.co.jp/aibou/");
        assertEquals("https://www.tv-asahi.co.jp/aibou/", web().getLastLoadedUrl());
    }

    @Test
    public void searchEnginesBuildTheirUrlsAndMetaPanelDrivesHistory() throws Exception {
        // With ctrl/stream.html present, the web view's home page is that file.
        file("ctrl/stream.html", new byte[] {'<'});
        launch(null);
        String home = web().getLastLoadedUrl();
        assertEquals("file://" + Environment.getExternalStorageDirectory() + "/com.melneza.magnezio/ctrl/stream.html", home);
        news7();
        click("武田真一"); // a name button puts the name in the field and searches it
        assertEquals("武田真一", toolbar().metaPanel.getQuery());
        String name = "%E6%AD%A6%E7%94%B0%E7%9C%9F%E4%B8%80";
        assertEquals("http://search.yahoo.co.jp/search?p=" + name, web().getLastLoadedUrl());
        click("Google");
        assertEquals("http://www.google.co.jp/search?q=" + name, web().getLastLoadedUrl());
        click("YouTube");
        assertEquals("http://www.youtube.com/results?search_query=" + name, web().getLastLoadedUrl());
        click("Wikipedia");
        assertEquals("http://ja.wikipedia.org/wiki/" + name, web().getLastLoadedUrl());
        search("京都 & 奈良"); // the field searches with the engine chosen last
        // Form encoding: the space becomes + and the & becomes %26.
        String query = "%E4%BA%AC%E9%83%BD+%26+%E5%A5%88%E8%89%AF";
        assertEquals("http://ja.wikipedia.org/wiki/" + query, web().getLastLoadedUrl());
        SearchEngineFactory.setProvider(SearchProvider.Bing);
        search("京都 & 奈良");
        assertEquals("http://www.bing.com/search?q=" + query, web().getLastLoadedUrl());
        SearchEngineFactory.setProvider(SearchProvider.Twitter);
        search("京都 & 奈良");
        assertEquals("https://twitter.com/search?src=typd&q=" + query, web().getLastLoadedUrl());
        // An engine button both searches the field's text and makes that engine the one the field
        // uses.
        click("Yahoo!");
        assertEquals("http://search.yahoo.co.jp/search?p=" + query, web().getLastLoadedUrl());
        search("example.jp/news"); // a name that answers as a site is opened, not searched
        assertEquals("http://www.example.jp/news", web().getLastLoadedUrl());
        // Cleared so that only the Enter key's fetch is counted; a search run on both key down and
        // key up would log two requests.
        requests.clear();
        SearchField field = toolbar().metaPanel.searchField; // Enter on a keyboard searches once
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(requests.toString(), 1, requests.size());

        web().pushEntryToHistory("http://a.example/");
        web().pushEntryToHistory("http://b.example/");
        MetaPanel panel = toolbar().metaPanel;
        // Back goes to a.example and forward returns to b.example; replay reloads once, and home
        // loads the page found at launch.
        panel.findViewById(R.id.action_previous_item).performClick();
        assertEquals("http://a.example/", layout.overlay.webView.getUrl());
        panel.findViewById(R.id.action_next_item).performClick();
        assertEquals("http://b.example/", layout.overlay.webView.getUrl());
        panel.findViewById(R.id.action_replay).performClick();
        assertEquals(1, web().getReloadInvocations());
        panel.findViewById(R.id.action_cancel).performClick();
        panel.findViewById(R.id.action_home).performClick();
        assertEquals(home, web().getLastLoadedUrl());
    }

    @Test
    public void iepgLinksAreFetchedAndTvLinksPlay() throws Exception {
        file("storage", Environment.getExternalStorageDirectory().getPath().getBytes());
        launch(null);
        PlayerWebView view = layout.overlay.webView;
        List<String> handled = new ArrayList<>();
        // Records each URL handed on before the activity handles it.
        view.setCommandHandler(new WebCommandHandler() {
            @Override public EventMetaData getCurrentEvent() {
                return activity.getCurrentEvent();
            }
            @Override public boolean handleUrl(String url) {
                handled.add(url);
                return activity.handleUrl(url);
            }
        });
        WebViewClient client = shadowOf(view).getWebViewClient();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String link = "/iepg?from=http://tv.so-net.ne.jp/iepg.tvpid?id=42";
        // false means the web view still loads the link; the handler is given the fetched iepg
        // text in place of the URL.
        assertFalse(client.shouldOverrideUrlLoading(view, base + link));
        assertEquals("iepg://" + IEPG, handled.get(0));
        // The default http.nonProxyHosts leaves 127.* out of the proxy, so the request arrives
        // directly with only path and query, sent with the web view's own User-Agent.
        assertEquals(link + " " + view.userAgent, requests.get(0));
        String missing = base + "/gone?from=http://tv.so-net.ne.jp/iepg.tvpid?id=43";
        assertFalse(client.shouldOverrideUrlLoading(view, missing)); // nothing fetched: handed on as is
        assertEquals(missing, handled.get(1));

        assertTrue(client.shouldOverrideUrlLoading(view, "tv://nhk"));
        assertEquals(Environment.getExternalStorageDirectory() + "/com.melneza.magnezio/video/nhk.ts",
                ShadowMelnezaNativePlayer.filePath);
    }

    @Test
    public void captionsShowOnTheVideoAndReachTheTweetOverlay() throws Exception {
        launch(null);
        // The tweet overlay on, as a user who declined Twitter turns it on: its page shows. Its
        // stream goes to the local Twitter stand-in directly, not through this test's proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        file("html/overlay.html", "<html></html>".getBytes());
        // With NoTwitter set, the H key turns the overlay on without the sign-in prompt.
        MagnezioConfig.NDKpreferenceSetInt("NoTwitter", 1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_H));
        Host.idle();
        View tweets = null;
        // The tweet overlay is found among the layout's children by its exact web view class; with
        // several, the last one wins.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass() == WebViewContainer.getWebViewClass()) {
                tweets = layout.getChildAt(i);
            }
        }
        byte[] caption = euc("彼は\"はい\"と言った");
        // Four trailing bytes past the length given show that the callback reads only the first
        // length bytes.
        byte[] data = Arrays.copyOf(caption, caption.length + 4);
        engine.onCaptionExtracted(data, caption.length);
        assertEquals("彼は\"はい\"と言った", layout.captionView.getText().toString());
        // The overlay's copy loses its double quotes, which would otherwise end the JavaScript
        // string, while the video caption keeps them.
        assertEquals("javascript:try{onCaption(\"彼ははいと言った\");}catch(e){}",
                shadowOf((android.webkit.WebView) tweets).getLastLoadedUrl());

        MagnezioConfig.debugLogEnabled = true;
        byte[] cleared = euc("\f字幕");
        // A leading form feed is logged as clearCaption before the caption; the bracketed number
        // is the character count of the text after it, 2 for 字幕 and 1 for 次.
        engine.onCaptionShow(90000, cleared);
        engine.onCaptionShow(180000, euc("次"));
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MagnezioCallbacks")) {
            logs.add(item.msg);
        }
        assertEquals(Arrays.asList("clearCaption", "onCaptionShow: pts=90000, encodedCaption[2] = 字幕",
                "onCaptionShow: pts=180000, encodedCaption[1] = 次"), logs);
    }
}
