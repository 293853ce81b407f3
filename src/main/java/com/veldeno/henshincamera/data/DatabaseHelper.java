/*
 * ORMLite open helper for the local database: it creates the Item and Category tables on first use
 * and migrates older schemas on upgrade. Upgrades from version 4 or earlier first read the item
 * ids worth keeping, then drop and recreate the Item table, then request each id from the API
 * again. Each answer is stored as a favorite through ItemDAO, and a FavoriteUpdateEvent is posted.
 * The requests are asynchronous, so items come back only as responses arrive; failed requests are
 * just printed.
 */
package com.veldeno.henshincamera.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.event.FavoriteUpdateEvent;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "HENSHIN_CAMERA";
    /**
     * Raising this makes SQLite call onUpgrade with the stored version as oldVersion; every branch
     * there keys off that value.
     */
    private static final int DATABASE_VERSION = 6;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Item maps to the Item_v2 table; a failure here aborts database creation with an
        // unchecked exception.
        try {
            TableUtils.createTable(connectionSource, Item.class);
            TableUtils.createTable(connectionSource, Category.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Runs regardless of the branches below and creates the table only if it is missing; for
        // example, oldVersion 5 runs this step alone.
        if (oldVersion <= 5) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, Category.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // For oldVersion 3 or lower, every id in the table named Item is kept, not only favorites;
        // oldVersion 4 falls to the else branch, which keeps only favorited rows.
        if (oldVersion <= 3) {
            // 全データ取得
            List<String> ids = new ArrayList<>();
            Cursor cursor = database.query("Item", new String[]{"id"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndex("id")));
            }
            cursor.close();

            // The drop ignores errors, so a missing table does not stop the recreate.
            try {
                // テーブル再作成
                TableUtils.dropTable(connectionSource, Item.class, true);
                TableUtils.createTable(connectionSource, Item.class);

                // データをrevive
                final ItemDAO dao = ItemDAO_.getInstance_(context);
                // Each response is saved with ItemDAO.favorite, which stores the item, marks it
                // favorited and queues its full image download.
                final HenshinAPI api = HenshinAPIS3_.getInstance_(context);
                Response.Listener<Item> listener = new Response.Listener<Item>() {
                    @Override
                    public void onResponse(Item item) {
                        dao.favorite(item);
                        CustomEventBus_.getInstance_(context).post(new FavoriteUpdateEvent());
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                };
                // One request per saved id; with no ids, nothing is fetched and the recreated
                // table stays empty.
                for (String id : ids) {
                    api.item(id, listener, errorListener);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (oldVersion <= 4) {
            // お気に入りのデータ取得
            List<String> ids = new ArrayList<>();
            // Only favorited rows are kept; their ids must be read before the table is dropped
            // below, or they would be lost.
            Cursor cursor = database.query("Item_v2", new String[]{"id"}, "favorited=1", null, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndex("id")));
            }
            cursor.close();

            try {
                // テーブル再作成
                TableUtils.dropTable(connectionSource, Item.class, true);
                TableUtils.createTable(connectionSource, Item.class);

                // データをrevive
                final ItemDAO dao = ItemDAO_.getInstance_(context);
                final HenshinAPI api = HenshinAPIS3_.getInstance_(context);
                // The same re-fetch as the branch above, applied to the favorited ids only.
                Response.Listener<Item> listener = new Response.Listener<Item>() {
                    @Override
                    public void onResponse(Item item) {
                        dao.favorite(item);
                        CustomEventBus_.getInstance_(context).post(new FavoriteUpdateEvent());
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                };
                for (String id : ids) {
                    api.item(id, listener, errorListener);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
