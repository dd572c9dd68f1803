/*
 * Checks Main's own behaviour under Robolectric: the screen-on flag, the Google API client's
 * connection across start and stop, its handling of connection failures, the notification it
 * posts, and the passing of new intents to the URL handler. Each test starts from an activity
 * taken through setup(). The client is read by reflection, and its connected flag comes from the
 * stub client, whose connect() succeeds at once. The stub never reports a failure, so failures are
 * fed in directly through onConnectionFailed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rentelin.airspaceavoidnl.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    private boolean wearableConnected()
    {
        // The field name must match Main's private field; renaming it there breaks every
        // connection check.
        return ((GoogleApiClient) ReflectionHelpers.getField(main, "mGoogleApiClient")).isConnected();
    }

    private PendingIntent resolution(String action)
    {
        // A separate action for each call makes each PendingIntent distinct, so a test can tell
        // which resolution was started.
        return PendingIntent.getActivity(main, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void startKeepsTheScreenOnAndConnectsTheWearable()
    {
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(wearableConnected());
    }

    @Test
    public void stopDisconnectsAndStartConnectsAgain()
    {
        // Stopping must disconnect, and restart, which runs restart, start and resume, must
        // connect again.
        controller.pause().stop();
        assertFalse(wearableConnected());
        controller.restart();
        assertTrue(wearableConnected());
    }

    @Test
    public void failureWithResolutionStartsItOnce()
    {
        // Two failures with resolutions arrive back to back. Only the first resolution's sender is
        // expected to be started, with request code 1001, so the second is ignored while the first
        // is pending.
        PendingIntent first = resolution("first");
        main.onConnectionFailed(new ConnectionResult(4, first));
        main.onConnectionFailed(new ConnectionResult(4, resolution("second")));

        assertEquals(first.getIntentSender(), shadowOf(main).getLastIntentSenderRequest().intentSender);
        assertEquals(1001, shadowOf(main).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void failedResolutionIntentConnectsAgain()
    {
        controller.pause().stop();
        // Starting the resolution now throws SendIntentException, and Main is expected to answer
        // by connecting again, even though stop had disconnected it.
        shadowOf(main).setThrowIntentSenderException(true);
        main.onConnectionFailed(new ConnectionResult(4, resolution("first")));
        assertTrue(wearableConnected());
    }

    @Test
    public void failureWithoutResolutionShowsTheDialogUntilDismissed()
    {
        // Error 9 has no resolution, so an error dialog is expected instead; idling the main
        // looper lets any queued work run before the check.
        main.onConnectionFailed(new ConnectionResult(9, null));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog shows, a further failure must start no resolution.
        main.onConnectionFailed(new ConnectionResult(4, resolution("blocked")));
        assertNull(shadowOf(main).getLastIntentSenderRequest());

        // Once the dialog is dismissed and the looper has idled, the next failure's resolution is
        // expected to start.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        PendingIntent after = resolution("after");
        main.onConnectionFailed(new ConnectionResult(4, after));
        assertEquals(after.getIntentSender(), shadowOf(main).getLastIntentSenderRequest().intentSender);
    }

    @Test
    public void notificationCarriesSenderAndMessageAndOpensTheWebPage()
    {
        // The call is expected to answer 1, and its notification is read back under id 1. It must
        // be ongoing, must have a large icon, and a tap must open the web page.
        assertEquals(1, main.SendNotificationtoWearableDevice("Tower", "Airspace ahead"));

        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Tower", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Airspace ahead", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("http://www.flightplanner.example/"), tap.getData());
    }

    @Test
    public void newIntentReachesTheUrlHandler()
    {
        // The text extra of a new intent is expected to be what the handler then reports.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "route.gpx"));
        assertEquals("route.gpx", new CustomURLHandler().CustomURLHandlerGetURL());
    }
}
