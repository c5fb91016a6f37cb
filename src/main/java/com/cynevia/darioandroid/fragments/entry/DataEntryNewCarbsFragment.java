/*
 * Screen for creating a user-defined food item, or editing one, with a name, an optional photo, a
 * carbohydrate amount and a serving. The fragment arguments and the static sItemToChange decide
 * two things: whether an existing item is edited, and whether the item is a combo. A combo's carbs
 * total is the sum of its child carbs items; other items get their carbs from a ruler sheet. Every
 * sheet writes its result back into the carbs or servings value object and then reruns
 * checkDoneButton, which enables the header Done control. Done builds a CustomCarbsItem in
 * createCustomCarbsItem and then either adds it through the food-items use case or applies it to
 * the edited item and updates that. A photo comes from the camera or the gallery, goes through a
 * crop popup and is scaled to at most 300 pixels wide.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.ExtendedDataEntry.ExtendedDataEntryItemRow;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.ProgressImageView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.entry.carbs.GetAndAddFoodItemsUseCaseFactory;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.FoodItemCreatedEvent;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitsHelper;
import com.cynevia.darioandroid.fragments.entry.utils.ServingsFormatUtils;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.settings.profile.EditProfileView;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;
import com.cynevia.darioandroid.fragments.settings.profile.photo.ChoosePhotoView;
import com.cynevia.darioandroid.popups.CropImagePopup;
import com.cynevia.darioandroid.popups.RulerValueChangeListener;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.CarbsItemActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ExtendedDataEntryActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ServingActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.SingleRuleActionSheet;
import com.cynevia.darioandroid.popups.controller.PopupsController;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The set of serving options (mServings, mServingKeys) is filled only in applyLocalization.
 * setServingsValueObject, the servings sheet and createCustomCarbsItem all index into it, so they
 * depend on that method having run.
 */
public class DataEntryNewCarbsFragment extends BaseTabFragment {

    /**
     * Argument key. When present and true, the item is built as a combo of several carbs items.
     */
    public final static String IS_COMBO = "is combo";
    /**
     * Argument key that asks for editing. It takes effect only when sItemToChange is also set, as
     * checkArguments shows.
     */
    public final static String NEED_TO_CHANGE = "need to change";
    /**
     * Argument key for the parent screen. It defaults to true when absent, which selects
     * DataEntryTransitFragment as the main fragment class.
     */
    public final static String IS_FROM_QDE = "is from qde";
    /**
     * Item being edited, shared through a static with the screen that opened this one. It is
     * cleared when the user goes back and after changeCarbs has used it.
     */
    public static CustomCarbsItem sItemToChange = null;
    /**
     * Request code for the camera intent. Its result is handled in onActivityResult.
     */
    private final static int REQUEST_IMAGE_CAPTURE = 23;
    /**
     * Request code for the gallery pick intent. It follows the same path through onActivityResult
     * as the camera.
     */
    private final static int REQUEST_IMAGE_GALLERY = 13;

    private ProgressImageView mPhotoLoadingImage;
    private ChoosePhotoView mPhoto;
    private NameEditTextView mName;
    private FontTextView mCarbsValue;
    private FontTextView mCarbsUnits;
    private FontTextView mServingsValueTextView;
    private FontTextView mServingsUnitsTextView;
    /**
     * Carbs amount shown in the value row. For a new single item it stays null until the add label
     * is first tapped and a zero value is created.
     */
    private ValueObject mCarbsValueObject;

    /**
     * Serving amount with its unit label and formatter bounds. It is set by applyLocalization or
     * initComboServing and replaced by the servings sheet on close.
     */
    private ValueObject mServingsValueObject;
    /**
     * Serving options keyed by serving id. Each value is a map read for "range" (lower and upper
     * as strings), "step" (first entry) and "title".
     */
    private LinkedHashMap<String, Object> mServings;
    /**
     * Keys of mServings in the map's insertion order. mCurrentKeyIndex indexes into this list, and
     * the key at that index is saved as serving_id.
     */
    private ArrayList<String> mServingKeys;

    /**
     * Recomputed on every updateCarbsValue. The combo list adapter uses it to format each child's
     * value.
     */
    private boolean mIsOzUnits;
    private boolean mIsCombo;
    private int mCurrentKeyIndex;
    /**
     * Step of the selected serving option, parsed from its "step" entry and stored in
     * ServingDetails.step.
     */
    private int mStep;
    /**
     * Lower bound of the selected option's "range". It is rounded when stored in ServingDetails.
     */
    private float mLower;
    private float mUpper;
    private boolean mNeedToChange;
    /**
     * Becomes true once the user crops or removes a photo. It then stops the asynchronous load of
     * the stored image from overwriting the choice, and it marks the image for reload when an item
     * is changed.
     */
    private boolean mShouldChangeImage;
    private IGetAndAddFoodItemsUseCase mGetAndAddFoodItemsUseCase;

    /**
     * Value returned by getMainFragmentClass, chosen from IS_FROM_QDE in checkArguments.
     */
    private Class<?> mParentClass;

    /**
     * Child items of a combo, used only in combo mode. The adapter holds the same list instance,
     * so edits made in place by the item sheet appear after notifyDataSetChanged.
     */
    private CopyOnWriteArrayList<ExtendedItem> mCalculatedItems;
    private SelectedItemsAdapter mCalculatedActivitiesListAdapter;


