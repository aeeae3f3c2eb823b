package com.callato.callato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callato.callato.util.ApiClient;
import com.callato.stubs.CommunityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

/** Starts the stubs/ server where the build's callato.server setting points, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CommunityServer server;

    @Before
    public void startServer() throws Exception {
        server = new CommunityServer(URI.create(System.getProperty("callato.server")).getPort(), "stubs/server/seed.json");
    }

    /** Lets every call of the test be answered first, so that no late answer reaches the next test. */
    @After
    public void stopServer() {
        waitForAnswers();
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the network answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until every call sent has been answered and its callback has run. */
    protected static void waitForAnswers() {
        Dispatcher calls = ApiClient.getHttpClient().dispatcher();
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on LoginActivity and opens the MainActivity that it starts. */
    protected static MainActivity signIn(String email, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Opens the activity that the given one started last. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Signs ana in, opens a menu screen and then the form that the screen's button opens. */
    protected static DetailsActivity openForm(int menuItem, int listId) {
        MainActivity main = signIn("ana@callato.test", "ana123");
        shadowOf(main).clickMenuItem(menuItem);
        list(main, listId);
        main.findViewById(R.id.fab).performClick();
        return opened(main, DetailsActivity.class);
    }

    /** The text that a TextView below the given view shows. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row views of a list, once its adapter has come. */
    protected static RecyclerView list(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null && ((RecyclerView) activity.findViewById(id)).getAdapter() != null);
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
