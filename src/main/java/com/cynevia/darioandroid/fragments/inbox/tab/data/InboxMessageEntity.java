/*
 * Plain data holder for one inbox message as stored under a user's messages node. Firebase fills
 * the public fields through the no-argument constructor, or callers use the full constructor.
 * Timestamps are nullable Longs, so null means that stage (delivered, read, clicked, deleted) has
 * not been recorded. The excluded fields id, typeName and category are not read from the stored
 * message; the data model sets them after conversion. equals and hashCode cover every field, so
 * two copies of the same message that differ in any field, even just read, are not equal.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.data;

import com.google.firebase.database.Exclude;
import com.google.gson.annotations.SerializedName;

public class InboxMessageEntity {

    /**
     * Field names follow the keys used in the database rather than java naming style.
     */

    @SerializedName("subject")
    public String subject;

    @SerializedName("text")
    public String text;

    /**
     * Like the other Long timestamps below, this stays null until a value is stored, and callers
     * check for null before using it as a number.
     */
    @SerializedName("added")
    public Long added;

    @SerializedName("delivered")
    public Long delivered;

    @SerializedName("clicked")
    public Long clicked;

    @SerializedName("read")
    public Long read;

    @SerializedName("type")
    public String type;

    @SerializedName("link")
    public String link;
    @SerializedName("image")
    public String image;
    @SerializedName("source")
    public String source;

    @SerializedName("body")
    public String body;

    /**
     * Excluded from database mapping. The data model fills it from the message-type table, falling
     * back to the raw type when the table has no entry.
     */
    @Exclude
    public String typeName;
    /**
     * Excluded as well. It is set to an empty string when the message type has no entry in the
     * type table.
     */
    @Exclude
    public String category;

    /**
     * Any non-null value marks the message as deleted. The data model then leaves it out of loaded
     * lists and new-message callbacks, but the node itself stays in the database.
     */
    @SerializedName("deleted")
    public Long deleted;

    @SerializedName("link_text")
    public String link_text;

    /**
     * Excluded from mapping. It holds the database key of the message node, which later read,
     * delivered and deleted writes use to find the node.
     */
    @Exclude
    public String id;

    /**
     * Must stay public and take no arguments, because getValue(InboxMessageEntity.class) creates
     * instances through it.
     */
    public InboxMessageEntity(){
        // used for firebase
    }

    /**
     * Parameter order differs from field order: deleted comes third and link_text precedes link.
     * id is not taken here and stays null until it is assigned.
     */
    public InboxMessageEntity(String subject, String text, Long deleted, Long added, Long delivered,
                              Long clicked, Long read, String type, String link_text, String link,
                              String image, String source, String body,
                              String typeName, String category) {
        this.subject = subject;
        this.text = text;
        this.added = added;
        this.delivered = delivered;
        this.clicked = clicked;
        this.read = read;
        this.type = type;
        this.link = link;
        this.image = image;
        this.source = source;
        this.body = body;
        this.typeName = typeName;
        this.category = category;
        this.deleted = deleted;
        this.link_text = link_text;
    }

    /**
     * Includes the excluded fields, id among them, so log output shows the enriched state of the
     * message.
     */
    @Override
    public String toString() {
        return "InboxMessageEntity{" +
                "deleted=" + deleted +
                ", subject='" + subject + '\'' +
                ", text='" + text + '\'' +
                ", added=" + added +
                ", delivered=" + delivered +
                ", clicked=" + clicked +
                ", read=" + read +
                ", type='" + type + '\'' +
                ", link_text='" + link_text + '\'' +
                ", link='" + link + '\'' +
                ", image='" + image + '\'' +
                ", source='" + source + '\'' +
                ", body='" + body + '\'' +
                ", typeName='" + typeName + '\'' +
                ", id='" + id + '\'' +
                ", category='" + category + '\'' +
                '}';
    }

    /**
     * Null-safe comparison, field by field. Two nulls count as equal; a null and a non-null do
     * not. Because id, typeName and category take part, an entity compares unequal to the same
     * message before enrichment.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InboxMessageEntity that = (InboxMessageEntity) o;

        if (deleted != null ? !deleted.equals(that.deleted) : that.deleted != null) return false;
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (added != null ? !added.equals(that.added) : that.added != null) return false;
        if (delivered != null ? !delivered.equals(that.delivered) : that.delivered != null)
            return false;
        if (clicked != null ? !clicked.equals(that.clicked) : that.clicked != null) return false;
        if (read != null ? !read.equals(that.read) : that.read != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (link_text != null ? !link_text.equals(that.link_text) : that.link_text != null)
            return false;
        if (link != null ? !link.equals(that.link) : that.link != null) return false;
        if (image != null ? !image.equals(that.image) : that.image != null) return false;
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        if (body != null ? !body.equals(that.body) : that.body != null) return false;
        if (typeName != null ? !typeName.equals(that.typeName) : that.typeName != null)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return category != null ? category.equals(that.category) : that.category == null;
    }

    /**
     * Combines the same fields as equals, in the same order, multiplying by 31 at each step and
     * counting null as 0. With only subject "a" set (hash 97), the result is 97 multiplied by 31
     * fourteen times, which wraps around in int arithmetic.
     */
    @Override
    public int hashCode() {
        int result = deleted != null ? deleted.hashCode() : 0;
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (added != null ? added.hashCode() : 0);
        result = 31 * result + (delivered != null ? delivered.hashCode() : 0);
        result = 31 * result + (clicked != null ? clicked.hashCode() : 0);
        result = 31 * result + (read != null ? read.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (link_text != null ? link_text.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + (typeName != null ? typeName.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        return result;
    }
}
