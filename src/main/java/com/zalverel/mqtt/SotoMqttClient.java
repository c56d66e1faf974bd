/*
 * Wraps one asynchronous Paho MQTT client with a fixed client id and fixed topics. The constructor
 * only builds the connect-result listener; start() creates the client, installs a callback that
 * only logs, and connects with automatic reconnect and a kept session. When the connection
 * succeeds, the listener enables an in-memory buffer for publishing while disconnected.
 * publishTopic and subscribeToTopic use the client that start() creates, so they must run after
 * it.
 */
package com.zalverel.mqtt;

import android.os.Bundle;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * SotoMqttClient 封装了 MQTT 连接、订阅与发布功能。
 */
//MQTTActionListener在 MQTT 客户端发生连接事件、订阅事件或发布事件时通知监听器，例如连接时onSuccess、onFailure方法被调用。
public class SotoMqttClient  {
    /**
     * The broker URI comes from the system property "weltenia.mqtt", with a fixed fallback.
     */
    private final String serverUri = System.getProperty("weltenia.mqtt", "tcp://192.168.10.31:1883");
    /**
     * Because setCleanSession(false) is used, the broker keeps this client's session under this id
     * between connections.
     */
    final String clientId = "1";
    final String subscriptionTopic = "transmit/outstream/device/00-00-00-00-00-00-ED-8C";
    final String publishTopic = "transmit/instream/device/00-00-00-00-00-00-ED-8C";
    /**
     * Not final, so the payload sent by publishTopic can be changed first.
     */
    String publishMessage = "Hello World!";
    private IMqttActionListener mMqttListener;
    private MqttClientPersistence  persistence  = null;
    private MqttAsyncClient myClient = null;
    public SotoMqttClient() {
        this.initMqttOptions();
    }
    /**
     * 创建连接结果监听器，连接成功后设置断线缓冲参数
     */
    protected void initMqttOptions() {
        final Bundle resultBundle = new Bundle();
        // The anonymous subclass overrides both methods, so the base class's log lines do not run
        // for connection results.
        mMqttListener = new MqttConnectionListener(resultBundle) {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                // Buffers up to 100 publishes while disconnected, in memory only. Because deleting
                // the oldest is off, once 100 are waiting new publishes are refused rather than
                // old ones dropped.
                DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                disconnectedBufferOptions.setBufferEnabled(true);
                disconnectedBufferOptions.setBufferSize(100);
                disconnectedBufferOptions.setPersistBuffer(false);
                disconnectedBufferOptions.setDeleteOldestMessages(false);
                // myClient is assigned in start() before connect is called, so it is set when this
                // callback runs.
                myClient.setBufferOpts(disconnectedBufferOptions);
            }
            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                Log.i("a", "onFailure");
            }
        };
    }


    public  void start() {
        // With automatic reconnect the client reconnects on its own after a lost connection, and
        // connectComplete reports such reconnects with reconnect set to true.
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Auto re connect
        //断线自动重连
        mqttConnectOptions.setAutomaticReconnect(true);
        //从服务器已经保存这个客户端的会话信息
        mqttConnectOptions.setCleanSession(false);

        try {
            // Each call to start() builds a new client and replaces the field.
            myClient = new MqttAsyncClient(serverUri, clientId, persistence);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // These handlers only log. Messages on the topic subscribed with its own listener in
        // subscribeToTopic go to that listener.
        myClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                Log.i("a", "Log.i(\"connectComplete\");");
            }
            @Override
            public void connectionLost(Throwable cause) {
                Log.i("a", "Log.i(\"connectionLost\");");
            }
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                Log.i("a", "Log.i(\"messageArrived\");");
            }
            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.i("a", "Log.i(\"deliveryComplete\");");
            }
        });
        try {
            // Returns at once; the outcome arrives later in mMqttListener, and no user context is
            // passed.
            myClient.connect(mqttConnectOptions,null,mMqttListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }


    }
    /**
     * The base listener only logs the result and keeps the bundle it is given.
     */
    private class MqttConnectionListener implements IMqttActionListener {

        private final Bundle resultBundle;

        private MqttConnectionListener(Bundle resultBundle) {

            this.resultBundle = resultBundle;

        }

        @Override

        public void onSuccess(IMqttToken asyncActionToken) {

            Log.i("b", "onSuccess");

        }

        @Override

        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

            Log.i("b", "onFailure");

        }

    }
    public void publishTopic() {
        try {
            MqttMessage message = new MqttMessage();
            message.setPayload(this.publishMessage.getBytes());
            // A new MqttMessage uses Paho's default QoS 1 and is not retained.
            myClient.publish(this.publishTopic, message);

        } catch (MqttException e) {
            System.err.println("Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }
    public void subscribeToTopic() throws MqttException {
        // Subscribes at QoS 0 with empty callbacks; the next call subscribes to the same topic
        // again, this time with a listener that prints each message.
        myClient.subscribe("transmit/outstream/device/00-00-00-00-00-00-ED-8C", 0, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {

            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

            }
        });
        myClient.subscribe("transmit/outstream/device/00-00-00-00-00-00-ED-8C", 0, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // message Arrived!
                System.out.println("Message: " + topic + " : " + new String(message.getPayload()));
            }
        });
    }


}
