/*
 * Keeps no state: the constructor ignores its context, and dispatch returns without ever calling
 * the listener.
 */
package app.builder;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * The ContextBuilder that ContextBuilder.Builder.build returns.
 */
final class DefaultContextBuilder extends ContextBuilder {
    DefaultContextBuilder(Context context) {
    }

    @Override
    public void dispatch(InstallReferrerStateListener callback) {
    }
}
