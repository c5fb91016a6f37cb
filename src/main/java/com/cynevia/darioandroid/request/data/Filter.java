/*
 * Plain data holder for a date range given as two string bounds.
 */
package com.cynevia.darioandroid.request.data;

public class Filter {
    public String afterDate;
    public String beforeDate;
}
