/*
 * Runs the pre-game licensing flow as a state machine that update() advances one step per call and
 * paint() draws. The stage field picks the step: a timed loading delay, a license status check, a
 * license request with a charge prompt, a rental request, error prompts offering retry or quit,
 * and a timed "starting" message before the main menu takes over. Two ListItem panels carry the
 * text, and phase picks which one paint draws. Each step waits for the active panel to reach state
 * 1 before it acts or reads keys, sets state 6 to dismiss the panel, and moves on when the panel
 * reports state 7. Results from the MainCanvas.sound calls go into resultCode, which chooses the
 * next stage.
 */
import javax.microedition.lcdui.Graphics;

public final class GameStartScreen extends Screen {
    /**
     * Used for short status lines such as "Loading...", "Connecting..." and single-line prompts.
     */
    public ListItem primaryPanel = new ListItem(null, null, 0, MainCanvas.canvasHeight >> 1, 0, (byte) 0, 0, this);
    /**
     * Used whenever server text is available, for longer multi-line messages such as an error with
     * detail or the charge prompt.
     */
    public ListItem secondaryPanel = new ListItem(null, null, 0, 5, 0, (byte) 1, 190, this);

    /**
     * Static, so it outlives any single instance of this screen; only the hand-off to the main
     * menu resets it to 0.
     */
    public static int phase = 0; // 0 = nothing, 1 = primary panel, 3 = secondary panel
    public String errorDetail = null;
    public String startingMessage = "Starting game...";
    public String problemMessage = "Problem starting game";
    public String licenseErrorMessage = "Unable to get license";
    public String connectingMessage = "Connecting...";

    public boolean retryPressed = false;
    public boolean quitPressed = false;
    /**
     * The checks below treat 200 as success and 5 as a cancel, which leads to
     * Selector.cancelScreen. 600 after a rental sends the flow back to the license request. -32 is
     * set locally when Selector.selected is null.
     */
    public int resultCode = -99; // dummy error code
    /**
     * The step update() runs: 0 loading delay, 1 status check, 2 starting delay, 3 rental request,
     * 4 problem prompt, 5 license error prompt, 6 license request, 7 charge prompt, 8 jump to the
     * license request; any other value does nothing.
     */
    public byte stage = 0;
    /**
     * Static and lowered by 100 per counted update, so 500 lasts five updates and 1000 lasts ten.
     */
    public static int countdown = 0;
    public Selector midlet;

    /**
     * Marks the panel dirty and asks for a repaint, so the current message is redrawn whenever
     * this screen becomes visible again.
     */
    public final void onShow() {

        primaryPanel.dirty = true;
        game.requestRepaint();
    }

    /**
     * The type argument becomes the first stage. A non-zero type skips the loading delay, though
     * the primary panel still starts with "Loading..."; type 8 replaces that text with the
     * connecting message on the first update.
     */
    public GameStartScreen(Selector appMidlet, byte type) {

        MainCanvas.exitFlag = true; // stop subthreads in main canvas

        stage = type;
        midlet = appMidlet;
        countdown = 500;

        primaryPanel.setText(null, "Loading...", 0);
        phase = 1;
        primaryPanel.setState((byte) 0);
    }

