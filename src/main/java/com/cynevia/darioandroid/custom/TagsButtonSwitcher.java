/*
 * Builds a horizontally scrolling row of tag buttons from an ordered map and tracks which of them
 * are selected. setItems inflates one button per entry, puts 1 dp spacers between them and records
 * each button's key. Clicks toggle selection, show or hide the button's confirm_note view and
 * report the key to a TagsButtonOnSelectListener. The first few buttons can form a group in which
 * selecting one clears the others; its size comes from the count passed to the constructor.
 * setAlreadySelectedTag and removeFromSelectedView change the selection from code and need
 * setItems to have run first.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DisplayUtils;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Horizontally scrollable row of selectable tag buttons.
 */
public class TagsButtonSwitcher extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Holds the buttons and spacers in display order; it is the single child of this scroll view.
     */
    private LinearLayout mRoot;
    private int mHeight;
    private int mWidth;
    private int mSeparatorWidth;
    /**
     * Maps each button to the outer key it was built from; listeners receive this key, not the
     * title.
     */
    private LinkedHashMap<View, String> mItems;
    /**
     * Buttons forming the mutually exclusive group; empty when the count is 0 or less.
     */
    private ArrayList<View> mSingleSelectedItems;
    /**
     * The one-argument constructor passes -1, which gives no exclusive group; setItems shows how
     * the count maps to buttons.
     */
    private int mSingleSelectedItemsCount = -1;
    private TagsButtonOnSelectListener mListener;
    /**
     * Buttons currently selected; kept in step with each button's selected state and confirm_note
     * visibility.
     */
    private HashSet<View> mSelectedViews;
    
    /**
     * Maps an item's icon file name to a drawable; a name that is not listed leaves the button's
     * image as inflated.
     */
    public static final Map<String, Integer> TAGS_ICONS_MAP;

    static {
        Map<String, Integer> aMap = new HashMap<String, Integer>() {
            {
                put("breakfast.png", R.drawable.breakfast);
                put("lunch.png", R.drawable.lunch);
                put("dinner.png", R.drawable.dinner);
                put("snack.png", R.drawable.snack);
                put("eating_out.png", R.drawable.eating_out);
                put("missing_meal.png", R.drawable.missing_meal);
                put("fasting.png", R.drawable.fasting);
                put("alcohol.png", R.drawable.alcohol);
                put("happy.png", R.drawable.happy);
                put("exited.png", R.drawable.exited);
                put("relax.png", R.drawable.relax);
                put("tired.png", R.drawable.tired);
                put("sad.png", R.drawable.sad);
                put("stressed.png", R.drawable.stressed);
                put("angry.png", R.drawable.angry);
                put("sick.png", R.drawable.sick);
                put("at_office.png", R.drawable.at_office);
                put("traveling.png", R.drawable.traveling);
                put("celebration.png", R.drawable.celebration);
                put("vacation.png", R.drawable.vacation);
                put("working_out.png", R.drawable.working_out);
            }
        };
        TAGS_ICONS_MAP = Collections.unmodifiableMap(aMap);
    }

    public TagsButtonSwitcher(Context context) {
        this(context, -1);
    }

    public TagsButtonSwitcher(Context context, int singleSelectedItemsCount) {
        this(context, null, singleSelectedItemsCount);
    }

    public TagsButtonSwitcher(Context context, AttributeSet attrs, int singleSelectedItemsCount) {
        this(context, attrs, 0, singleSelectedItemsCount);
    }

    public TagsButtonSwitcher(Context context, AttributeSet attrs, int defStyle, int singleSelectedItemsCount) {
        super(context, attrs, defStyle);

        mSingleSelectedItemsCount = singleSelectedItemsCount;
        init(context);
    }

    private void init(Context context) {

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);

        addView(mRoot);

        // Each button is 58 by 64 dp and each spacer 1 dp wide, rounded to whole pixels.
        mHeight = Math.round(MathUtils.convertDpToPixel(64, context));
        mWidth = Math.round(MathUtils.convertDpToPixel(58, context));
        mSeparatorWidth = Math.round(MathUtils.convertDpToPixel(1, context));
    }

    /**
     * Each value must hold Strings under icon and title. Null or empty input returns early and
     * keeps the current buttons. Any other input rebuilds all buttons, the selection and the
     * group, so earlier selections are dropped without listener calls.
     */
    public void setItems(LinkedHashMap<String, LinkedHashMap<String, Object>> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        View btn;

        mRoot.removeAllViews();

        mItems = new LinkedHashMap<View, String>();
        mSelectedViews = new HashSet<View>();
        mSingleSelectedItems = new ArrayList<View>();

        Object[] keySet = items.keySet().toArray();

        // The first item is added before the loop so that spacers go only between buttons.
        btn = addItem((String)items.get(keySet[0]).get("icon"), (String)items.get(keySet[0]).get("title"));

        mSingleSelectedItems = new ArrayList<View>();

        if (mSingleSelectedItemsCount > 0) {
            mSingleSelectedItems.add(btn);
        }

        mItems.put(btn, (String)keySet[0]);

        // Index i joins the exclusive group when i <= count, so with a count of 2 the buttons at
        // 0, 1 and 2 are grouped (count + 1 buttons); a count of 0 or -1 groups none.
        for (int i = 1; i < items.size(); i++) {

            addSeparator();
            btn = addItem((String)items.get(keySet[i]).get("icon"), (String)items.get(keySet[i]).get("title"));

            if (i <= mSingleSelectedItemsCount) {
                mSingleSelectedItems.add(btn);
            }

            mItems.put(btn, (String)keySet[i]);
        }

    }

    private View addItem(String resName, String label) {

        Resources res = getContext().getResources();
        FontTextView textView;
        ImageView imageView;

        LinearLayout.LayoutParams params;

        Integer resId;
        
        resId = TAGS_ICONS_MAP.get(resName);

        // A zero width would share the row by equal weights, but init sets a fixed width, so
        // buttons normally get 58 dp each and the row scrolls once it is wider than the view.
        params = mWidth == 0 ? new LinearLayout.LayoutParams(0, mHeight, 1.0f) : new LinearLayout.LayoutParams(mWidth, mHeight);

        View v = inflate(getContext(), R.layout.tags_item_layout, null);

        textView = (FontTextView)v.findViewById(R.id.label);
        textView.setText(label);

        DisplayUtils.setTextResizeListener(textView, 10, 8);

        // confirm_note marks the selected state and starts hidden.
        v.findViewById(R.id.confirm_note).setVisibility(View.GONE);

        if (resId != null) {
            imageView = (ImageView)v.findViewById(R.id.image);
            imageView.setImageDrawable(res.getDrawable(resId));
        }

        mRoot.addView(v, params);

        v.setOnClickListener(this);

        return v;
    }

    private void addSeparator() {
        View v = new View(getContext());
        // A freshly created View has no layout params, so the null branch builds them.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();

        if (params == null) {
            params = new LinearLayout.LayoutParams(mSeparatorWidth, mHeight);
        } else {
            params.width = mSeparatorWidth;
            params.height = mHeight;
        }

        mRoot.addView(v, params);
    }

    @Override
    public void onClick(View v) {
        // Clicking a selected button always deselects it, even inside the exclusive group, so the
        // group can end up with nothing selected.
        if (mSelectedViews.contains(v)) {
            v.setSelected(false);
            mSelectedViews.remove(v);
            
            v.findViewById(R.id.confirm_note).setVisibility(View.GONE);
            
            if (mListener != null) {
                mListener.onDeselectItem(mItems.get(v));
            }

        } else {
            // Before a grouped button is selected, each selected group member is cleared and
            // reported through onDeselectItem, so the listener sees those deselects before the new
            // select.
            if (mSingleSelectedItemsCount > 0 && mSingleSelectedItems.contains(v)) {

                // Only one of the single-select items may be selected at a time
                for (View btn : mSingleSelectedItems) {
                    if (mSelectedViews.contains(btn)) {
                        btn.setSelected(false);

                        btn.findViewById(R.id.confirm_note).setVisibility(View.GONE);
                        
                        if (mListener != null) {
                            mListener.onDeselectItem(mItems.get(btn));
                        }

                        mSelectedViews.remove(btn);
                    }
                }
            }

            v.setSelected(true);

            mSelectedViews.add(v);

            v.findViewById(R.id.confirm_note).setVisibility(View.VISIBLE);
            
            if (mListener != null) {
                mListener.onSelectItem(mItems.get(v));
            }

        }

    }

    public void setListener(TagsButtonOnSelectListener listener) {
        mListener = listener;
    }

    public interface TagsButtonOnSelectListener {

        void onSelectItem(String tag);
        
        void onDeselectItem(String tag);
    }

    /**
     * Selects the first button whose key equals the argument and reports it. It does not clear
     * other members of the exclusive group, and an unknown tag changes nothing.
     */
    public void setAlreadySelectedTag(String defaultSelectedTag) {

        for (View key : mItems.keySet()) {
            if (mItems.get(key).equals(defaultSelectedTag)) {

                key.setSelected(true);
                mSelectedViews.add(key);

                key.findViewById(R.id.confirm_note).setVisibility(View.VISIBLE);
                
                if (mListener != null) {
                    mListener.onSelectItem(defaultSelectedTag);
                }

                return;
            }
        }

    }
    
    /**
     * Clears the selection of the first button whose key equals tag, without calling the listener;
     * tag must not be null, because equals is called on it.
     */
    public void removeFromSelectedView(Object tag){
        
        for(View key : mItems.keySet()){
            if(tag.equals(mItems.get(key))){
                
                key.setSelected(false);
                mSelectedViews.remove(key);

                key.findViewById(R.id.confirm_note).setVisibility(View.GONE);
                
                return;
            }
        }
        
    }
}
