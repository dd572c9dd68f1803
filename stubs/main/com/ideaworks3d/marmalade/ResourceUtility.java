// Stand-in for the Marmalade SDK's ResourceUtility: looks a resource up by name in the running app.
package com.ideaworks3d.marmalade;

import android.content.Context;

public class ResourceUtility
{
    public static int getResId(String type, String name)
    {
        Context context = LoaderActivity.m_Activity;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
