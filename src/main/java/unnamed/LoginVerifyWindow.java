/*
 * Runs a login verification screen as a polled state machine. A thread in run() handles one step
 * per 500 ms tick, and the current screenType picks that step. Requests are started through
 * ClientConfig. This class only reads and clears the public httpResult field, so each waiting
 * state does nothing until a result appears there. It then acts on the result, clears it and moves
 * screenType on. run() updates statusText, progress and the sprite frame, and paint() draws them.
 * failWithError and failWithReply end the loop: they store an error in attributes and switch the
 * ViewManager state.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Implements Runnable so run() can be driven on its own thread; the constructor sets running to
 * true, so the loop starts working as soon as run() is called.
 */
public final class LoginVerifyWindow extends MainScreen implements Runnable {

    /**
     * Created only for the screen types listed in the constructor, the same set that paint draws
     * it for; an IOException while loading leaves it null.
     */
    private SpriteSheet busyIndicator;
    /** Flag to control the thread's running state */
    public boolean running;
    /** Result from HTTP operations */
    public HttpTask httpResult;
    /** Status text displayed during verification */
    public String statusText;
    /** Progress step shown by the progress bar */
    public int progress;

    /** Retry limit; reconnecting stops after twice this many ticks */
    public static int retryLimit = 3;
    /** Current retry count */
    public int retryCount;

    /**
     * Passes its arguments to MainScreen, then resets the working fields; progress starts at 1, so
     * the bar shows one fifth at once.
     */
    public LoginVerifyWindow(byte windowType, byte parentId, String title, String[] options, int[] optionActions, int defaultAction) {
        super(windowType, parentId, title, options, optionActions, defaultAction);
        running = true;
        statusText = "";
        progress = 1;
        retryCount = 0;
        
        // Only these nine types load the sprite sheet and may get a starting status text; types 3,
        // 52, 53, 54 and 55 keep the empty text set above until run() changes it.
        if (screenType == 58 || screenType == 56 || screenType == 2 
                || screenType == 3 || screenType == 52 || screenType == 53 
                || screenType == 54 || screenType == 55 || screenType == 31) {
            try {
                busyIndicator = new SpriteSheet("commit");
            } catch (IOException e) {
                Log.log(new StringBuffer().append("\u521d\u59CB\u5316\u4E3B\u56FE\u7247\u5931\u8D25").append(e.toString()).toString(), this, (byte) 1);
            }

            // Type 58 returns before choosing a text, because the first tick of run() fills its
            // status text.
            if (screenType == 58) {
                return;
            }
            if (screenType == 56) {
                // Types 56 and 2 append "..." to their resource text, while type 31 uses its
                // resource text as it stands.
                statusText = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOGON_DLZ")).append("...").toString();
            } else if (screenType == 2) {
                statusText = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YHSFJYZ")).append("...").toString();
            } else if (screenType == 31) {
                statusText = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZCIIC");
            }
        }
    }

    public final void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // Fill background with white
        g.setColor(0xFFFFFF);
        // Fills from the origin using the clip's width and height, not the clip's position.
        g.fillRect(0, 0, clipW, clipH);
        
        paintBackground(g);

        // The same type list as paintBackground. The sprite is centred horizontally and raised 20
        // pixels above centre: on a 240x320 screen with a 32x32 frame it lands at 104,124.
        if (screenType == 58 || screenType == 2 || screenType == 3 
                || screenType == 52 || screenType == 53 || screenType == 54 
                || screenType == 55 || screenType == 31 || screenType == 56) {
            // Draw busy indicator in center
            busyIndicator.draw(g, busyIndicator.frameIndex,
                    (MainCanvas.screenWidth - busyIndicator.frameWidth) / 2,
                    (MainCanvas.screenHeight - busyIndicator.frameHeight) / 2 - 20);
        }

        // Draw status text
        g.setFont(ChatUiConfig.smallFont);
        g.setColor(0xFF0000);
        // Anchored top-centre, 55 pixels above the bottom edge, between the sprite and the
        // progress bar.
        MainCanvas.drawText(g, statusText, MainCanvas.screenWidth / 2,
                MainCanvas.screenHeight - 55, Graphics.TOP | Graphics.HCENTER);

        // Draw progress bar
        paintProgressBar(g);

