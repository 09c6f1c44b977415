/*
 * Single-method callback that receives one integer position, nothing else.
 */
package com.belmevik.interf;

public interface SimplePositionListener {
    public void run(int pos);
}
