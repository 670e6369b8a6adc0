/*
 * Confirmation dialog whose title, text and command labels are chosen by a type code, and which
 * reports the chosen command to a ScreenNavigator. The static helpers getTitle and getText supply
 * the text before the instance exists, because they run inside the super call. commandAction
 * branches on the same code, and compares the command by identity with the two commands built in
 * the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ConfirmAlert extends Alert implements CommandListener
{
	private byte type;
	private Command positiveCommand;
	private Command negativeCommand;

	private ScreenNavigator callback;

	public ConfirmAlert(final ScreenNavigator callback,
			final byte type)
	{
		super(getTitle(type),
				getText(type),
				null, AlertType.CONFIRMATION);
		this.type = type;
		this.callback = callback;
		// Types 3 and 7 get their own labels; every other code, including unknown ones, gets Yes
		// and No.
		if (type == 3) // file folder
		{
			positiveCommand = new Command("OK", Command.OK, 0);
			negativeCommand = new Command("Later", Command.BACK, 0);
		} else if (type == 7) // terms
		{
			positiveCommand = new Command("Accept", Command.OK, 0);
			negativeCommand = new Command("Reject", Command.BACK, 0);
		} else
		{
			positiveCommand = new Command("Yes", Command.OK, 0);
			negativeCommand = new Command("No", Command.BACK, 0);
		}
		this.addCommand(positiveCommand);
		this.addCommand(negativeCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d)
	{
		// For a code not listed here, no case matches and the dialog does nothing when a command
		// is chosen.
		switch (type)
		{
			case 5: // restart
				if (c == positiveCommand)
				{
					callback.confirmExit(true);
				} else
				{
					callback.showScreen((byte) 0);
				}
				break;
			case 4: // exit
				if (c == positiveCommand)
				{
					callback.confirmExit(true);
				} else
				{
					callback.dismissAlert();
				}
				break;
			case 6: // exit during activity
				if (c == positiveCommand)
				{
					callback.confirmExit(true);
				} else
				{
					callback.startDriving();
				}
				break;
			case 2: // master reset
				// Both answers go to masterReset; the boolean tells the callback which one was
				// chosen.
				callback.masterReset(c == positiveCommand);
				break;
			case 3: // file folder
				// The folder counts as asked for whichever command is chosen.
				Settings.setFolderAsked(true);
				if (c == positiveCommand)
				{
					callback.showScreen((byte) 8);
				} else
				{
					callback.showScreen((byte) 0);
				}
				break;
			case 1: // unpair sensor
				if (c == positiveCommand)
				{
					callback.unpairSensor();
				} else
				{
					callback.dismissAlert();
				}
				break;
			case 7: // terms
				if (c == positiveCommand)
				{
					// Accepting the terms turns on demo mode, saves the settings and marks the
					// splash as shown. Rejecting them exits instead.
					Settings.setDemoMode(true);
					callback.saveSettings();
					callback.markSplashShown();
				} else
				{
					callback.confirmExit(true);
				}
		}

	}

	private static String getTitle(byte type)
	{
		// An unknown code leaves the title null.
		String title = null;
		switch (type)
		{
			case 5:
				title = "Restart VeloComputer";
				break;
			case 4:
				title = "Exit VeloComputer";
				break;
			case 6:
				title = "Exit VeloComputer";
				break;
			case 2:
				title = "Master Reset";
				break;
			case 3:
				title = "File Folder";
				break;
			case 1:
				title = "Unpair Sensor";
				break;
			case 7:
				title = "License Agreement and Terms Of Use.";
		}
		return title;
	}

	private static String getText(byte type)
	{
		String text = null;
		switch (type)
		{
			case 5:
				text = "VeloComputer should be restarted for changes to take effect. Exit now?";
				break;
			case 4:
				text = "Exit VeloComputer?";
				break;
			case 6:
				text = "Exit VeloComputer?";
				break;
			case 2:
				text = "All settings will be reset to default. \nAre you sure?";
				break;
			case 3:
				text = "Please, create File Folder first";
				break;
			case 1:
				text = "Please, confirm Unpair Sensor";
				break;
			case 7:
				// The terms text comes from the /terms.txt resource instead of a constant, so
				// changing the wording means changing that resource.
				ResourceReader r = ResourceReader.getInstance();
				text = r.readResource("/terms.txt");
		}
		return text;
	}
}
