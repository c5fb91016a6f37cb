/*
 * Shows a screen with a title and a tappable description that triggers DarioLogUtils.sendLogs. Its
 * header has a cancel button that switches back to the previously shown fragment tag. Views are
 * bound through ButterKnife in onCreateView and unbound in onDestroyView, so the bound fields are
 * only usable between those two calls. All the remaining overrides log an empty message through
 * DarioUtils.log and then delegate to BaseTabFragment unchanged.
 */
package com.cynevia.darioandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.logging.DarioLogUtils;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

public final class SendLogsFragment extends BaseTabFragment {
    public static final String TAG = ScreenSwitchController.getFragmentTag(SendLogsFragment.class);

    @BindView(R.id.send_mail_title)
    TextView mSendMailTitle;
    @BindView(R.id.send_mail_description)
    FontTextView mSendMailDescription;

    /**
     * Created by the bind call in onCreateView. It must be unbound exactly once, in onDestroyView.
     */
    private Unbinder butterKnifeUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding has to follow inflation, because the binder looks up the annotated views inside
        // mRootView.
        mRootView = inflater.inflate(R.layout.tech_mode_send_logs_fragment, null);
        butterKnifeUnbinder = ButterKnife.bind(this, mRootView);

        // The cancel listener asks the activity for the previous fragment tag at click time, so it
        // returns to whatever screen was shown before this one.
        mContainerActivity.mHeader.showControl(HeaderControlType.CANCEL_BUTTON, new
                HeaderFragment.HeaderControl(
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        mContainerActivity.switchMenuFragment(TabDarioActivity.getPreviousFragmentTag(), false);
                    }
                }), null, null, false);
        // The header title is cleared here, and applyLocalization does not set it.
        mContainerActivity.mHeader.setTitle("");
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding before the superclass call clears the bound fields and the click listener. Any
        // later applyLocalization call would then fail on null fields.
        butterKnifeUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        // Relies on the bound fields, so it only works while the view is bound.
        mSendMailTitle.setText(res.getString("TMSendLogsButtonTitle"));
        mSendMailDescription.setText(res.getString("TMStatusDefaultLabel"));
    }

    /**
     * Wired to the description view by the binding class through a debounced click listener.
     */
    @OnClick(R.id.send_mail_description)
    void sendLogs() {
        DarioLogUtils.sendLogs();
    }

    /**
     * From here to the end, each override calls DarioUtils.log("") and then does exactly what the
     * superclass does, passing arguments and return values through unchanged.
     */
    @Override
    protected void closeMenu() {
        DarioUtils.log("");
        super.closeMenu();
    }

    @Override
    protected Class<?> getMainFragmentClass() {
        DarioUtils.log("");
        return super.getMainFragmentClass();
    }

    @Override
    protected void handleOnHiddenChangeAppear() {
        DarioUtils.log("");
        super.handleOnHiddenChangeAppear();
    }

    @Override
    protected boolean isCurrentFragmentSelected() {
        DarioUtils.log("");
        return super.isCurrentFragmentSelected();
    }

    @Override
    public boolean isHideable() {
        DarioUtils.log("");
        return super.isHideable();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        DarioUtils.log("");
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    protected void onPostCloseMenu() {
        DarioUtils.log("");
        super.onPostCloseMenu();
    }

    @Override
    public void onResume() {
        DarioUtils.log("");
        super.onResume();
    }

    @Override
    public void performBackPressAction() {
        DarioUtils.log("");
        super.performBackPressAction();
    }

    @Override
    public void setPreventAnimation(boolean preventAnimation) {
        DarioUtils.log("");
        super.setPreventAnimation(preventAnimation);
    }

    @Override
    public void share(String title, String message) {
        DarioUtils.log("");
        super.share(title, message);
    }

    @Override
    public void updateArgumentsFromMenu(Bundle arguments) {
        DarioUtils.log("");
        super.updateArgumentsFromMenu(arguments);
    }

    @Override
    protected void updateState() {
        DarioUtils.log("");
        super.updateState();
    }

    @Override
    public void updateStateOnArgumentsChange(Bundle arguments) {
        DarioUtils.log("");
        super.updateStateOnArgumentsChange(arguments);
    }

    @Override
    public void clearAdapter() {
        DarioUtils.log("");
        super.clearAdapter();
    }

    @Override
    public BaseActivity getBaseActivity() {
        DarioUtils.log("");
        return super.getBaseActivity();
    }

    @Override
    public DBAdapter getDBAdapter() {
        DarioUtils.log("");
        return super.getDBAdapter();
    }

    @Override
    protected void initActivity() {
        DarioUtils.log("");
        super.initActivity();
    }

    /**
     * The superclass's FragmentManager is returned as is, with no extra setup.
     */
    @Override
    protected FragmentManager initializeFragmentManager() {
        DarioUtils.log("");
        return super.initializeFragmentManager();
    }

    @Override
    protected boolean isCurrentTagEqualsWithCurrentFragmentTag() {
        DarioUtils.log("");
        return super.isCurrentTagEqualsWithCurrentFragmentTag();
    }

    /**
     * Request and result codes are forwarded without inspection, so result handling is entirely
     * the superclass's.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DarioUtils.log("");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        DarioUtils.log("");
        super.onAttach(activity);
    }

    @Override
    protected void onFragmentAppeared() {
        DarioUtils.log("");
        super.onFragmentAppeared();
    }

    @Override
    protected void onFragmentReappeared() {
        DarioUtils.log("");
        super.onFragmentReappeared();
    }

    /**
     * Visibility changes go straight to the superclass, which drives the appear and reappear
     * callbacks overridden above.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        DarioUtils.log("");
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void updateFragmentState() {
        DarioUtils.log("");
        super.updateFragmentState();
    }

    @Override
    protected String getStringByKey(String key) {
        DarioUtils.log("");
        return super.getStringByKey(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DarioUtils.log("");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        DarioUtils.log("");
        super.onPause();
    }

}
