/*
 * Order screen. The user picks a product and a region from lists built from resources, edits name,
 * email and phone (prefilled from the database and the app instance), and submits an order through
 * OrderAsyncTask. Each choice row opens a shared choose action sheet. The sheet's callbacks update
 * the ChooseListHolder and the row text, and the scroll controller shifts the content above the
 * sheet. Lifecycle methods pair each registration with a removal: the region observer in
 * onCreate/onDestroy and the phone observer in onResume/onPause. A running order task is cancelled
 * on destroy. applyLocalization sets all labels and reloads both lists.
 */
package com.cynevia.darioandroid.fragments.order.deprecated;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.help.howto.HowToHelper;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.order.deprecated.views.OrderItemChooseView;
import com.cynevia.darioandroid.fragments.order.deprecated.views.OrderItemEditTextView;
import com.cynevia.darioandroid.fragments.order.deprecated.views.OrderProgressButton;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbPhoneChange;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.Validation;
import com.cynevia.darioandroid.utils.disabler.ToolStateUtils;

import java.util.HashMap;

public class OrderFragment extends BaseTabFragment implements OrderEventsObserver {
    public static final String TAG = ScreenSwitchController.getFragmentTag(OrderFragment.class);

    private ChooseListHolder mProductList;
    private ChooseListHolder mRegionList;
    /**
     * Built with this fragment as the OrderEventsObserver, so region changes and panel slides call
     * back into onRegionChanged and onPanelSlide.
     */
    private OrderObserverController mObserversController = new OrderObserverController(this);

    /**
     * Invisible view that takes focus when a choose sheet opens, so no text field keeps focus
     * underneath the sheet.
     */
    private View mFocusCheatingView;

    private TextView mVideoTitleTextView;
    private TextView mInfoTextView;
    private OrderItemChooseView mItemProduct;
    private OrderItemEditTextView mItemName;
    private OrderItemEditTextView mItemEmail;
    private OrderItemChooseView mItemRegion;
    private OrderItemEditTextView mItemPhone;
    private OrderProgressButton mOrderButton;
    private OrderFragmentScrollController mScrollController;
    /**
     * Set while an order request runs. It is cleared in the task's onPostExecute or by
     * clearOrderTask, so at most one request is tracked at a time.
     */
    private OrderAsyncTask mOrderTask;

    public OrderFragment() {
        mProductList = new ChooseListHolder("orderList");
        // The region list starts on the region saved in preferences; the product list starts on
        // its first item. Both holders read the app resources here, so those must be available
        // when the fragment is constructed.
        mRegionList = new ChooseListHolder("regionList", Dario.getInstance().getPreferences().getUserRegion());
    }

