package com.syvano.core.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import unnamed.AllowedPackages;
import unnamed.AppLogger;
import unnamed.CommonUtils;
import unnamed.DatabaseHelper;

public class CPProvider extends ContentProvider {

    public static String authority = "", baseUri = "";
    public static Uri contentUri = Uri.parse("");
    private static final String TAG = "CPProvider";

    public static HashMap<String, String> projectionMap;
    /**
     * Static, so every instance shares it; onCreate maps the table path to code 1, the only code
     * the operations act on.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Written by the background task in onCreate while holding lock; the operations only read it
     * after awaitDatabase, which waits on the same lock.
     */
    public SQLiteDatabase database;
    public boolean initFailed = false;
    public final Object lock = new Object();

    public static Uri buildContentUri(String packageName) {
        String authority = packageName + ".CPProvider";
        return Uri.parse("content://" + authority + "/" + "cross_promotions");
    }

    /**
     * Returns true once the database is set, and false if opening failed or the waiting thread was
     * interrupted; callers then give up with 0 or null. The loop re-checks both conditions after
     * every wake-up, so a wake-up without a change just waits again.
     */
    public final boolean awaitDatabase() {
        synchronized (lock) {
            while (database == null && !initFailed) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }

            return !initFailed;
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        if (!AllowedPackages.packages.contains(getCallingPackage())) return 0;
        if (!awaitDatabase()) return 0;

        int count;
        // Only the table URI deletes rows; any other URI is logged and returns 0 without notifying
        // observers.
        switch (uriMatcher.match(uri)) {
            case 1:
                count = database.delete("cross_promotions", selection, selectionArgs);
                break;
            default:
                AppLogger.warn(TAG, "Unknown URI " + uri);
                return 0;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // A caller not in the list gets null, the same as for an unknown URI.
        if (!AllowedPackages.packages.contains(getCallingPackage())) return null;

        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/crosspromotions";
            default:
                return null;
        }
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (!AllowedPackages.packages.contains(getCallingPackage())) return null;
        if (!awaitDatabase()) return null;

        // insert does not consult the matcher, so any URI writes to this table.
        // SQLiteDatabase.insert returns the new row id, or -1 on error; only a positive id
        // produces a row URI, built from the provider's own contentUri rather than the URI passed
        // in.
        long result = database.insert("cross_promotions", "", values);

        if (result > 0) {
            Uri uriCont = ContentUris.withAppendedId(contentUri, result);
            getContext().getContentResolver().notifyChange(uriCont, null);
            return uriCont;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        authority = getContext().getPackageName() + ".CPProvider";
        baseUri = "content://" + authority + "/" + "cross_promotions";
        contentUri = Uri.parse(baseUri);
        // Registered synchronously, so URI matching already works while the database is still
        // opening.
        uriMatcher.addURI(authority, "cross_promotions", 1);

        final Context context = getContext();
        // onCreate returns true before the database exists, so calls can arrive early; that is why
        // every operation waits in awaitDatabase.
        CommonUtils.runInBackground(() -> {
            synchronized (lock) {
                try {
                    database = new DatabaseHelper(context).getWritableDatabase();
                } catch (Exception e) {
                    Log.e(TAG, "onCreate: Failed to create database.", e);
                    initFailed = true;
                    // The finally block still notifies before the rethrown exception leaves, so
                    // waiting callers wake up, see initFailed and return.
                    if (CommonUtils.isDebugBuild()) throw new RuntimeException(e);
                } finally {
                    lock.notifyAll();
                }
            }
        });

        return true;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (!AllowedPackages.packages.contains(getCallingPackage())) return null;
        if (!awaitDatabase()) return null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("cross_promotions");

        switch (uriMatcher.match(uri)) {
            case 1:
                // A URI that does not match still queries the table, only without the projection
                // map.
                queryBuilder.setProjectionMap(projectionMap);
                break;
            default:
                break;
        }

        // A null or empty sort order falls back to ordering by _id.
        if (sortOrder == null || sortOrder.equals("")) sortOrder = BaseColumns._ID;

        Cursor c = queryBuilder.query(database, projection, selection, selectionArgs, null,
                null, sortOrder);
        // Ties the cursor to the notifyChange calls made by the write methods, so observers of
        // this URI see later changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        if (!AllowedPackages.packages.contains(getCallingPackage())) return 0;
        if (!awaitDatabase()) return 0;

        int count;

        switch (uriMatcher.match(uri)) {
            case 1:
                // Same rule as delete: only the table URI updates and notifies.
                count = database.update("cross_promotions", values, selection,
                        selectionArgs);
                break;
            default:
                AppLogger.warn(TAG, "Unknown URI " + uri);
                return 0;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
