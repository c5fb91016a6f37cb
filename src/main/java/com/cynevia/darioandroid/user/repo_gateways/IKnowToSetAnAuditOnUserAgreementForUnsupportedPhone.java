/*
 * Package-private contract for auditing a user's acceptance of an unsupported phone.
 */
package com.cynevia.darioandroid.user.repo_gateways;

interface IKnowToSetAnAuditOnUserAgreementForUnsupportedPhone {

    /**
     * Add an audit event
     */
    void writeUserAgreedToUseUnsupportedDevice(String osVersion, String phoneModel, String phoneRegion);
}
