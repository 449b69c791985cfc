/*
 * Lets the keypad's owner receive the confirmed text without holding the keypad.
 */
package com.lanmevia.sdk.activity.keypad;

/**
 * Handed the entered text when the keypad's confirm key is tapped.
 */
public interface KeypadCallback
{
    void onConfirm(String text);
}
