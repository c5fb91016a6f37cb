/*
 * Plain data holder for a contact group's source, title and entries, without tags.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

final public class ContactGroupInfo {
    public String source;
    public ArrayList<EntryGroup> entries;
    public String title;
}
