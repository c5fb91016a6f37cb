/*
 * Saves user attributes to preferences, merging a new attribute with the stored ones first, or
 * resets them to a new AttributesHolder.
 */
package com.lorvivel.sync;

import android.content.Context;

public final class AttributeSaver {

    public static void saveAttribute(Context context, JsonAttribute attribute) {
        JsonSerializable currentAttributes = LorvivelPreferences.getInstance(context).getUserAttributes();
        // A null attribute skips the merge and is passed to setUserAttributes as is.
        if (attribute != null) {
            attribute.updateAttribute(currentAttributes);
        }
        LorvivelPreferences.getInstance(context).setUserAttributes(attribute);
    }

    public static void clearAttribute(Context context) {
        AttributesHolder attributesHolder = new AttributesHolder();
        LorvivelPreferences.getInstance(context).setUserAttributes(attributesHolder);
    }
}
