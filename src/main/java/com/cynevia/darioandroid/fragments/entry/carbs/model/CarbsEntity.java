/*
 * Holds one logged carb food entry as a bean. Gson maps its fields through the @SerializedName
 * keys, and entries nest into a tree through the children list. CarbsEntityDeserializer reads the
 * class name field to choose between this type and FatSecretCarbsEntity, and it fills the children
 * list itself.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.firebase.database.Exclude;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarbsEntity {

    /**
     * Type tag read by CarbsEntityDeserializer. The FatSecret identifier here makes both reading
     * and writing use FatSecretCarbsEntity.
     */
    @SerializedName("kEventPrototypeClassName")
    @Expose
    private String kEventPrototypeClassName;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("kCarbsEventPrototypeCreationDateKey")
    @Expose
    private Long kCarbsEventPrototypeCreationDateKey;
    @SerializedName("kEventPrototypeUID")
    @Expose
    private String kEventPrototypeUID;
    @SerializedName("kCarbsEventPrototypeIsQuickCarbsKey")
    @Expose
    private Boolean kCarbsEventPrototypeIsQuickCarbsKey;
    @SerializedName("kCarbsEventPrototypeNameKey")
    @Expose
    private String kCarbsEventPrototypeNameKey;
    @SerializedName("kCarbsEventPrototypeServingKey")
    @Expose
    private CarbsServing kCarbsEventPrototypeServingKey;
    /**
     * Starts null, but CarbsEntityDeserializer always replaces it with a list, which is empty when
     * the JSON has no children.
     */
    @SerializedName("kCarbsEventPrototypeChildrenKey")
    @Expose
    private List<CarbsEntity> kCarbsEventPrototypeChildrenKey = null;
    @Exclude
    private String modificationTime;
    @Exclude
    private Boolean isFavorite;

    public List<CarbsEntity> getkCarbsEventPrototypeChildrenKey() {
        return kCarbsEventPrototypeChildrenKey;
    }

    /**
     * Stores the given list reference as it is. With null or an empty list, serialize adds no
     * rebuilt children array.
     */
    public void setkCarbsEventPrototypeChildrenKey(List<CarbsEntity> kCarbsEventPrototypeChildrenKey) {
        this.kCarbsEventPrototypeChildrenKey = kCarbsEventPrototypeChildrenKey;
    }

    public String getKEventPrototypeClassName() {
        return kEventPrototypeClassName;
    }

    public void setKEventPrototypeClassName(String kEventPrototypeClassName) {
        this.kEventPrototypeClassName = kEventPrototypeClassName;
    }

    public String getKEventPrototypeUID() {
        return kEventPrototypeUID;
    }

    public void setKEventPrototypeUID(String kEventPrototypeUID) {
        this.kEventPrototypeUID = kEventPrototypeUID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Unboxes the Long field, so it throws NullPointerException while the creation date is unset.
     */
    public long getKCarbsEventPrototypeCreationDateKey() {
        return kCarbsEventPrototypeCreationDateKey;
    }

    public void setKCarbsEventPrototypeCreationDateKey(Long kCarbsEventPrototypeCreationDateKey) {
        this.kCarbsEventPrototypeCreationDateKey = kCarbsEventPrototypeCreationDateKey;
    }

    /**
     * Returns the boxed value, so null means the flag was never set.
     */
    public Boolean getKCarbsEventPrototypeIsQuickCarbsKey() {
        return kCarbsEventPrototypeIsQuickCarbsKey;
    }

    public void setKCarbsEventPrototypeIsQuickCarbsKey(Boolean kCarbsEventPrototypeIsQuickCarbsKey) {
        this.kCarbsEventPrototypeIsQuickCarbsKey = kCarbsEventPrototypeIsQuickCarbsKey;
    }

    public String getKCarbsEventPrototypeNameKey() {
        return kCarbsEventPrototypeNameKey;
    }

    public void setKCarbsEventPrototypeNameKey(String kCarbsEventPrototypeNameKey) {
        this.kCarbsEventPrototypeNameKey = kCarbsEventPrototypeNameKey;
    }

    public CarbsServing getKCarbsEventPrototypeServingKey() {
        return kCarbsEventPrototypeServingKey;
    }

    public void setKCarbsEventPrototypeServingKey(CarbsServing kCarbsEventPrototypeServingKey) {
        this.kCarbsEventPrototypeServingKey = kCarbsEventPrototypeServingKey;
    }

    public void setModificationTime(String modificationTime) {
        this.modificationTime = modificationTime;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getModificationTime() {
        return modificationTime;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }


}
