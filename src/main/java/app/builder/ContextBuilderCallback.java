package app.builder;

/**
 * Passed to ContextBuilder.dispatch.
 */
public interface ContextBuilderCallback {
}
