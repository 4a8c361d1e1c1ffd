package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cross-promotion database behind {@code CPProvider}: one table, {@code cross_promotions},
 * with a row per promoted app (its package, the store link it is promoted with, and how often it
 * was shown and opened).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "cross_promotions.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE = "cross_promotions";
    public static final String COLUMN_PACKAGE = "package_name";
    public static final String COLUMN_LINK = "link";
    public static final String COLUMN_SHOWN = "shown_count";
    public static final String COLUMN_CLICKED = "click_count";
    public static final String COLUMN_UPDATED = "updated_at";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PACKAGE + " TEXT NOT NULL, "
                + COLUMN_LINK + " TEXT, "
                + COLUMN_SHOWN + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_CLICKED + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_UPDATED + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
