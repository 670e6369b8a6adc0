/*
 * Shows the stored media folder, or "not set" when there is none, and replaces Save with a Browse
 * command that shows screen 9, leaving Back as the way to return through SettingsForm.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

/**
 * Shows the media folder and opens the folder browser.
 */
final class FolderForm extends SettingsForm {
    private final Command browseCommand = new Command("Browse", Command.SCREEN, 1);

    FolderForm(ScreenNavigator navigator) {
        super(navigator, "File folder");
        append(new StringItem("Media folder:", Settings.getMediaFolder() != null ? Settings.getMediaFolder() : "not set"));
        removeCommand(SAVE_COMMAND);
        addCommand(browseCommand);
    }

    final void handleCommand(Command command) {
        if (command == browseCommand) {
            navigator.showScreen((byte) 9);
        }
    }
}
