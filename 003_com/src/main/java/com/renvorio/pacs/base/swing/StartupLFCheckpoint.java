package com.renvorio.pacs.base.swing;

import java.util.concurrent.CountDownLatch;

/**
 * This class holds elements for synchronizing the LTA manager and the look and
 * feel of the LTA.
 */
public class StartupLFCheckpoint
{
    /**
     * The count is one, so the first setLFReady releases all waiters, later calls change nothing,
     * and the latch cannot be reset.
     */
    private static CountDownLatch barier;

    static
    {
        barier = new CountDownLatch(1);
    }

    /**
     * Wait until the LF is ready for use.
     */
    public static void waitForLF()
    {
        try
        {
            // Blocks with no timeout until setLFReady is called. On interrupt the method returns
            // early and the interrupt flag is not restored.
            barier.await();
        }
        catch ( InterruptedException e )
        {
            /* safely ignore */
        }
    }

    /**
     * Indicate, that the LF is ready for use.
     */
    public static void setLFReady()
    {
        barier.countDown();
    }
}
