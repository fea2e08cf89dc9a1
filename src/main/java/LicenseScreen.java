/*
 * Runs the pre-game license flow as a state machine that update() advances one step per call and
 * paint() draws. It uses two dialog items: a primary one for short status text and a secondary one
 * for messages that add MainCanvas.sound.message to a fixed text. Each step follows the same
 * pattern. It resets a dialog to state 0 and ticks it until it reports state 1, then does the work
 * or reads the soft keys, then sets state 6 and acts on the result once the dialog reaches state
 * 7. Codes from checkStatus, requestRental and requestLicense pick the next state, and 200 leads
 * to starting the game. The static activeDialog and countdown fields are shared by update, paint
 * and every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class LicenseScreen extends Screen
{
	/**
	 * Shows short status text such as loading, connecting, starting or a failure line; paint draws
	 * it when activeDialog is 1.
	 */
	public ListItem primaryDialog = new ListItem(null,null,0,100,0,(byte)0,0,this);
	/**
	 * Shows longer messages built by joining a fixed text with MainCanvas.sound.message; paint
	 * draws it when activeDialog is 3.
	 */
	public ListItem secondaryDialog = new ListItem(null,null,0,5,0,(byte)1,190,this);
	/**
	 * Selects which dialog paint draws and which one the prompt states tick: 1 for primaryDialog,
	 * 3 for secondaryDialog, and any other value draws neither.
	 */
	public static int activeDialog = 0;
	
	/**
	 * Holds MainCanvas.sound.message only while a message body is built; each failure path sets it
	 * back to null afterwards.
	 */
	public String errorDetail = null;
	
	public String startingMessage = "Starting game...";
	public String invalidLicenseMessage = "Invalid/Expired License.";
	public String renewPrompt = "Get new license?";
	public String startFailedMessage = "Problem starting game";
	public String licenseFailedMessage = "Unable to get license";
	public String connectingMessage = "Connecting...";
	
	/**
	 * Left soft key (1024) sets retryChosen and right soft key (2048) sets quitChosen while a
	 * dialog is in state 1. Both are read once that dialog reaches state 7. If both keys are held
	 * in one tick, both flags are set and quit wins because it is checked first.
	 */
	public boolean retryChosen = false;
	public boolean quitChosen = false;
	
	/**
	 * Marks the primary dialog dirty and asks for a repaint so it is redrawn when the screen
	 * appears.
	 */
	public void onShow()
	{
		primaryDialog.dirty = true;
		game.requestRepaint();
	}
	
	/**
	 * Last code returned by MainCanvas.sound, -99 until a call sets it. When gameUrl is null,
	 * state 1 skips the check and the old value is kept; -99 matches neither 200 nor 5, so it
	 * leads to the start-failed prompt.
	 */
	public int licenseStatus = -99;
	/**
	 * Read from the application descriptor through MIDlet.getAppProperty, which returns null when
	 * the property is absent.
	 */
	private String gameUrl = ((MIDlet) GameMidlet.midlet).getAppProperty("H3GGAMEURL");
	
	public byte state = 0;
	//0 - short wait before the license check
	//1 - checking the license
	//2 - showing "starting game" then launching the game
	//3 - confirming the license
	//4 - start failed: retry or quit
	//5 - license failed: retry or quit
	//6 - requesting a trial
	//7 - activation prompt
	public Selector callback;

	/**
	 * Drops by 100 on each update in which primaryDialog is in state 1. A start of 500 gives five
	 * such updates in state 0, and 1000 gives ten in state 2.
	 */
	public static int countdown = 0;
	
	/**
	 * Sets MainCanvas.exitFlag, which is cleared only when state 2 hands over to the game.
	 */
	public LicenseScreen(Selector callback, byte state){
		MainCanvas.exitFlag = true;
		this.state = state;
		this.callback = callback;
		// Starts the state-0 delay at five updates and shows the loading text, with the dialog
		// reset to state 0 so tick can bring it up.
		countdown = 500;
		primaryDialog.setText(null,"Loading...",0);
		activeDialog = 1;
		primaryDialog.setState((byte)0);
	}
	/**
	 * Each case waits on its dialog's state and does its work only when that dialog reaches 1 or
	 * 7, so each network call runs once per dialog cycle.
	 */
	public void update () throws Exception{

		switch (state){
			case 0: // wait a moment before the license check
				primaryDialog.tick();
									
				if(primaryDialog.state == 1){
					primaryDialog.dirty = true;
					countdown -= 100;
				}
				
				// Example: from 500, five decrements reach 0, which is below 1, so the next update
				// runs the check.
				if (countdown < 1)
				state = 1;
					break;

			
			case 1: // run license check
				primaryDialog.tick();
				
				if(primaryDialog.state == 1)
				{
					if(gameUrl!=null){
                                licenseStatus = MainCanvas.sound.checkStatus();
                            }
                           // Asks the dialog to close, so the result below is handled only after
                           // the dialog reaches state 7.
                           primaryDialog.setState((byte)6);
				}
				
				if(primaryDialog.state == 7){
				
					// 200 shows the starting text and moves to state 2, which counts ten updates
					// before launching the game.
					if (licenseStatus == 200){
						primaryDialog.setText(null,startingMessage,0);
                                                primaryDialog.setState((byte)0);
						state = 2;
						countdown = 1000;
						activeDialog = 1;
					}
					else if (licenseStatus == 5) {
						primaryDialog.setText(null, connectingMessage, 0);
                                                primaryDialog.setState((byte)0);
                                                activeDialog = 1;
                                                state = 6;
					} 
					
					else {
					    // Any other code shows the start-failed text. With a server message it
					    // goes in the secondary dialog; without one the primary dialog is reused.
					    // Either way state 4 offers retry or quit.
					    errorDetail = MainCanvas.sound.message;
					    if(errorDetail != null)
			            {
	                        String body = startFailedMessage + "\n\n" + errorDetail;
	                        secondaryDialog.setText(null, body, 0);
	                        secondaryDialog.setState((byte)0);
			            	activeDialog = 3;
			            	errorDetail = null;
			            }
			            else
			            {
			                primaryDialog.setText(null, startFailedMessage, 0);
			                primaryDialog.setState((byte)0);
			            }
                        
                        state = 4;
					}
				}
					
				break;
				
			case 2: // wait for a few seconds then start the game
				primaryDialog.tick();
				
				if(primaryDialog.state == 1)
				{
					primaryDialog.dirty = true;
					countdown -= 100;
					// Example: from 1000, this fires on the tenth update in which the dialog is in
					// state 1.
					if (countdown < 1)
					primaryDialog.setState((byte)6);
				}
				
				if(primaryDialog.state == 7)
				{		
					// run the game!!!
					state = 0;
		     		activeDialog = 0;
					MainCanvas.debugMode = true;
					MainCanvas.exitFlag = false;
					try
					{
				  		// If readRecord throws, or returns null so that .length throws, the catch
				  		// starts a new game instead. An exception from loadSavedGame also falls
				  		// through to startNewGame.
				  		byte[] someData = MainCanvas.readRecord("save");
				  		int someData2 = MainCanvas.readRecord("save").length;
						callback.loadSavedGame();
					}
					catch (Exception e)
					{
						callback.startNewGame();
					}
				}
				break;
				
			case 3: // confirm the license
				primaryDialog.tick();
				if(primaryDialog.state == 1)
				{
					primaryDialog.dirty = true;
					game.requestRepaint();
					// The dialog is marked dirty and a repaint requested before the rental request
					// runs, and the request runs only once, on the tick the dialog reaches state
					// 1.
					licenseStatus = MainCanvas.sound.requestRental(gameUrl);
					primaryDialog.setState((byte)6);
				}

				if(primaryDialog.state == 7)
				{
				        // 600 returns to state 6 to request a license, and 200 starts the game as
				        // in state 1. Any other code shows the license-failed prompt in state 5.
				        if (licenseStatus == 600){
					   	state = 6;
					   	primaryDialog.setState((byte)0);
					   	primaryDialog.setText(null, connectingMessage, 0);
					} else if (licenseStatus == 200){
						primaryDialog.setText(null, startingMessage, 0);
						primaryDialog.setState((byte)0);
						activeDialog = 1;
						state = 2;
						countdown = 1000;
					} else {
					    
					    errorDetail = MainCanvas.sound.message;
					    if(errorDetail != null)
			            {
	                        String body = licenseFailedMessage + "\n" + errorDetail;
	                        secondaryDialog.setText(null, body, 0);
	                        errorDetail = null;
	                        activeDialog = 3;
	                        secondaryDialog.setState((byte)0);
	                        
			            }
			            else
			            {
                            primaryDialog.setText(null, licenseFailedMessage, 0);
                            activeDialog = 1;
                            primaryDialog.setState((byte)0);
			            }

                        state = 5;
					} 
				}

				
			break;
			case 4:
				// Only the dialog named by activeDialog is ticked and read for keys.
				if(activeDialog == 1)
				{
					primaryDialog.tick();
					
					if(primaryDialog.state == 1)
					{
						primaryDialog.dirty = true;
						
						// left soft key
						if(game.isKeyHeld(1024))
						{
							retryChosen = true;
							primaryDialog.setState((byte)6);
						}
						
						// right soft key
						if(game.isKeyHeld(2048))
						{
							quitChosen = true;
							primaryDialog.setState((byte)6);
						}
					}
		
					// Quit stops the game loop. Retry clears both flags and returns to state 0
					// with a fresh five-update delay, which leads back to the license check.
					if(primaryDialog.state == 7){
						
						if(quitChosen)
						{
							MainCanvas.resetInput();
							quitChosen = false;
							retryChosen = false;
							game.stopRunning();
						}
						
						else if(retryChosen)
						{
							MainCanvas.resetInput();
							quitChosen = false;
							retryChosen = false;
							
							primaryDialog.setText(null, connectingMessage, 0);
			                primaryDialog.setState((byte)0);
			                activeDialog = 1;
			                countdown = 500;
			                state = 0;
						}
					}
				}
				else if(activeDialog == 3)
				{
		            // Same handling for the secondary dialog, which is shown when the failure
		            // carried a server message; retry always continues in primaryDialog.
		            secondaryDialog.tick();
		            
		            if(secondaryDialog.state == 1)
					{
		                secondaryDialog.dirty = true;
		                
		                if(game.isKeyHeld(1024))
						{
							retryChosen = true;
							secondaryDialog.setState((byte)6);
						}
						
						if(game.isKeyHeld(2048))
						{
							quitChosen = true;
							secondaryDialog.setState((byte)6);
						}
					}
		            
		            if(secondaryDialog.state == 7)
		            {
		            	
		            	if(quitChosen)
						{
		            		MainCanvas.resetInput();
							quitChosen = false;
							retryChosen = false;
							game.stopRunning();
						}
		            	
		            	else if(retryChosen)
		            	{
		            		MainCanvas.resetInput();
							quitChosen = false;
							retryChosen = false;
		            		
		            		primaryDialog.setText(null, connectingMessage, 0);
			                primaryDialog.setState((byte)0);
			                activeDialog = 1;
			                countdown = 500;
			                state = 0;
		            	}
		            	
		            }
				}
					
			break;
			
			// Retry here skips the status check and goes straight to state 6 to request a license
			// again.
			case 5: // license failed: retry or quit
				
				//exit dialog
				if(activeDialog == 1)
				{
					primaryDialog.tick();
						
					if(primaryDialog.state == 1)
					{
						primaryDialog.dirty = true;
						
						if(game.isKeyHeld(1024))
						{
							retryChosen = true;
							primaryDialog.setState((byte)6);
						}
						
						if(game.isKeyHeld(2048))
						{
							quitChosen = true;
							primaryDialog.setState((byte)6);
						}
					}
						
					else if(primaryDialog.state == 7){
								
						if(quitChosen)
						{
							MainCanvas.resetInput();
							game.stopRunning();
						}
						
						//retry
						else if(retryChosen)
						{
							MainCanvas.resetInput();
							
							quitChosen = false;
							retryChosen = false;
							
							state = 6;	
							primaryDialog.setText(null, connectingMessage, 0);
			                primaryDialog.setState((byte)0);
			                activeDialog = 1;
						}
					}
				}
					
				//exit dialog
				if(activeDialog == 3)
				{
					// This is a separate if, not an else: a retry from primaryDialog keeps
					// activeDialog at 1, so this block runs only when the secondary dialog was the
					// one shown.
					secondaryDialog.tick();
					
					if(secondaryDialog.state == 1)
					{
						secondaryDialog.dirty = true;
						
						if(game.isKeyHeld(1024))
						{
							retryChosen = true;
							secondaryDialog.setState((byte)6);
						}
						
						if(game.isKeyHeld(2048))
						{
							quitChosen = true;
							secondaryDialog.setState((byte)6);
						}
					}
					
					else if(secondaryDialog.state == 7){

						if(quitChosen)
						{
							MainCanvas.resetInput();
							game.stopRunning();
						}
						
						else if(retryChosen)
						{
							MainCanvas.resetInput();
							
							quitChosen = false;
							retryChosen = false;
							
							state = 6;	
							primaryDialog.setText(null, connectingMessage, 0);
			                primaryDialog.setState((byte)0);
			                activeDialog = 1;
		                }
					}
				}
				
				break;
				
				
			case 6: //initiate start trial
				
				primaryDialog.tick();
				if(primaryDialog.state == 1)
				{
					primaryDialog.dirty = true;
					game.requestRepaint();
					// Runs the license request while the connecting text is up, marking the dialog
					// dirty and requesting a repaint both before and after the call.
					licenseStatus = MainCanvas.sound.requestLicense(gameUrl);
					primaryDialog.dirty = true;
					game.requestRepaint();
					primaryDialog.setState((byte)6);
				}
				if(primaryDialog.state == 7)
				{
					// On 200 the user is asked to activate; a server message, if any, is shown
					// under the charge notice in the secondary dialog.
					if(licenseStatus == 200){
					    errorDetail = MainCanvas.sound.message;
	
	                    if(errorDetail != null)
	                    {
	                    	String body = "You are about to be charged:" + "\n" + errorDetail + "\n\nActivate game?";
	                        secondaryDialog.setText(null, body, 0);
	                        secondaryDialog.setState((byte)0);
	                        activeDialog = 3;
        					state = 7;
	                    }
	                    else
	                    {
                            primaryDialog.setText(null, "Activate game?", 0);
                            primaryDialog.setState((byte)0);
                            activeDialog = 1;
	                    
	                    	state = 7;
	                    }
					}
					else {
						// Any other code leads to the license-failed prompt in state 5, whose
						// retry repeats this request.
						errorDetail = MainCanvas.sound.message;
					    if(errorDetail != null)
			            {
	                        String body = licenseFailedMessage + "\n" + errorDetail;
	                        secondaryDialog.setText(null, body, 0);
	                        secondaryDialog.setState((byte)0);
	                        activeDialog = 3;
			            	errorDetail = null;
			            }
			            else
			            {
			                primaryDialog.setText(null, licenseFailedMessage, 0);
			                primaryDialog.setState((byte)0);
			                activeDialog = 1;
			            }
					    
                        state = 5;
					    
					}
				}
					
			break;
				
			// The left soft key accepts and moves to state 3, which confirms through
			// requestRental; the right soft key stops the game.
			case 7: // activation prompt: accept or decline
				
				//exit dialog
				if(activeDialog == 1)
				{
					primaryDialog.tick();
						
					if(primaryDialog.state == 1)
					{
						primaryDialog.dirty = true;
						
						if(game.isKeyHeld(1024))
						{
							retryChosen = true;
							primaryDialog.setState((byte)6);
						}
						
						if(game.isKeyHeld(2048))
						{
							quitChosen = true;
							primaryDialog.setState((byte)6);
						}
					}
						
					if(primaryDialog.state == 7){		
									
						if(quitChosen)
						{
							MainCanvas.resetInput();
							quitChosen = false;
							retryChosen = false;
							game.stopRunning();
						}
						
						else if(retryChosen)
						{
							MainCanvas.resetInput();
							quitChosen = false;
							retryChosen = false;
							
							state = 3;	
							primaryDialog.setText(null, connectingMessage, 0);
			                primaryDialog.setState((byte)0);
			                activeDialog = 1;
						}		
					}
				}

				//exit dialog
				if(activeDialog == 3)
				{
					secondaryDialog.tick();
					
					if(secondaryDialog.state == 1)
					{
						secondaryDialog.dirty = true;
						
						if(game.isKeyHeld(1024))
						{
							retryChosen = true;
							secondaryDialog.setState((byte)6);
						}
						
						if(game.isKeyHeld(2048))
						{
							quitChosen = true;
							secondaryDialog.setState((byte)6);
						}
					}
					
					if(secondaryDialog.state == 7){

						if(quitChosen)
						{
							MainCanvas.resetInput();
							quitChosen = false;
							retryChosen = false;
							game.stopRunning();
						}
							
						else if(retryChosen)
						{
							MainCanvas.resetInput();
							quitChosen = false;
							retryChosen = false;
								
							state = 3;	
							primaryDialog.setText(null, connectingMessage, 0);
			                primaryDialog.setState((byte)0);
			                activeDialog = 1;
						}				
					}
				}		

		}
		// Requests a repaint after every update, whatever the state.
		game.requestRepaint();
	}


	/**
	 * Draws the background from callback, then the active dialog, then soft-key labels for the
	 * prompt states.
	 */
	public void paint (Graphics g){
		callback.background.draw(g, 0, 0);
		
		if(activeDialog == 1)
			primaryDialog.drawItem(g);
		else if(activeDialog == 3)
			secondaryDialog.drawItem(g);
		
		switch (state){
		
		//button prompts
		case 4:
			// Labels appear only while a dialog is in state 1, the same condition under which
			// update reads the soft keys.
			if((secondaryDialog.state == 1) || (primaryDialog.state == 1))
			{
				//retry button
				g.setFont(MainCanvas.smallFont);
				g.setColor(0xffffff);
				g.drawString("Retry", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, 0);
				g.drawString("Quit", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, Graphics.RIGHT | Graphics.TOP);
			}
			break;
			//button prompts
			case 5:
				if((secondaryDialog.state == 1) || (primaryDialog.state == 1))
				{
					//retry button
					g.setFont(MainCanvas.smallFont);
					g.setColor(0xffffff);
					g.drawString("Retry", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, 0);
					g.drawString("Quit", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, Graphics.RIGHT | Graphics.TOP);
				}
				break;
			case 7:
				if((secondaryDialog.state == 1) || (primaryDialog.state == 1))
				{
					g.setFont(MainCanvas.smallFont);
					g.setColor(0xffffff);
					// If the primary dialog is in state 1, no server message was shown, so the
					// plain Activate/Quit pair is used. Otherwise the secondary dialog shows the
					// charge notice and gets Accept/Decline.
					if(primaryDialog.state == 1) //main dialog
					{
						g.drawString("Activate", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, 0);
						g.drawString("Quit", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, Graphics.RIGHT | Graphics.TOP);
					}
					else //confirm message
					{
						g.drawString("Accept", 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, 0);
						g.drawString("Decline", MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - MainCanvas.textFontLineHeight - 2, Graphics.RIGHT | Graphics.TOP);
					}
				}
				break;
		}
	}

}
