package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the support library's FileProvider: serves files under the app's files directory
 * as content://authority/name/path, where each name and its directory come from a files-path
 * element in the provider's android.support.FILE_PROVIDER_PATHS meta-data XML.
 */
public class FileProvider extends ContentProvider
{
    public static Uri getUriForFile(Context context, String authority, File file)
    {
        try
        {
            String path = file.getCanonicalPath();
            // The first matching root in HashMap order wins, where the support library picks the
            // most specific root when roots nest.
            for (Map.Entry<String, File> root : roots(context, authority).entrySet())
            {
                String rootPath = root.getValue().getCanonicalPath() + "/";
                if (path.startsWith(rootPath))
                {
                    return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root.getKey()).appendEncodedPath(Uri.encode(path.substring(rootPath.length()), "/")).build();
                }
            }
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No configured root holds " + file);
    }

    private static Map<String, File> roots(Context context, String authority) throws IOException
    {
        Map<String, File> roots = new HashMap<String, File>();
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try (XmlResourceParser xml = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS"))
        {
            for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next())
            {
                // Only files-path elements become roots; the support library also reads
                // cache-path, external-path and the other path elements.
                if (event == XmlResourceParser.START_TAG && xml.getName().equals("files-path"))
                {
                    roots.put(xml.getAttributeValue(null, "name"), new File(context.getFilesDir(), xml.getAttributeValue(null, "path")));
                }
            }
        }
        catch (org.xmlpull.v1.XmlPullParserException e)
        {
            throw new IOException(e);
        }
        return roots;
    }

    private File file(Uri uri) throws FileNotFoundException
    {
        try
        {
            String root = uri.getPathSegments().get(0);
            File dir = roots(getContext(), uri.getAuthority()).get(root).getCanonicalFile();
            File file = new File(dir, uri.getPath().substring(root.length() + 2)).getCanonicalFile();
            if (file.getPath().startsWith(dir.getPath() + "/"))
            {
                return file;
            }
        }
        catch (IOException | RuntimeException e)
        {
        }
        throw new FileNotFoundException("Not served: " + uri);
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Ignores the projection, which the support library honours, and unknown roots or paths
        // outside a root give null here, where the support library throws.
        try
        {
            File file = file(uri);
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
            cursor.addRow(new Object[] { file.getName(), file.length() });
            return cursor;
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
    }

    @Override
    public String getType(Uri uri)
    {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // The support library deletes the file and returns 1 or 0; this throws.
        throw new UnsupportedOperationException("No external deletes");
    }
}
