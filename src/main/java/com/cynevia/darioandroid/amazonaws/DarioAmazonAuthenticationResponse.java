/*
 * Response data whose credentials field AmazonClientManager passes on to build its S3 client.
 */
package com.cynevia.darioandroid.amazonaws;

import com.cynevia.darioandroid.response.data.DarioAmazonCredentials;
import com.cynevia.darioandroid.response.data.ErrorResponseComponent;

public class DarioAmazonAuthenticationResponse {
	public DarioAmazonCredentials credentials;
	public int status;
	public ErrorResponseComponent error;
}
