/*
 * Immutable event carrying a message's list position and the result, both set once in the
 * constructor.
 */
package com.weltenia.smarthome.eventbus;

/**
 * 消息详情里同意(1)或拒绝(0)了第position条消息
 */
public class MessageEvent {

    public final int position;
    public final int result;

    public MessageEvent(int position, int result) {
        this.position = position;
        this.result = result;
    }
}
