package com.dordarex.util.message;

import java.awt.Component;

/**
 * A message handler specifies methods for displaying error messages, warnings, information texts
 * and more.
 */
public interface IMessageHandler {

    public void error(Throwable t, String title, Object message, Object[] args);

    public void warning(String title, Object message, Object[] args);

    public void info(String title, Object message, Object[] args);

    /**
     * Returns the button the user chose as an int code.
     */
    public int okCancel(String title, Object message, Object[] args, boolean ropes);

    public int yesNo(String title, Object message, Object[] args);

    /**
     * Returns the item the user picked from items, formatted with args.
     */
    public Object choose(String title, Object message, Object items[], Object... args);

    /**
     * The mask controls input format; nonNegative rejects values below zero.
     */
    public Number queryNumber(String title, Object message, Object[] args, Double initialValue, String mask, boolean nonNegative);
    
    /**
     * Returns the entered value, with def as the preset value, shown relative to parent.
     */
    public Object input(Component parent, Object msg, String description, Object def);

    /**
     * Show the given message as a little popup that disappears after a delay.
     * 
     * @param msg The message to display.
     * @param delay The delay until the popup disappears.
     */
    public void showMessagePopup(String msg, Integer delay);
    
}
