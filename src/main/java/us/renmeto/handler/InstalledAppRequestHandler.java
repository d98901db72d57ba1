/*
 * Picasso request handler for URIs with the installedApp scheme. It strips that scheme from the
 * URI text and gets the bitmap from IconUtils with 1 as the last argument, reporting it as loaded
 * from disk.
 */
package us.renmeto.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import us.renmeto.utils.IconUtils;

/**
 * Custom Picasso request handler for installed application icon url
 * <p/>
 */

public final class InstalledAppRequestHandler extends RequestHandler {

    protected Context context;

    public InstalledAppRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean canHandleRequest(Request data) {
        // equals compares case-sensitively, so the scheme must be spelled installedApp exactly as
        // here.
        return "installedApp".equals(data.uri.getScheme());
    }

    @Override
    public final RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        Bitmap bitmap;
        String path = request.uri.toString();
        Log.e("path", path);
        //removing the scheme
        path = path.replace("installedApp:", "");
        bitmap = IconUtils.getInstance().getIcon(context, path, 1);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
