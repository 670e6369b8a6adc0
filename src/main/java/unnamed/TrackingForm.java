/*
 * Provides a settings form with two choices, GPS or None, that mirrors the gpsTracking flag in
 * Settings. Index 0 is GPS, so saving stores true only when GPS is selected. Every other command
 * is ignored, and this form neither writes settings to storage nor navigates.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;

final class TrackingForm extends SettingsForm {

	private ChoiceGroup trackingGroup;

	public TrackingForm(ScreenNavigator navigator) {
		super(navigator, "Tracking");
		this.trackingGroup = new ChoiceGroup(null, Choice.EXCLUSIVE);
		this.trackingGroup.append("GPS", null);
		this.trackingGroup.append("None", null);
		byte index;
		if (Settings.getGpsTracking()) {
			index = 0;
		} else {
			index = 1;
		}

		this.trackingGroup.setSelectedIndex(index, true);
		this.append(this.trackingGroup);
	}

	final void handleCommand(Command command) {
		if (command == SettingsForm.SAVE_COMMAND) {
			Settings.setGpsTracking(this.trackingGroup.isSelected(0));
		}

	}
}
