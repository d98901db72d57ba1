/*
 * Narrows AsyncTask's varargs doInBackground to an abstract method with no arguments. The final
 * override forwards to it, so subclasses can't take parameters through execute.
 */
package us.renmeto.image;

import android.os.AsyncTask;

/**
 * Background delete: subclasses do the work in doInBackground() and publish each deleted item.
 */
public abstract class AsyncDeleteTask extends AsyncTask<Void, Object, Object> {

    @Override
    protected final Object doInBackground(Void... params) {
        return doInBackground();
    }

    protected abstract Object doInBackground();
}
