package com.rentelin.android.pfmsAndroidActivity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.ResourceUtility;

/**
 * Marmalade loader activity that, on API 20 and above, also keeps a Wearable API client connected
 * while started.
 */
public class MainActivity extends LoaderActivity  implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener

{

    /**
     * Once set, later connection failures are only logged until onDialogDismissed or the
     * resolution's result clears it.
     */
    private boolean mResolvingError = false;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String DIALOG_ERROR = "dialog_error";

    /**
     * Stays null below API 20, so every use outside the connection callbacks must check for null.
     */
    private GoogleApiClient mGoogleApiClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        Log.w("AeroNav", "pfmsAndroidActivity API we are running on android version" + Build.VERSION.SDK_INT);

        super.onCreate(savedInstanceState);

        //keep screen on while app is in focus
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Below API 20 no client is built, and onStart and onStop skip connecting.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT_WATCH)
        {

            Log.w("AeroNv", "pfmsAndroidActivity:: In Activity's  OnCreate) overwrite, creating instance of GoogleApiClient");

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .build();
            Log.w("AeroNv", "pfmsAndroidActivity:: In Activity's  OnCreate) overwrite, instance of GoogleApiClient created");
        }

    }



    @Override
    public void onConnected(Bundle bundle)
    {
        Log.w("AeroNv", "pfmsAndroidActivity::onConnected() Received");

        Log.w("AeroNv", "pfmsAndroidActivity::onConnected() ending");

    }


    @Override
    public void onConnectionSuspended(int i)
    {
        Log.w("AeroNv", "pfmsAndroidActivity::onConnectionSuspended() Received");

    }


    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.w("AeroNv", "pfmsAndroidActivity::onConnectionFailed() Received, checking if result has a resolutuion option");

        // Already attempting to resolve an error.
        if (mResolvingError)
        {
            Log.w("AeroNv", "pfmsAndroidActivity::onConnectionFailed() Received, was alread resolving the error, returning");
        }
        else if (result.hasResolution())
        {
            try
            {
                Log.w("AeroNv", "pfmsAndroidActivity::onConnectionFailed() Received, possible resolution is available!");
                // Set before starting resolution so a failure reported meanwhile does not launch a
                // second resolution.
                mResolvingError = true;

                // REQUEST_RESOLVE_ERROR is the request code that identifies this resolution's
                // result.
                result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);

            }
            catch (IntentSender.SendIntentException e)
            {

                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        }
        else
        {

            Log.w("AeroNv", "pfmsAndroidActivity::onConnectionFailed() Received, NO possible resolution is available!");
            // Shows the error dialog; the flag blocks handling of later failures until it is dismissed.
            showErrorDialog(result.getErrorCode());
            mResolvingError = true;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The resolution or the error dialog has ended: connect again if the user resolved it.
        if (requestCode == REQUEST_RESOLVE_ERROR)
        {
            mResolvingError = false;
            if (resultCode == RESULT_OK && mGoogleApiClient != null && !mGoogleApiClient.isConnected())
            {
                mGoogleApiClient.connect();
            }
        }
    }


    @Override
    protected void onStart()
    {
        // Connects on every start, paired with the disconnect in onStop.
        super.onStart();

        //  Shall we connect to the wear API?
        if (mGoogleApiClient!=null)
        {
            if (mGoogleApiClient.isConnected())
            {
                Log.w("AeroNv", "pfmsAndroidActivity::We are already connected to Wear at startup");
            }
            else
            {
                Log.w("AeroNv", "pfmsAndroidActivity::Not yet connected to wear, let's try to connect");
                mGoogleApiClient.connect();

            }



        }
    }


    @Override
    protected void onStop()
    {
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
        // The client is disconnected before the activity finishes stopping.
        super.onStop();
    }


    /**
     * Posts notification 1 with the sender as its title and the message as its text.
     */
    public int SendNotificationtoWearableDevice(String sender, String message)
    {
        Log.w("AeroNv", "pfmsAndroidActivity::SendNotificationtoWearableDevice() for " + sender + "/" + message);

        //Create a new notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                ResourceUtility.getResId("drawable", "ic_launcher")));

        // Tapping the notification opens the web page
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.flightplanner.example/")), 0));

        // Content title, which appears in large type at the top of the notification
        builder.setContentTitle(sender);

        // Content text, which appears in smaller text below the title
        builder.setContentText(message);

        // The fixed id means each call replaces the previous notification, and this keeps a
        // replacement from alerting again.
        builder.setOnlyAlertOnce(true);

        // Ongoing, so the user cannot swipe it away; it stays until cancelled with id 1.
        builder.setOngoing(true);
        builder.setSubText("Tap to view documentation about notifications.");
        builder.setTicker("This is ticker text");


        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, builder.build());

        Log.w("AeroNv", "pfmsAndroidActivity::SendNotificationtoWearableDevice() completed ");

        // Always returns 1, so callers cannot use the result to detect failure.
        return 1;


    }



    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode)
    {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        // The fragment manager comes from the Marmalade loader's activity, not directly from this
        // instance.
        dialogFragment.show(LoaderAPI.getActivity().getFragmentManager(), "errordialog");
    }


    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    public void onDialogDismissed()
    {
        // Lets the next connection failure attempt resolution again.
        mResolvingError = false;
    }


    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment
    {
        public ErrorDialogFragment()
        {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // Uses the same request code as startResolutionForResult, so both resolution paths
            // report under one code.
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        /**
         * The cast requires the host activity to be a MainActivity or a subclass such as Main.
         */
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            ((MainActivity) this.getActivity()).onDialogDismissed();
        }

    }



    /*
    * setIntent() is called so that later calls to getIntent() return the intent
    * delivered here instead of the one the activity was started with.
    * */
	@Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);


		//Ensure getIntent() returns the new intent
		this.setIntent(intent);

        Log.w("AeroNv", "OnNewIntent() Received");

        String action = intent.getAction();
        String type = intent.getType();

        // An intent without a MIME type falls through to the unhandled branch, and every branch
        // only logs.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null)
		{
            Log.w("AeroNv", "OnNewIntent() Received ACTION_SEND_MULTIPLE");
		}
		else if (Intent.ACTION_SEND.equals(action) && type != null)
		{
            Log.w("AeroNv", "OnNewIntent() Received ACTION_SEND");
		}
        else if (Intent.ACTION_VIEW.equals(action) && type != null)
        {
            Log.w("AeroNv", "OnNewIntent() Received ACTION_VIEW");

        }
        else
        {
            Log.w("AeroNv", "OnNewIntent() Received an NonHandled Intent");

        }


    }




}
