/*
 * Serves files from the app's asset folder to other apps through content URIs, where the URI path
 * without its leading slash names the asset. onCreate stores the AssetManager that every open and
 * query call reads through, so it must run first. Opens return an asset descriptor or a
 * FileNotFoundException. query builds a one-row cursor with name, optional size and a fixed JPEG
 * type, and the write methods change nothing.
 */
package com.garvevik.navy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A simple ContentProvider that loads image files from the AssetManager for export to other apps.
 */
public class FileAssetProvider extends ContentProvider {

    //<editor-fold desc="Definitions">

    private AssetManager assetManager;

    //</editor-fold>


    //<editor-fold desc="Implementation">

    private static String errorMessageFor(Uri uri) {
        // Formats the string resource with the URI; this text is the message of every
        // FileNotFoundException thrown below.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    //</editor-fold>


    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }


    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // substring(1) drops the leading slash, so "/Gallery/a.jpg" becomes the asset name
        // "Gallery/a.jpg".
        String filePath = uri.getPath().substring(1);
        if (filePath == null) throw new FileNotFoundException(errorMessageFor(uri));
        try {
            // Any IOException from opening, such as a missing asset, is rethrown as
            // FileNotFoundException, the only checked exception this override may throw.
            return assetManager.openFd(filePath);
        } catch (IOException e) {
            throw new FileNotFoundException(errorMessageFor(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // openAssetFile is overridden and never calls this, so reads do not depend on this null.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {

        // Same path mapping as openAssetFile; mimeTypeFilter and opts are ignored.
        String filePath = uri.getPath().substring(1);
        if (filePath == null) throw new FileNotFoundException(errorMessageFor(uri));
        try {
            return assetManager.openFd(filePath);
        } catch (IOException e) {
            throw new FileNotFoundException(errorMessageFor(uri));
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selectionClause, String[] selectionArgs, String sortOrder) {
        // The size comes from opening the descriptor, reading its length and closing it; any
        // failure leaves fileSize at 0.
        String filePath = uri.getPath().substring(1);
        long fileSize = 0;
        if (filePath != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(filePath);
                if (afd != null) {
                    fileSize = afd.getLength();
                    try {
                        afd.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {
            }
        }

        String[] columnNames = null;

        // A size of 0 stands for unknown, so the SIZE column is left out rather than reporting
        // zero bytes.
        if(fileSize == 0) {
            columnNames = new String[]{ OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
            }
        else {
            columnNames = new String[]{ OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
            }

        MatrixCursor cursor = new MatrixCursor(columnNames);

        if(fileSize == 0) {
            // Row values follow the column order above, and DATA holds only the last path segment;
            // the type is "image/jpeg" whatever the extension.
            cursor.addRow(new Object[]{ uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
            }
        else {
            cursor.addRow(new Object[]{ uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
            }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed type, matching the MIME value that query reports.
        return "image/jpeg";
    }
}