        // Puts back the clip saved on entry, so later drawing on the same Graphics sees the
        // original clip.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The bar spans the middle three fifths of the screen width, and each progress step fills one
     * fifth of it. On a 240-wide screen barX is 48 and barW is 144, so each step is 28 pixels and
     * progress 2 fills 56. Integer division can leave the fill short of the outline even at step 5
     * (140 of 144).
     */
    private void paintProgressBar(Graphics g) {
        int barX = MainCanvas.screenWidth / 5;
        int barY = MainCanvas.screenHeight - 20;
        int barW = (MainCanvas.screenWidth / 5) * 3;
        int barH = 3;

        // Draw outline
        g.setColor(0, 0, 0);
        // MIDP drawRect covers width+1 by height+1 pixels, so the outline sits one pixel outside
        // the fill on the right and bottom.
        g.drawRect(barX, barY, barW, barH);

        // Draw progress
        g.setColor(0xFF0000);
        int progressW = (barW / 5) * progress;
        g.fillRect(barX, barY, progressW, barH);
    }

    /**
     * For the busy-animation types the screen's x, y, width and height area is filled with
     * textColor instead of the superclass background.
     */
    public final void paintBackground(Graphics g) {
        if (screenType == 58 || screenType == 2 || screenType == 3 
                || screenType == 52 || screenType == 53 || screenType == 54 
                || screenType == 55 || screenType == 31 || screenType == 56) {
            g.setColor(textColor);
            g.fillRect(x, y, width, height);
        } else {
            super.paintBackground(g);
        }
    }

