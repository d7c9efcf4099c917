package com.melneza.magnezio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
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
 *                          (the showing dialogs, latest first, then the window)
 *   -Dstart.flags=F=V,...  engine stand-in flags to set first (ShadowMagnezioConfig, e.g. neon=false)
 *   -Dstart.png=FILE       screenshot (default target/start.png)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    MagnezioActivity activity;

    @Test
    public void start() throws Exception {
        for (String flag : System.getProperty("start.flags", "").split(",")) {
            if (!flag.isEmpty()) {
                ShadowMagnezioConfig.class.getField(flag.substring(0, flag.indexOf('=')))
                        .setBoolean(null, Boolean.parseBoolean(flag.substring(flag.indexOf('=') + 1)));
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
            } else {
                View view = kind.equals("button") ? find(0, name)
                        : kind.equals("view") && idOf(name) != 0 ? find(idOf(name), null) : null;
                if (view == null) {
                    throw new IllegalArgumentException("nothing to press: " + press);
                }
                view.performClick();
                Host.idle();
            }
        }
        print();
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

    /** A view by id (or, with id 0, by its text) in the showing dialogs, latest first, else in the window. */
    View find(int id, String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = dialogs.get(i).isShowing() ? Host.find(dialogs.get(i).getWindow().getDecorView(), id, text) : null;
            if (found != null) {
                return found;
            }
        }
        return Host.find(activity.getWindow().getDecorView(), id, text);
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
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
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

    static void texts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
