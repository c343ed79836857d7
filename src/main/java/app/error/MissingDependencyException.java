/*
 * Unchecked exception that carries a Feature and builds its message from it each time the message
 * is read.
 */
package app.error;

import com.google.android.gms.common.Feature;

public final class MissingDependencyException
    extends UnsupportedOperationException {
    
    private final Feature dependency;

    public MissingDependencyException(Feature dependency) {
        this.dependency = dependency;
    }

    @Override
    public String getMessage(){
        // String.valueOf turns a null feature into the text "null".
        return "Missing " + String.valueOf(this.dependency);
    }
}
