/*
 * Decodes hex-encoded TCP packets from the server and routes each one to the waiting sender, a
 * device object, a broadcast or a system notification. handleTcpResponse checks the length, splits
 * packets that arrived joined together, and decrypts everything after the 8-byte header with the
 * packet's own token. It then dispatches on ack and command. Pending requests live in the
 * PacketManager pool, keyed by strings built from MAC, command and sometimes a sub-type, and every
 * outcome removes the entry and calls its DataSendDelegate. Push messages also fetch their text
 * over HTTP through a shared Volley queue.
 */
package com.weltenia.api.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.entity.MessagePuse;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.VerifyTools;
import com.weltenia.sdk_for_2026.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TCP服务器响应处理类
 * 处理服务器的应答包以及推送的消息
 */
public class TcpResponseHandler {
    /**
     * Path segment placed between the base URL and the numeric message id when fetching push
     * content.
     */
    public static String mURL = "/message/";
    /**
     * Written by postPushNotification and read by puseMessage only when the HTTP reply arrives, so
     * they hold whichever push was parsed most recently.
     */
    private static String sMsgType;
    private static String sMsgId;
    /**
     * Created lazily by getQueue and reused for every push fetch.
     */
    private static RequestQueue sQueue;

    /**
     * Synchronized so concurrent callers cannot each create a queue. It uses the application
     * context so the queue does not keep the caller's context alive.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    public static void handleTcpResponse(Context ctx, String hexPacket) throws ClassNotFoundException {
        // 52 hex characters is the 26-byte header, from the length field through scnt. Shorter
        // input would make the fixed substrings below throw.
        if (hexPacket.length() < 52) {
            Log4j.w("数据包长度不够26字节 = " + hexPacket);
            return;
        }
        String lenHigh = hexPacket.substring(0, 2);
        String lenLow = hexPacket.substring(2, 4);
        // The first two bytes give the packet length in bytes, big-endian. For example "00" and
        // "1A" give 0*256+26 = 26, which must equal half the hex string length.
        int length = (int) HexHelper.HexConverDec(lenHigh) * 256 + (int) HexHelper.HexConverDec(lenLow);

        if (length != (hexPacket.length() / 2)) {
            Log4j.w("可能有多包在一起的情况 = " + hexPacket);

            // A declared length at or above the real length means the packet is truncated, so it
            // is dropped. Only a declared length below the real length is treated as several
            // packets joined together.
            if (length >= (hexPacket.length() / 2)) {
                Log4j.w("数据包长度有问题 = " + hexPacket);
                return;
            }
            // Example: declared length 26 with 80 hex characters gives packet1 as the first 52
            // characters and packet2 as the remaining 28. Each is handled recursively, so packet2
            // is logged and dropped by the 52-character check.
            String packet1 = hexPacket.substring(0, length * 2);

            String packet2 = hexPacket.substring(length * 2);
            handleTcpResponse(ctx, packet1);
            handleTcpResponse(ctx, packet2);
            return;
        }

        // Plain header: length at 0-4, a 4-byte token at 4-12, expt at 12-16. Everything from
        // character 16 on is encrypted.
        String token = hexPacket.substring(4, 12);
        String expt = hexPacket.substring(12, 16);
        // Each incoming packet overwrites the global token, so later outgoing packets use the
        // token from the latest server packet.
        Constants.APP_TOKEN = token;
        String headerDni = hexPacket.substring(0, 16);
        String encryptDni = hexPacket.substring(16);
        byte[] encrptBytes = HexHelper.hexStringToBytes(encryptDni);
        byte[] tokenBytes = HexHelper.hexStringToBytes(token);
        // The ciphertext is decrypted with the token bytes taken from this same packet.
        byte[] decrptBytes = VerifyTools.tokensDecrypt(tokenBytes, encrptBytes);
        String decryptDni = HexHelper.bytesToHexString(decrptBytes);
        // The plain header is put back in front so all offsets below count from the start of the
        // packet. The data body begins at character 52.
        String totalData = headerDni + decryptDni;//所有解密后的数据域
        String totalack = totalData.substring(16, 18);
        String mac = totalData.substring(18, 30);
        String srvMac = totalData.substring(30, 42);
        String prot = totalData.substring(42, 44);
        String cmdType = totalData.substring(44, 46);
        String cmd = totalData.substring(46, 48);
        String ack = totalData.substring(48, 50);
        String scnt = totalData.substring(50, 52);
        // Records the server MAC from every packet for use by other parts of the SDK.
        Config.SERVER_MAC = srvMac;

        // Ack checks come before command checks, so a push or forward packet carrying the
        // token-invalid or offline ack takes the ack branch and is never handled as a push or
        // forward.
        Log4j.i("receive cmd=" + cmd + ", 解密后数据包为 = " + totalData);
        // token非法
        if (HexHelper.HexConverDec(ack) == Constants.Ack.AckTokenInvalid.getAck()) {
            Log4j.e("TOKEN无效, Application 重新初始化");
            // Only a new token is requested. The packet is not handled any further.
            SdkApplication.getInstance().regetToken();
        }
        //设备离线通知
        else if (HexHelper.HexConverDec(ack) == Constants.Ack.AckOffline.getAck()) {
            Log4j.e("设备离线, ACK = " + ack + ", mac = " + mac);
            Log4j.e("离线数据包为 " + totalData);
            // The empty cmdType means the lookup key is MAC plus the decimal command, with no
            // sub-type.
            notifySmartDeviceFail(totalData, mac, cmd, AbstractSmartDevice.DeviceStatus.OFFLINE, "");
        }
        // 推送消息处理
        else if (HexHelper.HexConverDec(cmd) == Constants.Command.CmdPush.getCmd()) {
            // With Config.PUSH off, push packets are neither shown nor acknowledged.
            if (Config.PUSH) {
                // The notification is fetched asynchronously, while the acknowledgement packet is
                // queued right away.
                postPushNotification(ctx, totalData);
                recPushMessage(ctx, totalData);
            }
        }

        //转发三代回来的数据
        else if (HexHelper.HexConverDec(cmd) == Constants.Command.CmdForward.getCmd()) {
            //解析数据的原始数据段
            String originalTotalPacket = totalData.substring(52);

            // In the forwarded inner packet, characters 0-2 are skipped. Two 6-byte MACs follow,
            // then one-byte fields from 26 to 36, and the data starts at 36.
            String originalMacFirst = originalTotalPacket.substring(2, 14);
            String originalMacSecond = originalTotalPacket.substring(14, 26);
            String originalPract = originalTotalPacket.substring(26, 28);
            String originalCMDType = originalTotalPacket.substring(28, 30);
            String originalCMD = originalTotalPacket.substring(30, 32);
            String originalACK = originalTotalPacket.substring(32, 34);
            String originalSCNT = originalTotalPacket.substring(34, 36);
            String originalTotalData = originalTotalPacket.substring(36);

            int originalCmd = (int) HexHelper.HexConverDec(originalCMD);
            int originalACKStatus = (int) HexHelper.HexConverDec(originalACK);
            int originalCMDTypeStatus = (int) HexHelper.HexConverDec(originalCMDType);
            // Forwarded replies are handled as if they came directly, with the inner command and
            // ack and the second inner MAC.
            handleResponse(ctx, originalTotalData, originalCmd, originalACKStatus, originalCMDTypeStatus, originalMacSecond);
        } else {
            // Strips the 26-byte header so handleResponse sees only the data body.
            totalData = totalData.substring(52);// 取数据域
            int command = (int) HexHelper.HexConverDec(cmd);
            int ackStatus = (int) HexHelper.HexConverDec(ack);
            int cmdTypeStatus = (int) HexHelper.HexConverDec(cmdType);
            handleResponse(ctx, totalData, command, ackStatus, cmdTypeStatus, mac);
        }
    }


    /**
     * Reads the message type and id from the push body and fetches the message over HTTP GET. A
     * reply with status 1 is turned into a system notification.
     */
    public static void postPushNotification(final Context context, final String resultString) {
        sMsgType = resultString.substring(52, 54);
        sMsgId = resultString.substring(54, 62);
        // The id is 4 bytes (8 hex characters) and is put into the URL as a decimal number.
        int lMsgId = (int) HexHelper.HexConverDec(sMsgId);
        // Example: id "0000000C" gives 12, so the URL is the base URL followed by "/message/12".
        // The base comes from the system property "weltenia.api" when it is set.
        String url = System.getProperty("weltenia.api", "https://api.smarthome.example/v2/") + mURL + lMsgId;

        // The token is read once, when the request is built, and sent in the "token" header.
        final String apiToken = SdkApplication.getInstance().getToken();
        RequestQueue queue = getQueue(context);
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    final int state = response.getInt("status");
                    // Status 0 is only logged and other values are ignored. Only status 1 carries
                    // a "data" object to parse.
                    if (state == 0) {
                        Log4j.e("推送失败");
                    } else if (state == 1) {
                        String mContent;
                        long createTime;
                        String title;
                        Gson gson = new Gson();
                        JSONObject data = response.getJSONObject("data");
                        // Gson maps the data JSON onto MessagePuse. The content, creation time and
                        // type name are then used for the notification.
                        MessagePuse messagePuse = gson.fromJson(data.toString(), MessagePuse.class);
                        mContent = messagePuse.getContent();
                        createTime = messagePuse.getCreateTime();
                        title = messagePuse.getMessageTypeName();
                        try {
                            puseMessage(context, mContent, createTime, title);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network and HTTP errors are silently ignored, so no notification appears.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new HashMap<String, String>();
                // The token captured before the request was queued is used even if it has been
                // renewed since.
                mHeaders.put("token", apiToken);
                return mHeaders;
            }
        };
        queue.add(objRequest);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void puseMessage(Context context, String mContent, long createTime, String title) throws ClassNotFoundException {
        // The target activity is loaded by name at runtime. If it is absent,
        // ClassNotFoundException is thrown and is only printed by the caller.
        Intent intent = new Intent(context, Class.forName("com.weltenia.smarthome.activity.MessageActivity"));
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putString("msgType", sMsgType);
        bundle.putString("msgId", sMsgId);
        intent.putExtra("push", bundle);

        // Request code 0 with no flags means a later push can reuse an existing PendingIntent
        // without updating its extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.system_message_notification)).setContentText(mContent).setWhen(createTime).setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentIntent(pi);
        Notification notify = mBuilder.build();
        // The fixed id 1 makes each new push notification replace the previous one.
        int mId = 1;
        notificationManager.notify(mId, notify);
    }

    /**
     * 应答推送信息
     */
    protected static void recPushMessage(Context ctx, String totalData) {
        // The push body after the 26-byte header is echoed back to the server as the
        // acknowledgement payload.
        String data = totalData.substring(52, totalData.length());
        Log4j.i("应答推送信息， 数据域 = " + data);

        byte[] dataPack = DataPacketFactory.createDataPacketPushFeedback(ctx, data);

        RetainPacket retainPacket = new RetainPacket();
        retainPacket.setCmd(Constants.Command.CmdPush.getCmd());
        retainPacket.setHexPacket(dataPack);
        retainPacket.setPackObserver(new DataSendDelegate() {
            @Override
            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus deviceStatus) {
                Log4j.i("APP收到推送消息， 应答失败");
            }

            @Override
            public void notifyTcpPacketSendSucceed(Object data) {
                Log4j.i("APP收到推送消息， 应答成功");
            }
        });
        // Stored under the fixed key "AnyWay" rather than a device MAC. Its observer only logs the
        // outcome.
        String dataMac = "AnyWay";
        PacketManager.putTcpPacket(dataMac, retainPacket);
    }

