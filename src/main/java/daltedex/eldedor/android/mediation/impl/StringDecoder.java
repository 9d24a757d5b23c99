package daltedex.eldedor.android.mediation.impl;

/**
 * The code keeps some of its strings hidden behind this class. Nothing is decoded here: a string comes back as given.
 */
public class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
