/*
 * Stand-in for the device's touchscreen, shared by the device console and the tests: launches the
 * app's launcher activity under Robolectric against the stand-in API server and carries out touch
 * commands. After each command it lets the main looper and background work settle, follows the
 * activities and services that the app starts or finishes, and describes the screen.
 */
package stubs.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.Certs;

public class Device {

    static final String HELP = "commands: tap ID|TEXT, longtap ID|TEXT, type ID TEXT, enter ID, menu [TITLE|ID], back,"
            + " open URL, result FILE|cancel, net on|off, wait SECONDS, shot FILE.png, screen, quit";

    /** One activity the console follows, with the request code it was started for. */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final Intent requestIntent;
        final int requestCode;

        Running(ActivityController<? extends Activity> controller, Intent requestIntent, int requestCode) {
            this.controller = controller;
            this.requestIntent = requestIntent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Running> stack = new ArrayList<>();
    private final List<String> externalIntents = new ArrayList<>();
    private Toast lastToast;
    private long lastRealTime;

    private static ApiServer server;

    /** Starts the stand-in server (once for the whole JVM) and the app's launcher activity. */
    public static Device launch() throws Exception {
        if (Boolean.getBoolean("console.tablet")) {
            RuntimeEnvironment.setQualifiers("w800dp-h1280dp-sw800dp");
        }
        synchronized (Device.class) {
            if (server == null) {
                File certs = new File(System.getProperty("console.certs", Certs.DEFAULT_DIR.getPath()));
                server = new ApiServer();
                server.start(443, Certs.ensure(certs), Certs.PASSWORD);
            }
        }
        Device device = new Device();
        String launcher = RuntimeEnvironment.getApplication().getPackageName() + ".ui.AppLoaderActivity";
        device.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), launcher), -1);
        device.settle(3000);
        return device;
    }

    /** Carries out a console command line and settles; the screen afterwards. */
    public String run(String line) throws Exception {
        try {
            if (command(line)) {
                settle(1000);
            }
        } catch (Exception e) {
            settle(500);
            throw e;
        }
        return screen();
    }

    /** Carries out one command; false when it only printed something. */
    boolean command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                click(find(arg), false);
                return true;
            case "longtap":
                click(find(arg), true);
                return true;
            case "type": {
                String[] parts = arg.split("\\s+", 2);
                TextView field = (TextView) find(parts[0]);
                field.requestFocus();
                field.setText(parts.length > 1 ? parts[1] : "");
                return true;
            }
            case "enter": {
                TextView field = (TextView) find(arg);
                int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                return true;
            }
            case "menu":
                return menu(arg);
            case "back":
                top().onBackPressed();
                return true;
            case "open":
                start(new Intent(Intent.ACTION_VIEW, Uri.parse(arg))
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
                return true;
            case "result":
                return answerResult(arg);
            case "net":
                setNetwork(arg.equals("on"));
                return true;
            case "wait":
                advance(Long.parseLong(arg) * 1000);
                return true;
            case "shot":
                shot(new File(arg));
                return false;
            case "screen":
                return false;
            default:
                System.out.println(HELP);
                return false;
        }
    }

    // ---- following the app -------------------------------------------------------------------

    public Activity top() {
        return stack.get(stack.size() - 1).activity();
    }

    private void start(Intent intent, int requestCode) {
        Intent requestIntent = intent;
        ComponentName component = intent.getComponent();
        if (component == null) {
            android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // Another app's screen (a browser, mail, the camera): shown as the intent it gets.
                externalIntents.add(describe(intent) + (requestCode >= 0 ? "  (waiting for: result FILE|cancel)" : ""));
                if (requestCode >= 0) {
                    pendingExternal = new ShadowActivity.IntentForResult(intent, requestCode);
                }
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            externalIntents.add("no such activity: " + component.getClassName());
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass() == type) {
                    while (stack.size() > i + 1) {
                        destroy(stack.remove(stack.size() - 1));
                    }
                    stack.get(i).controller.newIntent(intent).resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        stack.add(new Running(Robolectric.buildActivity(type, intent).setup(), requestIntent, requestCode));
    }

    private void destroy(Running running) {
        try {
            running.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            // already paused or stopped
            running.controller.destroy();
        }
    }

    /** Started activities and services, and finished activities, until nothing changes. */
    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            start(started.intent, started.requestCode);
            changed = true;
        }
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(service);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Running running = stack.get(i);
            if (running.activity().isFinishing() || running.activity().isDestroyed()) {
                stack.remove(i);
                ShadowActivity shadow = shadowOf(running.activity());
                destroy(running);
                if (i > 0 && i == stack.size()) {
                    Running below = stack.get(i - 1);
                    if (running.requestCode >= 0) {
                        shadowOf(below.activity()).receiveResult(running.requestIntent,
                                shadow.getResultCode(), shadow.getResultIntent());
                    }
                    below.controller.restart().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    private final List<Service> services = new ArrayList<>();

    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            for (Service running : services) {
                if (running.getClass() == type) {
                    running.onStartCommand(intent, 0, services.size());
                    return;
                }
            }
            Service created = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            services.add(created);
        } catch (ClassNotFoundException | NullPointerException e) {
            externalIntents.add("service " + describe(intent));
        }
    }

    /** Runs the main looper, with the clock following real time, until the app is quiet. */
    void settle(long quietMillis) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        lastRealTime = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(now - lastRealTime, java.util.concurrent.TimeUnit.MILLISECONDS);
            lastRealTime = now;
            boolean changed = follow();
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMillis) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private void advance(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        follow();
    }

    // ---- input -------------------------------------------------------------------------------

    private View rootView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private View find(String key) {
        View root = rootView();
        View found = find(root, key, true);
        if (found == null) {
            found = find(root, key, false);
        }
        if (found == null) {
            throw new IllegalArgumentException("no view " + key);
        }
        return found;
    }

    private View find(View view, String key, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if (exact && key.equals(idName(view))) {
            return view;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (exact ? text.equalsIgnoreCase(key) : (!text.isEmpty() && text.toLowerCase().contains(key.toLowerCase()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the list row holding it, as a finger would. */
    private void click(View view, boolean longPress) {
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                long id = list.getItemIdAtPosition(position);
                if (longPress) {
                    if (list.getOnItemLongClickListener() != null) {
                        list.getOnItemLongClickListener().onItemLongClick(list, v, position, id);
                        return;
                    }
                } else if (view == v || !view.isClickable()) {
                    list.performItemClick(v, position, id);
                    return;
                }
                break;
            }
        }
        View target = view;
        while (!(longPress ? target.isLongClickable() : target.isClickable()) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (longPress) {
            target.performLongClick();
        } else {
            target.performClick();
        }
    }

    private boolean menu(String key) {
        Activity activity = top();
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            activity.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            menu = shadowOf(activity).getOptionsMenu();
        }
        if (key.isEmpty()) {
            System.out.println("menu:");
            if (menu != null) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible()) {
                        System.out.println("  [" + idName(activity, item.getItemId()) + "] " + item.getTitle()
                                + (item.isEnabled() ? "" : " (disabled)"));
                    }
                }
            }
            System.out.println("  [home] (up / drawer)");
            return false;
        }
        if (key.equals("home")) {
            return activity.onMenuItemSelected(Window_FEATURE_OPTIONS_PANEL, new HomeItem(activity));
        }
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (key.equals(idName(activity, item.getItemId())) || key.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                return shadowOf(activity).clickMenuItem(item.getItemId());
            }
        }
        throw new IllegalArgumentException("no menu item " + key);
    }

    private static final int Window_FEATURE_OPTIONS_PANEL = 0;

    /** The action bar's home button, as the framework hands it to onOptionsItemSelected. */
    private static final class HomeItem extends org.robolectric.fakes.RoboMenuItem {
        HomeItem(Activity activity) {
            super(android.R.id.home);
        }
    }

    private boolean answerResult(String arg) {
        Running running = stack.get(stack.size() - 1);
        ShadowActivity.IntentForResult pending = pendingExternal;
        // The file answers a gallery pick or a camera capture that the app started.
        if (pending == null) {
            throw new IllegalStateException("no activity is waiting for a result");
        }
        pendingExternal = null;
        if (arg.equals("cancel")) {
            shadowOf(running.activity()).receiveResult(pending.intent, Activity.RESULT_CANCELED, null);
            return true;
        }
        File file = new File(arg).getAbsoluteFile();
        Uri output = pending.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        try {
            if (output != null) {
                // A camera writes the picture to the place it was given.
                try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                    java.nio.file.Files.copy(file.toPath(), out);
                }
                data.setData(output);
            } else {
                data.setData(Uri.fromFile(file));
            }
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
        shadowOf(running.activity()).receiveResult(pending.intent, Activity.RESULT_OK, data);
        return true;
    }

    private ShadowActivity.IntentForResult pendingExternal;

    private void setNetwork(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        System.out.println(on ? "network on" : "network off");
    }

    // ---- output ------------------------------------------------------------------------------

    /** The screen as a person sees it: the activity, its texts and buttons with their ids. */
    public String screen() {
        if (stack.isEmpty()) {
            return "(no activity)\n";
        }
        Activity activity = top();
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
        if (activity.getActionBar() != null && activity.getActionBar().isShowing() && activity.getActionBar().getTitle() != null) {
            out.append("  \"").append(activity.getActionBar().getTitle()).append('"');
        }
        out.append('\n');
        describe(activity.getWindow().getDecorView(), out, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  -- dialog\n");
            describe(dialog.getWindow().getDecorView(), out, "    ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (String intent : externalIntents) {
            out.append("  intent: ").append(intent).append('\n');
        }
        externalIntents.clear();
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String line = null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString().replace('\n', ' ').trim();
            if (value.isEmpty() && view instanceof EditText && text.getHint() != null) {
                value = "(" + text.getHint() + ")";
            }
            if (!value.isEmpty() || view instanceof EditText) {
                line = (view instanceof EditText ? "field " : view.isClickable() ? "button " : "") + '"' + value + '"';
                if (view instanceof Checkable) {
                    line += ((Checkable) view).isChecked() ? " [x]" : " [ ]";
                }
            }
        } else if (view instanceof ImageView && id != null) {
            line = "image" + (((ImageView) view).getDrawable() != null ? "" : " (empty)");
        } else if (view instanceof AdapterView) {
            line = "list (" + ((AdapterView<?>) view).getCount() + " rows)";
        } else if (id != null && view.isClickable()) {
            line = "button";
        }
        if (line != null) {
            out.append(indent).append(id != null ? "[" + id + "] " : "").append(line).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, view instanceof AdapterView ? indent + "  " + i + ": " : indent);
            }
        }
    }

    private static String idName(View view) {
        return idName(view.getContext(), view.getId());
    }

    private static String idName(android.content.Context context, int id) {
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return text.toString();
    }

    private void shot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
