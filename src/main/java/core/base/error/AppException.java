/*
 * A checked exception that carries only a message for its caller.
 */
package core.base.error;

public class AppException extends Exception
{
    public AppException(String message)
    {
        super(message);
    }
}
