/*
 * Carries raw library events onto an Android Handler and turns them into SDK events. pumpMsg drops
 * any event id already among the last 100 it recorded, then posts the event as a Message with
 * event, handle and errno in a Bundle. The Handler callback asks each registered mapper in turn
 * for an SDK id and passes the first one found to SdkEventDispatcher. stop() nulls the handler,
 * after which pumped events are dropped.
 */
package com.ixnezo.wukit.kits.clibevent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.wukit.kits.KitClibService;

import java.util.ArrayList;
import java.util.LinkedList;

public class ClibEventPump {
    /**
     * Set to null by stop(); pumpMsg then returns at once.
     */
    private Handler handler;
    /**
     * Registration order sets priority: eventMap returns the first mapper's non-NOT_SUPPORT
     * answer.
     */
    private ArrayList<BaseEventMapper> mappers = new ArrayList<BaseEventMapper>();
    /**
     * Holds at most the 100 most recent distinct ids, oldest at the head.
     */
    private LinkedList<Long> eventHistory = new LinkedList<Long>();
    
    private static ClibEventPump _instance = null;
    private static final int MAX_HISTORY_STORED = 100;
    
    
    /**
     * Created lazily on the first call. The constructor is public, so other instances with their
     * own history and mappers can exist.
     */
    public static ClibEventPump getInstance() {
        if (_instance == null) {
            _instance = new ClibEventPump();
        }
        return _instance;
    }
    public ClibEventPump() {
        // The single-argument Handler constructor binds to the Looper of the constructing thread,
        // so the first getInstance call must come from a thread that has one, and messages are
        // handled on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only messages tagged EVENT_MSG_WHAT are this pump's; pumpMsg sets the same value.
                if (msg.what == KitClibService.EVENT_MSG_WHAT) {
                    Bundle b = msg.getData();
                    int clibEvent = b.getInt(KitClibService.KEY_EVENT);
                    int handle =  b.getInt(KitClibService.KEY_HANDLE);
                    int err_no = b.getInt(KitClibService.KEY_ERRNO);
                    
                    // NOT_SUPPORT means no mapper claimed the raw id, so the event is dropped
                    // silently.
                    int sdkEvent = eventMap(clibEvent, handle, err_no);
                    if (sdkEvent != BaseEventMapper.NOT_SUPPORT) {
                        // 分发吧...
                        SdkEventDispatcher.getInstance().dispatchEvent(sdkEvent, handle, err_no);
                    }
                }
                // Returning false lets the Handler fall through to its own handleMessage for every
                // message.
                return false;
            }
        });
    };
    
    public boolean findEventInHistory(long eventId) {
        for (Long hid: eventHistory) {
            if (hid.longValue() == eventId) {
                return true;
            }
        }       
        return false;
    }
    
    /**
     * The 101st distinct id pushes the list past the limit and evicts the oldest; an id already
     * present is not added again.
     */
    public void addToEventHistory(long eventId) {
        if (!findEventInHistory(eventId)) {
            eventHistory.add(eventId);
            if (eventHistory.size() > MAX_HISTORY_STORED) {
                eventHistory.removeFirst();
            }
        }
    }
    
    /**
     * Synchronized so the history check and add happen together: pumping eid 7 twice within the
     * last 100 ids posts a single message.
     */
    public synchronized void pumpMsg(int event, int objHandle, int errNo, long eventId) {
        // After stop() the event is not posted and not recorded in history.
        if (handler == null) return;

        if (!findEventInHistory(eventId)) {
            addToEventHistory(eventId);
            Message msg = handler.obtainMessage();
            msg.what = KitClibService.EVENT_MSG_WHAT;
            Bundle b = new Bundle();
            b.putInt(KitClibService.KEY_EVENT, event);
            b.putInt(KitClibService.KEY_HANDLE, objHandle);
            b.putInt(KitClibService.KEY_ERRNO, errNo);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Adding the same mapper twice means it is asked twice.
     */
    public void addEventMapper(BaseEventMapper mapper) {
        mappers.add(mapper);
    }
    public void removeEventMapper(BaseEventMapper mapper) {
        mappers.remove(mapper);
    }
    public void removeAll() {
        mappers.clear();
    }
    
    public void stop() {
        handler = null;
    }
    
    /**
     * Only the raw event id takes part in mapping; handle and errno are passed through untouched.
     * If CtrlEventMapper's range covers 1202, event 1202 maps to 401.
     */
    public int eventMap(int event, int handle, int errno) {
        // chance each mapper, until one can fit
        for (BaseEventMapper mapper : mappers) {
            int sdkEvent = mapper.mapEvent(event);
            if (sdkEvent != BaseEventMapper.NOT_SUPPORT) {
                return sdkEvent;
            }
        }
        return BaseEventMapper.NOT_SUPPORT;
    }
}
