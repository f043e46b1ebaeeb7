/*
 * Builds each secondary screen of the client UI from the byte code held in the static state field,
 * then installs it on MainCanvas. showScreen dispatches on that code. Most cases call a private
 * builder that creates a MainScreen, attaches a TabContainer, lays it out, makes the window its
 * own listener and fills contentPanel with labels, inputs and choice groups. Other cases start a
 * LoginVerifyWindow on its own thread and return without touching currentView. Builders read their
 * inputs from the shared MainScreen.attributes table, the static ClientConfig fields and
 * ContactTree. Several builders block while polling ClientConfig.serviceInfo. handleEvent reacts
 * to tree-refresh and login-finished events by setting state and calling showScreen again, and the
 * showAlert helpers show lcdui Alerts over the canvas.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Singleton that maps the static state code to a screen. showScreen() builds that screen and
 * installs it as the main panel of MainCanvas. Callers set state first and then call showScreen().
 */
public final class ViewManager
{
    /**
     * Created on the first getInstance call and returned by every later call; the constructor is
     * private, so this is the only way to obtain the object.
     */
    private static ViewManager instance;

    /**
     * Passed to Display.getDisplay by the alert helpers and used for notifyDestroyed on the
     * failure paths of showScreen and handleEvent, so it has to be assigned before any of those
     * run.
     */
    public static MIDlet midlet;

    // Which view the next showScreen() call builds
    public static byte state = 0;

    /**
     * Assigned only by cases that break out of the switch; the early-return cases leave it
     * unchanged, so it can still point at an older view and is null before the first such case
     * runs.
     */
    private FilledRect currentView;

    public static boolean reLogin;

    /**
     * The shared progress window of the login and service-info flows. Several builders replace it
     * and then null it, and case 3 of showScreen tests it for null to decide whether to create a
     * new one or restart the existing one.
     */
    public LoginVerifyWindow verifyWindow;

    /**
     * Read by createHelpWindow for help pages 1 and 2: when true, those pages show a fixed
     * resource text and make no server request.
     */
    public static boolean notLoggedIn;

    /**
     * The ClientConfig returned here is discarded; only the call itself is needed before any
     * screen is built.
     */
    private ViewManager()
    {
        ClientConfig.getInstance();
    }

    /**
     * Lazy creation with a plain null check and no synchronization; the log call runs only on the
     * call that creates the instance.
     */
    public static ViewManager getInstance()
    {
        if (instance == null)
        {
            Log.log("创建UIViewManager", "UIViewManager.java Line85", (byte) 4);
            instance = new ViewManager();
        }
        return instance;
    }

    /**
     * Either builds a view and falls through to install it, or (states 0, 2, 3, 9, 53 and state 7
     * without a token) does its own work and returns. Any Throwable from a builder is printed,
     * logged, shown as an alert that carries its message, and ends the MIDlet through
     * notifyDestroyed. The closing log line runs after a normal break and after the catch, but not
     * after an early return.
     */
    public final void showScreen()
    {
        Log.log("uiLoop...", this, (byte) 4);
        try
        {
            switch (state)
            {
                // State 0 is the initial value. It is remapped to 7 and showScreen is entered
                // again, so a first call with no state set lands in the main-state logic. The
                // return stops this outer call from also installing a view.
                case 0:
                    state = 7;
                    this.showScreen();
                    return;
                // createImpsWindow makes server requests and does not return until replies arrive,
                // so this call blocks the thread that runs showScreen.
                case 1:
                    this.currentView = createImpsWindow();
                    break;
                case 2:
                {
                    // A single cancel softkey with code 0. The window is its own listener and is
                    // also the callback target that requestSubscribeIIC receives.
                    String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
                    int[] softkeyCodes = {0};
                    this.verifyWindow = new LoginVerifyWindow((byte) 31, (byte) 1, null, softkeyLabels, softkeyCodes, 0);
                    verifyWindow.listener = verifyWindow;
                    // Result discarded; the static requestSubscribeIIC call follows the same
                    // getInstance-then-static-call pattern used elsewhere in this class.
                    ClientConfig.getInstance();
                    ClientConfig.requestSubscribeIIC(verifyWindow);
                    // Shown before running is set and before its thread starts. running is still
                    // set before start(), so the flag is already true when run() begins on the new
                    // thread.
                    MainCanvas.setMainPanel(verifyWindow);
                    verifyWindow.running = true;
                    new Thread(verifyWindow).start();
                    return;
                }
                case 3:
                    // Three outcomes: no window yet starts a fresh one; a window whose running
                    // flag is false is restarted in place; a window that is still running is left
                    // alone and the method returns without changing the display.
                    if (this.verifyWindow == null)
                    {
                        // Only this first-time branch clears these three flags; restarting an
                        // existing stopped window does not.
                        SocketReceiver.stopped = false;
                        MessageSender.stopped = false;
                        SipParser.disabled = false;
                        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
                        int[] indexs = {0};
                        this.verifyWindow = new LoginVerifyWindow((byte) 2, (byte) 1, null, softkeyLabels, indexs, 0);
                        verifyWindow.listener = verifyWindow;
                        verifyWindow.running = true;
                        new Thread(verifyWindow).start();
                        MainCanvas.setMainPanel(verifyWindow);
                        Log.log("in FLG_VERIFY verifyWin is null", this, (byte) 3);
                        return;
                    }
                    // The same window object is reused with screenType forced to 2 and retryCount
                    // reset to 0. It gets a new Thread because a started Java Thread cannot be
                    // started again.
                    if (!verifyWindow.running)
                    {
                        verifyWindow.screenType = 2;
                        verifyWindow.running = true;
                        verifyWindow.retryCount = 0;
                        new Thread(verifyWindow).start();
                        MainCanvas.setMainPanel(verifyWindow);
                        Log.log("in FLG_VERIFY verifyWin not null", this, (byte) 3);
                    }
                    return;
                case 4:
                    // The window content depends on the "error" attribute, which the builder reads
                    // and also shows in brackets.
                    this.currentView = createServiceStatusWindow();
                    break;
                // Main state. Without an auth token the SMS-mode window is still built, but the user
                // is kept on a login verify window until login completes.
                case 7:
                    if (ClientConfig.authToken == null)
                    {
                        // The result is discarded here. The call only makes sure the SMS-mode window
                        // exists before verification covers it.
                        createSmsModeWindow();
                        // A verify window left from an earlier attempt is reused as it is.
                        // restartLogin below runs in both cases.
                        if (this.verifyWindow == null)
                        {
                            String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
                            int[] softkeyCodes = {0};
                            this.verifyWindow = new LoginVerifyWindow((byte) 2, (byte) 1, null, softkeyLabels, softkeyCodes, 0);
                            verifyWindow.listener = verifyWindow;
                            verifyWindow.running = true;
                            new Thread(verifyWindow).start();
                            MainCanvas.setMainPanel(verifyWindow);
                        }
                        // Runs whether or not a new verify window was just created, and the return
                        // skips installing currentView, so the verify window stays on screen.
                        MainScreen.restartLogin();
                        return;
                    }
                    // With a token, the SMS-mode window itself becomes the current view.
                    this.currentView = createSmsModeWindow();
                    break;
                case 8:
                    // Text and softkeys depend on ClientConfig.forceUpdate.
                    this.currentView = createUpdateWindow();
                    break;
                // Assumes verifyWindow is non-null, since it only relabels the window and
                // sends the REGISTER. A null window throws here, and the catch block then
                // exits the application.
                case 9:
                    verifyWindow.title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DENGLU");
                    ClientConfig.getInstance().sendRegister();
                    return;
                case 11:
                    // Returns a MainTabScreen, so the overlay check after the switch keeps any
                    // existing overlay panel for this state.
                    this.currentView = createMainWindow();
                    break;
                case 12:
                    this.currentView = createGroupManageWindow();
                    break;
                case 13:
                    // The same builder serves both states: false for a new group, true for
                    // renaming the group held in the "grp" attribute.
                    this.currentView = createAddGroupWindow(false);
                    break;
                case 14:
                    this.currentView = createAddGroupWindow(true);
                    break;
                case 15:
                    // Reads the optional "matchContactor" attribute to decide whether the number
                    // is fixed.
                    this.currentView = createAddContactWindow();
                    break;
                case 16:
                    this.currentView = createAddBuddyApplyWindow();
                    break;
                case 18:
                    this.currentView = createStatusWindow();
                    break;
                case 20:
                    this.currentView = createMoveContactWindow();
                    break;
                case 21:
                    this.currentView = createMyInfoWindow();
                    break;
                case 22:
                    this.currentView = createContactsWindow();
                    break;
                case 24:
                    // Restores earlier input from the "matchParam" attribute when present.
                    this.currentView = createMatchWindow();
                    break;
                case 25:
                    this.currentView = createServiceManageWindow();
                    break;
                case 26:
                    // Blocks like state 1 while two service-info requests are answered.
                    this.currentView = createMatchServiceWindow();
                    break;
                case 27:
                    // Needs the "matchResult" vector and a valid MainScreen.matchResultIndex.
                    this.currentView = createMatchResultWindow();
                    break;
                case 30:
                    this.currentView = createLocalNameWindow();
                    break;
                case 31:
                    this.currentView = createBlacklistWindow();
                    break;
                case 32:
                    this.currentView = createAddChatWindow();
                    break;
                case 33:
                    this.currentView = createDisplayModeWindow();
                    break;
                case 35:
                    this.currentView = createSmsSendWindow();
                    break;
                case 36:
                    this.currentView = createSmsConfigWindow();
                    break;
                case 37:
                    this.currentView = createNewMessageWindow();
                    break;
                case 39:
                    this.currentView = createContactInfoWindow();
                    break;
                case 40:
                    this.currentView = createHelpMainWindow();
                    break;
                case 41:
                    // States 41, 42, 43 and 55 map to help pages 0, 1, 3 and 2; page 0 is reached
                    // through the default branch of createHelpWindow.
                    this.currentView = createHelpWindow((byte) 0);
                    break;
                case 42:
                    this.currentView = createHelpWindow((byte) 1);
                    break;
                case 43:
                    this.currentView = createHelpWindow((byte) 3);
                    break;
                case 44:
                    this.currentView = createDeleteContactWindow();
                    break;
                case 45:
                    this.currentView = createSystemConfigWindow();
                    break;
                case 51:
                    this.currentView = createPrivacyWindow();
                    break;
                case 53:
                {
                    // A verify window whose only softkey is a retry label with code 0. Unlike
                    // states 2 and 3, no request is sent and no network flags are reset before it
                    // is shown.
                    int[] index = {0};
                    this.verifyWindow = new LoginVerifyWindow((byte) 58, (byte) 1,
                            null,
                            new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_RETRY")},
                            index, 0);
                    this.verifyWindow.listener = this.verifyWindow;
                    this.verifyWindow.running = true;
                    new Thread(verifyWindow).start();
                    MainCanvas.setMainPanel(verifyWindow);
                    return;
                }
                case 54:
                    this.currentView = createHideChatWindow();
                    break;
                case 55:
                    this.currentView = createHelpWindow((byte) 2);
                    break;
                // Codes with no case, such as 5 or 6, leave currentView unchanged, so the view
                // from the last building case is installed again.
                default:
                    break;
            }
            // An overlay panel is cleared before a non-tab view is installed. When the result is a
            // MainTabScreen (states 7 and 11), an existing overlay is kept.
            if (!(this.currentView instanceof MainTabScreen) &&
                    MainCanvas.getOverlayPanel() != null)
            {
                MainCanvas.clearOverlayPanel();
            }

            // Receives currentView even when no case assigned it during this call.
            MainCanvas.setMainPanel(currentView);

        }
        catch (Throwable t)
        {
            // Catching Throwable covers checked exceptions from enterMode as well as runtime
            // failures such as a missing attribute or a bad cast in a builder. Every failure here
            // ends the application.
            t.printStackTrace();

            Log.log(t.toString(), this, (byte) 1);

            // The alert text is the resource string with the throwable's message appended
            // directly. A null message appears as the text "null".
            showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_ZYBZ") + t.getMessage(), (byte) 1);

            // Runs right after the alert is handed to the Display, so no view is installed after a
            // failure.
            ViewManager.midlet.notifyDestroyed();
        }

        Log.log("uiLoop QUIT!!!", this, (byte) 4);
    }

