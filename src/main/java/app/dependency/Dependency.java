package app.dependency;

/**
 * A dependency that app.error.MissingDependencyException names as missing.
 */
public class Dependency {
}
