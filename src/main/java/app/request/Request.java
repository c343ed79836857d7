/*
 * Ad request built through a nested fluent builder that sets name and tag parameters before
 * building.
 */
package app.request;

import app.core.AdRequest;
import app.core.RequestBuilder;

public final class Request
    extends AdRequest {

  Request(Builder builder, byte[] keywordsBytes) {
    super(builder);
  }

  public static final class Builder
      extends RequestBuilder  {

    @Override
    public final RequestBuilder self() {
      return this;
    }

    public Builder withName(String name) {
      params.setName(name);
      return this;
    }

    public Builder withTag(String tag) {
      params.setTag(tag);
      return this;
    }

    /**
     * Each call creates a new Request from the builder's current state.
     */
    public Request build() {
      return new Request(this, null);
    }

  }

}
