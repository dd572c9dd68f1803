// Stand-in for the Marmalade SDK's loader activity (the engine that starts the app and runs its
// native code; not rebuilt): it only publishes the running activity for the extension classes.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity
{
    public static LoaderActivity m_Activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Activity = this;
    }
}
