/*
 * Presenter contract driven by the fragment lifecycle and by item selection; because it extends
 * ViewHolderPresenter, the same object also answers the adapter's count, type and bind calls.
 */
package com.cynevia.darioandroid.fragments.chat.base;

import android.support.v7.widget.RecyclerView;

import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public interface ChatMvpPresenter<H extends RecyclerView.ViewHolder> extends ViewHolderPresenter<H> {
    void onCreateView();

    void onItemSelected(int position);

    void applyLocalization(DarioResources newRes, ApplyLocalizationReason reason);

    void onResume();

    void onPause();

    void onDestroyView();
}
