/*
 * Names the networks that the consent report can name; there is one.
 */
package com.eldedor.android.mediation.impl;

public enum Platform {
    admob
}
