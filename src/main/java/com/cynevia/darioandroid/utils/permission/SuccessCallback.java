/*
 * Callback that receives a Boolean result from a permission-gated task.
 */
package com.cynevia.darioandroid.utils.permission;

import com.cynevia.darioandroid.utils.ResultCallback;

public interface SuccessCallback extends ResultCallback<Boolean> {

}
