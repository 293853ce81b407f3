package com.veldeno.henshincamera.data;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

@DatabaseTable
public class Category implements Serializable {
    /**
     * Column names for the table; onUpgrade never alters an existing Category table, so renaming
     * one leaves stored rows under the old column.
     */
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String THUMBNAIL_IMAGE_PATH = "thumbnail_image_path";
    public static final String THUMBNAIL_IMAGE_URL = "thumbnail_image_url";
    public static final String VERSION = "version";
    public static final String SORT_ORDER = "sort_order";
    public static final String UPDATED_AT = "updated_at";

    @DatabaseField(id = true, columnName = ID)
    public String id;

    @DatabaseField(columnName = TITLE)
    public String title;

    @DatabaseField(columnName = DESCRIPTION)
    public String description;

    @SerializedName("thumbnail_image_path")
    @DatabaseField(columnName = THUMBNAIL_IMAGE_PATH)
    public String thumbnailImagePath;

    @SerializedName("thumbnail_image_url")
    @DatabaseField(columnName = THUMBNAIL_IMAGE_URL)
    public String thumbnailImageUrl;

    @DatabaseField(columnName = VERSION)
    public String version;

    @DatabaseField(columnName = SORT_ORDER)
    public Integer sortOrder;

    @SerializedName("updated_at")
    @DatabaseField(columnName = UPDATED_AT)
    public String updatedAt;

    /**
     * Fields marked persisted = false have no column, so on a Category loaded from the database
     * they stay null and isPaid, hasCover, hasOldBanner and hasLocation return false.
     */
    @DatabaseField(persisted = false)
    public Banner cover;

    @DatabaseField(persisted = false)
    public Banner banner;

    @DatabaseField(persisted = false)
    public Item[] items;

    @DatabaseField(persisted = false)
    public Purchase[] purchases;

    @DatabaseField(persisted = false)
    public Location[] locations;

    /**
     * Keyed first by language code, then by field key such as "title"; LocalizationUtil picks the
     * inner map for the device language.
     */
    @DatabaseField(persisted = false)
    public Map<String, Map<String, String>> localization;

    @SerializedName("link_text")
    @DatabaseField(persisted = false)
    public String linkText;

    @SerializedName("link_url")
    @DatabaseField(persisted = false)
    public String linkUrl;

    @DatabaseField(persisted = false)
    public String copyright;

    public String getLocalizedTitle() {
        return LocalizationUtil.getString(localization, "title", title);
    }

    public String getLocalizedDescription() {
        return LocalizationUtil.getString(localization, "description", description);
    }

    public String getLocalizedLinkText() {
        return LocalizationUtil.getString(localization, "link_text", linkText);
    }

    public String getLocalizedCopyright() {
        return LocalizationUtil.getString(localization, "copyright", copyright);
    }

    /**
     * True only when purchases is non-null and non-empty; an empty array counts as free.
     */
    public boolean isPaid() {
        return this.purchases != null && this.purchases.length > 0;
    }

    public boolean hasCover() {
        return this.cover != null && this.cover.items != null && this.cover.items.length > 0;
    }

    public boolean hasOldBanner() {
        return this.banner != null && this.banner.items != null && this.banner.items.length > 0;
    }

    /**
     * An empty localized description still counts as present; only null returns false.
     */
    public boolean hasDescription() {
        return getLocalizedDescription() != null;
    }

    /**
     * Needs both a non-empty linkUrl and a non-empty localized link text; if either is missing,
     * this returns false.
     */
    public boolean hasLink() {
        String localizedLinkText = getLocalizedLinkText();
        return linkUrl != null && !linkUrl.isEmpty() && localizedLinkText != null && !localizedLinkText.isEmpty();
    }

    public boolean hasCopyright() {
        return copyright != null && !copyright.isEmpty();
    }

    public boolean hasLocation() {
        return this.locations != null && this.locations.length > 0;
    }
}