    /**
     * Runs exactly one step of the current stage and always ends by requesting a repaint, so calls
     * must keep coming for panels to animate and prompts to react.
     */
    public final void update() throws Exception {
        switch (stage) {
        case 0:
            // loading screen is shown, count down before checking the license
            primaryPanel.tick();
            if (primaryPanel.state == 1) {
                primaryPanel.dirty = true;
                // Only updates in which the panel is at state 1 count, so the delay starts once
                // the loading panel is up: 500 reaches 0 after five such updates.
                countdown -= 100;
            }

            if (countdown < 1) {
                // The panel is left at state 1, so stage 1 runs its status check on the very next
                // update without another panel transition.
                stage = 1;

            }
            break;
        case 1:
            // check the license
            primaryPanel.tick();
            if (primaryPanel.state == 1) {
                // With no selection the sound call is skipped and -32 is stored, which the error
                // branch below turns into "no url specified".
                if (Selector.selected != null)
                    resultCode = MainCanvas.sound.checkStatus();
                else {
                    resultCode = -32;
                }
                // The result is acted on only after the panel finishes its dismissal and reports
                // state 7 on a later tick.
                primaryPanel.setState((byte) 6);
            }
            if (primaryPanel.state == 7) {
                // licence dialog goes away
                if (resultCode == 200) {
                    // license is valid

                    primaryPanel.setText(null, startingMessage, 0);
                    primaryPanel.setState((byte) 0);
                    stage = 2;
                    countdown = 1000;
                    phase = 1;
                } else if (resultCode == 5) {
                    game.setScreen(Selector.cancelScreen);
                } else // oops
                {
                    // The sound helper's message is read first, so that a -32 result can replace
                    // it with its own text.
                    errorDetail = MainCanvas.sound.message; // best error return

                    if (resultCode == -32) {
                        errorDetail = "no url specified";
                    }
                    // With detail, the secondary panel shows the problem line, a blank line and
                    // the detail, and phase switches to 3. Without detail, the primary panel
                    // simply shows problemMessage. errorDetail is cleared so old text cannot reach
                    // a later prompt.
                    if (errorDetail != null) {
                        String message = problemMessage + "\n\n" + errorDetail;

                        secondaryPanel.setText(null, message, 0);
                        secondaryPanel.setState((byte) 0);
                        phase = 3;
                        errorDetail = null;
                    } else {
                        primaryPanel.setText(null, problemMessage, 0);
                        primaryPanel.setState((byte) 0);
                    }
                    stage = 4;
                }

            }

            break;

        case 2:

            // "starting game" is shown, count down then go to the main menu
            primaryPanel.tick();

            if (primaryPanel.state == 1) {
                primaryPanel.dirty = true;

                countdown -= 100;

                // Unlike stage 0, the zero check sits inside the state-1 block, so the panel is
                // dismissed after ten counted updates (1000 / 100).
                if (countdown < 1) {
                    primaryPanel.setState((byte) 6);
                }
            }

            // Before leaving for the main menu, the statics and flags are reset: stage and phase
            // go to 0, and exitFlag is cleared to undo the constructor. resetInput runs so keys
            // held here do not carry over into the menu.
            if (primaryPanel.state == 7) {
                stage = 0;
                phase = 0;
                MainCanvas.debugMode = true;
                MainCanvas.exitFlag = false;
                MainCanvas.resetInput();
                System.out.println("go to main menu");
                game.setScreen(midlet.mainMenu);

            }

            break;
        case 3:

            // request the rental
            primaryPanel.tick();
            if (primaryPanel.state == 1) {
                primaryPanel.dirty = true;
                // The repaint is requested before requestRental so the connecting text is marked
                // for redraw before the call runs.
                game.requestRepaint();

                resultCode = MainCanvas.sound.requestRental(Selector.selected);

                primaryPanel.setState((byte) 6);

            }

            if (primaryPanel.state == 7) {

                // A 600 result loops back to stage 6, which requests the license again and then
                // asks for confirmation once more.
                if (resultCode == 600) {
                    // retry by asking for the license again
                    stage = 6;
                    primaryPanel.setState((byte) 0);
                    primaryPanel.setText(null, connectingMessage, 0);
                } else {

                    if (resultCode == 200) {
                        // rental succeeded

                        primaryPanel.setText(null, startingMessage, 0);
                        primaryPanel.setState((byte) 0);
                        phase = 1;
                        stage = 2;

                        countdown = 1000;
                    } else {
                        // rental failed with other error
                        errorDetail = MainCanvas.sound.message; // best error return
                        // As in stage 1, detail from the sound helper goes to the secondary panel
                        // and no detail falls back to the primary panel. Both paths wait in stage
                        // 5 for retry or quit.
                        if (errorDetail != null) {
                            String message = licenseErrorMessage + "\n" + errorDetail;

                            secondaryPanel.setText(null, message, 0);
                            errorDetail = null;
                            phase = 3;
                            secondaryPanel.setState((byte) 0);
                        } else {
                            primaryPanel.setText(null, licenseErrorMessage, 0);
                            phase = 1;
                            primaryPanel.setState((byte) 0);
                        }
                        stage = 5;
                    }

                }
            }
            break;
        case 4:
            // problem starting game, wait for retry or quit
            if (phase == 1) {
                primaryPanel.tick();

                if (primaryPanel.state == 1) {
                    // input phase
                    primaryPanel.dirty = true;

                    if (game.isKeyHeld(1024)) {
                        retryPressed = true;
                        primaryPanel.setState((byte) 6);
                    }

                    if (game.isKeyHeld(2048)) {
                        quitPressed = true;
                        primaryPanel.setState((byte) 6);
                    }
                }
                if (primaryPanel.state == 7) {

                    if (quitPressed) {
                        MainCanvas.resetInput();
                        // Both flags are cleared before leaving, so the next prompt starts with
                        // neither choice set.
                        retryPressed = quitPressed = false;
                        game.stopRunning();
                    } else if (retryPressed) {
                        MainCanvas.resetInput();
                        retryPressed = quitPressed = false;
                        primaryPanel.setText(null, connectingMessage, 0);
                        primaryPanel.setState((byte) 0);
                        phase = 1;
                        // Retry starts again from stage 0 with a 500 delay and the connecting
                        // text, so the status check runs again after five counted updates.
                        countdown = 500;
                        stage = 0;
                    }

                }
            } else {
                if (phase == 3) {
                    secondaryPanel.tick();

                    if (secondaryPanel.state == 1) {
                        // input phase
                        secondaryPanel.dirty = true;
                        if (game.isKeyHeld(1024)) {
                            retryPressed = true;
                            secondaryPanel.setState((byte) 6);
                        }

                        if (game.isKeyHeld(2048)) {
                            quitPressed = true;
                            secondaryPanel.setState((byte) 6);
                        }
                    }
                    if (secondaryPanel.state == 7) {
                        if (quitPressed) {
                            MainCanvas.resetInput();
                            quitPressed = retryPressed = false;
                            game.stopRunning();

                        } else if (retryPressed) {
                            MainCanvas.resetInput();
                            retryPressed = quitPressed = false;
                            primaryPanel.setText(null, connectingMessage, 0);
                            primaryPanel.setState((byte) 0);
                            phase = 1;
                            countdown = 500;
                            stage = 0;
                        }
                    }
                }
            }
            break;
        case 5:
            // unable to get license, wait for retry or quit
            if (phase == 1) {
                primaryPanel.tick();

                if (primaryPanel.state == 1) {
                    // input phase
                    primaryPanel.dirty = true;

                    if (game.isKeyHeld(1024)) {
                        retryPressed = true;
                        primaryPanel.setState((byte) 6);
                    }

                    if (game.isKeyHeld(2048)) {
                        quitPressed = true;

                        primaryPanel.setState((byte) 6);
                    }

                } else {
                    if (primaryPanel.state == 7) {
                        if (quitPressed) {
                            MainCanvas.resetInput();

                            game.stopRunning();

                        } else if (retryPressed) {
                            MainCanvas.resetInput();
                            retryPressed = quitPressed = false;
                            // go back to the license request
                            stage = 6;

                            primaryPanel.setText(null, connectingMessage, 0);
                            primaryPanel.setState((byte) 0);
                            phase = 1;
                        }
                    }
                }
            } else {

                if (phase == 3) {
                    secondaryPanel.tick();

                    if (secondaryPanel.state == 1) {
                        // input phase
                        secondaryPanel.dirty = true;
                        if (game.isKeyHeld(1024)) {
                            retryPressed = true;
                            secondaryPanel.setState((byte) 6);
                        }

                        if (game.isKeyHeld(2048)) {
                            quitPressed = true;
                            secondaryPanel.setState((byte) 6);
                        }

                    } else {
                        if (secondaryPanel.state == 7) {
                            if (quitPressed) {
                                MainCanvas.resetInput();
                                game.stopRunning();

                            } else if (retryPressed) {
                                MainCanvas.resetInput();
                                retryPressed = quitPressed = false;
                                // go back to the license request
                                stage = 6;

                                primaryPanel.setText(null, connectingMessage, 0);
                                primaryPanel.setState((byte) 0);
                                phase = 1;
                            }
                        }
                    }
                }
            }

            break;
        case 6:
            // request the license, then ask the user to confirm the charge
            primaryPanel.tick();
            if (primaryPanel.state == 1) {
                // input phase
                primaryPanel.dirty = true;
                game.requestRepaint();

                // The panel is marked dirty and a repaint is requested both before and after the
                // call, so the text is refreshed around whatever time the call takes.
                resultCode = MainCanvas.sound.requestLicense(Selector.selected);
                primaryPanel.dirty = true;
                game.requestRepaint();
                primaryPanel.setState((byte) 6);
            }

            if (primaryPanel.state == 7) {
                // Any result other than 200 leads to the license error prompt in stage 5.
                if (resultCode != 200) {
                    errorDetail = MainCanvas.sound.message; // best error return
                    if (errorDetail != null) {

                        String message = licenseErrorMessage + "\n" + errorDetail;

                        secondaryPanel.setText(null, message, 0);

                        secondaryPanel.setState((byte) 0);
                        phase = 3;

                        errorDetail = null;
                    } else {
                        primaryPanel.setText(null, licenseErrorMessage, 0);
                        primaryPanel.setState((byte) 0);
                        phase = 1;
                    }
                    stage = 5;
                } else // ok
                {

                    // rent or buy
                    errorDetail = MainCanvas.sound.message;
                    // On success the sound helper's message is shown as the amount to be charged.
                    // Without it, only the bare "Rent Game?" or "Buy Game?" question appears.
                    if (errorDetail != null) {
                        String action = "Rent Game?";
                        if (Selector.selected == Selector.BUY) {
                            int x;
                            // For a purchase the text is cut before the first "for", found
                            // case-insensitively, but only when it is not at the start. For
                            // example, "2 USD for unlimited play" becomes "2 USD ", while text
                            // with no "for" stays unchanged.
                            if ((x = errorDetail.toLowerCase().indexOf("for")) > 0) {
                                errorDetail = errorDetail.substring(0, x);
                            }

                            action = "Buy Game?";
                        }
                        String message = "You are about to be charged:\n" + errorDetail + "\n\n" + action;

                        secondaryPanel.setText(null, message, 0);
                        secondaryPanel.setState((byte) 0);
                        phase = 3;
                    } else {
                        String action = "Rent Game?";
                        if (Selector.selected == Selector.BUY) {
                            action = "Buy Game?";
                        }

                        primaryPanel.setText(null, action, 0);
                        primaryPanel.setState((byte) 0);
                        phase = 1;
                    }
                    // Stage 7 then waits on whichever panel was just set up.
                    stage = 7;
                }
            }
            break;
        case 7:
            // charge confirmation, wait for accept or decline
            if (phase == 1) {
                primaryPanel.tick();

                if (primaryPanel.state == 1) {
                    // input phase
                    primaryPanel.dirty = true;

                    if (game.isKeyHeld(1024)) {
                        retryPressed = true;

                        primaryPanel.setState((byte) 6);
                    }

                    if (game.isKeyHeld(2048)) {
                        quitPressed = true;
                        primaryPanel.setState((byte) 6);
                    }

                }
                if (primaryPanel.state == 7) {
                    if (quitPressed) {
                        MainCanvas.resetInput();
                        quitPressed = retryPressed = false;
                        game.stopRunning();

                    } else if (retryPressed) {
                        MainCanvas.resetInput();
                        retryPressed = quitPressed = false;
                        // accepted, go on to the rental request
                        stage = 3;

                        primaryPanel.setText(null, connectingMessage, 0);
                        primaryPanel.setState((byte) 0);
                        phase = 1;
                    }

                }
            } else {
                if (phase == 3) {
                    secondaryPanel.tick();

                    if (secondaryPanel.state == 1) {
                        // input phase
                        secondaryPanel.dirty = true;
                        if (game.isKeyHeld(1024)) {
                            retryPressed = true;

                            secondaryPanel.setState((byte) 6);
                        }

                        if (game.isKeyHeld(2048)) {
                            quitPressed = true;

                            secondaryPanel.setState((byte) 6);
                        }

                    }
                    if (secondaryPanel.state == 7) {
                        if (quitPressed) {
                            MainCanvas.resetInput();
                            quitPressed = retryPressed = false;
                            game.stopRunning();

                        } else if (retryPressed) {
                            MainCanvas.resetInput();
                            retryPressed = quitPressed = false;
                            // accepted, go on to the rental request
                            stage = 3;

                            primaryPanel.setText(null, connectingMessage, 0);
                            primaryPanel.setState((byte) 0);
                            phase = 1;
                        }
                    }
                }
            }

            break;
        case 8:

            // Sets up the connecting text and jumps straight to the license request. exitFlag is
            // set again so the canvas subthreads stay stopped on this path too.
            primaryPanel.setText(null, connectingMessage, 0);
            primaryPanel.setState((byte) 0);
            phase = 1;
            MainCanvas.exitFlag = true;

            stage = 6;

            break;
        default:
            break;
        }
        game.requestRepaint();
    }

