/*
 * An LCDUI Form kept as a static singleton that collects log lines while debugEnabled is set. Its
 * commands clear the log by building a fresh instance, toggle logging or
 * MainCanvas.instance.showMemory, or go back to the stored previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class DebugForm extends Form implements CommandListener {
    public Displayable previous = null;
    public Display display = null;
    public static boolean debugEnabled = false;
    public static DebugForm instance = new DebugForm();
    
    public DebugForm() {
        super("debugger");
        this.addCommand(new Command("清RMS", Command.ITEM, 2));
        this.addCommand(new Command("清除", Command.OK, 0));
        // The label is fixed from debugEnabled when the form is built.
        this.addCommand(new Command(debugEnabled ? "不记录" : "记录", Command.ITEM, 2));
        this.addCommand(new Command("看内存", Command.ITEM, 2));
        this.addCommand(new Command("返回", Command.BACK, 1));
        this.setCommandListener(this);
    }
    
    private static void log(String message) {
        if(instance != null) {
            // Index 0 puts each new message above the older ones.
            instance.insert(0, new StringItem(message, null));
        }
    }
    
    public static void debugLog(String message) {
        if(debugEnabled) {
            log(message);
        }
    }
    
    private static void show(Display disp, Displayable prev) {
        instance.display = disp;
        instance.previous = prev;
        disp.setCurrent(instance);
    }
    
    public final void commandAction(Command cmd, Displayable disp) {
        if(cmd.getCommandType() == Command.OK) {
            instance.deleteAll();
            // The old instance's display and previous pass to the new one through show, so Back
            // still returns to the same screen.
            instance = new DebugForm();
            show(this.display, this.previous);
            return;
        }
        if(cmd.getCommandType() == Command.ITEM) {
            if(cmd.getLabel().equals("清RMS")) {
                return;
            }
            if(cmd.getLabel().equals("看内存")) {
                MainCanvas.instance.showMemory = !MainCanvas.instance.showMemory;
                return;
            }
            // Any other ITEM label, the logging toggle, flips debugEnabled.
            debugEnabled = !debugEnabled;
            return;
        }
        // BACK, or any other command type, returns to previous.
        this.display.setCurrent(this.previous);
    }
}
