/*
 * Handles the three commands of a name-and-password form. Save copies both fields into
 * RequestDispatcher's static auth fields, wakes one thread waiting on the shared lock, returns to
 * the earlier screen and shows a message. Cancel returns to that screen and wakes the waiter
 * without touching the stored credentials. Exit closes the application.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class CredentialsCommandListener implements CommandListener {

    CredentialsCommandListener(Command command, TextField nameField, TextField passwordField, Object lock, Status app, Displayable displayable, Command command2, Command command3) {
        saveCommand = command;
        this.nameField = nameField;
        this.passwordField = passwordField;
        this.lock = lock;
        this.display = app;
        this.returnScreen = displayable;
        cancelCommand = command2;
        exitCommand = command3;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            // The credentials are written before notify, so the woken thread reads the new values
            // once it gets the lock back.
            RequestDispatcher.authUser = nameField.getString();
            RequestDispatcher.authPassword = passwordField.getString();
            // notify must be called while holding the lock's monitor, or it throws
            // IllegalMonitorStateException.
            synchronized (lock) {
                lock.notify();
            }
            Display.getDisplay(display).setCurrent(returnScreen);
            MenuDispatcher.getApp().showMessage(null, Strings.get(365), 3);
        } else if (command == cancelCommand) {
            // On cancel the auth fields keep whatever they held before.
            Display.getDisplay(display).setCurrent(returnScreen);
            synchronized (lock) {
                lock.notify();
            }
        } else if (command == exitCommand)
            MenuDispatcher.getApp().exitApp(false);
    }

    private final Command saveCommand;
    private final TextField nameField;
    private final TextField passwordField;
    private final Object lock;
    private final Status display;
    private final Displayable returnScreen;
    private final Command cancelCommand;
    private final Command exitCommand;
}
