/*
 * Chat tab transit fragment whose first screen is ChatGroupFragment; initArguments supplies this
 * fragment's own arguments, and TAG is derived from its class through ScreenSwitchController.
 */
package com.cynevia.darioandroid.fragments.chat;

import android.os.Bundle;

import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.base.BaseTabTransitFragment;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroupFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class ChatTransitFragment extends BaseTabTransitFragment {
	
	
	public static String TAG = ScreenSwitchController.getFragmentTag(ChatTransitFragment.class);

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason applyLocalizationReason) {


    }
	
	@Override
	protected Class<? extends BaseTabFragment> getInitialFragmentClass() {
		return ChatGroupFragment.class;
	}
	
	@Override
	protected Bundle initArguments() {
		return getArguments();
	}
	
}
