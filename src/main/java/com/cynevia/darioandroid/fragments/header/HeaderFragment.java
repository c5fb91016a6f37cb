/*
 * Drives the app's top header bar: a title that cross-fades through a TextSwitcher, a set of left
 * and right buttons, an inbox counter, a notifications button and a membership upgrade button.
 * Callers pick a layout by calling showControl with a HeaderControlType and HeaderControl objects.
 * It first hides every button and clears the two dummy containers, then shows only the buttons for
 * that type and sets which sliding panes the hosting TabDarioActivity allows. The fragment listens
 * for inbox count changes, membership updates and screen-change notifications, registering in
 * onCreateView and unregistering in onDestroyView; each membership or screen change reruns the
 * upgrade button logic. Button visibilities are saved to and restored from the instance state
 * bundle.
 */
package com.cynevia.darioandroid.fragments.header;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.base.FrameLayoutToolTip;
import com.cynevia.darioandroid.custom.base.IToolTipView;
import com.cynevia.darioandroid.custom.base.ImageButtonTooltip;
import com.cynevia.darioandroid.fragments.base.DarioLocalizedFragment;
import com.cynevia.darioandroid.fragments.header.eventBusEvents.OpenMenuClickedEvent;
import com.cynevia.darioandroid.fragments.header.eventBusEvents.ShareScreenClickedEvent;
import com.cynevia.darioandroid.fragments.inbox.utils.InboxCountChangeObserver;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.membership.MembershipUriHandler;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.general.DarioNotificationScreenChange;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.DisplayUtils;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requires its host activity to be a TabDarioActivity: onAttach casts to it, and onCreateView,
 * showControl and several click listeners call into it.
 */
