package com.pritatec.driver.util;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the data message the server pushes when a rider's trip request is offered to this
 * driver: the overlay card shows it, and an open trip history reloads.
 */
public class TripMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d("TripMessagingService", "onMessageReceived: " + data);
        startService(new Intent(this, FloatingViewService.class)
                .putExtra("source", data.get("source"))
                .putExtra("destination", data.get("destination"))
                .putExtra("distance", data.get("distance"))
                .putExtra("trip_id", data.get("trip_id")));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TAG_CHANGE_TRIP"));
    }
}
