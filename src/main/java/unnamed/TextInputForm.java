/*
 * Shows a single text field with Cancel and Save commands, leaves both commands to the listener
 * passed in, and lets that listener read the entry through getInputText().
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class TextInputForm extends Form {
    private final Command cancelCommand = new Command("Cancel", Command.BACK, 0);
    private final Command saveCommand = new Command("Save", Command.OK, 1);

    /**
     * Starts empty and accepts up to 10 characters of any kind.
     */
    private TextField inputField = new TextField("", "", 10, TextField.ANY);

    private TextInputForm(FileBrowser browser, String title,
            CommandListener listener, byte mode) {
        super(title);
        append(inputField);
        addCommand(cancelCommand);
        addCommand(saveCommand);
        setCommandListener(listener);
    }

    static String getInputText(TextInputForm form) {
        return form.inputField.getString();
    }

    /**
     * Passes mode 0 to the private constructor.
     */
    TextInputForm(FileBrowser browser, String title, CommandListener listener) {
        this(browser, title, listener, (byte) 0);
    }
}
