package com.renvorio.pacs.base.swing;

/**
 * Responsible to provide a valid component factory for the target platform.
 */
public interface IComponentFactoryProvider {

    /**
     * @return an appropriate IComponentFactory for the current target.
     */
    public IComponentFactory getComponentFactory();
}
