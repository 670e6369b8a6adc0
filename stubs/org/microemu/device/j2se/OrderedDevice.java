/*
 * Builds its UI factory once, on first request, under the device's lock. Every screen UI is left
 * to the emulator's own factory; only the event dispatcher changes. It runs show-notify events at
 * once on the caller's thread and queues the rest for its own daemon thread.
 */
package org.microemu.device.j2se;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

/**
 * Host replacement: MicroEmulator 2.0.4 shows an Alert at once but queues every other
 * Display.setCurrent, so an Alert set right after a screen ends up covered by that screen. This
 * device (named by run/device/device.xml) shows screens at once too, in the order the program sets
 * them, as a phone does.
 */
public class OrderedDevice extends J2SEDevice {

    private UIFactory ordered;

    public synchronized UIFactory getUIFactory() {
        if (ordered == null) {
            final UIFactory factory = super.getUIFactory();
            ordered = new UIFactory() {
                public EventDispatcher createEventDispatcher(Display display) {
                    EventDispatcher dispatcher = new EventDispatcher() {
                        public void put(EventDispatcher.Event event) {
                            if (event instanceof EventDispatcher.ShowNotifyEvent) {
                                event.run();
                            } else {
                                super.put(event);
                            }
                        }
                    };
                    Thread thread = new Thread(dispatcher, "event-thread");
                    thread.setDaemon(true);
                    thread.start();
                    return dispatcher;
                }

                public AlertUI createAlertUI(Alert alert) {
                    return factory.createAlertUI(alert);
                }

                public CanvasUI createCanvasUI(Canvas canvas) {
                    return factory.createCanvasUI(canvas);
                }

                public CommandUI createCommandUI(Command command) {
                    return factory.createCommandUI(command);
                }

                public FormUI createFormUI(Form form) {
                    return factory.createFormUI(form);
                }

                public ListUI createListUI(List list) {
                    return factory.createListUI(list);
                }

                public TextBoxUI createTextBoxUI(TextBox textBox) {
                    return factory.createTextBoxUI(textBox);
                }
            };
        }
        return ordered;
    }
}
