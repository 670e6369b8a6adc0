/*
 * Shows the speedometer settings from Settings as editable fields and writes them back.
 * populateFields appends the fields in a fixed order, and applyFields reads them back by that same
 * position. Speeds are shown in the current unit and converted back on apply. Changing the unit
 * first applies the typed values, then rebuilds the form in the new unit.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Form to display and change settings related to the Speedometer working. This is Settings class wrapper.
 */
public final class DataSettingsForm extends SettingsForm implements ItemStateListener {

	public DataSettingsForm(ScreenNavigator controller) {
		super(controller, "Data settings");
		byte unitSystem = Settings.getUnitSystem();
		// populate fields
		populateFields(unitSystem);
		setItemStateListener(this);
	}

	private void populateFields(byte unitSystem) {
		// create widgets
		ChoiceGroup distanceUnits = new ChoiceGroup("Measuring unit",
				ChoiceGroup.EXCLUSIVE, new String[] {"kmh", "mph",}, new Image[] {null, null});
		// Item 0 is this choice, and applyFields and itemStateChanged rely on that position.
		distanceUnits.setSelectedFlags(new boolean[]{unitSystem==0, unitSystem==1});
		// append components
		append(distanceUnits);
		// entry fields
		append(new TextField("V0", Settings.formatOneDecimal(Settings.toDisplaySpeed(Settings.getIdleSpeed())), 10, TextField.DECIMAL));
		append(new TextField("A0", Settings.formatOneDecimal(Settings.toDisplaySpeed(Settings.getSprintRatio())), 10, TextField.DECIMAL));
		append(new TextField("Tsleep (msec)", String.valueOf(Settings.getSleepTime()), 10, TextField.DECIMAL));
		append(new TextField("Astop", Settings.formatOneDecimal(Settings.toDisplaySpeed(Settings.getDescentLimit())), 10, TextField.DECIMAL));
		append(new TextField("Vc", String.valueOf(Settings.getProfile().formatThresholds()), 30, TextField.ANY));
		append(new TextField("V0 prec", Settings.formatOneDecimal(Settings.toDisplaySpeed(Settings.getMinDelta())), 10, TextField.DECIMAL));
		append(new TextField("Vc prec", Settings.formatOneDecimal(Settings.toDisplaySpeed(Settings.getMaxDelta())), 10, TextField.DECIMAL));
		append(new TextField("Refresh rate (msec)", String.valueOf(Settings.getSampleInterval()), 10, TextField.DECIMAL));
	}

	/**
	 * Positions 1 to 8 must match the append order in populateFields. Float fields are not caught
	 * here, so a bad entry throws NumberFormatException and leaves the fields before it already
	 * written.
	 */
	private boolean applyFields() {
		boolean result = true;
		// collect data
		// V0
		Settings.setIdleSpeed(Settings.fromDisplaySpeed(Float.parseFloat(((TextField)get(1)).getString())));
		// A0
		Settings.setSprintRatio(Settings.fromDisplaySpeed(Float.parseFloat(((TextField)get(2)).getString())));
		// Tsleep
		try {
			// Integer parsing rejects decimal input such as 1.5 even though the field allows it.
			// The error is reported and the remaining fields are still applied.
			Settings.setSleepTime(Integer.parseInt(((TextField)get(3)).getString()));
		} catch (Exception e) {
			result = false;
			navigator.showError("Only integer values are allowed for Tsleep");
		}
		Settings.setDescentLimit(Settings.fromDisplaySpeed(Float.parseFloat(((TextField)get(4)).getString())));
		// Vc
		try {
			// The threshold text is parsed and checked by SpeedThresholds. Any parse or ordering
			// failure is reported here, and the old profile stays.
			Settings.setProfile(new SpeedThresholds(((TextField)get(5)).getString()));
		} catch (Exception e) {
			result = false;
			navigator.showError("Vc values should be numbers in ascending order.");
		}
		// Delta V0
		Settings.setMinDelta(Settings.fromDisplaySpeed(Float.parseFloat(((TextField)get(6)).getString())));
		// Delta Vc
		Settings.setMaxDelta(Settings.fromDisplaySpeed(Float.parseFloat(((TextField)get(7)).getString())));
		// Refresh rate (ms)
		try {
			Settings.setSampleInterval(Integer.parseInt(((TextField)get(8)).getString()));
		} catch (Exception e) {
			result = false;
			navigator.showError("Only integer values are allowed for Sensor rate");
		}
		// False if any caught field failed, even though the other values were saved.
		return result;
	}

	final void handleCommand(Command command) throws Exception {
		// Only Save is handled here, and a failed apply is turned into an exception for the
		// caller.
		if (command==SAVE_COMMAND && !applyFields()) {
			throw new Exception("Incorrect sensor settings");
		}
	}

	public final void itemStateChanged(Item item) {
		if (item instanceof ChoiceGroup) {
			// correct settings; a decimal field that does not parse is reported, and the fields are
			// shown again from the settings
			try {
				// Applied before the unit switch, so the typed values are converted with the unit
				// they were entered in.
				applyFields();
			} catch (NumberFormatException e) {
				navigator.showException(e);
			}
			// Selection 0 maps to unit system 0 and anything else to 1, matching the flags set in
			// populateFields.
			if (((ChoiceGroup)get(0)).getSelectedIndex()==0) {
				Settings.setUnitSystem((byte) 0);
			} else {
				Settings.setUnitSystem((byte) 1);
			}
			//invoke refresh
			deleteAll();
			// Rebuilding from Settings shows the stored values in the new unit and discards any
			// entry that failed to apply.
			populateFields(Settings.getUnitSystem());
		}
	}
}
