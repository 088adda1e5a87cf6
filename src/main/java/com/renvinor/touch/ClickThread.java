/*
 * Turns pointer events into delayed gesture callbacks on its own thread. The public pointer
 * methods, called from another thread, set volatile flags, counters and the deadlines that run
 * polls. State 1 follows a first touch, 2 its release, 3 a second touch. When loopEnd is set, by a
 * passed deadline or by a pointer event, run calls the state's expire method, which reports to the
 * TouchListener and clears active so the thread waits until the next reset.
 */
package com.renvinor.touch;

import com.renvinor.geometry.MapSettings;

public class ClickThread extends Thread {
    private TouchListener listener;
    /**
     * 1 = first pointer down, 2 = first pointer released, 3 = second pointer down; set by reset,
     * releasePointer and addSecondPointer.
     */
    private int state;
    private long clickDeadline;
    private long holdDeadline;
    private long pinchDeadline;
    private long maxPinchTime;
    private int fingers;
    private float x, y;
    private float sx, sy;
    /**
     * Summed |dx| + |dy| of every move since reset.
     */
    private float slack;
    private float scale;
    /**
     * loopEnd stops the polling loop, armed picks which callback the expire method makes, active
     * tells run there is a gesture to follow.
     */
    private volatile boolean loopEnd, active, armed;
    private MapSettings map;

    /**
     * The thread starts at once but, as active begins false, waits in run until the first reset.
     */
    public ClickThread(TouchListener listener, MapSettings map) {
        super("ClickThread");
        this.listener = listener;
        this.map = map;
        setPriority(7);
        start();
    }

    private void checkClickDeadline(long now) {
        if (now >= clickDeadline) {
            loopEnd = true;
        }
    }
    /**
     * With zoom off the deadlines are already past at reset, so a touch gives onClick and onPress
     * at once; otherwise armed (set by moving far enough) gives onClick and a passed deadline
     * without movement gives onHold.
     */
    private void expireClickDeadline(TouchListener listener) {
        if (! map.isZoomEnabled()) {
            listener.onClick(x, y);
            listener.onPress(x, y);
            active = false;
        } else if (armed) {
            listener.onClick(x, y);
            active = false;
        } else {
            listener.onHold(x, y);
            active = false;
        }
    }
    
    private void checkHoldDeadline(long now) {
        if (now >= holdDeadline) {
            armed = true;
            loopEnd = true;
        }
    }
    /**
     * armed means the hold deadline passed while no new pointer came; a new pointer before it ends
     * the wait unarmed and gives onRelease.
     */
    private void expireHoldDeadline(TouchListener listener) {
        if (armed) {
            listener.onPress(x, y);
            active = false;
        } else {
            listener.onRelease(x, y);
            active = false;
        }
    }
    
    private void checkPinchDeadline(long now) {
        if (now >= pinchDeadline) {
            armed = true;
            loopEnd = true;
        }
    }
    /**
     * Unarmed here means every finger lifted before the pinch deadline, which ends in onCancel.
     */
    private void expirePinchDeadline(TouchListener listener) {
        if (armed) {
            if (fingers == 1) {
                listener.onClick(x, y);
            } else if (fingers >= 2) {
                listener.onPinch(x, y, sx, sy);
            }
            active = false;
        } else {
            listener.onCancel();
            active = false;
        }
    }
    
    public void reset() {
        // Each deadline is counted from reset: reset at t=1000 ms gives click and hold deadlines
        // at 1400 and a pinch deadline at 1100, so a release at 1300 leaves 100 ms of hold.
        clickDeadline = System.currentTimeMillis() + (map.isZoomEnabled() ? 400 : -1);
        holdDeadline = System.currentTimeMillis() + (map.isZoomEnabled() ? 400 : -1);
        pinchDeadline = System.currentTimeMillis() + (map.isZoomEnabled() ? 100 : -1);
        maxPinchTime = pinchDeadline + (map.isZoomEnabled() ? 300 : -1);
        state = 1;
        fingers = 0;
        slack = 0;
        scale = 0;
        loopEnd = false;
        armed = false;
        active = true;
        // Wakes run if it waits for activation.
        synchronized (this) { notify(); }
    }

    public void addPointer(float x, float y) {
        fingers++;
        this.x = x;
        this.y = y;
        if (state == 2) loopEnd = true;
    }

    public void movePointer(float x, float y) {
        // After loopEnd the position is frozen, so the expire callback reports where the gesture
        // ended.
        if (loopEnd) return;
        // Moves of (5,4) then (2,1) give slack 9 + 3 = 12, which ends state 1 armed.
        slack += Math.abs(x - this.x);
        slack += Math.abs(y - this.y);
        this.x = x;
        this.y = y;
        if (state == 1 && slack >= 12.0f) {
            loopEnd = true;
            armed = true;
            return;
        }
        if (state == 3 && slack >= 15.0f && fingers == 2) {
            loopEnd = true;
            armed = true;
            return;
        }
    }

    public boolean isActive() {
        return active;
    }
    
    public void releasePointer() {
        fingers--;
        if (state == 1) {
            state = 2;
            return;
        }
        if (state == 3) {
            if (fingers == 0) {
                loopEnd = true;
                return;
            }
            // With one finger left, the second pointer's down position becomes the reported one.
            if (fingers == 1) {                 
                x = sx;
                y = sy;
            }
        }
    }
    
    public void addSecondPointer(float x, float y) {
        fingers++;
        if (loopEnd) return;
        sx = x;
        sy = y;
        state = 3;
        // A second touch after the pinch deadline ends state 3 armed without waiting.
        if (System.currentTimeMillis() > pinchDeadline) {
            loopEnd = true;
            armed = true;
        }
    }

    public void releaseSecondPointer() {
        fingers--;
    }
    
    public void detachListener() {
        synchronized (this) {
            this.listener = null;
            notify();
        }
    }
    
    /**
     * On interrupt it returns without clearing listener and map.
     */
    public void awaitTermination() {
        try {
            join();
        } catch (InterruptedException ie) {
            return;
        }
        this.listener = null;
        this.map = null;
    }
    
    @Override
    public void run() {
        while (true) {
            if (! active) {
                synchronized (this) {
                    // active is read again under the lock, so a reset() since the check above is
                    // not waited past.
                    if (listener == null) {
                        return;
                    } else if (! active) try {
                        wait(); // disabled -- wait for activation or exit
                    } catch (InterruptedException ie) {
                      ie.printStackTrace();
                    }
                    if (listener == null) return;
                }
            }
            // Busy-polls with yield until a deadline or pointer event sets loopEnd.
            while (! loopEnd) {
                long now = System.currentTimeMillis();
                switch (state) {
                case 1:
                    checkClickDeadline(now);
                    break;
                case 2:
                    checkHoldDeadline(now);
                    break;
                case 3:
                    checkPinchDeadline(now);
                    break;
                }
                Thread.yield();
            }
            TouchListener listener;
            synchronized (this) {
                listener = this.listener;
                if (listener == null) return; // disabled with undelivered timeout -- discard
            }
            switch (state) {
            case 1:
                expireClickDeadline(listener);
                break;
            case 2:
                expireHoldDeadline(listener);
                break;
            case 3:
                expirePinchDeadline(listener);
                break;
            }
        } // end while
    }
}
