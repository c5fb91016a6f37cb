/*
 * Fills a header view from the user's MembershipModel. fetchData passes the stored model to
 * setData, which sets the icon, the title and, when an upgrade link exists, the upgrade button's
 * click handler. applyLocalization sets only the upgrade label, from the "MVUpgradeButton" string,
 * so it is independent of setData. The initial visibility comes from the item state of the
 * "membership_screen_feature" feature.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.header;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.amazonaws.services.cognitoidentity.model.ResourceNotFoundException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.membership.MembershipUriHandler;
import com.cynevia.darioandroid.fragments.membership.presenter.MembershipBaseControl;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;
import com.cynevia.darioandroid.membership.MembershipFeatures;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.HockeyLogUtils;

public class MembershipHeaderControl extends MembershipBaseControl<IMembershipHeaderView> {

    public MembershipHeaderControl(MembershipModel userMembershipModel, IMembershipHeaderView view) {
        super(userMembershipModel, view);
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        item.setUpgradeText(res.getString("MVUpgradeButton"));
    }

    public void setData(MembershipModel membershipModel) {
        Drawable headerDrawable = null;
        // An icon id of zero or less means no icon, so headerDrawable stays null and
        // setDrawable(null) removes any icon from the title.
        if (membershipModel.getIconId() > 0) {
            final int iconId = membershipModel.getIconId();
            try {
                // A resource id that does not resolve is handed to the logging helper along with
                // the membership type, and the header is shown without an icon.
                headerDrawable = Dario.getInstance().getResources().getDrawable(iconId);
            } catch (Resources.NotFoundException e) {
                HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e,
                        "cant find resource for type " + membershipModel.getType());
            }
        }


        item.setDrawable(headerDrawable);
        // A null display name falls back to the membership type; an empty display name is still
        // used as it is.
        String name = membershipModel.getDisplayName() != null ? membershipModel.getDisplayName() : membershipModel.getType();
        item.setTitle(name);
        final MembershipFeatures features = membershipModel.getFeatures();
        // A listener is set only when upgrade is available and the link is non-empty; otherwise
        // this call does not touch the upgrade button.
        if (features.isUpgradeInMembershipAvailable()) {
            final String linkTofeatures = features.getUpgradeInMembershipLink();
            if (!TextUtils.isEmpty(linkTofeatures)) {
                item.setUpgradeButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link and the membership type are captured when setData runs, so a
                        // click opens the link that was current at that time.
                        MembershipUriHandler.openUri(v.getContext(), linkTofeatures, membershipModel.getType(), "membership_upgrade_link");
                    }
                });

            }
        }

    }


    @Override
    protected ItemState getInitialState() {
        return mUserMembershipModel.getFeatures().getItemStateOfFeature("membership_screen_feature");
    }

    @Override
    protected void fetchData() {
        setData(mUserMembershipModel);
    }

    @Override
    public void clear() {

    }
}
