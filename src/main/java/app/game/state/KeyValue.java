/*
 * Pairs a key string with a value string in public fields.
 */
package app.game.state;

public class KeyValue {

    public String key, value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
