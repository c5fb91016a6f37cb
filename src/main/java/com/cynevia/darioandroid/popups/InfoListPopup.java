/*
 * A variant of the info popup whose content is a list of tappable text rows instead of a single
 * message. It swaps in its own layout and initContent hook, so the message view is never looked
 * up; setItems rebuilds the rows and reports the tapped row's index to a caller-supplied listener.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;

import java.util.List;

public class InfoListPopup extends InfoDarioPopup{

	private LinearLayout mItemsContainer;
	
	public InfoListPopup(Context context) {
		super(context);
	}

    @Override
    protected void initContent() {
    	// Replaces the message lookup, so mMessage stays null in this subclass.
    	mItemsContainer = (LinearLayout)mContent.findViewById(R.id.items_container);
    }
    
    @Override
    public void setMessage(String message) {
    	throw new UnsupportedOperationException();
    }
    
    public void setItems(List<String> items, final ListItemOnClickListener listItemOnClickListener){
    	// Old rows are removed first, so each call replaces the list; an empty list leaves the
    	// container empty.
    	if(mItemsContainer.getChildCount()>0){
    		mItemsContainer.removeAllViews();
    	}
    	for(int i = 0 ; i < items.size(); i++){
    		// Copied into a final local so each click listener reports its own row; for example,
    		// the third item reports 2.
    		final int finalI = i ;
    		View view = inflate(getContext(), R.layout.info_popup_list_single_item,null);
    		((FontTextView)view.findViewById(R.id.font_text_view_item)).setText(items.get(i));
    		view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listItemOnClickListener.onListItemClick(finalI);
				}
			});
    		mItemsContainer.addView(view);
    	}
    }
    
    public void setHeaderAndContentItems(String header, String closeBtn, List<String> items, ListItemOnClickListener listener){
    	setHeader(header, closeBtn);
    	setItems(items, listener);
    }
	
    @Override
    protected int getContentLayoutId() {
    	return R.layout.info_popup_list_dario3_layout;
    }
    
    public interface ListItemOnClickListener{
    	public void onListItemClick(int position);
    }
}
