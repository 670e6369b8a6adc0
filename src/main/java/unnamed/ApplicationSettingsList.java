/*
 * Shows a three-entry implicit list and routes the user's choice through the ScreenNavigator.
 * Choosing an entry opens screen 18, or shows screen 3 or 4 with notify code 1; Back returns to
 * screen 0 and Go! starts driving. The constructor registers the list as its own command listener,
 * so commandAction receives every command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * List of application settings: Cadence, Speed, Tracking.
 */
final class ApplicationSettingsList extends List implements CommandListener {
    private static Command backCommand = new Command("Back", Command.BACK, 0);
    private static Command goCommand = new Command("Go!", Command.OK, 0);
    private ScreenNavigator main;

    public ApplicationSettingsList(ScreenNavigator navigator) {
        // An implicit list, so choosing an entry sends the inherited List.SELECT_COMMAND
        // checked below.
        super("Application settings", List.IMPLICIT, new String[]{"Cadence", "Speed", "Tracking"}, new Image[3]);
        this.addCommand(backCommand);
        this.addCommand(goCommand);
        this.main = navigator;
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // SettingsList.SELECT_COMMAND is the static List.SELECT_COMMAND that both lists inherit,
        // so this matches the command an implicit list sends when an entry is chosen.
        if (command == SettingsList.SELECT_COMMAND) {
            switch (this.getSelectedIndex()) {
                case 0: {
                    this.main.showScreen((byte)18);
                    return;
                }
                case 1: {
                    this.main.showScreenAndNotify((byte)3, (byte)1);
                    return;
                }
                case 2: {
                    this.main.showScreenAndNotify((byte)4, (byte)1);
                    return;
                }
            }
            // An index outside 0 to 2, such as -1 when nothing is selected, does nothing.
            return;
        }
        if (command == backCommand) {
            this.main.showScreen((byte)0);
            return;
        }
        if (command == goCommand) {
            this.main.startDriving();
        }
    }
}
