/*
 * Picasso request handler for URIs with the app scheme. It strips the scheme from the URI text and
 * gets the bitmap from IconUtils with 0 as the last argument, reporting it as loaded from disk.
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
 * Custom Picasso request handler for application icon url
 * <p/>
 */

public final class AppIconRequestHandler extends RequestHandler {

    protected Context context;

    public AppIconRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean canHandleRequest(Request data) {
        return "app".equals(data.uri.getScheme());
    }

    @Override
    public final RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        Bitmap bitmap;
        // The full URI text is used. Note that replace removes every occurrence of app: in the
        // string, not only the leading one.
        String path = request.uri.toString();
        Log.e("path", path);
        //removing the scheme
        path = path.replace("app:", "");
        bitmap = IconUtils.getInstance().getIcon(context, path, 0);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
