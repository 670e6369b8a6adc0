/*
 * A full-screen canvas for the riding display. paint hands drawing to ScreenManager unless the
 * canvas is paused. Touches and keypad presses become the same Start, Stop, Reset and lap commands
 * as the soft-key menu and are sent to the stored listener. handleCommand applies a command's
 * effect: it swaps Start and Stop, counts laps in SpeedTracker and resets totals. The public
 * static mode is flipped by touches in the upper screen or by navigation keys.
 */
package somo.phone.gui.graphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

import unnamed.ScreenManager;
import unnamed.SpeedTracker;

/**
 * This class implements the main driving screen.
 */
public final class DrivingScreen extends Canvas {

    public static Command start = new Command("Start", Command.OK, 1);
    public static Command stop = new Command("Stop", Command.OK, 1);
    public static Command reset = new Command("Reset", Command.SCREEN, 0);
    public static Command settings = new Command("Settings", Command.SCREEN, 1);
    public static Command exit = new Command("Exit", Command.SCREEN, 2);
    /**
     * Null until the first lap is counted; while null, the lap touch zone and keys 3, 6 and 9 do
     * nothing.
     */
    private Command lapCommand;
    public static volatile byte mode = 0;
    /**
     * True while Start is offered. It starts true, becomes false after start or lap and true again
     * after stop, and decides whether touch and keys send start or stop.
     */
    private boolean running = true;
    private boolean paused = false;
    private CommandListener cl;

    public DrivingScreen() {
        super();
        this.addCommand(start);
        this.addCommand(reset);
        this.addCommand(settings);
        this.addCommand(exit);
    }

    public final void paint(Graphics g) {
        if (paused) return;
        ScreenManager.draw(g);
    }

    /**
     * Counts a lap, then replaces the lap command with one labelled "Lap" plus the new count.
     */
    private final void setLap() {
        SpeedTracker.incrementLapCount();
        if (lapCommand != null) this.removeCommand(lapCommand); // MicroEmulator throws on null, where MIDP does nothing
        lapCommand = new Command("Lap" + SpeedTracker.getLapCount(), Command.STOP, 2);
        this.addCommand(lapCommand);
    }

    public final void setCommandListener(CommandListener cl) {
        super.setCommandListener(cl);
        // pointerPressed and keyPressed call this stored listener directly, so it must be set
        // before input arrives.
        this.cl = cl;
    }

    protected final void pointerPressed(int x, int y) {
        // Any exception, including one thrown by the listener, is discarded, and the repaint is
        // then skipped.
        try {
            // On a 480-pixel-high screen, touches above y 336 flip the mode.
            if (y < this.getHeight() * 0.7f) {
                DrivingScreen.toggleMode();
            } else if (x < 86 && y > 396) {
                cl.commandAction(reset, this);
            } else if (x > 128 && x < 218 && y > 396) {
                if (running) {
                    cl.commandAction(start, this);
                } else {
                    cl.commandAction(stop, this);
                }
            } else if (x > 245 && y > 396 && lapCommand != null) {
                cl.commandAction(lapCommand, this);
            }
            this.repaint();
        } catch (Exception e) {
        }
    }

    public final void handleCommand(Command command) {
        // Starting swaps Start for Stop and then falls through to setLap at the end, so it also
        // counts a lap.
        if (command.equals(start)) {
            this.removeCommand(start);
            this.addCommand(stop);
            running = false;
        } else if (command.equals(stop)) {
            this.removeCommand(stop);
            this.addCommand(start);
            running = true;
            return;
        } else if (command.equals(lapCommand)) {
            // Both commands are removed before Stop is added, so Stop ends up offered whichever
            // one was showing.
            this.removeCommand(start);
            this.removeCommand(stop);
            this.addCommand(stop);
            setLap();
            running = false;
            return;
        } else if (command.equals(reset)) {
            SpeedTracker.resetTotals();
            // With Start offered, reset also deactivates the tracker and drops the lap command.
            // With Stop offered it falls through to setLap, so a new lap is counted after the
            // totals are cleared.
            if (running) {
                SpeedTracker.setActive(false);
                if (lapCommand != null) this.removeCommand(lapCommand); // MicroEmulator throws on null, where MIDP does nothing
                lapCommand = null;
                return;
            }
        } else {
            return;
        }
        setLap();
    }

    protected final void keyPressed(int c) {
        int action = 0;
        switch (c) {
            case KEY_NUM1:
            case KEY_NUM4:
            case KEY_NUM7:
                if (running) {
                    cl.commandAction(start, this);
                } else {
                    cl.commandAction(stop, this);
                }
                return;
            case KEY_NUM3:
            case KEY_NUM6:
            case KEY_NUM9:
                if (lapCommand != null) {
                    cl.commandAction(lapCommand, this);
                }
                return;
            default:
                // Keys 2, 5 and 8 stand for themselves; other keys go by their game action.
                action = c == KEY_NUM2 || c == KEY_NUM5 || c == KEY_NUM8 ? c : getGameAction(c);
                // Key codes and game-action constants share this switch; the MIDP game actions are
                // small numbers that do not clash with the KEY_NUM codes. FIRE is ignored.
                switch (action) {
                    case UP:
                    case LEFT:
                    case RIGHT:
                    case DOWN:
                    case KEY_NUM2:
                    case KEY_NUM5:
                    case KEY_NUM8:
                        DrivingScreen.toggleMode();
                        this.repaint();
                        break;
                }
        }
    }

    public static void toggleMode() {
        if (mode == 1) {
            mode = 0;
        } else {
            mode = 1;
        }
    }

    public final void pause() {
        this.paused = true;
    }

    public final void resume() {
        this.paused = false;
    }
}
