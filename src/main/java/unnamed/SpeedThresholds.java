package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds strictly ascending positive speeds in internal units. n thresholds give n+1 zones.
 */
public final class SpeedThresholds {

	private float[] thresholds;
	private float currentSpeed = 0f;
	private int currentIndex = 0;

	/**
	 * Builds SpeedThresholds object. It verifies correctness of input data and throws
	 * exception if data is incorrect. 
	 * @param data
	 * @throws Exception
	 */
	public SpeedThresholds(String data) throws Exception {
		// The input is space-separated values in display units. Two spaces in a row leave an empty
		// token, which parseFloat rejects.
		data = data.trim();
		// convert string to array of floats
		Vector numbers = new Vector();
		while (data.indexOf(" ")>-1) {
			String currentString = data.substring(0, data.indexOf(" "));
			Float value = new Float(Settings.fromDisplaySpeed(Float.parseFloat(currentString)));
			numbers.addElement(value);
			data = data.substring(data.indexOf(" ")+1);
		}
		if (data.length()>0) {
			Float value = new Float(Settings.fromDisplaySpeed(Float.parseFloat(data)));
			numbers.addElement(value);
		}
		// load thresholds
		thresholds = new float[numbers.size()];
		int i=0;
		for (Enumeration e = numbers.elements(); e.hasMoreElements(); i++) {
			Float num = (Float) e.nextElement();
			thresholds[i] = num.floatValue();
		}
		// verify thresholds
		if (thresholds[0] <= 0) {
			throw new Exception("Vc values should be positive and put in ascending order.");
		} else {
			for (i = 1; i < thresholds.length; i++) {
				// Equal neighbours are rejected as well, so the order must be strictly ascending.
				if (thresholds[i-1]>=thresholds[i]) {
					throw new Exception("Vc values should be positive and put in ascending order.");
				}
			}
		}
	}

	/**
	 * Default speed thresholds.
	 * @return
	 */
	public static SpeedThresholds defaultThresholds() {
		// no validation needed in this case
		return new SpeedThresholds();
	}

	/**
	 * Default constructor.
	 */
	private SpeedThresholds() {
		// These values are taken as internal units and are not converted through fromDisplaySpeed.
		this.thresholds = new float[]{10, 18f, 25f};
	}

	/**
	 * Gives internal units. Only formatThresholds output is in the display units that the
	 * constructor expects.
	 */
	public final String toString() {
		String result = "";
		for (int i=0; i<thresholds.length; i++) {
			result = result + " " + thresholds[i];
		}
		return result.trim();
	}

	public final String formatThresholds() {
		String result = "";
		for (int i=0; i<thresholds.length; i++) {
			result = result + " " + Settings.formatOneDecimal(Settings.toDisplaySpeed(thresholds[i]));
		}
		return result.trim();
	}

	/**
	 * Zone i holds speeds below thresholds[i]. With 10, 18, 25: speed 5 gives 0, speed 10 gives 1,
	 * speed 30 gives 3.
	 */
	private int findZone(float speed) {
		for (int i=0; i<thresholds.length; i++) {
			if (thresholds[i]>speed) return i;
		}
		return thresholds.length;
	}

	/**
	 * Sets the current speed and its zone.
	 * @param speed
	 */
	public final void setSpeed(float speed) {
		currentSpeed = speed;
		currentIndex = findZone(speed);
	}

	/**
	 * Returns true if the speed falls into another zone than the current one. Beware that
	 * speed zone is provided with <code>SpeedThresholds.getZone()</code> in integral form.
	 * The current speed and zone are only replaced when the speed differs from the
	 * current speed by more than minDelta.
	 * @param speed
	 * @return
	 */
	public final boolean updateZone(float speed, float minDelta) {
		// Within minDelta of the stored speed, true is returned but the stored zone and speed stay
		// unchanged, so getZone() still reports the old zone.
		if (speed==currentSpeed) return false;
		int i = findZone(speed);
		if (currentIndex==i) {
			currentSpeed = speed;
			return false;
		}
		if (Math.abs(speed - currentSpeed) > minDelta) {
			if (currentIndex!=i) { // update last zone
				currentIndex = i;
				currentSpeed = speed;
				return true;
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * Returns the current speed zone.
	 * @return number of the zone;
	 */
	public final int getZone() {
		return currentIndex;
	}

	public final int getZoneCount() {
		return thresholds.length+1;
	}

}
