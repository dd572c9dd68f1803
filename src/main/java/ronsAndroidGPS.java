/*
 * Reports how the device's GPS looks, as an integer code. The code is -1 on any exception, and 0
 * when the chosen provider is not "gps". It is 1 when GPS is chosen but the time to first fix is
 * zero, and 2 otherwise.
 */
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

class ronsAndroidGPS
{
    public int androidIsExternalGPS()
    {
        int ret = 0;

        try
        {
            Context myaContext = LoaderActivity.m_Activity.getApplicationContext();
            int airplane_mode = Settings.System.getInt(myaContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
            boolean supportsGPS=false;
            LocationManager locMan=(LocationManager) LoaderAPI.getActivity().getSystemService(Context.LOCATION_SERVICE);

            String searchpref="gps";
            // From Gingerbread on, the best provider for high horizontal accuracy is used,
            // including disabled ones. Older versions keep "gps". If no provider matches, the null
            // result throws at the equals call below, which gives -1.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                Criteria hiAccuracyCrit=new Criteria();
                hiAccuracyCrit.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                searchpref=locMan.getBestProvider(hiAccuracyCrit,false);
            }

            GpsStatus.Listener mGPSListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                }
            };
            // A no-op listener is registered only for the status query and is always removed in
            // the finally block.
            locMan.addGpsStatusListener(mGPSListener);
            try
            {
                GpsStatus gpsStatus=locMan.getGpsStatus(null);
                supportsGPS=searchpref.equals("gps");
                if ( supportsGPS )
                {
                    int iTimeToFirstFix = gpsStatus.getTimeToFirstFix();
                    if ( iTimeToFirstFix == 0 )
                    {
                        ret = 1; // gps available but not yet acqrd signal ( or was never there )
                    }
                    else
                    {
                        ret = 2; // gps acquired signal
                    }
                }
            }
            finally
            {
                locMan.removeGpsStatusListener(mGPSListener);
            }
        }
        catch(Exception e)
        {
            ret = -1; // error
        }
        return ret;
    }
}
