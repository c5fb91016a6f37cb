package com.cynevia.darioandroid.membership;

import com.cynevia.darioandroid.R;

enum MembershipIcons {
    NONE {
        @Override
        public int getIconId() {
            // NONE's id is -1, and it is the result whenever no type name matches.
            return -1;
        }
    },


    STANDARD {
        @Override
        public int getIconId() {
            return R.drawable.membership_plus;
        }
    }, BASIC_PLAN {
        @Override
        public int getIconId() {
            return R.drawable.membership_basic;
        }
    }, PRO_PLAN {
        @Override
        public int getIconId() {
            return R.drawable.membership_pro;
        }
    }, PRO_365_PLAN {
        @Override
        public int getIconId() {
            return R.drawable.membership_pro_365;
        }
    }, STAR {
        @Override
        public int getIconId() {
            return R.drawable.membership_premium;
        }
    }, KING {
        @Override
        public int getIconId() {
            return R.drawable.membership_expert;
        }
    };


    public abstract int getIconId();

    /**
     * Given the current name that defines an icon, returns the drawable id that corresponds to that
     * icon.
     * @param imageType
     *      The name of one of the icon types, compared ignoring case.
     * @return returns 0 if the type is null, -1 if there is no image of such or the id otherwise
     */
    public static int getImageByMembershipIconType(String imageType){
        if(imageType==null){
            // 0 means no type was given. This keeps it apart from -1, which means the name was
            // unknown.
            return 0;
        }
        MembershipIcons currentType = MembershipIcons.NONE;
        // The loop does not stop at the first match. Constant names are unique, so at most one
        // matches; the input "none" also ends on NONE.
        for (MembershipIcons type:MembershipIcons.values()) {
            if(type.name().equalsIgnoreCase(imageType))
            {
                currentType=type;
            }
        }

        return currentType.getIconId();
    }


}
