package javax.microedition.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives a MIDlet in MicroEmulator's Headless mode as a user would: starts it on the 320x480
 * device, reads the current screen and presses its commands. Also keeps what the program prints.
 */
public final class Phone {

    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Phone() {
    }

    /** Starts the MIDlet class with its record stores and JSR-75 roots under a new folder. */
    public static File start(String midletClass) throws Exception {
        File home = File.createTempFile("phone", "");
        home.delete();
        new File(home, ".microemulator/filesystem/c").mkdirs();
        System.setProperty("user.home", home.getPath());
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                printed.write(b);
                out.write(b);
            }
        }, true));
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", "--propertiesjad",
            "target/bike-computer.jad", "--device", "device/device.xml", "--impl",
            "org.microemu.cldc.file.MovableFileSystem", midletClass});
        return home;
    }

    /** Starts the MIDlet, accepts the terms, postpones the folder and returns with the menu shown. */
    public static File startToMenu(String midletClass) throws Exception {
        File home = start(midletClass);
        waitFor(Form.class, 8000);
        press("Accept");
        waitFor(Alert.class, 3000);
        press("Later");
        waitFor(List.class, 2000);
        return home;
    }

    public static Display display() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return Display.getDisplay(midlet);
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the current screen is of the given type, and returns it. */
    public static Displayable waitFor(Class type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + type.getName() + " but " + current() + " is shown");
            }
            Thread.sleep(50);
        }
        return current();
    }

    /** Waits until the condition holds. */
    public static void waitUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the program has printed the text. */
    public static void waitForText(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!printed.toString().contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not printed: " + text);
            }
            Thread.sleep(100);
        }
    }

    /** Presses the command with the label (or whose label starts with it) on the current screen. */
    public static void press(String label) {
        press(current(), label);
    }

    public static void press(Displayable screen, String label) {
        Vector commands = screen.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().startsWith(label)) {
                screen.getCommandListener().commandAction(command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Dismisses the alerts shown, one after the other, as their default command does. */
    public static void dismiss() throws InterruptedException {
        for (int i = 0; i < 5 && current() instanceof Alert; i++) {
            final Alert alert = (Alert) current();
            CommandListener listener = alert.getCommandListener() != null ? alert.getCommandListener() : Alert.defaultListener;
            listener.commandAction(Alert.DISMISS_COMMAND, alert);
            waitUntil(() -> current() != alert, 2000);
        }
    }

    /** Picks the entry of the current list that starts with the text, firing the list's select command. */
    public static void choose(String entry) throws Exception {
        List list = select(entry);
        java.lang.reflect.Field field = List.class.getDeclaredField("selCommand");
        field.setAccessible(true);
        Command select = (Command) field.get(list);
        list.getCommandListener().commandAction(select != null ? select : List.SELECT_COMMAND, list);
    }

    /** Selects the entry of the current list that starts with the text. */
    public static List select(String entry) {
        List list = (List) current();
        String entries = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(entry)) {
                list.setSelectedIndex(i, true);
                return list;
            }
            entries += " [" + list.getString(i) + "]";
        }
        throw new AssertionError("no entry " + entry + " in " + list.getTitle() + ":" + entries);
    }

    /** Paints the canvas into an image of its size. */
    public static Image paint(Canvas canvas) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    /** Presses the key on the canvas. */
    public static void key(Canvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
    }

    /** Touches the canvas. */
    public static void touch(Canvas canvas, int x, int y) {
        canvas.pointerPressed(x, y);
    }

    /** Counts the pixels in the rectangle that differ from the background colour. */
    public static int drawn(Image image, int background, int x0, int y0, int x1, int y1) {
        int found = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                found += pixel(image, x, y) != background ? 1 : 0;
            }
        }
        return found;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
