/*
 * Reads the connection's input stream on its own thread and passes each chunk to the shared
 * SipParser from ClientConfig.contactCache, registering itself as that parser's receiver. The
 * static stopped flag halts every receiver, while the per-instance running flag only pauses
 * delivery. When the server closes the stream or reading fails, it builds an internal StatusCode
 * whose kind depends on the pending logout flags and reports it to the parser's listener. It then
 * closes the stream in the finally block.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.IOException;
import java.io.InputStream;

public final class SocketReceiver extends Thread
{
    public InputStream input;
    
    public SipParser handler;
    
    public static int bufferSize = 32;
    
    public byte[] buffer;
    
    public SocketReceiver(InputStream is)
    {
        // Size is taken from bufferSize at construction; changing bufferSize later affects only
        // new receivers.
        this.buffer = new byte[bufferSize];
        this.running = true;
        this.input = is;
        // Clears the shared stop flag so a receiver created after a previous stop can run.
        stopped = false;
        this.handler = ClientConfig.contactCache;
        // Requires contactCache to be set; this registration is what the finally block in run
        // checks to tell whether a newer receiver has replaced this one.
        handler.receiver = this;
        // The thread starts only after every field is set, so run never sees a half-built
        // receiver.
        this.start();
    }
    
    public static boolean stopped = false;
    
    public boolean running;
    
    public final void run()
    {
        try
        {
            Log
                    .log("====== 启动Receiver成功！！ ======" + stopped, this,
                            Log.WARN);
            for (;;)
            {
                if (stopped)
                {
                    break;
                }
                int bytesRead = 0;
                // Reads chunks of up to bufferSize bytes; only the bytesRead bytes actually read are
                // handed on.
                while (!stopped && (bytesRead = input.read(buffer)) != -1)
                {
                    // While paused, the chunk just read waits in the buffer, polling every 100 ms,
                    // and no further read happens.
                    while (!running)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException _e)
                        {
                        }
                    }
                    // The same array is refilled by every read, so the handler must use the bytes
                    // before it returns.
                    handler.onData(buffer, bytesRead);
                }
                // The read loop can also end through the stop flag; only end of stream without a
                // stop counts as the server closing the link.
                if (bytesRead == -1 && !stopped)
                {
                    Log.log("====== 服务器主动断开连接，连接关闭 ======", this,
                            Log.WARN);
                    StatusCode code;
                    // Each pending logout flag is cleared as it is used, so an expected logout is
                    // reported once and a later close falls through to the ordinary branch.
                    if (StatusCode.SIPC_LOGOUT_PENDING)
                    {
                        StatusCode.SIPC_LOGOUT_PENDING = false;
                        code = new StatusCode(StatusCode.SIPC_LOGOUT,
                                PrinofenMIDlet.instance.textResource
                                        .getString("SERVER_TEXT.INSIDE_STACK_LOGOUT"));
                    }
                    else if (StatusCode.IIC_LOGOUT_PENDING)
                    {
                        StatusCode.IIC_LOGOUT_PENDING = false;
                        code = new StatusCode(StatusCode.IIC_LOGOUT,
                                PrinofenMIDlet.instance.textResource
                                        .getString("SERVER_TEXT.INSIDE_IIC_LOGOUT"));
                    }
                    else
                    {
                        Log.log("C==-1导致SOCKET中断 ", this, Log.MOBILE_LOG);
                        code = new StatusCode(StatusCode.CONNECT_CLOSE,
                                PrinofenMIDlet.instance.textResource
                                        .getString("SERVER_TEXT.INSIDE_STACK_CONNECT_CLOSE"));
                    }
                    // Marked internal before passing it to the listener.
                    code.internal = true;
                    if (handler != null)
                    {
                        handler.listener.onResponse(code);
                    }
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception thrown while reading or handling data lands here. The pending logout
            // flags are consumed the same way as above, but an unexpected failure reports NO_GPRS
            // instead of CONNECT_CLOSE.
            Log.log("====== 这里强制关闭，catch一个Exception ======", this,
                    Log.WARN);
            Log.log(e.toString(), this, Log.WARN);
            StatusCode code;
            String message;
            if (StatusCode.SIPC_LOGOUT_PENDING)
            {
                StatusCode.SIPC_LOGOUT_PENDING = false;
                code = new StatusCode(StatusCode.SIPC_LOGOUT,
                        PrinofenMIDlet.instance.textResource
                                .getString("SERVER_TEXT.INSIDE_STACK_LOGOUT"));
                code.internal = true;
                message = "====== 这里强制关闭，catch一个Exception ======CONNECT_SIPC_LOGOUT";
            }
            else if (StatusCode.IIC_LOGOUT_PENDING)
            {
                StatusCode.IIC_LOGOUT_PENDING = false;
                code = new StatusCode(StatusCode.IIC_LOGOUT,
                        PrinofenMIDlet.instance.textResource
                                .getString("SERVER_TEXT.INSIDE_IIC_LOGOUT"));
                code.internal = true;
                message = "====== 这里强制关闭，catch一个Exception ======CONNECT_IIC_LOGOUT";
            }
            else
            {
                Log.log("抛SOCKET异常导致SOCKET中断 ", this, Log.MOBILE_LOG);
                code = new StatusCode(StatusCode.NO_GPRS,
                        PrinofenMIDlet.instance.textResource
                                .getString("SERVER_TEXT.INSIDE_STACK_NOGPS"));
                code.internal = true;
                message = "====== 这里强制关闭，catch一个Exception ======NOGPRS";
            }
            Log.log(message, this, Log.WARN);
            if (handler != null)
            {
                // A failing listener is only logged, so its exception does not escape run.
                try
                {
                    handler.listener.onResponse(code);
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                    Log.log("Exception " + e1.toString(), this, Log.WARN);
                }
            }
        }
        finally
        {
            // Stops all receivers before closing the stream, so no read loop keeps using the
            // closed input; a receiver that a reconnect has already replaced leaves the flag to
            // the new one.
            SipParser current = ClientConfig.contactCache;
            if (current == null || current.receiver == this)
            {
                requestStop();
            }
            closeInput();
        }
    }
    
    /**
     * Sets the flag shared by every receiver; a read already blocked is not interrupted, so the
     * loop notices only after read returns or fails.
     */
    public static void requestStop()
    {
        stopped = true;
    }
    
    public final synchronized void closeInput()
    {
        
        try
        {
            Log.log("====== start Receiver clean======", this, Log.WARN);
            // input is nulled after closing, so a second call does nothing; if close throws, input
            // stays set.
            if (input != null)
            {
                Log.log("====== start is.close() ======", this, Log.WARN);
                input.close();
                input = null;
                Log.log("====== Receiver is Closed ======", this, Log.WARN);
            }
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
}
