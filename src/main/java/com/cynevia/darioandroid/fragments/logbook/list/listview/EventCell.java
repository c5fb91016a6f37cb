/*
 * Logbook list cell that shows an event value with its unit label, a type icon, and an optional
 * details section the user opens and closes with a button. The details view is either supplied
 * directly through setupEventDescriptionView, or built lazily by an IEventDetailViewCreator the
 * first time the section opens, and that creator must itself call setupEventDescriptionView.
 * Expansion state lives in mIsDescriptionEnabled, and every toggle, whether from the button,
 * expand() or collapse(), goes through expandDetailsView, which also notifies the state listener.
 * Value text longer than three characters is fitted to the cell width.
 */
package com.cynevia.darioandroid.fragments.logbook.list.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.utils.DarioUtils;

public class EventCell extends FrameLayout
{

	/**
	 * Receives the expansion state as it was before the toggle, because the callback fires before
	 * mIsDescriptionEnabled flips.
	 */
	public static interface IOnDetailsSectionStateListener
	{
		void onDetailsSectionStateWasChanged(boolean isExpanded);
	}

	/**
	 * Called only when the section is opening and no details view is present yet.
	 */
	public static interface IEventDetailViewCreator
	{
		/**
		 * This method supposed to call {@link EventCell#setupEventDescriptionView(android.view.View)} with newly created instance of view
		 */
		void createView();
	}

	private TextView mEventValueLabel;
	private LinearLayout mRootLayout;
	private FontTextView mEventValueUnitLabel;
	private View mEventDetailsView;
	private ImageView mEventIcon;
	private FontTextView mDetailsLabel;
	private ImageView mShowDetailsButton;
	/**
	 * True while the details section is expanded; it also decides which arrow drawable the button
	 * shows.
	 */
	private boolean mIsDescriptionEnabled;
	private View mSeparatorView;
	/**
	 * Cell width in pixels from resources; value text is fitted to 90% of it.
	 */
	private float mCellWidth;
	/**
	 * Set when a new creator arrives while an old details view exists; the old view is then
	 * dropped at the next toggle so the new creator builds a fresh one.
	 */
	private boolean mShouldRemoveDetailsView;
	private IOnDetailsSectionStateListener mOnDetailsSectionStateListener;
	private IEventDetailViewCreator mEventDetailsViewCreator;

	public EventCell(Context context)
	{
		this(context, null);
	}

