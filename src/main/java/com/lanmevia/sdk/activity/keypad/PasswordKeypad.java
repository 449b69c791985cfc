/*
 * Builds in code a popup keypad for entering a short password: a title, a password field kept from
 * opening the system keyboard, ten digit buttons whose labels are shuffled on every show, and
 * delete, clear and confirm buttons. The constructor stores the activity and hint and sets the
 * length cap; show does all view building. Views are created as locals with ids, placed under one
 * RelativeLayout root, then looked up again from that root into fields. Each button gets a
 * listener built with this keypad. The tree is shown as a full-display, focusable PopupWindow
 * anchored at the activity's content view.
 */
package com.lanmevia.sdk.activity.keypad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.sdk.activity.utils.DisplayUtils;
import com.bramevia.sta9.R;

import java.lang.reflect.Method;
import java.util.Random;

public final class PasswordKeypad
{
    private Activity activity;

    private String initialText = "";

    /**
     * The default of 50 is replaced by 3 in the constructor; show applies the value as a length
     * filter on the password field.
     */
    private int maxLength = 50;

    private String hint = "";

    private View rootView;

    /**
     * Package-visible, like the digit buttons, input, editable text and callback, so classes in
     * this package, such as the listeners given this keypad, can reach them.
     */
    PopupWindow popupWindow;

    Button buttonA;

    Button buttonB;

    Button buttonC;

    Button buttonD;

    Button buttonE;

    Button buttonF;

    Button buttonG;

    Button buttonH;

    Button buttonI;

    Button buttonJ;

    private Button deleteButton;

    private Button clearButton;

    private Button confirmButton;

    EditText passwordInput;

    Editable editableText;

    KeypadCallback callback;

    String pendingText;

    /**
     * Builds no views. hint must be non-null because show calls hint.length().
     */
    public PasswordKeypad(Activity activity, String hint)
    {
        this.activity = activity;
        this.hint = hint;
        this.maxLength = 3;
    }

    /**
     * Returns the digits 0-9 in random order; the first slot for which a zero is drawn keeps its zero.
     */
    private static int[] shuffledDigits()
    {
        Random random = new Random();
        boolean ok = false;
        boolean existZero = true;
        // All slots start at 0, which the duplicate scan treats as already taken, so a drawn 0 is
        // never stored by assignment.
        int[] disrupted = new int[10];
        for (int i = 0; i < 10; i++)
        {
            boolean searching = true;
            while (searching)
            {
                int t = random.nextInt(10);
                // The first 0 drawn ends the search for the current slot without an assignment,
                // leaving that slot's initial 0 in place; any later 0 matches an unfilled slot and
                // is redrawn.
                if (t == 0 && existZero)
                {
                    existZero = false;
                    searching = false;
                }
                // Trace: slot 0 draws 7, no entry equals 7, so ok ends true and 7 is stored. Slot
                // 1 draws 0, and existZero clears. disrupted[0] is 7, so ok turns true;
                // disrupted[1] is 0, so ok turns false and the scan stops. The while loop then
                // exits because searching is false.
                for (int j = 0; j < disrupted.length; j++)
                {
                    if (t == disrupted[j])
                    {
                        ok = false;
                        break;
                    }
                    else
                    {
                        ok = true;
                    }
                }
                if (ok)
                {
                    disrupted[i] = t;
                    // Leaves only the while loop; the for loop goes on to the next slot.
                    break;
                }
            }
        }
        // Each digit 0-9 appears once: nonzero values are redrawn until unused, and the zero sits
        // in whichever slot first drew 0, which may be the last slot.
        return disrupted;
    }

