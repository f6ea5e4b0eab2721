/*
 * 替身：运营商计费短信网关，不是真的计费。
 * MicroEmulator 用这个类打开 sms:// 连接。它拒绝每一条短信（IOException：未支付），
 * 只有测试自己的调用把 accept 设为 true 时才接受，并记下接受的短信。
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    public static boolean accept = false;   // 是否接受短信，只有测试设置
    public static Vector sent = new Vector();   // 接受的短信（TextMessage）
    private String address = null;  // 连接地址

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection conn = new Connection();
        conn.address = name;
        return conn;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        Text msg = new Text();
        msg.setAddress(address);
        return msg;
    }

    public int numberOfSegments(Message msg) {
        // 每段 70 个字
        String text = ((TextMessage) msg).getPayloadText();
        return text == null ? 1 : Math.max(1, (text.length() + 69) / 70);
    }

    public Message receive() throws IOException {
        throw new IOException("不能接收短信");
    }

    /**
     * Unlike a real MessageConnection, send transmits nothing: it throws IOException unless accept
     * is true, and otherwise only stores the message in sent.
     */
    public void send(Message msg) throws IOException {
        if (!accept) {
            throw new IOException("未支付");
        }
        sent.addElement(msg);
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("不能接收短信");
    }

    public void close() {
    }

    /**
     * 文字短信
     */
    static class Text implements TextMessage {
        private String address = null;
        private String text = null;
        private Date timestamp = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
