package com.cynevia.darioandroid.baseBusinessLogicEntities;

/**
 * An entity that records when it was last modified, as text (see BaseEntityComparator).
 */
public class BaseEntity {

    protected String modifiedAt;

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
}
