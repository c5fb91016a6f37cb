package com.cynevia.darioandroid.response.data;

/**
 * Temporary storage-bucket credentials, named as the storage service names them.
 */
public class DarioAmazonCredentials {
    public String AccessKeyId;
    public String SecretAccessKey;
    public String SessionToken;
}
