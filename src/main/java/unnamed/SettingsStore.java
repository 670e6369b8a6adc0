/*
 * Saves and restores the app's settings in two record stores, each holding one record of UTF
 * strings in a fixed order. The first record holds speed thresholds, profile, cadence zones and
 * the odometer. The second holds units, connection details, accelerometer tuning, display choices,
 * the expiry and the demo flag. saveSettings() gathers values from Settings, SpeedTracker,
 * DashboardScreen, the accelerometer classes and EvaluationAlert, and loadSettings() reads them
 * back in the same order through the matching setters. The connection URL and token live only in
 * this object between those calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import somo.phone.accelerometer.AccelerometerFeed;
import somo.phone.accelerometer.AccelerometerSettings;

public final class SettingsStore {
    /**
     * Starts empty; a null value is saved as "null", and a stored "null" loads back as null.
     */
    private String connectionUrl = "";
    private String connectionToken = "";

    /**
     * Each store is read only if it already exists, because opening with create true and then
     * asking for record 1 of a new empty store would fail. Values are applied as they are read, so
     * a record that ends early applies its leading values before the EOFException is rewrapped as
     * RecordStoreException. A malformed number throws NumberFormatException, which is not
     * rewrapped.
     */
    public final void loadSettings() throws RecordStoreException {
        if (hasRecordStore("SOMOSETTINGS")) {
            RecordStore settingsStore = RecordStore.openRecordStore("SOMOSETTINGS", true);

            byte[] record = settingsStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            try {
                Settings.setIdleSpeed(Float.parseFloat(dis.readUTF()));
                Settings.setSprintRatio(Float.parseFloat(dis.readUTF()));
                Settings.setSleepTime(Integer.parseInt(dis.readUTF()));
                Settings.setDescentLimit(Float.parseFloat(dis.readUTF()));
                try {
                    // Profile and cadence zones parse in their own try blocks, so a bad string
                    // keeps the previous value; because the string was already consumed, the
                    // fields after it stay aligned.
                    Settings.setProfile(new SpeedThresholds(dis.readUTF()));
                } catch (Exception e) {
                }
                try {
                    Settings.setCadenceZones(new CadenceZones(dis.readUTF()));
                } catch (Exception e) {}
                Settings.setMinDelta(Float.parseFloat(dis.readUTF()));
                Settings.setMaxDelta(Float.parseFloat(dis.readUTF()));
                SpeedTracker.setOdometer(Float.parseFloat(dis.readUTF()));
                Settings.setLowBatteryMinutes(Integer.parseInt(dis.readUTF()));
                dis.close();
                bais.close();
            } catch (IOException ex) {
                throw new RecordStoreException(ex.getMessage());
            } finally {
                // Closed in finally so that a failed read still releases the store.
                settingsStore.closeRecordStore();
            }
        }

        if (hasRecordStore("SOMOCONNECTION")) {
            RecordStore connectionStore = RecordStore.openRecordStore("SOMOCONNECTION", true);

            byte[] record = connectionStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            try {
                Settings.setUnitSystem(Byte.parseByte(dis.readUTF()));
                Settings.setWheelCircumference(Integer.parseInt(dis.readUTF()));
                Settings.setSampleInterval(Integer.parseInt(dis.readUTF()));
                Settings.smoothing = Float.parseFloat(dis.readUTF());
                connectionUrl = dis.readUTF();
                // The comparison ignores case, so a URL or token stored as "null" in any casing
                // also loads as null.
                if (connectionUrl.equalsIgnoreCase("null")) {
                    connectionUrl = null;
                }
                connectionToken = dis.readUTF();
                if (connectionToken.equalsIgnoreCase("null")) {
                    connectionToken = null;
                }
                Settings.setSoundOn(Integer.parseInt(dis.readUTF()) == 1);
                Settings.setResolution(Byte.parseByte(dis.readUTF()));
                // A stored "null" media folder also marks the folder as not asked for.
                String mediaFolder = dis.readUTF();
                if (mediaFolder.equalsIgnoreCase("null")) {
                    mediaFolder = null;
                    Settings.setFolderAsked(false);
                } else {
                    Settings.setFolderAsked(true);
                }
                Settings.setMediaFolder(mediaFolder);
                Settings.setLogOn(Integer.parseInt(dis.readUTF()) == 1);
                Settings.setShowMaxSpeed(Integer.parseInt(dis.readUTF()) == 1);
                AccelerometerSettings.setAxis(Byte.parseByte(dis.readUTF()));
                AccelerometerSettings.setDirection(Byte.parseByte(dis.readUTF()));
                AccelerometerSettings.setSampleRate(Integer.parseInt(dis.readUTF()));
                AccelerometerSettings.setWindowSize(Integer.parseInt(dis.readUTF()));
                AccelerometerSettings.setUpperThreshold(Double.parseDouble(dis.readUTF()));
                AccelerometerSettings.setLowerThreshold(Double.parseDouble(dis.readUTF()));
                AccelerometerSettings.setMinInterval(Integer.parseInt(dis.readUTF()));
                AccelerometerSettings.setUpperGain(Double.parseDouble(dis.readUTF()));
                AccelerometerSettings.setLowerGain(Double.parseDouble(dis.readUTF()));
                AccelerometerFeed.setSensitivity(Float.parseFloat(dis.readUTF()));
                Settings.setHardwareProfile(dis.readUTF());
                Settings.setSourceType(Byte.parseByte(dis.readUTF()));
                Settings.setGpsTracking(Integer.parseInt(dis.readUTF()) == 1);
                AccelerometerFeed.setMode(Byte.parseByte(dis.readUTF()));
                Settings.setTheme(Byte.parseByte(dis.readUTF()));
                Settings.setGpsOnly(Integer.parseInt(dis.readUTF()) == 1);
                String startTime;
                if ((startTime = dis.readUTF()) != null) {
                    Calendar startDate = Calendar.getInstance();
                    try {
                        // The string is a millisecond timestamp; if it fails to parse, the expiry
                        // keeps its current value and loading continues.
                        startDate.setTime(new Date(Long.parseLong(startTime)));
                        EvaluationAlert.setExpiry(startDate);
                    } catch (Exception e) {
                        System.out.println("Failed to read first run time");
                    }
                }
                Settings.setDemoMode(Integer.parseInt(dis.readUTF()) == 1);
                dis.close();
                bais.close();
            } catch (IOException ex) {
                throw new RecordStoreException(ex.getMessage());
            } finally {
                connectionStore.closeRecordStore();
            }
        }
    }

    private static boolean hasRecordStore(String storeName) {
        String[] storeNames = RecordStore.listRecordStores();
        // listRecordStores() returns null when the suite has no stores, which the loop guard
        // treats as not found; names are matched case-sensitively.
        for (int x = 0; storeNames != null && x < storeNames.length; x++) {
            if (storeNames[x].equals(storeName)) {
                return true;
            }
        }
        return false;
    }


    public final String getConnectionUrl() {
        return connectionUrl;
    }

    public final String getConnectionToken() {
        return connectionToken;
    }

    /**
     * Writes and closes the first store before opening the second, so a failure in the second
     * leaves the first already updated. Field order must match loadSettings() exactly, since the
     * record holds no names or tags.
     */
    public final void saveSettings() throws RecordStoreException {
        // Open the settings database
        RecordStore settingsStore = RecordStore.openRecordStore("SOMOSETTINGS", true);

        // Write the data
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(String.valueOf(Settings.getIdleSpeed()));
            dos.writeUTF(String.valueOf(Settings.getSprintRatio()));
            dos.writeUTF(String.valueOf(Settings.getSleepTime()));
            dos.writeUTF(String.valueOf(Settings.getDescentLimit()));
            // A null profile, cadence zones or hardware profile throws here; the catch turns any
            // exception into a RecordStoreException, and the store is still closed.
            dos.writeUTF(Settings.getProfile().toString());
            dos.writeUTF(Settings.getCadenceZones().toString());
            dos.writeUTF(String.valueOf(Settings.getMinDelta()));
            dos.writeUTF(String.valueOf(Settings.getMaxDelta()));
            dos.writeUTF(String.valueOf(SpeedTracker.getOdometer()));
            dos.writeUTF(String.valueOf(Settings.getLowBatteryMinutes()));

            // Update or store the data
            byte[] record = baos.toByteArray();
            // In a new store, addRecord creates the first record, which RMS numbers 1, the ID that
            // every later setRecord and getRecord uses.
            if (settingsStore.getNumRecords() == 0) {
                settingsStore.addRecord(record, 0, record.length);
            } else {
                settingsStore.setRecord(1, record, 0, record.length);
            }
            dos.close();
            baos.close();
        } catch (Exception ex) {
            throw new RecordStoreException(ex.getMessage());
        } finally {
            settingsStore.closeRecordStore();
        }
        
        // Open the connection store
        RecordStore connectionStore = RecordStore.openRecordStore("SOMOCONNECTION", true);

        // Write the data
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(String.valueOf(Settings.getUnitSystem()));
            dos.writeUTF(String.valueOf(Settings.getWheelCircumference()));
            dos.writeUTF(String.valueOf(Settings.getSampleInterval()));
            dos.writeUTF(String.valueOf(Settings.smoothing));
            // Null values are written as "null" so that loadSettings() can map them back to null.
            dos.writeUTF(connectionUrl != null ? connectionUrl : "null");
            dos.writeUTF(connectionToken != null ? connectionToken : "null");
            dos.writeUTF(Settings.getSoundOn() ? "1" : "0");
            // Read from DashboardScreen here, but loadSettings() restores it through
            // Settings.setResolution().
            dos.writeUTF(String.valueOf(DashboardScreen.getResolution()));
            dos.writeUTF(Settings.getMediaFolder() != null ? Settings.getMediaFolder() : "null");
            dos.writeUTF(Settings.getLogOn() ? "1" : "0");
            dos.writeUTF(Settings.getShowMaxSpeed() ? "1" : "0");
            dos.writeUTF(String.valueOf(AccelerometerSettings.getAxis()));
            dos.writeUTF(String.valueOf(AccelerometerSettings.getDirection()));
            dos.writeUTF(String.valueOf(AccelerometerSettings.getSampleRate()));
            dos.writeUTF(String.valueOf(AccelerometerSettings.getWindowSize()));
            dos.writeUTF(String.valueOf(AccelerometerSettings.getUpperThreshold()));
            dos.writeUTF(String.valueOf(AccelerometerSettings.getLowerThreshold()));
            dos.writeUTF(String.valueOf(AccelerometerSettings.getMinInterval()));
            dos.writeUTF(String.valueOf(AccelerometerSettings.getUpperGain()));
            dos.writeUTF(String.valueOf(AccelerometerSettings.getLowerGain()));
            dos.writeUTF(String.valueOf(AccelerometerFeed.getSensitivity()));
            dos.writeUTF(Settings.getHardwareProfile().toString());
            dos.writeUTF(String.valueOf(Settings.getSourceType()));
            dos.writeUTF(Settings.getGpsTracking() ? "1" : "0");
            dos.writeUTF(String.valueOf(AccelerometerFeed.getMode()));
            dos.writeUTF(String.valueOf(Settings.getTheme()));
            dos.writeUTF(Settings.getGpsOnly() ? "1" : "0");
            // The expiry is written as milliseconds since the epoch, which loadSettings() parses
            // with Long.parseLong.
            dos.writeUTF(String.valueOf(EvaluationAlert.getExpiry().getTime().getTime()));
            dos.writeUTF(Settings.getDemoMode() ? "1" : "0");

            // Update or store the data
            byte[] record = baos.toByteArray();
            if (connectionStore.getNumRecords() == 0) {
                connectionStore.addRecord(record, 0, record.length);
            } else {
                connectionStore.setRecord(1, record, 0, record.length);
            }
            dos.close();
            baos.close();
        } catch (Exception ex) {
            throw new RecordStoreException(ex.getMessage());
        } finally {
            connectionStore.closeRecordStore();
        }
    }

    public final void setConnectionUrl(String value) {
        connectionUrl = value;
    }

    public final void setConnectionToken(String value) {
        connectionToken = value;
    }
}
