/*
 * Starts the phone on its first-run terms screen and checks that pressing Reject sets the close
 * status within five seconds.
 */
package unnamed;

import static javax.microedition.lcdui.Phone.*;

import org.junit.Test;

import somo.phone.core.VeloComputerMidlet;

/** Job 1: rejecting the licence terms closes the application. */
public class TermsTest {

    @Test
    public void rejectingTheTermsExits() throws Exception {
        start(VeloComputerMidlet.class.getName());
        waitFor(HelpScreen.class, 8000);
        press("Reject");
        waitUntil(() -> VeloComputerMidlet.getInstance().getStatus() == VeloComputerMidlet.STATUS_CLOSE_APPLICATION, 5000);
    }
}
