/*
 * Stand-in for the card stack view library, which no registry here serves: where the cards under
 * the top one show.
 */
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None, Top, Bottom
}
