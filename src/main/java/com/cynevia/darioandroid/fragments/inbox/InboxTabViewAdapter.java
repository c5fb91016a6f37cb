package com.cynevia.darioandroid.fragments.inbox;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.fragments.inbox.tab.view.InboxTabView;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.List;

public class InboxTabViewAdapter extends PagerAdapter {

    private final List<InboxTabView> mTabs;

    public InboxTabViewAdapter(List<InboxTabView> tabs) {
        mTabs = tabs;
    }

    public void updateLocalization(DarioResources res) {
        for (InboxTabView tab : mTabs) {
            tab.updateTitle(res);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        DarioUtils.log("");
        InboxTabView view = mTabs.get(position);
        view.onCreate();
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        InboxTabView view = mTabs.get(position);
        view.onDestroy();
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }



}
