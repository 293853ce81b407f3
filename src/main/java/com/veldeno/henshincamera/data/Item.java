/*
 * Item model shared by Gson and ORMLite and stored in the Item_v2 table. Server fields sit beside
 * local state: henshined and favorited flags with millisecond timestamps that ItemDAO sets and
 * sorts on. Nested objects are kept as serialized column values, while purchase, location,
 * localization and categories exist only in the JSON form.
 */
package com.veldeno.henshincamera.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

@DatabaseTable(tableName = "Item_v2")
public class Item implements Serializable {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SHARE_TEXT = "share_text";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_HENSHINED = "henshined";
    public static final String COLUMN_HENSHINED_AT = "henshinded_at";
    public static final String COLUMN_FAVORITED = "favorited";
    public static final String COLUMN_FAVORITED_AT = "favorited_at";

    @DatabaseField(columnName = COLUMN_ID, id = true)
    public String id;

    @DatabaseField(columnName = COLUMN_TITLE)
    public String title;

    @DatabaseField(columnName = COLUMN_SHARE_TEXT)
    @SerializedName("share_text")
    public String shareText;

    @DatabaseField(columnName = COLUMN_VERSION)
    public String version;

    @DatabaseField(columnName = COLUMN_UPDATED_AT)
    @SerializedName("updated_at")
    public String updatedAt;

    @DatabaseField(columnName = COLUMN_CREATED_AT)
    @SerializedName("created_at")
    public String createdAt;

    @DatabaseField(persisted = false)
    public String[] categories;

    /**
     * The history and favorite flags are separate, so one row can be in both lists, and clearing
     * one flag leaves the row and the other flag intact.
     */
    @DatabaseField(columnName = COLUMN_HENSHINED)
    public boolean henshined;

    @DatabaseField(columnName = COLUMN_HENSHINED_AT)
    public long henshinedAt;

    @DatabaseField(columnName = COLUMN_FAVORITED)
    public boolean favorited;

    @DatabaseField(columnName = COLUMN_FAVORITED_AT)
    public long favoritedAt;

    /**
     * SERIALIZABLE columns hold Java-serialized bytes, so Coordinate, Images, Face and their
     * nested types must stay Serializable for stored rows to load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Coordinate translation;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Images images;

    @DatabaseField
    @SerializedName("scale_proportionally")
    public Boolean scaleProportionally;

    @DatabaseField(persisted = false)
    public Purchase purchase;

    @DatabaseField(persisted = false)
    public Location location;

    @DatabaseField(persisted = false)
    public Map<String, Map<String, String>> localization;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Face face;

    /**
     * transient keeps these UI flags out of Java serialization and, by Gson's default, out of
     * JSON; they are not stored either.
     */
    @DatabaseField(persisted = false)
    public transient boolean selected;
    @DatabaseField(persisted = false)
    public transient boolean locked;

    public String getLocalizedTitle() {
        return LocalizationUtil.getString(localization, "title", title);
    }

    public String getLocalizedShareText() {
        return LocalizationUtil.getString(localization, "share_text", shareText);
    }

    // 画像保存先
    public static File getCachedImageFile(Context context, String id) {
        // Named by the item id inside the external cache directory; ItemDAO downloads the full
        // image here and deletes it on unfavorite.
        return new File(context.getExternalCacheDir(), id);
    }

    // 透かし画像を持っているか
    public boolean hasWatermark() {
        // Throws NullPointerException when images is null.
        return images.watermark != null;
    }

    // 位置情報を持っているか
    public boolean hasLocation() {
        return this.location != null && this.location.regions != null && this.location.regions.length > 0;
    }

    // 有料か
    public boolean isPriced() {
        // Needs an attached purchase with a non-null id; purchase is JSON-only, so items read from
        // the database are never priced.
        return this.purchase != null && this.purchase.id != null;
    }
}
