/*
 * Single callback that receives an integer amount; implementers decide its units.
 */
package com.dranevia.divyadesam.interfaces;

public interface DonateListener {
    void PayAmount(int amount);
}
