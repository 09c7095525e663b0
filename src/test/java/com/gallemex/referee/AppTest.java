package com.gallemex.referee;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import leagueserver.LeagueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.preference.PreferenceManager;

/**
 * Runs the app in Robolectric against one league server replacement per JVM (ApiClient caches its
 * service), whose data is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String EMAIL = "referee@example.com";
    public static final String PASSWORD = "whistle2026";
    protected static LeagueServer server;

    static {
        // Retrofit posts its callbacks to the main looper only on Android, which it tells by this
        // property; the test JVM reports its own.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = new LeagueServer(0).start();
            ApiClient.base_url = "http://127.0.0.1:" + server.port() + "/api/";
            ApiClient.base_server = "http://127.0.0.1:" + server.port() + "/";
        }
        server.reset();
        PreferenceManager.getDefaultSharedPreferences(context()).edit().clear().commit();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a token of the seed referee, as a sign-in does. */
    protected static void signIn() {
        SharedPrefsUtils.setUserToken(context(), server.login(EMAIL, PASSWORD));
    }

    /** Runs the main looper until the condition holds (server answers come back on it), for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private final List<ActivityController<?>> activities = new ArrayList<>();

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) return controller;
        }
        throw new AssertionError("not started by this test");
    }

    /** Recreates the activity, as a rotation or a process restore does, and gives the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        return (T) controllerOf(activity).recreate().get();
    }

    /** Turns the device to landscape and gives the activity then shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T rotate(T activity) {
        RuntimeEnvironment.setQualifiers("+land");
        return (T) controllerOf(activity).configurationChange().get();
    }

    /** Ends the test's activities, as the system does, so that the app's shared fragments are free again. */
    @After
    public void destroyActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                activities.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from) {
        Intent intent = started(from);
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** The activity that the given one started last. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The server's row of the table with that id, or null. */
    protected static JsonObject row(String table, int id) {
        for (JsonElement e : server.data().getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    protected static JsonObject fixture(int id) {
        return row("fixtures", id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
