/*
 * Runs a two-step JSR-82 search and lets the user pick a serial-port service. start resets the
 * search state and begins a device inquiry; deviceDiscovered collects devices and inquiryCompleted
 * lists them by name. Choosing a device runs a service search on it; servicesDiscovered collects
 * the records, and serviceSearchCompleted either connects to the first record or lists the
 * records. Connecting passes the record's URL and the device name to the midlet, which also
 * receives errors and the Back action. List rows line up with the devices and services vectors by
 * index.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

import somo.phone.core.VeloComputerMidlet;

/**
 * Discovers Bluetooth devices offering the serial port service and prompts the user to choose one.
 */
public final class BluetoothDeviceList
        extends List
        implements DiscoveryListener, CommandListener {

    /**
     * Set by start; every call to the midlet assumes start has run.
     */
    private VeloComputerMidlet midlet;
    //command for connecting to a bluetooth device
    private final Command connectCommand = new Command("Connect", Command.SCREEN, 0);
    //command for connecting to a service
    private final Command selectCommand = new Command("Select", Command.SCREEN, 0);
    //command for searching again for a device
    private Command retryCommand;
    private final Command backCommand = new Command("Back", Command.BACK, 0);
    private final Command viewLogCommand = new Command("ViewLog", Command.SCREEN, 1);
    /**
     * 0x1101 is the Bluetooth short UUID of the Serial Port service class.
     */
    private static final UUID serialPortUuid = new UUID(0x1101L);
    private UUID searchUuid;
    /**
     * When true, a successful service search connects to the first record found without showing
     * the service list.
     */
    private boolean autoConnect;
    /**
     * Filled in discovery order by deviceDiscovered; row i of the device list is element i,
     * because showList appends the devices in the same order.
     */
    private Vector devices = new Vector();
    /**
     * Records from the current service search; row i of the service list is element i.
     */
    private Vector services = new Vector();
    /**
     * The device whose services were searched last; Retry searches it again.
     */
    private RemoteDevice device;
    /**
     * When null, log drops its messages and the ViewLog command is removed.
     */
    private DebugLog callback;

    /**
     * Each call resets the search state and starts a new inquiry. startInquiry rethrows an
     * IOException from the Bluetooth stack unchecked, and it reaches the caller, which is why it
     * is declared here.
     */
    public final void start(VeloComputerMidlet midlet, DebugLog callback, boolean quietConnect) throws IOException {
        this.midlet = midlet;
        this.callback = callback;
        if (this.callback == null) {
            this.removeCommand(viewLogCommand);
        } else {
            this.addCommand(viewLogCommand);
        }
        this.searchUuid = serialPortUuid;
        this.autoConnect = quietConnect;
        this.devices = new Vector();
        this.services = new Vector();
        startInquiry();
    }

    public BluetoothDeviceList() {
        // In an IMPLICIT list, selecting a row fires whatever command setSelectCommand installed,
        // so Connect and Select act on the highlighted row.
        super("BT Connection", List.IMPLICIT);
        this.setFitPolicy(TEXT_WRAP_ON);
        this.retryCommand = new Command("Retry", Command.SCREEN, 0);
        this.setCommandListener(this);
    }

    //search for devices, putting discovered devices on devicelist
    private void startInquiry() {
        deleteAll();
        setTicker(
                new Ticker("Searching for devices"));
        removeCommand(selectCommand);
        removeCommand(backCommand);
        setSelectCommand(null);
        try {
            LocalDevice local = LocalDevice.getLocalDevice();
            local.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
            DiscoveryAgent agent = local.getDiscoveryAgent();
            // startInquiry returns at once. Devices arrive later through deviceDiscovered, and the
            // end of the inquiry through inquiryCompleted on this listener.
            agent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (IOException e) {
            log("Error searching for devices (" + e.toString() + ")");
                    
            // sneakyThrow throws e itself without wrapping it; the throw keyword only tells the
            // compiler that this path ends.
            throw BluetoothDeviceList.<RuntimeException>sneakyThrow(e);
        }
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == connectCommand || command == retryCommand) {
            removeCommand(retryCommand);
            int selected = getSelectedIndex();

            // On Connect, the selected row index picks the device whose services are searched.
            if (command == connectCommand) {
                device = (RemoteDevice) devices.elementAt(selected);
            }
            // Each search starts with no services, so only its own records are offered.
            services.removeAllElements();

            deleteAll();
            setSelectCommand(null);

            removeCommand(backCommand);
            String deviceName = getDeviceName(device);
            setTicker(
                    new Ticker(new StringBuffer().append("Searching for services on device ").append(deviceName).toString()));
            UUID uuidSet[] = new UUID[1];
            uuidSet[0] = searchUuid;
            try {
                DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
                // A null attribute set asks for the default attributes only. The call returns at
                // once, and results come through servicesDiscovered and serviceSearchCompleted.
                agent.searchServices(null, uuidSet, device, this);
            } catch (BluetoothStateException e) {
                String errorMsg = new StringBuffer().append("Error, could not perform service search: '").append(e).append(e.toString()).append("\n").toString();
                log(errorMsg);
                reportError(errorMsg);
                // searchServices threw, so no completion callback follows. The list stays empty,
                // Back and Retry are not added back, and the midlet is told of the error.
                return;
            }
        } else if (command == selectCommand) {
            int selected = getSelectedIndex();

            // The selected row index picks the record from services, because showList(2) appended
            // the records in vector order.
            connectToService((ServiceRecord) services.elementAt(selected));

        } else if (command == viewLogCommand) {
            midlet.viewLogScreen();
        } else if (command == backCommand) {
            log("aborting device/service selection");
            midlet.searchAborted();
        }
    }

    private void log(String str) {
        if (callback != null) {
            callback.write(str);
        }
    }

    private void connectToService(ServiceRecord service) {
        // The URL asks for no authentication and no encryption and does not require this device to
        // be master.
        String serviceURL = service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        String name = getDeviceName(service.getHostDevice());
        midlet.urlDiscovered(serviceURL, name);
    }

    public final void deviceDiscovered(RemoteDevice rd, DeviceClass dc) {
        log("--- DEVICE DISCOVERED ---");
        log(new StringBuffer().append("Device class = ").append(dc).toString());
        String addr = rd.getBluetoothAddress();
        log(new StringBuffer().append("Device address = ").append(addr).toString());
        devices.addElement(rd);
    }

    private String getDeviceName(RemoteDevice rd) {
        // The Bluetooth address is the fallback name. getFriendlyName(true) asks the remote device
        // itself, and on failure the address is kept.
        String name = rd.getBluetoothAddress();
        try {
            name = rd.getFriendlyName(true);
        } catch (IOException e) {
            log(new StringBuffer().append("Could not retrieve friendly name of Device ").append(name).append("\n Error: ").append(e.toString()).toString());
        }
        return name;
    }

    /**
     * This may run several times per search; records accumulate in services until the next search
     * clears them.
     */
    public final void servicesDiscovered(int i, ServiceRecord aserviceRecord[]) {
        log("\n --- SERVICES DISCOVERED ---");
        for (int j = 0; j < aserviceRecord.length; j++) {
            ServiceRecord serviceRecord = aserviceRecord[j];
            String deviceName = getDeviceName(serviceRecord.getHostDevice());
            String serviceRecordStr = serviceRecord.toString();
            log(new StringBuffer().append("(").append(j).append(")Service for Device ").append(deviceName).append(" = ").append(serviceRecordStr).toString());
            services.addElement(serviceRecord);
        }

    }


    public final void serviceSearchCompleted(int i, int j) {
        log("\n--- SERVICE COMPLETED ---");
        String msg = null;
        switch (j) {
            case DiscoveryListener.SERVICE_SEARCH_COMPLETED:
                msg = "SERVICE_SEARCH_COMPLETED"; //normal
                log(new StringBuffer().append("Response = ").append(msg).toString());
                if (autoConnect) {
                    // With autoConnect the first record received is used and no list is shown.
                    connectToService((ServiceRecord) services.elementAt(0));
                } else {
                    showList(2);
                }
                break;

            case DiscoveryListener.SERVICE_SEARCH_TERMINATED:
                msg = "Service search terminated";
                log(new StringBuffer().append("Response = ").append(msg).toString());
                reportError(msg);
                break;

            case DiscoveryListener.SERVICE_SEARCH_NO_RECORDS:
                msg = "No services found";
                log(new StringBuffer().append("Response = ").append(msg).toString());
                reportError(msg);
                break;

            case DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
                msg = "Sensor not reachable";
                log(new StringBuffer().append("Response = ").append(msg).toString());
                reportError(msg);
                break;

            case DiscoveryListener.SERVICE_SEARCH_ERROR:
                msg = "Service search error";
                log(new StringBuffer().append("Response = ").append(msg).toString());
                reportError(msg);
                break;

        }
        // Back and Retry are offered after every outcome, including an automatic connect.
        addCommand(backCommand);
        addCommand(retryCommand);
    }


    /**
     * All three inquiry outcomes are handled alike. Any collected devices are listed; with none,
     * the error names the outcome, for example "No Devices found (Inquiry error)".
     */
    public final void inquiryCompleted(int i) {
        log("--- INQUIRY COMPLETED ---");
        String discTypeStr;

        switch (i) {
            case DiscoveryListener.INQUIRY_COMPLETED:
                discTypeStr = "Inquiry completed";
                break;

            case DiscoveryListener.INQUIRY_ERROR:
                discTypeStr = "Inquiry error";
                break;

            case DiscoveryListener.INQUIRY_TERMINATED:
                discTypeStr = "Inquiry terminated";
                break;

            default:
                discTypeStr = "";
        }
        log(new StringBuffer().append("discType = ").append(i).append(" = ").append(discTypeStr).toString());
        if (devices.isEmpty()) {
            reportError(new StringBuffer().append("No Devices found (").append(discTypeStr).append(")").toString());
            return;
        }
        showList(1);
    }

    private void reportError(String errorMessage) {
        this.midlet.errorOccurredDuringConnectionSearch(errorMessage);
    }

    /**
     * List 1 shows devices; any other value shows services. Each device row calls getDeviceName,
     * which may contact each device in turn.
     */
    private void showList(int list) {
        deleteAll();

        if (list == 1) {
            setTitle("Devices");
            for (Enumeration en = devices.elements(); en.hasMoreElements();) {
                RemoteDevice rd = (RemoteDevice) en.nextElement();
                String name = getDeviceName(rd);
                append(name, null);
            }
            setTicker(null);
            setSelectCommand(connectCommand);
            addCommand(backCommand);
            return;
        }
        setTitle("Services");
        setTicker(
                null);
        for (Enumeration en = services.elements(); en.hasMoreElements();) {
            ServiceRecord sr = (ServiceRecord) en.nextElement();
            append(sr.toString(), null);
        }
        setSelectCommand(selectCommand);
        addCommand(backCommand);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original Throwable is
        // thrown as it is. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
