/*
 * Contract for reading the user's stored region as a string.
 */
package com.cynevia.darioandroid.user.repo_gateways;

public interface IKnowToGetTheUserRegionGateway {

    String getUserRegion();
}
