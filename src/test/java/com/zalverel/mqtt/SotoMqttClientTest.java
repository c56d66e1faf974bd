package com.zalverel.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Needs the mosquitto broker on 127.0.0.1:1883 (.ci/run starts it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SotoMqttClientTest {

    @Test
    public void subscribesToOutstreamAndPublishesToInstream() throws Exception {
        System.setProperty("weltenia.mqtt", "tcp://127.0.0.1:1883");
        MqttClient device = new MqttClient("tcp://127.0.0.1:1883", "weltenia-test-device", new MemoryPersistence());
        device.connect();
        BlockingQueue<String> instream = new ArrayBlockingQueue<>(10);
        device.subscribe("transmit/instream/device/#", (topic, message) -> instream.add(topic + " " + message));

        SotoMqttClient client = new SotoMqttClient();
        client.start();
        // Waits at most 100 × 50 ms = 5 s for a log line under tag a that contains
        // connectComplete; if none comes, the loop just ends after 5 s without failing.
        for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("a").toString().contains("connectComplete"); i++) {
            Thread.sleep(50);
        }
        client.subscribeToTopic();

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        String expected = "Message: transmit/outstream/device/00-00-00-00-00-00-ED-8C : on";
        try {
            // QoS 0 messages sent before the subscription is in place are lost: send until one arrives
            for (int i = 0; i < 50 && !printed.toString().contains(expected); i++) {
                device.publish("transmit/outstream/device/00-00-00-00-00-00-ED-8C", "on".getBytes(), 0, false);
                Thread.sleep(100);
            }
        } finally {
            // Restored in finally so that a failing publish does not leave System.out pointing at
            // the buffer for later tests.
            System.setOut(stdout);
        }
        assertTrue(printed.toString(), printed.toString().contains(expected));

        client.publishTopic();
        // poll gives null after 5 s, so a missing message fails the assertion instead of blocking
        // the test.
        assertEquals("transmit/instream/device/00-00-00-00-00-00-ED-8C Hello World!", instream.poll(5, TimeUnit.SECONDS));
        device.disconnect();
        device.close();
    }
}
