package com.cynevia.darioandroid.fragments.chat.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.chat.ChatTransitFragment;
import com.cynevia.darioandroid.fragments.chat.widget.DividerDecoration;
import com.cynevia.darioandroid.utils.DarioUtils;

/**
 * Base chat-fragment to be extended by the chat fragments.<br>
 * <br>
 * Holds the {@link RecyclerView}, the progress bar and the error message view
 * and forwards the view-holder binding and the lifecycle to the presenter.
 *
 * @param <D>    the raw model data.<br>
 *               Use this d when fetching your data from the model and do
 *               not get confuse from MD (MVP model generic)
 * @param <H>    the vie-holder class which will be attach to RecycleView
 * @param <P>    the presenter class
 */
public abstract class ChatBaseFragment<D, H extends RecyclerView.ViewHolder, P extends ChatBasePresenter>
        extends BaseTabFragment implements ChatMvpView<D>, ViewHolderPresenter<H> {

    /**
     * Found by id, not through ButterKnife, so the unbinder never clears it.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    @BindView(R.id.chat_base_progress_bar)
    protected ProgressBar progressBar;
    @BindView(R.id.chat_base_error_message_view)
    protected TextView errorMsgView;

    protected P presenter;

    /**
     * Inflates the layout, binds the views, sets up the RecyclerView
     * and creates the adapter if there is none yet.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        DarioUtils.logE("");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.
                inflate(getLayout(), container, false);
        ButterKnife.bind(this, view);
        // Every layout returned by getLayout() must contain this id, or the following setup
        // throws.
        recyclerView = (RecyclerView) view.findViewById(R.id.chat_base_recycle_view);
        setupRecyclerView();
        // The adapter outlives the view. It is created on the first inflation and reused when the
        // view is inflated again, so getAdapter() runs once per fragment instance.
        if (this.adapter == null) {
            this.adapter = getAdapter();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here, after onCreateView, so subclasses can read their
        // arguments in onCreateView before getChatPresenter runs. A new presenter is built each
        // time the view is created.
        presenter = getChatPresenter();
        //Initialize the MVP model
        presenter.onCreateView();
        // The adapter is attached only after the presenter exists, because its item count and
        // binding go back to the presenter through this fragment.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        DarioUtils.logE("");
        super.onDestroyView();
        presenter.onDestroyView();
        // This runs after presenter.onDestroyView. Detaching recycles the holders, so release
        // callbacks reach a presenter whose subscriptions are already cancelled.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onResume() {
        DarioUtils.logE("");
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        DarioUtils.logE("");
        super.onPause();
        presenter.onPause();
    }

    @Override
    public boolean isScreenHidden() {
        return isHidden();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DarioUtils.logE("" + hidden);
        // Hidden and shown tab switches do not go through onPause or onResume, so they are
        // forwarded separately.
        this.presenter.onHiddenChanged(hidden);
    }

    /**
     * Forwards the binding of the holder to the presenter.
     *
     * @param position     the position for the adapter
     * @param holder       the holder wrapping the feeded view
     */
    @Override
    public void feedViewWithData(int position, H holder) {
        presenter.feedViewWithData(position, holder);
    }

    @Override
    public void onReleaseBindFromViewHolder(H holder, int position) {
        presenter.onReleaseBindFromViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }

    @Override
    public int getNumberOfItems() {
        return presenter.getNumberOfItems();
    }

    /**
     * @return the out-side parent fragment class
     */
    @Override
    protected Class<?> getMainFragmentClass() {
        return ChatTransitFragment.class;
    }

    /**
     * @return the child fragment-manager of the parent fragment
     */
    @Override
    protected FragmentManager initializeFragmentManager() {
        // Requires a parent fragment. Navigation uses the parent's child fragment manager.
        return getParentFragment().getChildFragmentManager();
    }

    /**
     * Each getter is called twice, so the instance actually used is the second one. A null layout
     * manager leaves the RecyclerView without one. A null decoration falls back to
     * DividerDecoration.
     */
    private void setupRecyclerView() {
        if (getLayoutManager() != null) {
            recyclerView.
                    setLayoutManager(getLayoutManager());
        }
        if (getRecycleViewItemDecoration() != null) {
            recyclerView.addItemDecoration(getRecycleViewItemDecoration());
        } else {
            recyclerView.addItemDecoration(new DividerDecoration(recyclerView.getContext()));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void showProgress() {
        // The list is made INVISIBLE rather than GONE, so it keeps its layout space while the
        // progress bar shows.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isProgressShown() {
        // isShown is also false when an ancestor view is hidden, not only when the bar itself is
        // INVISIBLE.
        return progressBar.isShown();
    }

    @Override
    public void showErrorMessage(String message) {
        // The progress and error methods each toggle the list on their own, so whichever is called
        // last decides whether the list is visible.
        errorMsgView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        errorMsgView.setText(message);
    }

    @Override
    public void removeErrorMessages() {
        errorMsgView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUiMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void updateItemInPosition(int position) {
        // The position indexes the presenter's item list, because the adapter counts items through
        // the presenter.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void addItemInPosition(D item, int position) {

    }

    @Override
    public void notifyViewOnNewData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * @return layout resources to inflate
     */
    protected abstract int getLayout();

    /**
     * @return {@link RecyclerView.LayoutManager} to RecyclerView
     */
    protected abstract RecyclerView.LayoutManager getLayoutManager();

    /**
     * @return {@link RecyclerView.ItemDecoration} to RecyclerView
     */
    protected abstract RecyclerView.ItemDecoration getRecycleViewItemDecoration();

    /**
     * @return {@link android.support.v7.widget.RecyclerView.Adapter}
     */
    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract P getChatPresenter();

}
