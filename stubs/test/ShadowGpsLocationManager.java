// Stand-in for the phone's GPS receiver: Robolectric refuses the GpsStatus calls above API 30, while
// a phone answers an app that targets 22. This shadow takes just those calls and reports a time to
// first fix that it holds, 0 until a fix is set.
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager
{
    public static int timeToFirstFix = 0;

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener)
    {
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener)
    {
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status)
    {
        return GpsStatus.create(new GnssStatus.Builder().build(), timeToFirstFix);
    }
}
