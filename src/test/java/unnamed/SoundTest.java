/*
 * Checks the Sound menu toggle and the sound manager's state machine against small MP3 files
 * written into the emulator's file system at start. Seven of the names the manager reports get a
 * file, so its report ends with one marked missing. Tests run in name order: a expects no media
 * folder, b sets it and toggles sound on and off, and c and d build their own managers and read
 * the private currentState by reflection.
 */
package unnamed;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import somo.phone.core.VeloComputerMidlet;

/** Job 15: Sound ON and OFF from the menu, then the rules of the state sounds. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    static final String FOLDER = "file:///c/sounds/";

    @BeforeClass
    public static void startPhone() throws Exception {
        // The directory returned by startToMenu holds the emulator's file system, and this folder
        // is the one FOLDER names.
        File sounds = new File(startToMenu(VeloComputerMidlet.class.getName()), ".microemulator/filesystem/c/sounds");
        sounds.mkdirs();
        // silent MPEG-1 layer III frames
        byte[] frame = new byte[417];
        // Only the first four bytes are set and the rest stay zero. Each file is ten copies of the
        // frame.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        String[] names = {"sleep", "idle", "accelerate", "decelerate", "coasting1", "coasting2", "coasting3"};
        for (int n = 0; n < names.length; n++) {
            FileOutputStream out = new FileOutputStream(new File(sounds, names[n] + ".mp3"));
            for (int i = 0; i < 10; i++) {
                out.write(frame);
            }
            out.close();
        }
    }

    /**
     * Reads the manager's private state as an int by reflection.
     */
    static int state(SoundManager sounds) throws Exception {
        Field field = SoundManager.class.getDeclaredField("currentState");
        field.setAccessible(true);
        return field.getInt(sounds);
    }

    static SoundManager loadedSounds() throws Exception {
        // Builds a manager on FOLDER, separate from the menu's own, with its players loaded so the
        // test can drive and then release it.
        SoundManager sounds = new SoundManager(VeloComputerMidlet.getInstance(), new SoundBank(FOLDER));
        sounds.loadPlayers();
        return sounds;
    }

    @Test
    public void a_soundOnWithoutFolderSaysSoAndStaysOff() throws Exception {
        choose("Sound");
        // No media folder is set yet, so turning sound on is refused with an alert.
        assertTrue(((Alert) waitFor(Alert.class, 3000)).getString().startsWith("Please, set File Folder"));
        assertFalse(Settings.getSoundOn());
        dismiss();
        waitFor(SettingsList.class, 2000);
    }

    @Test
    public void b_soundOnReportsTheFolderFilesAndOffReleasesThem() throws Exception {
        Settings.setMediaFolder(FOLDER);
        choose("Sound");
        String report = ((Alert) waitFor(Alert.class, 5000)).getString();
        assertTrue(((Alert) current()).getTitle() + "/" + report, report.startsWith("sleep loaded\nidle loaded\naccelerate loaded\ndecelerate loaded\ncoasting1 loaded\n"));
        // coasting4 has no file, so it closes the report as missing.
        assertTrue(report, report.endsWith("coasting3 loaded\ncoasting4 missing\n"));
        assertTrue(Settings.getSoundOn());
        dismiss();
        waitFor(SettingsList.class, 2000);
        // Menu entry 3 shows the sound state, and choosing it again turns sound off with no alert.
        assertEquals("Sound ON", ((SettingsList) current()).getString(3));
        choose("Sound");
        assertFalse(Settings.getSoundOn());
        assertEquals("Sound OFF", ((SettingsList) current()).getString(3));
    }

    @Test
    public void c_stateSoundsFollowSpeedAndAcceleration() throws Exception {
        SoundManager sounds = loadedSounds();
        // The run climbs from rest through idle, sprint and descent into coasting zones 11 and 12,
        // then drops back to idle.
        sounds.update(0f, 0f);
        assertEquals("asleep until the bike moves", 0, state(sounds));
        sounds.update(1f, 0f);
        assertEquals("idle below V0", 1, state(sounds));
        sounds.update(2.1f, 0f);
        assertEquals("idle until V0 plus the precision", 1, state(sounds));
        sounds.update(20f, 2f);
        assertEquals("sprint at A0 or more", 2, state(sounds));
        sounds.update(20f, -2f);
        assertEquals("descent below Astop", 3, state(sounds));
        sounds.update(15f, 0f);
        assertEquals("coasting in the zone of 15 km/h", 11, state(sounds));
        // report rescans the folder but must leave the same player object in place.
        Object playing = SensorTest.field(SoundManager.class, sounds, "player");
        sounds.report(FOLDER);
        assertSame("a report keeps the playing sound", playing, SensorTest.field(SoundManager.class, sounds, "player"));
        // 17.9 then 18.05 stays in zone 11 while 18.5 moves to 12, and 1.9 keeps coasting while
        // 1.7 returns to idle: a band either side of each threshold.
        sounds.update(17.9f, 0f);
        sounds.update(18.05f, 0f);
        assertEquals("zone kept within the Vc precision", 11, state(sounds));
        sounds.update(18.5f, 0f);
        assertEquals("next zone past it", 12, state(sounds));
        sounds.update(1.9f, 0f);
        assertEquals("coasting kept until V0 less the precision", 12, state(sounds));
        sounds.update(1.7f, 0f);
        assertEquals(1, state(sounds));
        sounds.release();
    }

    @Test
    public void d_stoppedBikeSleepsAfterTsleep() throws Exception {
        // With a sleep time of 300, the bike is still idle right after stopping and must fall
        // asleep within two seconds.
        Settings.setSleepTime(300);
        final SoundManager sounds = loadedSounds();
        sounds.update(1f, 0f);
        sounds.update(0f, 0f);
        assertEquals(1, state(sounds));
        waitUntil(() -> {
            try {
                return state(sounds) == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 2000);
        sounds.release();
    }
}
