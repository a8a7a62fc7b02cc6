/*
 * Keeps a stack of View screens and a current screen, moving through three states: CANVAS (plain
 * stack), MENU (a screen kept on top) and LOADING (the id-110 screen over the menu, during which
 * showCurrent changes nothing). Screens get enter when pushed or inserted, resume and pause when
 * shown or replaced, and exit when popped. Public mutators are synchronized on one monitor, and
 * most finish with refreshStack, which refreshes every stacked screen. transition switches between
 * CANVAS and MENU, while popScreens sets the state from what remains.
 */
package unnamed;

import java.util.Stack;

public final class ScreenStack {
    private int state;
    /**
     * Set only while showCurrent swaps screens. Every caller holds this object's monitor, so
     * transition can see it true only from a callback made on the same thread during the swap.
     */
    private boolean transitioning; // "I'm in the middle of changing screens, don't change again"
    public View current;
    /**
     * Picked up by showCurrent after it resumes the new screen.
     */
    private View pending;  // a cmd to be set once the current transition stops
    public Stack stack;

    public ScreenStack() {
        current = null;
        stack = new Stack();
        state = CANVAS;
        pending = null;
        transitioning = false;
    }

    public final synchronized void showScreen(View cmd) {
        if (null == cmd) {
            return;
        }

        // LOADING has no case, so a screen passed in that state is ignored apart from the refresh.
        switch (state) {
        case CANVAS:
            pushScreen(cmd);
            showCurrent(cmd);
            break;

        case MENU:
            // The screen whose id is 110 goes on top and is shown before state becomes LOADING,
            // because showCurrent does nothing once LOADING is set.
            if (cmd.getId() == 110) {
                pushScreen(cmd);
                showCurrent(cmd);
                state = LOADING;
            } else {
                // Any other screen goes just below the top so the menu stays uppermost; it is
                // entered but not shown. With an empty stack it is inserted at index 0.
                int posInStack = stack.size() - 1;
                if (posInStack < 0) {
                    posInStack = 0;
                }

                stack.insertElementAt(cmd, posInStack);

                cmd.enter();
            }
            break;
        }

        refreshStack();
    }

    public final synchronized boolean transition(View cmd) {
        boolean result = false;
        if (null == cmd) {
            // Closing the menu: its screen is popped, paused and exited, and nothing is current
            // until something else is shown.
            if (MENU == state) {
                View removedCommand = (View) stack.pop();
                removedCommand.pause();
                removedCommand.exit();
                current = null;

                state = CANVAS;
                result = true;
            }
        } else {
            if (CANVAS == state) {
                if (transitioning) {
                    // we can't go just yet, so remember we wanted to
                    pending = cmd;
                } else {
                    // showScreen runs while state is still CANVAS, so the screen is pushed and
                    // shown. Setting MENU first would instead insert it below the top.
                    showScreen(cmd);
                    state = MENU;
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Shows the top screen unless forceTopmost is true and that screen already has the current
     * screen's id. With no current screen, the compared id is 0. An empty stack makes peek throw.
     */
    public final synchronized void refreshCurrent(boolean forceTopmost) {
        final int curId = (null == current ? 0 : current.getId());

        View topmost = (View) stack.peek();

        if (!forceTopmost || !(topmost.getId() == curId)) {
            showCurrent(topmost);
        }

    }

    public final synchronized void pushScreen(View screen) {
        stack.push(screen);
        screen.enter();
    }

    /**
     * Pops nOfScreens screens and returns the last one popped. It returns null when nOfScreens
     * exceeds the stack size, in which case nothing changes except the refresh.
     */
    public final synchronized View popScreens(int nOfScreens) {
        View lastCommand = null;

        int size = stack.size();

        if (nOfScreens <= size) {
            View remembered = null;    // topmost screen kept aside while popping
            // Relies on MENU and LOADING being greater than CANVAS.
            if (state > CANVAS) {
                if (state == LOADING) {
                    // the loading screen is removed first and counts as popped
                    lastCommand = (View) stack.pop();
                    lastCommand.pause();
                    lastCommand.exit();
                    current = null;
                    size--;
                    nOfScreens--;
                }
                // The top screen is set aside so the pops remove the screens beneath it. Example:
                // LOADING with [A, B, M, L] and 2: L is popped and counts as one, M is set aside,
                // B is popped and M goes back. This leaves [A, M] in state MENU and returns B.
                if (size > 1) {
                    remembered = (View) stack.pop(); // don't pop too much
                    size--;
                }
            }

            if (nOfScreens > size) {
                nOfScreens = size;
            }

            for (int i = 0; i < nOfScreens; ++i) {
                lastCommand = (View) stack.pop();
                // Only the shown screen is paused; every popped screen is exited.
                if (lastCommand == current) {
                    lastCommand.pause();
                    current = null;
                }
                lastCommand.exit();
            }

            if (null != remembered) {
                stack.push(remembered);    // put the kept screen back on top
                if (state == LOADING) {
                    state = MENU;
                }
            } else {
                // No screen was set aside, so state returns to CANVAS.
                state = CANVAS;
            }
        }

        refreshStack();

        return lastCommand;
    }

    /**
     * After popping, shows the new top screen, but only when something was popped and the stack is
     * not empty.
     */
    public final synchronized View popAndShow(int nOfScreens) {
        View lastCommand = popScreens(nOfScreens);

        if ((lastCommand != null) && (stack.size() > 0)) {
            View topmost = (View) stack.peek();
            showCurrent(topmost);
        }

        return lastCommand;
    }

    public final synchronized boolean popTo(int screenId, boolean andShow) {

        int nOfPops = 0;
        View cmd = null;
        int size = stack.size();
        // Scans from the top, counting the screens above the nearest one whose id matches.
        for (int i = size - 1; i >= 0; --i) {
            View candidate = (View) stack.elementAt(i);
            if (candidate.getId() == screenId) {
                cmd = candidate;
                break;
            } else {
                nOfPops++;
            }
        }

        if (null != cmd
                && nOfPops > 0) { // do not pop already to-be-found command
            popScreens(nOfPops);
        }

        // The match is shown only when the state is CANVAS after popping. The method returns
        // whether a match was found; if none was, nothing is popped.
        if (null != cmd && andShow && state == CANVAS) {
            showCurrent(cmd);
        }

        return (null != cmd);
    }

    /**
     * Returns -1 when no screen is current.
     */
    public final int getCurrentId() {
        if (null == current) {
            return -1;
        } else {
            return current.getId();
        }
    }

    public final synchronized void updateCurrent() {
        if (null != current) {
            current.refresh();
        }
    }

    // Array manipulation and screen refreshing

    private void showCurrent(View cmd) {
        // no screen change while the loading screen is shown
        if (cmd == null || state == LOADING) {
            return;
        }

        // Does nothing for null or in LOADING. Otherwise it pauses the previous screen and resumes
        // cmd.
        transitioning = true;
        if (null != current) {
            current.pause();
        }

        current = cmd;
        current.resume();

        // A pending screen forces MENU, is pushed and entered, and replaces cmd as current.
        if (null != pending) {    // a try to change the cmd while showCurrent(..) was running
            state = MENU;
            pushScreen(pending);
            current.pause();
            pending.resume();
            current = pending;
            pending = null;
        }

        transitioning = false;
    }

    /**
     * Visits every screen from top to bottom, not only the shown one.
     */
    public final void refreshStack() {
        for (int i = stack.size() - 1; i >= 0; --i) {
            ((View) stack.elementAt(i)).refresh();
        }
    }

    // stack states
    private static final int CANVAS = 0;
    private static final int MENU = 1;
    private static final int LOADING = 2;
}
