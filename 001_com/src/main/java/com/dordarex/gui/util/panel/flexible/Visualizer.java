package com.dordarex.gui.util.panel.flexible;

//-------------------------------------------------------------------------------------------
interface Visualizer
{
//-------------------------------------------------------------------------------------------
// N e s t e d   I n t e r f a c e s
//-------------------------------------------------------------------------------------------

    static interface VisualStateListener
    {
        /**
         * Is called when the user has interatively closed the visualized element.
         */
        public void visualizerWasClosed();

        /**
         * Is called when the user has interatively hiden the visualized element.
         */
        public void visualizerWasHidden();

        /**
         * Is called when the visualized element gained focus.
         */
        public void visualizerGainedFocus();

        /**
         * Is called when the visualized element lost focus.
         */
        public void visualizerLostFocus();
    }

//-------------------------------------------------------------------------------------------
// M e t h o d s
//-------------------------------------------------------------------------------------------

    /**
     * Shows or hides the visualizer without changing focus.
     * Typically, a mouse-knock-sensor will do this.
     */
    public void setHidden(boolean hidden);

//-------------------------------------------------------------------------------------------

    /**
     * Checks if the visualizer is hidden.
     */
    public boolean isHidden();

//-------------------------------------------------------------------------------------------

    /**
     * Closes the visualizer and frees all resources.
     */
    public void deinstall();

//-------------------------------------------------------------------------------------------

    public void setVisualStateListener(VisualStateListener listener);

//-------------------------------------------------------------------------------------------
}
