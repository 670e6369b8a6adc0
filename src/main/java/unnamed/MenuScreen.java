/*
 * An implicit list with a single Exit command shared by all instances. The caller's listener
 * handles both item selection and Exit.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

public final class MenuScreen extends List
{
	public static final Command exitCommand;

	public MenuScreen(final CommandListener commandListener)
	{
		super("VeloComputer", List.IMPLICIT);
		this.addCommand(exitCommand);
		this.setCommandListener(commandListener);
	}

	static
	{
		exitCommand = new Command("Exit", Command.EXIT, 0);
	}
}
