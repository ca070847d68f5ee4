package com.att.android.tablet.attmessages;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.att.uinbox.metaswitch.MetaswitchSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import localserver.KeyStoreStandIn;
import localserver.MessageStoreServer;
import localserver.NotificationServer;
import localserver.SignInStandIn;

/**
 * The README's start command: starts the application from the manifest under Robolectric,
 * starts the sign-in stand-in and the message store replacement on 127.0.0.1, launches the launcher
 * activity, follows the screens it opens (handing results back, pressing the new user's buttons in
 * PRESSES, the stand-in's test user typed into the sign-in form, then a conversation's row), runs
 * the services the app starts as a device would, and for each screen prints what it and its dialogs
 * show and writes a PNG of its window under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartApp {

    private static final int MAX_SCREENS = 12;
    /** Incoming messages in the test user's mailbox: sender and text. */
    private static final String[][] SEEDED = {{"tel:+15550001111", "Lunch at noon?"}, {"tel:+15550002222", "Call me back"}};
    /** Labels pressed, in this order, on a screen that opens nothing by itself (the new user's route, a conversation). */
    private static final String[] PRESSES = {"Sign in", "Sign in", SEEDED[0][1]};

    @Test
    public void start() throws Exception {
        System.out.println("Application started: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The servers that can't be had, on 127.0.0.1, and the settings that point the app at them.
        KeyStoreStandIn.install();
        SignInStandIn signIn = new SignInStandIn().start();
        MessageStoreServer server = MessageStoreServer.start();
        MetaswitchSettings.INSTANCE.putValue(server.baseUrl(), "server_url_pat");
        MetaswitchSettings.INSTANCE.putValue(server.baseUrl(), "server_url_send");
        NotificationServer.attach(server);
        RuntimeEnvironment.getApplication().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("HALOC_SDK_SHARED_PREFERENCES_REDIRECT_CREATE_SUBSCRIPTION", server.baseUrl()).commit();
        // The test user's mailbox (its number is the stand-in's signin.ctn) holds incoming messages.
        String box = "tel:+1" + signIn.ctn;
        for (String[] message : SEEDED) {
            server.mailbox(box).deposit(message[0], List.of(box), "IN", message[1], List.of(), false);
        }
        // The user allows what the launcher asks for in the system's dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        // The device's data directory: 32 GB, 16 GB of them free (blocks of 4096 bytes).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8_388_608, 4_194_304, 4_194_304);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            System.out.println("The manifest names no launcher activity.");
            return;
        }
        Intent next = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The started activities and the intents that started them: a finished one hands its result back.
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        Deque<Intent> intents = new ArrayDeque<>();
        Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
        int press = 0;
        for (int i = 1; i <= MAX_SCREENS; i++) {
            Activity activity;
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> below = stack.peek();
                if (below != null) {
                    below.pause();
                }
                stack.push(Robolectric.buildActivity(type, next).setup());
                intents.push(next);
                // A screen that covers the one below stops it, as Android does.
                if (below != null && !stack.peek().get().getWindow().isFloating()) {
                    below.stop();
                    stopped.add(below);
                }
            }
            activity = stack.peek().get();
            settle();
            View root = activity.getWindow().getDecorView();
            String name = activity.getClass().getSimpleName();
            System.out.println("== Screen " + i + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            print(root, "  ");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                Context owner = dialog.getContext();
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                if (dialog.isShowing() && owner == activity) {
                    System.out.println("   dialog " + dialog.getClass().getSimpleName() + ":");
                    print(dialog.getWindow().getDecorView(), "    ");
                }
            }
            File png = new File(dir, String.format("%02d-%s.png", i, name));
            writePng(root, png);
            System.out.println("   PNG: " + png.getPath());
            screen(activity);
            next = started(activity);
            if (next == null && activity.isFinishing() && stack.size() > 1) {
                stack.pop();
                Intent request = intents.pop();
                System.out.println("   " + name + " finished with result " + shadowOf(activity).getResultCode());
                shadowOf(stack.peek().get()).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                if (stopped.remove(stack.peek())) {
                    stack.peek().restart();
                }
                stack.peek().resume();
                settle();
                next = started(stack.peek().get());
            } else if (next == null && press < PRESSES.length && type(root) && click(root, PRESSES[press])) {
                System.out.println("   pressed \"" + PRESSES[press++] + "\"");
                settle();
                next = started(activity);
            } else if (next == null) {
                break;
            }
        }
        last(stack.peek().get());
        System.out.println("Message-store and notification server calls: " + server.requests);
        server.stop();
        signIn.stop();
    }

    /** What a subclass checks on each screen the walk reaches; nothing here. */
    protected void screen(Activity activity) throws Exception {
    }

    /** What a subclass does on the last screen, while the servers still run; nothing here. */
    protected void last(Activity activity) throws Exception {
    }

    /** Types the stand-in's test user into a sign-in form, if the screen has one. */
    private static boolean type(View root) {
        EditText user = root.findViewById(R.id.username_et);
        if (user != null && user.isShown()) {
            user.setText(System.getProperty("signin.user", "testuser@example.com"));
            ((EditText) root.findViewById(R.id.password_et)).setText(System.getProperty("signin.password", "Passw0rd!"));
        }
        return true;
    }

    /** The next activity the screen or the application started, if any. */
    private static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper and the started services until the screen's background work (connection checks, queries, sync) has answered. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services the app has started, as the system would: an IntentService's work at once, others started. */
    private static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class), intent).create().get();
            System.out.println("   service " + service.getClass().getSimpleName() + " " + intent.getExtras());
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Clicks the visible view whose text is the given label (or the row that holds it). */
    private static boolean click(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The visible texts and content descriptions of the view tree, one per line. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence description = view.getContentDescription();
        String line = (text != null && text.length() > 0 ? "\"" + text + "\"" : "")
                + (description != null && description.length() > 0 ? " [" + description + "]" : "");
        if (!line.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + line.trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
