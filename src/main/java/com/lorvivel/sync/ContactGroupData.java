/*
 * Plain data holder for a titled contact group with tags, a source and entries.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

final public class ContactGroupData {

    public ArrayList<String> tags;
    public String source;
    public ArrayList<EntryGroup> entries;
    public String title;

}
