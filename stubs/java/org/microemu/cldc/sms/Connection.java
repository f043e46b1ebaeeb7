// Stand-in for the phone's own SMS (WMA "sms://" connections in MicroEmulator, whose own
// implementation sends nothing): records each text message that would be sent, as
// "<number>: <text>", in Connection.sent. Used when this class comes before the
// microemu-jsr-120 jar on the classpath (the tests; see the README).
package org.microemu.cldc.sms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    /** What the phone would have sent, oldest first. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private String address;

    public javax.microedition.io.Connection open(String name) {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, final String to) {
        return new TextMessage() {
            private String text;
            private String addr = to;

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String t) {
                text = t;
            }

            public String getAddress() {
                return addr;
            }

            public void setAddress(String a) {
                addr = a;
            }

            public Date getTimestamp() {
                return null;
            }
        };
    }

    /**
     * This stub always gives 1, whatever the length. Under the WMA contract, the count is the
     * segments a long text needs, or 0 if it cannot be sent.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() {
        throw new UnsupportedOperationException("the stand-in only sends");
    }

    public void send(Message message) {
        String number = message.getAddress().substring(message.getAddress().indexOf("//") + 2);
        sent.add(number + ": " + ((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
