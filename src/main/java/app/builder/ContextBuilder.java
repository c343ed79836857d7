/*
 * Abstract type whose instances come only through the nested Builder. create wraps a Context,
 * build turns it into a DefaultContextBuilder, and callers then call dispatch with an
 * install-referrer state listener.
 */
package app.builder;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerStateListener;

public abstract class ContextBuilder {
    public abstract void dispatch(InstallReferrerStateListener callback);

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public ContextBuilder build() {
            final Context c = this.context;
            // create accepts null without complaint; the null Context is rejected only here, when
            // build is called.
            if (c == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new DefaultContextBuilder(c);
        }
    }
}
