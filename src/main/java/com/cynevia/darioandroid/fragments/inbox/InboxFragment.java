package com.cynevia.darioandroid.fragments.inbox;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.CounterTextView;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.inbox.tab.view.InboxTabView;
import com.cynevia.darioandroid.fragments.inbox.utils.InboxCountChangeObserver;
import com.cynevia.darioandroid.fragments.membership.MembershipFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.news.DarioNewsFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends BaseTabFragment implements InboxCountChangeObserver {

    public static final String TAG = ScreenSwitchController.getFragmentTag(InboxFragment.class);
    private NonSwipeableViewPager pager;
    private InboxTabViewAdapter adapter;
    private CounterTextView notificationsCounterView;
    private CounterTextView messagesCounterView;
    private String categoryToOpenFromIntent = "";


    public static Bundle getArgument(String category) {
        Bundle args = new Bundle();
        args.putString("back_press_navigate_fragment", MembershipFragment.TAG);
        args.putString("category", category);

        return args;
    }

    @Override
    public void updateArgumentsFromMenu(Bundle arg) {
        if (arg != null) {
            categoryToOpenFromIntent = arg.getString("category");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TabDarioActivity dario = mContainerActivity;

        dario.mHeader.showControl(HeaderControlType.ALL_SLIDE_CONTROLS, null, null, null);

        inboxTabMvpContract.inboxTabInteractor model = Dario.getInstance().getAppComponent().getUserStateManager()
                .getUserComponent().getInboxModel();

        mRootView = inflater.inflate(R.layout.fragment_inbox_tabbed_fragment_main, null);


        pager = (NonSwipeableViewPager) mRootView.findViewById(R.id.inboxviewpager);

        notificationsCounterView = (CounterTextView) mRootView.findViewById(R.id.inbox_notifications_counter);
        messagesCounterView = (CounterTextView) mRootView.findViewById(R.id.inbox_messages_counter);

        InboxTabCategory[] categories = InboxTabCategory.values();
        List<InboxTabView> tabViews = new ArrayList<InboxTabView>(categories.length);
        pager.setOffscreenPageLimit(categories.length);
        for (InboxTabCategory category : categories) {
            tabViews.add(new InboxTabView(getContext(), category, Dario.getRes(), model));
        }

        adapter = new InboxTabViewAdapter(tabViews);
        pager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.inboxtabs);
        tabLayout.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                handlePageOpened(position);
            }
        });

        mContainerActivity.getInboxUnreadMessageCountController().addUnreadInboxCountObserver(this);
        handlePageOpened(pager.getCurrentItem());
        return mRootView;
    }

    private void goToChat() {
        mContainerActivity.switchMenuFragment(DarioNewsFragment.TAG, false);
    }

    private void handlePageOpened(int position) {
        Log.d("Inbox", "handlePageOpened: position = " + position);
        if (position == InboxTabCategory.NOTIFICATIONS.ordinal()) {
            mContainerActivity.getInboxUnreadMessageCountController().handleInboxNotificationsTabEntered();
        } else {
            mContainerActivity.getInboxUnreadMessageCountController().handleInboxMessagesTabEntered();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContainerActivity.getInboxUnreadMessageCountController().removeUnreadInboxCountObserver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // If opened from menu item with a category
        if (categoryToOpenFromIntent != null && !categoryToOpenFromIntent.isEmpty()) {
            // Check which category was specified
            for (int i = 0; i < InboxTabCategory.values().length; i++) {
                if (InboxTabCategory.values()[i].name().equalsIgnoreCase(categoryToOpenFromIntent)) {
                    // With pager select chosen category
                    pager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        if (!isHidden()) {
            TabDarioActivity dario = mContainerActivity;
            String smsPattern = getStringByKey("DarioMenuItemTitleInbox");
            dario.mHeader.setTitle(smsPattern);

            if (reason == ApplyLocalizationReason.HOT_REPLACE) {
                adapter.updateLocalization(res);
            }
        }
    }

    @Override
    protected void updateFragmentState() {
        DarioUtils.log("");
    }

    @Override
    public void onUnreadMessageCountChange(int notificationsCount, int messagesCount, int totalCount) {
        notificationsCounterView.setCount(notificationsCount);
        messagesCounterView.setCount(messagesCount);
    }

}