    /**
     * 版本更新提示窗口
     */
    private FilledRect createUpdateWindow()
    {
        // Read only for the log; unlike the service-status window, the error is not part of the
        // text shown.
        String error = (String) MainScreen.attributes.get("error");

        Log.log("错误信息：" + error, this, (byte) 4);

        String title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BBGXTS");
        String content;
        MainScreen updateWindow;
        // The two branches differ only in the closing resource line and the second softkey label.
        // Both use window ids 7 and 11, softkey codes {1, 0} and last argument 1.
        if (ClientConfig.forceUpdate)
        {
            // A fixed version literal and a line break sit between the two resource strings; the
            // value after it comes from the "client" config section at index 0.
            String prefix = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BBGXTSBXNR") +
                         "2.0.0" + "\n" +
                         PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MQZXBBS");
            ClientConfig.getInstance();
            content = prefix +
                         ClientConfig.getConfigValue("client", (byte) 0) + "\n" +
                         PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XYSJDZXCKDL");
            updateWindow = new MainScreen((byte) 7,
                    (byte) 11,
                    title,
                    new String[]{
                            PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MFXZ"),
                            PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_QUIT")},
                    new int[]{1, 0},
                    1);
        }
        else
        {
            String prefix = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BBGXTSBXNR") +
                         "2.0.0" + "\n" +
                         PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MQZXBBS");
            ClientConfig.getInstance();
            content = prefix +
                         ClientConfig.getConfigValue("client", (byte) 0) + "\n" +
                         PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BBGXJYXZNR");
            updateWindow = new MainScreen((byte) 7,
                    (byte) 11,
                    title,
                    new String[]{
                            PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MFXZ"),
                            PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_JXSY")},
                    new int[]{1, 0},
                    1);
        }
        // The container must be attached and initialize() called before contentPanel is used, because
        // both steps set up the panel that the label goes into.
        updateWindow.attach(new TabContainer());
        updateWindow.layoutContent();
        // The window handles its own softkey events; the other MainScreen builders in this class
        // set the same self-listener.
        updateWindow.listener = updateWindow;

        // Multi-line and not focusable. Its width is taken from contentPanel, so it must be set
        // after layoutContent has sized that panel.
        TextLabel infoLabel = new TextLabel(null, content, 1301);
        infoLabel.singleLine = false;
        infoLabel.focusable = false;
        infoLabel.width = updateWindow.contentPanel.width;
        infoLabel.alignment = 1;

        updateWindow.contentPanel.addChild(infoLabel, false);
        // Runs after all children are added, so the vertical positions account for the label's
        // wrapped height.
        updateWindow.contentPanel.layoutVertically();

        return updateWindow;
    }

    /**
     * 创建服务状态提示窗口
     *
     * @return Window
     */
    private FilledRect createServiceStatusWindow()
    {
        // Logged and later appended in brackets to the message, so a null error shows as "[null]".
        String error = (String) MainScreen.attributes.get("error");

        Log.log("错误信息：" + error, this, (byte) 4);

        String title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KTIIC");
        String content;
        MainScreen serviceStatusWindow;

        // Three groups of errors: order-status codes 98, 99 and 404 give a two-softkey window with
        // codes {1, 3}; code 100 and the two 403 strings give a single quit softkey; anything
        // else, including null, gives a two-softkey window with codes {2, 3}. Example:
        // "getGetSvcOrderStatus:99" shows the service-close text followed by
        // "[getGetSvcOrderStatus:99]".
        if ("getGetSvcOrderStatus:98".equals(error)
            || "getGetSvcOrderStatus:99".equals(error)
            || "getGetSvcOrderStatus:404".equals(error))
        {
            if ("getGetSvcOrderStatus:98".equals(error)) {
                content = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVICE_LOGOFF");
            } else if ("getGetSvcOrderStatus:99".equals(error)) {
                content = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVICE_CLOSE");
            } else {
                content = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVICE_UNAVAILABLE");
            }
            serviceStatusWindow = new MainScreen((byte) 6,
                                         (byte) 11,
                                         title,
                                         new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KT"),
                                         PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_QUIT")},
                                         new int[]{1, 3},
                                         1);
        }
        //100：应用服务挂起（请稍后再试）
        //403：应用服务被禁止（请联系客服）
        else if ("getGetSvcOrderStatus:100".equals(error)
                || "getGetSvcOrderStatus:403".equals(error)
                || "subSubscribeIIC:403".equals(error))
        {
            String message = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CSH");
            // Code 100 uses window id 6 while both 403 variants use id 62, so their windows carry
            // different ids even though their softkeys match.
            if ("getGetSvcOrderStatus:100".equals(error)) {
                content = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVICE_PAUSED");
                serviceStatusWindow = new MainScreen((byte) 6,
                                             (byte) 1,
                                             message,
                                             new String[]{
                                             PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_QUIT")},
                                             new int[]{0},
                                             0);
            } else {
                content = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVICE_FORBIDDEN");
                serviceStatusWindow = new MainScreen((byte) 62,
                                             (byte) 1,
                                             message,
                                             new String[]{
                                             PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_QUIT")},
                                             new int[]{0},
                                             0);
            }
        }
        else
        {
            String message = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CSH");
            // exitRequested is consumed here. It is reset after its message is chosen, so only the
            // next status window built after the flag was set shows that text.
            if (MainScreen.exitRequested)
            {
                content = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_QXDL");
                MainScreen.exitRequested = false;
            }
            else
            {
                content = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR_QUIT");
            }
            serviceStatusWindow = new MainScreen((byte) 6,
                                         (byte) 1,
                                         message,
                                         new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_RELOGIN"),
                                         PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_QUIT")},
                                         new int[]{2, 3},
                                         2);
        }
        serviceStatusWindow.attach(new TabContainer());
        serviceStatusWindow.layoutContent();
        // The window listens to its own softkeys after the container is attached and laid out, as
        // in the update window.
        serviceStatusWindow.listener = serviceStatusWindow;

        // The raw error string is always shown after the resource message, e.g.
        // "text[subSubscribeIIC:403]".
        TextLabel infoLabel = new TextLabel(null, content + "[" + error + "]", 1301);
        infoLabel.singleLine = false;
        infoLabel.focusable = false;
        infoLabel.width = serviceStatusWindow.contentPanel.width;
        infoLabel.alignment = 1;

        serviceStatusWindow.contentPanel.addChild(infoLabel, false);
        serviceStatusWindow.contentPanel.layoutVertically();
        return serviceStatusWindow;
    }

    /**
     * 创建主窗口
     * @return Window
     * @throws Exception 异常
     */
    private static FilledRect createMainWindow() throws Exception
    {
        // The main window is the tab screen in mode 5.
        return MainTabScreen.enterMode((byte) 5);
    }

    /**
     * 选择用户组窗口
     */
    private FilledRect createAddChatWindow()
    {
        // Window id 33 with OK and cancel softkeys (codes 1 and 0), the same pair most builders
        // below use.
        MainScreen addChatWindow = new MainScreen((byte) 33, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XZYHZ"),
                new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                        PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")},
                new int[]{1, 0}, 1);
        addChatWindow.attach(new TabContainer());
        addChatWindow.layoutContent();
        addChatWindow.listener = addChatWindow;
        // A single space is the default text and stays when opttype is anything other than
        // "addChat2buddy".
        String text = " ";
        // Needs the "opttype" attribute to be present. If it is missing, equals throws a
        // NullPointerException, and showScreen then exits the application.
        String optType = (String) MainScreen.attributes.get("opttype");
        if (optType.equals("addChat2buddy"))
        {
            text = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XZYJRDHYZ");
        }
        TextLabel textLabel = new TextLabel(null, text, 1);
        textLabel.focusable = false;
        textLabel.width = addChatWindow.contentPanel.width;
        textLabel.alignment = 1;
        // Preselects, by display name, the group currently selected in the contact tree;
        // getGroupContact must return a contact here.
        ChoiceGroup groupChoice = createGroupChoice(ContactTree.getInstance().getGroupContact().getDisplayName());
        groupChoice.width = addChatWindow.contentPanel.width;
        addChatWindow.contentPanel.addChild(textLabel, false);
        addChatWindow.contentPanel.addChild(groupChoice, false);
        // Child 1 is the group choice; child 0 is the non-focusable label.
        addChatWindow.contentPanel.select(1, false);
        addChatWindow.contentPanel.layoutVertically();
        return addChatWindow;
    }

    /**
     * The window id equals the showScreen state that leads here (13 for new, 14 for rename), and
     * so does the chosen title.
     */
    private static FilledRect createAddGroupWindow(boolean isReName)
    {
        int flag;
        String title;
        if (isReName)
        {
            flag = 14;
            title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MOD_GRP");
        }
        else
        {
            flag = 13;
            title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XJYHZ");
        }
        MainScreen addGroupWindow = new MainScreen((byte) flag, (byte) 11, title,
                new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                        PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")},
                new int[]{1, 0}, 1);
        addGroupWindow.attach(new TabContainer());
        addGroupWindow.layoutContent();
        addGroupWindow.listener = addGroupWindow;
        TextLabel nameLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZM"), 1301);
        nameLabel.singleLine = false;
        nameLabel.focusable = true;
        nameLabel.width = addGroupWindow.contentPanel.width;
        nameLabel.alignment = 1;
        TextInput nameField = new TextInput(ChatUiConfig.modeAny);
        nameField.width = addGroupWindow.contentPanel.width;
        // Group names are capped at 64 characters, the same limit the local-name and nickname
        // fields use.
        nameField.maxLength = 64;
        if (isReName)
        {
            // Renaming pre-fills the current name from the "grp" attribute, which must hold a
            // Contact; anything else makes the cast or getDisplayName fail and ends the
            // application through showScreen's catch.
            nameField.text = ((Contact) MainScreen.attributes.get("grp")).getDisplayName();
        }
        addGroupWindow.contentPanel.addChild(nameLabel, false);
        addGroupWindow.contentPanel.addChild(nameField, false);
        addGroupWindow.contentPanel.layoutVertically();
        // Index 1 is the text input; the label before it is child 0.
        addGroupWindow.contentPanel.select(1, false);
        return addGroupWindow;
    }

    /**
     * 创建群组管理窗口
     * @return
     */
    private static FilledRect createGroupManageWindow()
    {
        MainScreen groupManageWindow = new MainScreen((byte) 12, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YHGLZ"),
                new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                        PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")},
                new int[]{1, 0}, 1);
        groupManageWindow.attach(new TabContainer());
        groupManageWindow.layoutContent();
        groupManageWindow.listener = groupManageWindow;
        // The "grp" attribute must hold a Contact: its display name is embedded in the rename and
        // delete entries, and its kind decides which entries stay active.
        Contact group = (Contact) MainScreen.attributes.get("grp");
        CheckBoxItem[] items = new CheckBoxItem[3];
        items[0] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XJYHZ"), true, 0);
        items[1] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MOD_GRP") + ": "
                + group.getDisplayName(), false, 0);
        items[2] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DEL_GRP") + ": "
                + group.getDisplayName(), false, 0);
        // Item 0 starts checked (second constructor argument true); the other two start unchecked.
        for (int i = 0; i < items.length; i++)
        {
            items[i].width = groupManageWindow.contentPanel.width;
            items[i].focusable = true;
            items[i].alignment = 1;
            // Special groups can only be used to create a new group
            if (group.kind < 0 && i > 0)
            {
                // Example: for a group with kind -2, rename and delete are deactivated and only
                // item 0 stays usable; a group with kind 0 or above keeps all three.
                items[i].setActive(false);
            }
            groupManageWindow.contentPanel.addChild(items[i], false);
        }
        groupManageWindow.contentPanel.layoutVertically();
        // Focus starts on item 0, the one entry that is active for every kind of group.
        groupManageWindow.contentPanel.select(0, false);
        return groupManageWindow;
    }

    /**
     * Exceptions from enterMode propagate to showScreen's catch, which ends the application.
     */
    private static FilledRect createSmsModeWindow() throws Exception
    {
        // The SMS-mode window is the tab screen in mode 4. MainTabScreen.enterMode decides
        // whether that is a new instance or a reused one.
        return MainTabScreen.enterMode((byte) 4);
    }

    /**
     * 服务开通/退订窗口
     */
    private static FilledRect createServiceManageWindow()
    {
        // OK and cancel labels with codes 1 and 0; the last constructor argument is 1 as in the
        // other two-softkey windows.
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen serviceWindow = new MainScreen((byte) 24, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XZFWCZ"), softkeyLabels, softkeyCodes, 1);
        // Unlike most builders, the listener is assigned before attach and layoutContent.
        serviceWindow.listener = serviceWindow;
        serviceWindow.attach(new TabContainer());
        serviceWindow.layoutContent();
        // The two label texts differ only in the friend-matching service's status word and in the
        // indentation.
        TextLabel statusLabel = ClientConfig.matchEnabled
                ? new TextLabel(null,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MQKTDFW") + "\n    "
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FXJBFW") + "  "
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YKT") + "\n    "
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SPJYFW") + "  "
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YKT") + "\n ", 0)
                : new TextLabel(null,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MQKTDFW") + "\n"
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FXJBFW") + "  "
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YKT") + "\n"
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SPJYFW") + "  "
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_WKT") + "\n ", 0);
        // Status and hint labels are not focusable, so only the checkboxes added below can take
        // focus.
        statusLabel.width = serviceWindow.contentPanel.width;
        statusLabel.alignment = 1;
        statusLabel.focusable = false;
        statusLabel.singleLine = false;
        serviceWindow.contentPanel.addChild(statusLabel, false);
        TextLabel hintLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NKYZXMGGNDFWZT"), 0);
        hintLabel.width = serviceWindow.contentPanel.width;
        hintLabel.alignment = 1;
        hintLabel.focusable = false;
        hintLabel.singleLine = false;
        serviceWindow.contentPanel.addChild(hintLabel, false);
        // All three options start unchecked and are built before the filter below decides which
        // two are added.
        CheckBoxItem[] options = new CheckBoxItem[3];
        options[0] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KTSP"), false, 1);
        options[1] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_TDSP"), false, 1);
        options[2] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_TDFX"), false, 1);
        // matchEnabled true adds options 1 and 2; false adds options 0 and 2. In both cases
        // contentPanel ends up holding statusLabel, hintLabel and two checkboxes, so children[2]
        // is the first checkbox added.
        for (int i = 0; i < options.length; i++)
        {
            options[i].width = serviceWindow.contentPanel.width;
            options[i].alignment = 1;
            // Offer either subscribing or unsubscribing the friend-matching service, depending on
            // its state
            if (ClientConfig.matchEnabled ? i != 0 : i != 1)
            {
                serviceWindow.contentPanel.addChild(options[i], false);
            }
        }
        serviceWindow.contentPanel.layoutVertically();
        ((CheckBoxItem) serviceWindow.contentPanel.children[2]).setChecked(true);
        // Together with the setChecked on children[2] just above, this checks and focuses
        // options[1] when matchEnabled and options[0] otherwise.
        serviceWindow.contentPanel.select(2, false);
        return serviceWindow;
    }

    /**
     * Makes two general-info requests in turn and waits for each reply, then shows both texts in
     * one label. Window id 60 with OK and quit softkeys.
     */
    private FilledRect createImpsWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_QUIT")};
        int[] softkeyCodes = {1, 0};
        MainScreen impsWindow = new MainScreen((byte) 60, (byte) 10,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KTIIC"), softkeyLabels, softkeyCodes, 1);
        impsWindow.listener = impsWindow;
        impsWindow.attach(new TabContainer());
        impsWindow.layoutContent();
        // The verify window is started and passed as the request callback, but it is not installed
        // as main panel here.
        verifyWindow = new LoginVerifyWindow((byte) 55, (byte) 1, null, null, null, 0);
        verifyWindow.listener = verifyWindow;
        verifyWindow.running = true;
        new Thread(verifyWindow).start();
        // Clears the field before sending the request, so a reply that comes back at once is kept.
        ClientConfig.serviceInfo = null;
        ClientConfig.getInstance();
        ClientConfig.requestGeneralGetInfo(verifyWindow, (byte) 1, (byte) 1);
        // Wait for the service info response
        while (ClientConfig.serviceInfo == null)
        {
            try
            {
                // No timeout: the loop ends only when something sets serviceInfo to a non-null
                // value. An interrupt is swallowed and the wait goes on.
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {}
        }
        String content;
        // A reply that starts with "getGeneralGetInfo:" is treated as an error code rather than
        // text to show.
        if (ClientConfig.serviceInfo != null && !ClientConfig.serviceInfo.startsWith("getGeneralGetInfo:"))
        {
            // The first text is saved before serviceInfo is cleared, because the next request
            // writes into the same field.
            String firstInfo = ClientConfig.serviceInfo;
            ClientConfig.serviceInfo = null;
            // The first verify window is stopped and a new one started for the second request,
            // which passes 2 instead of 1 as its first byte argument.
            verifyWindow.running = false;
            verifyWindow = null;
            verifyWindow = new LoginVerifyWindow((byte) 55, (byte) 1, null, null, null, 0);
            verifyWindow.listener = verifyWindow;
            verifyWindow.running = true;
            new Thread(verifyWindow).start();
            ClientConfig.serviceInfo = null;
            ClientConfig.getInstance();
            ClientConfig.requestGeneralGetInfo(verifyWindow, (byte) 2, (byte) 1);
            while (ClientConfig.serviceInfo == null)
            {
                try
                {
                    Thread.sleep(500L);
                }
                catch (InterruptedException e) {}
            }
            // If the second reply is an error, the first text is still shown, followed by a fixed
            // fee text. Example: first "A" with a failed second gives "A", a line break, then the
            // resource text.
            if (ClientConfig.serviceInfo != null && !ClientConfig.serviceInfo.startsWith("getGeneralGetInfo:"))
            {
                content = firstInfo + "\n" + ClientConfig.serviceInfo;
            }
            else
            {
                content = firstInfo + "\n"
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_IMPS_INFO_FEE");
            }
            // Every path leaves serviceInfo null and verifyWindow null with its running flag
            // cleared, so later code that tests verifyWindow for null (showScreen states 3 and 7)
            // builds a fresh one.
            ClientConfig.serviceInfo = null;
            verifyWindow.running = false;
            verifyWindow = null;
        }
        else
        {
            // A failed first reply skips the second request entirely; the alert text and the fee
            // text are shown instead.
            String message = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_FXYZSSYHYSY");
            content = message + "\n"
                    + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_IMPS_INFO_FEE");
            ClientConfig.serviceInfo = null;
            verifyWindow.running = false;
            verifyWindow = null;
        }
        // Not focusable and multi-line, sized to contentPanel, like the other information labels.
        TextLabel infoLabel = new TextLabel(null, content, 1001);
        infoLabel.width = impsWindow.contentPanel.width;
        infoLabel.focusable = false;
        infoLabel.alignment = 1;
        infoLabel.singleLine = false;
        impsWindow.contentPanel.addChild(infoLabel, false);
        impsWindow.contentPanel.layoutVertically();
        return impsWindow;
    }

    /**
     * Same two-request sequence as createImpsWindow, with 2 instead of 1 as the last request
     * argument, window id 38, its own title and its own first-failure text.
     */
    private FilledRect createMatchServiceWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen matchServiceWindow = new MainScreen((byte) 38, (byte) 10,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KTSP_TITLE"), softkeyLabels, softkeyCodes, 1);
        matchServiceWindow.listener = matchServiceWindow;
        matchServiceWindow.attach(new TabContainer());
        matchServiceWindow.layoutContent();
        // Started as the request callback and never installed as main panel; it is stopped and
        // released again before this method returns.
        verifyWindow = new LoginVerifyWindow((byte) 55, (byte) 1, null, null, null, 0);
        verifyWindow.listener = verifyWindow;
        verifyWindow.running = true;
        new Thread(verifyWindow).start();
        // Cleared before the request is sent, so a reply that comes back at once is kept.
        ClientConfig.serviceInfo = null;
        ClientConfig.getInstance();
        // serviceInfo was cleared just above, so the loop below waits for this reply and not an
        // older one.
        ClientConfig.requestGeneralGetInfo(verifyWindow, (byte) 1, (byte) 2);
        // Wait for the service info response
        while (ClientConfig.serviceInfo == null)
        {
            try
            {
                // Polls every 500 ms with no upper bound, so the thread calling showScreen waits
                // here until a reply or error code arrives.
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {}
        }
        String content;
        if (ClientConfig.serviceInfo != null && !ClientConfig.serviceInfo.startsWith("getGeneralGetInfo:"))
        {
            String firstInfo = ClientConfig.serviceInfo;
            ClientConfig.serviceInfo = null;
            // The first verify window is stopped and dropped before a fresh one is started for the
            // second request.
            verifyWindow.running = false;
            verifyWindow = null;
            verifyWindow = new LoginVerifyWindow((byte) 55, (byte) 1, null, null, null, 0);
            verifyWindow.listener = verifyWindow;
            verifyWindow.running = true;
            new Thread(verifyWindow).start();
            ClientConfig.serviceInfo = null;
            ClientConfig.getInstance();
            ClientConfig.requestGeneralGetInfo(verifyWindow, (byte) 2, (byte) 2);
            while (ClientConfig.serviceInfo == null)
            {
                try
                {
                    Thread.sleep(500L);
                }
                catch (InterruptedException e) {}
            }
            // Same rule as the first reply: a "getGeneralGetInfo:" prefix marks an error, and the
            // fee text replaces the missing second part.
            if (ClientConfig.serviceInfo != null && !ClientConfig.serviceInfo.startsWith("getGeneralGetInfo:"))
            {
                content = firstInfo + "\n" + ClientConfig.serviceInfo;
            }
            else
            {
                content = firstInfo + "\n"
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_IMPS_INFO_FEE");
            }
            // Cleared on every path so a later builder starts its wait from an empty field.
            ClientConfig.serviceInfo = null;
            verifyWindow.running = false;
            verifyWindow = null;
        }
        else
        {
            // First-request failure: this alert text plus the fee text is shown and the second
            // request is not sent.
            String message = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDKTSP");
            content = message + "\n"
                    + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_IMPS_INFO_FEE");
            ClientConfig.serviceInfo = null;
            verifyWindow.running = false;
            verifyWindow = null;
        }
        TextLabel infoLabel = new TextLabel(null, content, 1001);
        infoLabel.width = matchServiceWindow.contentPanel.width;
        infoLabel.focusable = false;
        infoLabel.alignment = 1;
        infoLabel.singleLine = false;
        matchServiceWindow.contentPanel.addChild(infoLabel, false);
        matchServiceWindow.contentPanel.layoutVertically();
        return matchServiceWindow;
    }

    /**
     * flg selects the page: 1 and 2 show server text unless notLoggedIn, 3 builds the about text,
     * any other value loads the usage text from a resource file. Pages 1 and 2 use window id 42,
     * page 3 uses 43 and the default uses 41.
     */
    private FilledRect createHelpWindow(byte flg)
    {
        String title;
        String content;
        int flag;
        switch (flg)
        {
            case 1:
                title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_IMPS_TITLE");
                if (notLoggedIn)
                {
                    content = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.XYDLHCNCK");
                }
                else
                {
                    // Unlike createImpsWindow, only one request is made here, the one with 2 as
                    // its first byte argument.
                    verifyWindow = new LoginVerifyWindow((byte) 55, (byte) 1, null, null, null, 0);
                    verifyWindow.listener = verifyWindow;
                    verifyWindow.running = true;
                    new Thread(verifyWindow).start();
                    ClientConfig.serviceInfo = null;
                    ClientConfig.getInstance();
                    ClientConfig.requestGeneralGetInfo(verifyWindow, (byte) 2, (byte) 1);
                    while (ClientConfig.serviceInfo == null)
                    {
                        try
                        {
                            Thread.sleep(500L);
                        }
                        catch (InterruptedException e) {}
                    }
                    // Any error reply falls back to the IMPS fee text; page 2 below uses its own
                    // friend-matching fee text.
                    content = ClientConfig.serviceInfo != null && !ClientConfig.serviceInfo.startsWith("getGeneralGetInfo:")
                            ? ClientConfig.serviceInfo
                            : PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_IMPS_INFO_FEE");
                    ClientConfig.serviceInfo = null;
                    verifyWindow.running = false;
                    verifyWindow = null;
                }
                // Pages 1 and 2 both get window id 42, although showScreen reaches page 2 through
                // state 55.
                flag = 42;
                break;
            case 2:
                title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_FRIENDMATCHING_TITLE");
                if (notLoggedIn)
                {
                    content = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.XYDLHCNCK");
                }
                else
                {
                    verifyWindow = new LoginVerifyWindow((byte) 55, (byte) 1, null, null, null, 0);
                    verifyWindow.listener = verifyWindow;
                    verifyWindow.running = true;
                    new Thread(verifyWindow).start();
                    ClientConfig.serviceInfo = null;
                    ClientConfig.getInstance();
                    // Same single request as page 1 but with 2 as the last argument, matching the
                    // friend-matching request in createMatchServiceWindow.
                    ClientConfig.requestGeneralGetInfo(verifyWindow, (byte) 2, (byte) 2);
                    while (ClientConfig.serviceInfo == null)
                    {
                        try
                        {
                            Thread.sleep(500L);
                        }
                        catch (InterruptedException e) {}
                    }
                    content = ClientConfig.serviceInfo != null && !ClientConfig.serviceInfo.startsWith("getGeneralGetInfo:")
                            ? ClientConfig.serviceInfo
                            : PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_FRIENDMATCHING_INFO_FEE");
                    ClientConfig.serviceInfo = null;
                    verifyWindow.running = false;
                    verifyWindow = null;
                }
                flag = 42;
                break;
            case 3:
            {
                title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_ABOUT_TITLE");
                // A fixed version literal and the MIDlet's buildNumber sit between the two
                // resource strings.
                content = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_ABOUT_INFO1")
                        + ("2.0.0\nBuild:" + PrinofenMIDlet.buildNumber)
                        + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_ABOUT_INFO2");
                flag = 43;
                break;
            }
            default:
            {
                title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_USE_TITLE");
                try
                {
                    // The usage text is loaded from a separate resource file on every call; any
                    // failure shows an alert and leaves the page empty instead of reaching
                    // showScreen's catch.
                    IniResourceLoader helpResource = new IniResourceLoader(PrinofenMIDlet.instance, "/help_cn.s");
                    content = helpResource.getString("COMPONENT_TEXT.UI_HELP_USE_INFO");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_GETRESOURCE_ERROR"), (byte) 1);
                    content = "";
                }
                flag = 41;
                break;
            }
        }
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CLOSE"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_BACK")};
        int[] softkeyCodes = {1, 0};
        // flag was set on every branch of the switch above, so it is always assigned here.
        MainScreen helpWindow = new MainScreen((byte) flag, (byte) 11, title, softkeyLabels, softkeyCodes, 1);
        helpWindow.listener = helpWindow;
        helpWindow.attach(new TabContainer());
        helpWindow.layoutContent();
        TextLabel contentLabel = new TextLabel(null, content, 0);
        contentLabel.width = helpWindow.contentPanel.width;
        contentLabel.alignment = 1;
        contentLabel.focusable = false;
        contentLabel.singleLine = false;
        helpWindow.contentPanel.addChild(contentLabel, false);
        helpWindow.contentPanel.layoutVertically();
        return helpWindow;
    }

    private static FilledRect createHelpMainWindow()
    {
        // OK and cancel softkeys; choosing an entry leads to one of the help pages.
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen help = new MainScreen((byte) 40, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_MAIN"), softkeyLabels, softkeyCodes, 1);
        help.listener = help;
        help.attach(new TabContainer());
        help.layoutContent();
        // The third argument of each label (0 to 3) equals the createHelpWindow page that uses the
        // same title key.
        TextLabel[] items = new TextLabel[4];
        items[0] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_USE_TITLE"), 0);
        items[1] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_IMPS_TITLE"), 1);
        items[2] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_FRIENDMATCHING_TITLE"), 2);
        items[3] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_ABOUT_TITLE"), 3);
        for (int i = 0; i < items.length; i++)
        {
            items[i].width = help.contentPanel.width;
            items[i].alignment = 1;
            items[i].focusable = true;
            items[i].singleLine = true;
            help.contentPanel.addChild(items[i], false);
        }
        // All four entries are single-line and focusable; focus starts on the first.
        help.contentPanel.layoutVertically();
        help.contentPanel.select(0, false);
        return help;
    }

    private static FilledRect createSystemConfigWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen configWindow = new MainScreen((byte) 45, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SYSTEM_CONFIG"), softkeyLabels, softkeyCodes, 1);
        configWindow.listener = configWindow;
        configWindow.attach(new TabContainer());
        configWindow.layoutContent();
        // All three entries carry 0 as their third argument. items[0], items[1] and items[2] reuse
        // the titles of the privacy (state 51), SMS config (state 36) and new-message (state 37)
        // windows.
        TextLabel[] items = new TextLabel[3];
        items[0] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_AUTHORITY_CONFIG"), 0);
        items[1] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SZLXXX"), 0);
        items[2] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NEWMESSAGE"), 0);
        for (int i = 0; i < items.length; i++)
        {
            items[i].alignment = 1;
            items[i].focusable = true;
            items[i].width = configWindow.contentPanel.width;
            items[i].singleLine = true;
            configWindow.contentPanel.addChild(items[i], false);
        }
        configWindow.contentPanel.layoutVertically();
        configWindow.contentPanel.select(0, false);
        return configWindow;
    }

    private static FilledRect createDeleteContactWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen deleteContactWindow = new MainScreen((byte) 44, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DEL_CONTACTOR"), softkeyLabels, softkeyCodes, 1);
        deleteContactWindow.listener = deleteContactWindow;
        deleteContactWindow.attach(new TabContainer());
        deleteContactWindow.layoutContent();
        // The contact tree must have a selected contact; its name is appended to the confirmation
        // question.
        Contact contact = ContactTree.getInstance().getSelectedContact();
        TextLabel questionLabel = new TextLabel(null,
                PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYSCDQXZ") + contact.getDisplayName(), 1302);
        questionLabel.singleLine = false;
        questionLabel.focusable = false;
        questionLabel.width = deleteContactWindow.contentPanel.width;
        questionLabel.alignment = 1;
        CheckBox blockItem = new CheckBox(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SFTSZZ"), false);
        blockItem.width = deleteContactWindow.contentPanel.width;
        blockItem.alignment = 1;
        blockItem.focusable = false;
        // The checkbox starts from the contact's current blocked flag.
        blockItem.setChecked(contact.blocked);
        deleteContactWindow.contentPanel.addChild(questionLabel, false);
        deleteContactWindow.contentPanel.addChild(blockItem, false);
        deleteContactWindow.contentPanel.layoutVertically();
        // Child 1 is the checkbox; the question label is child 0.
        deleteContactWindow.contentPanel.select(1, false);
        return deleteContactWindow;
    }

    private static FilledRect createContactInfoWindow()
    {
        // The first softkey has an empty label and code -1; only the back label is shown, with
        // code 0.
        String[] softkeyLabels = {"", PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_BACK")};
        int[] softkeyCodes = {-1, 0};
        MainScreen infoWindow = new MainScreen((byte) 39, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.CONTACTOR_INFO"), softkeyLabels, softkeyCodes, 0);
        infoWindow.listener = infoWindow;
        infoWindow.attach(new TabContainer());
        infoWindow.layoutContent();
        // The text to show is taken from the "ContactorInfo" attribute.
        String info = (String) MainScreen.attributes.get("ContactorInfo");
        TextLabel infoLabel = new TextLabel(null, info, 0);
        infoLabel.width = infoWindow.contentPanel.width;
        infoLabel.alignment = 1;
        infoLabel.focusable = false;
        infoLabel.singleLine = false;
        infoWindow.contentPanel.addChild(infoLabel, false);
        infoWindow.contentPanel.layoutVertically();
        // Removed after use, so each showing of this window needs the attribute set again.
        MainScreen.attributes.remove("ContactorInfo");
        return infoWindow;
    }

    private static FilledRect createNewMessageWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen newMessageWindow = new MainScreen((byte) 61, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NEWMESSAGE"), softkeyLabels, softkeyCodes, 1);
        newMessageWindow.listener = newMessageWindow;
        newMessageWindow.attach(new TabContainer());
        newMessageWindow.layoutContent();
        TextLabel textLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NEWMESSAGETEXT"), 0);
        textLabel.width = newMessageWindow.contentPanel.width;
        textLabel.alignment = 1;
        textLabel.focusable = false;
        textLabel.singleLine = false;
        newMessageWindow.contentPanel.addChild(textLabel, false);
        CheckBoxItem[] options = new CheckBoxItem[4];
        options[0] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NEWMESSAGE_1"), false, 1);
        options[1] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NEWMESSAGE_2"), false, 1);
        options[2] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NEWMESSAGE_3"), false, 1);
        options[3] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NEWMESSAGE_4"), false, 1);
        // Both flags give option 2, sound only 0, vibrate only 1, neither 3; exactly one option is
        // checked.
        int selected;
        if (ChatSession.soundEnabled && ChatSession.vibrateEnabled)
        {
            selected = 2;
        }
        else if (ChatSession.soundEnabled)
        {
            selected = 0;
        }
        else if (ChatSession.vibrateEnabled)
        {
            selected = 1;
        }
        else
        {
            selected = 3;
        }
        options[selected].setChecked(true);
        for (int i = 0; i < options.length; i++)
        {
            options[i].width = newMessageWindow.contentPanel.width;
            options[i].alignment = 1;
            options[i].focusable = true;
            options[i].singleLine = true;
            newMessageWindow.contentPanel.addChild(options[i], false);
            if (options[i].checked)
            {
                // Offset by one because the explanatory label is child 0. Example: vibrate only
                // checks options[1] and selects child 2.
                newMessageWindow.contentPanel.select(i + 1, false);
            }
        }
        newMessageWindow.contentPanel.layoutVertically();
        return newMessageWindow;
    }

    /**
     * 参数配置窗口
     * @return
     */
    private static FilledRect createSmsConfigWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen smsConfigWindow = new MainScreen((byte) 37, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SZLXXX"), softkeyLabels, softkeyCodes, 1);
        smsConfigWindow.listener = smsConfigWindow;
        smsConfigWindow.attach(new TabContainer());
        smsConfigWindow.layoutContent();
        TextLabel textLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CFG_SMS"), 0);
        textLabel.width = smsConfigWindow.contentPanel.width;
        textLabel.alignment = 1;
        textLabel.focusable = false;
        textLabel.singleLine = false;
        smsConfigWindow.contentPanel.addChild(textLabel, false);
        CheckBoxItem[] options = new CheckBoxItem[2];
        // Option 0 is checked when connectionState is 4 and option 1 when it is 0. Any other state
        // leaves both unchecked, MainScreen.statusIndex unchanged and no child selected.
        options[0] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SMS_NEVER"),
                ClientConfig.getInstance().connectionState == 4, 1);
        options[1] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SMS_ZXHJS"),
                ClientConfig.getInstance().connectionState == 0, 1);
        for (int i = 0; i < options.length; i++)
        {
            options[i].width = smsConfigWindow.contentPanel.width;
            options[i].alignment = 1;
            options[i].focusable = true;
            options[i].singleLine = true;
            smsConfigWindow.contentPanel.addChild(options[i], false);
            if (options[i].checked)
            {
                // Records which option (0 or 1) was checked when the window opened.
                MainScreen.statusIndex = (byte) i;
                smsConfigWindow.contentPanel.select(i + 1, false);
            }
        }
        smsConfigWindow.contentPanel.layoutVertically();
        return smsConfigWindow;
    }

    private static FilledRect createDisplayModeWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen displayModeWindow = new MainScreen((byte) 36, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XSFS"), softkeyLabels, softkeyCodes, 1);
        displayModeWindow.listener = displayModeWindow;
        displayModeWindow.attach(new TabContainer());
        displayModeWindow.layoutContent();
        ContactTree tree = ContactTree.getInstance();
        CheckBoxItem[] options = new CheckBoxItem[2];
        // The options are first checked from tree.mode and then the switch recomputes the index.
        // For a mode other than 0 or 1, selected stays 0, so option 0 is checked and focused
        // though neither comparison matched.
        options[0] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HAOYOUZUXIANSHI"),
                tree.mode == 0, 1);
        options[1] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZAIXIANXIANSHI"),
                tree.mode == 1, 1);
        int selected = 0;
        switch (ContactTree.getInstance().mode)
        {
            case 0:
                selected = 0;
                break;
            case 1:
                selected = 1;
                break;
            default:
                break;
        }
        for (int i = 0; i < options.length; i++)
        {
            if (selected == i)
            {
                options[i].setChecked(true);
            }
            options[i].width = displayModeWindow.contentPanel.width;
            options[i].alignment = 1;
            options[i].focusable = true;
            options[i].singleLine = true;
            displayModeWindow.contentPanel.addChild(options[i], false);
        }
        displayModeWindow.contentPanel.layoutVertically();
        // No leading label here, so the option index is used directly, unlike the i + 1 in the SMS
        // config window.
        displayModeWindow.contentPanel.select(selected, false);
        return displayModeWindow;
    }

    /**
     * 创建发短信窗口
     * @return
     */
    private static FilledRect createSmsSendWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FS"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen smsSendWindow = new MainScreen((byte) 35, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FSDX"), softkeyLabels, softkeyCodes, 1);
        smsSendWindow.listener = smsSendWindow;
        smsSendWindow.attach(new TabContainer());
        smsSendWindow.layoutContent();
        // The "curContactor" attribute must hold the receiving Contact; its display name follows
        // the receiver label.
        Contact receiver = (Contact) MainScreen.attributes.get("curContactor");
        TextLabel[] labels = new TextLabel[2];
        labels[0] = new TextLabel(null,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.SMS_RECEIVER") + ":" + receiver.getDisplayName(), 0);
        labels[1] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.SMS_MSG"), 1);
        for (int i = 0; i < labels.length; i++)
        {
            // These labels take the window's width rather than contentPanel's width, which the
            // other children use.
            labels[i].width = smsSendWindow.width;
            labels[i].focusable = true;
            labels[i].alignment = 1;
            labels[i].singleLine = false;
        }
        TextInput messageField = new TextInput(ChatUiConfig.modeAny);
        messageField.width = smsSendWindow.contentPanel.width;
        // The limit comes from the "parameters" config section at index 5. Example: "70" gives 70;
        // an unparsable value or null makes parseInt throw NumberFormatException, so 182 stays.
        String maxLengthParam = ClientConfig.getConfigValue("parameters", (byte) 5);
        int maxLength = 182;
        try
        {
            maxLength = Integer.parseInt(maxLengthParam);
        }
        catch (NumberFormatException e) {}
        messageField.maxLength = maxLength;
        smsSendWindow.contentPanel.addChild(labels[0], false);
        smsSendWindow.contentPanel.addChild(labels[1], false);
        smsSendWindow.contentPanel.addChild(messageField, false);
        // The hint is added only when the tab screen's screenType is 4, the same number
        // createSmsModeWindow passes to enterMode.
        if (MainTabScreen.getInstance().screenType == 4)
        {
            TextLabel hintLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SMS_HINT"), 111);
            hintLabel.width = smsSendWindow.contentPanel.width;
            hintLabel.alignment = 1;
            hintLabel.focusable = false;
            hintLabel.singleLine = false;
            smsSendWindow.contentPanel.addChild(hintLabel, false);
        }
        smsSendWindow.contentPanel.layoutVertically();
        // Child 2 is the message field, after the receiver label and the message label.
        smsSendWindow.contentPanel.select(2, false);
        return smsSendWindow;
    }

    /**
     * 创建黑名单管理窗口
     * @return
     */
    private static FilledRect createBlacklistWindow()
    {
        String[] softkeyLabels;
        // Both branches allocate two labels; only the first label differs (empty when the list is
        // empty), and the codes stay {1, 0}.
        if (ClientConfig.getInstance().blackList.size() > 0)
        {
            softkeyLabels = new String[2];
            softkeyLabels[0] = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CHMDYC");
        }
        else
        {
            softkeyLabels = new String[2];
            softkeyLabels[0] = "";
        }
        softkeyLabels[1] = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL");
        int[] softkeyCodes = {1, 0};
        MainScreen blacklistWindow = new MainScreen((byte) 32, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HMDGL"), softkeyLabels, softkeyCodes, 1);
        blacklistWindow.listener = blacklistWindow;
        blacklistWindow.attach(new TabContainer());
        blacklistWindow.layoutContent();
        Hashtable blacklist = ClientConfig.getInstance().blackList;
        Enumeration keys = blacklist.keys();
        // Keys are copied in Hashtable enumeration order, which has no defined sequence. Row i
        // shows the entry for blacklistUris[i], so this array on the window maps each row back to
        // its key.
        blacklistWindow.blacklistUris = new String[blacklist.size()];
        int index = 0;
        while (keys.hasMoreElements())
        {
            blacklistWindow.blacklistUris[index++] = keys.nextElement().toString();
        }
        CheckBox[] items = new CheckBox[blacklist.size()];
        for (int i = 0; i < items.length; i++)
        {
            String name = (String) blacklist.get(blacklistWindow.blacklistUris[i]);
            // Fall back to the number when no name is stored
            if (name == null || name.trim().length() == 0)
            {
                name = StringUtil.getShortName(blacklistWindow.blacklistUris[i]);
            }
            items[i] = new CheckBox(name, false);
            items[i].width = blacklistWindow.contentPanel.width;
            items[i].alignment = 1;
            items[i].focusable = true;
            blacklistWindow.contentPanel.addChild(items[i], false);
        }
        // Selects the first row only when one exists; an empty list has no child 0.
        if (blacklist.size() > 0)
        {
            blacklistWindow.contentPanel.select(0, false);
        }
        blacklistWindow.contentPanel.layoutVertically();
        return blacklistWindow;
    }

    /**
     * 修改本地昵称窗口
     */
    private static FilledRect createLocalNameWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen localNameWindow = new MainScreen((byte) 30, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XGBDNC"), softkeyLabels, softkeyCodes, 1);
        localNameWindow.listener = localNameWindow;
        localNameWindow.attach(new TabContainer());
        localNameWindow.layoutContent();
        TextLabel nameLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BDNC"), 0);
        nameLabel.width = localNameWindow.contentPanel.width;
        nameLabel.alignment = 1;
        nameLabel.focusable = true;
        nameLabel.singleLine = false;
        TextInput nameField = new TextInput(ChatUiConfig.modeAny);
        nameField.maxLength = 64;
        nameField.width = localNameWindow.contentPanel.width;
        nameField.showCursor = true;
        Contact contact = ContactTree.getInstance().getSelectedContact();
        // A blank or whitespace-only localName leaves the field empty.
        if (contact.localName != null && contact.localName.trim().length() > 0)
        {
            nameField.text = contact.localName;
        }
        localNameWindow.contentPanel.addChild(nameLabel, false);
        localNameWindow.contentPanel.addChild(nameField, false);
        localNameWindow.contentPanel.layoutVertically();
        // Child 1 is the input field after the name label.
        localNameWindow.contentPanel.select(1, false);
        return localNameWindow;
    }

    private static FilledRect createMatchResultWindow()
    {
        // Four softkeys with codes 1, 3, 0 and 2 in label order.
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZCSP"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CXSP"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CLOSE"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_JWHU")};
        int[] softkeyCodes = {1, 3, 0, 2};
        MainScreen matchResultWindow = new MainScreen((byte) 25, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SPJG"), softkeyLabels, softkeyCodes, 1);
        matchResultWindow.listener = matchResultWindow;
        TabContainer container = new TabContainer();
        // The result list does not wrap from its last row back to the first.
        container.wrapAround = false;
        matchResultWindow.attach(container);
        matchResultWindow.layoutContent();
        // Needs the "matchResult" attribute. If it is missing, the cast succeeds but size()
        // throws, and showScreen then exits the application.
        Vector results = (Vector) MainScreen.attributes.get("matchResult");
        TextLabel[] items = new TextLabel[results.size()];
        for (int i = 0; i < results.size(); i++)
        {
            Contact result = (Contact) results.elementAt(i);
            // Each row's id is its index in the results vector, and its text comes from the
            // contact's describe().
            items[i] = new TextLabel(null, result.describe(), i);
            items[i].focusable = false;
            items[i].alignment = 1;
            items[i].width = matchResultWindow.contentPanel.width;
            matchResultWindow.contentPanel.addChild(items[i], false);
        }
        matchResultWindow.contentPanel.layoutVertically();
        // MainScreen.matchResultIndex restores the previously selected row and scrolls to it, so
        // it must be a valid row index for the current results.
        matchResultWindow.contentPanel.select(MainScreen.matchResultIndex, false);
        matchResultWindow.contentPanel.scrollTo(MainScreen.matchResultIndex);
        return matchResultWindow;
    }

    private static FilledRect createMatchWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen matchWindow = new MainScreen((byte) 23, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MATCH_FRIEND"), softkeyLabels, softkeyCodes, 1);
        matchWindow.listener = matchWindow;
        matchWindow.attach(new TabContainer());
        matchWindow.layoutContent();
        TextLabel[] labels = new TextLabel[4];
        // Ids 101 to 104 in field order: nickname, sex, minimum age, maximum age.
        labels[0] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NICHENG"), 101);
        labels[1] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XINGBIE"), 102);
        labels[2] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZUIXIAONIANLING"), 103);
        labels[3] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZUIDANIANLING"), 104);
        for (int i = 0; i < labels.length; i++)
        {
            labels[i].width = matchWindow.contentPanel.width;
            labels[i].alignment = 1;
            labels[i].singleLine = false;
            labels[i].focusable = true;
        }
        TextInput nicknameField = new TextInput(ChatUiConfig.modeAny);
        nicknameField.width = matchWindow.contentPanel.width;
        nicknameField.maxLength = 64;
        // Age fields use the phone-number input mode and hold at most two characters each.
        TextInput minAgeField = new TextInput(ChatUiConfig.modePhoneNumber);
        minAgeField.maxLength = 2;
        minAgeField.width = matchWindow.contentPanel.width;
        TextInput maxAgeField = new TextInput(ChatUiConfig.modePhoneNumber);
        maxAgeField.maxLength = 2;
        maxAgeField.width = matchWindow.contentPanel.width;
        // Last argument 2 is the sex choice's initial index, replaced below when earlier
        // parameters exist.
        ChoiceGroup sexChoice = new ChoiceGroup(new String[]{
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEX_NVSHI"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEX_XIANSHENG"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEX_WSW")}, 2);
        CheckBox onlineItem = new CheckBox(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.MATCH_ONLINE"), false);
        onlineItem.width = matchWindow.contentPanel.width;
        // Restore the previous search parameters
        Object params = MainScreen.attributes.get("matchParam");
        if (params != null)
        {
            // "matchParam" must be a String array of at least five entries: nickname, minimum age,
            // maximum age, sex index and an online flag where "1" checks the box. values[3] must
            // parse as an integer or the exception ends the application through showScreen's
            // catch.
            String[] values = (String[]) params;
            if (values[0] != null && values[0].trim().length() > 0)
            {
                nicknameField.text = values[0];
            }
            if (values[1] != null && values[1].trim().length() > 0)
            {
                minAgeField.text = values[1];
            }
            if (values[2] != null && values[2].trim().length() > 0)
            {
                maxAgeField.text = values[2];
            }
            sexChoice.selectedIndex = Integer.parseInt(values[3]);
            if ("1".equals(values[4]))
            {
                onlineItem.setChecked(true);
            }
        }
        matchWindow.contentPanel.addChild(labels[0], false);
        matchWindow.contentPanel.addChild(nicknameField, false);
        matchWindow.contentPanel.addChild(labels[1], false);
        matchWindow.contentPanel.addChild(sexChoice, false);
        matchWindow.contentPanel.addChild(labels[2], false);
        matchWindow.contentPanel.addChild(minAgeField, false);
        matchWindow.contentPanel.addChild(labels[3], false);
        matchWindow.contentPanel.addChild(maxAgeField, false);
        matchWindow.contentPanel.addChild(onlineItem, false);
        matchWindow.contentPanel.layoutVertically();
        // Child 1 is the nickname field.
        matchWindow.contentPanel.select(1, false);
        return matchWindow;
    }

    /**
     * 选择联系人窗口
     */
    private static FilledRect createContactsWindow()
    {
        // The "opttype" attribute must be present; "locate" switches the softkeys, the title and
        // where the contact list comes from.
        String optType = (String) MainScreen.attributes.get("opttype");
        boolean locate = false;
        if (optType.equals("locate"))
        {
            locate = true;
        }
        String[] softkeyLabels;
        int[] softkeyCodes;
        String title;
        if (locate)
        {
            softkeyLabels = new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOCATE_IN_LIST"),
                    PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SHAIXUAN"),
                    PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
            softkeyCodes = new int[]{3, 1, 0};
            title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOCATE_CONTACTOR");
        }
        else
        {
            softkeyLabels = new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                    PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SHAIXUAN"),
                    PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
            softkeyCodes = new int[]{2, 1, 0};
            title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XZLXR");
        }
        MainScreen contactsWindow = new MainScreen((byte) 15, (byte) 11, title, softkeyLabels, softkeyCodes, -1);
        contactsWindow.listener = contactsWindow;
        // No TabContainer content panel: the label, field and list are positioned by hand on the
        // window itself.
        contactsWindow.wrapAround = false;
        TextLabel nameLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SRNC"), 1301);
        nameLabel.focusable = false;
        nameLabel.alignment = 1;
        nameLabel.singleLine = false;
        nameLabel.width = MainCanvas.screenWidth - 2;
        // The layout starts at y = 18. Example on a 176 x 208 screen with a 30-pixel label and a
        // 20-pixel field: the field sits at y 48, the list at y 69, and the list height is 208 -
        // 69 - 4 - 19 = 116.
        nameLabel.setBounds(1, 18, MainCanvas.screenWidth - 2, nameLabel.getPreferredHeight());
        int y = 18 + nameLabel.getPreferredHeight();
        TextInput nameField = new TextInput(ChatUiConfig.modeAny);
        nameField.maxLength = 64;
        nameField.setBounds(1, y, MainCanvas.screenWidth - 2, nameField.getPreferredHeight());
        y += nameField.getPreferredHeight() + 1;
        contactsWindow.addChild(nameLabel, false);
        contactsWindow.addChild(nameField, false);
        ContactList listPanel = new ContactList();
        contactsWindow.attach(listPanel);
        listPanel.setBounds(1, y, MainCanvas.screenWidth - 2, MainCanvas.screenHeight - y - 4 - 19);
        Contact[] contacts;
        if (locate)
        {
            // Locate mode shows every id in tree.userIds in single mode; an id with no entry in
            // contactsById puts null in the array.
            listPanel.singleMode = true;
            ContactTree tree = ContactTree.getInstance();
            if (tree != null && tree.userIds != null && tree.userIds.length != 0)
            {
                contacts = new Contact[tree.userIds.length];
                for (int i = 0; i < tree.userIds.length; i++)
                {
                    contacts[i] = (Contact) tree.contactsById.get(tree.userIds[i]);
                }
            }
            else
            {
                contacts = new Contact[0];
            }
        }
        else
        {
            // Otherwise the list shows only the contacts in the "sel" vector. The attribute is
            // removed at the end, so a later showing lists nothing unless it is set again.
            Vector selected = (Vector) MainScreen.attributes.get("sel");
            if (selected != null && selected.size() > 0)
            {
                contacts = new Contact[selected.size()];
                for (int i = 0; i < selected.size(); i++)
                {
                    contacts[i] = (Contact) selected.elementAt(i);
                }
            }
            else
            {
                contacts = new Contact[0];
            }
        }
        listPanel.setContacts(contacts);
        listPanel.layoutVertically();
        // Child 1 of the window is the name field.
        contactsWindow.select(1, false);
        MainScreen.attributes.remove("sel");
        return contactsWindow;
    }

    /**
     * 新增联系人窗口
     * @return
     */
    private FilledRect createAddContactWindow()
    {
        MainScreen addContactWindow = new MainScreen((byte) 16, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XZHY"),
                new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                        PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")},
                new int[]{1, 0}, 1);
        addContactWindow.attach(new TabContainer());
        addContactWindow.layoutContent();
        addContactWindow.listener = addContactWindow;
        TextLabel[] labels = new TextLabel[4];
        labels[0] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_TJFS"), 100);
        // A single-space label sits between the type choice and the number field.
        labels[1] = new TextLabel(null, " ", 102);
        labels[2] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_TJDZ"), 103);
        labels[3] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZWJS"), 104);
        for (int i = 0; i < labels.length; i++)
        {
            labels[i].focusable = true;
            labels[i].alignment = 1;
            labels[i].width = addContactWindow.contentPanel.width;
            labels[i].singleLine = false;
        }
        ChoiceGroup typeChoice = new ChoiceGroup(new String[]{
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FXH"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SJH")}, 1);
        typeChoice.width = addContactWindow.contentPanel.width;
        typeChoice.listener = addContactWindow;
        TextInput numberField = new TextInput(ChatUiConfig.modePhoneNumber);
        numberField.width = addContactWindow.contentPanel.width;
        numberField.showCursor = true;
        // Numbers are capped at 11 characters.
        numberField.maxLength = 11;
        ChoiceGroup groupChoice = createGroupChoice(ContactTree.getInstance().getGroupContact().getDisplayName());
        groupChoice.width = addContactWindow.contentPanel.width;
        // The introduction defaults to the profile name, or the nickname when the name is blank,
        // cut to 10 characters to fit the field's limit. Example: a 14-character name keeps its
        // first 10. A null nickname at that point makes length() throw.
        String introduction = ClientConfig.getInstance().personalInfo.name;
        if (introduction == null || introduction.trim().length() == 0)
        {
            introduction = ClientConfig.getInstance().personalInfo.nickname;
        }
        TextInput introductionField = new TextInput(ChatUiConfig.modeAny);
        introductionField.width = addContactWindow.contentPanel.width;
        introductionField.maxLength = 10;
        if (introduction.length() > 10)
        {
            introduction = introduction.substring(0, 10);
        }
        introductionField.text = introduction;
        addContactWindow.contentPanel.addChild(labels[0], false);
        addContactWindow.contentPanel.addChild(typeChoice, false);
        addContactWindow.contentPanel.addChild(labels[1], false);
        addContactWindow.contentPanel.addChild(numberField, false);
        addContactWindow.contentPanel.addChild(labels[2], false);
        addContactWindow.contentPanel.addChild(groupChoice, false);
        addContactWindow.contentPanel.addChild(labels[3], false);
        addContactWindow.contentPanel.addChild(introductionField, false);
        // A contact picked from the match results fixes the number
        Contact matched = (Contact) MainScreen.attributes.get("matchContactor");
        if (matched != null)
        {
            // A match result fixes the number: option 0 is forced and disabled, the number comes
            // from getShortName on the contact's userId, and focus moves to child 5, the group
            // choice.
            typeChoice.select(0);
            typeChoice.enabled = false;
            numberField.showCursor = false;
            numberField.text = StringUtil.getShortName(matched.userId);
            addContactWindow.contentPanel.select(5, false);
        }
        else
        {
            // Child 1 is the type choice when the user types the number.
            addContactWindow.contentPanel.select(1, false);
        }
        addContactWindow.contentPanel.layoutVertically();
        return addContactWindow;
    }

    /**
     * 添加联系人窗口
     * @return
     */
    private FilledRect createAddBuddyApplyWindow()
    {
        MainScreen applyWindow = new MainScreen((byte) 17, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_TJHYSQ"),
                new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                        PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")},
                new int[]{1, 0}, 1);
        applyWindow.attach(new TabContainer());
        applyWindow.layoutContent();
        applyWindow.listener = applyWindow;
        applyWindow.contentPanel.wrapAround = false;
        // The "addbuddyApply" attribute is an Object array; this method reads index 3 (passed to
        // getShortName), index 4 (converted with toString, so it must be non-null) and index 6 (a
        // display name that may be blank).
        Object[] apply = (Object[]) MainScreen.attributes.get("addbuddyApply");
        String name = (String) apply[6];
        if (name == null || name.trim().length() == 0)
        {
            // A blank name is replaced by a resource prefix, the short form of apply[3] and a
            // resource suffix.
            name = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_IDW")
                    + StringUtil.getShortName((String) apply[3])
                    + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DYH");
        }
        String content = name + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XWTJ2")
                + "：\n" + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZWJS") + "：\n"
                + (apply[4].toString().trim().length() > 0 ? apply[4].toString()
                : PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_WU"));
        TextLabel infoLabel = new TextLabel(null, content, 1200);
        infoLabel.focusable = false;
        infoLabel.alignment = 1;
        infoLabel.width = applyWindow.contentPanel.width;
        infoLabel.singleLine = false;
        TextLabel groupLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_TJDZ"), 1201);
        groupLabel.focusable = true;
        groupLabel.alignment = 1;
        groupLabel.width = applyWindow.contentPanel.width;
        groupLabel.singleLine = false;
        String[] replies = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_TONGYI"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_REFUSE"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_RAAB")};
        ChoiceGroup replyChoice = new ChoiceGroup(replies, 0);
        replyChoice.width = applyWindow.contentPanel.width;
        replyChoice.enabled = true;
        replyChoice.listener = applyWindow;
        ContactTree tree = ContactTree.getInstance();
        Contact group = null;
        boolean hasGroup = false;
        // group is assigned inside the condition. Without a tree or a current group, an empty,
        // disabled ChoiceGroup takes its place so the child order stays the same.
        if (tree != null && (group = ContactTree.getInstance().getGroupContact()) != null)
        {
            hasGroup = true;
        }
        ChoiceGroup groupChoice;
        if (hasGroup)
        {
            groupChoice = createGroupChoice(group.getDisplayName());
            groupChoice.width = applyWindow.contentPanel.width;
            groupChoice.enabled = true;
        }
        else
        {
            groupChoice = new ChoiceGroup(new String[0], 0);
            groupChoice.width = applyWindow.contentPanel.width;
            groupChoice.enabled = false;
        }
        applyWindow.contentPanel.addChild(infoLabel, false);
        applyWindow.contentPanel.addChild(replyChoice, false);
        applyWindow.contentPanel.addChild(groupLabel, false);
        applyWindow.contentPanel.addChild(groupChoice, false);
        // Child 1 is the reply choice.
        applyWindow.contentPanel.select(1, false);
        applyWindow.contentPanel.layoutVertically();
        return applyWindow;
    }

    private static FilledRect createPrivacyWindow()
    {
        String[] softkeyLabels = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")};
        int[] softkeyCodes = {1, 0};
        MainScreen privacyWindow = new MainScreen((byte) 51, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_AUTHORITY_CONFIG"), softkeyLabels, softkeyCodes, 1);
        privacyWindow.listener = privacyWindow;
        privacyWindow.attach(new TabContainer());
        privacyWindow.layoutContent();
        TextLabel[] labels = new TextLabel[4];
        labels[0] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ADD_ME_AS_BUDDY"), 0);
        labels[1] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BUDDY_IVR"), 1);
        labels[2] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_OTHER_IVR"), 2);
        // Empty label used as a spacer
        labels[3] = new TextLabel(null, null, 99);
        for (int i = 0; i < labels.length; i++)
        {
            labels[i].width = privacyWindow.contentPanel.width;
            labels[i].alignment = 1;
            labels[i].focusable = true;
            labels[i].singleLine = false;
        }
        CheckBox strangerItem = new CheckBox(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_REFUSE_STRANGER"),
                ClientConfig.getInstance().defaultPermissions[2].equals("0"));
        // oldPermissions[0] is 1 when defaultPermissions[2] is "0" (stranger box checked) and 0
        // for any other value.
        MainScreen.oldPermissions[0] = ClientConfig.getInstance().defaultPermissions[2].equals("0") ? (byte) 1 : (byte) 0;
        strangerItem.width = privacyWindow.contentPanel.width;
        strangerItem.alignment = 1;
        strangerItem.focusable = true;
        strangerItem.checkListener = privacyWindow;
        privacyWindow.contentPanel.addChild(strangerItem, false);
        privacyWindow.contentPanel.addChild(labels[0], false);
        ChoiceGroup addMeChoice = new ChoiceGroup(new String[]{
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_APPROVE_ALL"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ASK_ME"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DENY_ALL")}, 0);
        // Maps defaultPermissions[3] to a choice index: 0 to 2, 1 to 0, 2 to 1. Another number
        // leaves the constructor's index 0 and oldPermissions[1] unchanged; a non-numeric string
        // makes parseByte throw.
        switch (Byte.parseByte(ClientConfig.getInstance().defaultPermissions[3]))
        {
            case 0:
                addMeChoice.select(2);
                MainScreen.oldPermissions[1] = 2;
                break;
            case 1:
                addMeChoice.select(0);
                MainScreen.oldPermissions[1] = 0;
                break;
            case 2:
                addMeChoice.select(1);
                MainScreen.oldPermissions[1] = 1;
                break;
            default:
                break;
        }
        addMeChoice.width = privacyWindow.contentPanel.width;
        privacyWindow.contentPanel.addChild(addMeChoice, false);
        int buddyCallIndex = -1;
        int otherCallIndex = -1;
        // One code holds both call settings as a (buddy, other) pair of callOptions indices: 0
        // gives (0,0), 1 (2,2), 2 (2,1), 3 (2,0), 4 (1,1), 5 (1,0). In each pair the other index
        // is never above the buddy index.
        switch (Byte.parseByte(ClientConfig.getInstance().defaultPermissions[4]))
        {
            case 0:
                buddyCallIndex = 0;
                otherCallIndex = 0;
                break;
            case 1:
                buddyCallIndex = 2;
                otherCallIndex = 2;
                break;
            case 2:
                buddyCallIndex = 2;
                otherCallIndex = 1;
                break;
            case 3:
                buddyCallIndex = 2;
                otherCallIndex = 0;
                break;
            case 4:
                buddyCallIndex = 1;
                otherCallIndex = 1;
                break;
            case 5:
                buddyCallIndex = 1;
                otherCallIndex = 0;
                break;
            default:
                break;
        }
        // An unmapped code leaves both indices at -1, stored as the byte -1.
        MainScreen.oldPermissions[2] = (byte) buddyCallIndex;
        MainScreen.oldPermissions[3] = (byte) otherCallIndex;
        String[] callOptions = {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_REFUSE"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ASK_ME"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CALL_ME")};
        privacyWindow.contentPanel.addChild(labels[3], false);
        privacyWindow.contentPanel.addChild(labels[1], false);
        ChoiceGroup buddyCallChoice = new ChoiceGroup(callOptions, buddyCallIndex);
        buddyCallChoice.width = privacyWindow.contentPanel.width;
        privacyWindow.contentPanel.addChild(buddyCallChoice, false);
        buddyCallChoice.listener = privacyWindow;
        // Strangers may be granted at most what buddies are granted
        String[] otherOptions = new String[buddyCallIndex + 1];
        // Example: code 4 gives buddyCallIndex 1, so otherOptions holds the first two labels. With
        // -1 the array is empty and nothing is copied.
        System.arraycopy(callOptions, 0, otherOptions, 0, buddyCallIndex + 1);
        privacyWindow.contentPanel.addChild(labels[3], false);
        privacyWindow.contentPanel.addChild(labels[2], false);
        ChoiceGroup otherCallChoice = new ChoiceGroup(otherOptions, otherCallIndex);
        // When strangers are refused, the other-call choice is forced to option 0 and disabled,
        // whatever the stored code says.
        if (ClientConfig.getInstance().defaultPermissions[2].equals("0"))
        {
            otherCallChoice.select(0);
            otherCallChoice.enabled = false;
        }
        otherCallChoice.width = privacyWindow.contentPanel.width;
        privacyWindow.contentPanel.addChild(otherCallChoice, false);
        privacyWindow.contentPanel.layoutVertically();
        // Child 0 is the stranger checkbox.
        privacyWindow.contentPanel.select(0, false);
        return privacyWindow;
    }

    /**
     * 用户组选择框，selectedName 为空时首项为“全部”
     */
    private static ChoiceGroup createGroupChoice(String selectedName)
    {
        // Collects names of groups whose kind is above 0, in tree order. The loop re-checks the
        // tree and its groups array each pass, so a missing tree or array gives an empty list.
        Vector groupNames = new Vector();
        for (int i = 0; ContactTree.getInstance() != null && ContactTree.getInstance().groups != null
                && i < ContactTree.getInstance().groups.length; i++)
        {
            if (ContactTree.getInstance().groups[i].kind > 0)
            {
                groupNames.addElement(ContactTree.getInstance().groups[i].getDisplayName());
            }
        }
        int selected = 0;
        int offset = 0;
        String[] options;
        if (selectedName == null)
        {
            options = new String[groupNames.size() + 1];
            options[0] = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ALL");
            offset = 1;
        }
        else
        {
            options = new String[groupNames.size()];
        }
        // Filled from the last index down, so when several groups share selectedName the lowest
        // index wins. Example: [A, B, A] with "A" gives selected 0. Because offset is 0 whenever
        // selectedName is set, the groupNames index equals the options index.
        for (int i = groupNames.size() - 1; i >= 0; i--)
        {
            options[i + offset] = (String) groupNames.elementAt(i);
            if (selectedName != null && selectedName.equals(options[i + offset]))
            {
                selected = i;
            }
        }
        // With no match, or with a null name (the "all" entry first), selected stays 0.
        ChoiceGroup groupChoice = new ChoiceGroup(options, 0);
        groupChoice.select(selected);
        return groupChoice;
    }

    /**
     * 在线状态设置页面
     * @return
     */
    private static FilledRect createStatusWindow()
    {
        MainScreen statusWindow = new MainScreen((byte) 18, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XGZXZT"),
                new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                        PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")},
                new int[]{1, 0}, 1);
        statusWindow.attach(new TabContainer());
        statusWindow.layoutContent();
        statusWindow.listener = statusWindow;
        CheckBoxItem[] options = new CheckBoxItem[4];
        options[0] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_ONLINE"), false, 1);
        options[1] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_BUSY"), false, 1);
        options[2] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_AWAY"), false, 1);
        options[3] = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_OFFLINE"), false, 1);
        // Map the presence code to the option index
        int selected = 0;
        // Example: 150 maps to 2, 600 to 1, 400 to 0 and 0 to 3; any other code keeps 0.
        switch (ClientConfig.getInstance().personalInfo.presenceStatus)
        {
            case 0:
                selected = 3;
                break;
            case 100:
            case 150:
            case 300:
                selected = 2;
                break;
            case 400:
                selected = 0;
                break;
            case 500:
            case 600:
            case 800:
            case 850:
                selected = 1;
                break;
            default:
                break;
        }
        for (int i = 0; i < options.length; i++)
        {
            if (i == selected)
            {
                options[i].setChecked(true);
            }
            options[i].focusable = true;
            options[i].width = statusWindow.contentPanel.width;
            options[i].alignment = 1;
            statusWindow.contentPanel.addChild(options[i], false);
        }
        statusWindow.contentPanel.layoutVertically();
        // No leading label, so the option index is also the child index.
        statusWindow.contentPanel.select(selected, false);
        return statusWindow;
    }

    /**
     * 基本信息页面
     * @return
     */
    private FilledRect createMyInfoWindow()
    {
        MainScreen myInfoWindow = new MainScreen((byte) 21, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MYINFO"),
                new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                        PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")},
                new int[]{1, 0}, 1);
        myInfoWindow.attach(new TabContainer());
        myInfoWindow.layoutContent();
        myInfoWindow.listener = myInfoWindow;
        TextLabel[] labels = new TextLabel[7];
        labels[0] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SJH"), 0);
        TextInput mobileField = new TextInput(ChatUiConfig.modeAny);
        // The mobile number and the account URI are shown but cannot be selected and show no
        // cursor.
        mobileField.selectable = false;
        mobileField.showCursor = false;
        mobileField.width = myInfoWindow.contentPanel.width;
        mobileField.maxLength = 64;
        mobileField.text = ClientConfig.mobileNo;
        labels[1] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FXH"), 0);
        TextInput prinofenField = new TextInput(ChatUiConfig.modeAny);
        prinofenField.selectable = false;
        prinofenField.showCursor = false;
        prinofenField.width = myInfoWindow.contentPanel.width;
        prinofenField.maxLength = 64;
        prinofenField.text = ClientConfig.localUri;
        labels[2] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZSXM"), 0);
        TextInput realNameField = new TextInput(ChatUiConfig.modeAny);
        realNameField.width = myInfoWindow.contentPanel.width;
        realNameField.maxLength = 64;
        realNameField.text = ClientConfig.getInstance().personalInfo.name;
        labels[3] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NICHENG"), 0);
        TextInput nicknameField = new TextInput(ChatUiConfig.modeAny);
        nicknameField.maxLength = 64;
        nicknameField.width = myInfoWindow.contentPanel.width;
        nicknameField.text = ClientConfig.getInstance().personalInfo.nickname;
        labels[4] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XINGBIE"), 0);
        ChoiceGroup genderChoice = new ChoiceGroup(new String[]{
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEX_XIANSHENG"),
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEX_NVSHI")}, 1);
        genderChoice.width = myInfoWindow.contentPanel.width;
        // gender is stored one-based: 1 selects choice 0 and 2 selects choice 1.
        genderChoice.select(ClientConfig.getInstance().personalInfo.gender - 1);
        labels[5] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SHENGRI"), 0);
        DatePicker birthdayPicker = new DatePicker(DatePicker.kindDefault);
        birthdayPicker.width = myInfoWindow.contentPanel.width;
        String birthday = ClientConfig.getInstance().personalInfo.birthDate;
        Log.log("读取个人信息中的生日为：[" + birthday + "]", this, (byte) 4);
        // A year of 1900 marks an unset birthday
        if (birthday != null && birthday.indexOf("1900") < 0)
        {
            birthdayPicker.setDate(ClientConfig.getInstance().personalInfo.birthDate);
        }
        else
        {
            // An unset birthday shows today's date moved back 20 years.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 20);
            birthdayPicker.calendar = calendar;
        }
        CheckBox birthdayItem = null;
        // Only a null birthday adds the set-birthday checkbox and disables the picker. A birthday
        // containing "1900" gets the default date but stays enabled, with no checkbox.
        if (birthday == null)
        {
            birthdayItem = new CheckBox(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SET_BIRTHDAY"), false);
            birthdayItem.width = myInfoWindow.contentPanel.width;
            birthdayItem.checkListener = myInfoWindow;
            birthdayPicker.enabled = false;
        }
        labels[6] = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XQDY"), 0);
        TextInput moodField = new TextInput(ChatUiConfig.modeAny);
        moodField.width = myInfoWindow.contentPanel.width;
        moodField.text = ClientConfig.getInstance().personalInfo.sign;
        moodField.maxLength = 256;
        for (int i = 0; i < labels.length; i++)
        {
            labels[i].focusable = false;
            labels[i].alignment = 1;
            labels[i].width = myInfoWindow.contentPanel.width;
            labels[i].singleLine = false;
        }
        myInfoWindow.contentPanel.addChild(labels[0], false);
        myInfoWindow.contentPanel.addChild(mobileField, false);
        myInfoWindow.contentPanel.addChild(labels[1], false);
        myInfoWindow.contentPanel.addChild(prinofenField, false);
        myInfoWindow.contentPanel.addChild(labels[2], false);
        myInfoWindow.contentPanel.addChild(realNameField, false);
        myInfoWindow.contentPanel.addChild(labels[3], false);
        myInfoWindow.contentPanel.addChild(nicknameField, false);
        myInfoWindow.contentPanel.addChild(labels[4], false);
        myInfoWindow.contentPanel.addChild(genderChoice, false);
        if (birthdayItem != null)
        {
            myInfoWindow.contentPanel.addChild(birthdayItem, false);
        }
        myInfoWindow.contentPanel.addChild(labels[5], false);
        myInfoWindow.contentPanel.addChild(birthdayPicker, false);
        myInfoWindow.contentPanel.addChild(labels[6], false);
        myInfoWindow.contentPanel.addChild(moodField, false);
        myInfoWindow.contentPanel.layoutVertically();
        // Child 7 is the nickname field; the optional checkbox comes after it, so the index does
        // not move.
        myInfoWindow.contentPanel.select(7, false);
        return myInfoWindow;
    }

    /**
     * 联系人移动/复制到用户组窗口
     */
    private static FilledRect createMoveContactWindow()
    {
        MainScreen moveWindow = new MainScreen((byte) 20, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LXRZCC"),
                new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                        PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL")},
                new int[]{1, 0}, 1);
        moveWindow.attach(new TabContainer());
        moveWindow.layoutContent();
        moveWindow.listener = moveWindow;
        String hint = null;
        // The target list comes from getContactsWithFlag(false), and its display names fill the
        // group choice.
        Contact[] groups = ContactTree.getInstance().getContactsWithFlag(false);
        String[] groupNames = new String[groups.length];
        for (int i = 0; i < groups.length; i++)
        {
            groupNames[i] = groups[i].getDisplayName();
        }
        TextLabel typeLabel = null;
        ChoiceGroup typeChoice = null;
        TextLabel groupLabel = null;
        ChoiceGroup groupChoice = null;
        CheckBoxItem copyItem = null;
        Contact contact = ContactTree.getInstance().getSelectedContact();
        // The full form appears only when the contact's buddyType is not 2 and at least one group
        // exists; otherwise a single checked checkbox is shown.
        if (contact.buddyType != 2 && groups.length != 0)
        {
            Contact currentGroup = ContactTree.getInstance().getGroupContact();
            // When the tree's current group has kind -2, the type choice has two entries instead
            // of three, leaving out the middle one.
            typeChoice = currentGroup != null && currentGroup.kind == -2
                    ? new ChoiceGroup(new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YDDZ"),
                    PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CZZSS")}, 0)
                    : new ChoiceGroup(new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YDDZ"),
                    PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FZDZ"),
                    PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CZZSS")}, 0);
            typeChoice.listener = moveWindow;
            typeLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CZLX"), 0);
            typeLabel.alignment = 1;
            typeLabel.focusable = true;
            typeLabel.width = moveWindow.contentPanel.width;
            typeLabel.singleLine = false;
            groupChoice = new ChoiceGroup(groupNames, 0);
            groupChoice.width = moveWindow.contentPanel.width;
            groupLabel = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YHZ"), 0);
            groupLabel.alignment = 1;
            groupLabel.focusable = true;
            groupLabel.width = moveWindow.contentPanel.width;
            groupLabel.singleLine = false;
        }
        else
        {
            copyItem = new CheckBoxItem(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CZZSS"), false, 1);
            copyItem.focusable = true;
            copyItem.width = moveWindow.contentPanel.width;
            copyItem.alignment = 1;
            copyItem.setChecked(true);
            if (contact.buddyType == 2)
            {
                hint = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_GRP_CHAT_FRIEND");
            }
            // Assigned after the buddyType hint, so when both conditions hold this message is the
            // one shown.
            if (groups.length == 0)
            {
                hint = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_GRP_0");
            }
        }
        if (typeLabel != null)
        {
            moveWindow.contentPanel.addChild(typeLabel, false);
            moveWindow.contentPanel.addChild(typeChoice, false);
            moveWindow.contentPanel.addChild(groupLabel, false);
            moveWindow.contentPanel.addChild(groupChoice, false);
            // Child 1 is the type choice in the full form; the lone checkbox is child 0 otherwise.
            moveWindow.contentPanel.select(1, false);
        }
        else
        {
            moveWindow.contentPanel.addChild(copyItem, false);
            moveWindow.contentPanel.select(0, false);
        }
        if (hint != null && hint.length() > 0)
        {
            TextLabel hintLabel = new TextLabel(null, hint, 1201);
            hintLabel.focusable = true;
            hintLabel.alignment = 1;
            hintLabel.width = moveWindow.contentPanel.width;
            hintLabel.focusable = false;
            hintLabel.singleLine = false;
            moveWindow.contentPanel.addChild(hintLabel, false);
        }
        moveWindow.contentPanel.layoutVertically();
        return moveWindow;
    }

    /**
     * Events 0 and 1 do nothing, 2 refreshes or builds the contact tree in tab 1 of the main
     * window, 4 finishes login and moves on, and other codes are ignored.
     */
    public final void handleEvent(byte event)
    {
        switch (event)
        {
            case 0:
                return;
            case 1:
                return;
            case 2:
                // Build or refresh the buddy tree in the main window
                try
                {
                    MainTabScreen mainWindow = MainTabScreen.getInstance();
                    // Nothing happens if the tab screen has not been created yet.
                    if (mainWindow == null)
                    {
                        return;
                    }
                    TabContainer tab = mainWindow.tabs[1];
                    Log.log("开始更新好友树", this, (byte) 3);
                    // An existing tree is laid out again and repainted only when tab 1 is showing.
                    // Otherwise the old child is removed and a new tree is inset one pixel left
                    // and right and two pixels top and bottom: a 176 x 150 tab gives a 174 x 146
                    // tree at (1, 2).
                    if (tab.children[0] instanceof ContactTree)
                    {
                        ContactTree tree = (ContactTree) tab.children[0];
                        tree.layout(-1, 0);
                        if (mainWindow.currentTab == 1)
                        {
                            mainWindow.notifyChanged();
                        }
                    }
                    else
                    {
                        if (tab.children[0] != null)
                        {
                            tab.removeChild(tab.children[0], false);
                        }
                        ContactTree tree = ContactTree.init(mainWindow);
                        tree.setBounds(1, 2, tab.width - 2, tab.height - 4);
                        tree.layout(-1, 0);
                        // The second argument is true only when tab 1 is the current tab.
                        tab.addChild(tree, mainWindow.currentTab == 1);
                        tab.select(0, false);
                    }
                    Log.log("好友树初始化完成。", this, (byte) 3);
                    return;
                }
                catch (Exception e)
                {
                    // A failure to build the tree shows an alert, waits 100 ms and ends the
                    // MIDlet.
                    Log.log("初始化好友树失败：" + e.toString(), this, (byte) 1);
                    showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CSHHYSSB"), (byte) 1);
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (Throwable t) {}
                    midlet.notifyDestroyed();
                    break;
                }
            case 4:
            {
                // Login finished
                verifyWindow.running = false;
                verifyWindow = null;
                LoginVerifyWindow.retryLimit = 3;
                PrinofenMIDlet.loginCompleted = true;
                ClientConfig.getInstance();
                // A nickname that isKeyword accepts leads to the my-info screen (state 21);
                // otherwise the main window (state 11) is shown.
                if (ClientConfig.isKeyword(ClientConfig.getInstance().personalInfo.nickname))
                {
                    state = 21;
                    getInstance().showScreen();
                    return;
                }
                state = 11;
                getInstance().showScreen();
                return;
            }
            default:
                break;
        }
    }

    /**
     * No title and timeout -1, which the four-argument form turns into a modal alert.
     */
    public static void showAlert(String message, byte type)
    {
        showAlert(null, message, type);
    }

    public static void showAlert(String message, byte type, int timeout)
    {
        showAlert(null, message, type, timeout);
    }

    public static void showAlert(String title, String message, byte type)
    {
        showAlert(title, message, type, -1);
    }

    /**
     * Type 0 makes an error alert, 2 a warning, and any other value, including the 1 passed
     * throughout this class, an info alert.
     */
    private static void showAlert(String title, String message, byte type, int timeout)
    {
        Alert alert;
        switch (type)
        {
            case 0:
                alert = new Alert(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CUOWU"), message, null, AlertType.ERROR);
                break;
            case 2:
                alert = new Alert(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_JINGGAO"), message, null, AlertType.WARNING);
                break;
            default:
                alert = new Alert(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_TISHI"), message, null, AlertType.INFO);
                break;
        }
        if (title != null)
        {
            alert.setTitle(title);
        }
        // A negative timeout keeps the alert until dismissed
        if (timeout < 0)
        {
            // -2 is the value of Alert.FOREVER.
            alert.setTimeout(-2);
        }
        else
        {
            alert.setTimeout(timeout);
        }
        // setCurrent with the canvas as second argument shows the alert and returns to MainCanvas
        // when it is dismissed or times out.
        Display.getDisplay(midlet).setCurrent(alert, MainCanvas.instance);
        MainCanvas.instance.repaint();
    }

    /**
     * Same alert types as showAlert, but timeout goes to setTimeout unchanged, so a value that is
     * neither positive nor -2 makes setTimeout throw IllegalArgumentException.
     */
    public static void showTimedAlert(String message, byte type, int timeout)
    {
        Alert alert;
        switch (type)
        {
            case 0:
                alert = new Alert(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CUOWU"), message, null, AlertType.ERROR);
                break;
            case 2:
                alert = new Alert(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_JINGGAO"), message, null, AlertType.WARNING);
                break;
            default:
                alert = new Alert(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_TISHI"), message, null, AlertType.INFO);
                break;
        }
        alert.setTimeout(timeout);
        Display.getDisplay(midlet).setCurrent(alert, MainCanvas.instance);
        MainCanvas.instance.repaint();
    }

    /**
     * 隐身会话选择窗口
     */
    private static FilledRect createHideChatWindow()
    {
        MainScreen hideChatWindow = new MainScreen((byte) 59, (byte) 11,
                PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HIDECHAT"),
                new String[]{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                        PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_BACK")},
                new int[]{1, 0}, 1);
        hideChatWindow.attach(new TabContainer());
        hideChatWindow.layoutContent();
        hideChatWindow.listener = hideChatWindow;
        hideChatWindow.contentPanel.wrapAround = false;
        String text = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CHOOSE_OPEN_HIDECHAT");
        TextLabel textLabel = new TextLabel(null, text, 1200);
        textLabel.focusable = false;
        textLabel.alignment = 1;
        textLabel.width = hideChatWindow.contentPanel.width;
        textLabel.singleLine = false;
        hideChatWindow.contentPanel.addChild(textLabel, false);
        // A divider with a visible line separates the prompt from the conversation rows.
        SeparatorPanel divider = new SeparatorPanel();
        divider.showLine = true;
        hideChatWindow.contentPanel.addChild(divider, false);
        Vector conversations = ConversationPanel.getInstance().hiddenConversations;
        CheckBoxItem[] items = new CheckBoxItem[conversations.size()];
        for (int i = 0; i < items.length; i++)
        {
            ChatSession conversation = (ChatSession) conversations.elementAt(i);
            String title = conversation.getTitle();
            // One row per hidden conversation, with only the first row checked at the start; no
            // row is selected before layout.
            items[i] = new CheckBoxItem(title, i == 0, 0);
            items[i].width = hideChatWindow.contentPanel.width;
            items[i].alignment = 1;
            items[i].focusable = true;
            hideChatWindow.contentPanel.addChild(items[i], false);
        }
        hideChatWindow.contentPanel.layoutVertically();
        return hideChatWindow;
    }
}
