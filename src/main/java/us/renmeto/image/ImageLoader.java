package us.renmeto.image;

import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import us.renmeto.appbackup.R;
import us.renmeto.handler.AppIconRequestHandler;
import us.renmeto.handler.InstalledAppRequestHandler;

/**
 * Wrapper class for image loader related api
 */
public final class ImageLoader {
    private static ImageLoader instance = null;
    private Picasso picasso;
    private static final Object picassoTag = "picasso_tag";

    /**
     * Static getInstance method using singleton pattern
     *
     * @param context current context
     * @return singleton instance
     */
    public static ImageLoader getInstance(AppCompatActivity context) {
        // The first caller's activity builds the instance and its Picasso setup; activities passed
        // on later calls are ignored.
        if (ImageLoader.instance == null) {
            ImageLoader.instance = new ImageLoader(context);
        }
        return ImageLoader.instance;
    }

    /**
     * Instance constructor, private. Use getInstance to get instance
     *
     * @param context current context
     */
    private ImageLoader(AppCompatActivity context) {
        // Set configuration
        // The handlers get the application context: the singleton outlives the activity.
        this.picasso = new Picasso.Builder(context)
                .addRequestHandler(new AppIconRequestHandler(context.getApplicationContext()))
                .addRequestHandler(new InstalledAppRequestHandler(context.getApplicationContext()))
                .build();
    }

    /**
     * display image
     *
     * @param url   url or path of image
     * @param image ImageView instance
     */
    public final void displayImage(String url, ImageView image) {
        // The placeholder shows until loading ends. "app:" and "installedApp:" URIs go to the
        // custom request handlers; any other string goes to Picasso's own loaders. The tag lets
        // setPaused hold the request.
        picasso.load(url).placeholder(R.drawable.placeholder).tag(picassoTag).into(image);
    }

    /**
     * Pause or resume image loading
     *
     * @param paused should pause or resume
     */
    public final void setPaused(boolean paused) {
        // Pausing and resuming affect only requests tagged with picassoTag.
        if (paused)
            picasso.pauseTag(picassoTag);
        else
            picasso.resumeTag(picassoTag);
    }
}
