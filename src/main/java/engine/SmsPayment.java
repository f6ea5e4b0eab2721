/*
 * Sends a count of billing text messages on a background thread and keeps a paid balance in the
 * record store "smsbalance". send stores the target and count, sets busy and starts run; callers
 * poll isBusy, then read getResult. Each message that goes out adds one to balance and saves it at
 * once.
 */
package engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信计费：在自己的线程中发送计费短信
 */
public final class SmsPayment implements Runnable {
    /**
     * 已支付但还未用掉的短信条数，保存在记录 "smsbalance" 中
     */
    public static int balance = 0;
    private static volatile boolean busy = false;   // 是否正在发送
    private static int result = 0;  // 发送结果，0 表示全部发出
    private int count = 0;          // 要发送的条数
    private String address = null;  // 短信地址

    /**
     * 发送计费短信
     * @param count 条数
     * @param number 号码
     * @param port 端口，可为空
     */
    public void send(int count, String number, String port) {
        this.count = count;
        address = "sms://" + number;
        if (port != null && port.length() > 0) {
            address += ":" + port;
        }
        // busy is set before the thread starts, so isBusy is already true when send returns.
        busy = true;
        new Thread(this).start();
    }

    public void run() {
        result = 0;
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(address);
            for (int i = 1; i <= count; i++) {
                TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                // The text is position over total, e.g. "2/3" for the second of three.
                msg.setPayloadText(i + "/" + count);
                conn.send(msg);
                // 每发出一条立即记入余额
                setBalance(balance + 1);
            }
        } catch (Exception e) {
            // Messages sent before a failure stay counted: if the second of three fails, balance
            // is up by one and result is -1.
            result = -1;
        }
        try {
            conn.close();
        } catch (Exception e) {
        }
        busy = false;
    }

    /**
     * @return 是否正在发送
     */
    public static boolean isBusy() {
        return busy;
    }

    /**
     * @return 上次发送的结果，0 表示成功
     */
    public static int getResult() {
        return result;
    }

    /**
     * 设置并保存余额
     */
    public static void setBalance(int value) {
        balance = value;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            new DataOutputStream(byteStream).writeInt(value);
            byte[] data = byteStream.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("smsbalance", true);
            if (rs.getNumRecords() > 0) {
                // Record 1 holds the value as a 4-byte int from writeInt; it is replaced when
                // present, and added to a new store otherwise.
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * 读取保存的余额，没有时为 0
     */
    public static int readBalance() {
        // Returns the stored value without changing the balance field; a missing record or any
        // error gives 0.
        int value = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore("smsbalance", true);
            if (rs.getNumRecords() > 0) {
                value = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return value;
    }
}
