/*
 * Runs the extended carbs entry screen: the user finds foods by text search with autocomplete or
 * by barcode scan, adds them to a calculated list, and keeps recent and favorite lists in step
 * with a food-items use case. Search results fill mSearchedCarbs, which backs mItemsListAdapter.
 * Picking a result loads its details, appends it to mCalculatedItems and stores it as a recent
 * food. Recent and favorite lists are rebuilt by loadRecentList from lastUpdatedFoodList. That
 * snapshot is loaded in onStart, and add, remove and change callbacks then patch it until onStop
 * unregisters them. Data moves to and from DataEntryFragment and DataEntryNewCarbsFragment through
 * static fields, which must be set before each fragment swap.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.barcode.BarcodeScannerActivity;
import com.cynevia.darioandroid.barcode.FoodRequestListener;
import com.cynevia.darioandroid.barcode.model.FoodResponse;
import com.cynevia.darioandroid.barcode.tool.BarcodeScanHelper;
import com.cynevia.darioandroid.barcode.tool.FoodConverter;
import com.cynevia.darioandroid.custom.DataEntryLinearLayoutWithAdapter;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fatsecret.FoodDbClient;
import com.cynevia.darioandroid.fatsecret.data.Food;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretResponse;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;
import com.cynevia.darioandroid.fragments.entry.carbs.FoodChangeEventListener;
import com.cynevia.darioandroid.fragments.entry.carbs.GetAndAddFoodItemsUseCaseFactory;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitInfo;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitsHelper;
import com.cynevia.darioandroid.fragments.entry.utils.ServingsFormatUtils;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.popups.actionSheets.CarbsItemActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ExtendedDataEntryActionSheet;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FlagPropertyUtils;
import com.cynevia.darioandroid.utils.ImageUtils;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressLint("ValidFragment")
public class DataEntryExtendedCarbsFragment extends DataEntryBaseExtendedFragment implements FoodChangeEventListener {
    public static final String TAG = DataEntryExtendedCarbsFragment.class.getSimpleName();

    /**
     * Argument flag read in initSearch. When it is true, the "FatsecretResponse_KEY" parcelable is
     * used to build foodDBClient; otherwise the client is set to null.
     */
    public static final String FATSECRET_CREDENTIALS_ARE_AVAIBLE = "fatsecretCredentialsAreAvaible";
    /**
     * Request code given to the scanner activity; onActivityResult ignores any result that carries
     * a different code.
     */
    private static final int BARCODE_SCANNER_REQUEST_CODE = 13;

    public static int PICTURE_WIDTH = 611;
    public static int PICTURE_HEIGHT = 611;
    /**
     * Backing list of mItemsListAdapter, shared by text search and barcode lookup. It is cleared
     * before every fill, and the adapter must be notified after each change.
     */
    private ArrayList<CarbsItem> mSearchedCarbs;
    /**
     * Formatting helper created lazily on the first refreshSummary call and kept for the
     * fragment's lifetime.
     */
    private ValueObject mValueObjectForFormat;
    /**
     * Label computed by getUnitsLabel and reused by fillSelectedItem for every selected row.
     */
    private String mUnitsLabel;
    /**
     * Static hand-off of the calculated list to DataEntryNewCarbsFragment. refreshCombo and
     * changeItem assign it just before swapping fragments.
     */
    public static CopyOnWriteArrayList<ExtendedItem> sSavedItems;
    /**
     * Reset to false on each getUnitsLabel call and set true only in the imperial branch. It is
     * passed to the summary and to the value strings.
     */
    protected boolean mIsOzUnits;
    /**
     * Static client that initSearch replaces on every call. A null value makes the search and
     * barcode entry points show an alert instead of querying.
     */
    public static FoodDbClient foodDBClient;
    protected ExtendedItemsListAdapter<CarbsItem> mItemsListAdapter;
    /**
     * Flag record loaded in onCreateView. When it is null, the search click skips the first-time
     * alert.
     */
    private DarioEventStaticDataChange mFlagProperty;
    /**
     * Set true when the search UI opens, and false when it closes or a query is sent.
     */
    protected boolean mShouldPreventBackSliding;
    /**
     * Static key of a recent item whose data loadRecentList must not overwrite with the fresh
     * snapshot.
     */
    public static String sKeyToIgnore;
    /**
     * The row view and adapter position of the expanded recent item, or null with -1 when no row
     * is expanded.
     */
    View mOpenItem;
    int mOpenItemIndex;
    protected View barcodeScanButton;
    /**
     * Owns the barcode lookup tasks; onDestroyView clears them.
     */
    protected BarcodeScanHelper barcodeScanHelper = new BarcodeScanHelper();
    /**
     * Set at the very start of onCreateView. Every recent, favorite and image operation goes
     * through this use case.
     */
    protected IGetAndAddFoodItemsUseCase mGetAndAddFoodItemsUseCase;
    /**
     * Handles taps while the search field is not focusable. The first tap shows the one-time food
     * search alert. Once the flag says it was shown, or no flag record could be loaded, the tap
     * opens search directly.
     */
    protected View.OnClickListener mSearchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFlagProperty == null || FlagPropertyUtils.isFoodMenuAlertShown(mFlagProperty)) {
                handleSearchClickEvent();
            } else {
                showFirstTimeSearchFoodMenuAlert();
            }
        }
    };
    /**
     * Container taken from the inflated view; FoodSearchView instances are added to it and removed
     * from it.
     */
    protected ViewGroup foodSearchContainer;
    private FoodSearchView foodSearchView;
    /**
     * Recent rows whose hidden section is expanded. onShow collapses every other tracked row
     * first, so the list normally holds at most one row.
     */
    private ArrayList<ExtendedItemRecentRow> mCurrentShownRows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtained before the base view is built, so the use case already exists when any later
        // lifecycle or list callback uses it.
        mGetAndAddFoodItemsUseCase = GetAndAddFoodItemsUseCaseFactory.getAndAddFoodItemsUseCase();
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The "add new item" row always opens DataEntryNewCarbsFragment with no extras;
        // swapToDataEntryNewCarbsFragment then adds only its own flag.
        View addNewItemField = mRootView.findViewById(R.id.add_new_item_field);
        addNewItemField.setVisibility(View.VISIBLE);
        addNewItemField.setClickable(true);
        addNewItemField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapToDataEntryNewCarbsFragment(null);
            }
        });
        mRootView.requestLayout();
        // If the flag cannot be read, mFlagProperty stays null and the search listener treats the
        // alert as already shown.
        try {
            mFlagProperty = FlagPropertyUtils.getFlagProperty(getDBAdapter());
        } catch (Exception e) {
        }
        // Looked up on v, the view returned by the base class, and used as the parent for the
        // search overlay.
        foodSearchContainer = v.findViewById(R.id.main_frame);
        initBarcodeScanButton();
        return v;
    }

    /**
     * Shows the scan button and wires it to the scanner launch; it has no other state.
     */
    private void initBarcodeScanButton() {
        barcodeScanButton = mRootView.findViewById(R.id.barcode_scan_button);
        barcodeScanButton.setVisibility(View.VISIBLE);
        barcodeScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBarcodeScannerActivity();
            }
        });
    }

    /**
     * Asks for the camera permission first, and starts the scanner only when the grant callback
     * reports true. The scanner's result comes back to onActivityResult under
     * BARCODE_SCANNER_REQUEST_CODE.
     */
    private void startBarcodeScannerActivity() {
        final DataEntryExtendedCarbsFragment fragment = this;
        this.mContainerActivity.performTaskOnPermissionsGranted(isUserGranted -> {
            if (isUserGranted) {
                Intent barcodeScannerActivityIntent = new Intent(fragment.getActivity(), BarcodeScannerActivity.class);
                fragment.startActivityForResult(barcodeScannerActivityIntent, BARCODE_SCANNER_REQUEST_CODE);
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String barcodeValue = null;
        if (requestCode == BARCODE_SCANNER_REQUEST_CODE) {
            if (data != null && data.getExtras() != null) {
                barcodeValue = data.getExtras().getString("value");
                if (barcodeValue != null) {
                    searchForFoodsByBarcode(barcodeValue);
                }
            }
            Log.d("Barcode", "onActivityResult " + resultCode + "; " + barcodeValue);
        }
    }

    /**
     * A null client shows the can't-search alert right away. Otherwise the helper looks the
     * barcode up and converts the returned model into a Food. A null conversion or a failure shows
     * the not-found alert with the barcode.
     */
    private void searchForFoodsByBarcode(String barcode) {
        if (foodDBClient == null) {
            showCantSearchFoodAlert();
            return;
        }
        barcodeScanHelper.searchFoodByBarcode(foodDBClient, barcode,
                new FoodRequestListener() {
                    @Override
                    public void onSuccess(FoodResponse foodResponse) {
                        Log.d(FoodDbClient.TAG, "searchForFoodById: response =  = " + foodResponse);
                        final Food food = FoodConverter.convertToWhateverFood(foodResponse.getFoodModel());
                        if (food == null) {
                            showFoodNotFoundAlert();
                            return;
                        }
                        // The list and view changes are posted to the UI thread, because the
                        // listener gives no guarantee about which thread it is called on.
                        mContainerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This order is required: handleCarbsFoundResult clears
                                // mSearchedCarbs while opening the search view, so filling first
                                // would wipe out the barcode result.
                                handleCarbsFoundResult();
                                fillTableFromBarcodeResult(food);
                            }

                        });
                    }

                    @Override
                    public void onFail(Exception exception) {
                        Log.d(FoodDbClient.TAG, "searchForFoodById onFail: exception = " + exception);
                        showFoodNotFoundAlert();
                    }

                    // Shared by both failure paths. An IllegalArgumentException thrown while
                    // posting the alert is logged instead of propagating.
                    private void showFoodNotFoundAlert() {
                        try {
                            mContainerActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showFoodWithBarcodeWasntFoundAlert(barcode);
                                }
                            });
                        } catch (IllegalArgumentException e) {
                            DarioUtils.log(e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending barcode lookups are dropped once the view is destroyed.
        barcodeScanHelper.clearTasks();
    }

    @Override
    protected void updateFragmentState() {
        if (this.isHidden()) {
            return;
        }
        loadRecentList();
        if (mIsAddButtonTurned) {
            mContainerActivity.mHeader.showControl(HeaderControlType.TITLE_ONLY, null, null, null);
            mContainerActivity.setLeftSlidingAllowed(false);
        } else {
            mContainerActivity.mHeader.showControl(HeaderControlType.BACK, new HeaderFragment.HeaderControl(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mContainerActivity.hideActionSheet();
                        // saveData runs after the action sheet is hidden; any exception from
                        // either call is printed, not rethrown.
                        saveData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }), null, null);
            mContainerActivity.setLeftSlidingAllowed(false);
        }
    }

    @Override
    protected String getTitle() {
        return mRes.getString("ExtendedCarbsTitle");
    }

    @Override
    protected void refreshSummary() {
        float carbsSumInGrams = 0;
        if (mCalculatedItems != null && !mCalculatedItems.isEmpty()) {
            for (ExtendedItem carbsItem : mCalculatedItems) {
                carbsSumInGrams += ((CarbsItem) carbsItem).getCalculatedServingFloatValue();
            }
        }
        mResultView.updateSummaryCaloriesValue(carbsSumInGrams, null, mIsOzUnits);
        // The format object is built once and reused afterwards.
        if (mValueObjectForFormat == null) {
            mValueObjectForFormat = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), null);
        }
    }

    @Override
    protected void refreshCombo() {
        if (mCalculatedItems.size() > 1) {
            mResultView.setComboVisibility(View.VISIBLE);
            mResultView.setComboOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extra = new Bundle();
                    extra.putBoolean("is combo", true);
                    sSavedItems = mCalculatedItems;
                    swapToDataEntryNewCarbsFragment(extra);
                }
            });
        } else {
            mResultView.setComboVisibility(View.GONE);
        }
    }

    @Override
    protected void onClickAddButton() {
        if (mIsAddButtonTurned) {

            mShouldPreventBackSliding = false;
            mLockableScrollView.setScrollEnabled(true);
            mContainerActivity.setLeftSlidingAllowed(true);
            mSearch.setText("");
            turnAddButton();
            mContentLayout.setVisibility(View.VISIBLE);
            hideSearchView();
            DarioUtils.hideKeyboard(mSearch.getContext(), mSearch);
            mSearch.setFocusable(false);
            mSearch.setFocusableInTouchMode(false);
            mSearch.setOnClickListener(mSearchOnClickListener);
            updateFragmentState();
            return;
        } else {
            swapToDataEntryNewCarbsFragment(null);
        }
        return;
    }

    @Override
    protected String getUnitsLabel() {
        // Both fields are reset first, so a later call never keeps an oz flag or label from an
        // earlier one.
        mIsOzUnits = false;
        mUnitsLabel = "";
        DarioEventStaticDataChange scun = getDBAdapter().getStaticData("scun");
        DarioEventStaticDataChange sunt = getDBAdapter().getStaticData("sunt");
        // scun is dereferenced without a null check, so the "scun" record must exist even when its
        // value is null.
        Object scunValue = scun.getValue();
        String suntValue = null;
        if (scunValue == null) {
            // no scun value, so the units are taken from sunt
            DarioUtils.log("Error: StaticDataChangeEvent value can't be null here!");
            suntValue = (String) sunt.getValue();
        }
        // When scun has no value, an empty object makes the "units" lookup return null, so the
        // sunt branch below decides the unit system.
        JsonObject object = scunValue == null
                ? new JsonObject()
                : (JsonObject) new JsonParser().parse(scunValue.toString());
        JsonElement element;
        element = object.get("units");
        String unitSystem;
        if (element != null) {
            unitSystem = element.getAsString();
            element = object.get("value");
            // The exchanges label applies only when "value" is present and equals "exchanges"; any
            // other value falls through to the unit system test.
            boolean show = element != null && "exchanges".equals(element.getAsString());

            if (show) {
                mUnitsLabel = mRes.getString("VFexcTypeTitleLabel");
                // Once the exchanges label is set, mUnitsLabel is no longer empty, so the metric
                // and imperial block below is skipped whatever unitSystem now holds.
                unitSystem = suntValue;
            }
        } else {
            unitSystem = (String) sunt.getValue();
        }
        // Runs only when no exchanges label was chosen and a unit system string is known.
        if (mUnitsLabel.isEmpty() && unitSystem != null) {
            if ("metric".equals(unitSystem)) {
                mUnitsLabel = mRes.getString("VFgrTypeTitleLabel");
            } else if ("imperial".endsWith(unitSystem)) {
                mIsOzUnits = true;
                mUnitsLabel = mRes.getString("VFozTypeTitleLabel");
            }
        }

        return mUnitsLabel;
    }


    @Override
    protected void initSearch() {
        hideSearchView();
        // Missing arguments count the same as the flag being false.
        if (getArguments() != null ? getArguments().getBoolean(FATSECRET_CREDENTIALS_ARE_AVAIBLE, false) : false) {
            foodDBClient = new FoodDbClient((FatsecretResponse) getArguments().getParcelable("FatsecretResponse_KEY"));
        } else
            foodDBClient = null;
        // The close button reuses onClickAddButton, which closes search while the add button is
        // turned.
        mCloseSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddButton();
            }
        });
        mContainerActivity.dismissProgressDialog();
        mSearch.setVisibility(View.VISIBLE);
        mSearch.setFocusable(false);
        mSearch.setOnClickListener(mSearchOnClickListener);
        mSearch.setDropDownBackgroundDrawable(null);
        mSearch.setThreshold(1);
        mSearch.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.carbs_search_dropdown_offset_top));
        PlacesAutoCompleteAdapter autoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity());
        mSearchedCarbs = new ArrayList<CarbsItem>();
        mItemsListAdapter = new ExtendedItemsListAdapter<CarbsItem>(mContainerActivity, mSearchedCarbs,
                new ExtendedItemsListAdapter.IOnListItemClickListener() {

                    @Override
                    public void onItemClick(int mPosition) {
                        addFood(mPosition);
                    }
                }, new ExtendedItemsListAdapter.DropDownContainerFiller<CarbsItem>() {
            @Override
            public void fillDropDownContainer(CarbsItem entry, FrameLayout container) {
                entry.setDetailsView(container);
            }
        });
        // Autocomplete suggestions are plain strings. Picking one runs a full search with the
        // picked text.
        mSearch.setAdapter(autoCompleteAdapter);
        mSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PlacesAutoCompleteAdapter pacAdapter = (PlacesAutoCompleteAdapter) adapterView.getAdapter();
                searchForFood(pacAdapter.getItem(position));
            }
        });
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a query. Returning false leaves the key
                // event unconsumed for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchForFood(v.getText().toString());
                    DarioUtils.hideKeyboard(mContainerActivity);
                }
                return false;
            }
        });
    }

    private void searchForFood(String searchRequest) {
        // Clears the back-slide lock and refreshes the header before querying. The client must be
        // non-null here; the search UI only opens after handleSearchClickEvent has checked it.
        // Results are applied on the UI thread, and failures show the can't-search alert.
        mShouldPreventBackSliding = false;
        mContainerActivity.setLeftSlidingAllowed(true);
        updateFragmentState();
        foodDBClient.searchForFood(searchRequest, new FoodDbClient.OnLoadListener() {
            @Override
            public void onReceiveFatsecretResponse(final FatsecretSearchBaseResponse iFatsecretSearchBaseResponse) {
                mContainerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSearch.clearFocus();
                        DarioUtils.hideKeyboard(mContainerActivity);
                        fillTableFromSearchResult(iFatsecretSearchBaseResponse);
                    }
                });
            }

            @Override
            public void onFailWithException(Exception e) {
                try {
                    showCantSearchFoodAlert();
                } catch (IllegalArgumentException exception) {
                    DarioUtils.log(exception.getMessage());
                }
            }
        });
    }

    protected void fillTableFromSearchResult(FatsecretSearchBaseResponse iFatsecretSearchBaseResponse) {
        // Clears the old results and builds one value object for conversion. Each returned Food
        // becomes a CarbsItem with that coefficient and label. The adapter is notified even when
        // there are no results, so the list empties.
        mSearchedCarbs.clear();
        if (iFatsecretSearchBaseResponse.hasResults()) {
            ValueObject valueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), null);
            for (Food food : iFatsecretSearchBaseResponse.getFood()) {
                CarbsItem carbsItem = new CarbsItem(food);
                carbsItem.setCoefToKg(valueObject.getConvertionCoefficient().floatValue());
                carbsItem.setUnitsLabel(valueObject.getLabelForUserUnits());
                mSearchedCarbs.add(carbsItem);
            }
        }
        mItemsListAdapter.notifyDataSetChanged();
    }

    protected void fillTableFromBarcodeResult(Food food) {
        // Wraps a single barcode Food in a CarbsItem marked to open. The adapter is notified only
        // when a food was given; a null food leaves the list cleared but not notified.
        mSearchedCarbs.clear();
        Log.d(FoodDbClient.TAG, "fillTableFromBarcodeResult " + food);
        if (food != null) {
            ValueObject valueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, getDBAdapter(), null);
            CarbsItem carbsItem = new CarbsItem(food);
            carbsItem.setShouldOpen(true);
            carbsItem.setCoefToKg(valueObject.getConvertionCoefficient().floatValue());
            carbsItem.setUnitsLabel(valueObject.getLabelForUserUnits());
            mSearchedCarbs.add(carbsItem);
            mItemsListAdapter.notifyDataSetChanged();
        }
    }

    protected void showCantSearchFoodAlert() {
        // Generic failure alert with localized title and message; the first argument is passed
        // through unchanged.
        mContainerActivity.showAlert(1,
                getStringByKey("SMVCFailedAlertViewTitleText"),
                getStringByKey("FESFAlertViewFailedToSearchFoodMessage"));
    }

    protected void showFoodWithBarcodeWasntFoundAlert(String barcode) {
        // The title is localized, while the body is built in English around the barcode. For
        // example, barcode 4006381333931 gives the text followed by a new line and
        // "[4006381333931]".
        String key = getStringByKey("SMVCFailedAlertViewTitleText");
        String defaultMessage = "Didn't find any food info for barcode \n[" + barcode + "]";
        String message = defaultMessage;
        mContainerActivity.showAlert(1,
                key,
                message);
    }

    private void addFood(final int mPosition) {
        // Takes the clicked result and stamps its favorite flag and, if missing, a date. It then
        // starts loading details behind a progress dialog. When loading finishes, the serving is
        // set up and the item is appended to mCalculatedItems, then the views refresh on the UI
        // thread. The search UI is closed at once, without waiting for the load.
        final CarbsItem itemToAdd = mSearchedCarbs.get(mPosition);
        itemToAdd.setFavorite(isItemFromSearchFavorite());
        itemToAdd.notifyContainerChange();
        if (itemToAdd.mDate == null) {
            itemToAdd.mDate = new Date();
        }
        mContainerActivity.showIntermediateProgressDialog();
        itemToAdd.loadDetails(foodDBClient, new CarbsItem.DataLoader() {
            @Override
            public void onDataLoaded() {
                // The serving is set up before the item joins mCalculatedItems, so refreshSummary
                // already sees its calculated value.
                itemToAdd.initServing();
                mContainerActivity.dismissProgressDialog();
                mCalculatedItems.add(itemToAdd);
                mContainerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mResultView.updateListView();
                        // Stores the item as recent, and reloads the recent list only when the
                        // store reports success.
                        addToRecent(itemToAdd, new Runnable() {
                            @Override
                            public void run() {
                                loadRecentList();
                            }
                        });
                        mResultView.open();
                        // Runs after the item has been added, so handleNewFood's indexOf finds its
                        // position for the action sheet.
                        handleNewFood(itemToAdd);
                        refreshSummary();
                        refreshCombo();
                        // The adapter is checked again inside the posted task, because it can
                        // become null between posting and running.
                        if (null != mActivityTypesListAdapter) {
                            mContainerActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mActivityTypesListAdapter != null) {
                                        mActivityTypesListAdapter.notifyDataSetChanged();
                                        mRecentList.requestLayout();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        // These close steps run right after the load starts, so the screen returns to its content
        // while the details are still loading.
        mSearch.setText("");
        turnAddButton();
        updateFragmentState();
        mContentLayout.setVisibility(View.VISIBLE);
        hideSearchView();
        mSearch.setOnClickListener(mSearchOnClickListener);
        DarioUtils.hideKeyboard(mContainerActivity);
    }

    protected void handleNewFood(CarbsItem itemToAdd) {
        // Opens the action sheet only when the item asks for it, using its first index in
        // mCalculatedItems.
        if (itemToAdd.showActionSheet()) {
            int position = mCalculatedItems.indexOf(itemToAdd);
            showActionSheet(position);
        }
    }

    private void addToRecent(final CarbsItem itemToAdd, final Runnable onAdded) {
        // Persists through the use case and runs onAdded only when the result is true. Separately,
        // the item is placed at the top of the recent list at once, so it shows before the store
        // call finishes.
        mGetAndAddFoodItemsUseCase.addNewFoodItem(itemToAdd).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean isSuccessful) {
                if (isSuccessful && onAdded != null) {
                    onAdded.run();
                }
            }
        });
        putItemToRecentList(itemToAdd, 0);
        mContainerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mActivityTypesListAdapter) {
                    mActivityTypesListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected String getQuickDataEntryTitle() {
        return mRes.getString("ExtendedCarbsQuickCarbsCellTitle");
    }

    @Override
    protected ExtendedDataEntryActionSheet getActionSheet(int position) {
        return (ExtendedDataEntryActionSheet) (mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.CARBS_ITEM));
    }

    /**
     * Binds the sheet to the item at this position in the calculated items adapter.
     */
    @Override
    protected void initActionSheet(ExtendedDataEntryActionSheet actionSheet, int position) {
        ((CarbsItemActionSheet) actionSheet).init((CarbsItem) mCalculatedActivitiesListAdapter.getItem(position));
    }

    @Override
    protected void loadRecentList() {
        loadRecentList(false);
    }

    /**
     * Errors while loading the food list are only logged, so the last snapshot and the lists built
     * from it stay as they were.
     */
    private final Action1<Throwable> updateFoodListError = new Action1<Throwable>() {
        @Override
        public void call(Throwable t) {
            DarioUtils.logE("getFoodList called with exception " + t);
        }
    };

    private void registerForFoodChanges() {
        // Change callbacks are registered only after the initial list load completes, so they
        // patch a list that has already been loaded.
        DarioUtils.logE("");
        mGetAndAddFoodItemsUseCase.notifyOnUpdatedFood(this);
    }

    /**
     * Snapshot of stored foods that loadRecentList reads. It is written from the io scheduler and
     * from change callbacks, hence the synchronized wrapper; updateFoodListAction replaces it
     * wholesale.
     */
    private List<CarbsItem> lastUpdatedFoodList = Collections.synchronizedList(new ArrayList<CarbsItem>());

    @Override
    public void onStart() {
        DarioUtils.log("");
        mGetAndAddFoodItemsUseCase.getFoodList()
                .observeOn(Schedulers.io())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        registerForFoodChanges();
                    }
                })
                .subscribe(updateFoodListAction, updateFoodListError);
        super.onStart();
    }

    @Override
    public void onStop() {
        DarioUtils.log("");
        unregisterFromFoodChanges();
        super.onStop();
    }

    private void unregisterFromFoodChanges() {
        mGetAndAddFoodItemsUseCase.removeOnUpdatedFoodNotification(this);
    }

    private final Action1<List<CarbsItem>> updateFoodListAction =
            new Action1<List<CarbsItem>>() {
                @Override
                public void call(final List<CarbsItem> list) {
                    lastUpdatedFoodList = Collections.synchronizedList(new ArrayList<CarbsItem>());
                    lastUpdatedFoodList.addAll(list);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadRecentList(true);
                        }
                    });
                }
            };

    @Override
    public void onFoodAdded(CarbsItem item) {
        DarioUtils.log("");
        lastUpdatedFoodList.add(item);
        mRecentList.addItemToReInit(item);
        loadRecentList(true);
    }

    @Override
    public void onFoodRemoved(CarbsItem item) {
        DarioUtils.log("");
        lastUpdatedFoodList.remove(item);
        loadRecentList(true);
    }

    @Override
    public void onFoodMoved(CarbsItem carbsItem) {
        DarioUtils.log("");
    }

    @Override
    public void onFoodChanged(CarbsItem item) {
        DarioUtils.log("");
        if (!lastUpdatedFoodList.contains(item)) {
            return;
        }
        int indexOfPrevVersion = lastUpdatedFoodList.indexOf(item);
        lastUpdatedFoodList.set(indexOfPrevVersion, item);
        mRecentList.addItemToReInit(item);
        loadRecentList(true);
        mActivityTypesListAdapter.notifyDataSetChanged();
    }


    protected void loadRecentList(boolean forceReload) {

        // Keeps the ignored key as read at entry; kept entries are skipped if their key matches
        // either it or the current static value.
        String ignoreKeyTest = sKeyToIgnore;
        if (lastUpdatedFoodList.size() == 0) return;

        // Works on a copy, so matched entries can be removed as they are processed without
        // changing the shared snapshot.
        final List<CarbsItem> carbs = new ArrayList<>(lastUpdatedFoodList);
        if (mRecentItems == null) {
            mRecentItems = new ArrayList<ExtendedItem>();
        }

        // Stale entries are collected and removed after the loop, because removing from
        // mRecentItems while iterating it would throw.
        List<ExtendedItem> enumToDelete = new ArrayList<>();
        for (ExtendedItem enumElement : mRecentItems){
            int newItemIndex = carbs.indexOf(enumElement);
            if (newItemIndex == -1){
                enumToDelete.add(enumElement);
            } else {
                if (enumElement instanceof CustomCarbsItem) {
                    loadImageFromCDB((CustomCarbsItem) enumElement);
                }
                CarbsItem carbsElement = (CarbsItem) enumElement;
                // getKey must be non-null for every recent item, since equals is called on it.
                if (!carbsElement.getKey().equals(sKeyToIgnore) && !carbsElement.getKey().equals(ignoreKeyTest)){
                    enumElement.applyData(carbs.get(newItemIndex));
                    if (forceReload) {
                        enumElement.setNeedImageReload(true);
                    }
                }
                // Removing matched items leaves carbs holding only foods not yet in the recent
                // list, which the next loop adds.
                carbs.remove(enumElement);
            }
        }
        mRecentItems.removeAll(enumToDelete);

        //put other into list
        for (ExtendedItem itemEnum : carbs){
            Log.e("Dario","enum:"+itemEnum);
            if (!mRecentItems.contains(itemEnum)){
                Log.e("Dario","put to recent list");
                putItemToRecentList(itemEnum);
            } else {
                if (itemEnum instanceof CustomCarbsItem) {
                    Log.e("Dario","load image");
                    loadImageFromCDB((CustomCarbsItem) itemEnum);
                }
            }
        }
        // The comparison is negated, so items that compareTo ranks higher come first.
        Collections.sort(mRecentItems, new Comparator<ExtendedItem>() {
            @Override
            public int compare(ExtendedItem o, ExtendedItem o2) {
                return -((CarbsItem) o).compareTo((CarbsItem) o2);   // -1 => Show bigger value on the top
            }
        });
        // The existing favorites list instance is reused when present, and refilled from the
        // sorted recent list so it keeps the same order.
        if (null != mFavoritesItems) {
            mFavoritesItems.clear();
        } else {
            mFavoritesItems = new ArrayList<ExtendedItem>();
        }
        for (ExtendedItem item : mRecentItems) {
            if (item.isFavorite()) {
                mFavoritesItems.add(item);
            }
        }
        // Rendering comes last, after both lists are final.
        initRecentList();
    }

    protected void putItemToRecentList(ExtendedItem carbsItem) {
        // A position of -1 means append at the end.
        putItemToRecentList(carbsItem, -1);
    }

    protected void putItemToRecentList(ExtendedItem carbsItem, int position) {
        // Items already present by equals are not added again. Only the existing entry's favorite
        // flag is updated, and the favorites handling below is skipped. New items are inserted at
        // position when it is 0 or more, or appended. Custom items get an image loader in both
        // cases.
        if (mRecentItems == null) {
            mRecentItems = new ArrayList<ExtendedItem>();
        }
        if (mRecentItems.contains(carbsItem)) {
            if (carbsItem instanceof CustomCarbsItem) {
                loadImageFromCDB((CustomCarbsItem) carbsItem);
            }
            int index = mRecentItems.indexOf(carbsItem);
            mRecentItems.get(index).setFavorite(carbsItem.isFavorite());
            return;
        } else {
            if (carbsItem instanceof CustomCarbsItem) {
                loadImageFromCDB((CustomCarbsItem) carbsItem);
            }
            if (position >= 0){
                mRecentItems.add(position,carbsItem);
            } else {
                mRecentItems.add(carbsItem);
            }

        }
        // Only newly added favorite items go into the favorites list. The insert position is used
        // only when it lies within the list, for example 0 on an empty list appends. The sort
        // afterwards decides the final order anyway.
        if (carbsItem.isFavorite()) {
            if (mFavoritesItems == null) {
                mFavoritesItems = new ArrayList<ExtendedItem>();
            }
            if (position >= 0 && position < mFavoritesItems.size()) {
                mFavoritesItems.add(position, carbsItem);
            } else {
                mFavoritesItems.add(carbsItem);
            }
            Collections.sort(mFavoritesItems, new Comparator<ExtendedItem>() {
                @Override
                public int compare(ExtendedItem o, ExtendedItem o2) {
                    return -((CarbsItem) o).compareTo((CarbsItem) o2);   // -1 => Show bigger value on the top
                }
            });
        }
    }

    private void loadImageFromCDB(final CustomCarbsItem item) {
        // Installs a loader on the item that fetches its image by key through the use case.
        // Success stores the bitmap, resets the reload count and sets the image on the UI thread.
        // With no bitmap after loading, a default icon is shown: combo when the item has children,
        // plain carbs otherwise.
        item.setImageLoader(new CustomCarbsItem.ImageLoader() {
            @Override
            public void loadImage(final ImageView imageView, int positionToLoad, final CustomCarbsItem customCarbsItem) {
                ImageUtils.loadImageReference(item.getKey(), mGetAndAddFoodItemsUseCase,
                        new ImageUtils.ImageReferenceLoadListener() {
                            @Override
                            public void onImageBitmapLoaded(Bitmap imageBitmap) {
                                Log.e("Dario", "loaded ok");
                                customCarbsItem.imageBitmap = imageBitmap;
                                customCarbsItem.resetReloadCount();
                                // The bitmap is stored on the item before posting, so later binds
                                // can reuse it without loading again.
                                mContainerActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(customCarbsItem.imageBitmap);
                                    }
                                });
                            }

                            @Override
                            public void onAfterLoad() {
                                if (customCarbsItem.imageBitmap == null) {
                                    mContainerActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (customCarbsItem.children != null) {
                                                imageView.setImageResource(R.drawable.combo);
                                            } else {
                                                imageView.setImageResource(R.drawable.carbs);
                                            }
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onNonFound() {
                                Log.e("Dario", "not found2");
                                // While item.reloadNeeded() returns true, a fresh loader is
                                // installed on the same item so its next load tries again.
                                if (item.reloadNeeded()) {
                                    loadImageFromCDB(item);
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void setListFromSwitcher(int selectedPosition) {
        if (mActivityTypesListAdapter == null) return;

        if (selectedPosition == 1) //Recent items are showing
        {
            synchronized (mActivityTypesListAdapter) {
                mActivityTypesListAdapter.setActivityTypes(mRecentItems);
            }

        } else   //Favorite is showing
        {
            mFavoritesItems = new ArrayList<>();
            for (ExtendedItem item : mRecentItems) {
                CarbsItem carbsItem = (CarbsItem) item;
                if (carbsItem.isFavorite()) {
                    mFavoritesItems.add(carbsItem);
                }
            }
            synchronized (mActivityTypesListAdapter) {
                mActivityTypesListAdapter.setActivityTypes(mFavoritesItems);
            }
        }
    }

    @Override
    protected ExtendedItemsListAdapter.HiddenSectionFiller getHiddenSectionFiller() {
        // Configures each recent row's hidden section. Rows whose item is exactly CustomCarbsItem
        // get favorite and change buttons. Rows whose item is exactly CarbsItem get only the
        // favorite button. Other subclasses fail both class checks and are left unconfigured.
        return new ExtendedItemsListAdapter.HiddenSectionFiller<CarbsItem>() {
            @Override
            public void fillHiddenSection(final CarbsItem extendedItem, final ExtendedItemRecentRow row) {
                row.setHideShowListener(new ExtendedItemRecentRow.HideShowListener() {
                    @Override
                    public void onHide() {
                        mCurrentShownRows.remove(row);
                    }

                    @Override
                    public void onShow() {
                        // Iterates a copy because hideSection can call onHide on those rows, which
                        // removes them from mCurrentShownRows during the loop.
                        for (ExtendedItemRecentRow mRow : new ArrayList<>(mCurrentShownRows)) {
                            if (mRow != row) {
                                mRow.hideSection();
                            }
                        }
                        mCurrentShownRows.add(row);
                    }
                });
                Class<? extends ExtendedItem> entryClass = extendedItem.getClass();
                if (entryClass == CustomCarbsItem.class) {
                    row.setIsHiddenSectionParams(true, true, true);
                    // The icon is chosen from the favorite state before the toggle, and
                    // setOppositeFavorite then flips that state.
                    row.setFavoriteOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ImageView) v).setImageResource(extendedItem.isFavorite() ? R.drawable.extended_carbs_delete_favorite_food_btn : R.drawable.extended_carbs_add_favorite_food_btn);
                            setOppositeFavorite(extendedItem);
                        }
                    });
                    row.setChangeOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeItem((CustomCarbsItem) extendedItem);
                        }
                    });
                    row.setFavorite(extendedItem.isFavorite());
                } else if (entryClass == CarbsItem.class) {
                    row.setIsHiddenSectionParams(true, false, true);
                    row.setFavoriteOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ImageView) v).setImageResource(extendedItem.isFavorite() ? R.drawable.extended_carbs_delete_favorite_food_btn : R.drawable.extended_carbs_add_favorite_food_btn);
                            setOppositeFavorite(extendedItem);
                        }
                    });
                    row.setFavorite(extendedItem.isFavorite());
                }
            }
        };
    }

    private void changeItem(CustomCarbsItem item) {
        // Passes the calculated items and the item to edit to DataEntryNewCarbsFragment through
        // statics, then switches with "need to change" set.
        sSavedItems = mCalculatedItems;
        DataEntryNewCarbsFragment.sItemToChange = item;
        Bundle extras = new Bundle();
        extras.putBoolean("need to change", true);
        swapToDataEntryNewCarbsFragment(extras);

    }


    protected void swapToDataEntryNewCarbsFragment(Bundle extras) {
        // A null bundle is replaced, so "is from qde" is always set before the child fragment
        // switch.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean("is from qde", true);
        mContainerActivity.getScreenSwitchController().switchChildFragment(DataEntryNewCarbsFragment.class, this, extras, mFm);
    }

    protected void setOppositeFavorite(final CarbsItem carbsItem) {
        // Flips the flag before persisting so the UI reflects the change at once. On success,
        // favorites and the recent row are updated on the UI thread. A false result flips the flag
        // back. An error is only logged and leaves the flipped flag in place.
        carbsItem.setOppositeFavorite();
        mGetAndAddFoodItemsUseCase.setFoodItemFavoriteValue(carbsItem).subscribe(new Action1<Boolean>() {
                                                                                     @Override
                                                                                     public void call(Boolean isSuccess) {
                                                                                         if (isSuccess) {
                                                                                             if (mFavoritesItems != null) {
                                                                                                 if (carbsItem.isFavorite()) {
                                                                                                     mFavoritesItems.add(carbsItem);
                                                                                                 } else {
                                                                                                     mFavoritesItems.remove(carbsItem);
                                                                                                 }
                                                                                             }
                                                                                             mContainerActivity.runOnUiThread(new Runnable() {
                                                                                                 @Override
                                                                                                 public void run() {
                                                                                                     if (mActivityTypesListAdapter != null) {
                                                                                                         mRecentList.addItemToReInit(carbsItem);
                                                                                                         checkSelection(carbsItem);
                                                                                                         mActivityTypesListAdapter.notifyDataSetChanged();
                                                                                                     }
                                                                                                 }
                                                                                             });
                                                                                         } else {
                                                                                             carbsItem.setOppositeFavorite();
                                                                                         }
                                                                                     }
                                                                                 },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("error when setting favorite in carbs item with id " + carbsItem.getKey(), throwable);
                    }
                });
    }

    protected boolean isItemFromSearchFavorite() {
        // Results added from search are not marked favorite here; addFood applies whatever this
        // returns.
        return false;
    }


    @Override
    protected void initRecentList() {
        super.initRecentList();
        mRecentList.setOnItemClickListener(new DataEntryLinearLayoutWithAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DataEntryLinearLayoutWithAdapter adapter, View view, int position) {
                final CarbsItem carbsItem = (CarbsItem) adapter.getItemAtPosition(position);
                if (carbsItem == null) return;
                final ExtendedItemsListAdapter.ActitvityViewHolder holder = (ExtendedItemsListAdapter.ActitvityViewHolder) view.getTag();
                if (!carbsItem.isDetailsStartedLoading()){
                    carbsItem.loadDetails(holder.dropDownContainer, foodDBClient, getDBAdapter(), mRes);
                    // The search results adapter is invalidated after the details load starts, so
                    // its rows are redrawn.
                    mItemsListAdapter.notifyDataSetInvalidated();
                }
                // Only one row stays expanded: the previously open row is collapsed unless it is
                // the row just tapped, which the toggle below handles.
                if (mOpenItem != null && mOpenItemIndex != -1) {
                    if (mOpenItemIndex != position) {
                        CarbsItem oldCarbsItem = (CarbsItem) adapter.getItemAtPosition(mOpenItemIndex);
                        ExtendedItemsListAdapter.ActitvityViewHolder oldHolder = (ExtendedItemsListAdapter.ActitvityViewHolder) mOpenItem.getTag();
                        oldHolder.dropDownContainer.setVisibility(View.GONE);
                        oldHolder.dropDownContainer.requestLayout();
                        if (oldCarbsItem != null) {
                            oldCarbsItem.setIsOpen(false);
                        }
                        mOpenItemIndex = -1;
                        mOpenItem = null;
                    }
                }
                if (carbsItem.isOpen()) {
                    holder.dropDownContainer.setVisibility(View.GONE);
                    holder.dropDownContainer.requestLayout();
                    carbsItem.setIsOpen(false);
                } else {
                    holder.dropDownContainer.setVisibility(View.VISIBLE);
                    holder.dropDownContainer.requestLayout();
                    carbsItem.setIsOpen(true);
                    mOpenItemIndex = position;
                    mOpenItem = view;
                    mRecentList.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The delayed task can run after the fragment has been detached; it
                            // returns if the activity reference is gone.
                            if (mContainerActivity == null) return;
                            int position[] = new int[2];
                            holder.dropDownContainer.getLocationOnScreen(position);
                            int top = holder.dropDownContainer.getTop();
                            int height = holder.dropDownContainer.getHeight();
                            Point screenDimension = DarioUtils.getScreenDimensions(mContainerActivity);
                            // Free space is the screen height minus the drop-down's bottom edge on
                            // screen. For example, 1920 - (1700 + 400) = -180 scrolls down by 180;
                            // zero or more does not scroll.
                            int free = screenDimension.y - (position[1] + height);
                            if (free < 0) {
                                mLockableScrollView.scrollBy(0, free*-1);
                            }

                        }
                    }, 500);
                }

            }
        });
    }

    //in Carbs Extended fragment item is cloneable
    @Override
    ExtendedItem pickItemFromList(int position) throws CloneNotSupportedException {
        ExtendedItem activity = null;
        // Index 1 selects the recent list and any other index the favorites list, matching
        // setListFromSwitcher. A clone is returned rather than the list element itself.
        if (mRecentFavouritesSwitcher.getSelectedViewNumber() == 1) {
            activity = mRecentItems.get(position).clone();
        } else {
            activity = mFavoritesItems.get(position).clone();
        }
        return activity;
    }


    @Override
    protected void fillSelectedItem(ExtendedItem someItem, DataEntryBaseExtendedFragment.SelectedItemsAdapter.ViewHolder holder) {
        // Fills one selected row. Custom items with a "volume" or "weight" serving get unit text
        // from the serving helpers. Every other case falls back to the serving count and name. The
        // value uses valueText when the volume branch set it, else the item's value string for the
        // current unit flag.
        holder.item.setLabel(someItem.getName());
        holder.item.setIcon(R.drawable.data_entry_carbs_icon);

        String inputUnits = null;
        String valueText = null;

        CarbsItem carbsItem = (CarbsItem) someItem;
        if ((carbsItem instanceof CustomCarbsItem)) {
            CustomCarbsItem customCarbsItem = (CustomCarbsItem) carbsItem;
            if (customCarbsItem.currentServing != null) {
                if ("volume".equals(customCarbsItem.currentServing.serving_id)) {
                    ServingUnitInfo volumeInfo = ServingUnitsHelper.getVolumeInfo();
                    String servingsUnit = volumeInfo.getUnit();
                    float valueToShowMl;
                    float servingsValueInKg = carbsItem.getCalculatedServingValueInKg();
                    float servingsCount = carbsItem.getServingValue();

                    // When the volume unit equals the localized millilitre title, both numbers are
                    // scaled by 1000. For example, a count of 0.5 gives 500 and a kg value of 0.25
                    // gives "250.0". Any other unit uses the 33.8140227 factor instead.
                    if (servingsUnit.equals(DarioResources.getLocalizedString("SDVolumeServingTypeTitleMl"))) {
                        valueToShowMl = (float) (servingsCount * 1000d);
                        // The value is rounded to 1 decimal place before it becomes text.
                        valueText = Float.toString(MathUtils.round(
                                (float) (servingsValueInKg * 1000d), 1));
                    } else {
                        valueToShowMl = (float) (servingsCount * 33.8140227d);
                        valueText = Float.toString(MathUtils.round(
                                (float) (servingsValueInKg * 33.8140227d), 1));
                    }
                    String formattedValue =
                            ServingsFormatUtils.formatServingsValue(
                                    valueToShowMl, volumeInfo.getFractionalSymbolsCount());
                    inputUnits = formattedValue + " " + servingsUnit;
                } else if ("weight".equals(customCarbsItem.currentServing.serving_id)) {
                    // The serving value is treated as milligrams and converted to user units by
                    // the weight value object before formatting.
                    float servingsValueInMg = carbsItem.getServingValue();
                    ServingUnitInfo weightInfo = ServingUnitsHelper.getWeightInfo();
                    String servingsUnit = weightInfo.getUnit();
                    ValueObject servingsValueObject =
                            ValueFactory.newObjectForWeightMilligrams(mRes,
                                    Float.valueOf(servingsValueInMg));
                    float valueToShow = servingsValueObject.getValueInUserUnits().floatValue();
                    String formattedValue =
                            ServingsFormatUtils.formatServingsValue(
                                    valueToShow, weightInfo.getFractionalSymbolsCount());
                    inputUnits = formattedValue + " " + servingsUnit;
                } else {
                    // Any other serving id leaves inputUnits null, so the generic description
                    // below is used.
                    inputUnits = null;
                }

            }
        }

        String ouputUnits = null;
        if (inputUnits == null) {
            ouputUnits = ServingsFormatUtils
                    .formatServingsValue(carbsItem.getServingValue()) + " " + carbsItem.getServingName();
        } else {
            ouputUnits = inputUnits;
        }

        // Only the volume branch sets valueText; weight and non-custom items show
        // getServingValueString with the oz flag.
        holder.item.setValue(valueText == null ? carbsItem.getServingValueString(mIsOzUnits) : valueText);

        holder.item.setDescription(ouputUnits);
        holder.item.setValueUnitsLabel(mUnitsLabel);
    }

    @Override
    protected int getQuickDataEntryIconId() {
        return R.drawable.data_entry_carbs_icon;
    }

    @Override
    protected String getQuickDataEntryUnits() {
        return ("");
    }

    @Override
    protected boolean needRule() {
        return false;
    }

    @Override
    int getSwitcherButtonsCount() {
        return 2;
    }

    @Override
    protected void setDataFromMainFragment() {
        if (DataEntryFragment.sCalculatedCarbs != null) {
            mCalculatedItems.clear();
            for (CarbsItem carbsItem : DataEntryFragment.sCalculatedCarbs) {
                mCalculatedItems.add(carbsItem);
            }

            mCalculatedActivitiesListAdapter.notifyDataSetChanged();
            mResultView.updateListView();
            refreshSummary();
            refreshCombo();
        }
    }

    @Override
    protected void saveDataToMainFragment() {
        ArrayList<CarbsItem> list = new ArrayList<CarbsItem>();
        for (ExtendedItem extendedItem : mCalculatedItems) {
            list.add((CarbsItem) extendedItem);
        }
        DataEntryFragment.sCalculatedCarbs = list;
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        super.applyLocalization(res, reason);
        mResultView.setComboLabel(res.getString("ExtendedCarbsSaveAsComboTitle"));
        View view = mRootView.findViewById(R.id.add_new_item_field);
        FontTextView textView = (FontTextView) view.findViewById(R.id.name);
        textView.setText(getStringByKey("ECAddFoodButtonTitle"));
    }

    @Override
    protected ArrayList<String> getListSwitcherButtonNames(DarioResources res) {
        ArrayList<String> buttons = new ArrayList<String>();
        buttons.add(res.getString("ExtendedCarbsFavoriteLabel"));
        buttons.add(res.getString("ExtendedCarbsRecentLabel"));
        return buttons;
    }

    protected void showSearchView() {
        // An attached overlay is removed first, which also fires onSearchHidden, so only one
        // FoodSearchView is in the container at a time.
        if (foodSearchView != null && foodSearchContainer.indexOfChild(foodSearchView) != -1) {
            hideSearchView();
        }

        foodSearchView = new FoodSearchView(getContext());
        foodSearchContainer.addView(foodSearchView);
    }

    protected void hideSearchView() {
        // The view is nulled after removal, so onSearchHidden fires once per shown overlay.
        if (foodSearchView != null) {
            foodSearchContainer.removeView(foodSearchView);
            foodSearchView = null;
            onSearchHidden();
        }
    }

    /**
     * Empty hook called when the overlay is removed.
     */
    protected void onSearchHidden() {

    }

    /**
     * Empty hook called after the overlay is shown.
     */
    protected void onSearchShown() {

    }

    private void showFirstTimeSearchFoodMenuAlert() {

        final IAlertDialogResultListener disclosureIndicatorClickListener = new IAlertDialogResultListener() {
            @Override
            public void onResult(AlertDialogFragment alertDialogFragment, int alertDialogResult) {
                alertDialogFragment.dismiss();

                if (alertDialogResult == 1) {
                    return;
                }
                FlagPropertyUtils.setFoodMenuAlertShownFlagValue(mFlagProperty, true);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            getDBAdapter().setStaticData(mFlagProperty);
                        } catch (Exception exception) {
                        }
                        return null;
                    }
                }.execute();
                handleSearchClickEvent();
            }
        };
        final String positiveName = mRes.getString("ECSearchApprove");
        // No negative button name is given.
        final String negativeName = null;
        final String title = mRes.getString("ECSearchAlertTitle");
        final String alertMessage = mRes.getString("ECSearchMessage");
        mContainerActivity.showAlert(7, title, alertMessage,
                positiveName, negativeName, disclosureIndicatorClickListener);
    }

    protected void handleSearchClickEvent() {
        // A null client shows the failure alert and opens nothing. An already turned add button
        // returns, so search is not opened twice. Otherwise the field becomes focusable, focus and
        // keyboard are requested, content is hidden and results cleared, and the overlay is shown.
        if (foodDBClient == null) {
            mContainerActivity.dismissProgressDialog();
            mContainerActivity.showAlert(1,
                    mRes.getString("FESFAlertViewFailedToSearchFoodTitle"),
                    mRes.getString("FESFAlertViewFailedToSearchFoodMessage"));
            return;
        }
        if (mIsAddButtonTurned) {
            return;
        }

        mSearch.setFocusable(true);
        mSearch.setFocusableInTouchMode(true);
        mSearch.setClickable(false);
        // Focus and the keyboard request are posted so they run after the field's focusability
        // change is applied; a second focus request follows 50 ms later.
        mSearch.post(new Runnable() {
            @Override
            public void run() {
                mSearch.requestFocusFromTouch();
                InputMethodManager imm = (InputMethodManager) mSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mSearch, 0);
                }
            }
        });
        mSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSearch != null) {
                    mSearch.requestFocus();
                }
            }
        }, 50);
        turnAddButton();
        mContentLayout.setVisibility(View.GONE);
        if (mSearchedCarbs == null) {
            mSearchedCarbs = new ArrayList<>();
        } else {
            mSearchedCarbs.clear();
        }
        showSearchView();
        onSearchShown();
        // The click listener is removed because the field now takes focus and typing directly.
        mSearch.setOnClickListener(null);

        // Back sliding is locked while search is open; updateFragmentState then shows the
        // title-only header.
        mShouldPreventBackSliding = true;
        updateFragmentState();
    }


    protected void handleCarbsFoundResult() {
        // Opens the search overlay for a barcode result. It uses the same layout steps as
        // handleSearchClickEvent, but without focus, keyboard, listener or flag changes.
        turnAddButton();
        mContentLayout.setVisibility(View.GONE);
        if (mSearchedCarbs == null) {
            mSearchedCarbs = new ArrayList<>();
        } else {
            mSearchedCarbs.clear();
        }
        showSearchView();
        onSearchShown();

    }

    /**
     * Empty hook called after a favorite toggle is persisted.
     */
    protected void checkSelection(CarbsItem carbsItem) {
    }


    @Override
    protected ExtendedItemsListAdapter.DropDownContainerFiller getDropDownContainerFiller(){
        return new ExtendedItemsListAdapter.DropDownContainerFiller() {
            @Override
            public void fillDropDownContainer(ExtendedItem entry, FrameLayout container) {
                ((CarbsItem) entry).setDetailsView(container);
            }
        };
    }

    /**
     * Autocomplete suggestions. performFiltering runs on the Filter's worker thread, so the
     * client's autocomplete call is made there. resultList is replaced in publishResults, which
     * runs on the UI thread.
     */
    private class PlacesAutoCompleteAdapter
            extends ArrayAdapter<String> implements Filterable {
        /**
         * Null until the first filter result is published; getCount then reports 0.
         */
        private List<String> resultList;

        public PlacesAutoCompleteAdapter(Context context) {
            //noinspection WrongConstant
            super(context, R.layout.data_entry_search_carbs_autocomplete, R.id.title);
        }

        @Override
        public int getCount() {
            if (resultList == null) {
                return 0;
            } else {
                return resultList.size();
            }
        }

        @Override
        public String getItem(int position) {
            if (resultList == null || position - 1 > resultList.size()) {
                return "";
            } else {
                return resultList.get(position);
            }

        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint leaves the results empty with count 0.
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        List<String> list = foodDBClient
                                .autocomplete(constraint.toString());

                        // Assign the data to the FilterResults
                        filterResults.values = list;
                        filterResults.count = list.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    //noinspection unchecked
                    resultList = results != null ? (List<String>) results.values : null;
                    // A non-empty result refreshes the dropdown, and an empty or missing one
                    // invalidates it.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Overlay that shows search results. It binds the shared results adapter in extended mode to
     * its own scroll view, and leaves row clicks to the adapter. Its height fills the outer scroll
     * area below the header. For example, 1600 - 200 - 16 - 0 - 0 = 1384.
     */
    private class FoodSearchView extends FrameLayout{
        DataEntryLinearLayoutWithAdapter mListView;

        public FoodSearchView(@NonNull Context context) {
            super(context);
            inflate(getContext(), R.layout.food_search_fragment, this);
            ScrollView scroll = findViewById(R.id.scroll);
            mListView = scroll.findViewById(R.id.list);
            mListView.setUseItemOnClick(false);
            // The adapter is tied to this overlay's scroll view; each new overlay rebinds it.
            mItemsListAdapter.setExtended(true, scroll);
            mListView.setAdapter(mItemsListAdapter);
            // The outer scroll view is moved to the top and unlocked so the header and results
            // line up.
            mLockableScrollView.fullScroll(ScrollView.FOCUS_UP);
            mLockableScrollView.setScrollEnabled(true);

            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) mExtendedHeader.getLayoutParams();
            ViewGroup.LayoutParams scrollLayoutParams = scroll.getLayoutParams();
            scrollLayoutParams.height = mLockableScrollView.getHeight() - mExtendedHeader.getHeight() -
                    params.bottomMargin - mLockableScrollView.getPaddingBottom() - mLockableScrollView.getPaddingTop();
            // Left sliding stays disabled while the overlay exists.
            mContainerActivity.setLeftSlidingAllowed(false);
        }
    }
}
