/*
 * Implements a keypad calculator whose keys all call onKey. Digits and one decimal point build the
 * entry string, and an operator or = folds the entry into result through apply and stores the
 * pending operator. A result that becomes infinite or NaN clears all state and shows an error.
 */
package org.garvivo.android.catcollection.calc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.garvivo.android.catcollection.BaseActivity;
import org.garvivo.android.catcollection.R;

/**
 * A four-function pocket calculator: each operator applies to the running result as soon as the
 * next one is entered, left to right, so 2 + 3 x 4 = 20.
 */
public class Calculator extends BaseActivity {
    /**
     * result holds the running total, operator the one waiting for the next number (null after =
     * or clear), and entry the text typed since the last operator.
     */
    private double result;
    private String operator;
    private String entry = "";
    private TextView display;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);
        display = findViewById(R.id.TextDisplay);
    }

    /** Every key's android:onClick; the key's text says what it is. */
    public void onKey(View key) {
        playClickSound();
        String text = ((TextView) key).getText().toString();
        // A second decimal point fails the digit test and, being ".", also misses the operator
        // branch, so it is ignored.
        if (text.equals("C")) {
            clear();
            display.setText("0");
        } else if (Character.isDigit(text.charAt(0)) || (text.equals(".") && !entry.contains("."))) {
            entry += text;
            display.setText(entry);
        } else if (!text.equals(".")) {
            // With no new entry only the pending operator is replaced, so pressing + then x keeps
            // the result and waits to multiply.
            if (!entry.isEmpty()) {
                double value = Double.parseDouble(entry);
                // After = the operator is null, so a new entry replaces the result instead of
                // combining with it: 5 = then 2 + starts again from 2.
                result = operator == null ? value : apply(result, operator, value);
                entry = "";
            }
            // Division by zero lands here: 1 / 0 gives Infinity and 0 / 0 gives NaN.
            if (Double.isInfinite(result) || Double.isNaN(result)) {
                clear();
                display.setText(R.string.calc_error);
                return;
            }
            operator = text.equals("=") ? null : text;
            // Whole results drop the fraction: 6.0 shows as 6, while 2.5 shows as 2.5.
            display.setText(result == Math.rint(result) ? Long.toString((long) result) : Double.toString(result));
        }
    }

    private static double apply(double left, String operator, double right) {
        switch (operator) {
            case "+":
                return left + right;
            case "-":
                return left - right;
            case "x":
                return left * right;
            // Any operator text other than +, - and x divides.
            default:
                return left / right;
        }
    }

    private void clear() {
        result = 0;
        operator = null;
        entry = "";
    }
}