	public EventCell(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public EventCell(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		mCellWidth = getResources().getDimension(R.dimen.log_list_event_cell_width);
		// Inflated without a parent, then added below as the only child of this FrameLayout.
		mRootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.event_cell_layout, null);

		mEventValueLabel = (TextView) mRootLayout.findViewById(R.id.event_value_label);
		mEventValueUnitLabel = (FontTextView) mRootLayout.findViewById(R.id.event_value_unit_label);
		mDetailsLabel = (FontTextView) mRootLayout.findViewById(R.id.event_details_lable);
		mEventIcon = (ImageView) mRootLayout.findViewById(R.id.event_icon);
		mShowDetailsButton = (ImageView) mRootLayout.findViewById(R.id.show_description_button);
		mSeparatorView = mRootLayout.findViewById(R.id.right_border_separator);
		mShowDetailsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				expandDetailsView();
			}
		});





		if (attrs != null)
		{
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EventCellView);
			// Reads the first attribute of the EventCellView styleable as a drawable resource for
			// the icon.
			final int resourceId = a.getResourceId(0, 0);
			mEventIcon.setImageResource(resourceId);
			a.recycle();


		}


		addView(mRootLayout);



	}


	/**
	 * Toggles the details section: collapsing hides the view, while expanding shows the existing
	 * view or asks the creator to build one first. The listener hears the old state, e.g. true
	 * when the user is closing the section.
	 */
	private void expandDetailsView()
	{
		if (mOnDetailsSectionStateListener != null)
		{
			mOnDetailsSectionStateListener.onDetailsSectionStateWasChanged(mIsDescriptionEnabled);
		}

		if (mShouldRemoveDetailsView)
		{
			/**
			 * Drop the previous detail view so that it is created again on demand by the creator
			 */
			mRootLayout.removeView(mEventDetailsView);
			mEventDetailsView = null;
			mShouldRemoveDetailsView = false;
		}

		if (mIsDescriptionEnabled)
		{
			mIsDescriptionEnabled = false;
			mShowDetailsButton.setImageResource(R.drawable.open_extanded_list_right);
			if (mEventDetailsView != null)
				mEventDetailsView.setVisibility(GONE);
		}
		else
		{

			mIsDescriptionEnabled = true;
			mShowDetailsButton.setImageResource(R.drawable.open_extanded_list_left);
			if (mEventDetailsView != null)
			{
				showDetailsView();
			}
			else if(mEventDetailsViewCreator != null)
			{
				// The creator is expected to call setupEventDescriptionView, which sets
				// mEventDetailsView before showDetailsView uses it.
				mEventDetailsViewCreator.createView();
				showDetailsView();
			}
		}


	}

	/**
	 * Makes the details view visible and fades it in with the platform fade_in animation;
	 * mEventDetailsView must already be set.
	 */
	private void showDetailsView()
	{
		Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		mEventDetailsView.setVisibility(VISIBLE);
		mEventDetailsView.startAnimation(fadeIn);
	}

	public void setupEventDescriptionView(View view)
	{
		setupEventDescriptionView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Replaces any previous details view, inserting the new one hidden at index 1 of the root
	 * layout; it only appears once the section is expanded.
	 */
	public void setupEventDescriptionView(View view, LinearLayout.LayoutParams params)
	{
		view.setVisibility(GONE);
		view.setLayoutParams(params);
		if (mEventDetailsView != null)
			mRootLayout.removeView(mEventDetailsView);
		mRootLayout.addView(view, 1);
		mEventDetailsView = view;
	}

	public void setValue(ValueObject value)
	{
		// Text size is reset first (unit 0 is pixels) so a shrink applied to a previous value does
		// not carry over.
		mEventValueLabel.setTextSize(0, getResources().getDimension(R.dimen.dario_ts14));
		String string = value.getNumberFormatterForUserUnits().format(value.getValueInUserUnits());
		mEventValueLabel.setText(string);

		// Example: a formatted value "120.5" has five characters, so DarioUtils.correctTextSize is
		// asked to fit it into 90% of mCellWidth.
		if (string != null && string.length() > 3)
		{
			DarioUtils.correctTextSize(mEventValueLabel, mCellWidth * 0.9f);
		}

		mEventValueUnitLabel.setText(value.getLabelForUserUnits());
	}

	public void setValue(String value)
	{
		setValue(value, getResources().getDimension(R.dimen.dario_ts2));
	}

	/**
	 * Title variant: uses the ts3 size and adds the tag title top padding, whereas
	 * setValue(String) uses ts2 and leaves padding alone.
	 */
	public void setTitleValue(String value)
	{
		setValue(value, getResources().getDimension(R.dimen.dario_ts3));
		setPaddingTop((int) getResources().getDimension(R.dimen.log_list_cell_tag_title_padding));
	}

	/**
	 * Size is in pixels; text longer than three characters goes through the same width fitting as
	 * the numeric variant.
	 */
	public void setValue(String value, float textSize)
	{
		mEventValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mEventValueLabel.setText(value);

		if (value != null && value.length() > 3)
		{
			DarioUtils.correctTextSize(mEventValueLabel, mCellWidth * 0.9f);
		}
	}

	/**
	 * Set padding top for event value in pixels
	 * @param paddingTop
	 * 	Padding in pixels (not DP!)
	 */
	public void setPaddingTop(int paddingTop)
	{
		// Replaces all four paddings, so left, right and bottom become zero.
		mEventValueLabel.setPadding(0,paddingTop,0,0);
	}

	public void setEventTypeIcon(int resId)
	{
		mEventIcon.setImageResource(resId);
	}

	public void setEventDetails(String details)
	{
		mDetailsLabel.setText(details);
	}

	/**
	 * The details label and the show-details button are mutually exclusive: this shows the button
	 * and hides the label, and hideDetailsButton does the reverse.
	 */
	public void showDetailsButton()
	{
		mDetailsLabel.setVisibility(GONE);
		mShowDetailsButton.setVisibility(VISIBLE);
	}

	public void hideDetailsButton()
	{
		mDetailsLabel.setVisibility(VISIBLE);
		mShowDetailsButton.setVisibility(GONE);
	}

	public void hideSeparator()
	{
		// Looks up R.id.separator on each call, which is a different view from mSeparatorView
		// (right_border_separator).
		findViewById(R.id.separator).setVisibility(GONE);
	}


	public void setSeparatorVisible(boolean visible)
	{
		// The separator stays in the layout either way; when not visible, only its background
		// switches to the dario_b2 color.
		mSeparatorView.setBackgroundColor(getResources().getColor(visible ? R.color.logbook_event_cell_separator_background : R.color.dario_b2) );

	}

	/**
	 * Setup for creating detail view on demand when the details section is expanded.
	 *
	 * @param eventDetailsViewCreator
	 *          {@link IEventDetailViewCreator}
	 */
	public void setEventDetailsViewCreator(IEventDetailViewCreator eventDetailsViewCreator)
	{
		// Resets the cell to collapsed before the new creator takes over, so the arrow and the
		// state match a closed section.
		mShowDetailsButton.setImageResource(R.drawable.open_extanded_list_right);
		mIsDescriptionEnabled = false;
		// An existing details view is hidden now but only removed at the next toggle, where the
		// creator then builds a replacement.
		mShouldRemoveDetailsView = mEventDetailsView != null;
		if(mShouldRemoveDetailsView)
		{
			mEventDetailsView.setVisibility(GONE);
		}
		mEventDetailsViewCreator = eventDetailsViewCreator;
	}

	public void expand()
	{
		// Acts only when the section is collapsed and the button is visible, so calling this on an
		// open cell, or on one showing the details label, does nothing.
		if(!mIsDescriptionEnabled &&
				mShowDetailsButton.getVisibility() == VISIBLE)
		{
			expandDetailsView();
		}
	}

	public void collapse()
	{
		// Mirror of expand: toggles only when the section is open and the button is visible.
		if(mIsDescriptionEnabled &&
				mShowDetailsButton.getVisibility() == VISIBLE)
		{
			expandDetailsView();
		}
	}
}
