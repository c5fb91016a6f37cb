/*
 * Shows and edits the user's profile: name, photo, gender, weight, height with a metric/imperial
 * switch, birth date and a Facebook link. readData loads the stored values from the database
 * adapter into property events and ValueObjects, then fills each row; the rows' drop-downs (button
 * switchers, wheel rulers, a date ruler) write changes back into those objects.
 * toggleControlsEnabled switches between view and edit mode. editableSave turns the edited state
 * into events and writes them on a background thread, while onEditableCancel discards edits by
 * reading again. A new photo comes from a camera or gallery intent, returns through
 * onActivityResult and passes through a crop popup, and these steps share a temp file whose name
 * is built from mDateStamp.
 */
package com.cynevia.darioandroid.fragments.settings.profile;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appsee.Appsee;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.DoubleValueObject;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.community.facebook.DarioFacebookUser;
import com.cynevia.darioandroid.community.facebook.FacebookController;
import com.cynevia.darioandroid.custom.ButtonSwitcher;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.WheelViewAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.HorizontalWheel.VerticalDateRulerView;
import com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.ValueObjectRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.ValueViewRow;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.base.EditableTabFragment;
import com.cynevia.darioandroid.fragments.settings.profile.name.ChooseNameView;
import com.cynevia.darioandroid.fragments.settings.profile.photo.ChoosePhotoView;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.facebook.DarioNotificationFacebookUserLoaded;
import com.cynevia.darioandroid.popups.CropImagePopup;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.ImageUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rows registered with setValueObjectChangeListener(this) call onValueObjectWasChange when their
 * value changes, and that call is forwarded to the handleAllSettingsWasSetSituation hook.
 */
public class PersonalProfileFragment extends EditableTabFragment implements ValueViewRow.IValueObjectWasChanged {
	protected ChooseNameView mChooseNameView;
	protected ChoosePhotoView mChoosePhotoView;

	private TextRowWithDropDown mGenderRow;
	protected ValueObjectRowWithDropDown mWeightRow;
	protected ValueObjectRowWithDropDown mHeightRow;
	protected ValueObjectRowWithDropDown mBirthRow;
	private View mHeightRowSeparator;

	protected View mRootView;

	private ButtonSwitcher mHeightButtonSwitcher;
	private SwitchRulersView mHeightRulers;

	private DarioFacebookUser darioFacebookUser;
	/**
	 * Property events loaded by readData, one per key in getPropertyKeysArray. The UI edits their
	 * values in place, or editableSave replaces them, and only events holding a non-null value are
	 * written back.
	 */
	private DarioEventStaticDataChange unitProperty;
	private DarioEventStaticDataChange heightProperty;
	private DarioEventStaticDataChange weightProperty;
	private DarioEventStaticDataChange genderProperty;
	private DarioEventStaticDataChange birthDateProperty;

	private DarioEventStaticDataChange firstNameProperty;
	private DarioEventStaticDataChange lastNameProperty;

	private FacebookController facebookController;
	/**
	 * Values shown by the weight, height and birth rows. The weight and height objects are rebuilt
	 * by updateValuesObjects whenever the unit changes, and each rebuild carries over the current
	 * system-unit value.
	 */
	private ValueObject mWeightValueObject;
	private ValueObject mHeightValueObject;
	private ValueObject mBirthDateValueObject;
	private TextView mGenderEmptyRow;
	private TextView mHeightEmptyRow;
	private TextView mWeightEmptyRow;
	private TextView mBirthEmptyRow;

	/**
	 * True when the stored value was null. In that state the row shows its placeholder cell
	 * instead of a value, and nothing is saved for that row.
	 */
	private boolean mIsHeightEmpty;
	private boolean mIsWeightEmpty;
	private boolean mIsBirthEmpty;
	private View mFacebookButton;
	private TextView mFacebookTextView;
	private View mFacebookIcon;
	private ImageView mFacebookDeleteImage;
	private ButtonSwitcher mGenderButtonSwitcher;
	/**
	 * Tracks whether the Facebook row is in the linked state, so toggleControlsEnabled knows
	 * whether to show the unlink image.
	 */
	private boolean mIsFacebookUserSet;

	/**
	 * Set false by onPause and back to true by onResume or onDestroyView. As a result, the first
	 * resume after a pause skips readData and keeps any unsaved edits, and the same flag decides
	 * whether updateFragmentState resets edit mode.
	 */
	private boolean mShouldResetData = true;

	/**
	 * Request codes for startActivityForResult. They only need to differ from each other so that
	 * onActivityResult can tell the results apart.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 23;
	private static final int REQUEST_IMAGE_CROP = 3;
	private static final int REQUEST_IMAGE_GALLERY = 13;

	/**
	 * Set when the user picks, crops or removes a photo. saveProfileImage only writes the bitmap
	 * while it is true, and onEditableCancel clears it.
	 */
	private boolean mNeedToSaveProfileImage;

	public static final String TAG = PersonalProfileFragment.class.getSimpleName();
	/**
	 * Error text that onError ignores, so a login the user closed does not raise an alert.
	 */
	private static final String IGNORE_FACEBOOK_ERROR_MESSAGE = "CLOSED_LOGIN_FAILED";
	/**
	 * Timestamp written just before each camera or gallery intent. getTempFile and getCropTempFile
	 * build their file names from it, so one capture and its crop share the same suffix.
	 */
	private volatile String mDateStamp;

	/**
	 * False when the side menu was open as the view was created. Row-height fixes are then queued
	 * and run only when the panel closes.
	 */
	protected boolean mIsMenuClosed;
	/**
	 * Non-null only while the menu is open. It collects layout tasks, which onPanelClosed runs
	 * once before dropping the handler.
	 */
	private BaseFragmentWithDelayedTasks.DelayedTasksHandler mDelayedTasksHandler;

	/**
	 * Sets the header title and keeps right-side sliding off whenever the fragment state
	 * refreshes.
	 */
	@Override
	protected void updateFragmentState() {
		super.updateFragmentState();
		mContainerActivity.mHeader.setTitle(getStringByKey("DarioMenuItemTitlePersonalProfile"));
		mContainerActivity.setRightSlidingAllowed(false);
	}

	private boolean isUserConnectedToFacebook() {
		return facebookController.isLoggedIn();
	}

