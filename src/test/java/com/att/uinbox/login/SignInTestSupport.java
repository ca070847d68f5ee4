package com.att.uinbox.login;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.jwt.JwtKeyUtils;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ui.LoginActivity;
import com.att.ui.screen.WelcomeActivity;

import localserver.KeyStoreStandIn;
import com.att.bl.providers.ProviderRegistry;
import com.att.encore.EncoreApplication;
import com.dalvarel.MyConveyor.util.TaskSubmitter;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the sign-in tests share: the app keeps its login handler in statics (the handler's own
 * instance and ProviderRegistry's lazy value), which outlive Robolectric's per-test application;
 * reset() drops them so that each test's application builds its own, as a fresh start does.
 */
public final class SignInTestSupport {

    public static final String USER = "alice@example.com";
    public static final String PASSWORD = "s3cret";

    private SignInTestSupport() {
    }

    public static void reset() throws Exception {
        KeyStoreStandIn.install();
        Field instance = HalocLoginHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Lazy<HalocLoginHandler> lazy = ProviderRegistry.INSTANCE.getLoginProvider();
        if (lazy.isInitialized()) {
            Field value = lazy.getClass().getDeclaredField("_value");
            Field initializer = lazy.getClass().getDeclaredField("initializer");
            value.setAccessible(true);
            initializer.setAccessible(true);
            value.set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null));
            initializer.set(lazy, (Function0<HalocLoginHandler>) () ->
                    HalocLoginHandler.Companion.getInstance(EncoreApplication.getInstance().getCurrentActivity()));
        }
    }

    /** Signs the user in at the gate with "keep me signed in", as a returning user did before. */
    public static void signInKeepingTheUser(WelcomeActivity gate) throws Exception {
        waitFor("the welcome page", () -> gate.findViewById(R.id.sign_in_button) != null);
        gate.findViewById(R.id.sign_in_button).performClick();
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_et)).setText(USER);
        ((EditText) login.findViewById(R.id.password_et)).setText(PASSWORD);
        ((CheckBox) login.findViewById(R.id.save_password)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the kept user", () -> RuntimeEnvironment.getApplication().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES",
                Context.MODE_PRIVATE).getBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD", false));
    }

    /**
     * Runs the main looper until the condition holds (background work included), at most 15 s, then
     * until the sign-in platform's running job is done: the job that made the condition hold (e.g.
     * the one storing the tokens) may still be writing the rest of its state.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // The platform's jobs run one by one on the conveyor's single UI worker: a job
                // queued now runs after the current one.
                AtomicBoolean done = new AtomicBoolean();
                TaskSubmitter.submit(() -> done.set(true));
                while (!done.get() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(5);
                }
                if (done.get()) {
                    return;
                }
                break;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the sign-in platform's start to keep the service's signing key (in Room, read off the main thread). */
    public static void waitForKeySet() throws InterruptedException {
        waitFor("the signing key", () -> CompletableFuture.supplyAsync(() ->
                JwtKeyUtils.getKeySetByKid(SdkLoginInitializer.appContext, "standin-1")).join() != null);
    }

    /** The next activity the application was asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given class and starts it. */
    public static <T extends Activity> T open(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent next = nextStarted();
            while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                next = nextStarted();
            }
            found[0] = next;
            return next != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }
}
