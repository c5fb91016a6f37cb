/*
 * Nested metadata block that holds only a structure version, which MetadataApplicationDevice's
 * factory method sets to VERSION.
 */
package com.cynevia.darioandroid.metadata;

public class MetadataApplicationDeviceMetadata  {
	public static final int VERSION =1;
	Integer version;
	protected MetadataApplicationDeviceMetadata(){

	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
}