    /**
     * 转发三代数据&三代新控制
     * @param totalData 原始数据包
     * @param command   从服务器发下来的数据的Command
     * @param status    通知给观察者的状态
     */
    protected static void notifySmartDeviceFail(String totalData, String MAC, String command,
                                                AbstractSmartDevice.DeviceStatus status, String cmdType) {
        // A forwarded packet is resolved by the first inner MAC and inner command. Other packets
        // use the outer MAC and command as given.
        if (HexHelper.HexConverDec(command) == Constants.Command.CmdForward.getCmd()) {
            //解析数据的原始数据段
            String originalTotalPacket = totalData.substring(52);

            String originalMacFirst = originalTotalPacket.substring(2, 14);
            String originalMacSecond = originalTotalPacket.substring(14, 26);
            String originalPrac = originalTotalPacket.substring(26, 28);
            String originalCMDType = originalTotalPacket.substring(28, 30);
            String originalCMD = originalTotalPacket.substring(30, 32);
            String originalACK = originalTotalPacket.substring(32, 34);
            String originalSCNT = originalTotalPacket.substring(34, 36);
            setSmartDeviceStatus(originalMacFirst, originalCMD, status, cmdType);
        } else {
            setSmartDeviceStatus(MAC, command, status, cmdType);
        }
    }

