/*
 * Sends console output to a log4j logger, one log event per text line. The print and write methods
 * add characters to a buffer. A CR or LF character, println or flush turns the buffered text into
 * a log event at the fixed priority. For example, print("ab\ncd") logs "ab" and keeps "cd"; a
 * later println("e") then logs "cde".
 */
package com.renvorio.pacs.login;

import java.io.PrintStream;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Print stream redirecting all writes into a Log4j logger.
 * <p>
 * Used to catch uncaught stdOut and stdErr writes.
 */
class Log4jSystemOutRedirector extends PrintStream {

    /**
     * Logger whose name is given to the constructor; it receives every completed line.
     */
    private Logger delegate;
    private Priority priority;
    /**
     * Holds the current unfinished line; it never contains CR or LF.
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * Creates new redirector for the given logger and priority
     *
     * @param streamLoggerName
     *          logger name
     * @param priority
     *          <code>Level.INFO</code> for System.out, <code>Level.ERROR</code> for System.err
     */
    public Log4jSystemOutRedirector(String streamLoggerName, Priority priority) {
        // The wrapped stream is whatever System.out was at construction, but the overridden
        // methods here send text to the logger instead.
        super(System.out);
        this.delegate = Logger.getLogger(streamLoggerName);
        this.priority = priority;
    }

    public void flush() {
        flushBuffer();
    }

    public void close() {
        flush();
    }

    public void print(boolean b) {
        appendToBuffer(Boolean.toString(b));
    }

    public void print(char c) {
        appendToBuffer(c);
    }

    public void print(char[] s) {
        appendToBuffer(s);
    }

    public void print(double d) {
        appendToBuffer(Double.toString(d));
    }

    public void print(float f) {
        appendToBuffer(Float.toString(f));
    }

    public void print(int i) {
        appendToBuffer(Integer.toString(i));
    }

    public void print(long l) {
        appendToBuffer(Long.toString(l));
    }

    public void print(Object obj) {
        appendToBuffer("" + obj);
    }

    public void print(String s) {
        appendToBuffer(s);
    }

    public void println() {
        flushBuffer();
    }

    public void println(boolean x) {
        printLoggerLine(Boolean.toString(x));
    }

    public void println(char x) {
        printLoggerLine(new String(Character.toChars(x)));
    }

    public void println(char[] x) {
        printLoggerLine(new String(x));
    }

    public void println(double x) {
        printLoggerLine(Double.toString(x));
    }

    public void println(float x) {
        printLoggerLine(Float.toString(x));
    }

    public void println(int x) {
        printLoggerLine(Integer.toString(x));
    }

    public void println(long x) {
        printLoggerLine(Long.toString(x));
    }

    public void println(Object x) {
        printLoggerLine("" + x);
    }

    public void println(String x) {
        printLoggerLine(x);
    }

    /**
     * The bytes are decoded with the platform default charset before they are buffered.
     */
    public void write(byte[] buf, int off, int len) {
        appendToBuffer(new String(buf, off, len));
    }

    /**
     * The int is taken as a code point, not a byte, so values above 0xFFFF become a surrogate
     * pair.
     */
    public void write(int i) {
        appendToBuffer(Character.toChars(i));
    }

    /**
     * If part of a line is buffered, the new text joins it so that both go out as one event;
     * otherwise the text is logged straight away.
     */
    private synchronized void printLoggerLine(String s) {
        if (buffer.length() > 0) {
            appendToBuffer(s);
            flushBuffer();
        } else {
            delegate.log(priority, s);
        }
    }

    /**
     * Line terminators are never stored: each one flushes the buffer. With "\r\n", the '\n' finds
     * an empty buffer, so no blank event is logged.
     */
    private synchronized void appendToBuffer(char c) {
        if ((c != '\r') && (c != '\n')) {
            buffer.append(c);
        } else {
            flushBuffer();
        }
    }

    private void appendToBuffer(String s) {
        for (int i = 0; i < s.length(); ++i) {
            appendToBuffer(s.charAt(i));
        }

    }

    private void appendToBuffer(char[] chars) {
        for (char c : chars) {
            appendToBuffer(c);
        }
    }

    /**
     * The buffer is cleared before calling printLoggerLine, so that call takes the direct-log
     * branch instead of appending back into the buffer and recursing.
     */
    private void flushBuffer() {
        if (buffer.length() > 0) {
            String s = buffer.toString();
            buffer.setLength(0);
            printLoggerLine(s);
        }
    }
}
