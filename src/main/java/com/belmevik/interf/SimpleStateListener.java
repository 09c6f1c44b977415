/*
 * Single-method callback that receives one boolean state flag.
 */
package com.belmevik.interf;

public interface SimpleStateListener {
    public void run(boolean state);
}
