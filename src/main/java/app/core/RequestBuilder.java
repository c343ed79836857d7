package app.core;

/**
 * Base of the request builders: holds the request's parameters.
 */
public abstract class RequestBuilder {
    protected final Params params = new Params();

    public abstract RequestBuilder self();

    public static final class Params {
        private String name;
        private String tag;

        public void setName(String name) {
            this.name = name;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
