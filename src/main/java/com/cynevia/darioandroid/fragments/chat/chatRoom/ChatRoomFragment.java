/*
 * Shows one chat group's conversation as a list of messages and time dividers, with a text box and
 * a send button. The group comes in through the fragment arguments and is read in onCreate. It is
 * then handed to the ChatRoomPresenter that the base fragment gets from getChatPresenter. The view
 * passes the presenter the send clicks, the message text and any scroll-up that should load older
 * messages. The presenter calls back here to insert rows, scroll, clear the text box, set its hint
 * and switch the widgets on or off.
 */
package com.cynevia.darioandroid.fragments.chat.chatRoom;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.chat.base.ChatBaseFragment;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;
import com.cynevia.darioandroid.fragments.chat.navigation.ChatBackNavigationControllerImpl;
import com.cynevia.darioandroid.fragments.chat.widget.ItemOffsetDecoration;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class ChatRoomFragment extends ChatBaseFragment<ChatListTimedObject, RecyclerView.ViewHolder,ChatRoomPresenter> {
    /**
     * Argument key under which newInstance stores the group and onCreate reads it back.
     */
    public static final String CHAT_GROUP_KEY = "chat_group_key";
    private OnFragmentInteractionListener mListener;
    private ChatGroup myChatGroup;
    @BindView(R.id.chat_room_msg_text) EditText mChatRoomMsgText;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks the presenter for older messages when the user scrolls toward the top of the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // True while a request is in progress. It blocks further requests until the
            // presenter's callback reports onFinished.
            private boolean isScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Changes to the idle state never trigger loading. Only the start of a drag or
                // fling is checked.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    return;
                }
                // canScrollVertically(-1) is false when the list is already at its top.
                if (!isScrolling && !recyclerView.canScrollVertically(-1)){
                    notifyScrollUpToPresenter();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
                    return;
                }
                if (isScrolling ){
                    return;
                }
                // Triggers while scrolling up (dy < 0) once the last visible position is at most
                // 1.5 times the number of laid-out children. For example, with 10 children on
                // screen it triggers when the last visible position is 15 or less.
                if (layoutManager.findLastVisibleItemPosition() <= (recyclerView.getLayoutManager().getChildCount() * 1.5) && dy < 0) {
                    notifyScrollUpToPresenter();
                }
            }

            private void notifyScrollUpToPresenter(){
                isScrolling = true;
                presenter.viewScrollingUp(new Callback<Boolean>() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onFinished(Boolean result) {
                        isScrolling = false;
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        });


    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. The group
     * comes from the arguments instead.
     */
    public ChatRoomFragment(){

    }


    /**
     * The group is put in the arguments so it survives when the system recreates the fragment.
     */
    public static ChatRoomFragment newInstance(ChatGroup chatGroup) {
        ChatRoomFragment fragment = new ChatRoomFragment();
        Bundle args = new Bundle();
        args.putSerializable(CHAT_GROUP_KEY,chatGroup);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.chat_room_send_button)
    void sendClicked(){
        // Passes the Editable itself, not a copy of its text.
        presenter.sendButtonClicked(mChatRoomMsgText.getText());
    }

    public void clearMessageBox(){
        mChatRoomMsgText.setText("");
        mChatRoomMsgText.clearFocus();
        hideKeyboardFrom(getActivity(),getView());
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.chat_room_screen_fragment;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // stackFromEnd keeps a short conversation at the bottom of the screen, next to the text
        // box, and opens the list at its newest message.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(true);
        return layoutManager;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new MessageAdapter(this);
    }

    @Override
    protected ChatRoomPresenter getChatPresenter() {
        // Uses myChatGroup, which is set only in onCreate.
        return new ChatRoomPresenter(this,myChatGroup,new ChatBackNavigationControllerImpl(mContainerActivity,mFm));
    }

    @Override
    protected RecyclerView.ItemDecoration getRecycleViewItemDecoration() {
        return new ItemOffsetDecoration(recyclerView.getContext(), R.dimen.chat_recycle_view_item_decoration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            myChatGroup = (ChatGroup) getArguments().getSerializable(CHAT_GROUP_KEY);
        }else if (getActivity() != null){
            // With no arguments there is no group to show, so the fragment leaves through the
            // activity's back action.
            getActivity().onBackPressed();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void addItemInPosition(ChatListTimedObject chatMessage, int positionInList) {
        super.addItemInPosition(chatMessage, positionInList);
        adapter.notifyItemInserted(positionInList);
    }

    @Override
    public void addItemToEnd(ChatListTimedObject chatMessage) {
        // Inserts at the current item count, then notifies the last index after the count has
        // grown. For example, with 4 items the new row goes in at 4, the count becomes 5, and
        // index 4 is reported.
        super.addItemInPosition(chatMessage, adapter.getItemCount());
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
    }

    @Override
    public void scrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    public int getUpperPosition() {
        // Returns the last fully visible position, or RecyclerView.NO_POSITION (-1) when no row is
        // fully visible.
        return ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
    }

    @Override
    public void insertItemsInPosition(int endItem, int itemCount) {
        // Only tells the adapter about itemCount new rows starting at endItem. The rows must
        // already be in the list.
        adapter.notifyItemRangeInserted(endItem, itemCount);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public boolean isErrorShown() {
        return errorMsgView.isShown();
    }

    @Override
    public void updateMessageBoxHint(String b) {
        mChatRoomMsgText.setHint(b);
    }

    @Override
    public void disableAllWidgets() {
        // Turns off the text box and the list together. enableAllWidgets turns both back on.
        mChatRoomMsgText.setEnabled(false);
        recyclerView.setEnabled(false);
    }

    @Override
    public void enableAllWidgets() {
        mChatRoomMsgText.setEnabled(true);
        recyclerView.setEnabled(true);
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        presenter.applyLocalization(resources,reason);

    }


}
