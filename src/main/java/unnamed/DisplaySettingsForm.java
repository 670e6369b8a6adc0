/*
 * Lets the user pick a colour theme and one of three dashboard layouts. The constructor preselects
 * the current values, and Save stores them in Settings and rebuilds the dashboard through
 * ScreenManager. A layout choice's index maps to its DashboardScreen layout number through the
 * layouts table, so the labels and the table must stay in the same order.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Theme and dashboard layout, applied to the dashboard on save.
 */
final class DisplaySettingsForm extends SettingsForm {
    /** Layout numbers of DashboardScreen, in the order of the layout choice. */
    private static final byte[] layouts = new byte[] { 2, 4, 5 };

    private final ChoiceGroup themeChoice;
    private final ChoiceGroup layoutChoice;

    DisplaySettingsForm(ScreenNavigator navigator) {
        super(navigator, "Display");
        themeChoice = new ChoiceGroup("Theme", ChoiceGroup.EXCLUSIVE, new String[] { "Orange on black", "White" }, new Image[] { null, null });
        // Any theme other than 1 preselects index 0, and Save writes the chosen index back as the
        // theme.
        themeChoice.setSelectedIndex(Settings.getTheme() == 1 ? 1 : 0, true);
        append(themeChoice);
        layoutChoice = new ChoiceGroup("Dashboard", ChoiceGroup.EXCLUSIVE, new String[] { "176x220", "320x480", "240x320" }, new Image[] { null, null, null });
        // If the current resolution matches no entry, the last choice stays selected. For example,
        // resolution 4 selects index 1.
        int selected = layouts.length - 1;
        for (int i = 0; i < layouts.length; i++) {
            if (layouts[i] == DashboardScreen.getResolution()) {
                selected = i;
            }
        }
        layoutChoice.setSelectedIndex(selected, true);
        append(layoutChoice);
    }

    final void handleCommand(Command command) {
        if (command == SAVE_COMMAND) {
            Settings.setTheme((byte) themeChoice.getSelectedIndex());
            Settings.setResolution(layouts[layoutChoice.getSelectedIndex()]);
            // Rebuilds the dashboard at the canvas size ScreenManager last recorded, so the new
            // layout shows without a restart.
            ScreenManager.setResolution(Settings.getResolution());
        }
    }
}
