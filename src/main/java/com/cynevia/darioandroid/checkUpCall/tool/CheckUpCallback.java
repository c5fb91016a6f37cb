/*
 * Callback contract for check-up call popup actions. Every method receives the popup that raised
 * it. Call-now also passes the chosen expert, and schedule confirmation passes both the expert and
 * the selected time.
 */
package com.cynevia.darioandroid.checkUpCall.tool;

import com.cynevia.darioandroid.checkUpCall.CheckUpCallPopup;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpExpertModel;

public interface CheckUpCallback
{

    void onScheduleClick(CheckUpCallPopup mPopUp);

    void onCallUsNowClick(CheckUpCallPopup mPopUp, CheckUpExpertModel expert);

    void onConfirmScheduleClick(CheckUpCallPopup mPopUp,CheckUpExpertModel expert, ScheduleConfirmModel selectedTime);

    void onCloseClick(CheckUpCallPopup mPopUp);

    void onHidden(CheckUpCallPopup mPopUp);

    void onBackClick(CheckUpCallPopup mPopUp);
}
