/*
 * Content provider whose only work is in onCreate, which stores the app's package name in
 * ModuleConfig; query, getType and insert return null, and delete and update return zero.
 */
package com.syvano.manifest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import config.ModuleConfig;

public class BGNConsentModuleProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Providers are created when the app process starts, before Application.onCreate, so the
        // name is set that early.
        ModuleConfig.setPackageName(getContext().getPackageName());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
