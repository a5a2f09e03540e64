/*
 * Process-wide event bus. Listeners register per positive integer event ID, and publish hands each
 * event to a new background thread. If anyone is registered for the ID, that thread posts an
 * EventMessage to a main-looper Handler, which calls each listener's onMessage on the main thread.
 * A listener added twice for one ID is kept once, and an ID whose last listener is removed loses
 * its map entry.
 */
package com.obsavel.videoeditor.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventCenter  {
    private static EventCenter instance;

    private final Object lock = new Object();

    private Map<Integer, List<EventListener>> listeners;
    
    private Handler handler;
    
    private EventCenter() {
		listeners = new HashMap<Integer, List<EventListener>>();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only what 0 is handled. Listeners are looked up at delivery time, so one added
				// after publish but before delivery also receives the event.
				switch (msg.what) {
				case 0:
					EventMessage m = (EventMessage) EventMessage.class.cast(msg.obj);
					int id = m.getId();
					if (listeners.containsKey(id)) {
						for (EventListener listener : listeners.get(id)) {
							listener.onMessage(m);
						}
					}
				}
			}
		};
	}

    public static EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    /**
     * The registration check runs on the new thread, so an event for an ID with no listeners at
     * that moment is dropped without a message being posted.
     */
    private void dispatchAsync(final int eventId, final Object payload) {
		new Thread() {
			public void run() {
				super.run();
				Logger.debug("myIMsgListener","publish  run");
				if (listeners.containsKey(eventId)) {
					Logger.debug("myIMsgListener","publish  run success");	
					Message msg = new Message();
					EventMessage m = new EventMessage(eventId, payload);
					msg.what = 0;
					msg.obj = m;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
    
    public boolean addListener(Integer eventId, EventListener listener) {
        // Non-positive IDs and null listeners return false; true is returned even when the
        // listener was already registered.
        if (eventId > 0 && listener != null) {
            synchronized (lock) {
                List<EventListener> eventListeners = null;
                if (listeners.containsKey(eventId)) {
                    eventListeners = listeners.get(eventId);
                    if (!eventListeners.contains(listener)) {
                        eventListeners.add(listener);
                        listeners.put(eventId, eventListeners);
                    }
                } else {
                    eventListeners = new ArrayList<>();
                    eventListeners.add(listener);
                    listeners.put(eventId, eventListeners);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Delivery is asynchronous: the call returns before any listener runs, and non-positive IDs
     * are ignored.
     */
    public boolean publish(int eventId, Object payload) {
        if (eventId > 0) {
            synchronized (lock) {
            	 Logger.debug("myIMsgListener","publish start");
                 dispatchAsync(eventId,payload);
            }
        }

        return false;
    }

    /**
     * Returns true whenever the ID had an entry, even if the listener was not in its list.
     */
    public boolean removeListener(int eventId, EventListener listener) {
        if (eventId > 0) {
            synchronized (lock) {
                if (this.listeners.containsKey(eventId)) {
                    List<EventListener> listeners = this.listeners.get(eventId);
                    listeners.remove(listener);

                    if (this.listeners.get(eventId).size() == 0) {
                        this.listeners.remove(eventId);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
