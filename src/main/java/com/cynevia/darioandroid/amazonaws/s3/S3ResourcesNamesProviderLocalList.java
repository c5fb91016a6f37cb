/*
 * Keeps saved resource names in an in-memory list that lasts only as long as this object, keeping
 * duplicates; getAllResourcesNames returns that same list, so caller changes affect it.
 */
package com.cynevia.darioandroid.amazonaws.s3;

import java.util.ArrayList;
import java.util.List;

public class S3ResourcesNamesProviderLocalList extends S3ResourcesNamesProviderBase{

	private List<String> mResourcesNames = null;
	
	public S3ResourcesNamesProviderLocalList(){
		mResourcesNames = new ArrayList<String>();
	}
	
	@Override
	public List<String> getAllResourcesNames() {
		return mResourcesNames;
	}

	@Override
	public void saveResourceName(String resourceName) {
		mResourcesNames.add(resourceName);
	}
}
