package com.cynevia.darioandroid.glucometer;

/**
 * VersionModelSerial are combined into one long number
 */
public interface GlucometerMetaDataHolderInterface {

	/**
	 * Packs serial, model and version into one long: serial above bit 16, model in bits 8–15,
	 * version in the low byte.
	 */
	long getEncodedGlucometerModelVersionSerial();
}
