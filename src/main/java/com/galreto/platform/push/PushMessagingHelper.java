package com.galreto.platform.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

public class PushMessagingHelper {
    private FirebaseApp app;
    private String token;
    private static final String FIREBASE_APP_NAME = "com.galreto.platform.push";
    private static final String TAG = "PushMessagingHelper";

    /**
     * Method used to pass all necessary keys
     * to initialize Firebase application.
     * Reuses an already registered app with the same name if there is one.
     * @param apiKey - API key
     * @param applicationId - Application ID
     * @param projectId - Project ID
     * @param gcmSenderId - GCM sender ID
     * @param databaseURL - database URL
     * @param storageBucket - storage bucket
     */
    public void initialize(Context context,String apiKey,String applicationId,String projectId,String gcmSenderId ,String databaseURL,String storageBucket) {
        FirebaseOptions options = new  FirebaseOptions.Builder()
                .setApiKey(apiKey)
                .setApplicationId(applicationId)
                .setProjectId(projectId)
                .setGcmSenderId(gcmSenderId)
                .setDatabaseUrl(databaseURL)
                .setStorageBucket(storageBucket)
                .build();

        // initializeApp throws if the name is already registered, so an app left by an earlier
        // call under this name is reused instead.
        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(context);
        for (FirebaseApp application: firebaseApps) {
            if(application.getName().equals(FIREBASE_APP_NAME))  {
                this.app = application;
            }
        }

        // When an existing app is found, the options just built are ignored and that app keeps the
        // settings it was created with.
        if (this.app == null) {
            this.app = FirebaseApp.initializeApp(context, options, FIREBASE_APP_NAME);
        }

    }


    /**
     * Method used for requesting current FCM token for device
     * @param callback will be called when request for token is done
     */
    public void fetchToken(final Context context,final PluginCallback callback) {

        // Before initialize has run, the callback is answered at once with null.
        if(this.app == null) {
            callback.OnTokenFetched(null);
            return;
        }

        this.app.get(FirebaseMessaging.class).getToken()
                .addOnCompleteListener((Activity)context,new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed request also reaches the callback, with null, so callers handle
                        // the same value as when uninitialized.
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                            callback.OnTokenFetched(null);
                            return;
                        }

                        // Get new FCM registration token

                        callback.OnTokenFetched(task.getResult());
                    }
                });


    }

    /**
     * used to clear all device notifications
     * @param context
     */
    public void clearNotifications(Context context) {
        // A null context is ignored rather than failing.
        if(context == null) return;

        NotificationManager notificationManager =   (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has shown.
        notificationManager.cancelAll();
    }

}