    public final void setCallback(KeypadCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Each call builds a new view tree and PopupWindow, draws a new digit order and replaces the
     * references held in the fields. initialText must be non-null because its length is read.
     */
    public final void show(final String initialText)
    {
        this.initialText = initialText;
        // 全屏
        DisplayUtils.setFullScreen(activity);

        LinearLayout parentLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        // Bottom-aligns the panel inside the RelativeLayout it is later added to, which keeps
        // these params. Margins and padding here are raw pixels, while the stroke width and corner
        // radius go through dpToPx.
        parentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parentLayoutParams.setMargins(24, 0, 24, 24);

        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parentLayout.setPadding(10, 10, 10, 10);
        parentLayout.setLayoutParams(parentLayoutParams);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        int[] gradientColors = new int[]
        { Color.parseColor("#91979c"), Color.parseColor("#697076"), Color.parseColor("#2d343c") };

        float cornerRadius = DisplayUtils.dpToPx(activity, 6);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(DisplayUtils.dpToPx(activity, 1), Color.parseColor("#212a37"));
        gd.setCornerRadius(cornerRadius);
        parentLayout.setBackgroundDrawable(gd);

        TextView title = new TextView(activity);
        title.setText("一键支付安全键盘");
        title.setTextSize(20);
        title.setTextColor(Color.parseColor("#d4dce3"));
        title.setPadding(5, 5, 3, 3);

        parentLayout.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        { // password
            EditText passwordField = new EditText(activity);
            passwordField.setHint("请输入密码");
            // The id is how the lookup after the tree is built finds this local field again for
            // passwordInput.
            passwordField.setId(R.id.et_pwd);
            passwordField.setSingleLine(true);
            passwordField.setTextSize(16);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            parentLayout.addView(passwordField, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        {
            LinearLayout line1 = new LinearLayout(activity);
            lparams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            line1.setLayoutParams(lparams);
            line1.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout line2 = new LinearLayout(activity);
            line2.setLayoutParams(lparams);
            line2.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout line3 = new LinearLayout(activity);
            line3.setLayoutParams(lparams);
            line3.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout line4 = new LinearLayout(activity);
            line4.setLayoutParams(lparams);
            line4.setOrientation(LinearLayout.HORIZONTAL);

            Button b0 = new Button(activity);
            b0.setId(R.id.btn0);
            // Labels set here are overwritten by the shuffled digits near the end of show; only
            // the ids fix each button's slot.
            b0.setText("0");
            b0.setTextSize(20);
            b0.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));
            // Zero width with weight 1 splits a row evenly among its weighted children, four
            // digits across in the first two rows.
            LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lineParam.weight = 1;
            lineParam.setMargins(3, 3, 3, 3);
            line1.addView(b0, lineParam);

            Button b1 = new Button(activity);
            // b1 takes the value of R.color.red as its id, and buttonB is looked up with that same
            // value, so the two stay matched.
            b1.setId(R.color.red);
            b1.setText("1");
            b1.setTextSize(20);
            b1.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));
            line1.addView(b1, lineParam);

            Button b2 = new Button(activity);
            b2.setId(R.id.btn_2);
            b2.setText("2");
            b2.setTextSize(20);
            b2.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));
            line1.addView(b2, lineParam);

            Button b3 = new Button(activity);
            b3.setId(R.id.btn_3);
            b3.setText("3");
            b3.setTextSize(20);
            b3.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));
            line1.addView(b3, lineParam);

            Button b4 = new Button(activity);
            b4.setId(R.id.btn_4);
            b4.setText("4");
            b4.setTextSize(20);
            b4.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));

            Button b5 = new Button(activity);
            b5.setId(R.id.btn_5);
            b5.setText("5");
            b5.setTextSize(20);
            b5.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));

            Button b6 = new Button(activity);
            b6.setId(R.id.btn_6);
            b6.setText("6");
            b6.setTextSize(20);
            b6.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));

            Button b7 = new Button(activity);
            b7.setId(R.id.btn_7);
            b7.setText("7");
            b7.setTextSize(20);
            b7.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));

            line2.addView(b4, lineParam);
            line2.addView(b5, lineParam);
            line2.addView(b6, lineParam);
            line2.addView(b7, lineParam);

            Button b8 = new Button(activity);
            b8.setId(R.id.btn_8);
            b8.setText("8");
            b8.setTextSize(20);
            b8.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));

            Button b9 = new Button(activity);
            b9.setId(R.id.btn_9);
            b9.setText("9");
            b9.setTextSize(20);
            b9.setBackgroundDrawable(KeypadDrawables.digitBackground(activity));

            // These locals shadow the deleteButton, clearButton and confirmButton fields; the
            // fields are set only by the id lookups further down.
            Button deleteButton = new Button(activity);
            deleteButton.setId(R.id.btn_delete);
            deleteButton.setText("删除");
            deleteButton.setTextSize(20);
            deleteButton.setBackgroundDrawable(KeypadDrawables.functionBackground(activity));

            line3.addView(b8, lineParam);
            line3.addView(b9, lineParam);
            // Weight 2 makes the third row 1+1+2 = 4 units like the digit rows, so delete spans
            // two digit widths. The same params are reused for clear and confirm, giving each half
            // of the fourth row.
            lineParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lineParam.weight = 2;
            lineParam.setMargins(3, 3, 3, 3);
            line3.addView(deleteButton, lineParam);

            Button clearButton = new Button(activity);
            clearButton.setId(R.id.btn_clear);
            clearButton.setText("清空");
            clearButton.setTextSize(20);
            clearButton.setBackgroundDrawable(KeypadDrawables.functionBackground(activity));

            Button confirmButton = new Button(activity);
            confirmButton.setId(R.id.btn_confirm);
            confirmButton.setText("确定");
            confirmButton.setTextSize(20);
            confirmButton.setBackgroundDrawable(KeypadDrawables.functionBackground(activity));

            line4.addView(clearButton, lineParam);
            line4.addView(confirmButton, lineParam);

            parentLayout.addView(line1, lparams);
            parentLayout.addView(line2, lparams);
            parentLayout.addView(line3, lparams);
            parentLayout.addView(line4, lparams);

        }

        // This layout becomes rootView, the root searched by every findViewById call that follows.
        RelativeLayout rd = new RelativeLayout(activity);
        rd.setBackgroundDrawable(KeypadDrawables.popupBackground());
        rd.addView(parentLayout);
        rootView = rd;

        {
            passwordInput = (EditText) rootView.findViewById(R.id.et_pwd);
            // Not focusable, so tapping the field does not give it input focus.
            passwordInput.setFocusable(false);
            // Initial text is placed before the length filter is installed, with the cursor moved
            // to its end.
            if (initialText.length() > 0)
            {
                passwordInput.setText(initialText);
                passwordInput.setSelection(initialText.length());
            }

            // Caps typed input at maxLength characters, which is 3 after the constructor.
            passwordInput.setFilters(new InputFilter[]
            { new InputFilter.LengthFilter(maxLength) });

            // keep the system soft keyboard from showing for this field
            try
            {
                // Any exception from the reflective lookup or call is discarded, so where the
                // method is missing the keypad still opens.
                Class<?> cls = passwordInput.getClass();
                Method method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(passwordInput, false);
            }
            catch (Exception e)
            {

            }

            // Kept in a field so the text can be edited through this Editable after show returns.
            editableText = passwordInput.getEditableText();
            // An empty hint keeps the default hint set when the field was created.
            if (hint.length() != 0)
            {
                passwordInput.setHint(hint);
            }
        }

        buttonA = (Button) rootView.findViewById(R.id.btn0);
        buttonB = (Button) rootView.findViewById(R.color.red);
        buttonC = (Button) rootView.findViewById(R.id.btn_2);
        buttonD = (Button) rootView.findViewById(R.id.btn_3);
        buttonE = (Button) rootView.findViewById(R.id.btn_4);
        buttonF = (Button) rootView.findViewById(R.id.btn_5);
        buttonG = (Button) rootView.findViewById(R.id.btn_6);
        buttonH = (Button) rootView.findViewById(R.id.btn_7);
        buttonI = (Button) rootView.findViewById(R.id.btn_8);
        buttonJ = (Button) rootView.findViewById(R.id.btn_9);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        clearButton = (Button) rootView.findViewById(R.id.btn_clear);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);

        // Each slot gets a listener of its own class built with this keypad, so a listener is tied
        // to a button position, not to a digit value.
        buttonA.setOnClickListener(new DigitSlot0Listener(this));
        buttonB.setOnClickListener(new DigitSlot1Listener(this));
        buttonC.setOnClickListener(new DigitSlot2Listener(this));
        buttonD.setOnClickListener(new DigitSlot3Listener(this));
        buttonE.setOnClickListener(new DigitSlot4Listener(this));
        buttonF.setOnClickListener(new DigitSlot5Listener(this));
        buttonG.setOnClickListener(new DigitSlot6Listener(this));
        buttonH.setOnClickListener(new DigitSlot7Listener(this));
        buttonI.setOnClickListener(new DigitSlot8Listener(this));
        buttonJ.setOnClickListener(new DigitSlot9Listener(this));
        deleteButton.setOnClickListener(new DeleteListener(this));
        clearButton.setOnClickListener(new ClearListener(this));
        confirmButton.setOnClickListener(new ConfirmListener(this));

        // Shuffled digits replace the labels in slot order A to J. With the draw traced in
        // shuffledDigits, buttonA would read 7 and buttonB 0.
        int[] disruptedDigits = shuffledDigits();
        buttonA.setText(disruptedDigits[0] + "");
        buttonB.setText(disruptedDigits[1] + "");
        buttonC.setText(disruptedDigits[2] + "");
        buttonD.setText(disruptedDigits[3] + "");
        buttonE.setText(disruptedDigits[4] + "");
        buttonF.setText(disruptedDigits[5] + "");
        buttonG.setText(disruptedDigits[6] + "");
        buttonH.setText(disruptedDigits[7] + "");
        buttonI.setText(disruptedDigits[8] + "");
        buttonJ.setText(disruptedDigits[9] + "");

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Sized to the full display and focusable, so the popup takes input focus while it is
        // open.
        popupWindow = new PopupWindow(rootView, display.getWidth(), display.getHeight(), true);
        popupWindow.setBackgroundDrawable(KeypadDrawables.popupBackground());

        // Anchored to the first child of the activity's content frame at bottom-left with no
        // offset, so the activity needs a content view set before show is called.
        popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0),
            Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        popupWindow.update();
    }
}
