package com.elratix.swingmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import oblaVex.swingScript.ShadowPrintingWebView;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import telroRo.swingButtonBar.forms.ShadowGraphicsCamera;
import telroRo.swingMapV4.classes.SwingDirectionsNetwork;
import telroRo.swingMapV4.forms.ShadowSupportMapFragment;
import telroRo.swingMapV4.forms.SwingPlayServicesMap;

/**
 * Starts the program with Robolectric as the host and does Android's part of the work, no more:
 * it starts the launcher activity named in the manifest (with its Application), starts each
 * activity that a running activity starts (in the order they were started), hands results back to
 * the starter and finishes the activities that finish, brings a running activity forward for the
 * intent flags that ask it (REORDER_TO_FRONT, CLEAR_TOP, SINGLE_TOP: onNewIntent), keeps the main
 * looper running while the app's own threads work, and shows the screen (the texts of the visible
 * views, dialogs and popup windows, and a screenshot PNG).
 *
 * Commands, one per line, from standard input or from the file given by -Dswing.commands:
 *   tap X Y          a finger tap at pixel X,Y of the screenshot, on the topmost window there
 *   longtap X Y      a finger held there past the long-press timeout, then lifted
 *   drag X1 Y1 X2 Y2 a finger down at X1,Y1, moved in small steps to X2,Y2, lifted
 *   type ID|HINT|* TEXT  puts TEXT into the edit field with the id name ID, or with the hint HINT,
 *                    or (*) the focused one, else the first shown one of the topmost window
 *   click ID|TEXT    a finger tap at the centre of the view with the id name ID, or of the view
 *                    (topmost window first) showing TEXT, on the topmost window there
 *   back             presses the Back key (on the topmost dialog or popup window first)
 *   show             prints the screen and saves a screenshot
 *   wait SECONDS     lets the app run, then shows the screen
 *   quit
 * and those of the device and other apps (SwingDevice): location, link, share, push, broadcast,
 * feature, grant / deny, result ok / cancel, biometric ok / cancel, picture, bluetooth; an intent that no activity of the app handles shows
 * as another app's activity (SwingOtherApp).
 * While the biometric prompt shows (its activity on top), it holds the input: the finger and the
 * typing don't reach the views under it, and Back cancels it.
 * -Dswing.syncUrl gives the sync URL of the server stand-in, printed as a hint to type;
 * -Dswing.screens the folder of the screenshots (default target/swing-screens);
 * -Dswing.directionsUrl the server that answers the directions service's requests (SwingDirectionsNetwork).
 *
 *   mvn -B -ntp -q test-compile
 *   mvn -B -ntp -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.elratix.swingmobile.SwingLauncher
 *       -Drobolectric.usePreinstrumentedJars=false -Dswing.syncUrl=http://127.0.0.1:8765/Sync.asmx
 */
public class SwingLauncher {

    private static final long STEP_MILLIS = 20;
    private static final long SETTLE_MAX_MILLIS = 120000;
    /** The most that one step moves the looper clock: an animation slower to run than the real time doesn't run away. */
    private static final long CATCH_UP_MILLIS = 1000;
    /** The most real time that one step runs the main looper's tasks. */
    private static final long RUN_MAX_MILLIS = 250;
    /** The launcher's thread that reads the commands: not the app's work, though it waits on its input. */
    private static final String COMMAND_READER = "SwingLauncher commands";
    private static final String[] APP_PACKAGES = {"swingMain.", "oblaVex.", "telroRo.", "quateRix.", "com.elratix."};

    /** An activity in the task, with the one that started it and how. */
    private static class Record {
        ActivityController<? extends Activity> controller;
        Record starter;
        Intent intent;
        int requestCode;
        boolean resumed;
        boolean stopped;

        Activity activity() {
            return controller.get();
        }
    }

