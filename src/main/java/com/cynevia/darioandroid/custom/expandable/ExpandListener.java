/*
 * Callback pair told when an expandable view opens or closes its dropdown.
 */
package com.cynevia.darioandroid.custom.expandable;

public interface ExpandListener {
  void onExpand();

  void onCollapse();
}
