/*
 * Listener interface that receives events as a type string and a value string.
 */
package app.request;

public interface Callback {
  public void onEvent(String type,String value);
}
