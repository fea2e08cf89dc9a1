/*
 * Drives the licensing flow shown before play as a state machine that update() steps and paint()
 * draws. Each state opens mainDialog or infoDialog and waits until the dialog reports state 1. It
 * then runs a status, rental or license call on MainCanvas.sound, closes the dialog with
 * setState(6), and branches on the numeric result once the dialog reports state 7. The static
 * phase picks which dialog paint draws, and the static timer paces the timed states. Success leads
 * to session.mainMenu; failures offer retry or quit through two held-key masks, and a price
 * confirmation offers accept or decline the same way.
 */
import javax.microedition.lcdui.Graphics;

public final class PurchaseScreen extends Screen
{
    /**
     * Vertically centred dialog for short status text; every retry path reopens this one with the
     * connecting message.
     */
    private ListItem mainDialog;
    /**
     * Dialog near the top, used when the sound object supplies an extra message, such as an error
     * detail or the price to confirm.
     */
    private ListItem infoDialog;
    /**
     * 1 means paint draws mainDialog, 3 means infoDialog, and 0 means neither; it is static, so
     * every instance shares it and the constructor resets it to 1.
     */
    private static int phase = 0;
    private String url;
    private String startingMessage;
    private String problemMessage;
    private String licenseMessage;
    private String connectingMessage;
    /**
     * These flags are set by the held-key checks while a dialog is open, and they decide what
     * happens when that dialog later reports state 7.
     */
    private boolean retryRequested;
    private boolean quitRequested;
    /**
     * Last status code from checkStatus, requestRental or requestLicense; it is -99 before any
     * call and -32 when there is no selection.
     */
    private int result;
    /**
     * Step of the flow: 0 loading delay, 1 status check, 2 start countdown, 3 rental request, 4
     * status error, 5 license error, 6 license request, 7 charge confirmation, 8 restart at the
     * license request.
     */
    private byte state;
    /**
     * Counts down by 100 per update while the open dialog reports state 1; it is static and shared
     * like phase.
     */
    private static int timer = 0;
    private Selector session;
    
    /**
     * Forces the centred dialog to redraw when this screen is shown again; infoDialog is only
     * marked dirty from update.
     */
    public final void onShow() {
        this.mainDialog.dirty = true;
        Screen.game.requestRepaint();
    }
    
    /**
     * The state argument picks the entry step: 0 starts the loading delay before the status check,
     * and 8 restarts at the license request.
     */
    public PurchaseScreen(final Selector session, final byte state) {
        this.mainDialog = new ListItem(null, null, 0, MainCanvas.canvasHeight >> 1, 0, (byte)0, 0, this);
        this.infoDialog = new ListItem(null, null, 0, 5, 0, (byte)1, 190, this);
        this.url = null;
        this.startingMessage = "Starting game...";
        this.problemMessage = "Problem starting game";
        this.licenseMessage = "Unable to get license";
        this.connectingMessage = "Connecting...";
        this.retryRequested = false;
        this.quitRequested = false;
        this.result = -99;
        this.state = 0;
        // Stays true until the success branch of state 2 clears it; state 8 sets it again.
        MainCanvas.exitFlag = true;
        this.state = state;
        this.session = session;
        // At 100 per update, 500 allows five decrements (500, 400, 300, 200, 100, 0), and 0 then
        // passes the check in state 0.
        PurchaseScreen.timer = 500;
        this.mainDialog.setText(null, "Loading...", 0);
        PurchaseScreen.phase = 1;
        this.mainDialog.setState((byte)0);
    }
    
