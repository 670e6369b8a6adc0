/*
 * Provides a settings form for choosing where speed, distance and acceleration data come from:
 * sensor, GPS or none. The choice order (0 Sensor, 1 GPS, 2 None) differs from the stored source
 * codes (1, 2, 0), so the constructor and handleCommand convert between them. The form replaces
 * the inherited save command with its own. On save, it writes settings only when the code changed.
 * If the change happens in observer mode, it shows popup 5 instead of returning to screen 1.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final class SourceSettingsForm extends SettingsForm implements ItemStateListener {

	private ChoiceGroup sourceChoice;
	private final Command saveCommand = new Command("Save", Command.OK, 1);

	SourceSettingsForm(ScreenNavigator navigator) {
		super(navigator, "Speed, distance, accel.");
		String[] labels = new String[] { "Sensor", "GPS", "None" };
		Image[] icons = new Image[] { null, null, null };
		this.sourceChoice = new ChoiceGroup("Source", Choice.EXCLUSIVE, labels,
				icons);

		byte index;
		if ((index = Settings.getSourceType()) == 1) {
			index = 0;
		} else if (index == 2) {
			index = 1;
		} else {
			// Any other stored code, including 0, selects None.
			index = 2;
		}

		this.sourceChoice.setSelectedIndex(index, true);

		this.append(this.sourceChoice);
		this.removeCommand(SettingsForm.SAVE_COMMAND);
		this.addCommand(this.saveCommand);
	}

	final void handleCommand(Command command) {
		if (command == this.saveCommand) {
			boolean changed;
			if (this.sourceChoice.isSelected(0)) {
				changed = Settings.setSourceType((byte) 1);
			} else if (this.sourceChoice.isSelected(1)) {
				changed = Settings.setSourceType((byte) 2);
			} else {
				changed = Settings.setSourceType((byte) 0);
			}

			if (changed) {
				this.navigator.saveSettings();
			}

			if (changed && this.navigator.isObserverMode()) {
				this.navigator.showPopup((byte) 5);
			} else {
				this.navigator.showScreen((byte) 1);
			}
		}

	}

	public final void itemStateChanged(Item item) {
	}
}
