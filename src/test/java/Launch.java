// The start: runs the app in Robolectric as Android does and plays the Marmalade native side's
// calls, printing each answer. Run as the README says: mvn -B -q test -Dtest=Launch -Dlaunch.…=…
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.rentelin.airspaceavoidnl.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class Launch
{
    /** Serves a local file at a content:// URI under a display name, as another app would. */
    static void serve(Uri uri, File file, String displayName) throws IOException
    {
        // A new FileInputStream is opened on each call, so each serve gives the resolver a fresh
        // read from the start of the file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        // The cursor only answers a display-name query: DISPLAY_NAME maps to column 0, every other
        // column gives -1, and getString returns displayName whatever column is asked.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor()
        {
            // Like a real cursor, it starts before the first row at -1. moveToFirst sets 0 and
            // reports that a row exists, so a caller that moves first and then reads column 0 gets
            // displayName.
            private int position = -1;

            @Override
            public int getColumnIndex(String column)
            {
                return OpenableColumns.DISPLAY_NAME.equals(column) ? 0 : -1;
            }

            @Override
            public int getPosition()
            {
                return position;
            }

            @Override
            public boolean moveToFirst()
            {
                position = 0;
                return true;
            }

            @Override
            public String getString(int column)
            {
                return displayName;
            }

            // Empty, since the cursor holds nothing to release.
            @Override
            public void close()
            {
            }
        });
    }

    @Test
    public void run() throws Exception
    {
        // Android log output goes to stdout, interleaved with the printed answers.
        ShadowLog.stream = System.out;
        String data = System.getProperty("launch.data");
        // Each launch.* property sets one part of the intent. The action defaults to MAIN; the
        // data and type stay null when their properties are absent.
        Intent intent = new Intent(System.getProperty("launch.action", Intent.ACTION_MAIN));
        intent.setDataAndType(data == null ? null : Uri.parse(data), System.getProperty("launch.type"));
        if (System.getProperty("launch.text") != null)
        {
            intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("launch.text"));
        }
        if (System.getProperty("launch.stream") != null)
        {
            ArrayList<Uri> streams = new ArrayList<>();
            // launch.stream is split on commas, and each piece becomes a URI.
            for (String stream : System.getProperty("launch.stream").split(","))
            {
                streams.add(Uri.parse(stream));
            }
            // One stream goes in as a single EXTRA_STREAM, as ACTION_SEND carries it. Two or more,
            // as in "a,b", go in as a list, as ACTION_SEND_MULTIPLE carries them.
            if (streams.size() == 1)
            {
                intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
            }
            else
            {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            }
        }
        if (data != null && data.startsWith("content://") && System.getProperty("launch.file") != null)
        {
            File file = new File(System.getProperty("launch.file"));
            serve(Uri.parse(data), file, file.getName());
        }
        // The import folder is created in advance, as ExtensionsTest does, so a served file has
        // somewhere to be copied to.
        new File("/sdcard/EasyVFRImport").mkdirs();

        // The intent is the launching one, and the lifecycle is run up to resumed before any
        // extension is called.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).create().start().resume();
        Main main = controller.get();

        System.out.println("CustomURLHandlerGetURL: " + new CustomURLHandler().CustomURLHandlerGetURL());

        // This defaults to 0; ExtensionsTest shows that 0 gives 1 and 1500 gives 2 when the GPS
        // provider is present.
        ShadowGpsLocationManager.timeToFirstFix = Integer.parseInt(System.getProperty("launch.ttff", "0"));
        System.out.println("androidIsExternalGPS: " + new ronsAndroidGPS().androidIsExternalGPS());

        ronsAndroidWaitDialog wait = new ronsAndroidWaitDialog();
        wait.androidWaitSymbolOn("Please wait", "Loading");
        // Both prints read the same latest dialog, so they show its state before and after the
        // wait symbol is turned off.
        System.out.println("wait symbol showing: " + ShadowDialog.getLatestDialog().isShowing());
        wait.androidWaitSymbolOff();
        System.out.println("wait symbol showing: " + ShadowDialog.getLatestDialog().isShowing());

        System.out.println("SendNotificationtoWearableDevice: " + main.SendNotificationtoWearableDevice(
                System.getProperty("launch.sender", "Sender"), System.getProperty("launch.message", "Message")));
        // Notification id 1 is read back; MainActivityTest expects its title to be the sender and
        // its text the message.
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("notification 1: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        // The share step runs only when launch.share names a file; the stream printed is the one
        // inside the chooser's SEND intent.
        if (System.getProperty("launch.share") != null)
        {
            System.out.println("TransferFileWithUI: " + new pfmsFileshare().TransferFileWithUI("Share", System.getProperty("launch.share")));
            Intent chooser = shadowOf(main).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("chooser offers: " + share.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // Pausing and then stopping ends the lifecycle, as a user leaving the app would.
        controller.pause().stop();
    }
}