    /**
     * Each pass runs one state step, then notifyChanged, then a 500 ms sleep. A state change made
     * in a step takes effect on the next tick. Only the type 58 retry limit, failWithError and
     * failWithReply set running to false.
     */
    public final void run() {
        while (running) {
            // A screenType with no case here does nothing in the switch, but the loop still
            // notifies and sleeps.
            switch (screenType) {
                case 58:
                    // Retry connection handling
                    retryCount++;
                    statusText = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_RECONNECTING");
                    
                    // With retryLimit 3, the sixth tick (about three seconds) stops the loop and
                    // restarts login. handleKeyPress can push retryCount to the limit so that the
                    // next tick does this at once.
                    if (retryCount >= retryLimit * 2) {
                        running = false;
                        MainScreen.restartLogin();
                    } else {
                        Log.log(new StringBuffer().append("count = ").append(retryCount).toString(), this, (byte) 4);
                    }
                    busyIndicator.nextFrame();
                    break;

                case 2:  // WIN_DO_VERIFY_HTTPFIRST
                    Log.log("IN WIN_DO_VERIFY_HTTPFIRST", this, (byte) 4);
                    statusText = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YHSFJYZ")).append("...").toString();
                    // Three paths: without selfUri, the system config is requested and the window
                    // waits in 3; with a missing or expired clientVersion, a new one is requested
                    // in 53; otherwise it goes straight to logon in 56. The config request is
                    // handed ViewManager's verifyWindow rather than this.
                    if (ClientConfig.selfUri == null) {
                        ClientConfig.getInstance().requestSystemConfig(ViewManager.getInstance().verifyWindow);
                        screenType = 3;
                    } else if (ClientConfig.clientVersion == null || System.currentTimeMillis() - ClientConfig.lastSyncTime > ClientConfig.lastRequestTime) {
                        Log.log("====== SSIC\u5DF2\u8FC7\u671F\u6216\u8005\u4E3A\u7A7A\uFF0C\u91CD\u65B0\u83B7\u53D6 ======", this, (byte) 5);
                        ClientConfig.getInstance().requestSSIC(this);
                        screenType = 53;
                        System.out.println("333333FLG_VERIFY_GET_SSIC");
                    } else {
                        Log.log("====== SSIC\u53EF\u7528 ======", this, (byte) 5);
                        screenType = 56;
                        // ViewManager state 9 is shown while this window keeps ticking in state
                        // 56.
                        ViewManager.state = 9;
                        ViewManager.getInstance().showScreen();
                        statusText = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOGON_DLZ")).append("...").toString();
                    }
                    busyIndicator.nextFrame();
                    break;

                case 3:  // Result of the first HTTP verification
                    // Waits until a result arrives. On success, checkClientVersion chooses between
                    // the SSIC request (53) and a version fetch (62).
                    if (httpResult != null) {
                        if (httpResult.failed) {
                            failWithError();
                        } else if (httpResult.result != null) {
                            try {
                                Log.log(new StringBuffer().append("httpHN._strResult = ").append(httpResult.result).toString(), this, (byte) 4);
                                
                                try {
                                    // A parse failure calls failWithError, which stops the loop and
                                    // clears httpResult. The code below still runs on this tick,
                                    // because only the inner exception is caught.
                                    ClientConfig.getInstance().parseResponse(httpResult.result, true);
                                } catch (Exception e) {
                                    Log.log(new StringBuffer().append("HTTP ResultXML parse exception:").append(e.toString()).toString(), this, (byte) 5);
                                    httpResult.errorMessage = "XML\u683C\u5F0F\u4E0D\u80FD\u6B63\u786E\u8BC6\u522B";
                                    failWithError();
                                }
                                
                                // Cleared before the next request, so the next state waits for a
                                // fresh reply instead of reading this one.
                                httpResult = null;
                                if (ClientConfig.getInstance().checkClientVersion()) {
                                    ClientConfig.getInstance().requestSSIC(this);
                                    screenType = 53;
                                } else {
                                    ClientConfig.getInstance();
                                    ClientConfig.startVersionFetch(this);
                                    screenType = 62;
                                }
                            } catch (Exception e1) {
                                // An error here only logs and drops the result. screenType stays
                                // 3, so the window keeps waiting with nothing pending.
                                httpResult = null;
                                Log.log(new StringBuffer().append("ex1.getMessage() =").append(e1.getMessage())
                                        .append("   ex1.toString()=").append(e1.toString()).toString(), this, (byte) 5);
                            }
                        }
                    }
                    // Set on every tick of this state, including while waiting, so the bar shows
                    // two fifths as soon as state 3 begins.
                    progress = 2;
                    busyIndicator.nextFrame();
                    break;

                case 31:  // Verification result that must contain user data
                    if (httpResult != null) {
                        if (httpResult.failed) {
                            failWithError();
                        } else if (httpResult.result != null) {
                            // The reply must contain both "results" and "user" as substrings.
                            // Otherwise failWithReply records the raw reply as the error.
                            if (httpResult.result.indexOf("results") == -1 || httpResult.result.indexOf("user") == -1) {
                                failWithReply();
                            } else {
                                try {
                                    // Stored user data is cleared before the new reply is parsed.
                                    // The phone number, self URI and local details are then saved,
                                    // and the SSIC is requested.
                                    ClientConfig.getInstance().clearUserStores();
                                    ClientConfig.getInstance().parseResponse(httpResult.result, false);
                                    httpResult = null;
                                    ClientConfig.getInstance();
                                    ClientConfig.savePhoneUriSid(ClientConfig.mobileNo, ClientConfig.selfUri, ClientConfig.localUri, ClientConfig.localAddress);
                                    ClientConfig.getInstance().requestSSIC(this);
                                    screenType = 53;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    // httpResult is cleared right after parsing, so an exception
                                    // thrown later (during saving or the SSIC request) skips this
                                    // branch. The window then stays in 31 with no pending result.
                                    if (httpResult != null) {
                                        httpResult.errorMessage = "XML\u683C\u5F0F\u4E0D\u80FD\u6B63\u786E\u8BC6\u522B";
                                        failWithError();
                                    }
                                }
                            }
                        }
                    }
                    busyIndicator.nextFrame();
                    break;

                case 52:  // WIN_DO_VERIFY_GET_SVCORDER_STATUS
                    if (httpResult != null) {
                        if (httpResult.failed) {
                            failWithError();
                        } else if (httpResult.result != null) {
                            // "101" leaves the window waiting in this state. "98" also wipes the
                            // stored credentials before exiting through failWithReply. Any other code
                            // just exits.
                            if (!"101".equals(httpResult.result)) {
                                if ("98".equals(httpResult.result)) {
                                    ClientConfig.getInstance().clearUserStores();
                                }
                                failWithReply();
                            }
                        }
                    }
                    // Printed on every tick this state runs, including while waiting.
                    System.out.println("WIN_DO_VERIFY_GET_SVCORDER_STATUS");
                    busyIndicator.nextFrame();
                    break;

                case 53:  // WIN_DO_VERIFY_GET_SSIC
                    Log.log("WIN_DO_VERIFY_GET_SSIC", this, (byte) 5);
                    if (httpResult != null) {
                        if (httpResult.failed) {
                            // A "getSSIC:404" failure falls back to the service order status check
                            // in 52. Any other failure ends the window.
                            if (httpResult.errorMessage.equals("getSSIC:404")) {
                                ClientConfig.getInstance().requestServiceOrderStatus(this);
                                screenType = 52;
                            } else {
                                failWithError();
                            }
                        } else if (httpResult.result != null) {
                            // The fetch time is stamped here, when the reply arrives. State 2
                            // compares now minus this time against lastRequestTime.
                            ClientConfig.lastSyncTime = System.currentTimeMillis();
                            Log.log(new StringBuffer().append("------------- ssic : ").append(httpResult.result).toString(), this, (byte) 4);
                            
                            // The number read from the reply is taken as seconds: 100 is
                            // subtracted and the rest is converted to milliseconds. A reply
                            // starting with 3600 gives 3,500,000 ms.
                            ClientConfig.lastRequestTime = (HttpTask.firstIntOf(httpResult.result) - 100) * 1000;
                            Log.log(new StringBuffer().append("------------- SSICExpireTime : ").append(ClientConfig.lastRequestTime).toString(), this, (byte) 5);
                            
                            // The whole reply is kept in clientVersion. State 2 treats a null
                            // value as needing a fetch.
                            ClientConfig.clientVersion = httpResult.result;
                            httpResult = null;
                            
                            // Without a self URI, the window requests one and waits in 54;
                            // otherwise it goes straight to logon in 56.
                            if (ClientConfig.selfUri == null) {
                                ClientConfig.getInstance().requestUri(this);
                                screenType = 54;
                            } else {
                                screenType = 56;
                                ViewManager.state = 9;
                                ViewManager.getInstance().showScreen();
                                statusText = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOGON_DLZ")).append("...").toString();
                            }
                        }
                    }
                    busyIndicator.nextFrame();
                    break;

                case 54:  // WIN_DO_VERIFY_GET_URI
                    System.out.println("WIN_DO_VERIFY_GET_URI");
                    if (httpResult != null) {
                        Log.log(new StringBuffer().append("------------- GET_URI : ").append(httpResult.result).toString(), this, (byte) 5);
                        
                        if (httpResult.failed) {
                            // Same 404 fallback as state 53, keyed on "getUri:404".
                            if (httpResult.errorMessage.equals("getUri:404")) {
                                ClientConfig.getInstance().requestServiceOrderStatus(this);
                                screenType = 52;
                            } else {
                                failWithError();
                            }
                        } else if (httpResult.result != null) {
                            // The reply must contain both "results" and "uri", or the raw reply
                            // becomes the error.
                            if (httpResult.result.indexOf("results") == -1 || httpResult.result.indexOf("uri") == -1) {
                                failWithReply();
                            } else {
                                try {
                                    ClientConfig.getInstance().parseResponse(httpResult.result, false);
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                    httpResult.errorMessage = "XML\u683C\u5F0F\u4E0D\u80FD\u6B63\u786E\u8BC6\u522B";
                                    failWithError();
                                    // Leaves the switch, skipping the progress update and frame
                                    // advance for this tick; failWithError has already stopped the
                                    // loop.
                                    break;
                                }
                                
                                String[] savedCredentials;
                                ClientConfig.getInstance();
                                // Index 0 of the saved set is compared with the phone number and
                                // index 1 with the self URI. If nothing is saved, the current set
                                // is written. If either value differs, user stores and system
                                // config are wiped before the new set is saved. If both match,
                                // nothing is written.
                                if ((savedCredentials = ClientConfig.loadPhoneUriSid())[0] == null) {
                                    ClientConfig.getInstance();
                                    ClientConfig.savePhoneUriSid(ClientConfig.mobileNo, ClientConfig.selfUri, ClientConfig.localUri, ClientConfig.localAddress);
                                } else if (!savedCredentials[0].equals(ClientConfig.mobileNo) || !savedCredentials[1].equals(ClientConfig.selfUri)) {
                                    Log.log("\u624B\u673A\u53F7\u6216\u8005SID\u4E0E\u4E4B\u524D\u53F7\u5417\u4E0D\u4E00\u81F4,\u9700\u6E05\u7A7aRMS", this, (byte) 4);
                                    ClientConfig.getInstance().clearUserStores();
                                    ClientConfig.getInstance().clearSystemConfig();
                                    ClientConfig.getInstance();
                                    ClientConfig.savePhoneUriSid(ClientConfig.mobileNo, ClientConfig.selfUri, ClientConfig.localUri, ClientConfig.localAddress);
                                }
                                
                                screenType = 56;
                                ViewManager.state = 9;
                                ViewManager.getInstance().showScreen();
                                statusText = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOGON_DLZ")).append("...").toString();
                                httpResult = null;
                            }
                        }
                    }
                    // Set on every tick here, so the bar shows three fifths while the URI request
                    // is pending.
                    progress = 3;
                    busyIndicator.nextFrame();
                    break;

                case 55:  // User info result
                    if (httpResult != null) {
                        if (httpResult.failed) {
                            // On failure the error text becomes serviceInfo. httpResult stays set,
                            // so the same text is stored again on each tick, and this state never
                            // changes screenType or running.
                            ClientConfig.serviceInfo = httpResult.errorMessage;
                        } else if (httpResult.result != null) {
                            try {
                                // Parse errors are printed and ignored; the result is cleared
                                // either way.
                                ClientConfig.getInstance().parseFeeText(httpResult.result);
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                            httpResult = null;
                        }
                    }
                    busyIndicator.nextFrame();
                    break;

                case 56:  // Only animate while logging on
                    // The logon itself is left to ViewManager state 9; here the window only
                    // animates.
                    busyIndicator.nextFrame();
                    break;

                case 62:  // Wait until login is ready, then request the SSIC
                    if (httpResult != null) {
                        if (httpResult.failed) {
                            failWithError();
                        } else if (httpResult.result != null) {
                            try {
                                httpResult = null;
                                // When checkVersionUpdate returns false, the window stays in 62
                                // until ViewManager.reLogin is set.
                                if (ClientConfig.getInstance().checkVersionUpdate()) {
                                    ClientConfig.getInstance().requestSSIC(this);
                                    screenType = 53;
                                }
                            } catch (Exception e5) {
                                httpResult = null;
                                e5.printStackTrace();
                            }
                        }
                    }
                    // Checked on every tick, even with no result. The flag is reset when read, so
                    // each setting triggers one SSIC request.
                    if (ViewManager.reLogin) {
                        ViewManager.reLogin = false;
                        ClientConfig.getInstance().requestSSIC(this);
                        screenType = 53;
                    }
                    busyIndicator.nextFrame();
                    break;
            }

            // Called after every step, including the one that cleared running, so the last state
            // change is still reported.
            notifyChanged();
            try {
                // The 500 ms tick sets the pace of the retry count, the animation and result
                // polling.
                Thread.sleep(500);
            } catch (Throwable t) {
                Log.log(new StringBuffer().append("ERROR IN LINE 415, SelfActiveWindow.java: ").append(t.toString()).toString(), this, (byte) 5);
            }
        }
    }

    /**
     * Expects httpResult to be non-null, as every caller checks it first. A null errorMessage
     * leaves attributes unchanged. In debug mode the next ViewManager state is 53, otherwise 4.
     */
    private void failWithError() {
        if (attributes == null) {
            attributes = new Hashtable();
        }
        if (httpResult.errorMessage != null) {
            attributes.put("error", httpResult.errorMessage);
        }
        httpResult = null;
        running = false;
        ViewManager.state = PrinofenMIDlet.debugMode ? (byte) 53 : (byte) 4;
        ViewManager.getInstance().showScreen();
    }

    /**
     * Records errorPrefix followed by the raw reply under "error". StringBuffer writes "null" for
     * a null prefix. The next ViewManager state is always 4.
     */
    private void failWithReply() {
        if (attributes == null) {
            attributes = new Hashtable();
        }
        if (httpResult.result != null) {
            attributes.put("error", new StringBuffer().append(httpResult.errorPrefix).append(httpResult.result).toString());
        }
        httpResult = null;
        running = false;
        ViewManager.state = 4;
        ViewManager.getInstance().showScreen();
    }

    /**
     * Keys are handled here only in type 58; every other type passes the press to MainScreen.
     */
    public final boolean handleKeyPress(int keyCode) {
        if (screenType == 58) {
            if (keyCode == ChatUiConfig.defaultMode || keyCode == ChatUiConfig.selectKeyCode) {
                Log.log("relogin now!!!", this, (byte) 4);
                // Makes the next tick restart login: retryCount becomes 6, the tick raises it to
                // 7, and 7 is at least 6.
                retryCount = retryLimit * 2;
                return true;
            }
            if (keyCode == ChatUiConfig.rightSoftKey) {
                Log.log("Logout now!!!", this, (byte) 4);
                // In debug mode logout goes through UIDataManager only. Otherwise ClientConfig
                // logs out and ViewManager moves to state 4.
                if (PrinofenMIDlet.debugMode) {
                    UIDataManager.getInstance().logout(true);
                } else {
                    ClientConfig.getInstance().logout(true);
                    ViewManager.state = 4;
                    ViewManager.getInstance().showScreen();
                }
                return true;
            }
            // Any other key is consumed while the reconnect screen is up.
            return true;
        }
        return super.handleKeyPress(keyCode);
    }

    public final boolean handleKeyRelease(int keyCode) {
        // Key releases are swallowed while a request is pending in states 3, 52, 53, 54 and 55.
        // States 2, 31, 56, 58 and 62 pass them to MainScreen.
        if (screenType == 3 ||
                screenType == 52 ||
                screenType == 53 ||
                screenType == 54 ||
                screenType == 55) {
            return true;
        }
        return super.handleKeyRelease(keyCode);
    }
}
