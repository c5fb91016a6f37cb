/*
 * Stores and reads the user's Lorvivel consent as a number in the static-data record with key
 * "ines", mapping that number to STATE. The DBAdapter is held weakly, so once it is collected,
 * reads return null and writes are dropped.
 */
package com.cynevia.darioandroid.personalization.lorvivel;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class LorvivelRepoGateway {

    /**
     * A weak reference, so this gateway does not keep the adapter alive.
     */
    WeakReference<DBAdapter> dbRef;

    @Inject
    public LorvivelRepoGateway(DBAdapter dba) {
        dbRef = new WeakReference<>(dba);
    }

    /**
     *
     * @return STATE of lorvivel or null if not set
     */
    public STATE getLorvivelState() {
        if (dbRef.get() == null) {
            return null;
        }
        // saveToDatabase uses the same key, and the two must stay in step.
        DarioEventStaticDataChange eventStaticDataChange =  dbRef.get().getStaticData("ines");
        Integer entityGetter;
        if (eventStaticDataChange != null && eventStaticDataChange.getValue() != null) {
            String entity = eventStaticDataChange.getValue().toString();
            try {
                // A non-numeric stored value, for example "x", makes this return null.
                entityGetter = Integer.valueOf(entity);
            } catch (NumberFormatException e) {
                return null;
            }
            STATE requestedSetting = STATE.getStateFromNumber(entityGetter);
            // For example, a stored "1" gives ACCEPTED, while "7" or "-1" match no constant and
            // give null.
            if (entityGetter >= 0 && requestedSetting != null) {
                return requestedSetting;
            }
        } else {

            return null;
        }

        return null;
    }

    public void saveToDatabase(STATE state) {
        if (dbRef.get() == null) {
            return;
        }
        DBAdapter dba = dbRef.get();
        DarioEventStaticDataChange darioEventStaticDataChange =
                dba.getStaticData("ines");
        // The number is stored as text. For example, DECLINED is written as "2", which
        // getLorvivelState reads back as DECLINED.
        darioEventStaticDataChange.setValue(String.valueOf(state.getState()));
        dba.setStaticData(darioEventStaticDataChange);
    }

    enum STATE {
        DISABLED(0),
        ACCEPTED(1),
        DECLINED(2),
        ERROR(3);

        private final int mState;

        STATE(int state) {
            mState = state;
        }

        int getState() {
            return mState;
        }

        /**
         * Scans the constants in order and returns the first whose number matches. Null input or
         * no match returns null.
         */
        static public STATE getStateFromNumber(Integer i) {
            if (null == i){
                return null;
            }
            for (STATE state: STATE.values()){
                if (state.getState() == i){
                    return state;
                }
            }
            return null;
        }
    }

}
