/*
 * Abstract base for request tasks that adds nothing to BaseTask.
 */
package app.request;

public abstract class BaseRequestTask
    extends app.task.BaseTask {

}
