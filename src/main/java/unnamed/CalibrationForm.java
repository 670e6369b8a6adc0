/*
 * Form for a wheel calibration run. It offers a calibration distance, a running time display and
 * an editable wheel value. Start and Stop hand the run to the navigator and start or cancel a
 * repeating timer task. The static accessors let outside code read the start time and store an
 * elapsed time, which updateTimeDisplay then shows. Save checks the typed wheel value before it
 * goes to Settings.
 */
package unnamed;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form to display and perform wheel calibration of the bike 
 * due to specification of the tennis court.
 */
public final class CalibrationForm extends SettingsForm implements ItemStateListener {

	/**
	 * Start and Stop are swapped by handleCommand, so only one of them is on the form at a time.
	 */
	private Command startCommand = new Command("Start", Command.SCREEN, 1);
	private Command stopCommand = new Command("Stop", Command.SCREEN, 1);

	/**
	 * Reset to zero on each Start, written from outside through setElapsedTime, and formatted by
	 * updateTimeDisplay.
	 */
	private long elapsedTime;
	/**
	 * Taken when Start is pressed and read back through getStartTime.
	 */
	private Date startTime;
	/** Displays current wheel ratio in real time */
	private StringItem wheelRatioItem;
	private ChoiceGroup distanceChoice;
	private TextField customDistance;
	private TextField wheelRatioField;
	private StringItem timeItem = new StringItem("Time:", "00:00:00.0");
	private Timer timer;
	private TimerTask timerTask;

	public CalibrationForm(ScreenNavigator controller) {
		super(controller, "Calibrate sensor");
		// init form
		StringItem distanceItem = new StringItem("Distance:", String.valueOf(0.0));
		StringItem velocityItem = new StringItem("Velocity:", String.valueOf(0.0));
		// distance part
		distanceChoice = new ChoiceGroup(null,
				ChoiceGroup.EXCLUSIVE, new String[] { "Tennis crt 11m 36ft", "Custom (m)" }, new Image[] { null, null });
		// The court entry is preselected, which is why the custom field below starts uneditable.
		distanceChoice.setSelectedFlags(new boolean[] {true, false});
		append(distanceChoice);
		customDistance = new TextField(null,
				null,
				20,
				TextField.UNEDITABLE | TextField.NUMERIC);
		append(customDistance);
		// time part
		append(timeItem);
		// wheel ratio
		wheelRatioItem = new StringItem("Wheel ratio", String.valueOf(Settings.getWheelCircumference()));
		append(wheelRatioItem);
		// Editable copy of the stored value: Save parses this field, while wheelRatioItem shows
		// what Settings holds.
		wheelRatioField = new TextField(null, String.valueOf(Settings.getWheelCircumference()), 20, TextField.DECIMAL);
		append(wheelRatioField);

		// events and commands
		setItemStateListener(this);
		addCommand(startCommand);
		setResultCode((byte) 5);
	}

	/**
	 * Applies distance displayed in the form to Settings.
	 * @throws NumberFormatException
	 */
	public final void applyDistance() {
		// Index 0 always means the fixed court length. Otherwise the custom text is parsed, and an
		// empty entry makes parseFloat throw.
		float customDistance = 10.97f; // tennis court
		if (distanceChoice.getSelectedIndex()==0) {
			customDistance = 10.97f;
		} else {
			customDistance = Float.parseFloat(this.customDistance.getString());
		}
		// Bounds are inclusive: 10 and 100 pass, while 5.5 or 120 throw before Settings is
		// touched.
		if (customDistance < 10 || customDistance > 100) {
			throw new NumberFormatException("Wrong Calibration distance value");
		}
		Settings.setCalibrationDistance(customDistance);
	}

	public final void handleCommand(Command command) {
		if (command==startCommand) {
			navigator.beginCalibration();
			removeCommand(startCommand);
			// Save is withdrawn during a run and comes back only with Stop.
			removeCommand(SAVE_COMMAND);
			addCommand(stopCommand);
			// Both timing fields are reset before the task exists, so the task never sees the
			// previous run's values.
			elapsedTime = 0;
			startTime = new Date();
			timerTask = new ElapsedTask(this);
			timer = new Timer();
			// The first run comes after 300 ms, then one every 300 ms until Stop cancels it.
			timer.schedule(timerTask, 300, 300);
		} else if (command==stopCommand) {
			navigator.endCalibration();
			removeCommand(stopCommand);
			addCommand(SAVE_COMMAND);
			addCommand(startCommand);
			// The null checks let Stop cope with a timer or task that is missing. Nulling them
			// allows a fresh pair on the next Start.
			if (timer!=null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask!=null) {
				timerTask.cancel();
				timerTask = null;
			}
		} else if (command==SAVE_COMMAND) {
			try {
				int wheel = Integer.parseInt(wheelRatioField.getString());
				// Bounds are inclusive: 50 and 2000 are stored, while 49, 2001 or non-integer text
				// such as 650.5 go to the error branch.
				if (wheel > 2000 || wheel < 50) {
					throw new NumberFormatException("Wrong Calibration distance value");
				}
				// The display and Settings change only after the check passes, so a rejected entry
				// leaves both untouched.
				wheelRatioItem.setText(wheelRatioField.getString());
				Settings.setWheelCircumference(wheel);
				navigator.refreshCalibration();
			} catch (Exception e) {
				navigator.showError("Incorrect data.\n" + "The wheel ratio is the diameter of your wheel in millimeters. It should be integer value between 50 and 2000.");
				return;
			}
		} else if (command==BACK_COMMAND) {
			navigator.showStatus((byte) 13);
		}
	}

	static void setElapsedTime(CalibrationForm form, long elapsedTime) {
		form.elapsedTime = elapsedTime;
	}

	static Date getStartTime(CalibrationForm form) {
		return form.startTime;
	}

	public final void updateTimeDisplay() {
		timeItem.setText(Settings.formatTime(elapsedTime));
	}

	public final void itemStateChanged(Item item) {
		if (item instanceof ChoiceGroup) {
			if (distanceChoice.getSelectedIndex()==1) {
				customDistance.setConstraints(TextField.DECIMAL);
			} else {
				// Leaving custom mode clears the entry and locks it again.
				customDistance.setString(null);
				customDistance.setConstraints(TextField.UNEDITABLE | TextField.DECIMAL);
			}
		}
	}

	/**
	 * Displays new wheel ratio in the form. 
	 * @param wheelRatio - new ratio.
	 */
	public final void setWheelRatio(long wheelRatio) {
		// Updates both the shown value and the editable field, so a following Save stores this
		// value unless the user edits it.
		this.wheelRatioItem.setText(String.valueOf(wheelRatio));
		this.wheelRatioField.setString(String.valueOf(wheelRatio));
	}
}
