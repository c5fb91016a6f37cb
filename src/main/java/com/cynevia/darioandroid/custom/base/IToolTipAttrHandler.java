/*
 * Setters through which parseToolTipAttr writes parsed XML tooltip attributes into a view.
 */
package com.cynevia.darioandroid.custom.base;

interface IToolTipAttrHandler {
    void setmGravity(int gravity);

    void setmIdOfView(String id);

    void setOverLayOffset(float overLayOffset);

    void setIsCircular(boolean isCircular);
}
