/*
 * Records an audit event in the database when a user agrees to use an unsupported device. It turns
 * three strings into metadata JSON and wraps that JSON in an unsupported-device event.
 */
package com.cynevia.darioandroid.user.repo_gateways;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioUnsupportedDeviceEvent;
import com.cynevia.darioandroid.metadata.MetadataDarioEventFactory;

import javax.inject.Inject;

public class UserAuditRepoGatewayImpl implements IKnowToSetAnAuditOnUserAgreementForUnsupportedPhone{

    private final DBAdapter mDb;


    @Inject
    UserAuditRepoGatewayImpl(DBAdapter dbAdapter) {
        mDb = dbAdapter;
    }

    /**
     * audit
     */
    @Override
    public void writeUserAgreedToUseUnsupportedDevice(String deviceId, String model, String region) {
        // The three arguments go into the metadata in the order received, whatever the interface
        // names them. The resulting event is then stored through DBAdapter.newAuditEvent.
        final DarioUnsupportedDeviceEvent event = DarioEventFactory.getNewDeviceUnsupportedEvent(
                MetadataDarioEventFactory.getNewUnsupportedDeviceMetadata(deviceId, model, region).toJson());
        mDb.newAuditEvent(event);
    }
}
