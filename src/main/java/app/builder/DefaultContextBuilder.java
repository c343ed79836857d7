package app.builder;

import android.content.Context;

/**
 * The ContextBuilder that ContextBuilder.Builder.build returns.
 */
final class DefaultContextBuilder extends ContextBuilder {
    DefaultContextBuilder(Context context) {
    }

    @Override
    public void dispatch(ContextBuilderCallback callback) {
    }
}
