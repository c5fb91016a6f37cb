package com.cynevia.darioandroid.fileReferenceModel;

import com.google.firebase.database.Exclude;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileReferenceModel {

    @Expose
    @SerializedName("ref")
    private String ref;

    @Exclude
    private String id;

    /**
     * Left without access modifier so outside the package instances come from
     * createFileReferenceModel, while Firebase still instantiates it in getValue.
     */
    FileReferenceModel() {
    }

    /**
     * Instantiate new model
     *
     * @param id  - id of file reference, CDB: parentKey or if is not set then ID,
     *            FB: ID
     * @param ref - ref
     * @return - {@link FileReferenceModel}
     */
    public static FileReferenceModel createFileReferenceModel(String id, String ref) {
        FileReferenceModel model = new FileReferenceModel();
        model.setId(id);
        model.setRef(ref);
        return model;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    @Exclude
    public boolean isEmpty() {
        // Emptiness depends on ref alone, so a model with an id but no ref still counts as empty.
        return ref == null;
    }

    /**
     * Return ID of filereference item
     *
     * @return - id of file reference
     */
    @Exclude
    public String getId() {
        return id;
    }

    /**
     * Set id for this model
     *
     * @param id
     */
    @Exclude
    public void setId(String id) {
        this.id = id;

    }
}
