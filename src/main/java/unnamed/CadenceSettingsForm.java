/*
 * Edits cadence sensing settings: the constructor fills four inputs from the hardware profile, the
 * cadence zones and the accelerometer feed, and handleCommand writes them back on save. The
 * smoothing value and the zone list are checked and stored separately, so an out-of-range
 * smoothing value still lets valid zones save.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import somo.phone.accelerometer.AccelerometerFeed;

/**
 * Form for the cadence settings.
 */
final class CadenceSettingsForm extends SettingsForm implements ItemStateListener {
    private ChoiceGroup accelerometerChoice;
    private ChoiceGroup axisChoice;
    private TextField zonesField;
    private TextField smoothingField;
    
    public CadenceSettingsForm(final ScreenNavigator navigator) {
        super(navigator, "Cadence settings");
        
        accelerometerChoice = new ChoiceGroup("Accelerometer", ChoiceGroup.EXCLUSIVE, new String[]{ "ON", "OFF"}, new Image[]{null, null});
        // Index 0 is ON and index 1 is OFF, chosen by the profile's accelerometer flag.
        accelerometerChoice.setSelectedIndex(!Settings.getHardwareProfile().getAccelerometer()? 1 : 0, true);
        append(accelerometerChoice);
        
        // Zones are edited as text seeded from toString, up to 30 characters, and parsed back only
        // on save.
        zonesField = new TextField("Zones", Settings.getCadenceZones().toString(), 30, TextField.ANY);
        append(zonesField);
        
        // DECIMAL limits typing to decimal numbers; the [0..1] range is checked only on save.
        smoothingField = new TextField("Smoothing parameter", String.valueOf(AccelerometerFeed.getSensitivity()), 10, TextField.DECIMAL);
        append(smoothingField);
        
        axisChoice = new ChoiceGroup("Axis", ChoiceGroup.EXCLUSIVE, new String[]{ "X", "Y", "Z", "Dynamic" }, new Image[]{null, null, null, null});
        // Axis items 0 to 3 line up with the feed's mode values, so the mode selects the item
        // directly and saving casts the index back.
        axisChoice.setSelectedIndex(AccelerometerFeed.getMode(), true);
        append(axisChoice);
    }
    
    
    public final void itemStateChanged(final Item item) {
    }
    
    public final void handleCommand(final Command command) {
        if(command == SAVE_COMMAND) {
            // With OFF chosen, the axis choice is not saved and the feed keeps its previous mode.
            if(accelerometerChoice.getSelectedIndex() == 0) {
                // Input mode 2 is the value the sound report checks before listing cadence sounds.
                somo.phone.accelerometer.AccelerometerSettings.setInputMode((byte) 2);
                Settings.getHardwareProfile().setAccelerometer(true);
                AccelerometerFeed.setMode((byte) axisChoice.getSelectedIndex());
            } else {
                somo.phone.accelerometer.AccelerometerSettings.setInputMode((byte) 0);
                Settings.getHardwareProfile().setAccelerometer(false);
            }
            
            final float value = Float.parseFloat(smoothingField.getString());
            // Both bounds are inclusive; for example 0.5 is stored, while 1.5 shows the error and
            // the old sensitivity stays.
            if(value >= 0 && value <= 1) {
                AccelerometerFeed.setSensitivity(Float.parseFloat(smoothingField.getString()));
            } else {
                // smoothing parameter must be within [0..1]
                navigator.showError("Smoothing parameter must be a number within [0..1]");
            }
            
            try {
                // If the CadenceZones constructor throws, setCadenceZones is never reached, so the
                // stored zones stay as they were.
                Settings.setCadenceZones(new CadenceZones(zonesField.getString()));
            } catch(Exception e) {
                // invalid values provided
                navigator.showError("Zones values should be positive integer numbers in ascending order.");
            }
        }
    }
}
