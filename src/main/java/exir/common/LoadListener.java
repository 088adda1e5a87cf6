/*
 * A callback with one method, called once a load has finished.
 */
package exir.common;

public interface LoadListener
{
    void onLoadFinished();
}
