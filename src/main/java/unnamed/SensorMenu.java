/*
 * Sensor settings list whose entries depend on pairing and connection state when it is built. A
 * selection is dispatched by the entry's text to a navigator action. A paired sensor gets connect
 * or disconnect, unpair, calibrate and battery entries, while an unpaired one gets only Find.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class SensorMenu extends List implements CommandListener {

	private ScreenNavigator controller;
	private static final Command backCommand =
			new Command("Back", Command.BACK, 0);

	public SensorMenu(ScreenNavigator controller) {
		super("Sensor settings", List.IMPLICIT);
		this.controller = controller;
		setCommandListener(this);
		addCommand(backCommand);
		deleteAll();
		// The entries are fixed at construction, so the list does not follow later changes in
		// pairing or connection until it is rebuilt.
		if (controller.isSensorPaired()) {
			String action = !controller.isSensorConnected()?
					"Connect to "+controller.getSensorName():
						"Disconnect "+controller.getSensorName();
					append(action, null);
					append("Unpair "+controller.getSensorName(), null);
					append("Calibrate sensor", null);
					append("Sensor battery", null);
		} else {
			append("Find sensor", null);
		} 
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == List.SELECT_COMMAND) {
			// Dispatch goes by label prefix, so renaming an entry in the constructor must keep
			// these prefixes.
			String name = getString(getSelectedIndex());
			if (name.startsWith("Connect")) {
				controller.startDriving();
			} else if (name.startsWith("Disconnect")) {
				controller.disconnectSensor();
			} else if (name.startsWith("Find")) {
				controller.selectDevice();
			} else if (name.startsWith("Unpair")) {
				controller.showPopup((byte) 1);
			} else if (name.startsWith("Calibrate")) {
				controller.showScreen((byte) 10);
			} else if (name.equalsIgnoreCase("Sensor battery")) {
				controller.showScreen((byte) 15);
			}
		} else if (command == backCommand) {
			controller.showScreen((byte) 0);
		}
	}

}
