/*
 * Factory hook that builds a ValueObject from settings and a value in system units.
 */
package com.cynevia.darioandroid.fragments.entry.utils;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;

import java.util.HashMap;

public interface ValueObjectCreator {
    ValueObject create (HashMap<String, Object> settings, Number valueInSystemUnits);
}
