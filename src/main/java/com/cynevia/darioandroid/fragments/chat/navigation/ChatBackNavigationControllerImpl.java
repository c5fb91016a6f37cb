/*
 * Drives back navigation for the chat screens. It swaps child fragments through the activity's
 * screen switch controller and shows a BACK header control whose click runs whichever runnable was
 * stored last. The activity and fragment manager are held through weak references, so each public
 * method first checks the activity reference and does nothing (or returns false) once it has been
 * cleared. navigateToScreen, setHeaderBackControl and goToPreviousScreen each replace the stored
 * runnable, so the latest of these calls decides what the back button does.
 */
package com.cynevia.darioandroid.fragments.chat.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;

import java.lang.ref.WeakReference;

public class ChatBackNavigationControllerImpl {
    WeakReference<TabDarioActivity> activityWekRef;

    private final WeakReference<FragmentManager> fragManagerWeekRef;
    /**
     * One listener instance is passed to every showControl call. It reads the runnable field at
     * click time, so reassigning the field retargets the back button without registering it again.
     * With no runnable set, a click does nothing.
     */
    final HeaderFragment.HeaderControl backActionForChatRoomChatScreen = new HeaderFragment.HeaderControl(new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (runnableToRunOnBackAction != null) {
                runnableToRunOnBackAction.run();
            }
        }
    });
    Runnable runnableToRunOnBackAction;

    public ChatBackNavigationControllerImpl(final TabDarioActivity activity,
            final FragmentManager fragmentManager) {
        activityWekRef = new WeakReference<>(activity);
        fragManagerWeekRef = new WeakReference<>(fragmentManager);
    }

    public boolean navigateToScreen(Class<? extends Fragment> fragmentClassToCreate,
            Bundle fragmentBundle, Runnable runnableToRunOnBackAction) {
        // Both references must still be alive. Returning false tells the caller that no fragment
        // was switched and that the stored back action was left untouched.
        if (activityWekRef.get() == null || fragManagerWeekRef.get() == null) {
            return false;
        }

        // Stored before the switch so the BACK control shown just below already runs the new
        // action.
        this.runnableToRunOnBackAction = runnableToRunOnBackAction;
        activityWekRef.get().getScreenSwitchController().switchChildFragment(fragmentClassToCreate, fragmentBundle,
                fragManagerWeekRef.get());
        activityWekRef.get().mHeader.showControl(HeaderControlType.BACK, backActionForChatRoomChatScreen, null, null, false);
        return true;

    }

    public void goToMainScreen() {
        if (activityWekRef.get() != null) {
            activityWekRef.get().swapToMainScreen();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public void setHeaderBackControlWithTitle(final String title, final Runnable action) {
        if (activityWekRef.get() == null) {
            return;
        }
        // The back control is set up first, then the title is applied to the same header.
        setHeaderBackControl(action);
        setHeaderTitle(title);
    }

    public void setHeaderBackControl(final Runnable action) {
        if (activityWekRef.get() == null) {
            return;
        }
        runnableToRunOnBackAction = action;
        activityWekRef.get().mHeader.showControl(HeaderControlType.BACK, backActionForChatRoomChatScreen, null, null, false);
    }

    public void goToPreviousScreen(final Runnable onBackAction) {
        if (activityWekRef.get() == null) {
            return;
        }
        // This becomes the back action for the screen that is visible after stepping back.
        runnableToRunOnBackAction = onBackAction;
        activityWekRef.get().getScreenSwitchController().showPreviousChildFragment(fragManagerWeekRef.get());
    }

    public void setHeaderTitle(final String title) {
        if (activityWekRef.get() == null) {
            return;
        }
        activityWekRef.get().mHeader.setTitle(title);
    }
}
