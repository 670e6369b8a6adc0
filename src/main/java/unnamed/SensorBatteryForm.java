/*
 * Form that shows the sensor battery charge from Settings and lets the user edit the low-battery
 * alert in minutes. The minutes are stored only when the inherited SAVE_COMMAND reaches
 * handleCommand. itemStateChanged is registered but does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Sensor battery status and the low battery alert setting.
 */
public final class SensorBatteryForm extends SettingsForm implements ItemStateListener {
    public SensorBatteryForm(ScreenNavigator navigator) {
        super(navigator, "Sensor Battery");
        StringItem chargedItem = new StringItem("Charged:", Settings.getBatteryPercent());
        this.append(chargedItem);
        // Accepts at most 4 characters.
        TextField alertField = new TextField("Set Bat. low alert (mins)", String.valueOf(Settings.getLowBatteryMinutes()), 4, TextField.DECIMAL);
        this.append(alertField);
        this.setItemStateListener(this);
        this.setResultCode((byte)5);
    }

    public final void handleCommand(Command command) {
        try {
            if (command == SAVE_COMMAND) {
                int n;
                // Item 1 is the minutes field, appended after the charge item at index 0.
                TextField field = (TextField)this.get(1);
                // A blank or non-numeric entry makes parseInt throw NumberFormatException, and a
                // negative one shows an error and then throws. Either way the setting stays
                // unchanged and the throwable leaves through rethrow.
                if ((n = Integer.parseInt(field.getString())) < 0) {
                    this.navigator.showError("Only positive or zero values are accepted");
                    throw new Exception("Wrong battery settings");
                }
                Settings.setLowBatteryMinutes(n);
            }
            return;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void itemStateChanged(Item item) {
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
