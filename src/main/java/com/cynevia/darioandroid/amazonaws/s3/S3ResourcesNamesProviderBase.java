package com.cynevia.darioandroid.amazonaws.s3;

import com.cynevia.darioandroid.utils.DarioUtils;

import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public abstract class S3ResourcesNamesProviderBase {
	
	private final static int RANDOM_CHARS_NUM = 32;

	
	/**
	 * persist resource name
	 * @param resourceName Name of the resource to persist
	 */
	public abstract void saveResourceName(String resourceName);
	
	/**
	 * Gets all resources names
	 * @return List of all resources names
	 */
	public abstract List<String> getAllResourcesNames();
	

	/**
	 * Generates a new resource name from base string.
	 * @param baseString The base string to add the random string to. Must not be null or empty.
	 * @return The generated name
	 */
	public String generateNewResourceName(String baseString) {
		// Invalid input is only logged, and a name is still generated from it.
		if(baseString == null || baseString.length() < 1){
			DarioUtils.log("Invalid baseString given");
		}
		SecureRandom secureRandom = new SecureRandom();		 
		// 32 random bytes hex-encode to 64 characters, so "avatar" becomes "avatar_" plus 64 hex
		// digits, 71 characters in all.
		byte[] randomBytes = secureRandom.generateSeed(RANDOM_CHARS_NUM);
		return baseString + "_" + new String(Hex.encodeHex(randomBytes));

	}
}
