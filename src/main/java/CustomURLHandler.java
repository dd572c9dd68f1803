import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;

class CustomURLHandler
{
    public void CustomURLHandlerRegister()
    {
    }

    /**
     * Nothing is cached, so each call reads the intent the activity holds at that moment.
     */
    public String CustomURLHandlerGetURL()
    {
        try {
        Log.w("PocketMS::CustomURLHandlerGetURL()","CustomURLHandlerGetURL() start");
        Class<?> c = Class.forName("com.ideaworks3d.marmalade.LoaderActivity");
        Field m_ActivityField = c.getField("m_Activity");
        // m_Activity is a static field, so Field.get ignores the argument passed to it.
        LoaderActivity m_LoaderActivity = (LoaderActivity)m_ActivityField.get(c);
        Intent intent = m_LoaderActivity.getIntent();

        if(intent == null)
        {
            Log.e("PocketMS::CustomURLHandlerGetURL()","CustomURLHandlerGetURL() intent is null!!!");
        }
        else
        {
            Log.e("PocketMS::CustomURLHandlerGetURL()","CustomURLHandlerGetURL() intent is NOT null!!!");
        }

        String action = intent.getAction();
        String type = intent.getType();
        String scheme = null;

        Log.w("PocketMS::CustomURLHandlerGetURL()","CustomURLHandlerGetURL() check how to handle it");
        // Null and file schemes skip the copy and go straight to the action checks. A non-file
        // scheme whose getData is null also falls through to them.
        if ( (scheme = intent.getScheme()) != null && scheme.compareTo("file") != 0)

        {
            Log.w("PocketMS::CustomURLHandlerGetURL()","Received a NOT FILE (eq CONTENT):// type intent");
            InputStream input = null;
            Cursor cr = null;
            FileOutputStream os = null;
            try
            {
                Uri privateUri = intent.getData();
                if ( privateUri != null )
                {
                    Log.e("PocketMS::CustomURLHandlerGetURL()","Attempting to get InputStream for CONTENT:// type intent");
                    input = m_LoaderActivity.getContentResolver().openInputStream(privateUri);
                    Log.e("PocketMS::CustomURLHandlerGetURL()","Attempting to get DISPLAY_NAME  for CONTENT:// type intent");
                    cr = m_LoaderActivity.getContentResolver().query(privateUri, null, null, null, null);
                    // If DISPLAY_NAME is absent the first column is used, so the saved name is
                    // whatever that column holds.
                    int thecolumnindex = cr.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    if (thecolumnindex < 0) {
                    	Log.e("PocketMS::CustomURLHandlerGetURL()","getColumnIndex(OpenableColumns.DISPLAY_NAME) returned -1, use first column as filename");
                    	thecolumnindex = 0;
                    }
                    else {
	                    Log.e("PocketMS::CustomURLHandlerGetURL()","getColumnIndex(OpenableColumns.DISPLAY_NAME) returned an OK value.");
    	                Log.e("PocketMS::CustomURLHandlerGetURL()","getColumnIndex(OpenableColumns.DISPLAY_NAME) returned OK value of ."+thecolumnindex);
                    }
                    Log.e("PocketMS::CustomURLHandlerGetURL()","CURSOR recordnumber is "+cr.getPosition());
                    // A fresh cursor sits before its first row at position -1, so it must be moved
                    // to a row before getString can read one.
                    cr.moveToFirst();
                    Log.e("PocketMS::CustomURLHandlerGetURL()","aft NEXT, CURSOR recordnumber is "+cr.getPosition());
                    String storagename = cr.getString(thecolumnindex);
                    Log.e("PocketMS::CustomURLHandlerGetURL()","storagename is "+storagename);

                    File importDir = new File("/sdcard/EasyVFRImport");
                    File importFile = new File("/sdcard/EasyVFRImport/"+storagename);
                    // Canonical paths resolve any "..", so a name such as "../x" lands outside the
                    // folder and is rejected here. The FileNotFoundException is caught below, and
                    // the call returns null.
                    if ( !importFile.getCanonicalPath().startsWith(importDir.getCanonicalPath() + File.separator) )
                    {
                        throw new FileNotFoundException("invalid file name: " + storagename);
                    }

                    // When no stream opened, nothing is copied, but the URL of the import path is
                    // still returned below.
                    if ( input == null )
                    {
                        Log.e("PocketMS::CustomURLHandlerGetURL()","no attachment for CONTENT:// type intent");
                    }
                    else
                    {
                        os = new FileOutputStream("/sdcard/EasyVFRImport/"+storagename);
                        byte[] bytes = new byte[1024];
                        int len;
                        // read returns -1 at end of stream, which stops the loop; each pass writes
                        // at most 1024 bytes.
                        while ( (len = input.read(bytes)) > 0 )
                        {
                            os.write(bytes, 0, len);
                        }

                        // close file and stream
                        os.close();

                        input.close();
                    }
                    // Returned as is, without decode.
                    return("file:///sdcard/EasyVFRImport/"+storagename);
                }
                else
                {
                    Log.e("PocketMS::CustomURLHandlerGetURL()","UNABLE to use GetData() for CONTENT:// type intent");
                }
            }
            catch (FileNotFoundException e) {
                Log.e("PocketMS::CustomURLHandlerGetURL()","FileNotFoundException !");
                return null;
            }
            catch (IOException e) {
                Log.e("PocketMS::CustomURLHandlerGetURL()",	"IOException !");
                return null;
            }
            finally
            {
                // Closes what a failure left open; closing again after the copy has no effect.
                if ( cr != null ) cr.close();
                // An IOException thrown by these closes escapes this finally and is caught by the
                // outer catch, which returns null.
                if ( os != null ) os.close();
                if ( input != null ) input.close();
            }
        }
        
        // Each action branch also requires a MIME type. When several streams arrive, only the
        // first is returned.
        if(Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null)
        {
            Log.w("PocketMS::CustomURLHandlerGetURL()","OnNewIntent() Received ACTION_SEND_MULTIPLE");
            ArrayList<Uri> vlist=intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            return decode(vlist.get(0).toString());
        }
        else if (Intent.ACTION_SEND.equals(action) && type != null)
        {
            Log.w("PocketMS::CustomURLHandlerGetURL()","OnNewIntent() Received ACTION_SEND");
            // Sources are tried in order: EXTRA_TEXT, then getData, then EXTRA_STREAM from the
            // extras. If none is present, the empty string is decoded and returned.
            String pms_attachment = "";

            if(intent.hasExtra(Intent.EXTRA_TEXT))
            {
                pms_attachment = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
            else
            {
                Log.w("PocketMS::CustomURLHandlerGetURL()","ACTION_SEND received intent without EXTRA_TEXT,checking other options");
                Uri ui = intent.getData();
                if ( ui == null )
                {
                    Log.w("PocketMS::CustomURLHandlerGetURL()","ACTION_SEND received intent without EXTRA_TEXT,checking other options, getData() is also null");
                    Bundle b = intent.getExtras();
                    if ( b == null )
                    {
                        Log.w("PocketMS::CustomURLHandlerGetURL()","ACTION_SEND received intent without EXTRA_TEXT,checking other options, getData() is also null, getExtras is also null");
                    }
                    else
                    {
                        Log.w("PocketMS::CustomURLHandlerGetURL()","ACTION_SEND received intent without EXTRA_TEXT,checking other options, getData() is also null, getExtras is NOT null");
                        if ( b.containsKey(Intent.EXTRA_STREAM) )
                        {
                            pms_attachment = ((Uri)b.getParcelable (Intent.EXTRA_STREAM)).toString();
                        }
                        else
                        {
                            Log.w("PocketMS::CustomURLHandlerGetURL()","ACTION_SEND received intent without EXTRA_TEXT,checking other options, getData() is also null, getExtras is NOT null, but has no EXTRA_STREAM");
                        }
                    }
                }
                else
                {
                    Log.w("PocketMS::CustomURLHandlerGetURL()","ACTION_SEND received intent without EXTRA_TEXT,checking other options, getData() is NOT null");
                    pms_attachment = ui.toString();
                }
            }

            Log.w("PocketMS::CustomURLHandlerGetURL()",pms_attachment);

            return decode(pms_attachment);
        }
        else if (Intent.ACTION_VIEW.equals(action) && type != null)
        {
            Log.w("PocketMS::CustomURLHandlerGetURL()","OnNewIntent() Received ACTION_VIEW");

            // The decoded data URI is returned.
            Uri ui = intent.getData();
            Log.w("PocketMS::CustomURLHandlerGetURL()",ui.toString());
            return decode(ui.toString());
        }
        else
        {
            // Any other action, or an action without a MIME type, ends here.
            Log.w("PocketMS::CustomURLHandlerGetURL()","OnNewIntent() Received an NonHandled Intent");
            // ignore this intent
            return null;
        }
        } catch(Exception ex) {
            Log.w("PocketMS","CustomURLHandlerGetURL()() crashed with an exception");
            Log.w("PocketMS","Error is " + ex.getMessage());
            return null;
        }
    }

    /**
     * Turns %xx escapes into characters. Unlike URLDecoder alone, it keeps '+' and a '%' that starts
     * no escape as they are.
     */
    private static String decode(String url) throws UnsupportedEncodingException
    {
        // '+' is escaped first so the decoder cannot turn it into a space, and a lone '%' becomes
        // "%25". For example, "a+b%20c%" becomes "a%2Bb%20c%25", which decodes to "a+b c%".
        return URLDecoder.decode(url.replace("+", "%2B").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
    }
}
