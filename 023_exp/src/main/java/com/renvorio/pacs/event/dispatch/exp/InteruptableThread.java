package com.renvorio.pacs.event.dispatch.exp;

/** 
 * Base class for threads which can be stopped by tracking the
 * state of a boolean flag, i.e. actively polling it. */
public class InteruptableThread extends Thread {
    /**
     * Volatile so that kill() from another thread is seen by the loop. The thread stops only when
     * it next checks the flag, not while it is blocked.
     */
    protected volatile boolean running = true;
    
    protected boolean isRunning() {
        return running;
    }
    
    public void kill() {
        running = false;
    }
}
