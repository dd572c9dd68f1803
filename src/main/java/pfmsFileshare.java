import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.File;
import java.lang.reflect.Method;

class pfmsFileshare
{
    /**
     * Cuts off any query, takes the text after the last dot, stops at the first '%' or '/', and
     * lowercases it. For example, "/a/b.PDF?x=1" gives "pdf", and "/dir.v2/file" gives "v2". It
     * returns null when there is no dot.
     */
    private String fileExt(String url)
    {
        if (url.indexOf("?") > -1)
        {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1)
        {
            return null;
        }
        else
        {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1)
            {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1)
            {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }
    public int TransferFileWithUI(String title, String url)
    {
        int result = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by reflection and invoked statically. If it is missing
                // or the call fails, the share is abandoned.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                return -99;
            }
        }

        Uri uri = Uri.parse(url);
        Context activity = LoaderActivity.m_Activity;
        try
        {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(fileExt(url));

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            share.setType("*/*");
            // The whole url string is treated as a file path, so callers pass a path, not a URI.
            File f = new File(url);
            Uri fileuri = Uri.fromFile(f);
            share.putExtra(Intent.EXTRA_STREAM, fileuri);
            Log.d("EasyVFR", "pfmsFileshare: offering " + url + " using mimetype */* as uri " + fileuri + " has size " + f.length());

            activity.startActivity(Intent.createChooser(share, "Open this EasyVFR file with..."));
        }
        catch (Exception e)
        {
            AlertDialog.Builder b = new AlertDialog.Builder(
                    LoaderActivity.m_Activity);
            b.setMessage("pfmsFileshare catched an exception : " + e.toString());
            b.setTitle(title);
            b.setPositiveButton("OK", null);
            b.setCancelable(true);
            b.create().show();
        }
        return result;
    }
}
