package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Replacement for the GCM client library's service (no registry serves it). It hands its subclass
 * what Play services deliver: a registration answer, kept for GCMRegistrar.getRegistrationId, or a
 * message. The GCM server is not rebuilt.
 */
public abstract class GCMBaseIntentService extends IntentService {
    public GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, old);
            } else if (error != null) {
                onError(context, error);
            }
        }
    }
}
