package app.error;

import app.dependency.Dependency;

public final class MissingDependencyException
    extends UnsupportedOperationException {
    
    private final Dependency dependency;

    public MissingDependencyException(Dependency dependency) {
        this.dependency = dependency;
    }

    /**
     * A null dependency yields "Missing null" through String.valueOf.
     */
    @Override
    public String getMessage(){
        return "Missing " + String.valueOf(this.dependency);
    }
}
