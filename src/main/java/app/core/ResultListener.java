/*
 * The callback Result.addListener passes its Result to once finished.
 */
package app.core;

public interface ResultListener {
    void operationComplete(Result result) throws Exception;
}
