/*
 * Singleton store for the local Item rows behind the history and favorites lists. saveToHistory,
 * removeFromHistory, favorite and unfavorite run on a background thread. Each looks the row up by
 * id, then inserts the passed item or changes only flags and times on the stored row, and posts a
 * HistoryUpdateEvent or FavoriteUpdateEvent. favorite also queues a system download of the full
 * image into the item's cache file, which unfavorite deletes.
 */
package com.veldeno.henshincamera.data;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.event.FavoriteUpdateEvent;
import com.veldeno.henshincamera.event.HistoryUpdateEvent;
import com.veldeno.henshincamera.utils.CustomEventBus;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EBean(scope = EBean.Scope.Singleton)
public class ItemDAO {

    // ORMLiteのdaoインスタンス
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Item, String> dao;

    // システムサービス
    @SystemService
    DownloadManager dlManager;

    // APIインスタンス
    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Bean
    CustomEventBus eventBus;

    @RootContext
    Context context;

    // 試着履歴取得の最大件数
    private static final long LIMIT_HISTORIES = 50;

    // お気に入り取得の最大件数
    private static final Long LIMIT_FAVORITES = 200l;

    // 試着履歴保存
    @Background
    public void saveToHistory(Item item) {
        Item localItem = this.dao.queryForId(item.id);
        // A missing row is inserted from the passed item, with its title replaced by the localized
        // one; an existing row gets only its flag and time updated, and other fields of the passed
        // item are not written.
        if (localItem == null) {
            // ローカルになければ保存
            item.title = item.getLocalizedTitle();
            item.henshined = true;
            item.henshinedAt = System.currentTimeMillis();
            this.dao.create(item);
        } else {
            // ローカルにあれば試着日時を更新する
            localItem.henshined = true;
            localItem.henshinedAt = System.currentTimeMillis();
            this.dao.update(localItem);
        }
        this.eventBus.post(new HistoryUpdateEvent());
    }

    // 試着履歴削除
    @Background
    public void removeFromHistory(Item item) {
        Item localItem = this.dao.queryForId(item.id);
        // Clears only the flag, so the row and its favorite state stay; nothing is posted when the
        // item was never stored.
        if (localItem != null) {
            localItem.henshined = false;
            this.dao.update(localItem);
            this.eventBus.post(new HistoryUpdateEvent());
        }
    }

    // お気に入り保存
    @Background
    public void favorite(Item item) {
        Item localItem = this.dao.queryForId(item.id);
        // The same insert-or-update rule as saveToHistory, using the favorite flag and time.
        if (localItem == null) {
            // ローカルになければ保存
            item.title = item.getLocalizedTitle();
            item.favorited = true;
            item.favoritedAt = System.currentTimeMillis();
            this.dao.create(item);
        } else {
            // ローカルにあれば日時を更新する
            localItem.favorited = true;
            localItem.favoritedAt = System.currentTimeMillis();
            this.dao.update(localItem);
        }

        this.eventBus.post(new FavoriteUpdateEvent());

        // 画像をダウンロード
        String url = api.relativePathToURL(item.images.full.path, item.images.full.url);
        // The URL comes from the passed item's full image, so item.images.full must be non-null
        // even when the row already existed.
        File file = Item.getCachedImageFile(context, item.id);
        // Deletes any earlier cached copy before the new download is queued.
        file.delete();
        // Allowed on mobile and Wi-Fi, shown as a notification while running, and hidden from the
        // system downloads list.
        dlManager.enqueue(new DownloadManager.Request(Uri.parse(url))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setDestinationUri(Uri.fromFile(file))
                .setMimeType("com.veldeno.henshincamera/item")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setTitle(item.getLocalizedTitle())
                .setVisibleInDownloadsUi(false));
    }

    @Background
    public void unfavorite(Item item) {
        Item localItem = this.dao.queryForId(item.id);
        // Only a stored item is touched: its flag is cleared, listeners are told, and the cached
        // image is deleted; the row itself stays.
        if (localItem != null) {
            localItem.favorited = false;
            this.dao.update(localItem);
            this.eventBus.post(new FavoriteUpdateEvent());
            Item.getCachedImageFile(context, item.id).delete();
        }
    }

    // 試着履歴取得
    public List<Item> histories() {
        try {
            // クエリ作成
            QueryBuilder<Item, String> queryBuilder = this.dao.queryBuilder();
            // Rows with henshined true, newest henshinedAt first, capped at 50; for example, times
            // 100, 300 and 200 come back as 300, 200, 100.
            Where<Item, String> where = queryBuilder.where();
            where.eq(Item.COLUMN_HENSHINED, true);

            // クエリ実行
            return queryBuilder.limit(LIMIT_HISTORIES).orderBy(Item.COLUMN_HENSHINED_AT, false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // A query failure is printed and yields an empty list rather than an exception.
            return Collections.emptyList();
        }
    }

    // お気に入り取得
    public List<Item> favorites() {
        try {
            // クエリ生成
            QueryBuilder<Item, String> queryBuilder = this.dao.queryBuilder();
            // Same shape as histories, filtered on favorited, ordered by favoritedAt and capped at
            // 200.
            Where<Item, String> where = queryBuilder.where();
            where.eq(Item.COLUMN_FAVORITED, true);

            // クエリ実行
            return queryBuilder.limit(LIMIT_FAVORITES).orderBy(Item.COLUMN_FAVORITED_AT, false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    // お気に入りか
    public boolean isFavorited(Item item) {
        Item local = this.dao.queryForId(item.id);
        // False both when the item has no stored row and when the row is not favorited.
        return (local != null && local.favorited);
    }

    // アイテムを持っているか
    public boolean hasItem(Item item) {
        // True when any stored row shares the item's id, whatever its flags.
        return this.dao.queryForSameId(item) != null;
    }
}
