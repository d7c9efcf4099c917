package com.melneza.magnezio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: launches MagnezioActivity as the host does (optionally with a data URI), presses what
 * its command line lists, in order, as the user would, then prints what is on screen and saves a
 * screenshot. Not a test: surefire's default includes don't match it; README "Start" runs it.
 * <pre>
 *   -Dstart.uri=URI        data URI to launch with (a .ts path, udp:, http://...)
 *   -Dstart.press=A,B,...  menu:NAME  options menu item by id name (or title)
 *                          view:NAME  view by id name; button:TEXT  view showing TEXT
 *                          (the windows on screen, dialogs and popups, latest first)
 *                          key:NAME  key by KeyEvent name; wait:SECONDS  time passes
 *                          type:TEXT  into the first edit field on screen
 *   -Dstart.flags=F=V,...  engine stand-in flags to set first (ShadowMagnezioConfig, e.g. neon=false,
 *                          or ShadowMelnezaNativePlayer, e.g. socionext=true)
 *   -Dstart.storage=DIR    the device's external storage
 *   -Dstart.png=FILE       screenshot (default target/start.png)
 * </pre>
 * An activity the app starts in its own package is started as the host does; the stand-in
 * Twitter's sign-in page it opens is approved as the browser would, back to the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    MagnezioActivity activity;

    @Test
    public void start() throws Exception {
        String storage = System.getProperty("start.storage", "");
        if (!storage.isEmpty()) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        }
        for (String flag : System.getProperty("start.flags", "").split(",")) {
            if (!flag.isEmpty()) {
                String name = flag.substring(0, flag.indexOf('='));
                Field field;
                try {
                    field = ShadowMagnezioConfig.class.getField(name);
                } catch (NoSuchFieldException e) {
                    field = ShadowMelnezaNativePlayer.class.getField(name);
                }
                field.setBoolean(null, Boolean.parseBoolean(flag.substring(flag.indexOf('=') + 1)));
            }
        }
        String uri = System.getProperty("start.uri", "");
        activity = Host.launch(uri.isEmpty() ? null : uri).get();
        for (String press : System.getProperty("start.press", "").split(",")) {
            if (press.isEmpty()) {
                continue;
            }
            String kind = press.substring(0, press.indexOf(':')), name = press.substring(press.indexOf(':') + 1);
            System.out.println("press " + press);
            if (kind.equals("menu")) {
                Menu menu = Host.menu(activity);
                MenuItem item = find(menu, name);
                if (item == null) {
                    throw new IllegalArgumentException("no menu item " + name);
                }
                Host.select(activity, item);
            } else if (kind.equals("key")) {
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent event = new KeyEvent(action, KeyEvent.keyCodeFromString(name));
                    event.setSource(InputDevice.SOURCE_KEYBOARD);
                    activity.dispatchKeyEvent(event);
                }
                Host.idle();
            } else if (kind.equals("wait")) {
                // The looper's clock and the wall clock of the app's Timer threads move on together.
                for (long ms = (long) (Double.parseDouble(name) * 1000); ms > 0; ms -= 20) {
                    Thread.sleep(Math.min(ms, 20));
                    ShadowLooper.idleMainLooper(Math.min(ms, 20), TimeUnit.MILLISECONDS);
                }
            } else if (kind.equals("type")) {
                EditText edit = (EditText) find(window -> window.findViewByPredicate(v -> v instanceof EditText && v.isShown()));
                if (edit == null) {
                    throw new IllegalArgumentException("nothing to type into: " + press);
                }
                edit.requestFocus();
                edit.setText(name);
                edit.setSelection(name.length());
                Host.idle();
            } else {
                View view = kind.equals("button") ? find(0, name)
                        : kind.equals("view") && idOf(name) != 0 ? find(idOf(name), null) : null;
                if (view == null) {
                    throw new IllegalArgumentException("nothing to press: " + press);
                }
                view.performClick();
                Host.idle();
            }
            startActivities();
        }
        print();
    }

    /**
     * Starts, as the host does, what the app asked to start in its own package; the Twitter
     * stand-in's sign-in page that such an activity opens is the browser's: approved as its
     * default user, the callback URL goes back to the activity as its new intent.
     */
    void startActivities() throws Exception {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started " + intent);
            if (intent.getComponent() == null || !activity.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue;
            }
            ActivityController<? extends Activity> started = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Intent[] opened = new Intent[1];
            await(() -> (opened[0] = shadowOf(started.get()).getNextStartedActivity()) != null);
            String page = opened[0] == null ? null : opened[0].getDataString();
            System.out.println("opened " + page);
            if (page != null && page.startsWith(Host.TWITTER.baseUrl())) {
                String callback = Host.TWITTER.approve(opened[0].getData().getQueryParameter("oauth_token"));
                System.out.println("redirected to " + callback);
                started.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
                await(started.get()::isFinishing);
            }
            if (started.get().isFinishing()) {
                started.pause().stop().destroy();
                Host.idle();
            }
            System.out.println(intent.getComponent().getShortClassName() + (started.get().isFinishing() ? " finished" : " running"));
        }
    }

    /** Runs the main looper until the condition holds, 5 s at most: the app's tasks run on real threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.idle();
        }
    }

    int idOf(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    String nameOf(int id) {
        return id > 0x7f000000 ? activity.getResources().getResourceEntryName(id) : String.valueOf(id);
    }

    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A view by id (or, with id 0, by its text) in the windows on screen, latest first. */
    View find(int id, String text) {
        return find(window -> Host.find(window, id, text));
    }

    /** What the search finds first in the windows on screen (the activity's, dialogs, popups), latest first. */
    static View find(Function<View, View> search) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = windows.get(i).isShown() ? search.apply(windows.get(i)) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    MenuItem find(Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == idOf(name) && item.getItemId() != 0 || name.contentEquals(item.getTitle())) {
                return item;
            }
            MenuItem found = item.hasSubMenu() ? find(item.getSubMenu(), name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void print() throws Exception {
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            System.out.println("process killed");
        }
        System.out.println("activity " + (activity.isFinishing() ? "finishing" : "running"));
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            texts(dialog.getWindow().getDecorView(), "  ");
        }
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (View window : windows) {
            if (window.isShown() && ((WindowManager.LayoutParams) window.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                System.out.println("popup:");
                texts(window, "  ");
            }
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        System.out.println("options menu:");
        items(Host.menu(activity), "  ");
        System.out.println("on screen:");
        texts(activity.getWindow().getDecorView(), "  ");
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The other windows on screen over it, where their gravity and offsets put them.
        for (View window : windows) {
            if (window != decor && window.isShown()) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                Rect frame = new Rect();
                Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                        new Rect(0, 0, decor.getWidth(), decor.getHeight()), params.x, params.y, frame);
                canvas.save();
                canvas.translate(frame.left, frame.top);
                window.draw(canvas);
                canvas.restore();
            }
        }
        String png = System.getProperty("start.png", "target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png + " " + decor.getWidth() + "x" + decor.getHeight());
    }

    void items(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println(indent + item.getTitle() + " [" + nameOf(item.getItemId()) + "]"
                    + (item.isChecked() ? " checked" : "") + (item.isEnabled() ? "" : " disabled")
                    + (item.isVisible() ? "" : " hidden"));
            if (item.hasSubMenu()) {
                items(item.getSubMenu(), indent + "  ");
            }
        }
    }

    void texts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        if (view instanceof ImageButton && view.getId() != View.NO_ID) {
            System.out.println(indent + "[" + nameOf(view.getId()) + "]");
        }
        if (view instanceof WebView) {
            System.out.println(indent + "web view: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
