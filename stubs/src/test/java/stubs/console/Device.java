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
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.ApiServer;
import stubs.server.SharedServer;

public class Device {

    static final String HELP = "commands: tap ID|TEXT, longtap ID|TEXT, drag ID|TEXT onto ID|TEXT, type ID TEXT, enter ID, scroll [ID|TEXT], swipe left|right [ID|TEXT], pull [DP] ID|TEXT, menu [TITLE|ID], back,"
            + " open URL, result FILE|cancel, allow|deny, net on|off|slow, storage free|full, update documents/ID, wait SECONDS, restart, shot FILE.png, screen, quit";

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
            RuntimeEnvironment.setQualifiers("sw800dp-w800dp-h1280dp");
        }
        synchronized (Device.class) {
            if (server == null) {
                server = SharedServer.ensureStarted();
            }
        }
        setStorage(true);
        setSlowNetwork(false);
        SharedServer.setReachable(true);
        installStandInApps();
        Device device = new Device();
        device.start(launcherIntent(), -1);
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
            case "drag": {
                String[] parts = arg.split("\\s+onto\\s+", 2);
                if (parts.length < 2) {
                    throw new IllegalArgumentException("drag FROM onto ONTO");
                }
                drag(find(parts[0]), parts[1]);
                return true;
            }
            case "type": {
                String[] parts = arg.split("\\s+", 2);
                TextView field = (TextView) find(parts[0]);
                // The keyboard types into the window that has the focus, the screen's own.
                if (!field.hasWindowFocus() && field.getRootView() == top().getWindow().getDecorView()) {
                    stack.get(stack.size() - 1).controller.windowFocusChanged(true);
                }
                field.requestFocus();
                // The whole text replaces the field's content in one setText, where a keyboard
                // commits it piece by piece through the input connection, so text watchers see a
                // single change rather than one per key.
                field.setText(parts.length > 1 ? parts[1] : "");
                return true;
            }
            case "enter": {
                TextView field = (TextView) find(arg);
                int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                return true;
            }
            case "scroll":
                scroll(arg.isEmpty() ? null : find(arg));
                return true;
            case "swipe": {
                String[] parts = arg.split("\\s+", 2);
                swipe(parts[0].equals("left"), parts.length > 1 ? find(parts[1]) : null);
                return true;
            }
            case "pull": {
                String[] parts = arg.split("\\s+", 2);
                boolean distance = parts.length > 1 && parts[0].matches("\\d+");
                pull(find(distance ? parts[1] : arg), distance ? Integer.parseInt(parts[0]) : 300);
                return true;
            }
            case "menu":
                return menu(arg);
            case "back":
                // The activity gets back even while a dialog or a popup shows; on a device the key
                // goes first to the window in front, which a cancelable dialog takes to close
                // itself.
                top().onBackPressed();
                return true;
            case "open":
                start(new Intent(Intent.ACTION_VIEW, Uri.parse(arg))
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
                return true;
            case "result":
                return answerResult(arg);
            case "allow":
            case "deny":
                return answerPermissions(words[0].equals("allow"));
            case "net":
                setNetwork(!arg.equals("off"));
                setSlowNetwork(arg.equals("slow"));
                return true;
            case "storage":
                setStorage(!arg.equals("full"));
                System.out.println(arg.equals("full") ? "storage full" : "storage free");
                return true;
            case "update": {
                // Someone edits the document on the site: the server gets a new version of it.
                String[] parts = arg.split("/", 2);
                int version = parts.length < 2 ? 0 : server.getStore().newVersion(parts[0], parts[1]);
                System.out.println(version > 0 ? arg + " is now version " + version : "no " + arg + " on the server");
                return false;
            }
            case "wait":
                advance(Long.parseLong(arg) * 1000);
                return true;
            case "shot":
                shot(new File(arg));
                return false;
            case "restart":
                // The user closes every screen of the app and starts it again from the launcher;
                // what the app saved (database, preferences, files) stays.
                while (!stack.isEmpty()) {
                    destroy(stack.remove(stack.size() - 1));
                }
                start(launcherIntent(), -1);
                return true;
            case "screen":
                return false;
            default:
                System.out.println(HELP);
                return false;
        }
    }

    // ---- following the app -------------------------------------------------------------------

    private static Intent launcherIntent() {
        String launcher = RuntimeEnvironment.getApplication().getPackageName() + ".ui.AppLoaderActivity";
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), launcher);
    }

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
                if (ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && requestCode >= 0) {
                    // The system's permission dialog, answered with allow or deny.
                    pendingPermissions = new ShadowActivity.IntentForResult(intent, requestCode);
                    externalIntents.add("permission request: " + String.join(", ", intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES))
                            + "  (waiting for: allow|deny)");
                    return;
                }
                // Another app's screen (a browser, mail, the camera): shown as the intent it gets.
                externalIntents.add(describe(intent) + received(intent) + (requestCode >= 0 ? "  (waiting for: result FILE|cancel)" : ""));
                if (requestCode >= 0) {
                    pendingExternal = new ShadowActivity.IntentForResult(intent, requestCode);
                }
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        if (!component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            // An app picked from the app's own chooser (one of the stand-in apps).
            externalIntents.add(describe(intent) + received(intent));
            return;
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
                    // The activity found here gets onNewIntent and stays; on a device, with the
                    // standard launch mode and without FLAG_ACTIVITY_SINGLE_TOP, it would be
                    // finished and created again.
                    stack.get(i).controller.newIntent(intent).resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            // The covered activity is only paused, not stopped as it would be on a device once the
            // new screen covers it.
            stack.get(stack.size() - 1).controller.pause();
        }
        // Launch modes from the manifest, and flags other than the two clear flags, are not looked
        // at: every other start pushes a new instance, even of the activity already on top.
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
        // Robolectric hands the started activities back newest first; the system stacks them in
        // the order the app started them.
        List<ShadowActivity.IntentForResult> startedInOrder = new ArrayList<>();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            startedInOrder.add(0, started);
        }
        for (ShadowActivity.IntentForResult next : startedInOrder) {
            start(next.intent, next.requestCode);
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
                // Only an activity that was on top hands a result down; one that finishes while
                // covered is dropped, and its result never reaches the activity that asked for it.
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
        changed |= finishWebPages();
        return changed;
    }

    private final List<Service> services = new ArrayList<>();

    private void startService(Intent intent) {
        // The system hands a service a copy of the intent made through a Parcel, so the extras
        // the service gets are not the objects the caller still holds; Robolectric passes them as
        // they are.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            intent = Intent.CREATOR.createFromParcel(parcel);
            intent.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader());
        } finally {
            parcel.recycle();
        }
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // A service stays in this list even after it stops itself, so a later start reaches
            // the same object through onStartCommand, where a device would create it again and
            // call onCreate.
            for (Service running : services) {
                if (running.getClass() == type) {
                    // The start id given is the number of services followed so far, not the count
                    // of this service's own starts that the system passes.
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
            animationFrame();
            boolean changed = follow();
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle() || backgroundBusy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMillis) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /**
     * What a drawn frame does for views that move by themselves: Robolectric draws nothing, so a
     * sliding drawer or a scroller (continued in computeScroll during drawing) would stop halfway.
     */
    private void animationFrame() {
        if (!stack.isEmpty()) {
            computeScroll(top().getWindow().getDecorView());
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                computeScroll(group.getChildAt(i));
            }
        }
    }

    private static final String APP = "com.galladex.android.apps.mobile.";

    /**
     * Whether the app's background work is queued or running: a task waiting in AsyncTask's
     * executors or the app's database executor, or a thread (not the main one) running the app's
     * own code: an API call, a database, image or decryption task, a download, a plain thread.
     * The content provider's pipe writers wait for their reader, which is counted if it is the
     * app's; under "net slow" the download service's tasks run on across commands, so that a
     * download can be watched and cancelled.
     */
    private static boolean backgroundBusy() {
        if (!((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getQueue().isEmpty()
                || !((java.util.Collection<?>) ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mTasks")).isEmpty()
                || !((ThreadPoolExecutor) ReflectionHelpers.getStaticField(appClass("database.facade.AbstractFacade"), "sDbSerialExecutor")).getQueue().isEmpty()) {
            return true;
        }
        boolean slow = Integer.getInteger(ApiServer.SLOW_FILE_BURST_PROPERTY, 0) > 0;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            for (StackTraceElement frame : thread.getValue()) {
                String type = frame.getClassName();
                if (type.startsWith(APP + "core.provider.") || slow && type.startsWith(APP + "core.service.task.")) {
                    app = false;
                    break;
                }
                app |= type.startsWith(APP) || type.equals("android.widget.Filter$RequestHandler");
            }
            if (app && thread.getKey() != Looper.getMainLooper().getThread()) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> appClass(String name) {
        try {
            return Class.forName(APP + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void advance(long millis) throws InterruptedException {
        ageSessionActivityTime(millis);
        if (server != null) {
            server.getStore().passTime(millis);
        }
        // The main looper's clock jumps the whole span at once; threads that wait in real time, by
        // Thread.sleep or a timed wait, are not moved on by it.
        shadowOf(Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        follow();
    }

    /**
     * Robolectric moves the clock of the looper and SystemClock, but not the wall clock that
     * java.util.Calendar reads, and the app's session timer compares Calendar times. So that its
     * check sees the time pass, the last-activity time it keeps is moved back by the same amount.
     */
    private static void ageSessionActivityTime(long millis) {
        try {
            Class<?> type = Class.forName("com.galladex.android.apps.mobile.sessiontimeout.SessionTimeoutHandler");
            java.lang.reflect.Field instance = type.getDeclaredField("mHandler");
            instance.setAccessible(true);
            Object handler = instance.get(null);
            if (handler != null) {
                java.lang.reflect.Field last = type.getDeclaredField("mPreviousUserActivityTime");
                last.setAccessible(true);
                java.util.Date time = (java.util.Date) last.get(handler);
                if (time != null) {
                    last.set(handler, new java.util.Date(time.getTime() - millis));
                }
            }
        } catch (ReflectiveOperationException e) {
            // no session timer in this app
        }
    }

    // ---- input -------------------------------------------------------------------------------

    private View rootView() {
        // Only the latest dialog counts: with two dialogs open, the one below can be neither seen
        // nor tapped here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private View find(String key) {
        View root = rootView();
        // A showing dropdown lies over the screen: its rows are found first.
        View dropDown = dropDown(root);
        View found = dropDown != null ? find(dropDown, key, true) : null;
        if (found == null) {
            found = find(root, key, true);
        }
        if (found == null && dropDown != null) {
            found = find(dropDown, key, false);
        }
        if (found == null) {
            found = find(root, key, false);
        }
        if (found == null) {
            throw new IllegalArgumentException("no view " + key);
        }
        return found;
    }

    private View find(View view, String key, boolean exact) {
        // isShown looks only at visibility up the chain of parents, so a view scrolled out of
        // sight or covered by another is still found and can be tapped, unlike on a device.
        if (!view.isShown()) {
            return null;
        }
        if (exact && key.equals(idName(view))) {
            return view;
        }
        // A button without id or text, such as an image button over a viewer, by what it says it does.
        if (exact && idName(view) == null && view.isClickable() && view.getContentDescription() != null
                && key.equalsIgnoreCase(view.getContentDescription().toString().trim())) {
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
                        // The listener's answer is not looked at: a list on a device shows its
                        // context menu when the listener returns false.
                        list.getOnItemLongClickListener().onItemLongClick(list, v, position, id);
                        return;
                    }
                } else if ((view == v || !view.isClickable()) && !v.hasOnClickListeners()) {
                    // A row with a click listener of its own takes the tap itself (below).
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
        // A tap on a disabled view does nothing on a device; here it fails the command instead.
        if (!target.isEnabled()) {
            throw new IllegalStateException("disabled: " + key(target));
        }
        if (longPress) {
            target.performLongClick();
        } else {
            // performClick calls the click listener without touch events, so touch listeners and
            // the pressed state a finger would cause are not exercised.
            target.performClick();
        }
    }

    /**
     * A finger's drag and drop: a long press on the view, which may start a drag (when its
     * animation ends, say); Robolectric's window session keeps what View.startDragAndDrop hands
     * it. The drag events the system would send then go to the window's ViewRootImpl, which hands
     * them down the views as on a device (a view's OnDragListener, else its onDragEvent):
     * ACTION_DRAG_STARTED, ACTION_DRAG_LOCATION and ACTION_DROP at the middle of the view dropped
     * onto, and ACTION_DRAG_ENDED with the drop's result.
     */
    private void drag(View from, String ontoKey) throws InterruptedException {
        ShadowWindowManagerGlobal.clearLastDragClipData();
        // With native graphics (the console's) Robolectric gives the window no surface, nor the
        // drag one to draw its shadow into, and startDragAndDrop gives up; for the long press they
        // get them, as on a device.
        android.view.Surface surface = ReflectionHelpers.getField(from.getViewRootImpl(), "mSurface");
        android.media.ImageReader lent = null;
        if (!surface.isValid()) {
            lent = android.media.ImageReader.newInstance(from.getRootView().getWidth(), from.getRootView().getHeight(),
                    android.graphics.PixelFormat.RGBA_8888, 1);
            ReflectionHelpers.callInstanceMethod(surface, "transferFrom", ClassParameter.from(android.view.Surface.class, lent.getSurface()));
            ShadowView.setUseRealDrawTraversals(true);
        }
        try {
            click(from, true);
            settle(500);
        } finally {
            if (lent != null) {
                ShadowView.setUseRealDrawTraversals(false);
                surface.release();
                lent.close();
            }
        }
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        if (clip == null) {
            throw new IllegalStateException("no drag started from " + key(from));
        }
        View onto = find(ontoKey);
        int[] at = new int[2];
        onto.getLocationInWindow(at);
        float x = at[0] + onto.getWidth() / 2f;
        float y = at[1] + onto.getHeight() / 2f;
        Object root = onto.getViewRootImpl();
        // The window tells the system whether a view took the drop, for the drag's end.
        android.view.IWindowSession session = ReflectionHelpers.getField(root, "mWindowSession");
        boolean[] dropped = new boolean[1];
        ReflectionHelpers.setField(root, "mWindowSession", java.lang.reflect.Proxy.newProxyInstance(session.getClass().getClassLoader(),
                new Class<?>[] {android.view.IWindowSession.class}, (proxy, method, args) -> {
                    if (method.getName().equals("reportDropResult")) {
                        dropped[0] = (Boolean) args[1];
                    }
                    return method.invoke(session, args);
                }));
        try {
            // ACTION_DRAG_STARTED is sent once, at the drop point, and only one
            // ACTION_DRAG_LOCATION follows, where a device sends locations along the finger's
            // whole path.
            dragEvent(root, DragEvent.ACTION_DRAG_STARTED, x, y, clip.getDescription(), null, false);
            dragEvent(root, DragEvent.ACTION_DRAG_LOCATION, x, y, null, null, false);
            dragEvent(root, DragEvent.ACTION_DROP, x, y, null, delivered(clip), false);
            dragEvent(root, DragEvent.ACTION_DRAG_ENDED, x, y, null, null, dropped[0]);
        } finally {
            ReflectionHelpers.setField(root, "mWindowSession", session);
        }
    }

    /** The clip as the system hands it to the window that takes the drop: a copy, through a Parcel. */
    private static ClipData delivered(ClipData clip) {
        Parcel parcel = Parcel.obtain();
        try {
            clip.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return ClipData.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Sends the window a drag event, as the system does. */
    private void dragEvent(Object root, int action, float x, float y, ClipDescription description, ClipData clip, boolean result) {
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, action), ClassParameter.from(float.class, x), ClassParameter.from(float.class, y),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null), ClassParameter.from(ClipDescription.class, description),
                ClassParameter.from(ClipData.class, clip), ClassParameter.from(android.view.SurfaceControl.class, null),
                ClassParameter.from(com.android.internal.view.IDragAndDropPermissions.class, null),
                ClassParameter.from(boolean.class, result));
        ReflectionHelpers.callInstanceMethod(root, "dispatchDragEvent", ClassParameter.from(DragEvent.class, event));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list (the one holding the view, or the first one shown) to its last row, as a swipe would. */
    private void scroll(View view) {
        View list = view;
        while (list != null && !isScrollable(list)) {
            list = list.getParent() instanceof View ? (View) list.getParent() : null;
        }
        if (list == null) {
            list = firstShown(rootView(), Device::isScrollable);
        }
        if (list == null) {
            throw new IllegalArgumentException("nothing to scroll");
        }
        if (list instanceof android.widget.AbsListView) {
            android.widget.AbsListView absList = (android.widget.AbsListView) list;
            absList.setSelection(absList.getCount() - 1);
        } else if (list instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
            recycler.scrollToPosition(recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount() - 1);
        } else if (list instanceof android.widget.HorizontalScrollView) {
            ((android.widget.HorizontalScrollView) list).fullScroll(View.FOCUS_RIGHT);
        } else {
            ((android.widget.ScrollView) list).fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * Swipes a pager (the innermost one holding the view, or the first one shown) one page on: a
     * swipe to the left shows the next page, to the right the previous one. A view that scrolls
     * sideways itself (the PDF reader) is dragged across its middle instead, as a finger would.
     */
    private void swipe(boolean toNext, View view) {
        if (view != null && !(view instanceof android.support.v4.view.ViewPager) && view.canScrollHorizontally(toNext ? 1 : -1)) {
            float y = view.getHeight() / 2f;
            // The events go to this view itself, not down through its parents, so no parent can
            // intercept them as one could on a device.
            fingerMove(view, view.getWidth() * (toNext ? 0.8f : 0.2f), y, view.getWidth() * (toNext ? 0.2f : 0.8f), y, 5);
            return;
        }
        View pager = view;
        while (pager != null && !(pager instanceof android.support.v4.view.ViewPager)) {
            pager = pager.getParent() instanceof View ? (View) pager.getParent() : null;
        }
        if (pager == null) {
            pager = firstShown(rootView(), v -> v instanceof android.support.v4.view.ViewPager);
        }
        if (pager == null) {
            throw new IllegalArgumentException("nothing to swipe");
        }
        android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) pager;
        // No touch is made: the pager moves by setCurrentItem, which a child taking sideways drags
        // cannot stop, and at either end the pager stays where it is.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + (toNext ? 1 : -1), true);
    }

    /**
     * A finger on the view (a list's row, or the message over an empty list) pulling down by the
     * distance in dp, as touch events through the window, which a pull-to-refresh list under it
     * may take; then prints what the views beside that list (its pull header) say on release.
     */
    private void pull(View view, int dp) {
        View list = null;
        for (View v = view; list == null && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            list = firstShown(v, Device::isScrollable);
        }
        if (list == null) {
            throw new IllegalArgumentException("nothing to pull");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 1;
        float distance = dp * list.getResources().getDisplayMetrics().density;
        fingerMove(view.getRootView(), x, y, x, y + distance, 20);
        StringBuilder out = new StringBuilder("on release:\n");
        ViewGroup pullView = (ViewGroup) list.getParent();
        for (int i = 0; i < pullView.getChildCount(); i++) {
            if (pullView.getChildAt(i) != list) {
                describe(pullView.getChildAt(i), out, "  ");
            }
        }
        System.out.print(out);
    }

    /**
     * A finger's touch events sent to the view (in its coordinates): down at the start, moves in
     * equal steps to the end, up there.
     */
    private static void fingerMove(View view, float fromX, float fromY, float toX, float toY, int steps) {
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= steps + 1; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float done = Math.min(step, steps) / (float) steps;
            MotionEvent event = MotionEvent.obtain(down, down + step * 16L, action, fromX + (toX - fromX) * done, fromY + (toY - fromY) * done, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static boolean isScrollable(View view) {
        return view instanceof android.widget.AbsListView || view instanceof android.support.v7.widget.RecyclerView
                || view instanceof android.widget.ScrollView || view instanceof android.widget.HorizontalScrollView;
    }

    private boolean menu(String key) {
        Activity activity = top();
        // While a contextual action bar (a list's selection or manage mode) covers the action bar,
        // the menu is its menu, overflow included.
        android.view.ActionMode actionMode = actionMode(activity);
        if (actionMode != null && !key.equals("home")) {
            return actionModeMenu(activity, actionMode, key);
        }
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

    /** The action mode the activity's window shows over its action bar, or null. */
    private static android.view.ActionMode actionMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        try {
            java.lang.reflect.Field field = decor.getClass().getDeclaredField("mPrimaryActionMode");
            field.setAccessible(true);
            return (android.view.ActionMode) field.get(decor);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Lists the action mode's items, or taps one as a finger would (a disabled one does nothing). */
    private boolean actionModeMenu(Activity activity, android.view.ActionMode actionMode, String key) {
        Menu menu = actionMode.getMenu();
        if (key.isEmpty()) {
            System.out.println("action mode menu:");
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    System.out.println("  [" + idName(activity, item.getItemId()) + "] " + item.getTitle()
                            + (item.isEnabled() ? "" : " (disabled)"));
                }
            }
            System.out.println("  (tap action_mode_close_button to leave it)");
            return false;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && (key.equals(idName(activity, item.getItemId())) || key.equalsIgnoreCase(String.valueOf(item.getTitle())))) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return true;
            }
        }
        throw new IllegalArgumentException("no action mode menu item " + key);
    }

    private static final int Window_FEATURE_OPTIONS_PANEL = 0;

    /** The action bar's home button, as the framework hands it to onOptionsItemSelected. */
    private static final class HomeItem extends org.robolectric.fakes.RoboMenuItem {
        HomeItem(Activity activity) {
            super(android.R.id.home);
        }
    }

    private boolean answerResult(String arg) {
        // The result goes to the activity on top now, which may not be the one that asked for it
        // if the screens changed since; the system delivers it to the one that asked.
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

    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private ShadowActivity.IntentForResult pendingPermissions;

    /**
     * Answers the permission dialog as the system does: allow grants the permissions, deny leaves
     * them denied and, as after a first denial, lets the app show its rationale next time; the
     * screen that asked then gets onRequestPermissionsResult.
     */
    private boolean answerPermissions(boolean allow) {
        ShadowActivity.IntentForResult pending = pendingPermissions;
        if (pending == null) {
            throw new IllegalStateException("no permission request is waiting");
        }
        pendingPermissions = null;
        String[] names = pending.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every permission requested gets the same answer, where the system's dialog asks about
        // each permission group in turn; the answer also goes to the screen on top now.
        for (int i = 0; i < names.length; i++) {
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            } else {
                // On a device, a denial with "don't ask again" leaves the rationale flag false;
                // here every denial sets it true.
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(names[i], true);
            }
            results[i] = allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        // Delivered as the system delivers it, so the activity also ends its pending request.
        Intent data = new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, top(), "dispatchActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, pending.requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, data),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "permissions"));
        return true;
    }

    private void setNetwork(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only what getActiveNetworkInfo answers changes: no connectivity broadcast is sent, so
        // receivers waiting for one hear nothing of the change.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Without a network no connection gets through either: the stand-in server stops
        // listening, so connections are refused.
        try {
            SharedServer.setReachable(on);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println(on ? "network on" : "network off");
    }

    /**
     * A slow connection ("net slow"): the stand-in server then sends document files a few
     * KB at a time, so a download can be watched and cancelled midway.
     */
    private static void setSlowNetwork(boolean slow) {
        if (slow) {
            System.setProperty(ApiServer.SLOW_FILE_BURST_PROPERTY, "4096");
            System.out.println("network slow: files arrive 4 KB at a time");
        } else {
            System.clearProperty(ApiServer.SLOW_FILE_BURST_PROPERTY);
        }
    }

    /**
     * The device's storage as StatFs reports it for every path: 16 GB with half of it free, or
     * with nothing free. Robolectric's StatFs reports no space at all for paths nobody registered.
     */
    private static void setStorage(boolean free) {
        int blocks = (int) (16L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        int freeBlocks = free ? blocks / 2 : 0;
        ShadowStatFs.registerStats("/", blocks, freeBlocks, freeBlocks);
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
        // Only the latest toast is shown: several toasts made during one command appear as the
        // last of them, where a device shows each in turn.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (String intent : externalIntents) {
            out.append("  intent: ").append(intent).append('\n');
        }
        externalIntents.clear();
        describeNewNotifications(out);
        return out.toString();
    }

    private final List<android.app.Notification> shownNotifications = new ArrayList<>();

    /** Notifications the app posted since the last screen, as the status bar shows them. */
    private void describeNewNotifications(StringBuilder out) {
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
            if (!shownNotifications.contains(notification)) {
                shownNotifications.add(notification);
                out.append("  notification: ").append(notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                        .append(" - ").append(notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
            }
        }
    }

    private void describe(View view, StringBuilder out, String indent) {
        // As in find, views out of sight or under other views are still described.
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
                if (!view.isEnabled() && (view.isClickable() || view instanceof EditText)) {
                    line += " (disabled)";
                }
                if (text.getError() != null) {
                    line += " error \"" + text.getError() + '"';
                }
            }
        } else if (view instanceof ImageView && id != null) {
            line = "image" + (((ImageView) view).getDrawable() != null ? "" : " (empty)");
        } else if (view instanceof android.webkit.WebView) {
            line = webPage((android.webkit.WebView) view);
        } else if (view instanceof AdapterView) {
            line = "list (" + ((AdapterView<?>) view).getCount() + " rows)";
        } else if (id != null && view.isClickable()) {
            line = "button";
        } else if (view instanceof ImageView && view.isClickable() && view.getContentDescription() != null && inContent(view)) {
            line = "button \"(" + view.getContentDescription() + ")\"";
        }
        if (line != null) {
            out.append(indent).append(id != null ? "[" + id + "] " : "").append(line).append('\n');
        }
        if (view instanceof android.widget.AutoCompleteTextView && ((android.widget.AutoCompleteTextView) view).isPopupShowing()) {
            out.append(indent).append("  dropdown:\n");
            describe(dropDown(view), out, indent + "  ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, view instanceof AdapterView ? indent + "  " + i + ": " : indent);
            }
        }
    }

    /** The list of a showing dropdown of a text field in the view, or null. */
    private static View dropDown(View view) {
        View field = firstShown(view, v -> v instanceof android.widget.AutoCompleteTextView
                && ((android.widget.AutoCompleteTextView) v).isPopupShowing());
        return field == null ? null : ((android.widget.ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
    }

    /** The first shown view of the kind, the view itself or one inside it, or null. */
    private static View firstShown(View view, java.util.function.Predicate<View> kind) {
        if (!view.isShown()) {
            return null;
        }
        if (kind.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstShown(group.getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Per web view, the page and the address it held when last described, and which came later. */
    private static final java.util.Map<android.webkit.WebView, Object[]> seenLoads = new java.util.WeakHashMap<>();

    /** What a web view shows: the text of the page it was given, or the address it loaded later. */
    private static String webPage(android.webkit.WebView view) {
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(view);
        String html = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
                : shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : null;
        // Robolectric keeps the last page and the last address, not their order: an address loaded
        // since the last look, with the page unchanged, came later.
        Object page = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL() : shadow.getLastLoadData();
        Object[] seen = seenLoads.get(view);
        boolean urlLater = seen != null && seen[0] == page && (seen[1] != shadow.getLastLoadedUrl() || (Boolean) seen[2]);
        seenLoads.put(view, new Object[] {page, shadow.getLastLoadedUrl(), urlLater});
        if (html != null && !urlLater) {
            // Style sheets and scripts are not shown; an audio or video element shows what it plays.
            StringBuilder media = new StringBuilder();
            java.util.regex.Matcher element = java.util.regex.Pattern.compile(
                    "<(video|audio|source)\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']*)[\"']", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(html);
            while (element.find()) {
                media.append(" [").append(element.group(1).toLowerCase()).append(": ").append(element.group(2)).append(']');
            }
            String visible = html.replaceAll("(?is)<(style|script)\\b.*?</\\1\\s*>", " ");
            String text = android.text.Html.fromHtml(visible).toString().replaceAll("\\s+", " ").trim();
            return "web \"" + (text.length() > 300 ? text.substring(0, 300) + "…" : text) + '"' + media;
        }
        return view.getUrl() != null ? "web " + view.getUrl() : null;
    }

    /** The address of each web view's last load that {@link #finishWebPages} handled. */
    private final java.util.Map<android.webkit.WebView, String> handledLoads = new java.util.WeakHashMap<>();

    /**
     * What the browser engine does for an http(s) loadUrl of the web views of the app's screens,
     * which Robolectric's WebView only records: see {@link #finishLoad}. Each load is handled once;
     * Robolectric keeps only the last address, so a load of the same address again goes unseen.
     */
    private boolean finishWebPages() {
        List<android.webkit.WebView> views = new ArrayList<>();
        for (Running running : new ArrayList<>(stack)) {
            webViews(running.activity().getWindow().getDecorView(), views);
        }
        boolean loaded = false;
        for (android.webkit.WebView view : views) {
            String url = shadowOf(view).getLastLoadedUrl();
            if (url != null && url.matches("(?i)https?://.*") && !url.equals(handledLoads.get(view))) {
                handledLoads.put(view, url);
                android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
                finishLoad(view, client != null ? client : new android.webkit.WebViewClient(), url);
                loaded = true;
            }
        }
        return loaded;
    }

    private static void webViews(View view, List<android.webkit.WebView> found) {
        if (view instanceof android.webkit.WebView) {
            found.add((android.webkit.WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Fetches the address, following redirects, each of which the client may take over
     * (shouldOverrideUrlLoading true stops the load, as in a WebView); then the web view shows the
     * final address and the client hears onPageStarted and onPageFinished with it, with
     * onReceivedError between them when the page could not be fetched (e.g. "net off").
     */
    private static void finishLoad(android.webkit.WebView view, android.webkit.WebViewClient client, String url) {
        java.io.IOException error = null;
        try {
            for (int redirects = 0; redirects < 20; redirects++) {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // An error status is read like any other and the page is finished without
                // onReceivedHttpError, which a WebView would call for it.
                try (java.io.InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    if (body != null) {
                        body.readAllBytes();
                    }
                }
                if (status / 100 != 3 || location == null) {
                    break;
                }
                url = new java.net.URL(new java.net.URL(url), location).toString();
                if (client.shouldOverrideUrlLoading(view, url)) {
                    return;
                }
            }
        } catch (java.io.IOException e) {
            error = e;
        }
        shadowOf(view).pushEntryToHistory(url);
        client.onPageStarted(view, url, null);
        if (error != null) {
            // Every failure is reported as ERROR_CONNECT, where a WebView gives a more specific
            // code, such as ERROR_HOST_LOOKUP for an unknown host or ERROR_TIMEOUT.
            client.onReceivedError(view, android.webkit.WebViewClient.ERROR_CONNECT, String.valueOf(error), url);
        }
        client.onPageFinished(view, url);
    }

    private static String key(View view) {
        String id = idName(view);
        return id != null ? id : view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : view.toString();
    }

    /** Whether the view is part of the screen's content, not of the action bar around it. */
    private static boolean inContent(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getId() == android.R.id.content) {
                return true;
            }
        }
        return false;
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

    /**
     * Stand-in apps of other makers, so that the app finds someone to hand its intents to: "Mail"
     * (mailto: links, files sent to it), "Good" (the Good for Enterprise mail client) and "Viewer"
     * (opens content:// URIs of any type).
     */
    private static void installStandInApps() {
        android.content.pm.PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        android.content.IntentFilter sendTo = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        android.content.IntentFilter send = filterForAnyType(Intent.ACTION_SEND);
        android.content.IntentFilter sendMultiple = filterForAnyType(Intent.ACTION_SEND_MULTIPLE);
        installStandInApp(packageManager, "stub.apps.mail", "Mail", sendTo, send, sendMultiple);
        // The Good for Enterprise mail client, which tenants may require for mail.
        installStandInApp(packageManager, "com.good.android.gfe", "Good", filterForAnyType(Intent.ACTION_SEND));
        android.content.IntentFilter view = filterForAnyType(Intent.ACTION_VIEW);
        view.addDataScheme("content");
        installStandInApp(packageManager, "stub.apps.viewer", "Viewer", view);
        android.content.IntentFilter geo = new android.content.IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        installStandInApp(packageManager, "stub.apps.maps", "Maps", geo);
        // A phone can dial; a tablet cannot.
        shadowOf(packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY,
                RuntimeEnvironment.getApplication().getResources().getConfiguration().smallestScreenWidthDp < 600);
    }

    private static android.content.IntentFilter filterForAnyType(String action) {
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        try {
            filter.addDataType("*/*");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        return filter;
    }

    private static void installStandInApp(android.content.pm.PackageManager packageManager, String packageName, String label,
            android.content.IntentFilter... filters) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(packageManager).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(packageManager).addActivityIfNotPresent(component);
        for (android.content.IntentFilter filter : filters) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(packageManager).addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * What the other app reads of a content:// URI it is handed (the intent's data or its
     * EXTRA_STREAM), through the app's content provider; empty when there is none.
     */
    private static String received(Intent intent) {
        Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        Uri uri = stream instanceof Uri ? (Uri) stream : intent.getData();
        if (uri == null || !"content".equals(uri.getScheme())) {
            return "";
        }
        // The provider is asked directly. Its pipe is either a real one, read to its end, or
        // Robolectric's stand-in, a file that the provider's thread is done writing when its
        // length stops changing (a reader through the ContentResolver could see only its start).
        android.content.ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(uri);
        if (client == null) {
            return "  (the app cannot read it: no provider for " + uri.getAuthority() + ")";
        }
        try {
            // The provider object is called directly, without the URI permission check the system
            // makes when another app opens the URI, so the intent's grant flags change nothing
            // here.
            android.os.ParcelFileDescriptor file = client.getLocalContentProvider().openFile(uri, "r");
            long size = -1;
            for (int i = 0; i < 50; i++) {
                long now = file.getStatSize();
                if (now < 0 || (now > 0 && now == size)) {
                    break;
                }
                size = now;
                Thread.sleep(100);
            }
            // Read without seeking, which a pipe can't do.
            byte[] bytes = new java.io.BufferedInputStream(new java.io.FileInputStream(file.getFileDescriptor())).readAllBytes();
            file.close();
            String start = new String(bytes, 0, Math.min(8, bytes.length), java.nio.charset.StandardCharsets.ISO_8859_1)
                    .replaceAll("[^\\x20-\\x7e]", ".");
            return "  (the app reads " + bytes.length + " bytes: " + start + ")";
        } catch (Exception e) {
            return "  (the app cannot read it: " + e + ")";
        } finally {
            client.close();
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
                Object value = intent.getExtras().get(key);
                // A chooser's intent is shown whole, so what would be sent can be read.
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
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
            // The dialog's window is drawn from the top-left corner over the undimmed screen,
            // where a device by default centres it and dims what lies behind.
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
