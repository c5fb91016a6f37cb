/*
 * Adds a list of string items to a detected event response.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

public final class StringListResponse extends DetectedEvent
{
  public ArrayList<String> items;
}
