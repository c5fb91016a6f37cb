/*
 * Keeps one menu fragment tag plus a stack of child fragment tags, newest at the head. addChildTag
 * pushes onto the head, and popChildTag and getCurrentChildTag read that same head, so the last
 * tag added is the current one. Equality and hashing use only the menu tag, so states with
 * different stacks can compare equal.
 */
package com.cynevia.darioandroid.fragments.controller;

import java.util.LinkedList;

/**
 * Methods to handle a stack of fragments represented by
 * the LinkedList mChildFragmentTags
 */

public class FragmentState {
	private LinkedList<String> mChildFragmentTags;
	private String mMenuFragmentTag;
	public FragmentState(String menuFragmentTag) {
		mMenuFragmentTag = menuFragmentTag;
		mChildFragmentTags = new LinkedList<String>();
	}
	
	public boolean isEmpty() {
		return mChildFragmentTags.isEmpty();
	}
	public String getTag() {
		return mMenuFragmentTag;
	}
	public void addChildTag(String tag) {
		mChildFragmentTags.addFirst(tag);
	}
	/**
	 * Throws NoSuchElementException on an empty stack, as does getCurrentChildTag; check isEmpty
	 * first.
	 */
	public String popChildTag() {
		return mChildFragmentTags.pop();
	}
	public String getCurrentChildTag() {
		return mChildFragmentTags.getFirst();
	}
	public int childCount() {
		return mChildFragmentTags.size();
	}
	public String toString() {
		return "<" + mMenuFragmentTag + ">" + mChildFragmentTags.toString();
	}
	public boolean equals(Object o) {
		return o instanceof FragmentState && mMenuFragmentTag.equals(((FragmentState)o).getTag());
	}
	public int hashCode() {
		return mMenuFragmentTag.hashCode();
	}
}
