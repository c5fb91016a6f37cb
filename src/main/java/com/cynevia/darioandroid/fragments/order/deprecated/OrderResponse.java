/*
 * Plain reply holder for an order request: status code, timestamp, error text and description.
 */
package com.cynevia.darioandroid.fragments.order.deprecated;

public class OrderResponse {

    public int status;
    public long timestamp;
    public String error;
    public String description;
}
