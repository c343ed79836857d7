package app.core;

/**
 * A request built by a RequestBuilder (app.request.Request).
 */
public abstract class AdRequest {
    protected AdRequest(RequestBuilder builder) {
    }
}
