package com.elratix.swingmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The device's part and other apps' part of SwingLauncher's work, beside the user's hand: the
 * contacts, calendar and media providers (SwingDeviceProvider), the sound files the media player
 * can play, and the commands
 * <pre>
 *   location LAT LON           the GPS gets a fix there
 *   link URL                   another app opens a link (of the app's scheme)
 *   share FILE TYPE            another app shares a file (e.g. a vCard, text/x-vcard)
 *   push KEY=VALUE ...         the push service delivers a message; the services the app started then run
 *   broadcast ACTION KEY=VALUE ...   a broadcast of the device (e.g. a scanner's to the action the app registered)
 *   feature NAME               the device has this feature (android.hardware.telephony, ...)
 *   grant | deny               answers the system's question for the permissions the app asks
 *   result ok [KEY=VALUE ...] | result cancel   ends the other app shown (SwingOtherApp); with
 *                              output=FILE the camera's photo FILE is written to the app's EXTRA_OUTPUT;
 *                              with data=FILE the gallery's picked picture FILE (put on the device as by
 *                              picture FILE) is the result's data, its media-store URI
 *   biometric ok | cancel      the sensor answers the biometric prompt on the screen (its activity on
 *                              top): recognised, or cancelled
 *   picture FILE               a picture taken on the device: the media store holds a copy of FILE
 *   bluetooth ...              the other Bluetooth devices (SwingBluetoothDevices)
 * </pre>
 * Values are strings; a value has no spaces.
 */
final class SwingDevice {

    static final String COMMANDS = "location LAT LON | link URL | share FILE TYPE | push KEY=VALUE... | "
            + "broadcast ACTION KEY=VALUE... | feature NAME | grant | deny | result ok [KEY=VALUE...] [output=FILE] [data=FILE]"
            + " | result cancel | biometric ok | biometric cancel | picture FILE | " + SwingBluetoothDevices.COMMANDS;

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private int notificationsSeen;
    private final SwingBluetoothDevices bluetooth;

    SwingDevice(PrintStream out) {
        this.out = out;
        this.bluetooth = new SwingBluetoothDevices(out);
        Robolectric.setupContentProvider(SwingDeviceProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SwingDeviceProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(SwingDeviceProvider.class, MediaStore.AUTHORITY);
        // Its shared storage is mounted (Robolectric's is removed), its public folders (Pictures) in it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowMediaPlayer.setMediaInfoProvider(SwingDevice::mediaInfo);
    }

    /**
     * What the media player finds in a data source: a sound file the JVM can read (WAV, AIFF, AU)
     * has its length; anything else is a format the player does not know.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(path.replaceFirst("^file://", "")));
            return new ShadowMediaPlayer.MediaInfo(
                    (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate()), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs one of the commands; the top activity is the one on the screen. */
    void command(String name, String[] args, Activity top) throws Exception {
        try {
            run(name, args, top);
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            out.println("(" + e.getMessage() + ") " + COMMANDS);
        }
    }

    private void run(String name, String[] args, Activity top) throws Exception {
        switch (name) {
            case "location": {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(args[0]));
                fix.setLongitude(Double.parseDouble(args[1]));
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            }
            case "link":
                app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args[0])).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "share":
                app.startActivity(new Intent(Intent.ACTION_SEND).setType(args[1])
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(args[0]).getAbsoluteFile()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "push":
                // Messages of the push service go to the app's package
                app.sendOrderedBroadcast(extras(new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .addCategory(app.getPackageName()), args, 0), null);
                shadowOf(Looper.getMainLooper()).idle();
                runStartedServices();
                break;
            case "broadcast":
                app.sendBroadcast(extras(new Intent(args[0]), args, 1));
                break;
            case "feature":
                shadowOf(app.getPackageManager()).setSystemFeature(args[0], true);
                break;
            case "grant":
            case "deny":
            case "result":
                if (!(top instanceof SwingOtherApp) || ((SwingOtherApp) top).asksPermissions() == name.equals("result")) {
                    out.println(name.equals("result") ? "no other app on the screen" : "no question of the system on the screen");
                } else if (name.equals("result")) {
                    boolean ok = args[0].equals("ok");
                    // The camera writes its photo where the app asked (EXTRA_OUTPUT) before it ends
                    List<String> values = new ArrayList<>(Arrays.asList(args));
                    Uri output = top.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    Uri data = null;
                    for (String value : args) {
                        if (ok && output != null && value.startsWith(MediaStore.EXTRA_OUTPUT + "=")) {
                            try (OutputStream photo = app.getContentResolver().openOutputStream(output)) {
                                Files.copy(new File(value.substring(value.indexOf('=') + 1)).toPath(), photo);
                            }
                            values.remove(value);
                        }
                        // A gallery answers with the picture picked: its URI in the media store
                        if (ok && value.startsWith("data=")) {
                            data = picture(new File(value.substring(value.indexOf('=') + 1)));
                            values.remove(value);
                        }
                    }
                    ((SwingOtherApp) top).result(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                            ok ? extras(new Intent(), values.toArray(new String[0]), 1).setData(data) : null);
                } else {
                    ((SwingOtherApp) top).answer(name.equals("grant"));
                }
                break;
            case "bluetooth":
                bluetooth.command(args);
                break;
            case "biometric":
                if (shownPrompt(top) == null) {
                    out.println("no biometric prompt on the screen");
                } else if (args[0].equals("ok")) {
                    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                } else {
                    ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
                }
                break;
            case "picture":
                picture(new File(args[0]));
                break;
            default:
                throw new IllegalArgumentException(name);
        }
    }

    /**
     * The biometric prompt on the screen: a window over the activity that asked it (which holds the
     * prompt's fragment), shown only while that activity is on top; else null.
     */
    static BiometricPrompt shownPrompt(Activity top) {
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        return prompt != null && top instanceof FragmentActivity && ((FragmentActivity) top).getSupportFragmentManager()
                .findFragmentByTag("androidx.biometric.BiometricFragment") != null ? prompt : null;
    }

    /** A picture on the device: a copy of the file in its Pictures folder, a row of the media store (its URI). */
    private Uri picture(File source) throws Exception {
        // The device keeps its pictures in its Pictures folder, each one a row of the media store
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), source.getName());
        picture.getParentFile().mkdirs();
        Files.copy(source.toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
        values.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, Environment.DIRECTORY_PICTURES);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The intent with the KEY=VALUE arguments from this one on as string extras. */
    private static Intent extras(Intent intent, String[] args, int from) {
        for (String arg : Arrays.copyOfRange(args, from, args.length)) {
            int equals = arg.indexOf('=');
            if (equals < 0) {
                throw new IllegalArgumentException("KEY=VALUE expected: " + arg);
            }
            intent.putExtra(arg.substring(0, equals), arg.substring(equals + 1));
        }
        return intent;
    }

    /**
     * Runs the services the app started, as the system does: each one created, given its intent,
     * left to work until it stops itself, then destroyed. Then prints the notifications posted.
     */
    private void runStartedServices() throws Exception {
        Intent started;
        int startId = 0;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            ServiceController<? extends Service> service = Robolectric.buildService(cls, started).create().startCommand(0, ++startId);
            long end = System.currentTimeMillis() + 10000;
            while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            service.destroy();
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        for (Notification notification : posted.subList(Math.min(notificationsSeen, posted.size()), posted.size())) {
            out.println("[notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        notificationsSeen = posted.size();
    }
}
