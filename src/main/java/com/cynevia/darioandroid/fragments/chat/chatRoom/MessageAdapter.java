/*
 * Creates the rows of the chat room list: view type 0 inflates a message row with a MessageHolder,
 * and 1 inflates a date row with a DateHolder. Filling rows and choosing types is left to the
 * ViewHolderPresenter passed to ChatBaseAdapter. The holders expose small setters that the
 * presenter uses to set text, colours, bubble background and alignment.
 */
package com.cynevia.darioandroid.fragments.chat.chatRoom;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.chat.base.ChatBaseAdapter;
import com.cynevia.darioandroid.fragments.chat.base.ViewHolderPresenter;

public class MessageAdapter extends ChatBaseAdapter<RecyclerView.ViewHolder> {

    MessageAdapter(ViewHolderPresenter<RecyclerView.ViewHolder> viewHolderPresenter) {
        super(viewHolderPresenter);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Types 0 and 1 must match the values returned by the presenter's getItemViewType; any
        // other value reaches the fallback below.
        switch (viewType) {
            case 0: {
                View rowView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_room_msg_list_row, parent, false);
                return new MessageHolder(rowView);
            }
            case 1: {
                View rowView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_room_date_list_row, parent, false);
                return new DateHolder(rowView);
            }
        }
        //we have to provide a default here, otherwise the java compiler will complain
        return new MessageHolder(null);
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chat_room_member_name_txt)
        TextView mChatMemberText;
        @BindView(R.id.chat_room_message_date)
        TextView mChatMsgDate;
        @BindView(R.id.chat_room_message_body)
        TextView mChatMsgBody;
        @BindView(R.id.chat_room_main_container)
        ConstraintLayout mChatMainContainer;
        @BindView(R.id.chat_room_container)
        LinearLayout mChatContainer;


        MessageHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields from the row view, through the matching
            // MessageHolder binding.
            ButterKnife.bind(this, itemView);
        }

        void setmChatMsgBody(String msgBody) {
            mChatMsgBody.setText(msgBody);
        }

        void setMessageOwner(String ownerName) {
            // The author view is made visible on first use, and nothing in this holder hides it
            // again.
            if (mChatMemberText.getVisibility() == View.GONE) {
                mChatMemberText.setVisibility(View.VISIBLE);
            }
            mChatMemberText.setText(ownerName);
        }

        void setMessageDate(String msgDate) {
            mChatMsgDate.setText(msgDate);
        }

        void setMessageDateTextColor(int color) {
            mChatMsgDate.setTextColor(color);
        }

        /**
         * Takes a drawable resource id and applies it to the outer container, which gives the
         * message its bubble shape.
         */
        void setChatBackground(@DrawableRes int drawable) {
            mChatMainContainer.setBackgroundResource(drawable);
        }

        /**
         * START and END follow the layout direction, so left and right swap in right-to-left
         * locales.
         */
        void setChatMessageLayoutGravityLeft() {
            mChatContainer.setGravity(Gravity.START);
        }

        void setChatMessageLayoutGravityRight() {
            mChatContainer.setGravity(Gravity.END);
        }

    }

    class DateHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chat_room_date_txt)
        TextView mChatDateText;

        DateHolder(View itemView) {
            super(itemView);
            // ButterKnife fills mChatDateText through the matching DateHolder binding.
            ButterKnife.bind(this, itemView);
        }

        public void setmChatDateText(String dateText) {
            mChatDateText.setText(dateText);
        }
    }
}
