/*
 * Reports whether a queued client operation succeeded, together with its topic or null.
 */
package cloud.valradex;

public abstract class ResultCallback {
    public abstract void onResult(boolean result,String topic);
}
