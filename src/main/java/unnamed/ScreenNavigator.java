/*
 * Connects the screens to the midlet. It builds screens through a ScreenFactory, keeps the last
 * one it showed, and forwards sensor, calibration, settings and message requests to
 * VeloComputerMidlet. showScreen replaces currentScreen with a newly created screen each time. For
 * that reason, methods that pass values to the current form act only when its type matches. Popups
 * are laid over whatever is displayed, and dismissAlert either resumes driving or goes back to
 * currentScreen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;

import somo.phone.core.VeloComputerMidlet;

public final class ScreenNavigator {

	private VeloComputerMidlet midlet;
	private Screen currentScreen;
	private ScreenFactory screenFactory;

	public ScreenNavigator(VeloComputerMidlet midlet) {
		this.midlet = midlet;
		// The factory is given this navigator so that every screen it creates can call back here.
		this.screenFactory = new ScreenFactory(this);
	}

	public final void showSensorMenu() {
		showScreen((byte) 5);
	}

	public final void showMenu() {
		this.showScreen((byte) 0);
	}

	public final void back() {
		// Acts only while a SettingsList is current, and then shows a new one with id 0. On any
		// other screen this does nothing.
		if (this.currentScreen instanceof SettingsList) {
			this.showScreen((byte) 0);
		}

	}

	public final void setWheelRatio(int ratio) {
		if (this.currentScreen instanceof CalibrationForm) {
			((CalibrationForm) this.currentScreen).setWheelRatio(ratio);
		}

	}

	final void confirmExit(boolean confirmed) {
		// An unconfirmed exit shows popup 4 instead of leaving the application.
		if (!confirmed) {
			this.showPopup((byte) 4);
		} else {
			this.midlet.exit();
		}

	}

	final void selectDevice() {
		this.midlet.selectNewDevice();
	}

	final void showScreen(byte screenId) {
		// Id -1 is a no-op: the current screen and the display stay unchanged.
		if (screenId == -1) {
			return;
		}

		this.currentScreen = this.screenFactory.createScreen(screenId);
		Display.getDisplay(this.midlet).setCurrent(this.currentScreen);
	}

	public final void display(Displayable displayable) {
		Display.getDisplay(this.midlet).setCurrent(displayable);
	}

	public final void beginCalibration() {
		this.midlet.startCalibration();
	}

	public final void endCalibration() {
		this.midlet.stopCalibration();
	}

	/**
	 * The second byte is not read. Result code 1 is set only when the new screen is a
	 * SettingsForm.
	 */
	final void showScreenAndNotify(byte screenId, byte unused) {
		this.showScreen(screenId);
		if (this.currentScreen instanceof SettingsForm) {
			((SettingsForm) this.currentScreen).setResultCode((byte) 1);
		}

	}

	public final String getProperty(String key) {
		return this.midlet.getAppProperty(key);
	}

	final String getSensorName() {
		return this.midlet.getSensorName();
	}

	final boolean isSensorConnected() {
		return this.midlet.isConnected();
	}

	final boolean isSensorPaired() {
		return this.midlet.isSensorPaired();
	}

	final void markSplashShown() {
		midlet.splashShown(true);
	}

	public final void options() {
		this.showScreen((byte) 19);
	}

	final void unpairSensor() {
		this.midlet.unpairSensor(true);
	}

	final void disconnectSensor() {
		this.midlet.disconnectSensor();
	}

	final void refreshCalibration() {
		this.midlet.updateCalibration();
	}

	public final void applyCalibrationDistance() {
		if (this.currentScreen instanceof CalibrationForm) {
			((CalibrationForm) this.currentScreen).applyDistance();
		}

	}

	public final void saveSettings() {
		this.midlet.writeSettings();
	}

	/**
	 * The sound argument is not read; every call passes SOUNDACTION_SWITCH.
	 */
	final void playSound(byte sound) {
		this.midlet.manageSounds(VeloComputerMidlet.SOUNDACTION_SWITCH);
	}

	/**
	 * The status argument is not read; every call sets STATUS_PAUSE_DRIVING.
	 */
	final void showStatus(byte status) {
		this.midlet.setStatus(VeloComputerMidlet.STATUS_PAUSE_DRIVING);
	}

	final boolean isObserverMode() {
		// True for any observer mode other than OBSERVER_MODE_NONE.
		return midlet.getObserverMode() != VeloComputerMidlet.OBSERVER_MODE_NONE;
	}

	final void startDriving() {
		this.midlet.drive();
	}

	final void showError(String message) {
		this.midlet.showError(message);
	}

	final void showException(Exception e) {
		// Only the exception's message reaches the midlet.
		this.midlet.showError(e.getMessage());
	}

	final void showInfo(String message) {
		this.midlet.showInfo(message);
	}

	final void masterReset(boolean confirmed) {
		this.midlet.masterReset(confirmed);
		// The alert stays until dismissed, and then a new SettingsList is shown. currentScreen is
		// not updated, so it still refers to the screen shown before the reset.
		Alert alert;
		(alert = new Alert("Info",
				confirmed ? "Settings have been reset to default"
						: "Master reset cancelled", null,
				AlertType.INFO)).setTimeout(Alert.FOREVER);
		Display.getDisplay(this.midlet).setCurrent(alert,
				this.screenFactory.createScreen((byte) 0));
	}

	public final void showPopup(byte popupId) {
		ConfirmAlert alert = new ConfirmAlert(this, popupId);
		// After the popup, the display returns to whatever was showing when it opened, which need
		// not be currentScreen.
		Display.getDisplay(this.midlet).setCurrent(alert,
				Display.getDisplay(this.midlet).getCurrent());
	}

	final void dismissAlert() {
		// Acts only while an Alert is on screen; otherwise the call does nothing.
		if (Display.getDisplay(this.midlet).getCurrent() instanceof Alert) {
			if (this.midlet.getStatus() == VeloComputerMidlet.STATUS_DRIVING) {
				this.startDriving();
			} else {
				Display.getDisplay(this.midlet).setCurrent(this.currentScreen);
			}
		}
	}
}