    protected static void setSmartDeviceStatus(String mac, String command,
                                               AbstractSmartDevice.DeviceStatus status, String cmdType) {
        // Command is hex text turned into decimal. Example: mac "AABBCCDDEEFF", command "0A",
        // cmdType "01" gives key "AABBCCDDEEFF101".
        String dataKey = mac + HexHelper.HexConverDec(command) + cmdType;
        Map<String, RetainPacket> packetPool = PacketManager.getAllCachedPacket();
        Log4j.w("\n======= 收到离线消息, 离线设备 = " + dataKey + " ======= ");
        if (packetPool.containsKey(dataKey)) {
            RetainPacket retainPacket = packetPool.get(dataKey);
            // The entry is removed before the observer is called, so a callback that sends again
            // can store a new entry under the same key.
            removeItemSafely(packetPool, dataKey);
            if (retainPacket.getPackObserver() != null) {
                retainPacket.getPackObserver().notifyTcpPacketFailed(status);
            }
        }
    }

    /**
     * 处理TCP服务器应答包
     *
     * @param command     命令字
     * @param ack         服务器反馈
     * @param messageBody 返回来的数据域
     * @param MAC         设备的mac地址
     * @param cmdType     命令类型, 为1时不处理
     */
    private static void handleResponse(Context contxt, String messageBody,
                                       int command, int ack, int cmdType,final String MAC) {

        String dataMac;
        // Connection-level failures resolve the pending MAC+command entry as FAIL and stop
        // processing.
        if (ack == Constants.Ack.AckNoDevice.getAck() || ack == Constants.Ack.AckRejected.getAck()
                || ack == Constants.Ack.AckValideFail.getAck() || ack == Constants.Ack.AckConnFull.getAck()) {
            Log4j.e("连接失败, ACK = " + ack);
            dataMac = MAC+ command;
            Map<String, RetainPacket> packetPool = PacketManager.getAllCachedPacket();
            if (packetPool.containsKey(dataMac)) {
                RetainPacket retainPacket = packetPool.get(dataMac);
                removeItemSafely(packetPool, dataMac);
                if (retainPacket.getPackObserver() != null) {
                    retainPacket.getPackObserver().notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus.FAIL);
                }
            }
            return;
        } else if (cmdType == 1) {
            return;
        }
        else if( command == Constants.Command.CmdInit.getCmd() || command == Constants.Command.CmdReg.getCmd()
                || command == Constants.Command.CmdReToken.getCmd() || command == Constants.Command.CmdBeat.getCmd()
                || command == Constants.Command.CmdDataAddDeviceAp.getCmd() || Constants.Command.CmdGetDeviceCode.getCmd() == command){
            // Session commands such as init, register, token refresh and heartbeat are keyed by
            // the decimal command alone, with no MAC.
            dataMac = "" + command;
        }
        //设备控制和状态查询
        else if (command == Constants.Command.CmdDataRW.getCmd()){
            // At least 6 characters are needed for the 2-byte slave code and the 1-byte data type
            // below.
            if (messageBody.length() < 6) {
                Log4j.e("\n\n##############################");
                Log4j.e("错误的数据 = " + messageBody);
                Log4j.e("##############################\n\n");
                return;
            }
            String slaveCode = messageBody.substring(0, 4);
            String allTypeData = messageBody.substring(4, 6);
            // Read/write replies add the data type to the key, so queries of different types for
            // one device wait separately.
            dataMac = MAC + command + allTypeData;
            // Ack 0xFF carries device data. The device is found by MAC plus slave code, and its
            // data is updated and broadcast.
            if (ack == 0XFF) {
                SmartDevice smartDevice = DeviceManager.getSmartDevice(MAC + slaveCode);
                if (smartDevice == null){
                    Log4j.e("设备为null " + MAC + slaveCode);

                }else {
                    String dataType = messageBody.substring(4, 6);
                    // Types "03" and "04" return without updating, broadcasting or resolving the
                    // pending packet.
                    if(dataType.equals("03") || dataType.equals("04")){
                        return;
                    }else if(dataType.equals("01")){
                        smartDevice.setTypeOneData(messageBody);
                    }else if(dataType.equals("02")){
                        smartDevice.setTypeTwoData(messageBody);
                    }
                    // Types other than "01" and "02" still reach the feedback call and the
                    // broadcast, only without stored data.
                    smartDevice.pushDeviceDataFeedback(dataType,messageBody);
                    Intent intent = new Intent();
                    intent.setAction("smartdevice.data.change");
                    intent.putExtra("data",messageBody);
                    intent.putExtra("mac",MAC);
                    intent.putExtra("slaveCode",slaveCode);
                    intent.putExtra("secondCmd",allTypeData);
                    //发送广播
                    contxt.sendBroadcast(intent);
                }

            } else if (ack == Constants.Ack.AckOffline.getAck()) {
                Log4j.e("设备离线, ACK = " + ack + ", mac = " + MAC);
                // The command goes back to hex so notifySmartDeviceFail can parse it. Because it
                // is not the forward command, the key becomes MAC + decimal command + data type,
                // the same shape as dataMac above.
                notifySmartDeviceFail(messageBody, MAC, HexHelper.DecConvertHex(command), AbstractSmartDevice.DeviceStatus.OFFLINE,allTypeData);
            }
        }
        //其它控制
        else
            dataMac = MAC + command;
            // Only the assignment above belongs to the else. This lookup runs after every branch
            // that did not return, using whichever dataMac that branch built.
            Map<String, RetainPacket> packetPool = PacketManager.getAllCachedPacket();
            //设备控制反馈,或wifi控制反馈,添加或删除设备
            if (packetPool.containsKey(dataMac) && ack == 0) {
                // Ack 0 with a pending entry counts as success, and the observer receives the data
                // body.
                RetainPacket retainPacket = packetPool.get(dataMac);
                removeItemSafely(packetPool, dataMac);
                if (retainPacket.getPackObserver() != null) {
                    retainPacket.getPackObserver().notifyTcpPacketSendSucceed(messageBody);
                }
            } else if (command == Constants.Command.CmdDataRW.getCmd()) {

            } else if (command == Constants.Command.CmdDelete.getCmd()
                    && packetPool.containsKey(dataMac) && ack == 64) {
                // A delete reply with ack 64 resolves the pending delete as FAIL.
                RetainPacket retainPacket = packetPool.get(dataMac);
                removeItemSafely(packetPool, dataMac);
                if (retainPacket.getPackObserver() != null) {
                    retainPacket.getPackObserver().notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus.FAIL);
                }
            } else if (command == Constants.Command.CmdOfflinePush.getCmd()) {

            } else {
                // Reached by any command not matched above, including session commands whose ack
                // is not 0 or that have no pending entry.
                Log4j.w("UnSupportted Packet = " + command);
            }

    }

    /**
     * 通过迭代器从map中移除指定key的元素
     */
    protected static void removeItemSafely(Map<String,RetainPacket> map,String removeElem){
        // Removes only the first matching key, through the key-set iterator of the map it is
        // given, and stops scanning once it is found.
        java.util.Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()){
            String item = it.next().toString();
            if(item.equals(removeElem)){
                it.remove();
                return;
            }
        }
    }
}
