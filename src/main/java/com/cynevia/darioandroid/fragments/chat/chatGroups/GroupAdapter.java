/*
 * Shows chat groups as rows of a RecyclerView and turns a tap on a row into a callback that
 * carries the row's position. Binding data to rows is left to the presenter given to
 * ChatBaseAdapter. GroupHolder exposes setters for the row's title, last message text, time,
 * unread badge and icons, which the presenter calls. The adapter marks the RecyclerView as having
 * transient state while it is attached and clears that mark on detach. Most lifecycle overrides
 * only log.
 */
package com.cynevia.darioandroid.fragments.chat.chatGroups;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.chat.base.ChatBaseAdapter;
import com.cynevia.darioandroid.fragments.chat.base.ViewHolderPresenter;
import com.cynevia.darioandroid.fragments.header.CounterTextView;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;

public class GroupAdapter extends ChatBaseAdapter<GroupAdapter.GroupHolder> {

    /**
     * May be null. onClick checks for null, so a row tap then does nothing.
     */
    private final  OnGroupClickListener mOnGroupClickedListener;


    interface OnGroupClickListener{

        void onGroupClick(int positionInGroup);


    }

    public GroupAdapter(ViewHolderPresenter<GroupHolder> presenter,OnGroupClickListener onGroupClicledListener) {
        super(presenter);
        mOnGroupClickedListener = onGroupClicledListener;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        View groupView = inflater.inflate(R.layout.chat_group_list_row,parent,false);
        return new GroupHolder(groupView);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull GroupHolder holder) {
        DarioUtils.logE("");
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull GroupHolder holder) {
        super.onViewAttachedToWindow(holder);
        DarioUtils.logE("");
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull GroupHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Logs the tag that the presenter stored on the holder.
        DarioUtils.logE(""+holder.getTag().toString());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Set on attach and cleared in onDetachedFromRecyclerView, so the flag lasts exactly as
        // long as this adapter is attached.
        recyclerView.setHasTransientState(true);
        DarioUtils.logE("");
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.setHasTransientState(false);
        DarioUtils.logE("");
    }

    /**
     * Not static, so onClick can read the adapter's mOnGroupClickedListener.
     */
    public class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        @BindView(R.id.chat_group_icon_base) CircleImageView mGroupChatIcon;
        @BindView(R.id.chat_group_icon_up) CircleImageView mGroupChatIconUp;
        @BindView(R.id.chat_group_title) TextView mGroupChatTitle;
        @BindView(R.id.chat_group_last_msg_time) TextView mGroupChatLastMessageDate;
        @BindView(R.id.chat_group_last_msg_txt) TextView mGroupLastMessageText;
        @BindView(R.id.chat_group_last_msg_badge) CounterTextView mBadge;
        private Serializable tag;

        public GroupHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated
            // GroupAdapter$GroupHolder_ViewBinding. The whole row view is the click target.
            ButterKnife.bind(this,itemView);
            itemView.setOnClickListener(this);


        }

        void setGroupTitle(String groupTitle){
            mGroupChatTitle.setText(groupTitle);
        }

        void setGroupLastMessageText(String lastMsg){
            mGroupLastMessageText.setText(lastMsg);
        }

        void setNumOfUnreadMessagesInBadge(int unreadMessagesCount){
                mBadge.setCount(unreadMessagesCount);
            }

        public void setmGroupChatLastMessageDate(String lastTimeStamp){
            mGroupChatLastMessageDate.setText(lastTimeStamp);
        }

        @Override
        public void onClick(View v) {
            if (mOnGroupClickedListener != null){
                // Passes the position the adapter currently holds for this row, which is
                // RecyclerView.NO_POSITION (-1) while the row is being removed or a layout is
                // pending.
                mOnGroupClickedListener.onGroupClick(getAdapterPosition());
            }
        }

        /**
         * Loads the image asynchronously into the base icon using the application context. Both
         * callbacks are empty, so a failed load leaves the icon unchanged.
         */
        public void loadGroupImageFromUrl(String url){
            Picasso.with(Dario.getInstance())
                    .load(url)
                    .into(mGroupChatIcon, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        }

        void setGroupIcon(Drawable drawable){
            mGroupChatIcon.setImageDrawable(drawable);
        }

        /**
         * Loads url into the base icon. Only after that load succeeds is the upper icon made
         * visible and filled with the group's small image. On error the upper icon keeps whatever
         * visibility and image it already had.
         */
        void setCustomGroupIcon(String url, final ChatGroup group){
            Picasso.with(Dario.getInstance())
                    .load(url)
                    .into(mGroupChatIcon, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            mGroupChatIconUp.setVisibility(View.VISIBLE);
                            mGroupChatIconUp.setImageDrawable(ChatGroup.GroupImageCreator.getSmallGroupImage(group));
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }


        /**
         * Takes a color resource id, not a color value, and resolves it through the row's context.
         */
        public void setTimeStampColor(@ColorRes int timeStampColor){
            mGroupChatLastMessageDate.setTextColor(itemView.getContext().getResources().getColor(timeStampColor));
        }

        /**
         * An arbitrary Serializable stored on the holder. onViewDetachedFromWindow reads it for
         * logging.
         */
        public void setTag(Serializable tag) {
            this.tag = tag;
        }

        public Serializable getTag() {
            return tag;
        }
    }
}