    /**
     * Subscribes to changes of the user region.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeRegionChangeObserver in onDestroy.
        mObserversController.registerRegionChangeObserver();
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so database phone changes reach the field only
        // while the screen is resumed.
        Dario.getNotificationManager().registerObserver(mPhoneChangeObserver);
        super.onResume();
    }

    @Override
    public void onPause() {
        Dario.getNotificationManager()
                .removeObserversForOwner(this, DarioNotificationDbPhoneChange.class);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mObserversController.removeRegionChangeObserver();
        // Cancelling with cancel(true) means AsyncTask calls onCancelled instead of onPostExecute,
        // so no progress or dialog updates run after destruction.
        clearOrderTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container's layout params are not
        // applied to the XML root.
        mRootView = inflater.inflate(R.layout.tab_fragment_order, null);

        mVideoTitleTextView = (TextView) mRootView.findViewById(R.id.order_video_title_text);
        mInfoTextView = (TextView) mRootView.findViewById(R.id.order_info_text);
        mFocusCheatingView = mRootView.findViewById(R.id.focus_request_cheat_view);
        mScrollController = new OrderFragmentScrollController((ScrollView) mRootView
                .findViewById(R.id.order_content_scroll_view));

        initHowToMeasureImageButton();
        initProductItem();
        initNameItem();
        initEmailItem();
        initRegionItem();
        initPhoneItem();
        initOrderButton();

        // Runs last because its result is written into mItemName, mItemPhone and mItemEmail, which
        // must already be set.
        readUserData();

        return mRootView;
    }

    private void initHowToMeasureImageButton(){
        mRootView.findViewById(R.id.order_how_to_measure_video_icon)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HowToHelper.playHowToMeasureVideo(mContainerActivity);
                    }
                });
    }
    private void initProductItem() {
        mItemProduct = (OrderItemChooseView) mRootView.findViewById(R.id.order_item_product);
        mItemProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseActionSheet(mItemProduct, getStringByKey("OrderScreenProductSelectTitle"), mProductList);
            }
        });
    }

    private void initNameItem() {
        mItemName = (OrderItemEditTextView) mRootView.findViewById(R.id.order_item_name);
        mItemName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each text row closes any open choose sheet before moving focus into its field.
                mContainerActivity.hideActionSheet();
                mItemName.requestValueFocus();
            }
        });
    }

    private void initEmailItem() {
        mItemEmail = (OrderItemEditTextView) mRootView.findViewById(R.id.order_item_email);
        mItemEmail.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mItemEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerActivity.hideActionSheet();
                mItemEmail.requestValueFocus();
            }
        });
    }

    private void initRegionItem() {
        mItemRegion = (OrderItemChooseView) mRootView.findViewById(R.id.order_item_region);
        mItemRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseActionSheet(mItemRegion, getStringByKey("OrderScreenProductSelectTitle")
                        , mRegionList);
            }
        });
    }

    private void initPhoneItem() {
        mItemPhone = (OrderItemEditTextView) mRootView.findViewById(R.id.order_item_phone);
        mItemPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mItemPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerActivity.hideActionSheet();
                mItemPhone.requestValueFocus();
            }
        });
    }

    private void initOrderButton() {
        mOrderButton = (OrderProgressButton) mRootView
                .findViewById(R.id.order_post_order_progress_button);
        mOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOrderButtonClick();
            }
        });
    }

    private void handleOrderButtonClick() {
        // An order is refused only when the phone is empty and the email is invalid. A filled
        // phone lets any email through, and a valid email allows an empty phone.
        if (mItemPhone.getValue().isEmpty() &&
                !Validation.isEnteredEmailCorrect(mItemEmail.getValue())) {
            showOrderFailDialog(mRes.getString("LVErorrTextRecoveryPasswordEmailIsNotValid"));
        } else {
            // An earlier request is cancelled first, so repeated taps leave only the newest task
            // tracked.
            clearOrderTask();
            // The values passed to start follow OrderAsyncTask's parameter order: product key,
            // name, email, region key, phone.
            mOrderTask = new OrderAsyncTask() {

                @Override
                protected void onPreExecute() {
                    mOrderButton.showProgress();
                }

                @Override
                public void onOrderSuccess() {
                    showOrderSuccessDialog();
                }

                // The response details are not shown; every failure uses the generic error text.
                @Override
                public void onOrderError(OrderResponse orderResponse) {
                    showOrderFailDialog();
                }

                @Override
                protected void onPostExecute(OrderResponse orderResponse) {
                    // Progress is hidden before super picks the success or error dialog. The field
                    // is cleared afterwards so clearOrderTask will not cancel a finished task.
                    mOrderButton.hideProgress();
                    super.onPostExecute(orderResponse);
                    mOrderTask = null;
                }

            }.start(mProductList.getSelectedKey(),
                    mItemName.getValue(),
                    mItemEmail.getValue(),
                    mRegionList.getSelectedKey(),
                    mItemPhone.getValue()
            );
        }
    }

    private void clearOrderTask() {
        if (mOrderTask != null) {
            mOrderTask.cancel(true);
            mOrderTask = null;
        }
    }

    /**
     * Reads user name and phone from database;
     * if no name is stored, uses a default one.
     */
    private void readUserData() {
        // The database is read off the main thread, and onPostExecute then fills the three fields
        // on the main thread.
        new AsyncTask<DBAdapter, Void, UserData>() {
            private String getDefaultNameString() {
                return getStringByKey("DashboardME");
            }

            @Override
            protected UserData doInBackground(DBAdapter[] params) {
                DBAdapter dbAdapter = params[0];
                // With no adapter, the short UserData constructor gives an empty name and phone,
                // and the default name is not applied.
                if (dbAdapter != null) {
                    // database interaction
                    String nameString = null;
                    String phoneString = "";

                    // Static data keys for first name, last name and phone. Keys missing from the
                    // result give null from the lookups below.
                    final String firstName = "sfnm";
                    final String lastName = "slnm";
                    final String phone = "sphn";

                    HashMap<String, DarioEventStaticDataChange> accaunt = getDBAdapter()
                            .getStaticData(new String[]{firstName, lastName, phone});
                    DarioEventStaticDataChange firstNameString = accaunt.get(firstName);
                    DarioEventStaticDataChange lastNameString = accaunt.get(lastName);
                    DarioEventStaticDataChange phoneNumber = accaunt.get(phone);

                    if (phoneNumber != null && phoneNumber.getValue() != null) {
                        phoneString = phoneNumber.getValue().toString();
                    }
                    if (firstNameString != null && firstNameString.getValue() != null) {
                        nameString = firstNameString.getValue().toString();
                    }
                    // Name assembly example: first "Ann" and last "Lee" give "Ann Lee". If only
                    // one part is present, it is used alone. If neither is present, the
                    // DashboardME string is used. The phone stays "" when absent.
                    if (lastNameString != null && lastNameString.getValue() != null) {
                        String lastNameVal = lastNameString.getValue().toString();
                        if (nameString == null) {
                            nameString = lastNameVal;
                        } else if (lastNameVal != null) {
                            nameString += " " + lastNameVal;
                        }
                    }
                    if (nameString == null) {
                        nameString = getDefaultNameString();
                    }
                    return new UserData(OrderFragment.this, nameString, phoneString);
                }
                return new UserData(OrderFragment.this);
            }

            @Override
            protected void onPostExecute(UserData userData) {
                // The email comes from the app instance rather than the database and is set
                // together with the other fields.
                mItemName.setValueText(userData.nameString);
                mItemPhone.setValueText(userData.phoneString);
                mItemEmail.setValueText(Dario.getInstance().getUserEmail());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDBAdapter());
    }

    private void showOrderFailDialog(String msg) {
        mContainerActivity.showAlert(1,
                mRes.getString("Error"),
                msg,
                null);
    }

    private void showOrderFailDialog() {
        showOrderFailDialog(mRes.getString("OrderScreenErrorPopupText"));
    }

    private void showOrderSuccessDialog() {
        mContainerActivity.showAlert(1,
                mRes.getString("OrderScreenConfirmPopupTitle"),
                mRes.getString("OrderScreenConfirmPopupText"),
                null);
    }

    /**
     * Show ActionSheet for choosing item in OrderFragment GUI.
     *
     * @param item       the OrderItemChooseView to be updated by action sheet
     * @param title      the action sheet title
     * @param valuesList the action sheet selectable values list
     */
    private void showChooseActionSheet(final OrderItemChooseView item,
                                       final String title,
                                       final ChooseListHolder valuesList) {
        // Registered so that sliding the side panel closes this sheet. onPanelSlide removes the
        // listener again.
        mObserversController.registerPanelSlideListener(mContainerActivity);

        // The keyboard is hidden and focus parked on the invisible view before the sheet appears,
        // so no edit field stays focused behind it.
        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
        mFocusCheatingView.requestFocus();

        ChooseActionSheet actionSheet = (ChooseActionSheet) mContainerActivity.getPopupsController()
                .getActionSheet(DarioActionSheet.CHOOSE);

        mContainerActivity.showActionSheet(
                actionSheet,
                item.getId(),
                new BaseActionSheet.InitializeListener<ChooseActionSheet>() {
                    @Override
                    public void onReadyToInit(final ChooseActionSheet sheet) {
                        // The row arrow is hidden while the sheet is open; onHidden shows it
                        // again.
                        item.setArrowVisibilityState(false);
                        sheet.init(
                                title,
                                valuesList.getValues(),
                                valuesList.getSelectedItemIndex());
                        sheet.setOnSaveListener(new ChooseActionSheet.OnSaveListener() {
                            @Override
                            public void onSave(int itemIndex) {
                                // setSelectedItem falls back to index 0 for an out-of-range index,
                                // and the row then shows the holder's resolved value, so the row
                                // and holder match after a save.
                                valuesList.setSelectedItem(itemIndex);
                                item.setValueText(valuesList.getSelectedValue());
                            }
                        });
                        sheet.setShowAndHideListener(new BaseActionSheet.ShowAndHideListener() {
                            @Override
                            public void onShown(int bottomMargin) {
                                // The scroll view takes bottomMargin as its bottom margin and
                                // scrolls to its end, keeping the lower rows above the sheet.
                                // restore in onHidden undoes both.
                                mScrollController.scroll(bottomMargin);
                            }

                            @Override
                            public void onHidden(int bottomMargin) {
                                mScrollController.restore();
                                item.setArrowVisibilityState(true);
                            }
                        });
                        sheet.setOnSelectedListener(new ChooseActionSheet.OnSelectedListener() {
                            @Override
                            public void onSelected(ChooseActionSheet sheet, int itemIndex) {
                                // Row text follows the highlighted item as it changes, while the
                                // holder's selection changes only in onSave.
                                item.setValueText(valuesList.getValue(itemIndex));
                            }
                        });
                    }
                });
    }

    @Override
    protected void updateFragmentState() {
        mContainerActivity.mHeader
                .showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null)
                .setTitle(getStringByKey("OrderScreenTitle"));
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        mVideoTitleTextView.setText(res.getString("OrderScreenVideoText"));
        mInfoTextView.setText(res.getString("OrderScreenInfoText"));
        mItemProduct.setLabelText(res.getString("OrderScreenProductLabel"));
        mItemName.setLabelText(res.getString("OrderScreenNameLabel"));
        mItemEmail.setLabelText(res.getString("OrderScreenEmailLabel"));
        mItemRegion.setLabelText(res.getString("OrderScreenRegionLabel"));
        mItemPhone.setLabelText(res.getString("OrderScreenPhoneLabel"));
        mOrderButton.setText(res.getString("OrderScreenOrderButtonText"));

        // When disposable cover orders are disabled, the "disposable-cover" key is removed from
        // the product options. If it was selected, the selection moves to the first remaining
        // item.
        if (!ToolStateUtils.isDisposableCoverOrderEnabled(res)) {
            mProductList.updateValues(res, "disposable-cover");
        } else {
            mProductList.updateValues(res);
        }

        // Both lists are reloaded before their selected values are written to the rows, so the
        // rows show the resolved selections.
        mRegionList.updateValues(res);

        mItemProduct.setValueText(mProductList.getSelectedValue());
        mItemRegion.setValueText(mRegionList.getSelectedValue());
    }

    private DarioNotificationObserver<DarioNotificationDbPhoneChange> mPhoneChangeObserver
            = new DarioNotificationObserver<DarioNotificationDbPhoneChange>(this,
            DarioNotificationDbPhoneChange.class) {
        @Override
        public void onNotify(DarioNotificationDbPhoneChange n) {
            // Overwrites whatever is in the phone field with the number from the database
            // notification.
            mItemPhone.setValueText(n.getPhoneNumber());
        }
    };

    @Override
    public void onRegionChanged(String regionKey) {
        // Only the holder's selection changes here; the region row text is left as it is.
        mRegionList.setSelectedKey(regionKey);
    }

    @Override
    public void onPanelSlide() {
        // The sheet closes on the first slide and the listener is removed, so later slides do
        // nothing until showChooseActionSheet registers it again.
        mObserversController.removePanelSlideListener(mContainerActivity);
        mContainerActivity.hideActionSheet();
        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
    }
}
