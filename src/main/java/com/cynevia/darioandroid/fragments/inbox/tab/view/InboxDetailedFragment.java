/*
 * Detail screen for one inbox message, shown through the main activity's menu switching. The
 * message arrives as a Serializable in the arguments bundle built by putMsgInBundle and is stored
 * by updateArgumentsFromMenu. onCreateView then wraps it in a DetailedView backed by a new
 * single-message presenter. While the screen is built, the header gets a back control that returns
 * to the previous menu fragment.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.inbox.tab.presenter.FormatterInboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.presenter.InboxSingleMessagePresenterImpl;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class InboxDetailedFragment extends BaseTabFragment {

    public static final String TAG = "InboxDetailedFragment";
    /**
     * Shared by putMsgInBundle and updateArgumentsFromMenu, so storing and reading must use this
     * same key.
     */
    private static final String MSG_BUNDLE_KEY = "MSG_BUNDLE_KEY";

    /**
     * Survives between menu switches: a null arguments bundle leaves the previously stored message
     * in place.
     */
    private FormatterInboxMessageEntity lastMsg;

    @Override
    public void updateArgumentsFromMenu(Bundle args) {
        if (args != null) {
            // The cast relies on the value having been stored by putMsgInBundle.
            lastMsg = (FormatterInboxMessageEntity)args.getSerializable(MSG_BUNDLE_KEY);
        }
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        // Only the header title is localized here; the message text arrives already formatted.
        mContainerActivity.mHeader.setTitle(getStringByKey("DarioMenuItemTitleInbox"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The interactor comes from the current user's component, so the presenter works on that
        // user's messages.
        inboxTabMvpContract.inboxTabInteractor inboxTabModel = Dario.getInstance().getAppComponent().getUserStateManager().getUserComponent().getInboxModel();

        // The back control is installed only when the host is a TabDarioActivity. It switches to
        // whatever tag getPreviousFragmentTag returns at tap time.
        if (getActivity() instanceof TabDarioActivity) {
            final TabDarioActivity activity = (TabDarioActivity) getActivity();
            activity.mHeader.showControl(HeaderControlType.BACK, new HeaderFragment.HeaderControl(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.switchMenuFragment(TabDarioActivity.getPreviousFragmentTag(), false);
                }
            }), null, null, false);
        }
        if (lastMsg != null) {
            DetailedView detailedView = new DetailedView(getContext(),
                    new InboxSingleMessagePresenterImpl(getContext(), inboxTabModel), lastMsg);
            return detailedView;
        }

        // With no message this fragment builds no view of its own, and no view is returned.
        return null;
    }

    /**
     * Counterpart of updateArgumentsFromMenu; the single-message presenter calls it before
     * switching to this fragment.
     */
    public static Bundle putMsgInBundle(FormatterInboxMessageEntity msg) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MSG_BUNDLE_KEY, msg);
        return bundle;
    }
}
