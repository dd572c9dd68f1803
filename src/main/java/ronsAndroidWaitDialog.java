import android.app.ProgressDialog;

import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * Shows and hides one blocking spinner dialog on the loader activity. Call On before Off, because
 * Off dismisses whatever On stored.
 */
class ronsAndroidWaitDialog
{
    public ProgressDialog waitDialog;
    public void androidWaitSymbolOn(String title,String message)
    {
        // The dialog is indeterminate and cannot be cancelled by the user.
        waitDialog = ProgressDialog.show(LoaderActivity.m_Activity,
                title, // title
                message, // message
                true,
                false);
    }
    public void androidWaitSymbolOff()
    {
        waitDialog.dismiss();
    }
}
