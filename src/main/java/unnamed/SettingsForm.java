package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Base of the settings forms. The form's handleCommand runs first; a Save it accepted writes the
 * settings, and Save and Back return to the result screen. A mistake the form reports, or an
 * exception from it, is shown over the form, which stays.
 */
abstract class SettingsForm extends Form implements CommandListener {
    static final Command SAVE_COMMAND = new Command("Save", Command.OK, 1);
    static final Command BACK_COMMAND = new Command("Back", Command.BACK, 0);

    protected final ScreenNavigator navigator;
    /** The screen that Save and Back return to; the menu unless set. */
    private byte resultCode = 0;

    SettingsForm(ScreenNavigator navigator, String title) {
        super(title);
        this.navigator = navigator;
        addCommand(SAVE_COMMAND);
        addCommand(BACK_COMMAND);
        setCommandListener(this);
    }

    final void setResultCode(byte resultCode) {
        this.resultCode = resultCode;
    }

    abstract void handleCommand(Command command) throws Exception;

    public final void commandAction(Command command, Displayable displayable) {
        try {
            handleCommand(command);
            // a form that found a mistake has shown it over itself, and stays
            if (!isShown()) {
                return;
            }
            if (command == SAVE_COMMAND) {
                navigator.saveSettings();
            }
            if (command == SAVE_COMMAND || command == BACK_COMMAND) {
                navigator.showScreen(resultCode);
            }
        } catch (Exception e) {
            // over the form, in place of any alert the form showed for the same mistake
            navigator.display(this);
            navigator.showException(e);
        }
    }
}
