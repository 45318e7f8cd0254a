/*
 * Stand-in for the card stack view library, which no registry here serves: the way a card
 * leaves the stack.
 */
package com.yuyakaido.android.cardstackview;

public enum Direction {
    Left, Right
}
