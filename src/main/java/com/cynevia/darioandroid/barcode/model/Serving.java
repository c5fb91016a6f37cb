package com.cynevia.darioandroid.barcode.model;

/**
 * A serving in a barcode lookup response; the lookup uses only the food's own fields, so none
 * of the serving's fields is read.
 */
public class Serving {
}
