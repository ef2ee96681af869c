// Stand-in for the Play services GoogleApiClient: the client q under its plain name, with builder and callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Puts plain names on q, r, s and t: the Builder forwards to r's methods, and each callback's
 * default methods call its declared ones.
 */
public class GoogleApiClient extends q {
    GoogleApiClient(r builder) {
        super(builder);
    }

    public interface ConnectionCallbacks extends s {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);

        @Override
        default void a(Bundle connectionHint) {
            onConnected(connectionHint);
        }

        @Override
        default void a(int cause) {
            onConnectionSuspended(cause);
        }
    }

    public interface OnConnectionFailedListener extends t {
        void onConnectionFailed(ConnectionResult result);

        @Override
        default void a(ConnectionResult result) {
            onConnectionFailed(result);
        }
    }

    public static final class Builder extends r {
        public Builder(Context context) {
            super(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            a(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            a(listener);
            return this;
        }

        public Builder addApi(a api) {
            a(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