	public PersonalProfileFragment() {

	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads whether the side panel is open before init runs, because the configure methods
		// decide from mIsMenuClosed whether to post their layout tasks now or queue them.
		facebookController = FacebookController.getInstance();
		TabDarioActivity activity = (TabDarioActivity) getActivity();
		if (activity.getBaseLayout() != null) {
			activity.getBaseLayout().setSlideAllowed(true);
			mIsMenuClosed = !activity.getBaseLayout().isOpen();
		} else {
			mIsMenuClosed = true;
		}

		mRootView = inflater.inflate(R.layout.personal_profile_layout3version, null);
		init();
		// Registered after init so that the observer's null checks find the Facebook views in
		// place; onDestroyView removes it again by owner.
		Dario.getNotificationManager().registerObserver(mFacebookUserLoadedObserver);

		return mRootView;
	}

	/**
	 * Initializes the views
	 */
	protected void init() {
		// This must come before the configure calls, because when the menu is open they add
		// runnables to mDelayedTasksHandler.
		if (!mIsMenuClosed) {
			initDelayedUpdateHandler();
		}
		configureNameView();
		configurePhotoView();
		configureGenderRow();
		configureWeightRow();
		configureHeightRow();
		configureBirthRow();
		configureFacebook();

		// Marks the views that show personal data as sensitive to the Appsee recording library.
		Appsee.markViewAsSensitive(mChooseNameView);
		Appsee.markViewAsSensitive(mBirthRow);
		Appsee.markViewAsSensitive(mFacebookTextView);
	}

