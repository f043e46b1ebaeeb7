/*
 * Singleton thread that owns the socket to the proxy and writes queued SIP messages in order.
 * Callers use send, which blocks while 10 or more messages are waiting, appends the message,
 * records outgoing requests other than methods "A" and "B" in the parser's pendingRequests, and
 * wakes the thread. run connects, then sleeps on the monitor and drains the queue. When a write
 * fails it closes the output and socket, reports a connection error unless stopped is set, and
 * exits, clearing instance. shutdown raises the static stopped flag, and cleanup drops the queue
 * and closes the socket, output and receiver input.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class MessageSender extends Thread {
   private static MessageSender instance;
   public SocketConnection socket;
   public InputStream input;
   public OutputStream output;
   public Vector queue = new Vector();
   public SocketReceiver rec;
   public static boolean stopped = false;
   public static String localAddress;
   public static int localPort;
   public SipParser handler;

   /**
    * The thread starts inside the constructor, so run and its connection attempt begin as soon as
    * getInstance creates the sender.
    */
   private MessageSender() {
      stopped = false;
      this.handler = ClientConfig.contactCache;
      this.start();
   }

   public static boolean isNotStarted() {
      return instance == null;
   }

   /**
    * A sender is created only when none exists and stopped is false. While stopped is set, this
    * returns null if no instance remains.
    */
   public static MessageSender getInstance() {
      if (instance == null && !stopped) {
         Log.log("<<<<<<<<<<<<<<< 开始创建 Sender >>>>>>>>>>>>>>>>>>>>", null, Log.WARN);
         instance = new MessageSender();
      }

      return instance;
   }

   public final synchronized void send(SipMessage msg) {
      // Waits on the monitor, which releases it, so the run loop can drain a full queue meanwhile.
      while(this.queue != null && this.queue.size() >= 10) {
         try {
            this.wait(1000L);
         } catch (Exception e) {
         }
      }

      this.queue.addElement(msg);
      CSeqHeader header = (CSeqHeader)msg.getHeader("Q");
      if (msg instanceof PendingMessage && !header.method.equals("A") && !header.method.equals("B")) {
         this.handler.pendingRequests.addElement(msg);
      }

      Log.log("====== in SEND() before notifyAll======", this, Log.MOBILE_LOG);
      // notifyAll wakes the run loop and any other caller waiting in send for room in the queue.
      this.notifyAll();
      Log.log("======in SEND() after notifyAll ======", this, Log.MOBILE_LOG);
   }

   private synchronized void connectSocket() {
      try {
         Log.log("====== 开始创建SOCKET连接 ======", this, Log.WARN);
         Log.log((new StringBuffer()).append("====== 服务器 Proxy IP Address: ").append(ClientConfig.proxyHost).append(" ======").toString(), this, Log.INFOR);
         Log.log((new StringBuffer()).append("====== 服务器 Proxy Port: ").append(ClientConfig.proxyPort).append(" ======").toString(), this, Log.INFOR);
         this.socket = (SocketConnection)Connector.open("socket://" + ClientConfig.proxyHost + ":" + ClientConfig.proxyPort);
         localAddress = this.socket.getLocalAddress();
         localPort = this.socket.getLocalPort();
         Log.log((new StringBuffer()).append("本地 IP Address: ").append(localAddress).toString(), this, Log.INFOR);
         Log.log((new StringBuffer()).append("本地端口号 port: ").append(localPort).toString(), this, Log.INFOR);
         Log.log("SocketConnection.openInputStream", this, Log.INFOR);
         this.input = this.socket.openInputStream();
         Log.log("SocketConnection.openOutputStream", this, Log.INFOR);
         this.output = this.socket.openOutputStream();
         this.rec = new SocketReceiver(this.input);
         Log.log("====== SOCKET 连接创建完毕 ======", this, Log.WARN);
      } catch (Exception e) {
         Log.log((new StringBuffer()).append("====== in socketConnect() SOCKET 连接创建失败 ======").append(e.toString()).toString(), this, Log.MOBILE_LOG);
      }

   }

   /**
    * The whole loop holds the monitor, so send can enter only while this thread is inside wait.
    */
   public final synchronized void run() {
      this.connectSocket();

      while(!stopped) {
         if (this.queue.isEmpty()) {
            try {
               this.wait();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         // If cleanup discarded the queue while this thread was waiting, the loop ends here.
         if (this.queue == null) {
            break;
         }

         try {
            while(!this.queue.isEmpty()) {
               SipMessage message = (SipMessage)this.queue.firstElement();
               this.output.write(StringUtil.toBytes(message.toString()));
               this.output.flush();
               Log.log(message instanceof PendingMessage ? "-------- Client Send Request Message --------" : (message instanceof StatusCode ? "-------- Client Send Response Message --------" : "-------- Client Send Message --------"), this, Log.INFOR);
               Log.log(message.toString(), this, Log.INFOR);
               // Each message is removed only after it has been written, so the queue keeps its order.
               this.queue.removeElement(message);
            }
         } catch (Exception e) {
            e.printStackTrace();
            Log.log("====== in send.run() SOCKET发送消息失败 ======  " + e.toString(), this, Log.MOBILE_LOG);

            try {
               if (this.output != null) {
                  this.output.close();
               }

               if (this.socket != null) {
                  this.socket.close();
               }
            } catch (IOException closeError) {
               closeError.printStackTrace();
               Log.log("====== sender close error ======" + closeError.getMessage(), this, Log.STAT);
            }

            Log.log("====== 断开连接, 重新连接 ======" + e.getMessage(), this, Log.STAT);
            // A write that fails because shutdown() already closed the connection is not a
            // connection error.
            if (this.handler != null && !stopped) {
               // Tells the listener about the connection error once.
               StatusCode error = new StatusCode(StatusCode.CONNECT_ERROR, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.INSIDE_STACK_CONNECT_ERROR"));
               error.internal = true;

               try {
                  this.handler.listener.onResponse(error);
               } catch (Exception notifyError) {
                  notifyError.printStackTrace();
               }
            }
            // The closed socket is not written again: the loop ends, and the next getInstance()
            // opens a new connection.
            break;
         }
      }

      // Clearing instance lets the next getInstance build a new sender with a new connection.
      instance = null;
   }

   /**
    * The static flag ends the run loop at its next check and blocks getInstance from creating a
    * new sender. The receiver is asked to stop only if one was created.
    */
   public final void shutdown() {
      stopped = true;
      if (this.rec != null) {
         SocketReceiver.requestStop();
      }

      Log.log("!!!!!!!!!!!!!!!!!! rec stop !!!!!!!!!!!!!!!!!!!!!", this, Log.INFOR);
   }

   /**
    * Resets HeartbeatThread.callId to 0, empties and discards the queue, then closes the socket,
    * output and receiver input, clearing each field.
    */
   public final void cleanup() {
      HeartbeatThread.callId = 0L;

      try {
         if (this.queue != null) {
            this.queue.removeAllElements();
            this.queue = null;
         }

         Log.log("== start sender Clean ======", this, Log.WARN);
         if (this.socket != null) {
            this.socket.close();
            this.socket = null;
            Log.log("====== sc Closed ======", this, Log.WARN);
         }

         if (this.output != null) {
            this.output.close();
            this.output = null;
            Log.log("====== os Closed ======", this, Log.WARN);
         }

         if (this.rec != null) {
            this.rec.closeInput();
         }
         Log.log("!!!!!!!!!!!!!!!!!! Rec Clean !!!!!!!!!!!!!!!!!!!!!", this, Log.INFOR);
         this.rec = null;
         instance = null;
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
