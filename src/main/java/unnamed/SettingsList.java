/*
 * Top-level settings menu in which each of the ten entries opens another screen through the
 * ScreenNavigator, toggles a setting in place, or asks for confirmation. Sound and Log are toggles
 * whose labels show ON or OFF. refreshLabel rewrites those labels at construction and after each
 * toggle, and each toggle is saved at once. Go! starts driving and Exit asks the navigator to
 * confirm leaving.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Main settings list with submenus: Application, Data, Sensor, Sound, Log, File folder, Display, Help, About, Master reset.
 */
final class SettingsList extends List implements CommandListener {
    private static Command goCommand = new Command("Go!", Command.OK, 0);
    private static Command exitCommand = new Command("Exit", Command.BACK, 1);
    private ScreenNavigator main;

    public SettingsList(ScreenNavigator navigator) {
        // The entry order fixes the indices used in commandAction, from 0 Application to 9 Master
        // reset. The new image array holds ten nulls, so the entries have no icons.
        super("Settings", List.IMPLICIT, new String[]{"Application", "Data", "Sensor", "Sound", "Log", "File folder", "Display", "Help", "About", "Master reset"}, new Image[10]);
        this.addCommand(goCommand);
        this.addCommand(exitCommand);
        this.main = navigator;
        // Replaces the plain Sound and Log labels with their current state before the list is
        // first shown.
        this.refreshLabel(3);
        this.refreshLabel(4);
        this.setCommandListener(this);
    }

    /** Shows the ON/OFF state in the Sound and Log entries. */
    private void refreshLabel(int index) {
        String label;
        switch (index) {
            case 3: {
                // The Sound label follows getSoundOn, the flag that case 3 toggles.
                label = new StringBuffer().append("Sound ").append(Settings.getSoundOn() ? "ON" : "OFF").toString();
                break;
            }
            case 4: {
                label = new StringBuffer().append("Log ").append(Settings.getLogOn() ? "ON" : "OFF").toString();
                break;
            }
            default: {
                // All other entries keep their label.
                return;
            }
        }
        super.set(index, label, null);
    }

    /**
     * Selected indices map to screen codes: 0 to 1, 1 to 7, 5 to 8, 6 to 14, 7 to 13 and 8 to 12.
     */
    public final void commandAction(Command command, Displayable displayable) {
        int n;
        if (command == SELECT_COMMAND) {
            switch (n = this.getSelectedIndex()) {
                case 0: {
                    this.main.showScreen((byte)1);
                    return;
                }
                case 1: {
                    this.main.showScreen((byte)7);
                    return;
                }
                case 7: {
                    this.main.showScreen((byte)13);
                    return;
                }
                case 3: {
                    Settings.setSoundOn(!Settings.getSoundOn());
                    // The flag is flipped before sound 9 is requested, and it is saved only after
                    // the label is updated.
                    this.main.playSound((byte)9);
                    this.refreshLabel(n);
                    this.main.saveSettings();
                    return;
                }
                case 8: {
                    this.main.showScreen((byte)12);
                    return;
                }
                case 5: {
                    this.main.showScreen((byte)8);
                    return;
                }
                case 6: {
                    this.main.showScreen((byte)14);
                    return;
                }
                case 2: {
                    // The Sensor screen opens only with source type 1; any other type gets an
                    // explanation instead.
                    if (Settings.getSourceType() != 1) {
                        this.main.showInfo("To configure Sensor change setting in Application->Speed to Sensor. You also need the RideApp(TM) bluetooth sensor or use sensor simulator from www.rideapp.example");
                        return;
                    }
                    this.main.showScreen((byte)5);
                    return;
                }
                case 4: {
                    Settings.setLogOn(!Settings.getLogOn());
                    this.refreshLabel(n);
                    this.main.saveSettings();
                    return;
                }
                case 9: {
                    // Master reset opens popup 2 rather than resetting directly.
                    this.main.showPopup((byte)2);
                    return;
                }
            }
            // With no selection (-1) the switch matches nothing and the command does nothing.
            return;
        }
        if (command == goCommand) {
            this.main.startDriving();
            return;
        }
        if (command == exitCommand) {
            this.main.confirmExit(false);
        }
    }
}
