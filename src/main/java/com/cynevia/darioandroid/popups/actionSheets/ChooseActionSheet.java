/*
 * Shows a single-choice list of strings as an action sheet, with one row per item and the chosen
 * row marked by a visible icon and a highlight text color. init builds the rows and tags each row
 * with its index. onClick reads that tag to move the mark and notify the OnSelectedListener. One
 * optional row index also opens an alert dialog, and the text that dialog returns is kept for
 * getItemWithPopUpString. The close button calls save, which passes the marked index to the
 * OnSaveListener and then hides the sheet.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.List;

public class ChooseActionSheet extends BaseActionSheet implements View.OnClickListener{

	private LinearLayout mContainer;
	/**
	 * Index of the marked row. It can hold a value outside 0..mSize-1 if init was given one, and
	 * in that case no row shows the mark.
	 */
	private int mCurrentSelectedItem;

	public static interface OnSelectedListener{
		/**
		 * @param selectedItem - the item position in the list, from 0 to the size of the list given to {@link com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet#init(String, java.util.List, int)} - 1
		 */
		void onSelected(ChooseActionSheet sheet, int selectedItem);
	}

	public static interface OnSaveListener{
		void onSave(int selectedItem);
	}

	/**
	 * Index of the row that also opens the popup. The short init passes -1, which matches no row
	 * tag because tags run from 0 to mSize-1.
	 */
	private int mItemWithPopUp;
	/**
	 * Starts as the popUpString given to init and is replaced by the dialog's value whenever the
	 * dialog returns a result.
	 */
	private String mItemWithPopUpString;
	private String mPopUpTitle;
	/**
	 * Row count from the last init, used to range-check mCurrentSelectedItem before its row is
	 * looked up with getChildAt.
	 */
	private int mSize;
	private OnSelectedListener mSelectedListener;
	private OnSaveListener mSaveListener;


	public ChooseActionSheet(Context context) {
		this(context, null);
	}

	public ChooseActionSheet(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated here so that init can find the title, close button and container
		// inside mContent.
		mContent = (RelativeLayout)mInflater.inflate(R.layout.choose_action_sheet, null);
		super.addContent();
	}

	public void init(String title, List<String> items, int selectedItem){
		init(title, items, selectedItem, -1, null, null);
	}

	/**
	 * Can be called again, because removeAllViews drops the old rows first. items must not be
	 * null, since its size is read straight away.
	 */
	public void init(String title, List<String> items, int selectedItem, int itemWithPopUp, String popUpString, String popUpTitle){
		mSize = items.size();
		mCurrentSelectedItem = selectedItem;
		mItemWithPopUp = itemWithPopUp;
		mItemWithPopUpString =  popUpString;
		mPopUpTitle = popUpTitle;
		((FontTextView)mContent.findViewById(R.id.title)).setText(title);
		((FontTextView)mContent.findViewById(R.id.close)).setText(mResources.getString("DPCSaveButton"));
		// The close button saves instead of only hiding, so the save listener always sees the
		// marked index.
		mContent.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		mContainer = (LinearLayout) mContent.findViewById(R.id.container);
		mContainer.removeAllViews();
		for (int i = 0; i < mSize; i++) {
			View view = mInflater.inflate(R.layout.choose_sinlge_view, null);
			// Every row gets a fixed height of 51dp, converted to pixels and rounded.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(MathUtils.convertDpToPixel(51f, getContext())));
			FontTextView fontTextView = (FontTextView) view.findViewById(R.id.text);
			if(selectedItem == i){
				view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				fontTextView.setTextColor(getResources().getColor(R.color.dario_t7));
			} else {
				view.findViewById(R.id.icon).setVisibility(View.GONE);
				fontTextView.setTextColor(getResources().getColor(R.color.dario_t4));
			}

			fontTextView.setText(items.get(i));
			view.setOnClickListener(this);
			// The tag carries the row index back to onClick. Rows are added in index order, so
			// getChildAt(index) returns the row for that index.
			view.setTag(i);
			mContainer.addView(view, params);
		}
	}

	@Override
	public void onClick(View v) {
		Integer currentIndex = (Integer)v.getTag();

		// The popup row gets marked without calling onSelected, and the popup opens on every click
		// of it, even when it is already marked. Once mCurrentSelectedItem equals currentIndex,
		// the check below returns early.
		if(currentIndex == mItemWithPopUp){
			if(currentIndex != mCurrentSelectedItem){
				if(mCurrentSelectedItem >= 0 && mCurrentSelectedItem < mSize){
					View un_cc = mContainer.getChildAt(mCurrentSelectedItem);
					// If no child exists at the old index, the click is dropped and nothing
					// changes.
					if(un_cc == null){
						return;
					}
					un_cc.findViewById(R.id.icon).setVisibility(View.GONE);
					((FontTextView)un_cc.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.dario_t4));
				}
				mCurrentSelectedItem = currentIndex;
				v.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				((FontTextView)v.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.dario_t7));
			}
			showPopUp();
		}

		// A click on the row that is already marked changes nothing and fires no listener.
		if(currentIndex == mCurrentSelectedItem){
			return;
		}

		if(mCurrentSelectedItem >= 0 && mCurrentSelectedItem < mSize){
			View un_cc = mContainer.getChildAt(mCurrentSelectedItem);
			if(un_cc == null){
				return;
			}
			un_cc.findViewById(R.id.icon).setVisibility(View.GONE);
			((FontTextView)un_cc.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.dario_t4));
		}
		mCurrentSelectedItem = currentIndex;
		// The listener runs after the index is updated but before the new row's icon and color are
		// shown.
		if(mSelectedListener != null){
			mSelectedListener.onSelected(this, mCurrentSelectedItem);
		}
		v.findViewById(R.id.icon).setVisibility(View.VISIBLE);
		((FontTextView)v.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.dario_t7));
	}

	private void showPopUp(){
		((BaseActivity)getContext()).showAlert(180, mPopUpTitle, mItemWithPopUpString, new IAlertDialogResultListener() {
			@Override
			public void onResult(AlertDialogFragment fragment, int res) {
				// Any result code stores the fragment's value. The keyboard is then hidden and the
				// window set to keep soft input hidden before the dialog is dismissed.
				mItemWithPopUpString = fragment.getValue();
				DarioUtils.hideKeyboard((FragmentActivity) mContext);
				((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				fragment.dismiss();
			}
		});
	}

	public String getItemWithPopUpString(){
		return mItemWithPopUpString;
	}

	public void setOnSaveListener(OnSaveListener listener){
		mSaveListener = listener;
	}

	public void setOnSelectedListener(OnSelectedListener listener){
		mSelectedListener = listener;
	}

	@Override
	public void save(){
		// Reports mCurrentSelectedItem as it stands, even if out of range, for example -1 passed
		// to init with no click since. The sheet hides whether or not a listener is set.
		if(mSaveListener != null) {
			mSaveListener.onSave(mCurrentSelectedItem);
		}
		hide();
	}

	@Override
	protected int getScrollHeight() {
		// This is the measured height of that container, which Android reports as 0 before layout.
		return findViewById(R.id.delete_sheet_container).getHeight();
	}
}
