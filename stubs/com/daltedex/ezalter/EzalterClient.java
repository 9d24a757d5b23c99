package com.daltedex.ezalter;

/**
 * Stand-in for the client of the maker's experiment server; only its debug flag.
 */
public class EzalterClient {
    /** IS_DEBUG_MODE */
    public static boolean b;
}
