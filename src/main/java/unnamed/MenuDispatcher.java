/*
 * Maps byte codes to localized labels and routes a few request types. One type hands the request
 * to a registered startup screen. Another handles authentication, either resending at once or
 * blocking the calling thread on a credentials form, and then submits the request. init must run
 * first, since handleCommand reads the static app and menu it sets.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class MenuDispatcher {

	public static boolean enabled = true;
	private static AppController app;
	/**
	 * There is one shared sender; each -61 request overwrites its listener and message.
	 */
	private static MessageSender menu;

	public static void init(AppController app) {
		MenuDispatcher.app      = app;
		MenuDispatcher.menu     = new MessageSender();
	}

	/**
	 * Most codes select a string index that is formatted with the app name; codes -2 and -127 take
	 * a direct string, and -9, -34 and -61 leave idx at -1, so the fallback is returned. For
	 * example, -5 gives index 0, while an unlisted 5 keeps the caller's fallback.
	 */
	public static String lookupLabel(byte b, String fallback) {
		int idx = -1;

		switch (b) {

			case -70: 
				idx = 30;
				break;

			case -90:
				idx = 32;
				break;

			case -12:
				idx = 7;
				break;

			case -40:
				idx = 14;
				break;

			case -30:
				idx = 10;
				break;

			case -71:
				idx = 30;
				break;

			case -101:
				idx = 35;
				break;

			case -100:
				idx = 34;
				break;

			case 81:
				idx = 33;
				break;

			case -21:
				idx = 9;
				break;

			case -20:
				idx = 8;
				break;

			case -13:
				idx = 59;
				break;

			case -14:
				idx = 60;
				break;

			case -2:
				idx = -1;
				fallback = Strings.get(57);
				break;

			case -80:
				idx = 31;
				break; 

			case -127:
				idx = -1;
				fallback = Strings.get(56);
				break;

			case -116:
			case -115:
			case -114:
				idx = 37;
				break;

			case -1:
				idx = 4;
				break;

			case -11:
				idx = 28;
				break;

			case -10:
				idx = 28;
				break;

			case -9:
				idx = -1;
				break;

			case -8:
				idx = 3;
				break;

			case -7:
				idx = 2;
				break;

			case -6:
				idx = 1;
				break;

			case -5:
				idx = 0;
				break;

			case -4:
				idx = 6;
				break;

			case -3:
				idx = 5;
				break;

			case -60:
				idx = 28;
				break;
			case -61: 
				break;
			case -62:
				idx = 29;
				break;

			case -56:
				idx = 25;
				break;

			case -55:
				idx = 23;
				break;

			case -54:
				idx = 22;
				break;

			case -53:
				idx = 21;
				break;

			case -52:
				idx = 20;
				break;

			case -51:
				idx = 19;
				break;

			case -50:
				idx = 18;
				break;

			case -42:
				idx = 16;
				break;

			case -41:
				idx = 15;
				break;

			case -32:
				idx = 12;
				break;

			case -31:
				idx = 11;
				break;

			case -33:
				idx = 13;
				break;

			case -34:
				idx = -1;
				break;

			case -58:
				idx = 27;
				break;

			case -57:
				idx = 26;
				break;

			default:
                            // Any other negative code gets index 28; non-negative codes keep the
                            // fallback.
                            if (b<0){ //cadena por defecto
                               idx =  28;
                            }
		}

		if (idx >= 0) {
			fallback = Strings.format(idx, "<app_name>", ServerConfig.appName);
		}

		return fallback;
	}

	/**
	 * Returns true only for types -61 and -4; -1 only turns off enabled, and other types do
	 * nothing.
	 */
	public static boolean handleCommand(int typeId, ServerRequest conn, Listener listener) {

		boolean		result	= false;
		Object		lock	= new Object();

		switch (typeId) {

			// -61. Hands the request and the listener to the registered screen 211
			case -61:
				menu.listener			= listener;
				menu.message    	= conn;

				StartupScreen 		sd = (StartupScreen) app.getRegistered(211);
				sd.setCallback(menu);

				result                  = true;
				break;

			case -1:
				if (MenuDispatcher.enabled) {
					MenuDispatcher.enabled = false;
				}
				break;

			// -4. Asks for user and password where needed and sends the request
			case -4:
				result						= true;

				// The count goes up before the check, so the first attempt makes it 1; while
				// sendCredentials is set, the request is resent without a prompt until the count
				// reaches 2.
				RequestDispatcher.authFailures++;

				synchronized (lock) {
					try { 
						// The prompt is also skipped when a password is kept and the route session
						// is at stage 4.
						if ( (RequestDispatcher.sendCredentials &&
							RequestDispatcher.authFailures < 2
						) || (
							RequestDispatcher.authPassword != null && (
                                                        app.routeController != null &&
							app.routeController.session.stage == 4
						))) {
							RequestDispatcher.sendCredentials = true;
						} else {

							Status 				host	= MenuDispatcher.app.midletHost;
							Form 				gw	= new Form(Strings.get(362));
							TextField 			nf  = new TextField(Strings.get(366), RequestDispatcher.authUser, 25, 0);
							TextField 			pf  = new TextField(Strings.get(367), "", 25, TextField.PASSWORD);
							Command 			st;
							Command 			sc;
							Command 			cc;
							Display 			d   = Display.getDisplay(host);
							Displayable 		cd  = d.getCurrent();

							nf.setLayout(Item.LAYOUT_LEFT);
							pf.setLayout(Item.LAYOUT_LEFT);

							// The second and later failures show a different message than the
							// first.
							if (RequestDispatcher.authFailures< 2) {
								gw.append(Strings.format(363, "<app_name>", ServerConfig.appName));
							}
							else {
								gw.append(Strings.get(364));
							}

							gw.append("");
							gw.append(nf);
							gw.append(pf);

							gw.addCommand(st = new Command(Strings.get(380), Command.OK,		0));
							gw.addCommand(sc = new Command(Strings.get(381), Command.BACK,	1));
							gw.addCommand(cc = new Command(Strings.get(416), Command.STOP,	2));
                                     
							// clears the current session
							RequestDispatcher.authPassword	= null;

							// Sets the form's command listener
							gw.setCommandListener(new CredentialsCommandListener(st, nf, pf, lock, host, cd, sc, cc));

							// Shows the form; the listener was given the lock and the displayable
							// that was current before.
							d.setCurrent(gw);

							// wait() needs the lock's monitor, hence the synchronized block; the
							// thread blocks until the lock is notified, and an interrupt is
							// swallowed, so the request is still submitted.
							lock.wait();
						 
							// Once the wait ends, failures restart from zero and credentials are
							// sent from now on.
							RequestDispatcher.authFailures = 0;
							RequestDispatcher.sendCredentials  = true;
						}
					}
					catch (InterruptedException ex) {	}
				}

				// Every -4 path, prompted or not, ends by submitting the request with the
				// listener.
				RequestDispatcher rd = RequestDispatcher.getInstance(null, null, null, -1, -1);
                                rd.submit(conn, listener, 50);
                               
				break;
		}
 
		return result;
	}

    static AppController getApp() {
        return MenuDispatcher.app;
    }
}
