/*
 * Shows one of four texts, chosen by helpType, in a Form and sends its commands back to the
 * ScreenNavigator. Type 4 shows the terms from a resource with Accept and Reject, type 1 the help
 * text, type 2 an About text built with the app's version property, and type 3 a cadence note. Any
 * other type shows an empty "Help" form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpScreen extends Form implements CommandListener {

    private final byte helpType;

    /**
     * Only type 4 replaces these defaults and only type 4 adds the accept command, so every other
     * type offers the back command alone.
     */
    private Command acceptCommand = SettingsForm.SAVE_COMMAND;
    private Command rejectCommand = SettingsForm.BACK_COMMAND;

    private ScreenNavigator parentListener;

    public HelpScreen(byte helpType, ScreenNavigator listener) {
        super("Help");
        parentListener = listener;
        this.helpType = helpType;

        String helpText = "";
        switch (helpType) {
        case 4:
            setTitle("License Agreement and Terms Of Use.");
            helpText = ResourceReader.getInstance().readResource("/terms.txt");
            rejectCommand = new Command("Reject", Command.BACK, 0);
            acceptCommand = new Command("Accept", Command.OK, 0);
            addCommand(acceptCommand);
            break;
        case 1:
            helpText = ResourceReader.getInstance().readResource("/help.txt");
            break;
        case 2:
            setTitle("About");
            String version = listener.getProperty("MIDlet-Version");
            if (version == null) {
                // Used when the app descriptor has no version property.
                version = "6.x";
            }
            helpText = "RideMeter(TM) " + version + " www.ridemeter.example\n"
                    + "Copyright (C) 2009 Example Devices Inc.\n"
                    + "Multiple patents pending.";
            break;
        case 3:
            setTitle("Cadence");
            helpText = ResourceReader.getInstance().readResource("/nocadence.txt");
        }
        append(helpText);
        addCommand(rejectCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable screen) {
        // Commands are matched by identity against the fields. Rejecting the terms asks the
        // navigator to confirm exit; help and About return to screen 0, and the cadence note
        // returns to screen 1.
        if (c == rejectCommand) {
            switch (helpType) {
            case 4:
                parentListener.confirmExit(true);
                break;
            case 1:
            case 2:
                parentListener.showScreen((byte) 0);
                break;
            case 3:
                parentListener.showScreen((byte) 1);
            }
        } else if (c == acceptCommand) {
            switch (helpType) {
            case 4:
                // Accepting the terms sets demo mode, saves the settings and then marks the splash
                // as shown.
                Settings.setDemoMode(true);
                parentListener.saveSettings();
                parentListener.markSplashShown();
                break;
            }
        }
    }
}
