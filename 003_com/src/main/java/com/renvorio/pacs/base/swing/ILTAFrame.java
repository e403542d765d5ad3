package com.renvorio.pacs.base.swing;

import javax.swing.JFrame;

/**
 * Responsible to provide a specific frame for the LTA type.
 */
public interface ILTAFrame extends IComponentFactoryProvider
{

    /**
     * @return a LTA frame
     */
    public JFrame getFrame();
}