    @Override
    protected FragmentManager initializeFragmentManager() {
        // Uses the parent fragment's child manager, so switchToPreviousFragment navigates inside
        // the parent's stack of child fragments.
        return getParentFragment().getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation, so a photo choice from an earlier view does not block the
        // stored image from loading in updateFragmentState.
        mShouldChangeImage = false;
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before inflation and the init methods, because they all branch on mIsCombo and
        // mNeedToChange.
        checkArguments();
        mRootView = inflater.inflate(R.layout.data_entry_new_carbs_fragment3version, container, false);

         /* photo view*/
        mPhotoLoadingImage = (ProgressImageView) mRootView.findViewById(R.id.photo_loading_progress_image);
        mPhoto = (ChoosePhotoView) mRootView.findViewById(R.id.photo_view);
        mPhoto.setUploadPhotoIconSrc(R.drawable.data_entry_upload_photo_btn);
        mName = (NameEditTextView) mRootView.findViewById(R.id.carbs_name);
        mName.checkClearButtonVisibilityForced();
        mName.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is one of the Done conditions, so every edit of the text re-evaluates
                // the button.
                checkDoneButton();
            }
        });
        mName.setEditValueFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the name field closes any open action sheet. The sheets' init
                    // callbacks likewise abort while the name has focus.
                    hideActionSheetsForced();
                }
            }
        });
        initPhoto();
        initCarbsValue();
        initServings();

        // When editing, the stored name is prefilled. The Done check is posted so that it runs
        // after the current setup pass has finished.
        if (mNeedToChange) {
            mName.setText(sItemToChange.getName());
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    checkDoneButton();
                }
            });
        }

        // Consumes every touch on the root, so touches do not fall through to views beneath this
        // fragment.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The use case is created after the views are set up. It is needed by updateFragmentState
        // for image loading, and by saving and updating.
        mGetAndAddFoodItemsUseCase = GetAndAddFoodItemsUseCaseFactory.getAndAddFoodItemsUseCase();
        return mRootView;
    }

    private void checkArguments() {
        Bundle args = getArguments();
        // Without arguments the screen creates a new single item and returns to
        // DataEntryTransitFragment.
        if (args == null) {
            mIsCombo = false;
            mNeedToChange = false;
            mParentClass = DataEntryTransitFragment.class;
            return;
        }
        boolean isFromQDE = args.getBoolean(IS_FROM_QDE, true);
        mParentClass = (isFromQDE)
                ? DataEntryTransitFragment.class
                : FoodMenuTransitFragment.class;

        mIsCombo = args.getBoolean(IS_COMBO, false);

        mNeedToChange = args.getBoolean(NEED_TO_CHANGE, false);

        // Edit mode needs both the flag and a non-null sItemToChange. If the flag is set but no
        // item is present, a new item is created instead.
        mNeedToChange = mNeedToChange && sItemToChange != null;
        // An edited item that has children is always treated as a combo, whatever IS_COMBO says.
        if (mNeedToChange && sItemToChange.children != null) {
            mIsCombo = true;
        }
        // Publishes the edited item's key to DataEntryExtendedCarbsFragment while editing, and
        // clears it otherwise.
        DataEntryExtendedCarbsFragment.sKeyToIgnore = (mNeedToChange)
                ? sItemToChange.getKey()
                : null;
    }

    private void checkDoneButton() {
        // Because && binds tighter than ||, the servings part reads "no servings view OR (positive
        // servings AND servings visible)". In combo mode mServingsValueTextView is never assigned,
        // so only the name and the visible carbs value count. For example, a single item named
        // "Toast" with carbs shown and a serving value of 2 enables Done. The same item with a
        // serving value of 0 keeps Done disabled.
        boolean doneButtonEnabledMode = (mName.getText() == null)
                ? false
                : !mName.getText().isEmpty()
                && mCarbsValue.getVisibility() == View.VISIBLE
                && (mServingsValueTextView == null
                || checkServingsValueObject()
                && (mServingsValueTextView.getVisibility() == View.VISIBLE));

        mContainerActivity.mHeader.setDoneButtonEnableMode(doneButtonEnabledMode);
    }

    /**
     * A null value object, a null value, or a value of zero or less all count as no serving
     * entered.
     */
    private boolean checkServingsValueObject() {
        if (mServingsValueObject == null) return false;
        Number value = mServingsValueObject.getValueInUserUnits();
        return value != null && value.doubleValue() > 0;

    }

    /**
     * The upload icon always opens the menu without the remove option. Tapping the photo itself
     * offers removal only when a bitmap is set.
     */
    private void initPhoto() {
        mPhoto.setMode(EditProfileView.Mode.DEFAULT);
        mPhoto.setOnUploadPhotoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePhotoPopupCheckPermission(false);
            }
        });
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePhotoPopupCheckPermission(mPhoto.getPhotoBitmap() != null);
            }
        });
    }

    /**
     * Sets one of three states for the carbs row. When editing, it shows the stored amount. For a
     * combo, it shows a computed total that cannot be edited. For a new single item, it shows only
     * the add label until the first tap.
     */
    private void initCarbsValue() {
        View valueRow = mRootView.findViewById(R.id.entry_edit_item_carbs_value_row);
        final FontTextView carbsAddLabel = (FontTextView) valueRow.findViewById(R.id.add_label);

        valueRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap swaps the add label for a zero value and opens the ruler at once.
                // Later taps reopen the ruler only for non-combo items whose value is visible.
                if (carbsAddLabel.getVisibility() == View.VISIBLE) {
                    carbsAddLabel.setVisibility(View.GONE);
                    mCarbsValue.setVisibility(View.VISIBLE);
                    mCarbsUnits.setVisibility(View.VISIBLE);
                    mCarbsValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(
                            mRes,
                            getDBAdapter(), 0);
                    updateCarbsValue();
                    showCarbsActionSheet(mCarbsValue);
                } else if (!mIsCombo) {
                    if (mCarbsValue.getVisibility() == View.VISIBLE && mCarbsUnits.getVisibility() == View.VISIBLE) {
                        showCarbsActionSheet(mCarbsValue);
                    }
                }

            }
        });

        mCarbsValue = (FontTextView) valueRow.findViewById(R.id.value_label);
        mCarbsUnits = (FontTextView) valueRow.findViewById(R.id.units_label);
        if (mIsCombo) {
            // Combo totals are drawn in the dario_t7 color. The click handler never opens a ruler
            // for them.
            mCarbsValue.setTextColor(getResources().getColor(R.color.dario_t7));
            mCarbsUnits.setTextColor(getResources().getColor(R.color.dario_t7));
        }
        if (mNeedToChange) {
            // The initial SI value comes from the edited item's getCalculatedServingValueInKg, and
            // the add label is hidden.
            mCarbsValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(
                    mRes, getDBAdapter(), sItemToChange.getCalculatedServingValueInKg());
            ((FontTextView) valueRow.findViewById(R.id.add_label)).setVisibility(View.GONE);
            mCarbsValue.setVisibility(View.VISIBLE);
            mCarbsUnits.setVisibility(View.VISIBLE);
            updateCarbsValue();
        } else if (mIsCombo) {
            carbsAddLabel.setVisibility(View.GONE);
            mCarbsValue.setVisibility(View.VISIBLE);
            mCarbsUnits.setVisibility(View.VISIBLE);
        } else {
            mCarbsValue.setVisibility(View.GONE);
            mCarbsUnits.setVisibility(View.GONE);
            carbsAddLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the single-ruler sheet for the carbs amount. Its result returns only through the save
     * and ruler listeners set in the init callback.
     */
    private void showCarbsActionSheet(Object arg) {
        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
        final SingleRuleActionSheet actionSheet =
                (SingleRuleActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.SINGLE_RULE);
        mContainerActivity.showActionSheet(actionSheet, arg,
                new BaseActionSheet.InitializeListener<SingleRuleActionSheet>() {
                    @Override
                    public void onReadyToInit(SingleRuleActionSheet action) {
                        // If the name field has regained focus before the sheet is ready, all
                        // sheets are closed and initialization stops.
                        if (mName.isEditValueHasFocus()) {
                            hideActionSheetsForced();
                            return;
                        }
                        // The sheet gets different init parameters depending on whether the
                        // current user-unit label equals the localized VFozTypeTitleLabel string.
                        // getClone() is passed rather than the field itself.
                        if (mCarbsValueObject.getLabelForUserUnits().equals(mRes.getString("VFozTypeTitleLabel"))) {
                            action.init(mRes.getString("QDECalorificValue"),
                                    mCarbsValueObject.getClone(), 10, 10, 0.1f, true);
                        } else {
                            action.init(mRes.getString("QDECalorificValue"),
                                    mCarbsValueObject.getClone(), 1, 1, 1.0f, false);
                        }
                        action.setCloseTitle(getStringByKey("DPCSaveButton"));
                        action.setOnSaveListener(new SingleRuleActionSheet.OnSaveListener() {
                            @Override
                            public void onSave(ValueObject valueObject) {
                                // On save, the sheet's value object replaces the field. The row is
                                // refreshed and Done is re-evaluated.
                                mCarbsValueObject = valueObject;
                                updateCarbsValue();
                                checkDoneButton();
                            }
                        });

                        // Live ruler moves update the displayed value and the field, but do not
                        // re-evaluate Done. Only the save listener does that.
                        action.setRulerValueChangeListener(new RulerValueChangeListener() {
                            @Override
                            public void onValueChange(int position, ValueObject valueObject) {
                                mCarbsValue.setText(valueObject.getNumberFormatterForUserUnits().format(valueObject.getValueInUserUnits()));
                                mCarbsValueObject = valueObject;
                                updateCarbsValue();
                            }
                        });
                    }
                });
    }

    /**
     * Any change of user units flows into mIsOzUnits, which the combo list uses the next time its
     * rows are drawn.
     */
    private void updateCarbsValue() {
        mIsOzUnits = mRes.getString("VFozTypeTitleLabel").equals(mCarbsValueObject.getLabelForUserUnits());

        mCarbsUnits.setText(mCarbsValueObject.getLabelForUserUnits());
        mCarbsValue.setText(mCarbsValueObject.getNumberFormatterForUserUnits().format(mCarbsValueObject.getValueInUserUnits()));
    }

    /**
     * A combo shows the child list instead of the serving row. A single item's serving row opens
     * the servings sheet, and its add label is hidden so the value and unit labels show from the
     * start.
     */
    private void initServings() {
        if (mIsCombo) {
            initComboServing();
        } else {
            View singleView = mRootView.findViewById(R.id.single_item_layout);
            FontTextView carbsAddLabel = (FontTextView) singleView.findViewById(R.id.serving_add_label);
            mServingsValueTextView = (FontTextView) singleView.findViewById(R.id.serving_value_label);
            mServingsUnitsTextView = (FontTextView) singleView.findViewById(R.id.serving_units_label);

            singleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the name focus first, because the sheet's init callback aborts while
                    // the name has focus.
                    mName.clearFocus();
                    showServingsActionSheet(v);
                }
            });
            carbsAddLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the combo's child list. When editing, the list is copied from sItemToChange.children.
     * Otherwise it is flattened from DataEntryExtendedCarbsFragment.sSavedItems.
     */
    private void initComboServing() {
        View singleView = mRootView.findViewById(R.id.single_item_layout);
        singleView.setVisibility(View.GONE);
        ListView comboListView = (ListView) mRootView.findViewById(R.id.combo_list);
        comboListView.setVisibility(View.VISIBLE);

        mCalculatedItems = new CopyOnWriteArrayList<>();
        if (mNeedToChange) {
            mCalculatedItems = new CopyOnWriteArrayList<>();

            for (CarbsItem item : sItemToChange.children) {
                mCalculatedItems.add(item);
            }
        } else {
            addCarbsToList(mCalculatedItems, DataEntryExtendedCarbsFragment.sSavedItems);
        }

        // The combo needs a servings value object for createCustomCarbsItem, which resets it to
        // option 0 on save. It is never shown in this mode.
        mServingsValueObject = new ValueObject();
        mServingsValueObject.setNumberFormatterForUserUnits(new DarioDecimalFormatter());

        // Starts the carbs total at zero before updateComboCarbsValue sums the children into it.
        mCarbsValueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), 0);
        updateComboCarbsValue();
        mCalculatedActivitiesListAdapter = new SelectedItemsAdapter(mCalculatedItems);
        comboListView.setAdapter(mCalculatedActivitiesListAdapter);
        // Tapping a child opens the carbs item sheet for that row. Both closing it and changing a
        // value recompute the total and redraw the list.
        comboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExtendedDataEntryActionSheet actionSheet = getActionSheet(position);
                actionSheet.setListener(new ExtendedDataEntryActionSheet.EventsListener() {
                    @Override
                    public void onClose(ExtendedItem item) {
                        updateComboCarbsValue();
                        mCalculatedActivitiesListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onValueChange() {
                        updateComboCarbsValue();
                        mCalculatedActivitiesListAdapter.notifyDataSetChanged();
                    }
                });
                mContainerActivity.showActionSheet(actionSheet);
            }
        });
    }

    /**
     * Recursively expands nested combos into their children. For example, saved items [A, Combo{B,
     * C}] become [A, B, C]. Elements that are not CustomCarbsItem are added as CarbsItem. The
     * first parameter shadows the field of the same name and receives the additions.
     */
    private void addCarbsToList(CopyOnWriteArrayList<ExtendedItem> mCalculatedItems, CopyOnWriteArrayList savedCarbs) {
        for (Object item : savedCarbs) {
            if (item instanceof CustomCarbsItem) {
                CustomCarbsItem customItem = (CustomCarbsItem) item;
                if (customItem.children != null) {
                    CopyOnWriteArrayList items = customItem.children;
                    addCarbsToList(mCalculatedItems, items);
                } else {
                    mCalculatedItems.add((CarbsItem) item);
                }
            } else {
                mCalculatedItems.add((CarbsItem) item);
            }
        }
    }

    /**
     * Sums each child's getCalculatedServingFloatValue into the carbs value in user units. For
     * example, children worth 12.5 and 30 give 42.5. An empty or null list gives 0.
     */
    private void updateComboCarbsValue() {
        float newValue = 0.0f;
        if (mCalculatedItems != null && !mCalculatedItems.isEmpty()) {
            for (ExtendedItem item : mCalculatedItems) {
                CarbsItem carbsItem = (CarbsItem) item;
                newValue += carbsItem.getCalculatedServingFloatValue();
            }
        }
        mCarbsValueObject.setValueInUserUnits(newValue);
        updateCarbsValue();
    }

    /**
     * Reuses the shared CARBS_ITEM sheet from the popups controller and initializes it with the
     * child at the tapped position.
     */
    private ExtendedDataEntryActionSheet getActionSheet(int pos) {
        CarbsItem carbsItem = (CarbsItem) mCalculatedActivitiesListAdapter.getItem(pos);
        CarbsItemActionSheet actionSheet = (CarbsItemActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.CARBS_ITEM);
        actionSheet.init(carbsItem);
        return actionSheet;
    }

    /**
     * Writes the serving unit label and the formatted amount into the single-item serving row.
     */
    private void updateServingsValue() {
        mServingsUnitsTextView.setText(mServingsValueObject.getLabelForUserUnits());
        mServingsValueTextView.setText(mServingsValueObject.getNumberFormatterForUserUnits().format(mServingsValueObject.getValueInUserUnits()));
    }

    /**
     * Opens the servings sheet with every option, the ordered keys, the current index and the
     * current value in system units.
     */
    private void showServingsActionSheet(Object arg) {
        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
        final ServingActionSheet actionSheet =
                (ServingActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.SERVING);
        mContainerActivity.showActionSheet(actionSheet, arg,
                new BaseActionSheet.InitializeListener<ServingActionSheet>() {
                    @Override
                    public void onReadyToInit(ServingActionSheet action) {
                        if (mName.isEditValueHasFocus()) {
                            hideActionSheetsForced();
                            return;
                        }
                        action.init(mServings, mServingKeys, mCurrentKeyIndex,
                                mServingsValueObject.getValueInSystemUnits().floatValue(), mRes);
                        action.setCloseTitle(getStringByKey("DPCSaveButton"));
                        action.setOnCloseListener(new ServingActionSheet.OnCloseListener() {
                            @Override
                            public void onClose(ValueObject valueObject, int index) {
                                // On close, the chosen value and option index are adopted. That
                                // option's range and step are then re-read, so the saved
                                // ServingDetails match it. For example, an option with range
                                // ["1","10"] and step ["1"] gives mLower 1.0, mUpper 10.0 and
                                // mStep 1.
                                mServingsValueObject = valueObject;
                                mCurrentKeyIndex = index;
                                LinkedHashMap<String, Object> value = (LinkedHashMap<String, Object>) mServings.get(mServingKeys.get(index));
                                ArrayList<String> range = (ArrayList<String>) value.get("range");
                                mLower = Float.valueOf(range.get(0));
                                mUpper = Float.valueOf(range.get(1));
                                mStep = Integer.valueOf(((ArrayList<String>) value.get("step")).get(0));
                                updateServingsValue();
                                checkDoneButton();
                            }
                        });
                        // Ruler moves update only the displayed text. mServingsValueObject changes
                        // only when the sheet closes.
                        action.setRulerValueChangeListener(new RulerValueChangeListener() {
                            @Override
                            public void onValueChange(int position, ValueObject valueObject) {
                                mServingsValueTextView.setText(valueObject.getNumberFormatterForUserUnits().format(valueObject.getValueInUserUnits()));
                            }
                        });
                    }
                });
    }

    /**
     * Requests read and write access to external storage before the photo menu opens.
     */
    private void showChoosePhotoPopupCheckPermission(final boolean showRemovePhoto) {
        mContainerActivity.performTaskOnPermissionsGranted((success) -> showChoosePhotoPopup(showRemovePhoto),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showChoosePhotoPopup(final boolean showRemovePhoto) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        PopupsController controller = mContainerActivity.getPopupsController();
        controller.showListPopup(
                getStringByKey("PPUploadPhotoTitle"),
                getStringByKey("PPUploadPhotoClose"), new ArrayList<String>(showRemovePhoto ? 3 : 2) {
                    {
                        add(getStringByKey("PPUploadPhotoTake"));
                        add(getStringByKey("PPUploadPhotoSelect"));
                        if (showRemovePhoto) {
                            add(getStringByKey("PPRemovePhoto"));
                        }
                    }
                }, (position) -> {
                    mContainerActivity.getPopupsController().dismissListPopup();
                    if (position == 0) {
                        // The camera also needs the CAMERA permission. The capture intent starts
                        // only if that permission is granted.
                        mContainerActivity.performTaskOnPermissionsGranted((success) -> {
                            if (success) dispatchTakePictureIntent();
                        }, Manifest.permission.CAMERA);
                    } else if (position == 1) {
                        dispatchGetGalleryImageIntent();
                    } else if (position == 2) {
                        // Removing the photo counts as a change of image. This keeps a
                        // late-arriving stored image from reappearing and marks an edited item for
                        // image reload.
                        mShouldChangeImage = true;
                        mPhotoLoadingImage.hide();
                        mPhoto.setPhotoBitmap(null);
                    }
                });
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write its picture to the temporary bitmap file. onActivityResult
        // falls back to that same file when the result carries no data Uri.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getTempBitmapFile(mApp)));

        // The intent starts only when some activity can handle it. It is launched from the parent
        // fragment with REQUEST_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(mContainerActivity.getPackageManager()) != null) {
            getParentFragment().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void dispatchGetGalleryImageIntent() {
        // Picks an image from external media, passing the crop aspect, the temporary output file
        // and JPEG as extras. The request is started from the parent fragment.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("aspectX", DataEntryExtendedCarbsFragment.PICTURE_WIDTH);
        intent.putExtra("aspectY", DataEntryExtendedCarbsFragment.PICTURE_HEIGHT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getTempBitmapFile(mApp)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        getParentFragment().startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
    }

    private void showCropImagePopup(int cropWidth, int cropHeight, String filePath) {
        mContainerActivity.getPopupsController().showCropImagePopup(
                cropWidth, cropHeight, filePath, new CropImagePopup.CropImageListener() {
                    @Override
                    public void imageCropped(Bitmap bitmap) {
                        // Wider bitmaps are scaled proportionally down to a width of 300. For
                        // example, 1200x900 gives times = 4 and a result of 300x225. Bitmaps 300
                        // wide or narrower are kept as they are.
                        if (bitmap.getWidth() > 300) {
                            float times = bitmap.getWidth() / 300f;
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / times), (int) (bitmap.getHeight() / times), true);
                        }
                        // A cropped photo counts as a change of image, so the asynchronous
                        // stored-image load will not replace it.
                        mShouldChangeImage = true;
                        mPhotoLoadingImage.hide();
                        mPhoto.setPhotoBitmap(bitmap);
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Camera and gallery results are handled the
        // same way: the returned data Uri is used if present, otherwise the temporary file. The
        // Uri is resolved to a file path and opened in the crop popup at the fixed picture size.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                String path = ImageUtils.getRealPathFromURI(
                        data != null && data.getData() != null ? data.getData() : Uri.fromFile(ImageUtils.getTempBitmapFile(mApp)), getActivity());
                showCropImagePopup(DataEntryExtendedCarbsFragment.PICTURE_WIDTH, DataEntryExtendedCarbsFragment.PICTURE_HEIGHT, path);
            } else if (requestCode == REQUEST_IMAGE_GALLERY) {
                String path = ImageUtils.getRealPathFromURI(
                        data != null && data.getData() != null ? data.getData() : Uri.fromFile(ImageUtils.getTempBitmapFile(mApp)), getActivity());
                showCropImagePopup(DataEntryExtendedCarbsFragment.PICTURE_WIDTH, DataEntryExtendedCarbsFragment.PICTURE_HEIGHT, path);
            }
        }
        // The Done check is posted after every result, whatever the result code.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                checkDoneButton();
            }
        });
    }

    @Override
    protected void updateFragmentState() {
        // Back closes any sheet and clears both static hand-off values, so the next opening of
        // this screen starts as a new item unless they are set again.
        HeaderFragment.HeaderControl leftControl = new HeaderFragment.HeaderControl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerActivity.hideActionSheet();
                sItemToChange = null;
                DataEntryExtendedCarbsFragment.sKeyToIgnore = null;
                switchToPreviousFragment();
            }
        });

        // Done starts disabled. checkDoneButton enables it once the inputs are valid. It then
        // either updates the edited item or saves a new one, and navigates back.
        HeaderFragment.HeaderControl rightControl = new HeaderFragment.HeaderControl(
                HeaderFragment.HeaderControl.HeaderControlState.DISABLED,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContainerActivity.hideActionSheet();
                        if (mNeedToChange) {
                            changeCarbs();
                        } else {
                            saveNewCarbs();
                        }
                        switchToPreviousFragment();
                    }
                });
        // The title key depends on combo mode and on whether an item is being edited. For example,
        // a combo with no sItemToChange gets "ExtendedCarbsAddNewComboFoodItemTitle".
        String title = (mIsCombo)
                ? (sItemToChange == null)
                ? "ExtendedCarbsAddNewComboFoodItemTitle"
                : "ExtendedCarbsEditComboFoodItemTitle"
                : (sItemToChange == null)
                ? "ExtendedCarbsAddNewFoodItemTitle"
                : "ExtendedCarbsEditFoodItemTitle";

        mContainerActivity.mHeader.showControl(
                HeaderControlType.EDITING, leftControl, null, rightControl).setTitle(mRes.getString(title));

        mContainerActivity.setLeftSlidingAllowed(false);
        // When editing, the stored image is loaded by the item's key while a progress indicator
        // shows. Every callback hides the indicator.
        if (mNeedToChange && sItemToChange != null) {
            mPhotoLoadingImage.show();
            ImageUtils.loadImageReference(sItemToChange.getKey(), mGetAndAddFoodItemsUseCase, new ImageUtils.ImageReferenceLoadListener() {
                @Override
                public void onNonFound() {
                    mPhotoLoadingImage.hide();
                }

                @Override
                public void onImageBitmapLoaded(final Bitmap imageBitmap) {
                    // A loaded image is dropped if the user has already picked or removed a photo.
                    // Otherwise it is set on the UI thread, but only while the container activity
                    // is still present.
                    if (!mShouldChangeImage) {
                        mPhotoLoadingImage.hide();
                        if (mContainerActivity != null) {
                            mContainerActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPhoto.setPhotoBitmap(imageBitmap);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onAfterLoad() {
                    mPhotoLoadingImage.hide();
                }
            });
        }
    }

    /**
     * Hides the keyboard before returning to the previous child fragment in this fragment's
     * manager.
     */
    private void switchToPreviousFragment() {
        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
        mContainerActivity.getScreenSwitchController().showPreviousChildFragment(mFm);

    }

    /**
     * The replacement item keeps the edited item's key and favorite flag. createCustomCarbsItem
     * and applyDataToItem both read sItemToChange, so it is cleared only after them, just before
     * updateFoodItem is called. When the image changed, the old bitmap is dropped and a reload is
     * flagged before the new bitmap, if any, is attached.
     */
    private void changeCarbs() {
        CustomCarbsItem carbs = createCustomCarbsItem(sItemToChange.getKey());
        CustomCarbsItem.fillServingLabel(carbs.currentServing, mRes, DBAdapter.getInstance(mContainerActivity));
        carbs.setFavorite(sItemToChange.isFavorite());
        if (mShouldChangeImage) {
            sItemToChange.setNeedImageReload(true);
        }
        sItemToChange.notifyContainerChange();

        applyDataToItem(carbs);
        if (mShouldChangeImage) {
            sItemToChange.imageBitmap = null;
            sItemToChange.setNeedImageReload(true);
        }

        setBitMapToCarbIfExist(carbs);

        DataEntryExtendedCarbsFragment.sKeyToIgnore = null;
        sItemToChange = null;
        mGetAndAddFoodItemsUseCase.updateFoodItem(carbs, mShouldChangeImage);

    }

    /**
     * Copies the new data into the existing sItemToChange object. Does nothing when no item is
     * being edited.
     */
    private void applyDataToItem(CustomCarbsItem carbs) {
        if (sItemToChange != null) {
            sItemToChange.applyData(carbs);
        }
    }

    /**
     * A new item gets a random key and is always marked favorite. A FoodItemCreatedEvent is posted
     * only when the add call emits true. A false result is ignored, and errors are logged.
     */
    private void saveNewCarbs() {
        CustomCarbsItem carbs = createCustomCarbsItem(generateKey());
        carbs.setFavorite(true);
        setBitMapToCarbIfExist(carbs);

        mGetAndAddFoodItemsUseCase.addNewFoodItem(carbs).subscribe(aBoolean -> {
            if (!aBoolean) {
                return;
            }
            DarioEventBus.getInstance().post(new FoodItemCreatedEvent());
        }, throwable -> DarioUtils.logException("problem adding food item", throwable));
    }

    /**
     * Attaches the current photo only when one is set, so an item saved without a photo leaves
     * imageBitmap untouched.
     */
    private void setBitMapToCarbIfExist(CustomCarbsItem carbs) {
        Bitmap bitmap = mPhoto.getPhotoBitmap();
        if (bitmap != null) {
            carbs.imageBitmap = bitmap;
        }
    }

    /**
     * Builds the saved item from the current inputs, dated now. A combo clears
     * DataEntryExtendedCarbsFragment.sSavedItems, resets the serving to option 0, copies the
     * children and uses a serving value of 1. A single item uses the serving value in system
     * units.
     */
    private CustomCarbsItem createCustomCarbsItem(String key) {
        CustomCarbsItem result = new CustomCarbsItem(mName.getText(), key);
        if (mIsCombo) {
            DataEntryExtendedCarbsFragment.sSavedItems = null;
            setServingsValueObject(0);
            result.children = new CopyOnWriteArrayList<>();
            for (ExtendedItem item : mCalculatedItems) {
                result.children.add((CarbsItem) item);
            }
        }
        result.setDate(new Date());
        CustomCarbsItem.ServingDetails servingDetail = new CustomCarbsItem.ServingDetails();
        result.currentServing = servingDetail;
        if (!mIsCombo) {
            result.currentServingValue = mServingsValueObject.getValueInSystemUnits().floatValue();
        } else {
            result.currentServingValue = 1;
        }
        // Range bounds are rounded to whole numbers. For example, a lower bound of 0.5 is stored
        // as 1.
        servingDetail.step = mStep;
        servingDetail.lower = Math.round(mLower);
        servingDetail.upper = Math.round(mUpper);
        servingDetail.label = mServingsValueObject.getLabelForUserUnits();
        servingDetail.serving_id = mServingKeys.get(mCurrentKeyIndex);
        servingDetail.nutritionValues = new CustomCarbsItem.ServingDetails.NutritionValues();
        servingDetail.nutritionValues.carbohydrate = new CustomCarbsItem.ServingDetails.Carbohydrate();
        servingDetail.nutritionValues.carbohydrate.kServingNutritionValueUnitNameKey = mCarbsValueObject.getLabelForUserUnits();
        // Amount per serving unit is the carbs value in system units divided by the serving value.
        // For example, 30 with a serving value of 2 gives 15, while a combo divides by 1 and keeps
        // the whole total. For single items, checkDoneButton requires a positive user-unit serving
        // value before Done can run.
        servingDetail.nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey = mCarbsValueObject.getValueInSystemUnits()
                .doubleValue() / result.currentServingValue;
        servingDetail.nutritionValues.carbohydrate.kServingNutritionValueDatabaseNameKey = "carbohydrate";
        servingDetail.nutritionValues.carbohydrate.kServingNutritionValueDisplayNameKey = "Carbs";
        return result;
    }

    private String generateKey() {
        // The random UUID string becomes the key of a new food item. changeCarbs reuses the
        // existing key instead.
        return UUID.randomUUID().toString();
    }


    /**
     * Applies the option at pos to the servings value object: its range becomes the formatter's
     * minimum and maximum, its title becomes the unit label, and the first step entry becomes
     * mStep. The value itself is not changed. The formatter is cast to DarioDecimalFormatter, so
     * the value object must carry one.
     */
    private void setServingsValueObject(int pos) {
        mCurrentKeyIndex = pos;
        LinkedHashMap<String, Object> value = (LinkedHashMap<String, Object>) mServings.get(mServingKeys.get(pos));
        DarioDecimalFormatter formatter = (DarioDecimalFormatter) mServingsValueObject.getNumberFormatterForUserUnits();
        ArrayList<String> range = (ArrayList<String>) value.get("range");
        mLower = Float.valueOf(range.get(0));
        mUpper = Float.valueOf(range.get(1));
        formatter.setMinimum(mLower);
        formatter.setMaximum(mUpper);
        mServingsValueObject.setLabelForUserUnits((String) value.get("title"));
        ArrayList<String> steps = (ArrayList<String>) value.get("step");
        mStep = Integer.valueOf(steps.get(0));
    }

    @Override
    public void applyLocalization(DarioResources currentRes, ApplyLocalizationReason reason) {
        // Sets the localized texts for the field hint and the row labels.
        mName.setHintText(currentRes.getString("QDENamePlaceholder"));
        ((FontTextView) mRootView.findViewById(R.id.label)).setText(currentRes.getString("QCEVCCarbsValueLabel"));
        ((FontTextView) mRootView.findViewById(R.id.add_label)).setText(currentRes.getString("QDEAddTitle"));
        ((FontTextView) mRootView.findViewById(R.id.serving_label)).setText(currentRes.getString("SPMainServingsTitle"));
        ((FontTextView) mRootView.findViewById(R.id.serving_add_label)).setText(currentRes.getString("QDEAddTitle"));
        // The serving options are loaded here, and the key list is rebuilt in map order on every
        // localization pass.
        mServings = currentRes.getOptions("servingList");


        mServingKeys = new ArrayList<>();
        mServingKeys.addAll(mServings.keySet());

        // When editing, the value object is rebuilt for the stored serving. Otherwise, if none
        // exists yet, a whole-number value object is created at option 0 with value 0 and shown.
        if (mNeedToChange) {
            updateChangingServingsValueObject();
        }

        if (mServingsValueObject == null) {
            mServingsValueObject = new ValueObject();
            mServingsValueObject.setNumberFormatterForUserUnits(new DarioDecimalFormatter() {
                {
                    setMaximumFractionDigits(0);
                }
            });
            setServingsValueObject(0);
            mServingsValueObject.setValueInUserUnits(0);
            updateServingsValue();
        }
    }

    /**
     * Restores the edited item's serving. With no item or no current serving, edit mode is turned
     * off. A serving_id not found among the keys (indexOf gives -1) falls back to option 0 with a
     * plain value object.
     */
    private void updateChangingServingsValueObject() {
        if (sItemToChange == null || sItemToChange.currentServing == null) {
            mNeedToChange = false;
            return;
        }
        mCurrentKeyIndex = mServingKeys.indexOf(sItemToChange.currentServing.serving_id);
        String key;
        if (mCurrentKeyIndex >= 0 && mCurrentKeyIndex < mServingKeys.size()) {
            key = mServingKeys.get(mCurrentKeyIndex);
        } else {
            key = null;
            mCurrentKeyIndex = 0;
        }
        // The "weight" and "volume" keys get unit-aware value objects. Every other key gets a
        // plain value object with no fraction digits.
        final boolean isWeight = "weight".equals(key);
        final boolean isVolume;
        if (isWeight) {
            mServingsValueObject = ValueFactory.newObjectForWeightMilligrams(
                    Dario.getInstance().getDarioResources(),
                    0);
            isVolume = false;
        } else {
            isVolume = "volume".equals(key);
            if (isVolume) {
                mServingsValueObject = ValueFactory.newObjectForVolumeWithInitialSIValue(
                        Dario.getInstance().getDarioResources(),
                        0);
            } else {
                mServingsValueObject = new ValueObject();
                mServingsValueObject.setNumberFormatterForUserUnits(new DarioDecimalFormatter() {
                    {
                        setMaximumFractionDigits(0);
                    }
                });
            }
        }

        // Option bounds and title are applied first. For weight and volume, the title is then
        // replaced by the unit from ServingUnitsHelper. Finally the stored serving value is set in
        // system units.
        setServingsValueObject(mCurrentKeyIndex);

        if (isWeight) {
            mServingsValueObject.setLabelForUserUnits(ServingUnitsHelper.getWeightInfo().getUnit());
        } else if (isVolume) {
            mServingsValueObject.setLabelForUserUnits(ServingUnitsHelper.getVolumeInfo().getUnit());
        }
        mServingsValueObject.setValueInSystemUnits(sItemToChange.currentServingValue);
        // Only single items have the serving row views to refresh. A combo's serving is never
        // displayed.
        if (!mIsCombo) {
            updateServingsValue();
        }
        checkDoneButton();
    }

    @Override
    protected Class<?> getMainFragmentClass() {
        // Returns the class chosen in checkArguments from IS_FROM_QDE.
        return mParentClass;
    }


    /**
     * Closes the carbs item sheet and the serving sheet. The first call also hides and clears
     * whichever sheet the controller reports as shown.
     */
    private void hideActionSheetsForced() {
        hideActionSheetForced(mContainerActivity.getPopupsController()
                .getActionSheet(DarioActionSheet.CARBS_ITEM));
        hideActionSheetForced(mContainerActivity.getPopupsController()
                .getActionSheet(DarioActionSheet.SERVING));
    }

    /**
     * The currently shown sheet is hidden and cleared before the given sheet is hidden. Either may
     * be null.
     */
    private void hideActionSheetForced(BaseActionSheet actionSheet) {
        BaseActionSheet shownSheet = mContainerActivity.getPopupsController().getShownActionSheet();
        if (shownSheet != null) {
            shownSheet.hideForced();
            mContainerActivity.getPopupsController().clearShownActionSheet();
        }
        if (actionSheet != null) {
            actionSheet.hideForced();
        }
    }

    /**
     * List adapter over the combo children. It holds the same list instance as mCalculatedItems,
     * so changes appear after notifyDataSetChanged.
     */
    public class SelectedItemsAdapter extends BaseAdapter {
        private CopyOnWriteArrayList<ExtendedItem> mItems;
        private LayoutInflater mInflater;


        private SelectedItemsAdapter(CopyOnWriteArrayList<ExtendedItem> items) {
            mItems = items;
            mInflater = LayoutInflater.from(mContainerActivity);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.combo_activity_list_item_layout, null);
                holder = new ViewHolder();
                holder.item = (ExtendedDataEntryItemRow) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            fillSelectedItem(mItems.get(position), holder);
            return convertView;
        }


        /**
         * The value text follows mIsOzUnits. The description joins the formatted serving amount
         * and the serving name with a space, and the units label is always the VFgrTypeTitleLabel
         * string.
         */
        protected void fillSelectedItem(ExtendedItem extendedItem, ViewHolder holder) {
            holder.item.setLabel(extendedItem.getName());
            holder.item.setIcon(R.drawable.data_entry_carbs_icon);
            CarbsItem item = (CarbsItem) extendedItem;
            holder.item.setValue(item.getServingValueString(mIsOzUnits));
            String desc = ServingsFormatUtils.formatServingsValue(item.getServingValue());
            desc += " " + item.getServingName();
            holder.item.setDescription(desc);
            holder.item.setValueUnitsLabel(mRes.getString("VFgrTypeTitleLabel"));
        }

        public class ViewHolder {
            ExtendedDataEntryItemRow item;
        }
    }

}
