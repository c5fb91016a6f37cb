/*
 * Chat group list screen built on the base chat fragment: it supplies the layout, a vertical list
 * and a GroupAdapter, and it creates a ChatGroupsPresenter that receives lifecycle, click and
 * localization calls. A channel sid may come in the arguments. It is read before the presenter
 * exists so the presenter can be created with it, and later changes to the arguments pass a new
 * sid straight to the presenter.
 */
package com.cynevia.darioandroid.fragments.chat.chatGroups;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.chat.ChatIntentParser;
import com.cynevia.darioandroid.fragments.chat.base.ChatBaseFragment;
import com.cynevia.darioandroid.fragments.chat.navigation.ChatBackNavigationControllerImpl;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

public class ChatGroupFragment extends ChatBaseFragment<ChatGroup, GroupAdapter.GroupHolder, ChatGroupsPresenter>
        implements GroupAdapter.OnGroupClickListener {

    private String channelSidToLaunch;
    public static final String TAG = "ChatGroupFragment";

    @Override
    public void updateStateOnArgumentsChange(Bundle arguments) {
        DarioUtils.logE("");
        this.channelSidToLaunch = ChatIntentParser.getChannelFromIntentIfExist(arguments);
        // The presenter is null until onViewCreated, so an earlier change to the arguments only
        // stores the sid for getChatPresenter to use. An empty or missing sid is not forwarded.
        if (null != presenter && !TextUtils.isEmpty(this.channelSidToLaunch)) {
            presenter.updatedChannelToLaunch(this.channelSidToLaunch);
        }
        super.updateStateOnArgumentsChange(arguments);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        DarioUtils.logE("");
        // Parsed here because the base class builds the presenter in onViewCreated, which runs
        // after onCreateView and reads this field.
        channelSidToLaunch = ChatIntentParser.getChannelFromIntentIfExist(getArguments());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        DarioUtils.logE("");
        super.onResume();
    }

    public static ChatGroupFragment newInstance() {
        return new ChatGroupFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DarioUtils.logE("");
        if (item.getItemId() == R.id.menuitem_send) {
            Toast.makeText(getContext(), "send selected", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected GroupAdapter getAdapter() {
        DarioUtils.logE("");
        // This fragment implements both ViewHolderPresenter and GroupAdapter.OnGroupClickListener,
        // and it is passed in both argument slots.
        return new GroupAdapter(this, this);
    }

    @Override
    protected void updateState() {
        DarioUtils.logE("");
        // The presenter is told whether the fragment is hidden before the base class handles the
        // state update.
        presenter.updateState(this.isHidden());
        super.updateState();
    }

    @Override
    protected ChatGroupsPresenter getChatPresenter() {
        DarioUtils.logE("");
        // With no sid the presenter is built without a channel to launch; otherwise the sid is
        // passed as an extra argument.
        if (TextUtils.isEmpty(this.channelSidToLaunch)) {
            return new ChatGroupsPresenter(this, new ChatBackNavigationControllerImpl(mContainerActivity, mFm), mRes);
        } else {
            return new ChatGroupsPresenter(this, new ChatBackNavigationControllerImpl(mContainerActivity, mFm), mRes, this.channelSidToLaunch);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.chat_groups_screen_fragment;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Each call makes a new manager; during setup the base class calls this twice and sets the
        // second one.
        return new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL/*This is the default*/, false);
    }

    @Override
    protected RecyclerView.ItemDecoration getRecycleViewItemDecoration() {
        // Returning null makes the base class add its default divider decoration.
        return null;
    }

    @Override
    public void onGroupClick(int position) {
        DarioUtils.logE("");
        presenter.onItemSelected(position);
    }

    @Override
    public void addItemInPosition(ChatGroup item, int position) {
        DarioUtils.logE("");
    }

    @Override
    public void addItemToEnd(ChatGroup item) {

    }

    @Override
    public boolean isErrorShown() {
        // isShown is false unless the error view and all of its ancestors are visible.
        return errorMsgView.isShown();
    }

    @Override
    public void insertItemsInPosition(int position, int size) {

    }

    @Override
    public void disableAllWidgets() {

    }

    @Override
    public void enableAllWidgets() {

    }

    @Override
    public void scrollToPosition(int position) {

    }

    @Override
    public int getUpperPosition() {
        return 0;
    }

    @Override
    public void applyLocalization(DarioResources newRes, ApplyLocalizationReason reason) {
        DarioUtils.logE("");
        presenter.applyLocalization(newRes, reason);
    }

    @Override
    public void updateMessageBoxHint(String hint) {

    }
}
