// Stand-in for Google Play services, which hands out FCM tokens on a device: its token is made
// from the app and its sender, and an app with no sender is refused.
package com.galreto.platform.push;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class PlayServicesStub implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return List.of(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> instanceId(container.get(FirebaseApp.class))).build());
    }

    private static FirebaseInstanceIdInternal instanceId(FirebaseApp app) {
        return new FirebaseInstanceIdInternal() {
            @Override
            public Task<String> getTokenTask() {
                String sender = app.getOptions().getGcmSenderId();
                if (sender == null) return Tasks.forException(new IOException("INVALID_SENDER"));
                return Tasks.forResult(sender + ":" + UUID.nameUUIDFromBytes(app.getPersistenceKey().getBytes()));
            }

            // In this stub getId and getToken return null, and deleteToken and addNewTokenListener
            // do nothing, while a real instance ID returns its ID and token.
            @Override public String getId() { return null; }
            @Override public String getToken() { return null; }
            @Override public void deleteToken(String senderId, String scope) {}
            @Override public void addNewTokenListener(NewTokenListener listener) {}
        };
    }
}
