/*
 * Event processor that runs on its own Android HandlerThread. procEvent, called on the dispatching
 * thread, packs event, handle, err and resid into a Bundle and posts it to this thread's looper,
 * where doHandleMsg unpacks it and calls doEventProce for events inside a registered range.
 * Subclasses override doEventProce, which does nothing here. start must run before procEvent,
 * because the handler is created there.
 */
package com.ixnezo.wukit.kits.clibevent;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixnezo.wukit.kits.KitClibService;

import java.util.ArrayList;

public class BaseClibEventThread extends HandlerThread implements ClibEventApi
{
    protected String myName = null;
    protected Handler handler;
    private ArrayList<ClibEventRange> clibEventRanges= new ArrayList<>();

    public BaseClibEventThread(String name) {
        super(name);
        myName = name;
    }
    public BaseClibEventThread(String name, int priority )
    {
        super(name,priority);
        myName = name;
    }
    @Override
    public void addEventRange(int begin, int end)
    {
        ClibEventRange r = new ClibEventRange(begin, end);
        clibEventRanges.add(r);
    }


    @Override
    public boolean isSame(ClibEventApi another) {
        return myName.equals(another.getProcName());
    }

    @Override
    public String getProcName() {
        return myName;
    }

    @Override
    public boolean isCareEvent(int event) {
        for (ClibEventRange range : clibEventRanges)
        {
            if (range.isInRange(event))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook for subclasses; its return value becomes the Handler.Callback result, and false lets
     * Handler fall back to its own handleMessage.
     */
    public boolean doEventProce(int event, int handle, int err, long resid)
    {
       return false;
    }
    public boolean doHandleMsg(Message msg)
    {
        // EVENT_MSG_WHAT tags messages built by procEvent; other messages are left to the handler's
        // default path.
        if(msg.what == KitClibService.EVENT_MSG_WHAT) {
            Bundle b = msg.getData();
            int event = b.getInt(KitClibService.KEY_EVENT);
            int handle = b.getInt(KitClibService.KEY_HANDLE);
            int err = b.getInt(KitClibService.KEY_ERRNO);
            long resid = b.getLong(KitClibService.KEY_EVENT_ID);
            if (isCareEvent(event)) {
                return doEventProce(event, handle, err, resid);
            }
        }
        return false;
    }
    @Override
    public synchronized void start() {
        // super.start must come first: getLooper waits until the new thread has prepared its
        // looper, so the handler is bound to this thread rather than the caller's.
        super.start();
        handler = new Handler(getLooper(),new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
                return doHandleMsg(msg);
            }
        });
    }

    @Override
    public void procEvent(int event, int handle, int err, long resid) {
            // Before start the handler is null and the event is dropped without notice.
            if(handler != null){
                Message msg = handler.obtainMessage();
                msg.what = KitClibService.EVENT_MSG_WHAT;
                Bundle b = new Bundle();
                b.putInt(KitClibService.KEY_EVENT, event);
                b.putInt(KitClibService.KEY_HANDLE, handle);
                b.putInt(KitClibService.KEY_ERRNO, err);
                b.putLong(KitClibService.KEY_EVENT_ID, resid);
                msg.setData(b);
                handler.sendMessage(msg);
            }
    }

    @Override
    public boolean isIndpThread() {
        return true;
    }

    @Override
    public void quitEventProc() {
        // quit stops the looper, and messages still queued are discarded unprocessed.
        quit();
    }
}
