/*
 * Puts a purchase reminder over the driving screen each time the TrialTimer calls update, and
 * returns to that screen when the alert is dismissed. show builds the single instance, and its
 * constructor starts the timer. update either shows the alert and swaps the two messages, or, when
 * another screen is current, only reschedules the timer. previous is static and set only by
 * update, so commandAction relies on update having shown the alert first.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import somo.phone.core.State;
import somo.phone.core.StateListener;
import somo.phone.core.VeloComputerMidlet;
import somo.phone.gui.graphics.DrivingScreen;

/**
 * Alert of the evaluation copy; interrupts the driving screen and alternates between two purchase messages.
 */
public final class EvaluationAlert extends Alert implements CommandListener, StateListener {
    private boolean showBuyText = true;
    private VeloComputerMidlet midlet;
    private TrialTimer panel;
    private static EvaluationAlert instance;
    private static Displayable previous;
    private static Calendar expiry;

    public static Calendar getExpiry() {
        return expiry;
    }

    public static void setExpiry(Calendar calendar) {
        expiry = calendar;
    }

    private EvaluationAlert(VeloComputerMidlet midlet) {
        super("Evaluation copy");
        // -2 is Alert.FOREVER, so the alert stays until a command dismisses it.
        this.setTimeout(-2);
        this.setString("Please, login to www.rideapp.example and go to Downloads to purchase a full unlocked version.");
        this.setType(AlertType.INFO);
        this.midlet = midlet;
        this.setCommandListener(this);
        this.showBuyText = true;
        // The timer is built with this alert and given the same purchase text that setString shows
        // first.
        this.panel = new TrialTimer(this);
        this.panel.onMessage("Please, login to www.rideapp.example and go to Downloads to purchase a full unlocked version.");
        this.panel.start2();
    }

    public static void show(VeloComputerMidlet midlet) {
        instance = new EvaluationAlert(midlet);
    }

    public final void update(State state) {
        if (this.midlet.getCurrent() instanceof DrivingScreen) {
            this.midlet.pause();
            previous = this.midlet.getCurrent();
            // The State gets the opposite message to the one the alert shows, and showBuyText
            // flips afterwards, so each interruption swaps which text goes where.
            state.onMessage(this.showBuyText ? "The full version enables more features and uninterrupted functionality.\r\nGo to rideapp.example to buy the full version." : "Please, login to www.rideapp.example and go to Downloads to purchase a full unlocked version.");
            this.setString(this.showBuyText ? "Please, login to www.rideapp.example and go to Downloads to purchase a full unlocked version." : "The full version enables more features and uninterrupted functionality.\r\nGo to rideapp.example to buy the full version.");
            this.midlet.display(this);
            this.showBuyText = !this.showBuyText;
            return;
        }
        this.panel.scheduleTask();
    }

    /**
     * Every command resumes the midlet, re-arms the timer for the next interruption and restores
     * the screen saved by update.
     */
    public final void commandAction(Command command, Displayable displayable) {
        this.midlet.resume();
        this.panel.scheduleTask();
        this.midlet.display(previous);
    }
}
