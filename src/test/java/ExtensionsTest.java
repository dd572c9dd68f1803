/*
 * Drives the extension classes against a Robolectric-built Main activity and checks their answers.
 * It covers the URL handler for each kind of incoming intent, the file share chooser and its error
 * dialog, the GPS answer by provider and time to first fix, and the wait dialog. Each test gets a
 * fresh, resumed activity from start(). urlFor delivers an intent through newIntent before asking
 * a new handler, so the answers depend on the intent the activity last received. The GPS test sets
 * ShadowGpsLocationManager's static timeToFirstFix before each call.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import com.rentelin.airspaceavoidnl.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The extension classes, created and called as the app's native code calls them. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest
{
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void start()
    {
        // setup() runs create, start, postCreate, resume and visible, so every test begins with a
        // fully running activity.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    /**
     * A new handler is built for every call, so the tests expect the URL to come from the
     * activity's latest intent rather than from state kept in the handler.
     */
    private String urlFor(Intent intent)
    {
        controller.newIntent(intent);
        return new CustomURLHandler().CustomURLHandlerGetURL();
    }

    @Test
    public void contentIsCopiedIntoTheImportFolder() throws Exception
    {
        // The import folder must exist before the copy; the expected URL points into it.
        new File("/sdcard/EasyVFRImport").mkdirs();
        File source = File.createTempFile("route", ".gpx");
        Files.write(source.toPath(), "<gpx/>".getBytes());
        Uri uri = Uri.parse("content://files/route");
        // The resolver will serve source's bytes for this URI and report route.gpx as its display
        // name.
        Launch.serve(uri, source, "route.gpx");

        assertEquals("file:///sdcard/EasyVFRImport/route.gpx", urlFor(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "*/*")));
        assertArrayEquals("<gpx/>".getBytes(), Files.readAllBytes(new File("/sdcard/EasyVFRImport/route.gpx").toPath()));

        // The same URI is served again under a name that climbs out of the folder; the handler
        // must answer null and write nothing one level up.
        Launch.serve(uri, source, "../escaped.gpx");
        assertNull(urlFor(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "*/*")));
        assertFalse(new File("/sdcard/escaped.gpx").exists());
    }

    @Test
    public void eachActionAnswersItsUrl()
    {
        // The URIs hold %20 escapes, and every expected answer has them decoded to spaces.
        Uri data = Uri.parse("file:///sdcard/my%20data.gpx");
        Uri stream = Uri.parse("file:///sdcard/my%20stream.gpx");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, stream);
        // With only EXTRA_STREAM set, the stream URI is answered.
        assertEquals("file:///sdcard/my stream.gpx", urlFor(send));
        // setDataAndType changes send in place and keeps its extras, so this checks that data wins
        // over the stream.
        assertEquals("file:///sdcard/my data.gpx", urlFor(send.setDataAndType(data, "text/plain")));
        // Text is now added to the data and stream, and it wins over both; it is decoded too, so
        // my%20text gives "my text".
        assertEquals("my text", urlFor(send.putExtra(Intent.EXTRA_TEXT, "my%20text")));

        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(stream, data)));
        // With two streams, the first one in the list is answered.
        assertEquals("file:///sdcard/my stream.gpx", urlFor(multiple));
        assertEquals("file:///sdcard/my data.gpx", urlFor(new Intent(Intent.ACTION_VIEW).setDataAndType(data, "*/*")));
        // setData clears the type, and a VIEW intent with no type is expected to give null.
        assertNull(urlFor(new Intent(Intent.ACTION_VIEW).setData(data)));
    }

    @Test
    public void shareStartsAChooserOrShowsTheError()
    {
        // TransferFileWithUI answers 0 both here, where the chooser starts, and below, where the
        // error is shown.
        assertEquals(0, new pfmsFileshare().TransferFileWithUI("Share", "/sdcard/route.gpx"));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("*/*", share.getType());
        assertEquals(Uri.parse("file:///sdcard/route.gpx"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // With checkActivities on, starting an activity that nothing resolves throws, so the share
        // is expected to fall back to an alert titled with its first argument.
        shadowOf(main.getApplication()).checkActivities(true);
        assertEquals(0, new pfmsFileshare().TransferFileWithUI("Share", "/sdcard/route.gpx"));
        assertEquals("Share", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void gpsAnswersByProviderAndFix()
    {
        ronsAndroidGPS gps = new ronsAndroidGPS();
        // A time to first fix of 0 gives 1 and 1500 gives 2; with the GPS provider removed the
        // answer is 0; with no providers at all it is -1.
        ShadowGpsLocationManager.timeToFirstFix = 0;
        assertEquals(1, gps.androidIsExternalGPS());
        ShadowGpsLocationManager.timeToFirstFix = 1500;
        assertEquals(2, gps.androidIsExternalGPS());

        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).removeProvider(LocationManager.GPS_PROVIDER);
        assertEquals(0, gps.androidIsExternalGPS());
        // The remaining providers, such as network and passive, are removed so that none is left.
        for (String provider : locations.getAllProviders())
        {
            shadowOf(locations).removeProvider(provider);
        }
        assertEquals(-1, gps.androidIsExternalGPS());
    }

    @Test
    public void waitSymbolShowsUncancelableUntilOff()
    {
        // The dialog must be shown and not cancelable while on, and hidden again once turned off.
        ronsAndroidWaitDialog wait = new ronsAndroidWaitDialog();
        wait.androidWaitSymbolOn("Please wait", "Loading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        wait.androidWaitSymbolOff();
        assertFalse(dialog.isShowing());
    }
}
