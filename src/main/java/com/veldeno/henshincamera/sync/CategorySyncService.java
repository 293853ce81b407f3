/*
 * Copies the server's category list into the local store, then posts a notification and a
 * completion broadcast when something changed. exec asks the API for the root document. Its
 * success callback first deletes local categories whose id is no longer on the server. It then
 * walks the server list in order, stores each category's localized title, localized description
 * and list position, creates ids not seen locally, and updates those whose updatedAt differs. The
 * counts of new and updated categories decide whether a notification is shown and which text it
 * uses. On failure the error is only printed, and no completion broadcast is sent.
 */
package com.veldeno.henshincamera.sync;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.CategoryDAO;
import com.veldeno.henshincamera.data.Root;
import com.veldeno.henshincamera.top.MainActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.annotations.SystemService;

/**
 * カテゴリーを同期する
 */
@EIntentService
public class CategorySyncService extends IntentService {

    /**
     * This action is broadcast after every successful sync, including one where no category
     * changed.
     */
    public static final String ACTION_SYNC_COMPLETE = "sync_complete";

    @SystemService
    AlarmManager alarmManager;

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Bean
    CategoryDAO dao;

    /**
     * IntentService uses this name for its worker thread.
     */
    public CategorySyncService() {
        super("SyncService");
    }

    /**
     * The subclass calls this first and then dispatches the exec action itself, so nothing is done
     * here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * showNotification gates only the new-category notification. An update notification is shown
     * whenever at least one category was updated, whatever the flag says.
     */
    @ServiceAction
    public void exec(boolean showNotification) {
        Log.d("HenshinCamera", "Sync started");

        // ルートドキュメントを取得
        api.root(new Response.Listener<Root>() {
            @Override
            public void onResponse(Root root) {

                // カメラ端末に存在するがサーバーに存在しないカテゴリーを削除
                categoryLoop:
                for (Category localCategory : dao.queryForAll()) {
                    // A match jumps to the next local category through the labeled continue. Only
                    // a local category whose id appears nowhere in the server list reaches the
                    // delete.
                    for (Category serverCategory : root.categories) {
                        if (localCategory.id.equals(serverCategory.id)) {
                            continue categoryLoop;
                        }
                    }

                    dao.delete(localCategory.id);
                }

                List<Category> newCategories = new ArrayList<>(); // 新規カテゴリー
                List<Category> updatedCategories = new ArrayList<>(); // 更新カテゴリー

                // カテゴリーを保存
                int idx = 0;
                for (Category category : root.categories) {
                    // The localized strings are written over the raw fields before saving, so the
                    // stored title and description are the localized ones.
                    category.title = category.getLocalizedTitle();
                    category.description = category.getLocalizedDescription();
                    // sortOrder follows the server's order. For example, the third server category
                    // is saved with sortOrder 2.
                    category.sortOrder = idx++;

                    // The lookup by id decides the branch: no local row means create, and an
                    // existing row means compare updatedAt.
                    Category localCategory = dao.findById(category.id);

                    if (localCategory == null) { // カメラ端末に存在しないカテゴリーは新規登録
                        dao.create(category);
                        newCategories.add(category);
                    } else {
                        if (!localCategory.updatedAt.equals(category.updatedAt)) { // カメラ端末に存在するカテゴリーは更新
                            dao.update(category);
                            updatedCategories.add(category);
                        }
                    }
                }

                int newCategoryCount = newCategories.size();
                int updatedCategoryCount = updatedCategories.size();

                // 通知
                if ((showNotification && newCategoryCount > 0) || // バックグラウンド起動時の新着カテゴリー通知
                        (updatedCategoryCount > 0)) // カテゴリー更新通知
                {
                    // The branches below always assign text inside this block. If new categories
                    // are announced, one of the first two matches; otherwise updatedCategoryCount
                    // is above zero and one of the last two matches.
                    NotificationManagerCompat nm = NotificationManagerCompat.from(CategorySyncService.this);

                    // 通知のテキストを決定

                    String text = null;

                    // New categories take precedence over updates when they are announced. With 3
                    // new and 2 updated, the text names the first new title with count 3 and says
                    // nothing of updates.
                    if (showNotification && newCategoryCount == 1) {
                        text = getString(R.string.notify_new_category_one, newCategories.get(0).getLocalizedTitle());
                    } else if (showNotification && newCategoryCount > 1) {
                        text = getString(R.string.notify_new_category_multi, newCategories.get(0).getLocalizedTitle(), newCategoryCount);
                    } else if (updatedCategoryCount == 1) {
                        // The update texts are used when the flag is false or nothing is new. For
                        // example, with the flag false, 2 new and 1 updated, the notification
                        // names the updated title and does not mention the new ones.
                        text = getString(R.string.notify_update_category_one, updatedCategories.get(0).getLocalizedTitle());
                    } else if (updatedCategoryCount > 1) {
                        text = getString(R.string.notify_update_category_multi, updatedCategories.get(0).getLocalizedTitle(), updatedCategoryCount);
                    }

                    // 通知を発行
                    Notification notification = new NotificationCompat.Builder(CategorySyncService.this)
                            .setContentTitle(getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setAutoCancel(true)
                            .setContentText(text)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                            .setContentIntent(PendingIntent.getActivity(CategorySyncService.this, 1, MainActivity_.intent(CategorySyncService.this).get(), PendingIntent.FLAG_UPDATE_CURRENT))
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .build();
                    // Notification id 1 and PendingIntent request code 1 are fixed, and
                    // FLAG_UPDATE_CURRENT is set. Each sync therefore replaces the previous
                    // notification instead of adding another.
                    nm.notify(1, notification);
                }

                // 同期完了を通知
                sendBroadcast(new Intent(ACTION_SYNC_COMPLETE));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure only prints the stack trace. Anything waiting for ACTION_SYNC_COMPLETE
                // gets no signal.
                error.printStackTrace();
            }
        });
    }

}
