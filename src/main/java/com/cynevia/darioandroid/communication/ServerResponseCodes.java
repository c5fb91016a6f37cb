/*
 * Holds two integer server response codes as constants.
 */
package com.cynevia.darioandroid.communication;

public final class ServerResponseCodes
{
    public static final int personalAuthorizeCredentialError = 5;
    public static final int personalincorrectpassword = 6;
}