    /**
     * Draws the background, then the panel phase selects, and then, for the prompt stages 4, 5 and
     * 7, the key labels along the bottom edge.
     */
    public final void paint(Graphics g) {

        midlet.background.draw(g, 0, 0);
        // draw the active message panel
        if (phase == 1) {
            primaryPanel.drawItem(g);
        } else {
            if (phase == 3) {
                secondaryPanel.drawItem(g);
            }
        }

        switch (stage) {
        case 0:
            return;
        case 4:
            // Labels are drawn only while at least one panel is at state 1, the same state in
            // which update() reads the keys.
            if (secondaryPanel.state != 1 && primaryPanel.state != 1) {
                break;
            }
            g.setFont(MainCanvas.smallFont);
            g.setColor(0xFFFFFF);

            // Both labels sit one text line plus 2 pixels above the bottom; for example, a height
            // of 320 with a 16-pixel line gives y = 302. Anchor 0 draws the left label from its
            // top-left corner, and TOP|RIGHT ends the right label at canvasWidth - 1.
            g.drawString("Retry", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, 0);
            g.drawString("Quit", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2,
                    Graphics.TOP | Graphics.RIGHT);
            return;
        case 5:
            if (secondaryPanel.state != 1 && primaryPanel.state != 1) {
                break;
            }
            g.setFont(MainCanvas.smallFont);
            g.setColor(0xFFFFFF);

            g.drawString("Retry", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, 0);
            g.drawString("Quit", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2,
                    Graphics.TOP | Graphics.RIGHT);
            return;
        case 7:
            if (secondaryPanel.state != 1 && primaryPanel.state != 1) {
                break;
            }
            g.setFont(MainCanvas.smallFont);
            g.setColor(0xFFFFFF);

            String middle = null;
            if (primaryPanel.state == 1) {
                middle = "Accept";
            }

            // Key 1024, on the left, accepts and key 2048, on the right, declines, matching the
            // handling in stage 7.
            g.drawString("Accept", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, 0);
            g.drawString("Decline", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2,
                    Graphics.TOP | Graphics.RIGHT);
            break;
        default:
            break;
        }

    }

}
