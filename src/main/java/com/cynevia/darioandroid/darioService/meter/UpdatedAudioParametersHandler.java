/*
 * Reads the device-settings entry for this phone's audio identifier from the Firebase system
 * configuration once and, if the entry exists, passes its audio source string to the
 * AudioParametersProvider.
 */
package com.cynevia.darioandroid.darioService.meter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.glucometer.audio.parameters.AudioParametersConst;
import com.cynevia.darioandroid.glucometer.audio.parameters.AudioParametersProvider;

public class UpdatedAudioParametersHandler {

    public static final String FIREBASE_SYSTEM_CONFIGURATION_NODE = "system_configuration";
    public static final String FIREBASE_DEVICE_SETTINGS_NODE = "device_settings";
    public static final String FIREBASE_AUDIO_SOURCE_NODE = "audio_source";

    public void run(FirebaseDatabaseManager firebaseDatabaseManager,
                    final AudioParametersProvider audioParametersProvider) {
        // The path is system_configuration/device_settings/ followed by the identifier from
        // AudioParametersConst.
        final DatabaseReference db = firebaseDatabaseManager.getDatabase(FIREBASE_SYSTEM_CONFIGURATION_NODE,
                FIREBASE_DEVICE_SETTINGS_NODE).child(AudioParametersConst.getIdendifier());
        db.addValueEventListener( new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Removing the listener on its first callback turns the value listener
                        // into a one-time read, so later database edits are not applied.
                        db.removeEventListener(this);
                        // A missing entry leaves the provider's audio source as it was;
                        // onCancelled likewise changes nothing.
                        if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                            return;
                        }
                        String answer = (String) dataSnapshot.child(FIREBASE_AUDIO_SOURCE_NODE).getValue();
                        // The audio_source child may be absent, in which case null is passed on.
                        audioParametersProvider.setAudioSource(answer, false);
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });
    }

}
