/*
 * Checked exception wrapping a Status, whose code and message form the exception text.
 */
package app.error;

import com.google.android.gms.common.api.Status;

public class StatusException
  extends Exception {

  protected final Status status;

  public StatusException(Status status) {
    // A null status message becomes empty, so code 7 gives "7: ".
    super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }

  public int getStatusCode() {
    return status.getStatusCode();
  }

}