    private final PrintStream out;
    private final File screenDir;
    private final List<Record> task = new ArrayList<>();
    /** The context that started each intent, as the system knows it. */
    private final Map<Intent, Context> starters = Collections.synchronizedMap(new IdentityHashMap<>());
    private int screenNumber;
    private int toastsSeen;
    private volatile Throwable crash;
    private String lastScreen = "";
    private Bitmap frame;
    /** The real time that the looper clock has reached. */
    private long clockTime;
    private final SwingDevice device;

    public SwingLauncher(PrintStream out, File screenDir) {
        this.out = out;
        this.screenDir = screenDir;
        this.device = new SwingDevice(out);
    }

    /** Run by main() through JUnit, so that Robolectric gives its sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowRealViewAnimator.class, ShadowPrintingWebView.class,
            SwingBluetoothDevices.ShadowPlayedDevice.class, SwingBluetoothDevices.ShadowAir.class,
            ShadowSupportMapFragment.class, ShadowRealImagesMedia.class, ShadowGraphicsCamera.class})
    public static class Run {
        @Test
        public void run() throws Exception {
            String commandFile = System.getProperty("swing.commands");
            InputStream in = commandFile != null ? new FileInputStream(commandFile) : System.in;
            SwingLauncher launcher = new SwingLauncher(System.out,
                    new File(System.getProperty("swing.screens", "target/swing-screens")));
            String syncUrl = System.getProperty("swing.syncUrl");
            if (syncUrl != null) {
                launcher.out.println("Sync URL of the server stand-in, to type into the company view: " + syncUrl);
            }
            // The device's network sends the directions service's requests to its stand-in
            SwingDirectionsNetwork.route(System.getProperty("swing.directionsUrl"));
            launcher.start();
            launcher.show();
            launcher.runCommands(in);
        }
    }

    public static void main(String[] args) throws Exception {
        // The app's threads report an uncaught exception to the default handler (as on a device,
        // where it stops the app), not to the thread group of the caller of main.
        ThreadGroup group = new ThreadGroup("SwingLauncher") {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                if (handler != null) {
                    handler.uncaughtException(thread, e);
                } else {
                    super.uncaughtException(thread, e);
                }
            }
        };
        Result[] results = new Result[1];
        Thread runner = new Thread(group, () -> results[0] = new JUnitCore().run(Run.class), "SwingLauncher");
        runner.start();
        runner.join();
        Result result = results[0];
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The app leaves threads running (its config-upload server, pools), as on a device.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // ------------------------------------------------------------------ Android's part

    /** Starts the manifest's launcher activity and lets the app run until it waits for the user. */
    public void start() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                starters.put(intent, who);
                return null;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // A device has its ANDROID_ID (random, kept for the device); Robolectric leaves it unset.
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
                    String.format("%016x", new SecureRandom().nextLong()));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(null, launch, -1);
        settle();
    }

    private void startActivity(Record starter, Intent intent, int requestCode) throws Exception {
        if (!task.isEmpty() && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && (intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) == Intent.FLAG_ACTIVITY_NEW_TASK) {
            return; // a launcher's intent brings the app's running task to the front: it is there
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                // None of the app's: another app's activity, or the system's question for permissions
                component = new ComponentName(RuntimeEnvironment.getApplication(), SwingOtherApp.class);
            } else {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        // These flags bring the task's running instance forward (CLEAR_TOP first finishing those
        // above it, and it too unless SINGLE_TOP), which gets the intent in onNewIntent.
        int flags = intent.getFlags();
        Record running = null;
        for (Record record : task) {
            if (record.activity().getClass() == cls && !record.activity().isFinishing()) {
                running = record;
            }
        }
        if (running != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = task.indexOf(running) + 1; i < task.size(); i++) {
                task.get(i).activity().finish();
            }
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                running.activity().finish();
            }
            followActivities();
            if (!running.activity().isFinishing()) {
                bringForward(running, intent);
                return;
            }
        } else if (running != null && ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && running == top())) {
            bringForward(running, intent);
            return;
        }
        Record previous = top();
        if (previous != null && previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        Record record = new Record();
        record.starter = starter;
        record.intent = intent;
        record.requestCode = requestCode;
        record.controller = Robolectric.buildActivity(cls, intent);
        shadowOf(record.activity()).setIsTaskRoot(task.isEmpty());
        task.add(record);
        record.controller.setup();
        record.resumed = true;
        // An activity shown over another in a translucent or floating window leaves it visible: paused, not stopped
        TypedArray window = record.activity().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        if (previous != null && !previous.activity().isFinishing() && !window.getBoolean(0, false) && !window.getBoolean(1, false)) {
            previous.controller.stop();
            previous.stopped = true;
        }
        window.recycle();
    }

    /** Brings a running activity to the top of the task and hands it the new intent. */
    private void bringForward(Record record, Intent intent) {
        Record previous = top();
        if (previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        if (previous != record) {
            task.remove(record);
            task.add(record);
            record.controller.restart();
        }
        record.controller.newIntent(intent);
        record.controller.resume();
        record.resumed = true;
        if (previous != record && !previous.activity().isFinishing()) {
            previous.controller.stop();
        }
    }

    /** Starts what was started, finishes what finished and resumes the activity on top. */
    private void followActivities() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            // Robolectric hands the started intents back last first: they start in the order they
            // were started, each by its own starter.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; top() != null
                    && (next = shadowOf(top().activity()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                startActivity(starter(next.intent), next.intent, next.requestCode);
                changed = true;
            }
            if (changed) {
                continue;
            }
            for (int i = task.size() - 1; i >= 0; i--) {
                Record record = task.get(i);
                if (record.activity().isFinishing() || record.activity().isDestroyed()) {
                    finishActivity(record);
                    changed = true;
                    break;
                }
            }
        }
    }

    /** The activity of the task that started this intent (the top one for a start from no activity). */
    private Record starter(Intent intent) {
        Context who = activityOf(starters.remove(intent));
        for (Record record : task) {
            if (record.activity() == who) {
                return record;
            }
        }
        return top();
    }

    /** The activity that a context wraps, else the context it ends on. */
    private static Context activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private void finishActivity(Record record) {
        boolean wasTop = record == top();
        if (record.resumed) {
            record.controller.pause();
            record.resumed = false;
        }
        task.remove(record);
        Record below = top();
        if (wasTop && below != null && !below.activity().isFinishing() && below.stopped) {
            below.controller.restart();
            below.stopped = false;
        }
        Record starter = record.starter;
        if (record.requestCode >= 0 && starter != null && task.contains(starter) && !starter.activity().isFinishing()) {
            ShadowActivity shadow = shadowOf(record.activity());
            shadowOf(starter.activity()).receiveResult(record.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && below != null && !below.activity().isFinishing()) {
            below.controller.resume();
            below.resumed = true;
        }
        if (!record.activity().isDestroyed()) {
            record.controller.stop().destroy();
        }
    }

    private Record top() {
        return task.isEmpty() ? null : task.get(task.size() - 1);
    }

    /**
     * Runs the main looper for about this long. Its clock moves with the real time, a step at a
     * time: the drawing, the app's work and the commands between the steps count.
     */
    public void pump(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        if (clockTime == 0) {
            clockTime = System.currentTimeMillis() - STEP_MILLIS;
        }
        do {
            try {
                long step = Math.min(CATCH_UP_MILLIS, Math.max(STEP_MILLIS, System.currentTimeMillis() - clockTime));
                runMainLooper(step);
                clockTime += step;
                followActivities();
                drawFrame();
            } catch (RuntimeException e) {
                out.println("*** the app stopped: " + e);
                throw e;
            }
            if (crash != null) {
                Throwable e = crash;
                crash = null;
                out.println("*** the app stopped: " + e);
                throw new IllegalStateException("the app stopped", e);
            }
            Thread.sleep(STEP_MILLIS);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper as idleFor does (each task at its time, the clock moved by this much and
     * by the frames the app asks for), but for RUN_MAX_MILLIS of real time at most: a task that
     * keeps posting itself (an animation step) goes on at the next step, after the drawing and the
     * commands, as on a device.
     */
    private static void runMainLooper(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        long stop = System.currentTimeMillis() + RUN_MAX_MILLIS;
        while (System.currentTimeMillis() < stop) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > Math.max(end, SystemClock.uptimeMillis())) {
                break;
            }
            looper.runOneTask();
        }
        SystemClock.setCurrentTimeMillis(end);
    }

    /**
     * Draws the windows as the display does on each frame, at the frame's drawing time: views
     * that animate while they are drawn (view animations) move on only so.
     */
    private void drawFrame() {
        for (View window : windows()) {
            Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
            if (attachInfo == null || window.getWidth() <= 0 || window.getHeight() <= 0) {
                continue;
            }
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            endDisappearing(window);
            if (frame == null || frame.getWidth() < window.getWidth() || frame.getHeight() < window.getHeight()) {
                frame = Bitmap.createBitmap(Math.max(window.getWidth(), frame == null ? 1 : frame.getWidth()),
                        Math.max(window.getHeight(), frame == null ? 1 : frame.getHeight()), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(frame));
        }
    }

    /**
     * Robolectric also runs each view animation on its own and clears it at its end; a view removed
     * while it animated (kept by its parent to be drawn out) then loses its animation before the
     * draw sees it end, and would stay drawn. Ends those as the draw does with an ended animation.
     */
    private static void endDisappearing(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> disappearing = ReflectionHelpers.getField(group, "mDisappearingChildren");
            for (View child : disappearing == null ? new ArrayList<View>() : new ArrayList<>(disappearing)) {
                if (child.getAnimation() == null) {
                    ReflectionHelpers.callInstanceMethod(group, "finishAnimatingView",
                            ReflectionHelpers.ClassParameter.from(View.class, child),
                            ReflectionHelpers.ClassParameter.from(Animation.class, null));
                }
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                endDisappearing(group.getChildAt(i));
            }
        }
    }

    /** Lets the app run until none of its threads works any more (or waits only for the user). */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + SETTLE_MAX_MILLIS;
        pump(300);
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            pump(100);
            if (appThreadsBusy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 700) {
                return;
            }
        }
    }

    /**
     * True while a thread other than the main one works in the app's own code (runs or waits for a
     * lock; a loop that sleeps between its cycles doesn't count).
     */
    private static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == Thread.currentThread() || thread.getName().equals(COMMAND_READER)
                    || thread.getState() != Thread.State.RUNNABLE && thread.getState() != Thread.State.BLOCKED) {
                continue;
            }
            for (StackTraceElement frame : entry.getValue()) {
                for (String prefix : APP_PACKAGES) {
                    if (frame.getClassName().startsWith(prefix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ the person's part

    public void runCommands(InputStream in) throws Exception {
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception e) {
                // end of input
            }
            lines.add("quit");
        }, COMMAND_READER);
        reader.setDaemon(true);
        reader.start();
        out.println("Commands: tap X Y | longtap X Y | drag X1 Y1 X2 Y2 | type ID|HINT|* TEXT | click ID|TEXT | back | show"
                + " | wait SECONDS | quit");
        out.println("Device and other apps: " + SwingDevice.COMMANDS);
        while (!task.isEmpty()) {
            String line = lines.poll(STEP_MILLIS, TimeUnit.MILLISECONDS);
            if (line == null) {
                pump(STEP_MILLIS);
                continue;
            }
            if (!command(line)) {
                break;
            }
        }
        out.println("The program has ended.");
    }

    /** Runs one command; false on quit. */
    public boolean command(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        out.println("> " + line);
        String[] words = line.split("\\s+", 3);
        // The biometric prompt is a window over its activity that holds the input while it shows
        if (Arrays.asList("tap", "longtap", "drag", "type", "click").contains(words[0])
                && SwingDevice.shownPrompt(topActivity()) != null) {
            out.println("the biometric prompt holds the input (biometric ok / biometric cancel / back)");
            return true;
        }
        switch (words[0]) {
            case "quit":
                return false;
            case "show":
                break;
            case "wait":
                pump((long) (Double.parseDouble(words[1]) * 1000));
                break;
            case "back": {
                // The key goes to the focused window: the biometric prompt (the user cancels it), the
                // topmost dialog or popup window, else the activity.
                View window = windows().get(0);
                if (SwingDevice.shownPrompt(topActivity()) != null) {
                    device.command("biometric", new String[]{"cancel"}, topActivity());
                } else if (window == topActivity().getWindow().getDecorView()) {
                    top().activity().onBackPressed();
                } else {
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "tap":
                finger(0, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                break;
            case "type": {
                // The field is named by the longest run of first words that names one (a hint may have spaces).
                String[] parts = line.split("\\s+");
                View view = null;
                int named = parts.length;
                while (!(view instanceof EditText) && --named >= 1) {
                    view = findField(String.join(" ", Arrays.copyOfRange(parts, 1, named + 1)));
                }
                if (!(view instanceof EditText)) {
                    out.println("no edit field " + words[1] + " on the screen");
                    return true;
                }
                String[] nameAndText = line.split("\\s+", named + 2);
                view.requestFocus();
                ((EditText) view).setText(nameAndText.length > named + 1 ? nameAndText[named + 1] : "");
                break;
            }
            case "click": {
                String target = line.substring(words[0].length()).trim();
                View view = findView(target);
                if (view == null) {
                    out.println("nothing to click named " + target + " on the screen");
                    return true;
                }
                // A finger taps its centre (of its shown part), on the topmost window there.
                Rect shown = new Rect();
                if (!view.getGlobalVisibleRect(shown)) {
                    out.println(target + " is out of sight");
                    return true;
                }
                Rect frame = frame(view.getRootView());
                finger(0, frame.left + shown.centerX(), frame.top + shown.centerY());
                break;
            }
            case "longtap": {
                String[] xy = line.split("\\s+");
                finger(ViewConfiguration.getLongPressTimeout() + 200, Integer.parseInt(xy[1]), Integer.parseInt(xy[2]));
                break;
            }
            case "drag": {
                String[] xy = line.split("\\s+");
                finger(0, Integer.parseInt(xy[1]), Integer.parseInt(xy[2]), Integer.parseInt(xy[3]), Integer.parseInt(xy[4]));
                break;
            }
            case "location":
            case "link":
            case "share":
            case "push":
            case "broadcast":
            case "feature":
            case "grant":
            case "deny":
            case "result":
            case "bluetooth":
            case "biometric":
            case "picture":
                device.command(words[0], line.substring(words[0].length()).trim().split("\\s+"), topActivity());
                break;
            default:
                out.println("unknown command " + words[0]);
                return true;
        }
        settle();
        show();
        return true;
    }

    /**
     * A finger on the screen: down at the first point X,Y, held there this long, moved to each next
     * point in small steps, up at the last; on the topmost window under it, or a modal one above it
     * (which sees the touch outside). A tap is down and up with no looper time between, or it is a
     * long press.
     */
    private void finger(long holdMillis, int... points) throws Exception {
        for (View window : windows()) {
            Rect frame = frame(window);
            int windowFlags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
            if (frame.contains(points[0], points[1]) || (windowFlags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
                long down = SystemClock.uptimeMillis();
                window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                        points[0] - frame.left, points[1] - frame.top, 0));
                // Held by the looper's clock (the long-press timer's)
                while (SystemClock.uptimeMillis() - down < holdMillis) {
                    pump(STEP_MILLIS);
                }
                for (int i = 2; i < points.length; i += 2) {
                    int steps = Math.max(1, (int) Math.hypot(points[i] - points[i - 2], points[i + 1] - points[i - 1]) / 10);
                    for (int step = 1; step <= steps; step++) {
                        pump(STEP_MILLIS);
                        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                                points[i - 2] + (points[i] - points[i - 2]) * step / (float) steps - frame.left,
                                points[i - 1] + (points[i + 1] - points[i - 1]) * step / (float) steps - frame.top, 0));
                    }
                }
                window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                        points[points.length - 2] - frame.left, points[points.length - 1] - frame.top, 0));
                return;
            }
        }
    }

    // ------------------------------------------------------------------ the screen

    /** What the last show printed. */
    public String lastScreen() {
        return lastScreen;
    }

    public Activity topActivity() {
        Record top = top();
        return top == null ? null : top.activity();
    }

    /**
     * The windows on the screen, the topmost first: the shown dialogs and popup windows of the top
     * activity (those of the activities below are under its window), then the top activity.
     */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        WindowManagerGlobal windowManager = WindowManagerGlobal.getInstance();
        for (String name : windowManager.getViewRootNames()) {
            View window = windowManager.getRootView(name);
            Context owner = window == null ? null : activityOf(window.getContext());
            if (window != null && window.isShown() && ((WindowManager.LayoutParams) window.getLayoutParams()).type
                    != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && (!(owner instanceof Activity) || owner == topActivity())) {
                windows.add(0, window);
            }
        }
        if (topActivity() != null) {
            windows.add(topActivity().getWindow().getDecorView());
        }
        return windows;
    }

    /** Where the window manager puts this window on the screen (the top activity's window). */
    private Rect frame(View window) {
        View screen = topActivity().getWindow().getDecorView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        Rect frame = new Rect();
        Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.getWidth(),
                screen.getHeight()), params.x, params.y, frame, window.getLayoutDirection());
        return frame;
    }

    /** The shown view with this id name, or else the shown text view with this text; the topmost window first. */
    public View findView(String name) {
        for (View window : windows()) {
            View found = find(window, view -> name.equals(idName(view)));
            if (found == null) {
                found = find(window, view -> view instanceof TextView
                        && name.equalsIgnoreCase(((TextView) view).getText().toString().trim()));
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The edit field with this id name or hint (the topmost window first), or for * the focused
     * one, else the first shown one of the topmost window.
     */
    public View findField(String name) {
        View top = windows().get(0);
        if (name.equals("*")) {
            return top.findFocus() instanceof EditText ? top.findFocus() : find(top, view -> view instanceof EditText);
        }
        View found = findView(name);
        List<View> windows = windows();
        for (int i = 0; i < windows.size() && !(found instanceof EditText); i++) {
            found = find(windows.get(i), view -> view instanceof EditText && ((EditText) view).getHint() != null
                    && name.equalsIgnoreCase(((EditText) view).getHint().toString().trim()));
        }
        return found;
    }

    private static View find(View view, Predicate<View> test) {
        if (!view.isShown()) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the screen: prints the texts of the shown views of the top activity and of its dialogs
     * and popup windows (with their id names), the texts drawn outside any text view, a new toast,
     * and saves the screenshot. Returns the printed text.
     */
    public String show() throws Exception {
        screenNumber++;
        StringBuilder text = new StringBuilder("=== screen ").append(screenNumber).append('\n');
        Activity activity = topActivity();
        if (activity == null) {
            text.append("(no activity)\n");
        } else {
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            TextRecordingCanvas canvas = new TextRecordingCanvas(bitmap);
            canvas.drawColor(Color.BLACK);
            text.append('[').append(activity.getClass().getName()).append("]\n");
            window(decor, canvas, text);
            List<View> windows = windows();
            for (int i = windows.size() - 2; i >= 0; i--) {
                View window = windows.get(i);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(0x99000000);
                }
                canvas.save();
                Rect frame = frame(window);
                canvas.translate(frame.left, frame.top);
                text.append(params.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && params.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? "[popup]\n" : "[dialog]\n");
                window(window, canvas, text);
                canvas.restore();
            }
            android.hardware.biometrics.BiometricPrompt prompt = SwingDevice.shownPrompt(activity);
            if (prompt != null) {
                text.append("[biometric] ").append(prompt.getTitle()).append(": ").append(prompt.getDescription())
                        .append(" (biometric ok / biometric cancel)\n");
            }
            if (screenDir != null) {
                File png = new File(screenDir, String.format("screen-%03d.png", screenNumber));
                png.getParentFile().mkdirs();
                try (OutputStream file = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                }
                text.append("(screenshot ").append(png.getAbsolutePath()).append(")\n");
            }
        }
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastsSeen) {
            text.append("[toast] \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
            toastsSeen = toasts;
        }
        out.print(text);
        out.flush();
        lastScreen = text.toString();
        return lastScreen;
    }

    /** Draws one window and lists its texts. */
    private static void window(View window, TextRecordingCanvas canvas, StringBuilder text) {
        List<String> viewTexts = new ArrayList<>();
        collect(window, text, viewTexts);
        canvas.drawn.clear();
        window.draw(canvas);
        for (String drawn : canvas.drawn) {
            boolean listed = false;
            for (String viewText : viewTexts) {
                listed |= viewText.toLowerCase().contains(drawn.toLowerCase());
            }
            if (!listed) {
                text.append("  (drawn) \"").append(drawn).append("\"\n");
                viewTexts.add(drawn);
            }
        }
    }

    private static void collect(View view, StringBuilder text, List<String> viewTexts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // As shown: a password as dots, a button's text in capitals.
            String value = (tv.getTransformationMethod() == null ? tv.getText()
                    : tv.getTransformationMethod().getTransformation(tv.getText(), tv)).toString();
            CharSequence hint = tv.getHint();
            if (!value.isEmpty() || hint != null || view instanceof EditText) {
                String id = idName(view);
                text.append("  ").append(view.getClass().getSimpleName()).append(' ').append(id == null ? "-" : id)
                        .append(": \"").append(value.replace("\n", "\\n")).append('"');
                if (hint != null && hint.length() > 0) {
                    text.append(" (hint \"").append(hint).append("\")");
                    viewTexts.add(hint.toString());
                }
                text.append('\n');
                viewTexts.add(value);
            }
        }
        if (view instanceof WebView && Shadow.extract(view) instanceof ShadowPrintingWebView
                && ((ShadowPrintingWebView) Shadow.extract(view)).page() != null) {
            // No engine draws the page: its text, a line per row or paragraph
            String page = ((ShadowPrintingWebView) Shadow.extract(view)).page()
                    .replaceAll("(?is)<(script|style|head)\\b.*?</\\1>", " ")
                    .replaceAll("(?i)</t[dh]>", " | ").replaceAll("(?i)<br\\s*/?>|</(tr|p|div|li|h\\d|table)>", "\n")
                    .replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
            for (String line : page.split("\n")) {
                line = line.replaceAll("\\s+", " ").replaceAll("^[ |]+|[ |]+$", "");
                if (!line.isEmpty()) {
                    text.append("  [web] ").append(line).append('\n');
                    viewTexts.add(line);
                }
            }
        }
        if (view instanceof SwingPlayServicesMap) {
            text.append(((SwingPlayServicesMap) view).listing());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, viewTexts);
            }
        }
    }

    /** A canvas that keeps the texts drawn on it (views may draw text without a text view). */
    private static class TextRecordingCanvas extends Canvas {
        final List<String> drawn = new ArrayList<>();

        TextRecordingCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        private void record(CharSequence text, int start, int end) {
            String value = text.subSequence(start, end).toString().trim();
            if (!value.isEmpty()) {
                drawn.add(value);
            }
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            record(new String(text), index, index + count);
            super.drawText(text, index, count, x, y, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            record(text, 0, text.length());
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            record(text, start, end);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            record(text, start, end);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y,
                                boolean isRtl, Paint paint) {
            record(new String(text), index, index + count);
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y,
                                boolean isRtl, Paint paint) {
            record(text, start, end);
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
        }
    }
}
