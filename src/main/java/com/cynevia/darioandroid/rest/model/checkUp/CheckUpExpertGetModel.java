/*
 * Response envelope whose data field is typed as a single CheckUpExpertModel.
 */
package com.cynevia.darioandroid.rest.model.checkUp;

import com.cynevia.darioandroid.rest.model.BaseResponseModel;

public class CheckUpExpertGetModel extends BaseResponseModel<CheckUpExpertModel> {

    public CheckUpExpertGetModel() {
        super();
    }

}
