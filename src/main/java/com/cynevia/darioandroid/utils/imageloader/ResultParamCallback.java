/*
 * A ResultCallback that also carries one caller-chosen value, fixed at construction; it is null
 * with the no-argument constructor.
 */
package com.cynevia.darioandroid.utils.imageloader;

import com.cynevia.darioandroid.utils.ResultCallback;

public abstract class ResultParamCallback<T, P> implements ResultCallback<T> {

    private P param;

    public ResultParamCallback() {
    }

    public ResultParamCallback(P param) {
        this.param = param;
    }

    public P getParam() {
        return param;
    }
}
