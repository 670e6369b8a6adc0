/*
 * Starts the MIDlet, backdates the install stamp before accepting the help screen, then checks
 * that an alert opening with the expiry text appears and that the program's status turns to
 * closing within eight seconds.
 */
package unnamed;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import somo.phone.core.VeloComputerMidlet;

/** Job 1: a first run whose stamp is older than the 15-day trial shows the error and closes. */
public class TrialTest {

    @Test
    public void expiredTrialReportsAndCloses() throws Exception {
        start(VeloComputerMidlet.class.getName());
        waitFor(HelpScreen.class, 8000);
        Calendar installed = Calendar.getInstance();
        // 16 x 24 x 3600 x 1000 = 1,382,400,000 ms back, one day past the 15-day trial.
        installed.setTime(new Date(System.currentTimeMillis() - 16L * 24 * 3600 * 1000));
        EvaluationAlert.setExpiry(installed);
        press("Accept");
        Alert error = (Alert) waitFor(Alert.class, 3000);
        assertTrue(error.getString().startsWith("The trial period is over."));
        waitUntil(() -> VeloComputerMidlet.getInstance().getStatus() == VeloComputerMidlet.STATUS_CLOSE_APPLICATION, 8000);
    }
}