    /**
     * Runs one step of the current state per call and requests a repaint at the end. The
     * checkStatus, requestRental and requestLicense calls run inline here, so a step that makes
     * one of them returns only after it does.
     */
    public final void update() {
        switch (this.state) {
            // Loading delay: the timer only falls while mainDialog reports state 1, so the
            // countdown starts once the dialog has opened.
            case 0: {
                this.mainDialog.tick();
                if (this.mainDialog.state == 1) {
                    this.mainDialog.dirty = true;
                    PurchaseScreen.timer -= 100;
                }
                // Moves to the status check without closing the dialog, so state 1 still sees it
                // open and calls checkStatus on its next update.
                if (PurchaseScreen.timer < 1) {
                    this.state = 1;
                    break;
                }
                break;
            }
            case 1: {
                this.mainDialog.tick();
                if (this.mainDialog.state == 1) {
                    // With no selection the call is skipped and -32 is stored, which later
                    // replaces the shown message with a fixed text.
                    if (Selector.selected != null) {
                        this.result = MainCanvas.sound.checkStatus();
                    }
                    else {
                        this.result = -32;
                    }
                    // The result is kept in the field and handled only once the closing dialog
                    // reports state 7, possibly several updates later.
                    this.mainDialog.setState((byte)6);
                }
                if (this.mainDialog.state == 7) {
                    // 200 reopens mainDialog with the starting text and sets timer to 1000, ten
                    // decrements of 100, before state 2 leaves for the menu.
                    if (this.result == 200) {
                        this.mainDialog.setText(null, this.startingMessage, 0);
                        this.mainDialog.setState((byte)0);
                        this.state = 2;
                        PurchaseScreen.timer = 1000;
                        PurchaseScreen.phase = 1;
                        break;
                    }
                    // 5 leaves this screen for Selector.cancelScreen without showing any message.
                    if (this.result == 5) {
                        Screen.game.setScreen(Selector.cancelScreen);
                        break;
                    }
                    // Any other code is an error; the sound object's message, if there is one, is
                    // appended below the problem text in infoDialog.
                    this.url = MainCanvas.sound.message;
                    // With -32 the message is replaced by a fixed text, so the infoDialog branch
                    // is taken.
                    if (this.result == -32) {
                        this.url = "no url specified";
                    }
                    if (this.url != null) {
                        final String string = new StringBuffer().append(this.problemMessage).append("\n\n").append(this.url).toString();
                        this.infoDialog.setText(null, string, 0);
                        this.infoDialog.setState((byte)0);
                        PurchaseScreen.phase = 3;
                        this.url = null;
                    }
                    else {
                        this.mainDialog.setText(null, this.problemMessage, 0);
                        this.mainDialog.setState((byte)0);
                    }
                    // Both branches end in state 4, which reads phase to know which dialog is
                    // waiting for retry or quit.
                    this.state = 4;
                    break;
                }
                break;
            }
            // Start countdown: once timer drops below 1 the dialog is closed, and its state 7
            // finishes the flow.
            case 2: {
                this.mainDialog.tick();
                if (this.mainDialog.state == 1) {
                    this.mainDialog.dirty = true;
                    if ((PurchaseScreen.timer -= 100) < 1) {
                        this.mainDialog.setState((byte)6);
                    }
                }
                // Success exit: resets state and phase, sets debugMode, clears exitFlag and
                // pending input, then shows session.mainMenu.
                if (this.mainDialog.state == 7) {
                    this.state = 0;
                    PurchaseScreen.phase = 0;
                    MainCanvas.debugMode = true;
                    MainCanvas.exitFlag = false;
                    MainCanvas.resetInput();
                    System.out.println("go to main menu");
                    Screen.game.setScreen(this.session.mainMenu);
                    break;
                }
                break;
            }
            // Rental request, reached by accepting the charge in state 7; requestRental runs once
            // the reopened dialog reports state 1.
            case 3: {
                this.mainDialog.tick();
                if (this.mainDialog.state == 1) {
                    this.mainDialog.dirty = true;
                    Screen.game.requestRepaint();
                    this.result = MainCanvas.sound.requestRental(Selector.selected);
                    this.mainDialog.setState((byte)6);
                }
                if (this.mainDialog.state == 7) {
                    // 600 goes to the license request of state 6 with the connecting text instead
                    // of ending the flow.
                    if (this.result == 600) {
                        this.state = 6;
                        this.mainDialog.setState((byte)0);
                        this.mainDialog.setText(null, this.connectingMessage, 0);
                        break;
                    }
                    // 200 starts the game through the same countdown that state 1 uses.
                    if (this.result == 200) {
                        this.mainDialog.setText(null, this.startingMessage, 0);
                        this.mainDialog.setState((byte)0);
                        PurchaseScreen.phase = 1;
                        this.state = 2;
                        PurchaseScreen.timer = 1000;
                        break;
                    }
                    // Other codes show the license failure, with the sound message in infoDialog
                    // when present, then wait in state 5.
                    this.url = MainCanvas.sound.message;
                    if (this.url != null) {
                        final String string2 = new StringBuffer().append(this.licenseMessage).append("\n").append(this.url).toString();
                        this.infoDialog.setText(null, string2, 0);
                        this.url = null;
                        PurchaseScreen.phase = 3;
                        this.infoDialog.setState((byte)0);
                    }
                    else {
                        this.mainDialog.setText(null, this.licenseMessage, 0);
                        PurchaseScreen.phase = 1;
                        this.mainDialog.setState((byte)0);
                    }
                    this.state = 5;
                    break;
                }
                break;
            }
            // Status error: waits for retry or quit on whichever dialog phase names; retry
            // restarts at state 0 with a 500 timer, and quit stops the game.
            case 4: {
                if (PurchaseScreen.phase == 1) {
                    this.mainDialog.tick();
                    if (this.mainDialog.state == 1) {
                        this.mainDialog.dirty = true;
                        // Key mask 1024 means retry and 2048 means quit; both register only while
                        // the dialog reports state 1, and if both are held, both flags are set and
                        // quit wins at state 7.
                        if (Screen.game.isKeyHeld(1024)) {
                            this.retryRequested = true;
                            this.mainDialog.setState((byte)6);
                        }
                        if (Screen.game.isKeyHeld(2048)) {
                            this.quitRequested = true;
                            this.mainDialog.setState((byte)6);
                        }
                    }
                    // The flags are cleared before stopRunning or the restart, so a later dialog
                    // does not inherit the choice.
                    if (this.mainDialog.state == 7) {
                        if (this.quitRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            Screen.game.stopRunning();
                        }
                        else if (this.retryRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            this.mainDialog.setText(null, this.connectingMessage, 0);
                            this.mainDialog.setState((byte)0);
                            PurchaseScreen.phase = 1;
                            PurchaseScreen.timer = 500;
                            this.state = 0;
                        }
                    }
                }
                if (PurchaseScreen.phase == 3) {
                    this.infoDialog.tick();
                    if (this.infoDialog.state == 1) {
                        this.infoDialog.dirty = true;
                        if (Screen.game.isKeyHeld(1024)) {
                            this.retryRequested = true;
                            this.infoDialog.setState((byte)6);
                        }
                        if (Screen.game.isKeyHeld(2048)) {
                            this.quitRequested = true;
                            this.infoDialog.setState((byte)6);
                        }
                    }
                    if (this.infoDialog.state == 7) {
                        if (this.quitRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            Screen.game.stopRunning();
                        }
                        else if (this.retryRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            // A retry from infoDialog switches back to mainDialog and phase 1, so
                            // the restarted status check is shown in the centred dialog.
                            this.mainDialog.setText(null, this.connectingMessage, 0);
                            this.mainDialog.setState((byte)0);
                            PurchaseScreen.phase = 1;
                            PurchaseScreen.timer = 500;
                            this.state = 0;
                        }
                    }
                    break;
                }
                break;
            }
            // License error: offers the same retry or quit choice as state 4, but retry goes to
            // the license request of state 6, and the quit path does not clear the flags before
            // stopRunning.
            case 5: {
                if (PurchaseScreen.phase == 1) {
                    this.mainDialog.tick();
                    if (this.mainDialog.state == 1) {
                        this.mainDialog.dirty = true;
                        if (Screen.game.isKeyHeld(1024)) {
                            this.retryRequested = true;
                            this.mainDialog.setState((byte)6);
                        }
                        if (Screen.game.isKeyHeld(2048)) {
                            this.quitRequested = true;
                            this.mainDialog.setState((byte)6);
                        }
                    }
                    else if (this.mainDialog.state == 7) {
                        if (this.quitRequested) {
                            MainCanvas.resetInput();
                            Screen.game.stopRunning();
                        }
                        else if (this.retryRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            this.state = 6;
                            this.mainDialog.setText(null, this.connectingMessage, 0);
                            this.mainDialog.setState((byte)0);
                            PurchaseScreen.phase = 1;
                        }
                    }
                }
                if (PurchaseScreen.phase == 3) {
                    this.infoDialog.tick();
                    if (this.infoDialog.state == 1) {
                        this.infoDialog.dirty = true;
                        if (Screen.game.isKeyHeld(1024)) {
                            this.retryRequested = true;
                            this.infoDialog.setState((byte)6);
                        }
                        if (Screen.game.isKeyHeld(2048)) {
                            this.quitRequested = true;
                            this.infoDialog.setState((byte)6);
                        }
                        // Ends the step while infoDialog is open, so its state 7 is checked only
                        // on a later update.
                        break;
                    }
                    if (this.infoDialog.state == 7) {
                        if (this.quitRequested) {
                            MainCanvas.resetInput();
                            Screen.game.stopRunning();
                        }
                        else if (this.retryRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            this.state = 6;
                            this.mainDialog.setText(null, this.connectingMessage, 0);
                            this.mainDialog.setState((byte)0);
                            PurchaseScreen.phase = 1;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            // License request: requestLicense runs once mainDialog reports state 1, with dirty set
            // and a repaint requested both before and after the call.
            case 6: {
                this.mainDialog.tick();
                if (this.mainDialog.state == 1) {
                    this.mainDialog.dirty = true;
                    Screen.game.requestRepaint();
                    this.result = MainCanvas.sound.requestLicense(Selector.selected);
                    this.mainDialog.dirty = true;
                    Screen.game.requestRepaint();
                    this.mainDialog.setState((byte)6);
                }
                if (this.mainDialog.state == 7) {
                    // Non-200 shows the license failure and waits for retry or quit in state 5.
                    if (this.result != 200) {
                        this.url = MainCanvas.sound.message;
                        if (this.url != null) {
                            final String string3 = new StringBuffer().append(this.licenseMessage).append("\n").append(this.url).toString();
                            this.infoDialog.setText(null, string3, 0);
                            this.infoDialog.setState((byte)0);
                            PurchaseScreen.phase = 3;
                            this.url = null;
                        }
                        else {
                            this.mainDialog.setText(null, this.licenseMessage, 0);
                            this.mainDialog.setState((byte)0);
                            PurchaseScreen.phase = 1;
                        }
                        this.state = 5;
                        break;
                    }
                    // On 200 the sound message is treated as the charge text and shown for
                    // confirmation; without it, only the rent or buy question appears.
                    this.url = MainCanvas.sound.message;
                    if (this.url != null) {
                        String string4 = "Rent Game?";
                        if (Selector.selected == Selector.BUY) {
                            int index;
                            // For a purchase, text from the first case-insensitive "for" onward is
                            // dropped; for example, "3 credits for 30 days" becomes "3 credits ".
                            // A match at index 0 is ignored.
                            if ((index = this.url.toLowerCase().indexOf("for")) > 0) {
                                this.url = this.url.substring(0, index);
                            }
                            string4 = "Buy Game?";
                        }
                        final String string5 = new StringBuffer().append("You are about to be charged:\n").append(this.url).append("\n\n").append(string4).toString();
                        this.infoDialog.setText(null, string5, 0);
                        this.infoDialog.setState((byte)0);
                        PurchaseScreen.phase = 3;
                    }
                    else {
                        String string6 = "Rent Game?";
                        if (Selector.selected == Selector.BUY) {
                            string6 = "Buy Game?";
                        }
                        this.mainDialog.setText(null, string6, 0);
                        this.mainDialog.setState((byte)0);
                        PurchaseScreen.phase = 1;
                    }
                    // State 7 reads phase to know which of the two dialogs carries the question.
                    this.state = 7;
                    break;
                }
                break;
            }
            // Charge confirmation: the retry key accepts and moves to the rental request in state
            // 3, and the quit key declines and stops the game, matching the Accept and Decline
            // labels that paint draws.
            case 7: {
                if (PurchaseScreen.phase == 1) {
                    this.mainDialog.tick();
                    if (this.mainDialog.state == 1) {
                        this.mainDialog.dirty = true;
                        if (Screen.game.isKeyHeld(1024)) {
                            this.retryRequested = true;
                            this.mainDialog.setState((byte)6);
                        }
                        if (Screen.game.isKeyHeld(2048)) {
                            this.quitRequested = true;
                            this.mainDialog.setState((byte)6);
                        }
                    }
                    if (this.mainDialog.state == 7) {
                        if (this.quitRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            Screen.game.stopRunning();
                        }
                        else if (this.retryRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            this.state = 3;
                            this.mainDialog.setText(null, this.connectingMessage, 0);
                            this.mainDialog.setState((byte)0);
                            PurchaseScreen.phase = 1;
                        }
                    }
                }
                if (PurchaseScreen.phase == 3) {
                    this.infoDialog.tick();
                    if (this.infoDialog.state == 1) {
                        this.infoDialog.dirty = true;
                        if (Screen.game.isKeyHeld(1024)) {
                            this.retryRequested = true;
                            this.infoDialog.setState((byte)6);
                        }
                        if (Screen.game.isKeyHeld(2048)) {
                            this.quitRequested = true;
                            this.infoDialog.setState((byte)6);
                        }
                    }
                    if (this.infoDialog.state == 7) {
                        if (this.quitRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            Screen.game.stopRunning();
                        }
                        else if (this.retryRequested) {
                            MainCanvas.resetInput();
                            this.quitRequested = false;
                            this.retryRequested = false;
                            this.state = 3;
                            this.mainDialog.setText(null, this.connectingMessage, 0);
                            this.mainDialog.setState((byte)0);
                            PurchaseScreen.phase = 1;
                        }
                    }
                    break;
                }
                break;
            }
            // Re-entry into the license request: shows the connecting text, sets exitFlag again
            // and jumps to state 6 without the loading delay.
            case 8: {
                this.mainDialog.setText(null, this.connectingMessage, 0);
                this.mainDialog.setState((byte)0);
                PurchaseScreen.phase = 1;
                MainCanvas.exitFlag = true;
                this.state = 6;
                break;
            }
        }
        // Requested every update, whatever the state, so dialogs marked dirty above get drawn.
        Screen.game.requestRepaint();
    }
    
    /**
     * Draws the session background, then the dialog that phase names, then soft-key labels for the
     * states that wait on keys.
     */
    public final void paint(final Graphics graphics) {
        this.session.background.draw(graphics, 0, 0);
        // Phase 0, as after the success exit, draws only the background.
        if (PurchaseScreen.phase == 1) {
            this.mainDialog.drawItem(graphics);
        }
        else if (PurchaseScreen.phase == 3) {
            this.infoDialog.drawItem(graphics);
        }
        // Labels show only while either dialog reports state 1, the same window in which update
        // accepts the keys.
        switch (this.state) {
            case 0: {
                return;
            }
            case 4: {
                if (this.infoDialog.state == 1 || this.mainDialog.state == 1) {
                    graphics.setFont(MainCanvas.mediumFont);
                    // 0xFFFFFF, white.
                    graphics.setColor(16777215);
                    graphics.drawString("Retry", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight, 0);
                    // Anchor 24 is Graphics.TOP | RIGHT, so the label ends at the right edge;
                    // anchor 0 on the left label is treated as TOP | LEFT.
                    graphics.drawString("Quit", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight, 24);
                    break;
                }
                break;
            }
            case 5: {
                if (this.infoDialog.state == 1 || this.mainDialog.state == 1) {
                    graphics.setFont(MainCanvas.mediumFont);
                    graphics.setColor(16777215);
                    graphics.drawString("Retry", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight, 0);
                    graphics.drawString("Quit", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight, 24);
                    break;
                }
                break;
            }
            case 7: {
                if (this.infoDialog.state == 1 || this.mainDialog.state == 1) {
                    graphics.setFont(MainCanvas.mediumFont);
                    graphics.setColor(16777215);
                    final byte state = this.mainDialog.state;
                    graphics.drawString("Accept", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight, 0);
                    graphics.drawString("Decline", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight, 24);
                    break;
                }
                break;
            }
        }
    }
}
