/*
 * Parses and builds the string forms used for input channels and bindings. A device-channel ID
 * joins device and channel with ':' ("Keyboard:Key_A"). A shortcut binding joins such IDs with
 * '+', and the last one is the trigger. A mapping binding ends with a parenthesized, '/'-separated
 * group of triggers. The parse methods split these strings into device ID, channel ID, modifier
 * IDs and trigger IDs, and buildDeviceChannelID reverses the first two; the class also exposes the
 * keyboard modifier channel IDs as a read-only list.
 */
package com.renvorio.pacs.inputhandler;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class BindingUtils
{
    private static final ALogger LOGGER = ALogger.getLogger(BindingUtils.class);

    /**
     * These delimiters shape the serialized forms, for example "Keyboard:Key_SHIFT+Keyboard:Key_A"
     * for a shortcut or "Keyboard:Key_SHIFT+(Keyboard:Key_F1/Keyboard:Key_F2)" for a mapping.
     */
    public static final char DEVICEID_CHANNEL_DELIMITER = ':';
    public static final char DEVCHANNELS_DELIMITER = '+';
    public static final char ACTION_DEVCHANNELS_DELIMITER = '/';
    public static final char ACTION_DEVCHANNELS_START_DELIMITER = '(';
    public static final char ACTION_DEVCHANNELS_END_DELIMITER = ')';

    public static final String KEYBOARD_DEVICE_IDENTIFIER = "Keyboard";

    public static final String KEY_CONTROL = "Key_CONTROL";
    public static final String KEY_LEFT_CONTROL = "Key_LEFT_CONTROL";
    public static final String KEY_RIGHT_CONTROL = "Key_RIGHT_CONTROL";
    public static final String KEY_ALT = "Key_ALT";
    public static final String KEY_LEFT_ALT = "Key_LEFT_ALT";
    public static final String KEY_RIGHT_ALT = "Key_RIGHT_ALT";
    public static final String KEY_SHIFT= "Key_SHIFT";
    public static final String KEY_RIGHT_SHIFT = "Key_RIGHT_SHIFT";
    public static final String KEY_LEFT_SHIFT = "Key_LEFT_SHIFT";
    public static final String KEY_WINDOWS = "Key_WINDOWS";
    public static final String KEY_RIGHT_WINDOWS = "Key_RIGHT_WINDOWS";
    public static final String KEY_LEFT_WINDOWS = "Key_LEFT_WINDOWS";
    public static final String KEY_CONTEXT_MENU = "Key_CONTEXT_MENU";
    public static final String KEY_META = "Key_META";
    public static final String KEY_RIGHT_META = "Key_RIGHT_META";
    public static final String KEY_LEFT_META = "Key_LEFT_META";

    // matches function key channel IDs such as Key_F1 or Key_F12
    public static final Pattern PATTERN_F_KEYS = Pattern.compile("^Key_F[0-9]{1,2}$");

    /**
     * This is a read-only view filled by the static block below, so any attempt to modify it
     * throws UnsupportedOperationException.
     */
    public static final List<String> KEYBOARD_MODIFIER_KEYS;
    private static final String[] KEYBOARD_MODIFIER_KEY_ARRAY = {
	KEY_CONTROL, KEY_RIGHT_CONTROL, KEY_LEFT_CONTROL, 
	KEY_ALT, KEY_RIGHT_ALT, KEY_LEFT_ALT,
	KEY_SHIFT, KEY_RIGHT_SHIFT, KEY_LEFT_SHIFT,
	KEY_WINDOWS, KEY_RIGHT_WINDOWS, KEY_LEFT_WINDOWS,
	KEY_CONTEXT_MENU,
	KEY_META, KEY_RIGHT_META, KEY_LEFT_META
    };
    private static final List<String> KEYBOARD_MODIFIER_KEY_LIST = new ArrayList<>();
    /**
     * Static initializers run in textual order, so this block must stay after the array and list
     * initializers; placed above them, both would still be null here.
     */
    static
    {
	for (final String modifier : KEYBOARD_MODIFIER_KEY_ARRAY)
	    KEYBOARD_MODIFIER_KEY_LIST.add(modifier);
	KEYBOARD_MODIFIER_KEYS = Collections.unmodifiableList(KEYBOARD_MODIFIER_KEY_LIST);
    }

    private BindingUtils()
    {
	// static class
    }

    /**
     * Splits at the first ':', so "Keyboard:Key_A" gives "Keyboard"; a string without any ':' is
     * logged and gives null.
     */
    public static String parseDeviceIDFromDevChannelID(final String deviceChannelID)
    {
	final int delimiterPos = deviceChannelID.indexOf(BindingUtils.DEVICEID_CHANNEL_DELIMITER);
	if (delimiterPos < 0)
	{
	    LOGGER.error("bad devChannel argument '{}'", deviceChannelID);
	    return null;
	}
	return deviceChannelID.substring(0, delimiterPos);
    }

    /**
     * Returns everything after the first ':', so "Dev:a:b" gives "a:b"; a string without any ':'
     * is logged and gives null.
     */
    public static String parseChannelIDFromDevChannelID(final String deviceChannelID)
    {
	final int delimiterPos = deviceChannelID.indexOf(BindingUtils.DEVICEID_CHANNEL_DELIMITER);
	if (delimiterPos < 0)
	{
	    LOGGER.error("bad devChannel argument '{}'", deviceChannelID);
	    return null;
	}
	return deviceChannelID.substring(delimiterPos + 1);
    }

    /**
     * This methods returns the ID of the action trigger channel within the
     * given serialized binding. The action trigger is the last part of the
     * serialized binding.
     * The string returned in each of the following cases:
     * Key1:ACTION1    => Key1:ACTION1
     * Key1:ACTION1+Key2:ACTION2    => Key2:ACTION2
     * Key1+Key2+(Key2:ACTION2/Key3:ACTION3) => (Key2:ACTION2/Key3:ACTION3)
     *
     * @param serializedBinding the serialized binding, not null!
     * @return the ID of the action trigger channel, or the single action channel
     */
    public static String parseActionChannelFromSerializedBinding(final String serializedBinding)
    {
	if (serializedBinding == null)
	    throw new IllegalArgumentException("Cannot get the action channel of a null string");

	// Only the last '+' matters: "Keyboard:Key_SHIFT+Keyboard:Key_A" gives "Keyboard:Key_A", and a
	// string ending in '+' gives an empty string.
	final int lastChannelPos = serializedBinding.lastIndexOf(BindingUtils.DEVCHANNELS_DELIMITER);
	if (lastChannelPos != -1)
	    return serializedBinding.substring(lastChannelPos + 1);
	// else (assignment contains no devChannelCombination, only a singular)
	return serializedBinding;
    }

    public static List<String> parseModifiersFromSerializedBinding(final String serializedBinding)
    {
	final List<String> devChannelTokens = new ArrayList<>();
	// StringTokenizer treats a run of '+' as one separator and drops empty tokens. Every token
	// except the last is kept, so "A:x+B:y+C:z" yields [A:x, B:y] and a single ID yields an empty
	// list.
	StringTokenizer st = new StringTokenizer(serializedBinding, String.valueOf(BindingUtils.DEVCHANNELS_DELIMITER));
	try
	{
	    final int tokenCount = st.countTokens();
	    for (int i = 0; i < tokenCount - 1; i++)
		devChannelTokens.add(st.nextToken());
	}
	catch (final Exception e)
	{
	    LOGGER.error("error parsing assignment combination '{}'", serializedBinding, e);
	}
	return devChannelTokens;
    }

    // for example Key1+Key2+(Key2:ACTION2/Key3:ACTION3)
    public static List<String> parseActionChannelsFromSerializedBinding(final String serializedBinding)
    {
	if (serializedBinding == null)
	    return Collections.emptyList();
	// '+', '(' and ')' all act as separators, so the parenthesized trigger group becomes the last
	// token: "K:S+(K:F1/K:F2)" splits into K:S and K:F1/K:F2.
	final String tokenDelimiters = String.valueOf(BindingUtils.DEVCHANNELS_DELIMITER)
		+ String.valueOf(BindingUtils.ACTION_DEVCHANNELS_START_DELIMITER)
		+ String.valueOf(BindingUtils.ACTION_DEVCHANNELS_END_DELIMITER);
	StringTokenizer st = new StringTokenizer(serializedBinding, tokenDelimiters);
	String actionChannelString = null;
	try
	{
	    final int tokenCount = st.countTokens();
	    for (int i = 0; i < tokenCount - 1; i++)
		st.nextToken();
	    // An empty string has no tokens, so nextToken throws; the exception is logged and
	    // actionChannelString stays null.
	    actionChannelString = st.nextToken();
	}
	catch (final Exception e)
	{
	    LOGGER.error("error parsing assignment combination '{}'", serializedBinding, e);
	}
	// nothing to split, e.g. for an empty binding
	if (actionChannelString == null)
	    return Collections.emptyList();
	// Splitting the last token on '/' gives the trigger IDs, [K:F1, K:F2] in the example above. A
	// shortcut binding such as "A:x+B:y" has no '/' and gives [B:y].
	st = new StringTokenizer(actionChannelString, String.valueOf(BindingUtils.ACTION_DEVCHANNELS_DELIMITER));
	final List<String> actionChannels = new ArrayList<>();
	try
	{
	    final int tokenCount = st.countTokens();
	    for (int i = 0; i < tokenCount; i++)
		actionChannels.add(st.nextToken());
	}
	catch (final Exception e)
	{
	    LOGGER.error("error parsing assignment combination '{}'", serializedBinding, e);
	}
	return actionChannels;
    }

    public static String buildDeviceChannelID(final String deviceID, final String channelID)
    {
	// String concatenation turns a null argument into the text "null" instead of failing.
	return deviceID + DEVICEID_CHANNEL_DELIMITER + channelID;
    }

}