public class HeaderFragment extends DarioLocalizedFragment implements
		InboxCountChangeObserver, UpdateListener<MembershipModel> {

	/**
	 * Bundle keys for the visibility of each control, written in onSaveInstanceState and read back
	 * in onActivityCreated.
	 */
	private static final String KEY_DUMMY_RIGHT_VISIBILITY = "dummy_right_visibility";
	private static final String KEY_DUMMY_LEFT_VISIBILITY = "dummy_left_visibility";
	private static final String KEY_DONE_VISIBILITY = "done_visibility";
	private static final String KEY_EDIT_VISIBILITY = "edit_visibility";
	private static final String KEY_SLIDE_MENU_VISIBILITY = "slide_menu_visibility";
	private static final String KEY_CUSTOM_BUTTON_VISIBILITY = "custom_button_visibility";
	private static final String KEY_RELOAD_BUTTON_VISIBILITY = "reload_visibility";
	private static final String KEY_NOTIFICATIONS_PANE_VISIBILITY = "notifications_visibility";
	private static final String KEY_SHARE_BUTTON_VISIBILITY = "share_visibility";
	private static final String KEY_TITLE_VISIBILITY = "title_visibility";
	private static final String KEY_CANCEL_ENTRY_VISIBILITY = "cancel_entry_visibility";
	private static final String KEY_BACK_BTN_VISIBILITY = "back_visibility";
	/**
	 * Fade length in milliseconds. Fade-ins also wait DURATION before starting, so a 150 ms
	 * fade-out and the following fade-in run back to back, 300 ms in all.
	 */
	private static final int DURATION = 150;
	/**
	 * Length thresholds and text sizes handed to DisplayUtils.setTextResizeListener for the title.
	 */
	private static final int MAX_TEXT_LENGHT = 25;
	private static final int MEDIUM_TEXT_LENGHT = 16;
	private static final int LARGE_TEXT_SIZE = 22;
	private static final int SMALL_TEXT_SIZE = 15;
	private static final int VERY_SMALL_TEXT_SIZE = 11;

	private ImageButtonTooltip mShareButton;
	private ImageButton mSlideMenuButton;
	private ImageButton mBackButton;
	private ImageButton mReloadButton;
	private RelativeLayout mDummyControlRight;
	private RelativeLayout mDummyControlLeft;
	private ImageButton mEditButton;
	private ImageButton mDoneButton;
	private ImageButton mCancelEntryButton;
	private TextSwitcher mTitle;
	private ImageButton mCustomButton;
	private View mRootView;
	/**
	 * True only while a share button shown by showShareButton is up; hideAllControls resets it,
	 * and setShareButtonVisible does nothing while it is false.
	 */
	private boolean mIsShareAvailable;
	/**
	 * Container whose ALIGN_PARENT_RIGHT rule is removed while the upgrade button is visible and
	 * restored when it hides.
	 */
	private View rightButtonContainer;
	private UserStateHolder userStateManager;
	private HeaderNotificationsButton mNotificationsButton;

	/**
	 * Describes one header button for showControl: an enabled state, a click listener and, for
	 * CUSTOM_RIGHT only, an image. The state is read only by the EDITING and CUSTOM_RIGHT layouts,
	 * where anything other than ENABLED, AS_IS included, shows the button disabled.
	 */
	public static class HeaderControl {
		public enum HeaderControlState {
			ENABLED, DISABLED, AS_IS
		}

		private HeaderControlState state;
		private View.OnClickListener onclick;
		private Drawable image;

		/**
		 * With no listener, a button given this control is shown with a null click listener.
		 */
		public HeaderControl() {
			this(HeaderControlState.ENABLED, null);
		}

		public HeaderControl(View.OnClickListener onclick) {
			this(HeaderControlState.ENABLED, onclick);
		}

		public HeaderControl(HeaderControlState state) {
			this(state, null);
		}

		public HeaderControl(HeaderControlState state,
				OnClickListener onclick) {
			this.state = state;
			this.onclick = onclick;
		}

		/**
		 * The only constructor that sets image, which CUSTOM_RIGHT places on the custom button.
		 */
		public HeaderControl(OnClickListener onclick, Drawable image) {
			this(HeaderControlState.ENABLED, onclick);
			this.image = image;
		}

		public HeaderControlState getState() {
			return state;
		}

		public void setState(HeaderControlState state) {
			this.state = state;
		}

		public View.OnClickListener getOnclick() {
			return onclick;
		}

		public void setOnclick(View.OnClickListener onclick) {
			this.onclick = onclick;
		}

	}

	private CounterTextView counterTextView;
	/**
	 * Type passed to the last showControl call; TITLE_ONLY until the first one.
	 */
	private HeaderControlType headerControlType = HeaderControlType.TITLE_ONLY;
	private FrameLayoutToolTip upgradeButton;
	private OnClickListener upgradeButtonClickListener;
	private UserMembershipControl mUserMembershipController;
	private TextView upgradeButtonText;
	/**
	 * Gate checked inside the upgrade click listener; enableUpgradeButtonClick and
	 * disableUpgradeButtonClick toggle it without touching the button's visibility.
	 */
	private AtomicBoolean mIsUpgradeButtonClickedEnabled = new AtomicBoolean(
			true);

	private TabDarioActivity mBaseLayoutActivity;

	/**
	 * Records the shareEnabled argument of the last showControl, even for types such as EDITING or
	 * RELOAD that never show the share button, so it can be true while mIsShareAvailable is false.
	 */
	private boolean isShareShown;
	private TitleFactory mFactory;
	/**
	 * Restyle tasks queued by TitleFactory.setIsBigType for title views that were hidden at the
	 * time; the title in-animation listener runs them when it ends.
	 */
	private ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	/**
	 * Saved paddings while ignoreTitlePaddings is in effect, in the order title left, title right,
	 * parent left, parent right; null otherwise.
	 */
	private int[] mTitlePaddings;

	/**
	 * Hides the soft keyboard first, then posts OpenMenuClickedEvent on the event bus before the
	 * activity opens the slide pane.
	 */
	private OnClickListener mOpenMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DarioUtils.hideKeyboard(mBaseLayoutActivity);

			DarioEventBus.getInstance().post(new OpenMenuClickedEvent());
			mBaseLayoutActivity.openSlidePane();

		}
	};
	private final OnClickListener shareButtonOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			DarioEventBus.getInstance().post(new ShareScreenClickedEvent());
			mBaseLayoutActivity.handleShareButtonClick();
		}
	};

	/**
	 * Registered with this fragment as owner so onDestroyView can remove it by owner and type;
	 * every screen change rechecks whether the upgrade button belongs on the current screen.
	 */
	private DarioNotificationObserver screenChangeNotificationObserver = new DarioNotificationObserver<DarioNotificationScreenChange>(
			this, DarioNotificationScreenChange.class) {
		@Override
		public void onNotify(DarioNotificationScreenChange arg) {
			updateUpgradeButtonState();
		}
	};

	/**
	 * Relies on onAttach having already stored mBaseLayoutActivity, which the title factory, the
	 * inbox registration and later button setup all use.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.header_fragment_layout, null);
		mTitle = (TextSwitcher) mRootView.findViewById(R.id.cvHeaderText);
		mFactory = new TitleFactory();
		mTitle.setFactory(mFactory);

		// The new title fades in only after the old one has faded out, because its start offset
		// equals the out-animation length.
		AlphaAnimation afterAnimation = new AlphaAnimation(0.0f, 1.0f);
		afterAnimation.setDuration(DURATION);
		afterAnimation.setStartOffset(DURATION);

		AlphaAnimation beforeAnimation = new AlphaAnimation(1.0f, 0.0f);
		beforeAnimation.setDuration(DURATION);

		afterAnimation
				.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
					// Runs each queued restyle task once the new title is fully shown.
					@Override
					public void onAnimationEnd(Animation animation) {
						for (Runnable r: mRunnables) {
							r.run();
						}
					}
				});

		mTitle.setInAnimation(afterAnimation);
		mTitle.setOutAnimation(beforeAnimation);

		rightButtonContainer = mRootView.findViewById(R.id.right);
		mDoneButton = (ImageButton) mRootView.findViewById(R.id.done_button);
		mCancelEntryButton = (ImageButton) mRootView
				.findViewById(R.id.cancel_data_entry_button);
		mEditButton = (ImageButton) mRootView
				.findViewById(R.id.settings_edit_button);
		mSlideMenuButton = (ImageButton) mRootView
				.findViewById(R.id.menu_button);
		mBackButton = (ImageButton) mRootView
				.findViewById(R.id.header_back_button);
		mNotificationsButton = (HeaderNotificationsButton) mRootView
				.findViewById(R.id.header_notifications_button);
		mShareButton = (ImageButtonTooltip) mRootView.findViewById(R.id.header_share_button);
		mReloadButton = (ImageButton) mRootView
				.findViewById(R.id.header_reload_button);

		mCustomButton = (ImageButton) mRootView
				.findViewById(R.id.header_custom_button);

		mDummyControlLeft = (RelativeLayout) mRootView
				.findViewById(R.id.dummy_container_left);
		mDummyControlRight = (RelativeLayout) mRootView
				.findViewById(R.id.dummy_container_right);
		counterTextView = (CounterTextView) mRootView
				.findViewById(R.id.header_counter_view);
		upgradeButton = (FrameLayoutToolTip) mRootView
				.findViewById(R.id.header_upgrade_button);
		upgradeButtonText = (TextView) mRootView
				.findViewById(R.id.main_header_upgrade_button_text);

		// Consume all touches so they don't reach the views beneath the header
		mRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		DisplayUtils.setTextResizeListener(mTitle, MAX_TEXT_LENGHT,
				MEDIUM_TEXT_LENGHT, LARGE_TEXT_SIZE, SMALL_TEXT_SIZE,
				VERY_SMALL_TEXT_SIZE);
		mBaseLayoutActivity.getInboxUnreadMessageCountController()
				.addUnreadInboxCountObserver(this);
		userStateManager = Dario.getInstance().getAppComponent()
				.getUserStateManager();
		// Only a user logged in at this point gets a membership observer; otherwise
		// mUserMembershipController stays null and the upgrade button stays hidden until
		// onCreateView runs again while logged in.
		if (userStateManager.isUserLoggedIn()) {
			mUserMembershipController = userStateManager.getUserComponent()
					.getUserMembershipControl();
			mUserMembershipController.addObserver(this);
		}
		Dario.getNotificationManager().registerObserver(
				screenChangeNotificationObserver);
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies strings on every resume with STARTUP, which refreshes the upgrade button label
		// but leaves the dummy controls alone.
		applyLocalization(mRes, ApplyLocalizationReason.STARTUP);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the membership observer only if the controller was set and the user is still
		// logged in.
		if (isMembershipAvailable()) {
			mUserMembershipController.removeObserver(this);
		}
		Dario.getNotificationManager().removeObserversForOwner(this,
				DarioNotificationScreenChange.class);
		mBaseLayoutActivity.getInboxUnreadMessageCountController()
				.removeUnreadInboxCountObserver(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mBaseLayoutActivity = (TabDarioActivity) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_EDIT_VISIBILITY, mEditButton.getVisibility());
		outState.putInt(KEY_SLIDE_MENU_VISIBILITY,
				mSlideMenuButton.getVisibility());
		outState.putInt(KEY_BACK_BTN_VISIBILITY, mBackButton.getVisibility());
		outState.putInt(KEY_NOTIFICATIONS_PANE_VISIBILITY,
				mNotificationsButton.getVisibility());
		outState.putInt(KEY_SHARE_BUTTON_VISIBILITY,
				mShareButton.getVisibility());
		outState.putInt(KEY_RELOAD_BUTTON_VISIBILITY,
				mReloadButton.getVisibility());
		outState.putInt(KEY_CUSTOM_BUTTON_VISIBILITY,
				mCustomButton.getVisibility());
		outState.putInt(KEY_CANCEL_ENTRY_VISIBILITY,
				mCancelEntryButton.getVisibility());
		outState.putInt(KEY_DONE_VISIBILITY, mDoneButton.getVisibility());
		outState.putInt(KEY_DUMMY_LEFT_VISIBILITY,
				mDummyControlLeft.getVisibility());
		outState.putInt(KEY_DUMMY_RIGHT_VISIBILITY,
				mDummyControlRight.getVisibility());
		outState.putInt(KEY_TITLE_VISIBILITY, mTitle.getVisibility());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On a fresh start there is no bundle and the layout's visibilities stay. On restore, only
		// visibility comes back, not click listeners, and any missing key yields GONE.
		if (savedInstanceState != null) {

			mEditButton.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_EDIT_VISIBILITY));
			mSlideMenuButton.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_SLIDE_MENU_VISIBILITY));
			mBackButton.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_BACK_BTN_VISIBILITY));
			mNotificationsButton.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_NOTIFICATIONS_PANE_VISIBILITY));
			mShareButton.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_SHARE_BUTTON_VISIBILITY));
			mReloadButton.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_RELOAD_BUTTON_VISIBILITY));
			mCustomButton.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_CUSTOM_BUTTON_VISIBILITY));
			mCancelEntryButton.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_CANCEL_ENTRY_VISIBILITY));
			mDoneButton.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_DONE_VISIBILITY));
			mDummyControlLeft.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_DUMMY_LEFT_VISIBILITY));
			mDummyControlRight.setVisibility(getSavedStateVisibility(
					savedInstanceState, KEY_DUMMY_RIGHT_VISIBILITY));
			mTitle.setVisibility(getSavedStateVisibility(savedInstanceState,
					KEY_TITLE_VISIBILITY));

		}
	}

	@Override
	public void applyLocalization(DarioResources resources,
			ApplyLocalizationReason reason) {
		upgradeButtonText.setText(resources.getString("MVUpgradeButton"));
		// On a live language swap the left dummy is rebuilt from the edit button, so it copies its
		// current drawable and size; clearing first keeps a single clone in the container.
		if (reason.equals(ApplyLocalizationReason.HOT_REPLACE)) {
			if (mEditButton.getVisibility() == View.VISIBLE) {
				hideDummyControl(mDummyControlLeft);
				showDummyControl(mDummyControlLeft,
						cloneImageButton(mEditButton));
			}
		}
	}

	private int getSavedStateVisibility(Bundle savedState, String key) {
		// GONE is the default, so a control absent from the bundle stays hidden.
		return savedState.getInt(key, View.GONE);
	}

	/**
	 * Fades a view in only when it is GONE; a VISIBLE view is left untouched and an INVISIBLE one
	 * is not made visible.
	 */
	private void makeShowAnimation(View view) {
		if (view.getVisibility() == View.GONE) {
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(DURATION);
			animation.setStartOffset(DURATION);
			view.startAnimation(animation);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Marks share as available so setShareButtonVisible may later fade it in or out.
	 */
	private void showShareButton() {
		makeShowAnimation(mShareButton);
		mShareButton.setOnClickListener(shareButtonOnClickListener);
		mIsShareAvailable = true;
	}

	/**
	 * Returns this for chaining. Share is shown only for ALL_SLIDE_CONTROLS, LEFT_SLIDE_CONTROL,
	 * BACK, TITLE_ONLY and CANCEL_BUTTON, and only when shareEnabled is true.
	 */
	public HeaderFragment showControl(HeaderControlType type,
			HeaderControl backButton, HeaderControl settingsEdit,
			HeaderControl plusButton, boolean shareEnabled) {

		// Everything is hidden and both sliding panes are allowed first, so each case below only
		// turns on what it needs.
		hideAllControls();
		mTitle.setVisibility(View.VISIBLE);
		switch (type) {
		case ALL_SLIDE_CONTROLS:
			mSlideMenuButton.setOnClickListener(mOpenMenuClickListener);
			makeShowAnimation(mSlideMenuButton);
			counterTextView.updateVisibility(true);

			if (shareEnabled)
				showShareButton();

			mBaseLayoutActivity.setLeftSlidingAllowed(true);
			mBaseLayoutActivity.setRightSlidingAllowed(true);
			break;
		case LEFT_SLIDE_CONTROL:
			mSlideMenuButton.setOnClickListener(mOpenMenuClickListener);
			makeShowAnimation(mSlideMenuButton);
			counterTextView.updateVisibility(true);

			mBaseLayoutActivity.setLeftSlidingAllowed(true);
			mBaseLayoutActivity.setRightSlidingAllowed(false);
			// Without share, an invisible copy of the menu button fills the right side, taking the
			// same space as the visible button on the left.
			if (shareEnabled)
				showShareButton();
			else
				showDummyControl(mDummyControlRight,
						cloneImageButton(mSlideMenuButton));

			break;
		case BACK:
			// BACK needs a non-null backButton, whose listener goes on the back button.
			showImageButton(mBackButton, true, backButton.getOnclick());
			counterTextView.updateVisibility(false);
			if (shareEnabled)
				showShareButton();
			else
				showDummyControl(mDummyControlRight,
						cloneImageButton(mBackButton));

			break;
		case TITLE_ONLY:
			counterTextView.updateVisibility(false);
			if (shareEnabled)
				showShareButton();
			break;
		case EDIT:
			mSlideMenuButton.setOnClickListener(mOpenMenuClickListener);
			makeShowAnimation(mSlideMenuButton);
			counterTextView.updateVisibility(true);

			mBaseLayoutActivity.setLeftSlidingAllowed(true);
			mBaseLayoutActivity.setRightSlidingAllowed(false);
			// EDIT takes the edit button's listener from plusButton, and the left dummy gets an
			// invisible clone of the edit button.
			showImageButton(mEditButton, true, plusButton.getOnclick());

			showDummyControl(mDummyControlLeft, cloneImageButton(mEditButton));
			break;
		case EDITING:
			counterTextView.updateVisibility(false);
			showCancelButton(backButton.getOnclick());
			// The done button is enabled only when plusButton's state is ENABLED; DISABLED and
			// AS_IS both leave it visible but disabled.
			showImageButton(
					mDoneButton,
					plusButton.getState().equals(
							HeaderControl.HeaderControlState.ENABLED),
					plusButton.getOnclick());

			break;
		case CANCEL_BUTTON:
			counterTextView.updateVisibility(false);
			showCancelButton(backButton.getOnclick());
			if (shareEnabled)
				showShareButton();
			else
				showDummyControl(mDummyControlRight,
						cloneImageButton(mCancelEntryButton));
			break;
		case RELOAD:
			counterTextView.updateVisibility(true);
			mSlideMenuButton.setOnClickListener(mOpenMenuClickListener);
			makeShowAnimation(mSlideMenuButton);
			makeShowAnimation(mReloadButton);
			mBaseLayoutActivity.setLeftSlidingAllowed(true);
			mBaseLayoutActivity.setRightSlidingAllowed(false);
			mReloadButton.setOnClickListener(plusButton.getOnclick());
			break;
		case CUSTOM_RIGHT:
			counterTextView.updateVisibility(true);
			// Reads the image field directly, so a plusButton built without the image constructor
			// sets a null drawable.
			Drawable btnImage = plusButton.image;
			mCustomButton.setImageDrawable(btnImage);

			showImageButton(
					mCustomButton,
					plusButton.getState().equals(
							HeaderControl.HeaderControlState.ENABLED),
					plusButton.getOnclick());

			// With no backButton given, the slide menu button is shown as well; otherwise only the
			// custom button appears.
			if(backButton == null){
                enableSlideButton();
            }

			break;
		case EMERGENCY_MEASURE:
			// The emergency layout shows only a back button, and that button logs the user out.
			setEmergencyMode();
			break;
		default:
			counterTextView.updateVisibility(true);
		}
		// Recorded after the switch; then the upgrade button is rechecked because the header
		// layout may have changed.
		headerControlType = type;
		isShareShown = shareEnabled;
		updateUpgradeButtonState();
		return this;

	}

	/**
	 * Same as the five-argument form with share disabled.
	 */
	public HeaderFragment showControl(HeaderControlType type,
			HeaderControl backButton, HeaderControl settingsEdit,
			HeaderControl plusButton) {
		return showControl(type, backButton, settingsEdit, plusButton, false);
	}

	/**
	 * When no cancel listener is given, falls back to one that clears
	 * TabDarioActivity.newEventHappened and triggers back navigation.
	 */
	private void showCancelButton(OnClickListener onclick) {
		if (onclick != null)
			showImageButton(mCancelEntryButton, true, onclick);
		else
			showImageButton(mCancelEntryButton, true, new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() instanceof TabDarioActivity) {
						TabDarioActivity activity = ((TabDarioActivity) getActivity());

						if (TabDarioActivity.newEventHappened) {
							TabDarioActivity.newEventHappened = false;
						}

						activity.onBackPressed();
					}
				}
			});
	}

	/**
	 * Unlike makeShowAnimation, always sets the enabled state, visibility and listener, animating
	 * only when the button was GONE.
	 */
	private void showImageButton(final ImageView imageBtn, boolean enabled,
			OnClickListener onClickListener) {
		if (imageBtn.getVisibility() == View.GONE) {
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(DURATION);
			animation.setStartOffset(DURATION);
			imageBtn.startAnimation(animation);
		}
		imageBtn.setEnabled(enabled);
		imageBtn.setVisibility(View.VISIBLE);
		imageBtn.setOnClickListener(onClickListener);

	}

	/**
	 * Always ends GONE with no listener; the fade-out plays only if the view was VISIBLE, so
	 * hiding an INVISIBLE view is instant.
	 */
	private void hideControl(final View view) {
		if (view.getVisibility() == View.VISIBLE) {
			final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(DURATION);
			view.startAnimation(animation);
		}
		view.setVisibility(View.GONE);
		view.setOnClickListener(null);

	}

	/**
	 * If cloneControl fails and returns null, setImageDrawable throws NullPointerException and a
	 * plain ImageButton with default parameters is returned instead.
	 */
	private ImageButton cloneImageButton(ImageButton btn) {
		try {
			ImageButton cloneBtn = cloneControl(btn);
			cloneBtn.setImageDrawable(btn.getDrawable());
			return cloneBtn;
		} catch (NullPointerException npe) {
			return new ImageButton(getActivity());
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T cloneControl(T view) {
		T copy = null;
		try {
			copy = (T) view.getClass()
					.getConstructor(Context.class)
					.newInstance(getActivity());
			copy.setLayoutParams(view.getLayoutParams());
			copy.setVisibility(View.INVISIBLE);
			copy.setBackgroundDrawable(view.getBackground());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return copy;
	}

	private void showDummyControl(RelativeLayout dummyLayoutContainer,
			View displayControl) {
		// Appends without clearing, so callers clear the container first; hideAllControls and
		// applyLocalization do so before adding a clone.
		dummyLayoutContainer.addView(displayControl);
		mRootView.invalidate();
	}

	private void hideDummyControl(RelativeLayout dummyLayoutContainer) {
		dummyLayoutContainer.removeAllViews();

	}

	/**
	 * Leaves the title, counter, notifications button and upgrade button untouched.
	 */
	private void hideAllControls() {
		hideDummyControl(mDummyControlLeft);
		hideDummyControl(mDummyControlRight);

		hideControl(mDoneButton);
		hideControl(mCancelEntryButton);
		hideControl(mEditButton);
		hideControl(mSlideMenuButton);
		hideControl(mBackButton);

		mIsShareAvailable = false;
		hideControl(mShareButton);

		hideControl(mReloadButton);

		hideControl(mCustomButton);

		mBaseLayoutActivity.setLeftSlidingAllowed(true);
		mBaseLayoutActivity.setRightSlidingAllowed(true);

	}

	public String getTitle() {
		// Reads the text of whichever switcher child is currently shown, which right after setText
		// is the new title.
		return ((TextView) mTitle.getCurrentView()).getText().toString();
	}


	/**
	 * Zeros the horizontal padding of the title and its parent while remembering the old values;
	 * top and bottom padding are kept. Pair with restoreTitlePaddings.
	 */
	public void ignoreTitlePaddings() {
		View parent =(View)mTitle.getParent();
		mTitlePaddings = new int[4];
		mTitlePaddings[0] =mTitle.getPaddingLeft();
		mTitlePaddings[1] =mTitle.getPaddingRight();

		mTitlePaddings[2] =parent.getPaddingLeft();
		mTitlePaddings[3] =parent.getPaddingRight();

		mTitle.setPadding(0,mTitle.getPaddingTop(),0,mTitle.getPaddingBottom());

		parent.setPadding(
				0,
				parent.getPaddingTop(),
				0,
				parent.getPaddingBottom());
	}

	public void restoreTitlePaddings() {
		// Does nothing unless ignoreTitlePaddings was called since the last restore.
		if (mTitlePaddings != null) {
			View parent = (View) mTitle.getParent();
			mTitle.setPadding(mTitlePaddings[0], mTitle.getPaddingTop(), mTitlePaddings[1], mTitle.getPaddingBottom());
			parent.setPadding(mTitlePaddings[2],parent.getPaddingTop(),mTitlePaddings[3],parent.getPaddingBottom());
			mTitlePaddings = null;
		}
	}

	public HeaderFragment setTitle(String title) {
		// Setting the same text again is skipped, so no fade runs and big-type mode is kept.
		if (getTitle().equals(title)) {
			return this;
		}

		mTitle.setText(title);
		// Each new title drops back to normal style; call setBigTextSize after setTitle to enlarge
		// it.
		mFactory.setIsBigType(false);
		return this;
	}

	/**
	 * Switches every title view to big mode; views not currently visible are handled by
	 * TitleFactory.setIsBigType.
	 */
	public void setBigTextSize() {
		mFactory.setIsBigType(true);
	}

	public void setBigTextSize(FontTextView textView) {
		// The dimension comes back in pixels and is divided by density, then applied as dip, so
		// the final size equals the resource value: a 48 px dimension at density 2.0 becomes 24
		// dp, which renders as 48 px again.
		float pixelSizetextSize = getResources().getDimension(
				R.dimen.font_text_view_big_mode_text_size);

		float dpSizetextSize = pixelSizetextSize
				/ getResources().getDisplayMetrics().density;

		textView.setAutoResize(false);

		textView.setPadding(5, 3, 5, 3);
		// resizeText runs before the final setTextSize, so the explicit size below is the one
		// applied last.
		textView.resizeText();

		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSizetextSize);
	}

	/**
	 * Unlike showImageButton, the back button appears at once without a fade.
	 */
	private void setEmergencyMode() {
		counterTextView.updateVisibility(false);
		mBackButton.setEnabled(true);
		mBackButton.setVisibility(View.VISIBLE);
		showDummyControl(mDummyControlRight, cloneImageButton(mBackButton));

		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TabDarioActivity) getActivity()).executeLogout();
			}
		});

	}

	/**
	 * Normal title style: auto-resize on, with the dario_ts11 dimension used as a pixel size.
	 */
	public void setTitleHorizontalStyle(FontTextView textView) {
		textView.setAutoResize(true);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.dario_ts11));
	}

	public void setDoneButtonEnableMode(boolean isEnabled) {

		if (mDoneButton != null) {
			mDoneButton.setEnabled(isEnabled);
		}
	}

	public void setInboxCount(int count) {
		counterTextView.setCount(count);
	}

	/**
	 * Brings the header back by setting its top margin to 0, accepting either RelativeLayout or
	 * FrameLayout params. The layout pass is requested only when the margin actually changed, for
	 * example from -120 to 0.
	 */
	public void show() {
		boolean changed;

		try {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRootView
					.getLayoutParams();
			changed = lp.topMargin != 0;
			lp.topMargin = 0;
		} catch (ClassCastException e) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRootView
					.getLayoutParams();
			changed = lp.topMargin != 0;
			lp.topMargin = 0;
		}

		if (changed) {
			mRootView.requestLayout();
		}
	}

	/**
	 * Moves the header above its parent with a negative top margin equal to its height, for
	 * example -120 for a 120 px header. changed is true only when the margin was 0. The height is
	 * read at call time, so a header not yet measured gets a margin of 0.
	 */
	public void hide() {
		boolean changed;

		try {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRootView
					.getLayoutParams();
			changed = lp.topMargin == 0;
			lp.topMargin = -mRootView.getHeight();
		} catch (ClassCastException e) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRootView
					.getLayoutParams();
			changed = lp.topMargin == 0;
			lp.topMargin = -mRootView.getHeight();
		}

		if (changed) {
			mRootView.requestLayout();
		}
	}

	public HeaderControlType getHeaderControlType() {
		return headerControlType;
	}

	public boolean isShareShown() {
		return isShareShown;
	}

	/**
	 * Acts only after showShareButton ran in the current layout; the fade lasts 200 ms.
	 */
	public void setShareButtonVisible(boolean enabled) {
		if (mShareButton != null && mIsShareAvailable) {
			DarioAnimationUtils.changeViewVisibilityState(mShareButton,
					enabled, 200);
		}
	}

	@Override
	public void onUnreadMessageCountChange(int total, int unread, int added) {
		// The counter is given the added figure from the inbox controller.
		counterTextView.setCount(added);
	}

	@Override
	public void onUpdate(MembershipModel model) {
		updateUpgradeButtonState();
	}

	public IToolTipView getUpgradeButton() {
		return upgradeButton;
	}

	public IToolTipView getShareButton() {
		return mShareButton;
	}

	public void setNotificationMessagesCount(int messagesCount) {
		mNotificationsButton.setMessagesCount(messagesCount);
	}

	public void decreaseNotificationMessagesCount() {
		mNotificationsButton.decreaseMessagesCount();
	}

	private void enableSlideButton(){
        mSlideMenuButton.setOnClickListener(mOpenMenuClickListener);
        makeShowAnimation(mSlideMenuButton);
        mBaseLayoutActivity.setLeftSlidingAllowed(true);
        mBaseLayoutActivity.setRightSlidingAllowed(false);
    }

	public void enableUpgradeButtonClick() {
		mIsUpgradeButtonClickedEnabled.set(true);
	}

	public void disableUpgradeButtonClick() {
		mIsUpgradeButtonClickedEnabled.set(false);
	}

	/**
	 * The upgrade button appears only when the current fragment tag equals MeasurementFragment.TAG
	 * and the user is logged in with a membership controller. The model and its features must be
	 * non-null, the upgrade flag set and the main-screen upgrade link non-empty; any failed check
	 * hides the button.
	 */
	public void updateUpgradeButtonState() {
		boolean isCorrectFragment = MeasurementFragment.TAG
				.equals(TabDarioActivity.getCurrentFragmentTag());
		if (!isCorrectFragment || !isMembershipAvailable()) {
			setUpgradeButtonShown(false);
			return;
		}
		final MembershipModel model = mUserMembershipController
				.getMembershipModel();
		if (model == null || model.getFeatures() == null) {
			setUpgradeButtonShown(false);
			return;
		}
		boolean isUpgradeAvailable = model.getFeatures()
				.isUpgradeButtonAvailable();
		if (isUpgradeAvailable) {
			final String link = model.getFeatures().getMainScreenUpgradeLink();
			setUpgradeButtonShown(!TextUtils.isEmpty(link)
					&& isUpgradeAvailable);
			// The listener is rebuilt on every update so it captures the current link and model; the
			// new one replaces the previous one. Clicks still do nothing while
			// disableUpgradeButtonClick is in effect.
			upgradeButton.removeOnClickListener(upgradeButtonClickListener);
			upgradeButtonClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsUpgradeButtonClickedEnabled.get()) {
						MembershipUriHandler.openUri(getContext(), link,
								model.getType(),
								"main_screen_upgrade_link");
					}
				}
			};
			upgradeButton.addOnClickListener(upgradeButtonClickListener);
		} else {
			setUpgradeButtonShown(false);
		}
	}

	private boolean isMembershipAvailable() {
		return userStateManager.isUserLoggedIn()
				&& mUserMembershipController != null;
	}

	/**
	 * Acts only when the visibility changes. The right container loses its ALIGN_PARENT_RIGHT rule
	 * while the button shows and gets it back when it hides. Assumes the container has
	 * RelativeLayout params.
	 */
	private void setUpgradeButtonShown(boolean isShown) {
		int visibility = upgradeButton.getVisibility();
		int newVisibility = isShown ? View.VISIBLE : View.GONE;
		RelativeLayout.LayoutParams params;
		if (visibility != newVisibility) {
			upgradeButton.setVisibility(newVisibility);
			params = (RelativeLayout.LayoutParams) rightButtonContainer
					.getLayoutParams();
			if (isShown) {
				params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		}

	}

	/**
	 * Makes the title views for the TextSwitcher, which asks for two when its factory is set. It
	 * keeps each view so setIsBigType can restyle them later.
	 */
	private class TitleFactory implements  ViewSwitcher.ViewFactory {
		private ArrayList<FontTextView> mTextViews = new ArrayList<FontTextView>(2);
		private boolean mIsBigType;

		@Override
		public View makeView() {
			FontTextView t = new FontTextView(mBaseLayoutActivity);
			t.setGravity(Gravity.CENTER);
			t.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			t.setLines(1);
			t.setTextColor(getResources().getColor(R.color.dario_t15));
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.dario_ts9));
			t.setSingleLine(true);
			t.setTypeface(null, Typeface.BOLD);

			// A view made after a style change starts in the current style.
			if (mIsBigType) {
				setBigTextSize(t);
			} else {
				setTitleHorizontalStyle(t);
			}

			mTextViews.add(t);

			return t;
		}

		public void setIsBigType(boolean isBigType) {
			// Nothing happens when the mode is unchanged; otherwise each visible title view is
			// restyled at once.
			if (isBigType == mIsBigType) {
				return;
			}

			mIsBigType = isBigType;
			
			for (final FontTextView textView : mTextViews) {
				if (textView.getVisibility() != View.VISIBLE) {
					// Hidden views are restyled once the title in-animation ends
					mRunnables.add(
							new Runnable() {
								@Override
								public void run() {
									if (mIsBigType) {
										setBigTextSize(textView);
									} else {
										setTitleHorizontalStyle(textView);
									}
								}
							});
				} else {
					if (mIsBigType) {
						setBigTextSize(textView);
					} else {
						setTitleHorizontalStyle(textView);
					}
				}
			}
		}
	}
}
