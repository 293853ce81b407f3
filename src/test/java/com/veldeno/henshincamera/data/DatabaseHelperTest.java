package com.veldeno.henshincamera.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;
import com.veldeno.henshincamera.host.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database is created at version 6 and upgraded from 3, 4 and 5. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /** Leaves an install at version with the given tables, then opens it as the app's DAOs do. */
    private SQLiteDatabase open(int version, String... sql) throws Exception {
        // Version 0 leaves no file at all, so the helper creates the database from scratch.
        if (version > 0) {
            File file = app.getDatabasePath("HENSHIN_CAMERA");
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            if (version == 5) {
                // Version 5 already has the Item_v2 table, built by ORMLite from the Item class,
                // which the test's insert then fills.
                TableUtils.createTable(new AndroidConnectionSource(old), Item.class);
            }
            for (String statement : sql) {
                old.execSQL(statement);
            }
            // The stored version is what makes the helper run its upgrade from that version.
            old.setVersion(version);
            old.close();
        }
        // Opening for writing is what triggers the create or upgrade.
        return OpenHelperManager.getHelper(app, DatabaseHelper.class).getWritableDatabase();
    }

    /** Ids of the favorites once count of them are back from the storage stand-in and all is quiet. */
    private List<String> favorites(int count) {
        // Polls up to 25 times, 200 ms each, about 5 seconds in all, until count favorites are
        // back.
        for (int i = 0; i < 25 && ItemDAO_.getInstance_(app).favorites().size() < count; i++) {
            Host.settle(200);
        }
        Host.settle();
        List<String> ids = new ArrayList<>();
        for (Item item : ItemDAO_.getInstance_(app).favorites()) {
            ids.add(item.id);
        }
        return ids;
    }

    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    private static List<String> tables(SQLiteDatabase db) {
        return rows(db, "SELECT name FROM sqlite_master WHERE type = 'table'");
    }

    @Test
    public void createsVersion6() throws Exception {
        SQLiteDatabase db = open(0);
        assertEquals(6, db.getVersion());
        assertTrue(tables(db).contains("Item_v2") && tables(db).contains("category"));
    }

    @Test
    public void from3FetchesEveryOldItemAgainAsFavorite() throws Exception {
        SQLiteDatabase db = open(3, "CREATE TABLE Item (id TEXT PRIMARY KEY, title TEXT)",
                "INSERT INTO Item (id) VALUES ('monster_horns'), ('vanished')");
        assertEquals(6, db.getVersion());
        assertTrue(tables(db).contains("category"));
        // Version 3 items are all fetched again as favorites, and only the ones the server still
        // has come back.
        assertEquals("[monster_horns]", favorites(1).toString()); // vanished is gone from the server
    }

    @Test
    public void from4FetchesOnlyFavoritesAgain() throws Exception {
        SQLiteDatabase db = open(4, "CREATE TABLE Item_v2 (id TEXT PRIMARY KEY, favorited BOOLEAN)",
                "INSERT INTO Item_v2 VALUES ('monster_mask', 1), ('tower_hat', 0)");
        assertTrue(tables(db).contains("category"));
        assertEquals("[monster_mask]", favorites(1).toString());
        // Version 4 drops rows that were not favorited, so tower_hat is gone from Item_v2 itself.
        assertEquals("[monster_mask]", rows(db, "SELECT id FROM Item_v2").toString());
    }

    @Test
    public void from5AddsCategoriesAndKeepsItems() throws Exception {
        SQLiteDatabase db = open(5, "INSERT INTO Item_v2 (id, favorited, henshined) VALUES ('golden_crown', 1, 0)");
        assertTrue(tables(db).contains("category"));
        // The version 5 row was favorited and survives with its id.
        assertEquals("[golden_crown]", favorites(1).toString());
    }
}
