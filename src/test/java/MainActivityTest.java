import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.rentelin.airspaceavoidnl.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startKeepsTheScreenOn()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
