/*
 * Integer token kinds that scanner passes to java_cup Symbol constructors; the values cover 0 to
 * 27 with no duplicates, so each kind is identified by its id alone.
 */
package com.dordarex.util.expressions;

public class sym {
    public static final int ISMININ = 19;
    public static final int AND = 8;
    public static final int RPAREN = 24;
    public static final int OR = 9;
    public static final int EQUAL = 2;
    public static final int INCLUDESONEOF = 22;
    public static final int NOT = 11;
    public static final int ISONEOF = 14;
    public static final int GREATER = 5;
    public static final int LPAREN = 23;
    public static final int LESSEQUAL = 6;
    public static final int ISMAXIN = 18;
    public static final int CONTAINS = 12;
    public static final int ISNONEOF = 15;
    public static final int STRING = 27;
    public static final int NUMBER = 26;
    /**
     * scanner never builds a Symbol with EOF and signals end of input by returning null; EOF 0 and
     * error 1 are java_cup's reserved ids.
     */
    public static final int EOF = 0;
    public static final int NEQUAL = 3;
    public static final int HASPOSITIONFROMMIN = 21;
    public static final int ENDSWITH = 17;
    public static final int HASPOSITIONFROMMAX = 20;
    public static final int DOESNOTCONTAIN = 13;
    public static final int error = 1;
    public static final int STARTSWITH = 16;
    public static final int XOR = 10;
    public static final int GREATEREQUAL = 7;
    public static final int TERM = 25;
    public static final int LESS = 4;
}
