/*
 * Answers every query with a single row describing a folder, filling each requested column by its
 * name. The MIME type column gets the directory type, the flags column gets
 * FLAG_DIR_SUPPORTS_CREATE or 0 from the static writable switch, and any other column gets the
 * document ID parsed from the URI. getType agrees by always reporting a directory, and all writes
 * throw.
 */
package us.renmeto.appbackup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * A documents provider for the folder picker's result: every document is a folder, writable
 * unless the test says otherwise.
 */
public final class TreeProvider extends ContentProvider {
    /**
     * Static and read on every query, so a value set by one test holds for every later query until
     * it is set back.
     */
    static boolean writable = true;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int n = 0; n < projection.length; n++) {
            switch (projection[n]) {
                case DocumentsContract.Document.COLUMN_MIME_TYPE:
                    row[n] = DocumentsContract.Document.MIME_TYPE_DIR;
                    break;
                case DocumentsContract.Document.COLUMN_FLAGS:
                    row[n] = writable ? DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE : 0;
                    break;
                default:
                    // getDocumentId throws IllegalArgumentException for a URI with no document
                    // segment, such as a bare tree URI.
                    row[n] = DocumentsContract.getDocumentId(uri);
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return DocumentsContract.Document.MIME_TYPE_DIR;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
