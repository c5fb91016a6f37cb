/*
 * Holds the data of one locale in five insertion-ordered maps: options, strings, arrays, files and
 * defaults. The fields are volatile, so a map swapped in by one thread is seen by others, but
 * changes made inside a map get no such guarantee. The protected constructor limits creation to
 * this package and to subclasses.
 */
package com.cynevia.darioandroid.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Locale {

	protected static final String CURRENT_OPTIONS = "currOpt";
	protected static final String CURRENT_STRINGS = "currStr";
	protected static final String CURRENT_ARRAYS = "currArr";
	protected static final String CURRENT_FILES = "currFiles";
	protected static final String CURRENT_DEFAULTS = "currDefs";
	protected static final String SPLITTER = "_";

	protected volatile LinkedHashMap<String, Object> options = new LinkedHashMap<String, Object>();
	protected volatile LinkedHashMap<String, String> strings = new LinkedHashMap<String, String>();
	protected volatile LinkedHashMap<String, ArrayList<String>> arrays = new LinkedHashMap<String, ArrayList<String>>();
	protected volatile LinkedHashMap<String, String> files = new LinkedHashMap<String, String>();
	protected volatile LinkedHashMap<String, String> defaults = new LinkedHashMap<String, String>();

	protected Locale() {
	}

}
