package com.syvano.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cross-promotion provider the manifest declares (content://&lt;pkg&gt;.CPProvider/cross_promotions),
 * reached through the content resolver as the maker's apps reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class CPProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri table = CPProvider.buildContentUri(RuntimeEnvironment.getApplication().getPackageName());
    private ContentProviderClient client;
    private CPProvider provider;

    @Before
    public void setUp() {
        client = resolver.acquireContentProviderClient(table);
        provider = (CPProvider) client.getLocalContentProvider();
    }

    @After
    public void tearDown() {
        client.close();
    }

    /** The calling app as the binder would report it. */
    private void callingFrom(String packageName) {
        shadowOf(provider).setCallingPackage(packageName);
    }

    private static ContentValues row(String pkg, String link) {
        ContentValues values = new ContentValues();
        values.put("package_name", pkg);
        values.put("link", link);
        return values;
    }

    @Test
    public void anAllowedAppWritesReadsChangesAndDeletesRows() {
        callingFrom("mobi.evnetor.launcher");
        assertNotNull(resolver.insert(table, row("mobi.evnetor.launcher", "https://play.google.com/store/apps/details?id=mobi.evnetor.launcher")));
        assertNotNull(resolver.insert(table, row("com.syvano.hypervpn", "https://play.google.com/store/apps/details?id=com.syvano.hypervpn")));

        try (Cursor c = resolver.query(table, new String[]{"package_name"}, "package_name = ?",
                new String[]{"com.syvano.hypervpn"}, null)) {
            assertEquals(1, c.getCount());
        }
        ContentValues shown = new ContentValues();
        shown.put("shown_count", 3);
        assertEquals(1, resolver.update(table, shown, "package_name = ?", new String[]{"mobi.evnetor.launcher"}));
        try (Cursor c = resolver.query(table, new String[]{"package_name", "shown_count"}, null, null, null)) {
            assertEquals(2, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("mobi.evnetor.launcher", c.getString(0));
            assertEquals(3, c.getInt(1));
        }
        assertEquals(1, resolver.delete(table, "package_name = ?", new String[]{"com.syvano.hypervpn"}));
        assertEquals("vnd.android.cursor.dir/crosspromotions", resolver.getType(table));
    }

    @Test
    public void otherAppsAndUnknownCallersGetNothing() {
        callingFrom("mobi.evnetor.launcher");
        resolver.insert(table, row("mobi.evnetor.launcher", "link"));

        for (String caller : new String[]{"com.example.other", null}) {
            callingFrom(caller);
            assertNull(resolver.insert(table, row("com.example.other", "link")));
            assertNull(resolver.query(table, null, null, null, null));
            assertEquals(0, resolver.update(table, row("x", "y"), null, null));
            assertEquals(0, resolver.delete(table, null, null));
            assertNull(resolver.getType(table));
        }

        callingFrom("mobi.evnetor.launcher");
        try (Cursor c = resolver.query(table, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void otherPathsChangeNothing() {
        callingFrom(RuntimeEnvironment.getApplication().getPackageName());
        resolver.insert(table, row("mobi.evnetor.launcher", "link"));
        Uri other = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".CPProvider/other");
        assertEquals(0, resolver.delete(other, null, null));
        assertEquals(0, resolver.update(other, row("x", "y"), null, null));
        assertNull(resolver.getType(other));
        try (Cursor c = resolver.query(table, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
