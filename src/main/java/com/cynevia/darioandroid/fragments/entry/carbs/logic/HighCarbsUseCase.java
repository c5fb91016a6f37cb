/*
 * Decides whether a meal's carb total needs confirming before it is saved. Above the limit it
 * shows a two-button High Carbs popup whose buttons feed the listener; otherwise it reports
 * acceptance at once. The caller learns the outcome only through the listener callbacks.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.logic;

import com.cynevia.darioandroid.popups.controller.PopupsController;

import java.util.ArrayList;
import java.util.List;

public class HighCarbsUseCase {
    /**
     * The threshold is strict, so a total of exactly 100 passes without a popup.
     */
    private static final float NORMAL_LIMIT_OF_CARBS = 100;
    static final List<String> messages = new ArrayList<>();

    static {
        messages.add("you are too fat, press CLOSE to go back or OK to save anyway");
        messages.add("should I call the ambulance now????");
        messages.add("100 kids in Somalia can live from these amount of carbs");
        messages.add("seriously??? you remember you are Diabetec right ? ");
        messages.add("are you inviting friends for dinner or you are gonna eat all this? ");
        messages.add("I hope you have a good insurance pal ");
    }

    public void execute(
            PopupsController popupsControllerInterface,
            float calculateTotalForAllEntries,
            UserDecisionUponHighCarbsWarningListener listener
    ) {
        String title = "High Carbs";
        String message;
        // For example, a total of 120 shows the popup, while 100 or 80 goes straight to
        // onOperationAccepted. NaN also compares false, so it is accepted.
        if (calculateTotalForAllEntries > NORMAL_LIMIT_OF_CARBS) {
            // Concatenating the float prints the limit as 100.0 in the message text.
            message = "“The total carbohydrates logged for this meal is more than " + NORMAL_LIMIT_OF_CARBS + " Please verify that this entry is correct and use caution in calculating insulin dosages. Please consult with your healthcare provider for any further concerns.";
            // The button actions are bound to this listener, so it must be non-null even though no
            // callback runs until a button is pressed.
            popupsControllerInterface.showTwoButtonsPopup(title, message, listener::onOperationAccepted, listener::onOperationCancelled);
        } else {
            listener.onOperationAccepted();
        }
    }

    public interface UserDecisionUponHighCarbsWarningListener {
        void onOperationAccepted();

        void onOperationCancelled();
    }
}
