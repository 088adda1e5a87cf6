package exir.command;

import exir.action.ActionContext;
import exir.variables.VariableSet;

/**
 * The project's variables and its signal dispatcher, handed to the pages that run commands.
 */
public class CommandRunner extends ActionContext
{
    private final SignalDispatcher signalDispatcher;

    public CommandRunner(VariableSet variables, SignalDispatcher signalDispatcher)
    {
        super(variables);
        this.signalDispatcher = signalDispatcher;
    }

    public SignalDispatcher getSignalDispatcher()
    {
        return signalDispatcher;
    }
}
