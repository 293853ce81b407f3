package com.veldeno.henshincamera.api;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.Root;

/**
 * ヘンシンカメラのAPI群
 */
public interface HenshinAPI {

    /**
     * Same host as the RELEASE endpoint in HenshinAPIS3. Interface fields are implicitly public,
     * static and final.
     */
    String PROVISIONAL_HOST = "storage.example";

    /**
     * トップページのデータJSONを取得する。
     *
     * @param listener 成功時のコールバック
     * @param errorListener 失敗時のコールバック
     */
    void root(Response.Listener<Root> listener, Response.ErrorListener errorListener);

    /**
     * カテゴリのデータJSONを取得する。
     *
     * @param id カテゴリのID(トップページのデータJSONに記載されている)
     * @param listener 成功時のコールバック
     * @param errorListener 失敗時のコールバック
     */
    void category(String id, Response.Listener<Category> listener, Response.ErrorListener errorListener);


    /**
     * カテゴリの持つアイテムリストを取得する。
     *
     * @param id カテゴリのID(トップページのデータJSONに記載されている)
     * @param listener 成功時のコールバック
     * @param errorListener 失敗時のコールバック
     */
    void categoryItems(String id, Response.Listener<Item[]> listener, Response.ErrorListener errorListener);

    /**
     * アイテム単位のデータJSONを取得する。
     *
     * @param id アイテムのID
     * @param listener 成功時のコールバック
     * @param errorListener 失敗時のコールバック
     */
    void item(String id, Response.Listener<Item> listener, Response.ErrorListener errorListener);

    /**
     * アイテムに付加する素材画像データを取得する。
     *
     * @param item データJSONが示したitemオブジェクト
     * @param listener 成功時のコールバック
     * @param errorListener 失敗時のコールバック
     */
    void itemImage(Item item, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener);

    /**
     * アイテムに付加する素材ウォーターマーク画像データを取得する。
     *
     * @param item データJSONが示したitemオブジェクト
     * @param listener 成功時のコールバック
     * @param errorListener 失敗時のコールバック
     */
    void itemWatermark(Item item, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener);


    /**
     * 相対パスから完全なURLに解決する
     *
     * @param relativePath 相対パス
     * @param ifNull 相対パスがnullの時のURL
     * @return 完全なURL
     */
    String relativePathToURL(String relativePath, String ifNull);

    /**
     * 実行中のAPIリクエストを中断する
     */
    void cancel();

}
