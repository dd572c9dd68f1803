// Stand-in for the Marmalade SDK's LoaderAPI: hands the running loader activity to the extensions.
package com.ideaworks3d.marmalade;

public class LoaderAPI
{
    public static LoaderActivity getActivity()
    {
        return LoaderActivity.m_Activity;
    }
}
