package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * A singleton writer thread. It opens the proxy socket once and then drains the queue to it until
 * stopped.
 */
public final class MessageSender extends Thread {
   private static MessageSender instance;
   public SocketConnection socket;
   public InputStream input;
   public OutputStream output;
   public Vector queue = new Vector();
   public Receiver rec;
   public static boolean stopped = false;
   public static String localAddress;
   public static int localPort;
   public Dispatcher handler;

   private MessageSender() {
      stopped = false;
      this.handler = AppSettings.dispatcher;
      this.start();
   }

   public static boolean isNotStarted() {
      return instance == null;
   }

   public static MessageSender getInstance() {
      // After shutdown, no new sender is created and null is returned.
      if (instance == null && !stopped) {
         Logger.log("<<<<<<<<<<<<<<< 开始创建 Sender >>>>>>>>>>>>>>>>>>>>", (Object)null, (byte)3);
         instance = new MessageSender();
      }

      return instance;
   }

   public final synchronized void send(Message msg) {
      // Holds the monitor while sleeping, so the run loop cannot drain the queue in the meantime.
      // A full queue can therefore block here.
      while(this.queue != null && this.queue.size() >= 10) {
         try {
            Thread.sleep(1000L);
         } catch (Exception e) {
         }
      }

      this.queue.addElement(msg);
      Header header = (Header)msg.getHeader("Q");
      // Requests are tracked as pending unless their method is A or B.
      if (msg instanceof RequestMessage && !header.method.equals("A") && !header.method.equals("B")) {
         this.handler.pendingRequests.addElement(msg);
      }

      Logger.log("====== in SEND() before notifyAll======", this, (byte)-7);
      this.notifyAll();
      Logger.log("======in SEND() after notifyAll ======", this, (byte)-7);
   }

   private synchronized void connectSocket() {
      try {
         Logger.log("====== 开始创建SOCKET连接 ======", this, (byte)3);
         Logger.log((new StringBuffer()).append("====== 服务器 Proxy IP Address: ").append(AppSettings.proxyHost).append(" ======").toString(), this, (byte)4);
         Logger.log((new StringBuffer()).append("====== 服务器 Proxy Port: ").append(AppSettings.proxyPort).append(" ======").toString(), this, (byte)4);
         this.socket = (SocketConnection)Connector.open("socket://" + AppSettings.proxyHost + ":" + AppSettings.proxyPort);
         localAddress = this.socket.getLocalAddress();
         localPort = this.socket.getLocalPort();
         Logger.log((new StringBuffer()).append("本地 IP Address: ").append(localAddress).toString(), this, (byte)4);
         Logger.log((new StringBuffer()).append("本地端口号 port: ").append(localPort).toString(), this, (byte)4);
         Logger.log("SocketConnection.openInputStream", this, (byte)4);
         this.input = this.socket.openInputStream();
         Logger.log("SocketConnection.openOutputStream", this, (byte)4);
         this.output = this.socket.openOutputStream();
         this.rec = new Receiver(this.input);
         Logger.log("====== SOCKET 连接创建完毕 ======", this, (byte)3);
      } catch (Exception e) {
         Logger.log((new StringBuffer()).append("====== in socketConnect() SOCKET 连接创建失败 ======").append(e.toString()).toString(), this, (byte)-7);
      }

   }

   public final synchronized void run() {
      this.connectSocket();

      while(!stopped) {
         if (this.queue.isEmpty()) {
            try {
               // Without a notify while the queue is empty, the loop waits here. The null check
               // below handles a queue cleared by cleanup.
               this.wait();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         if (this.queue == null) {
            break;
         }

         try {
            Enumeration messages = this.queue.elements();

            while(messages.hasMoreElements()) {
               Message message = (Message)messages.nextElement();
               this.output.write(StringUtil.toBytes(message.toString()));
               this.output.flush();
               Logger.log(message instanceof RequestMessage ? "-------- Client Send Request Message --------" : (message instanceof AppState ? "-------- Client Send Response Message --------" : "-------- Client Send Message --------"), this, (byte)4);
               Logger.log(message.toString(), this, (byte)4);
               // Each message is removed only after it has been written. On failure, messages that
               // were not sent stay queued for the next pass.
               this.queue.removeElement(message);
            }
         } catch (Exception e) {
            e.printStackTrace();
            Logger.log("====== in send.run() SOCKET发送消息失败 ======  " + e.toString(), this, (byte)-7);

            try {
               if (this.output != null) {
                  this.output.close();
               }

               if (this.socket != null) {
                  this.socket.close();
               }
            } catch (IOException closeError) {
               closeError.printStackTrace();
               Logger.log("====== sender close error ======" + closeError.getMessage(), this, (byte)1);
            }

            Logger.log("====== 断开连接, 重新连接 ======" + e.getMessage(), this, (byte)1);
            if (this.handler != null) {
               // Tells the listener about the connection error. The socket is not reopened in this
               // loop.
               AppState error = new AppState(AppState.TYPE_IMAGE, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.INSIDE_STACK_CONNECT_ERROR"));
               error.isLocal = true;

               try {
                  this.handler.listener.onResponse(error);
               } catch (Exception notifyError) {
                  notifyError.printStackTrace();
               }
            }
         }
      }

      instance = null;
   }

   public final void shutdown() {
      stopped = true;
      if (this.rec != null) {
         Receiver.requestStop();
      }

      Logger.log("!!!!!!!!!!!!!!!!!! rec stop !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
   }

   public final void cleanup() {
      Statistics.lastSendTime = 0L;

      try {
         if (this.queue != null) {
            this.queue.removeAllElements();
            this.queue = null;
         }

         Logger.log("== start sender Clean ======", this, (byte)3);
         if (this.socket != null) {
            this.socket.close();
            this.socket = null;
            Logger.log("====== sc Closed ======", this, (byte)3);
         }

         if (this.output != null) {
            this.output.close();
            this.output = null;
            Logger.log("====== os Closed ======", this, (byte)3);
         }

         // If the socket was never opened, rec is null here.
         this.rec.closeInput();
         Logger.log("!!!!!!!!!!!!!!!!!! Rec Clean !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
         this.rec = null;
         instance = null;
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
