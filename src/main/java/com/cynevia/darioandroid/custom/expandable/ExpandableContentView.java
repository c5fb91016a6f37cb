/*
 * A vertical LinearLayout that puts a subclass-made main view at index 0. It treats the child at
 * index 1, read once inflation finishes, as a dropdown that is shown or hidden by the expand
 * state. Construction creates and inserts the main view, then runs init. It enables a
 * LayoutTransition last, so that later visibility changes animate. expand and collapse set the
 * flag, switch the dropdown between VISIBLE and GONE, and then notify the optional ExpandListener.
 */
package com.cynevia.darioandroid.custom.expandable;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class ExpandableContentView<MainView extends View> extends LinearLayout{
  protected MainView mainView;
  protected View dropdownView;
  protected boolean isExpanded;
  private ExpandListener expandListener;

  public ExpandableContentView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize(attrs);
  }

  public ExpandableContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(attrs);
  }

  private void initialize(AttributeSet attrs) {
    setOrientation(VERTICAL);
    mainView = createMainView();
    // The constructor runs before inflated XML children are added, so inserting at index 0 places
    // the first XML child at index 1.
    addView(mainView, 0);
    init(attrs);
    setLayoutTransition(new LayoutTransition());
  }

  protected abstract MainView createMainView();

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    dropdownView = getChildAt(1);
    // Applies whatever isExpanded holds at this point, for example a value set by a subclass in
    // init.
    dropdownView.setVisibility(isExpanded ? VISIBLE : GONE);
  }

  protected abstract void init(AttributeSet attrs);

  public <T extends View> T getDropdownView() {
    // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
    // assignment, not here.
    return (T)dropdownView;
  }

  public void changeExpandState() {
    if (isExpanded) {
      collapse();
    }
    else {
      expand();
    }
  }

  public void expand() {
    isExpanded = true;
    dropdownView.setVisibility(VISIBLE);
    if (expandListener != null) expandListener.onExpand();
  }

  public void collapse() {
    isExpanded = false;
    dropdownView.setVisibility(GONE);
    if (expandListener != null) expandListener.onCollapse();
  }

  public void setExpandListener(ExpandListener expandListener) {
    this.expandListener = expandListener;
  }

  public MainView getMainView() {
    return mainView;
  }
}