	// run the delayed tasks once the side menu panel closes
	protected void initDelayedUpdateHandler() {
		mDelayedTasksHandler = new BaseFragmentWithDelayedTasks.DelayedTasksHandler();
		// Replaces the activity's panel listener. Only the close event matters here.
		mContainerActivity.setOnPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelOpened(View panel) {

			}

			@Override
			public void onPanelClosed(View panel) {
				// Unregisters itself on the first close, so the queued tasks run at most once.
				mContainerActivity.setOnPanelSlideListener(null);
				if (!mIsMenuClosed) {
					mIsMenuClosed = true;
					mDelayedTasksHandler.run();
				}
				mDelayedTasksHandler = null;
			}
		});
	}

	@Override
	public void onResume() {
		// On the read branch, readData fills the fields and rows before super.onResume runs. On
		// the other branch the saved edits are kept, and the flag is re-armed so the next resume
		// reads again.
		if (shouldReadDataOnResume()) {
			readData(false);
			super.onResume();
		} else {
			super.onResume();
			mShouldResetData = true;
		}

		// Login state can change while the fragment is paused, so the Facebook row is refreshed on
		// every resume.
		if (isUserConnectedToFacebook()) {
			setUserFacebook();
		} else {
			setEmptyFacebook();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the pause so that the next onResume keeps the current edits instead of reloading
		// them.
		mShouldResetData = false;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view always needs a fresh read. Removing the observer here stops notifications
		// from reaching views that have been torn down.
		mShouldResetData = true;
		Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationFacebookUserLoaded.class);
	}

	protected boolean shouldReadDataOnResume() {
		return mShouldResetData;
	}

	/**
	 * Name and Photo part start
	 */
	protected void configureNameView() {
		mChooseNameView = (ChooseNameView) mRootView.findViewById(R.id.choose_name_view);
		mChooseNameView.setMode(EditProfileView.Mode.DEFAULT);
		mChooseNameView.setHints(getStringByKey("PPFirstNameTextFieldLabel"), getStringByKey("PPLastNameTextFieldLabel"));
	}

	private void fillNameView() {
		// A missing property or a null value shows as an empty name, through getPropertyString.
		mChooseNameView.setName(getPropertyString(firstNameProperty, ""), getPropertyString(lastNameProperty, ""));
	}

	/**
	 * Returns defaultValue when the property event is null or holds null; otherwise returns the
	 * value's toString.
	 */
	private String getPropertyString(DarioEventStaticDataChange property, String defaultValue) {
		if (property == null) return defaultValue;
		Object value = property.getValue();
		if (value == null) return defaultValue;
		return value.toString();
	}

	private void configurePhotoView() {
		mChoosePhotoView = (ChoosePhotoView) mRootView.findViewById(R.id.choose_photo_view);
		mChoosePhotoView.setMode(EditProfileView.Mode.DEFAULT);
		mChoosePhotoView.setUploadPhotoText(getStringByKey("PPUploadPhotoTitle"));
		// Upload is offered while no photo is set and update once one is. The flag passed on
		// decides whether the popup adds a remove entry.
		mChoosePhotoView.setOnUploadPhotoClickListener(v -> showChosePhotoPopupCheckPermission(false));
		mChoosePhotoView.setOnUpdatePhotoClickListener(v -> showChosePhotoPopupCheckPermission(true));
	}

	private void showChosePhotoPopupCheckPermission(boolean isPhotoSet) {
		// Asks for storage and camera permissions together, and opens the popup only if they are
		// granted.
		mContainerActivity.performTaskOnPermissionsGranted(isTakePermissionGranted -> {
			if (isTakePermissionGranted) showChoosePhotoPopup(isPhotoSet);
		}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	private void showChoosePhotoPopup(boolean isPhotoSet) {
		// The item index maps to an action: 0 takes a picture, 1 picks from the gallery, and 2
		// removes the photo. Item 2 is present only when isPhotoSet is true, so the list has three
		// entries, otherwise two.
		mContainerActivity.getPopupsController().showListPopup(
				getStringByKey("PPUploadPhotoTitle"),
				getStringByKey("PPUploadPhotoClose"),
				new ArrayList<String>(isPhotoSet ? 3 : 2) {
					{
						add(getStringByKey("PPUploadPhotoTake"));
						add(getStringByKey("PPUploadPhotoSelect"));
						if (isPhotoSet) {
							add(getStringByKey("PPRemovePhoto"));
						}
					}
				},
				which -> {
					// Set for every choice, so a later save writes the bitmap held by
					// mChoosePhotoView, including null after a removal.
					mNeedToSaveProfileImage = true;
					mContainerActivity.getPopupsController().dismissListPopup();
					if (which == 0) {
						mContainerActivity.performTaskOnPermissionsGranted(isTakePermissionGranted -> {
							if (isTakePermissionGranted) dispatchTakePictureIntent();
						}, Manifest.permission.CAMERA);
					} else if (which == 1) {
						dispatchGetGalleryImageIntent();
					} else if (which == 2) {
						mChoosePhotoView.setPhotoBitmap(null);
						handleAllSettingsWasSetSituation();
					}
				});
	}

	private void dispatchTakePictureIntent() {
		try {
			// Deletes the file for the current stamp before a new stamp is made, so the previous
			// temp image does not remain under the same name.
			if (getTempFile(mApp).exists()) getTempFile(mApp).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy-h-mm-ss");
		// A new stamp gives this capture its own file name, which getTempFile uses from here on.
		mDateStamp = formatter.format(date);

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(mApp)));
		takePictureIntent.putExtra("return-data", false);

		// The absolute path is stored in preferences, and onActivityResult reads it back from
		// there rather than rebuilding it from mDateStamp.
		saveTempFilePath(getTempFile(mApp).getAbsolutePath());

		// Condition below is needed for devices that don't have camera app
		if (takePictureIntent.resolveActivity(mContainerActivity.getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		}
	}

	private void saveTempFilePath(String path) {
		PreferencesUtils.setSharedPreference(mContainerActivity, PREF_KEY_IMAGE_TEMP_FILE, path);
	}

	/**
	 * Preferences key under which both dispatch methods store the temp image path.
	 */
	private final String PREF_KEY_IMAGE_TEMP_FILE = "preferences_temp_image_key";

	private void dispatchGetGalleryImageIntent() {
		try {
			if (getTempFile(mApp).exists()) getTempFile(mApp).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy-h-mm-ss");
		mDateStamp = formatter.format(date);

		// Create an Intent which accesses the Gallery
		Intent dispatchGetGalleryImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		dispatchGetGalleryImageIntent.setType("image/*");
		dispatchGetGalleryImageIntent.putExtra("return-data", false);
		// Also passes the temp file as output. If the picker does not write it, onActivityResult
		// falls back to the Uri returned in the result intent.
		dispatchGetGalleryImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(mApp)));

		saveTempFilePath(getTempFile(mApp).getAbsolutePath());
		startActivityForResult(dispatchGetGalleryImageIntent, REQUEST_IMAGE_GALLERY);
	}

	/**
	 * Name and Photo part end
	 */

	private void configureGenderRow() {

		mGenderRow = (TextRowWithDropDown) mRootView.findViewById(R.id.gender_cell);
		mGenderRow.setStateTextColors(getRowTextColorEnabled(), getRowTextColorDisabled());
		mGenderEmptyRow = (TextView) mRootView.findViewById(R.id.gender_empty_value_cell);

		// Sizes the placeholder cell from the row's measured height, which is only known after
		// layout. That is why it runs posted, or deferred until the menu panel closes.
		Runnable updateHeightListener = new Runnable() {
			@Override
			public void run() {
				mGenderEmptyRow.getLayoutParams().height = mGenderRow.getHeight() - 3;
				mGenderEmptyRow.requestLayout();
			}
		};
		if (mIsMenuClosed) {
			mGenderEmptyRow.post(updateHeightListener);
		} else {
			mDelayedTasksHandler.add(updateHeightListener);
		}

		// Opening this drop-down closes the height and birth drop-downs, so only one row's
		// drop-down is open at a time.
		mGenderRow.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
			@Override
			public void handleDropDownShownAction() {
				mHeightRow.hideDropDown();
				mBirthRow.hideDropDown();
				mGenderRow.hideSeparator();
			}
		});
		mGenderRow.setDropDownHideListener(new TextRowWithDropDown.IDropDownHideListener() {
			@Override
			public void handleDropDownHideAction() {
				mGenderRow.showSeparator();
			}
		});

		mGenderButtonSwitcher = new ButtonSwitcher(mContainerActivity);
		mGenderButtonSwitcher.setControlsText(
				mRes.getString("PPMaleGenderRadioGroupLabel"),
				mRes.getString("PPFemaleGenderRadioGroupLabel"));

		// Each button writes the stored gender string, updates the row label and icon, and hides
		// the placeholder cell. The change stays local until editableSave.
		mGenderButtonSwitcher.setControlsListeners(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mGenderEmptyRow.setVisibility(View.GONE);
						mGenderRow.setValue(mRes.getString("PPMaleGenderRadioGroupLabel"));
						genderProperty.setValue("male");
						mGenderButtonSwitcher.setLeftControlChecked(true);
						mGenderRow.setImageResource(R.drawable.male);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mGenderEmptyRow.setVisibility(View.GONE);
						mGenderRow.setValue(mRes.getString("PPFemaleGenderRadioGroupLabel"));
						genderProperty.setValue("female");
						mGenderButtonSwitcher.setRightControlChecked(true);
						mGenderRow.setImageResource(R.drawable.female);
					}
				});

		mGenderRow.addViewToDropDownContainer(mGenderButtonSwitcher);

		// The female icon is the default until fillGenderRow applies the stored value.
		mGenderRow.setImageResource(R.drawable.female);
	}

	/**
	 * Only the exact string "male" selects the left button. Any other non-null value shows as
	 * female, and null shows the placeholder cell.
	 */
	private void fillGenderRow() {
		String gender = getGender();
		if (gender != null) {
			if ("male".equals(gender)) {
				mGenderButtonSwitcher.setLeftControlChecked(true);
				mGenderRow.setImageResource(R.drawable.male);
				mGenderRow.setValue(getStringByKey("PPMaleGenderRadioGroupLabel"));
			} else {
				mGenderButtonSwitcher.setRightControlChecked(true);
				mGenderRow.setImageResource(R.drawable.female);
				mGenderRow.setValue(getStringByKey("PPFemaleGenderRadioGroupLabel"));
			}
		} else {
			mGenderEmptyRow.setVisibility(View.VISIBLE);
		}


	}

	private void configureWeightRow() {

		mWeightRow = (ValueObjectRowWithDropDown) mRootView.findViewById(R.id.weight_cell);
		mWeightRow.setStateTextColors(getRowTextColorEnabled(), getRowTextColorDisabled());
		mWeightRow.setImageResource(R.drawable.weight);
		mWeightEmptyRow = (TextView) mRootView.findViewById(R.id.weight_empty_value_cell);

		Runnable updateHeightListener = new Runnable() {
			@Override
			public void run() {
				mWeightEmptyRow.getLayoutParams().height = mWeightRow.getHeight() - 3;
				mWeightEmptyRow.requestLayout();
			}
		};
		if (mIsMenuClosed) {
			mWeightEmptyRow.post(updateHeightListener);
		} else {
			mDelayedTasksHandler.add(updateHeightListener);
		}

		mWeightRow.setValueObjectChangeListener(this);
		// The weight row starts disabled, and toggleControlsEnabled does not change it.
		mWeightRow.setEnabled(false);
	}

	private void fillWeightRow() {
		// This guard returns without effect if readData runs before configureWeightRow has found
		// the views.
		if (mWeightRow == null || mWeightEmptyRow == null) return;

		mWeightRow.setValue(mWeightValueObject);
		if (mIsWeightEmpty) {
			mWeightEmptyRow.setVisibility(View.VISIBLE);
		}
	}

	private void fillHeightRow() {
		mHeightRow.setValue(mHeightValueObject);
		// For an empty height, the value view is hidden behind the placeholder until the user
		// moves a ruler.
		if (mIsHeightEmpty) {
			mHeightEmptyRow.setVisibility(View.VISIBLE);
			mHeightRow.showValueObjectView(false);
		}
	}

	private void showMetricHeightRuler() {
		if (mIsHeightEmpty) {
			// When no height is stored, the ruler starts at 160 in the current user units.
			// mIsHeightEmpty stays true until the wheel listener clears it.
			mHeightValueObject.setValueInUserUnits(160.0f);
		}
		// Each adapter is created only once, from the value object at that moment. Later calls
		// just move the existing ruler.
		if (mHeightRulers.isLeftAdapterEmpty()) {
			mHeightRulers.setAdapterLeft(ProfileWheelAdaptersFactory.getHeightMetricAdapter(mContainerActivity, mHeightValueObject));
		}

		mHeightRulers.showLeftRule(mHeightValueObject);
	}

	private void showImperialHeightRuler() {
		if (mIsHeightEmpty) {
			mHeightValueObject.setValueInUserUnits(160.0f);
		}
		if (mHeightRulers.isRightAdapterEmpty()) {
			mHeightRulers.setAdapterRight(ProfileWheelAdaptersFactory.getHeightImperialAdapter(mContainerActivity, mHeightValueObject));
		}
		mHeightRulers.showRightRule(mHeightValueObject);
	}

	private void setSwitchersStates() {
		// The left (SI) button is checked exactly when the unit property holds "metric"; any other
		// value checks imperial.
		mHeightButtonSwitcher.setLeftControlChecked("metric".equals(unitProperty.getValue()));
	}

	private void configureHeightRow() {
		mHeightRow = (ValueObjectRowWithDropDown) mRootView.findViewById(R.id.height_cell);
		mHeightRowSeparator = mRootView.findViewById(R.id.height_cell_separator);
		mHeightRow.setStateTextColors(getRowTextColorEnabled(), getRowTextColorDisabled());
		mHeightRow.setImageResource(R.drawable.hight);
		mHeightRow.hideSeparator();

		mHeightEmptyRow = (TextView) mRootView.findViewById(R.id.height_empty_value_cell);

		Runnable updateHeightListener = new Runnable() {
			@Override
			public void run() {
				mHeightEmptyRow.getLayoutParams().height = mHeightRow.getHeight() - 3;
				mHeightEmptyRow.requestLayout();
			}
		};
		if (mIsMenuClosed) {
			mHeightRow.post(updateHeightListener);
		} else {
			mDelayedTasksHandler.add(updateHeightListener);
		}

		mHeightRow.setValueObjectChangeListener(this);

		mHeightRulers = new SwitchRulersView(mContainerActivity);
		mHeightRulers.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Both rulers share this listener, so changes from the hidden one are ignored.
				if (wheel.getVisibility() == View.GONE) return;
				WheelViewAdapter adapter = wheel.getViewAdapter();
				if (adapter != null) {
					if (adapter instanceof FloatRuleAdapter) {

						// Clamps a DoubleValueObject reading to its min and max after converting
						// them with the coefficient. Example: with a min of 0.5, a max of 2.5 and
						// a coefficient of 100, a ruler reading of 270 is set to 250 before it
						// reaches the row.
						if (mHeightValueObject.getClass() == DoubleValueObject.class) {
							float coefficient = ((DoubleValueObject) mHeightValueObject).getMainValueObject().getConvertionCoefficient().floatValue();
							float min = ((DoubleValueObject) mHeightValueObject).getMinDoubleValue() * coefficient;
							float max = ((DoubleValueObject) mHeightValueObject).getMaxDoubleValue() * coefficient;
							float value = ((FloatRuleAdapter) adapter).convertIndexToValue(newValue);
							if (value < min) value = min;
							else if (value > max) value = max;

							mHeightRow.updateValueObjectFromText(String.valueOf(value));
						} else {
							mHeightRow.updateValueObjectFromText(String.valueOf(((FloatRuleAdapter) adapter).convertIndexToValue(newValue)));
						}

						// On the first movement of an empty height, the placeholder is cleared and
						// the value objects are rebuilt through unitPropertyWasChanged, so later
						// saves include the height.
						if (mIsHeightEmpty) {
							if (mHeightEmptyRow.getVisibility() == View.VISIBLE) {
								mIsHeightEmpty = false;
								mHeightEmptyRow.setVisibility(View.GONE);
								mHeightRow.showValueObjectView(true);
								unitPropertyWasChanged();
							}
						}

					}
				}

			}
		});

		mHeightButtonSwitcher = new ButtonSwitcher(mContainerActivity);
		mHeightButtonSwitcher.setControlsText(
				mRes.getString("PPUnitsSiGroupEntryTitleLabel"),
				mRes.getString("PPUnitsImperialGroupEntryTitleLabel"));
		// Switching the unit rewrites unitProperty, rebuilds both value objects in the new units,
		// and then shows the matching ruler.
		mHeightButtonSwitcher.setControlsListeners(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unitProperty.setValue("metric");
						unitPropertyWasChanged();
						showMetricHeightRuler();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unitProperty.setValue("imperial");
						unitPropertyWasChanged();
						showImperialHeightRuler();
					}
				});

		mHeightRow.addViewToDropDownContainer(mHeightRulers);
		mHeightRow.addViewToDropDownContainer(mHeightButtonSwitcher);

		mHeightRow.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
			@Override
			public void handleDropDownShownAction() {
				mGenderRow.hideDropDown();
				mBirthRow.hideDropDown();

				mHeightRowSeparator.setVisibility(View.GONE);
				// The ruler shown follows the switcher state, which setSwitchersStates keeps in
				// step with unitProperty.
				if (mHeightButtonSwitcher.isLeftControlChecked()) {
					showMetricHeightRuler();
				} else {
					showImperialHeightRuler();
				}

			}
		});
		mHeightRow.setDropDownHideListener(new TextRowWithDropDown.IDropDownHideListener() {
			@Override
			public void handleDropDownHideAction() {
				mHeightRowSeparator.setVisibility(View.VISIBLE);
			}
		});
	}

	private void configureBirthRow() {
		mBirthRow = (ValueObjectRowWithDropDown) mRootView.findViewById(R.id.birth_cell);
		mBirthRow.setStateTextColors(getRowTextColorEnabled(), getRowTextColorDisabled());
		mBirthRow.hideSeparator();

		mBirthEmptyRow = (TextView) mRootView.findViewById(R.id.birth_empty_value_cell);

		Runnable updateHeightListener = new Runnable() {
			@Override
			public void run() {
				mBirthEmptyRow.getLayoutParams().height = mBirthRow.getHeight() - 3;
				mBirthEmptyRow.requestLayout();
			}
		};
		if (mIsMenuClosed) {
			mBirthRow.post(updateHeightListener);
		} else {
			mDelayedTasksHandler.add(updateHeightListener);
		}

		mBirthRow.setValueObjectChangeListener(this);
		mBirthRow.setImageResource(R.drawable.date_of_birth);
		final VerticalDateRulerView verticalDateRulerView = new VerticalDateRulerView(mContainerActivity);
		// The date ruler is kept in the row's tag so that fillBirthDateRow can reach it and set
		// its position.
		mBirthRow.setTag(verticalDateRulerView);
		// One GMT calendar is reused for every ruler change. Only year, month and day are set each
		// time.
		final Calendar formatCalendar = PeriodUtils.getGmtCalendar();
		verticalDateRulerView.setDateChangedListener(new VerticalDateRulerView.IDateChangedListener() {
			@Override
			public void handleChangeDateEvent(int day, int month, int year) {
				formatCalendar.set(year, month, day);
				// The row receives the date as milliseconds, for example 86,400,000 for one day.
				// saveBirthDateData later turns this into seconds.
				String timestampString = formatCalendar.getTimeInMillis() + "";
				mBirthRow.updateValueObjectFromText(timestampString);
				if (mIsBirthEmpty) {
					if (mBirthEmptyRow.getVisibility() == View.VISIBLE) {
						mIsBirthEmpty = false;
						mBirthEmptyRow.setVisibility(View.GONE);
						mBirthRow.showValueObjectView(true);
					}
				}
			}
		});
		mBirthRow.addViewToDropDownContainer(verticalDateRulerView);

		mBirthRow.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
			@Override
			public void handleDropDownShownAction() {
				mGenderRow.hideDropDown();
				mHeightRow.hideDropDown();
			}
		});

		// When the birth drop-down finishes expanding, the root view (which must be a ScrollView)
		// scrolls to the bottom so the ruler stays in view.
		mBirthRow.setLayoutTransitionListener(new LayoutTransition.TransitionListener() {
			@Override
			public void startTransition(LayoutTransition transition, final ViewGroup container, View view, int transitionType) {

			}

			@Override
			public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
				((ScrollView) mRootView).smoothScrollTo(0, mRootView.getBottom());
			}
		});
	}

	private void fillBirthDateRow() {
		if (mIsBirthEmpty) {
			mBirthEmptyRow.setVisibility(View.VISIBLE);
			mBirthRow.showValueObjectView(false);
		} else {
			mBirthRow.showValueObjectView(true);
		}
		mBirthRow.setValue(mBirthDateValueObject);

		VerticalDateRulerView verticalDateRulerView = (VerticalDateRulerView) mBirthRow.getTag();

		// Positions the ruler at the stored date, or at the current time when the value object
		// returns null.
		Number value = mBirthDateValueObject.getValueInSystemUnits();
		if (value != null) {
			verticalDateRulerView.setValue(value.longValue());
		} else {
			verticalDateRulerView.setValue(System.currentTimeMillis());
		}
	}

	private void updateValuesObjects() {
		// The object's existing SI value is preferred over the stored property, so a unit switch
		// keeps what the user has entered. The stored property is used only when no object exists
		// yet.
		mWeightValueObject = ValueFactory.newObjectForWeightWithInitialSIValue(mRes, unitProperty,
				mWeightValueObject == null ? (Number) weightProperty.getValue() : mWeightValueObject.getValueInSystemUnits());
		mWeightValueObject.setShouldValidateMinMaxRanges(false);
		DarioFormatter weightFormatter = mWeightValueObject.getNumberFormatterForUserUnits();
		// Widens the weight formatter range to whole numbers. For example, a min of 2.3 and a max
		// of 150.6 become 2 and 151.
		weightFormatter.setMinimum((float) Math.floor(weightFormatter.getMinimum()));
		weightFormatter.setMaximum((float) Math.ceil(weightFormatter.getMaximum()));

		mHeightValueObject = ValueFactory.newObjectForLengthsWithInitialSIValue(mRes, unitProperty,
				mHeightValueObject == null ? (Number) heightProperty.getValue() : mHeightValueObject.getValueInSystemUnits());
		mHeightValueObject.setShouldValidateMinMaxRanges(false);
		// Runs after the objects are rebuilt, because it reads the new height object and its
		// formatter.
		checkValueObjectsSwitch();
		mWeightRow.setValue(mWeightValueObject);
		mHeightRow.setValue(mHeightValueObject);
	}

	private void checkValueObjectsSwitch() {
		checkHeightValueObjectsSwitch();
	}

	private void checkHeightValueObjectsSwitch() {
		// Returns early for an empty height and for metric. For an imperial height whose converted
		// value lies outside the formatter range, it posts a ruler scroll to the nearest end and
		// refreshes the row. Example: with a coefficient of 0.5 and a maximum of 100, a system
		// value of 240 gives 120, so the ruler scrolls to its maximum.
		if (mIsHeightEmpty) return;

		boolean imperial = !mHeightButtonSwitcher.isLeftControlChecked();
		if (imperial) {
			DarioFormatter formatter = mHeightValueObject.getNumberFormatterForUserUnits();
			if (formatter != null) {
				Number coeffient = mHeightValueObject.getConvertionCoefficient();
				if (coeffient == null) return;
				float coefficient = coeffient.floatValue();
				Number systemValue = mHeightValueObject.getValueInSystemUnits();
				if (systemValue == null) return;
				float userValue = systemValue.floatValue() * coefficient;
				if (userValue > formatter.getMaximum()) {
					mHeightRulers.post(new Runnable() {
						@Override
						public void run() {
							mHeightRulers.scrollToMaxValue();
							mHeightRow.setValue(mHeightValueObject);
						}
					});
				} else if (userValue < formatter.getMinimum()) {
					mHeightRulers.post(new Runnable() {
						@Override
						public void run() {
							mHeightRulers.scrollToMinValue();
							mHeightRow.setValue(mHeightValueObject);
						}
					});
				}
			}
		}
	}

	/**
	 * Rebuilds the value objects for the current unit first, then syncs the switcher with
	 * unitProperty.
	 */
	private void unitPropertyWasChanged() {
		updateValuesObjects();
		setSwitchersStates();
	}

	private void configureFacebook() {
		mFacebookButton = mRootView.findViewById(R.id.facebook_button);
		mFacebookTextView = (TextView) mFacebookButton.findViewById(R.id.facebook_name);
		mFacebookIcon = mFacebookButton.findViewById(R.id.facebook_image);
		mFacebookDeleteImage = (ImageView) mRootView.findViewById(R.id.facebook_delete_image);
		if (isUserConnectedToFacebook()) {
			setUserFacebook();
		} else {
			setEmptyFacebook();
		}
	}

	/**
	 * This is the unlinked state: the button shows the connect label and starts a login when
	 * tapped, and the unlink image is hidden.
	 */
	private void setEmptyFacebook() {
		mIsFacebookUserSet = false;
		TextView text = (TextView) mFacebookButton.findViewById(R.id.facebook_name);
		text.setText(mRes.getString("PPControllerFacebook"));
		mFacebookDeleteImage.setVisibility(View.GONE);
		mFacebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FacebookController.getInstance().login(PersonalProfileFragment.this, new FacebookController.FacebookLoadingListener() {
					@Override
					public void onLoginCanceled() {
						DarioUtils.log("facebook login canceled");
					}

					@Override
					public void onError(FacebookRequestError error) {
						// Errors whose message equals IGNORE_FACEBOOK_ERROR_MESSAGE, compared
						// ignoring case, are dropped without an alert.
						if (!IGNORE_FACEBOOK_ERROR_MESSAGE.equalsIgnoreCase(error.getErrorMessage())) {
							handleFacebookError(error.getErrorMessage());
						}
					}

					@Override
					public void onUserLoaded(DarioFacebookUser user) {
						setUserFacebook();

						// The unlink image is shown only while the button is enabled, meaning edit
						// mode.
						if (mFacebookButton.isEnabled()) {
							mFacebookDeleteImage.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(FacebookException error) {
						handleFacebookError(error.getMessage());
					}

					private void handleFacebookError(String errorMsg) {
						mContainerActivity.showAlert(
								1,
								mRes.getString("PPControllerFacebook") + mRes.getString("SWFAlertViewTitle"),
								errorMsg);
					}
				});
			}
		});
	}

	/**
	 * Notifications can arrive on any thread, so the update is moved onto the UI thread. It is
	 * applied only once all four Facebook views have been found.
	 */
	private DarioNotificationObserver mFacebookUserLoadedObserver = new DarioNotificationObserver(this, DarioNotificationFacebookUserLoaded.class) {
		@Override
		public void onNotify(DarioNotification notification) {
			mContainerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mFacebookDeleteImage != null && mFacebookIcon != null && mFacebookTextView != null && mFacebookButton != null) {
						if (isUserConnectedToFacebook()) {
							setUserFacebook();
						} else {
							setEmptyFacebook();
						}
					}
				}
			});
		}
	};

	private void setUserFacebook() {
		mIsFacebookUserSet = true;
		darioFacebookUser = facebookController.getDarioFacebookUser();
		// The user object may still be null here. toggleControlsEnabled sets the name again once
		// it is available.
		mFacebookTextView.setText(darioFacebookUser != null ? darioFacebookUser.getFirstName() : "");
		mFacebookButton.setOnClickListener(null);
		// Tapping the unlink image only returns this row to the unlinked state; the Facebook row
		// is the only thing it changes here.
		mFacebookDeleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmptyFacebook();
			}
		});
	}

	@Override
	public void onActivityResult(final int requests, final int response, final Intent data) {
		super.onActivityResult(requests, response, data);

		// A cancelled result of any kind is ignored, which leaves the existing photo and Facebook
		// state as they were.
		if (response == Activity.RESULT_CANCELED) return;

		if (requests == REQUEST_IMAGE_CAPTURE || requests == REQUEST_IMAGE_GALLERY) {

			try {
				// Removes an old crop output before the new crop starts, since both share the
				// stamp-based naming.
				File cropTempFile = getCropTempFile(mApp);
				if (cropTempFile.exists()) {
					cropTempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			String resFile = PreferencesUtils.getSharedPreferences(mContainerActivity, PREF_KEY_IMAGE_TEMP_FILE);
			File temp = new File(resFile);

			Uri fileUri = Uri.fromFile(temp);

			// If no file was written at the stored path but the result carries a Uri, that Uri is
			// cropped instead, which covers pickers that ignore EXTRA_OUTPUT.
			if (!temp.exists() && data != null && data.getData() != null) {
				fileUri = data.getData();
			}

			// The result can arrive while the views are not bound. In that case init rebuilds them
			// so the crop popup has a target.
			if (mChoosePhotoView == null) {
				Log.e("Dario", "mChoosePhotoView=0");
				init();
			}
			if (mChoosePhotoView != null) {

				final String realPath = ImageUtils.getRealPathFromURI(fileUri, getActivity());

				final int realWidth = mChoosePhotoView.getRealWidth();
				final int realHeight = mChoosePhotoView.getRealHeight();

				mNeedToSaveProfileImage = true;

				// Before the photo view has a measured size, the popup waits 500 ms and then uses
				// the view's current width and height.
				if (realWidth <= 0 || realHeight <= 0) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							showCropImagePopup(mChoosePhotoView.getWidth(), mChoosePhotoView.getHeight(), realPath);
						}
					}, 500L);
				} else showCropImagePopup(realWidth, realHeight, realPath);
			}

		} else if (requests == REQUEST_IMAGE_CROP) {
			// The crop result is read from the crop temp file, which is named from the same
			// mDateStamp.
			if (response == Activity.RESULT_OK) {
				mNeedToSaveProfileImage = true;
				mChoosePhotoView.setPhotoBitmap(BitmapFactory.decodeFile(getCropTempFile(mApp).getAbsolutePath()));
			}
		} else if (FacebookController.isFacebookRequestCode(requests)) {
			if (FacebookController.getInstance().isLoggedIn()) {
				setUserFacebook();
			} else {
				setEmptyFacebook();
			}
		}

	}

	//-----------------------------------------------Photo temp file---
	private void showCropImagePopup(final int realWidth, final int realHeight, String path) {
		mContainerActivity.getPopupsController().showCropImagePopup(
				realWidth,
				realHeight,
				path,
				new CropImagePopup.CropImageListener() {

					@Override
					public void imageCropped(Bitmap photo) {
						// Cropped photos wider than 768 px are scaled down keeping the aspect
						// ratio. For example, 1536 by 1024 gives a scale of 2.0 and becomes 768 by
						// 512. A null photo leaves the current one in place.
						if (photo != null) {
							if (photo.getWidth() > 768) {
								float scale = (photo.getWidth() / 768.0f);
								photo = Bitmap.createScaledBitmap(photo, (int) (photo.getWidth() / scale), (int) (photo.getHeight() / scale), true);
							}
							mChoosePhotoView.setPhotoBitmap(photo);
						}
					}
				});
	}

	private File getTempFile(Context context) {
		// The file sits in a directory named after the package under external storage, and the
		// directory is created on demand. The name changes with mDateStamp, so callers must set
		// the stamp first.
		final File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}
		Log.e("Dario", "gettempfile:" + mDateStamp);
		return new File(path, "image" + mDateStamp + ".tmp");
	}

	private File getCropTempFile(Context context) {
		// Built the same way as getTempFile, with a different prefix, so the captured image and
		// its crop never share a file.
		final File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}
		Log.e("Dario", "gettempfile:" + mDateStamp);
		return new File(path, "imagecrop" + mDateStamp + ".tmp");
	}

	//---------------------------------------------------------------
	protected void readData(boolean emptyFormatters) {
		try {
			// Fetches all seven keys in one call. Any exception, including a missing unit entry,
			// aborts the read and leaves the previous state and rows untouched.
			final HashMap<String, DarioEventStaticDataChange> staticDataMap = getDBAdapter().getStaticData(getPropertyKeysArray());
			unitProperty = staticDataMap.get("sunt");
			birthDateProperty = staticDataMap.get("idob");
			genderProperty = staticDataMap.get("sgnd");
			heightProperty = staticDataMap.get("fhgt");
			weightProperty = staticDataMap.get("fwgt");

			firstNameProperty = staticDataMap.get("sfnm");
			lastNameProperty = staticDataMap.get("slnm");

			// A null unit defaults to metric, so the value objects and the switcher always get a
			// unit.
			if (unitProperty.getValue() == null) unitProperty.setValue("metric");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The empty flags are taken from the raw stored values before any object is built. They
		// decide placeholder visibility and whether save writes the values.
		mIsHeightEmpty = heightProperty.getValue() == null;
		mIsWeightEmpty = weightProperty.getValue() == null;
		mIsBirthEmpty = birthDateProperty.getValue() == null;

		mWeightValueObject = ValueFactory.newObjectForWeightWithInitialSIValue(mRes, unitProperty, (Number) weightProperty.getValue());
		mWeightValueObject.setShouldValidateMinMaxRanges(false);
		mHeightValueObject = ValueFactory.newObjectForLengthsWithInitialSIValue(mRes, unitProperty, (Number) heightProperty.getValue());
		mHeightValueObject.setShouldValidateMinMaxRanges(false);
		// The birth date is stored in seconds and the value object holds milliseconds. For
		// example, 1,000 s becomes 1,000,000 ms, and a missing date becomes 0.
		Long value = 0l;
		if (birthDateProperty.getValue() != null) {
			value = (Long) birthDateProperty.getValue();
		}
		mBirthDateValueObject = ValueFactory.newObjectForProfileDateWithInitialSIValue(TimeUnit.SECONDS.toMillis(value));

		// The objects created just above already exist, so this keeps their SI values and applies
		// the unit and range adjustments.
		updateValuesObjects();
		setSwitchersStates();
		fillWeightRow();
		fillHeightRow();

		fillBirthDateRow();
		fillNameView();
		fillGenderRow();
		// The photo always comes from the profile image controller's cache, not from the database
		// properties.
		mChoosePhotoView.setPhotoBitmap(mContainerActivity.getProfileImageController().getCachedProfileImage());
	}

	/**
	 * Keys requested in readData. Each one is read into the matching property field there and
	 * written back by editableSave.
	 */
	private String[] getPropertyKeysArray() {
		return new String[]{
				"sunt",
				"idob",
				"sgnd",
				"fhgt",
				"fwgt",
				"sfnm",
				"slnm"
		};
	}

	/**
	 * Returns the stored gender as a string, or null when the property or its value is missing.
	 */
	private String getGender() {
		if (genderProperty != null) {
			Object value = genderProperty.getValue();
			if (value != null) return value.toString();
		}
		return null;
	}

	@Override
	public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
		// Only the four row labels are set here. The name hints and button texts are applied when
		// their views are configured.
		mGenderRow.setInfoLabelText(res.getString("PPGenderTitleLabel"));
		mWeightRow.setInfoLabelText(res.getString("PPWeightTextFieldLabel"));
		mHeightRow.setInfoLabelText(res.getString("PPHeightTextFieldLabel"));
		mBirthRow.setInfoLabelText(res.getString("PPControllerDateOfBirth"));
	}

	@Override
	public void toggleControlsEnabled(boolean enabled) {

		// Side-menu sliding is allowed only outside edit mode.
		if (mContainerActivity != null && mContainerActivity.getBaseLayout() != null) {
			mContainerActivity.getBaseLayout().setSlideAllowed(!enabled);
		}
		// All drop-downs close on every mode change before their rows are enabled or disabled.
		mGenderRow.hideDropDown();
		mHeightRow.hideDropDown();
		mBirthRow.hideDropDown();

		mGenderRow.setEnabled(enabled);
		mHeightRow.setEnabled(enabled);
		mBirthRow.setEnabled(enabled);


		mFacebookButton.setEnabled(enabled);
		mFacebookTextView.setEnabled(enabled);
		mFacebookIcon.setEnabled(enabled);

		// In edit mode with a linked account, the Facebook first and last names fill only those
		// name fields that are null or empty, so typed names are never overwritten.
		if (enabled && mIsFacebookUserSet) {
			mFacebookDeleteImage.setVisibility(View.VISIBLE);
			// the Facebook user may not be loaded yet
			if (darioFacebookUser != null) {
				mFacebookTextView.setText(darioFacebookUser.getFirstName());
				if (mChooseNameView.getFirstName() == null || mChooseNameView.getFirstName().isEmpty()) {
					String firstName = darioFacebookUser.getFirstName();
					if (firstName != null) {
						mChooseNameView.setFirstName(firstName);
					}
				}

				if (mChooseNameView.getLastName() == null || mChooseNameView.getLastName().isEmpty()) {
					String lastName = darioFacebookUser.getLastName();
					if (lastName != null) {
						mChooseNameView.setLastName(lastName);
					}
				}
			}
		} else {
			mFacebookDeleteImage.setVisibility(View.GONE);
		}

		mChooseNameView.setEditMode(enabled);
		mChoosePhotoView.setEditMode(enabled);

		updateEmptyRowText(mGenderEmptyRow, enabled);
		updateEmptyRowText(mHeightEmptyRow, enabled);
		updateEmptyRowText(mWeightEmptyRow, enabled);
		updateEmptyRowText(mBirthEmptyRow, enabled);

		mContainerActivity.setRightSlidingAllowed(false);

	}

	private void updateEmptyRowText(TextView textView, boolean isOpened) {
		// Empty-row placeholders use the same enabled and disabled colours as the rows.
		textView.setTextColor(isOpened ? getRowTextColorEnabled() : getRowTextColorDisabled());
	}

	@Override
	public void editableSave() {
		Log.e("Dario", "editableSave");
		// The image, height, birth date and name events are built on the calling thread before the
		// background write starts. Weight, gender and unit are already held in their property
		// events.
		saveProfileImage();
		saveHeightData();
		saveBirthDateData();
		saveNameData();
		(new Thread() {
			// Stores the changed properties in the background
			@Override
			public void run() {
				try {
					// Events are collected in a fixed order and written in one setStaticData call.
					// Exceptions are only printed, so a failed write leaves the UI as edited.
					List<DarioEventStaticDataChange> list = new LinkedList<DarioEventStaticDataChange>();
					appendEvent(list, unitProperty, "set");
					appendEvent(list, heightProperty, "set");
					appendEvent(list, weightProperty, "set");
					appendEvent(list, genderProperty, "set");
					appendEvent(list, birthDateProperty, "set");

					appendEvent(list, firstNameProperty, "set");
					appendEvent(list, lastNameProperty, "set");
					getDBAdapter().setStaticData(list.toArray(new DarioEventStaticDataChange[list.size()]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onEditableCancel() {
		// Discards any pending photo. readData then restores the stored values, and the cached
		// image is set again because readData returns before reaching its own photo step if the
		// fetch fails.
		mNeedToSaveProfileImage = false;
		readData(true);
		mChoosePhotoView.setPhotoBitmap(mContainerActivity.getProfileImageController().getCachedProfileImage());

		super.onEditableCancel();
	}

	private void saveProfileImage() {
		// Without a pending change the image controller is not touched. After a save the flag
		// resets, so the same bitmap is not saved twice.
		if (!mNeedToSaveProfileImage) {
			Log.e("Dario", "no need to save profimage");
			return;
		}
		Log.e("Dario", "saving profimage");
		mContainerActivity.getProfileImageController().setProfileImage(mChoosePhotoView.getPhotoBitmap());

		mNeedToSaveProfileImage = false;
	}

	protected void appendEvent(List<DarioEventStaticDataChange> targetList, DarioEventStaticDataChange event, String valueAction) {
		// Events that are null or hold a null value are skipped. For each added event, the
		// preference named by its property ID is set to valueAction.
		if (event != null && event.getValue() != null) {
			targetList.add(event);

			PreferencesUtils.setSharedPreference(mContainerActivity, event.getPropertyID(), valueAction);
		}
	}

	private void saveNameData() {
		// Creates a name event when readData found none, and otherwise updates the existing one in
		// place.
		if (firstNameProperty == null) {
			firstNameProperty = DarioEventFactory.getNewStaticDataChangeEvent("sfnm", mChooseNameView.getFirstName(), null, null);
		} else {
			firstNameProperty.setValue(mChooseNameView.getFirstName());
		}
		if (lastNameProperty == null) {
			lastNameProperty = DarioEventFactory.getNewStaticDataChangeEvent("slnm", mChooseNameView.getLastName(), null, null);
		} else {
			lastNameProperty.setValue(mChooseNameView.getLastName());
		}
	}

	private void saveHeightData() {
		ValueObject valueObject = mHeightRow.getValueObject();

		String heightInSystemUnits = null;
		// An empty height yields a null value, which appendEvent then skips. Otherwise the SI
		// value is stored as a float string, for example "1.75".
		if (!mIsHeightEmpty) {
			if (valueObject != null) {
				Number heightFloatValue = valueObject.getValueInSystemUnits();
				if (heightFloatValue != null) {
					heightInSystemUnits = String.valueOf(heightFloatValue.floatValue());
				}
			}
		}

		heightProperty = DarioEventFactory.getNewStaticDataChangeEvent("fhgt", heightInSystemUnits, null, null);
	}

	private void saveBirthDateData() {
		ValueObject valueObject = mBirthRow.getValueObject();

		String birthDateInSystemUnits = null;
		if (!mIsBirthEmpty) {
			if (valueObject != null) {
				// The row keeps milliseconds, which are stored as whole seconds. For example,
				// 1,500,999 ms becomes "1500".
				Number birthDateInMillis = valueObject.getValueInUserUnits();
				if (birthDateInMillis != null) {
					birthDateInSystemUnits = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(birthDateInMillis.longValue()));
				}
			}
		}

		birthDateProperty = DarioEventFactory.getNewStaticDataChangeEvent("idob", birthDateInSystemUnits, null, null);
	}

	@Override
	public void onValueObjectWasChange() {
		handleAllSettingsWasSetSituation();
	}

	/**
	 * Hook called after a row value changes or the photo is removed; it does nothing here.
	 */
	protected void handleAllSettingsWasSetSituation() {

	}

	@Override
	protected boolean resetEditableModeOnUpdateFragmentState() {
		return mShouldResetData;
	}

	/**
	 * Text colours for rows and placeholder cells in edit mode and view mode.
	 */
	protected int getRowTextColorEnabled() {
		return getResources().getColor(R.color.dario_t3);
	}

	protected int getRowTextColorDisabled() {
		return getResources().getColor(R.color.dario_t6);
	}
}
