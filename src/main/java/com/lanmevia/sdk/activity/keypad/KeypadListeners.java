/*
 * Click listeners for a PasswordKeypad: ten digit listeners, each bound to one of its buttons,
 * plus delete, clear and confirm. All of them edit the keypad's editableText directly. Confirm
 * copies the text to pendingText, closes the popup and hands the text to the callback.
 */
package com.lanmevia.sdk.activity.keypad;

import android.view.View;
import android.widget.Button;

/**
 * A digit key appends the label its button shows now; the length filter holds the field to its
 * limit.
 */
abstract class DigitSlotListener implements View.OnClickListener
{
    /**
     * Package-private so that each slot subclass can reach the keypad's buttons.
     */
    final PasswordKeypad keypad;

    DigitSlotListener(PasswordKeypad keypad)
    {
        this.keypad = keypad;
    }

    /**
     * Each subclass only picks its button, so the click logic lives once, here.
     */
    abstract Button button();

    public void onClick(View v)
    {
        keypad.editableText.append(button().getText());
    }
}

/**
 * Slot 0 reads buttonA, and the slots run in order through to buttonJ.
 */
class DigitSlot0Listener extends DigitSlotListener
{
    DigitSlot0Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonA; }
}

class DigitSlot1Listener extends DigitSlotListener
{
    DigitSlot1Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonB; }
}

class DigitSlot2Listener extends DigitSlotListener
{
    DigitSlot2Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonC; }
}

class DigitSlot3Listener extends DigitSlotListener
{
    DigitSlot3Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonD; }
}

class DigitSlot4Listener extends DigitSlotListener
{
    DigitSlot4Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonE; }
}

class DigitSlot5Listener extends DigitSlotListener
{
    DigitSlot5Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonF; }
}

class DigitSlot6Listener extends DigitSlotListener
{
    DigitSlot6Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonG; }
}

class DigitSlot7Listener extends DigitSlotListener
{
    DigitSlot7Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonH; }
}

class DigitSlot8Listener extends DigitSlotListener
{
    DigitSlot8Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonI; }
}

class DigitSlot9Listener extends DigitSlotListener
{
    DigitSlot9Listener(PasswordKeypad keypad) { super(keypad); }

    Button button() { return keypad.buttonJ; }
}

class DeleteListener implements View.OnClickListener
{
    private final PasswordKeypad keypad;

    DeleteListener(PasswordKeypad keypad) { this.keypad = keypad; }

    public void onClick(View v)
    {
        // On an empty field nothing happens; otherwise only the last character is removed.
        int length = keypad.editableText.length();
        if (length > 0)
        {
            keypad.editableText.delete(length - 1, length);
        }
    }
}

class ClearListener implements View.OnClickListener
{
    private final PasswordKeypad keypad;

    ClearListener(PasswordKeypad keypad) { this.keypad = keypad; }

    public void onClick(View v)
    {
        keypad.editableText.clear();
    }
}

class ConfirmListener implements View.OnClickListener
{
    private final PasswordKeypad keypad;

    ConfirmListener(PasswordKeypad keypad) { this.keypad = keypad; }

    public void onClick(View v)
    {
        // Copied to a plain String first, so later edits to the field don't change what the
        // callback receives.
        keypad.pendingText = keypad.editableText.toString();
        // The popup is closed before the callback runs, and it is closed even when no callback is
        // set.
        keypad.popupWindow.dismiss();
        if (keypad.callback != null)
        {
            keypad.callback.onConfirm(keypad.pendingText);
        }
    }
}
