package app.task;

/**
 * Common base of the app's tasks (app.request.BaseRequestTask).
 */
public abstract class BaseTask {
}
