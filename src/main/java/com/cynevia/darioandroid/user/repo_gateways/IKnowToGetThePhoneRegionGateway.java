/*
 * Contract for reading a region string from the phone itself.
 */
package com.cynevia.darioandroid.user.repo_gateways;

public interface IKnowToGetThePhoneRegionGateway {
    String getRegionFromPhone();
}
