/*
 * Serves as the MIDlet entry point. The constructor stores the single instance in a static field
 * and loads the text resource chosen from the device locale. It then starts the main canvas and
 * asks the view manager to show the first screen. Because the lifecycle callbacks are empty, all
 * startup happens at construction and shutdown goes through quit.
 */
package com.prinofen.ui;

import javax.microedition.midlet.MIDlet;

import unnamed.IniResourceLoader;
import unnamed.Log;
import unnamed.MainCanvas;
import unnamed.StringUtil;
import unnamed.ViewManager;

/** 应用程序入口类。 */
public class PrinofenMIDlet extends MIDlet {


    public static boolean debugMode = false;
    public static boolean paused = false;
    public static boolean loginCompleted = false;

    /** 构建号 */
    public static String buildNumber = "1";
    /** 版本号 */
    public static String version = "2.0.0";
    /** 平台 */
    public static final String platformName = "JE2.0-SE-"+StringUtil.replace("C902C", "-", "dash");
    /**
     * Set by the constructor and cleared by quit, which dereferences it, so quit can run only once
     * per construction.
     */
    public static PrinofenMIDlet instance = null;


    public IniResourceLoader textResource;


    /**
     * The constructor shows the first screen; vm.showScreen() returns once that screen is up (the
     * login goes on in the verify window's thread), so startApp stays empty.
     */
    public PrinofenMIDlet() {
        instance = this;
        
        try {
            String encoding = System.getProperty("microedition.encoding");
            Log.log("encoding = " + encoding, this, (byte) 4);

			String locale = System.getProperty("microedition.locale");
			String lang = locale.toLowerCase();
			if (lang.indexOf("cn") != -1) {
				textResource = new IniResourceLoader(instance, "/text_cn.s");
			} else {
				textResource = new IniResourceLoader(instance, "/text_cn.s");
			}
		} catch (Exception e) {

		}

		MainCanvas.start(this);
		ViewManager vm = ViewManager.getInstance();
		ViewManager.midlet = this;
		vm.showScreen();

        Log.log("startApp QUIT!!!", this, (byte) 4);
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }


    /** 退出 */
    public static void quit() {
        // destroyApp runs before notifyDestroyed, so the MIDlet does its own cleanup before
        // telling the platform it has finished.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }


}
