/*
 * Maps a screen id to a new screen instance, each wired to the same navigator. Ids 0 to 5, 7 to
 * 15, 18 and 19 have their own cases, and any other id falls back to a new SettingsList. Ids 7 and
 * 11 both build a DataSettingsForm, and the four help ids pass the byte codes 2, 1, 3 and 4 to
 * HelpScreen.
 */
package unnamed;

import javax.microedition.lcdui.Screen;

public final class ScreenFactory {

	private ScreenNavigator navigator;

	ScreenFactory(ScreenNavigator navigator) {
		this.navigator = navigator;
	}

	/**
	 * Each call builds a new object, so no form state carries over from a screen shown earlier.
	 */
	final Screen createScreen(byte screenId) {
		switch (screenId) {
		case 0:
			return new SettingsList(this.navigator);
		case 1:
			return new ApplicationSettingsList(this.navigator);
		case 2:
			return new CadenceSettingsForm(this.navigator);
		case 3:
			return new SourceSettingsForm(this.navigator);
		case 4:
			return new TrackingForm(this.navigator);
		case 5:
			return new SensorMenu(this.navigator);
		case 7:
			return new DataSettingsForm(this.navigator);
		case 8:
			return new FolderForm(this.navigator);
		case 9:
			return new FileBrowser(this.navigator);
		case 10:
			return new CalibrationForm(this.navigator);
		case 11:
			return new DataSettingsForm(this.navigator);
		case 12:
			return new HelpScreen((byte) 2, this.navigator);
		case 13:
			return new HelpScreen((byte) 1, this.navigator);
		case 14:
			return new DisplaySettingsForm(this.navigator);
		case 15:
			return new SensorBatteryForm(this.navigator);
		case 18:
			return new HelpScreen((byte) 3, this.navigator);
		case 19:
			return new HelpScreen((byte) 4, this.navigator);
		default:
			return new SettingsList(this.navigator);
		}
	}
}
