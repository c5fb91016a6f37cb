/*
 * Uploads a stream to S3 as a PNG-typed object, then makes it publicly readable, through a client
 * taken from a static manager; setAmazonClientManager must run first, or createObjectForBucket
 * fails with a NullPointerException.
 */
package com.cynevia.darioandroid.amazonaws.s3;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.cynevia.darioandroid.amazonaws.AmazonClientManager;

import java.io.InputStream;

public class S3 {
	
	private static AmazonClientManager mClientManager;
	
	private static final String METADATA_IMAGE_CONTENT_TYPE = "image/png";

	
	public static void setAmazonClientManager(AmazonClientManager clientManger){
		mClientManager = clientManger;
	}
	
	public static void createObjectForBucket(String bucket, String objectKey, InputStream objectData){
    	ObjectMetadata reqMetadata = new ObjectMetadata();
    	reqMetadata.setContentType(METADATA_IMAGE_CONTENT_TYPE);

    	AmazonS3Client s3 = mClientManager.s3();
    	
    	s3.putObject(bucket, objectKey, objectData, reqMetadata);
    	// The access setting is a separate request after the upload, so it is skipped if putObject
    	// throws.
    	s3.setObjectAcl(bucket, objectKey, CannedAccessControlList.PublicRead);
    	
	}

}
