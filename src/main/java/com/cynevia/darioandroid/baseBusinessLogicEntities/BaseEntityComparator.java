/*
 * Orders entities by their modification-time strings through ModificationTimeComparisonLogic, so
 * an ascending sort puts the most recently modified first and entities without a time last.
 */
package com.cynevia.darioandroid.baseBusinessLogicEntities;

import java.util.Comparator;

public class BaseEntityComparator implements Comparator<BaseEntity> {

    private final ModificationTimeComparisonLogic mModificationTimeComparationLogic;

    public BaseEntityComparator(ModificationTimeComparisonLogic modificationTimeComparationLogic) {
        mModificationTimeComparationLogic = modificationTimeComparationLogic;
    }

    @Override
    public int compare(BaseEntity lhs, BaseEntity rhs) {
        return mModificationTimeComparationLogic.compare(lhs.getModifiedAt(), rhs.modifiedAt);
    }

}
