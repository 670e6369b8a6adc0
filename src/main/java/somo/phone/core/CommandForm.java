package somo.phone.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * Form that holds at most one command at a time.
 */
final class CommandForm
        extends Form
{
    private Command command;

    CommandForm(VeloComputerMidlet midlet, String title)
    {
        super(title);
    }

    public void addCommand(Command cmd)
    {
        // Removing the previous command first keeps one command at most. Adding the same command
        // again removes it and re-adds it.
        if (command != null)
        {
            removeCommand(this.command);
        }
        this.command = cmd;
        super.addCommand(command);
    }
}
