package com.evnotia.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.apt.lib_ksoap2.R;

/**
 * Helpers for modal dialogs that report the pressed button through OnFinishListener.
 */
public class AlertMessage {

    public static final int OK_BUTTON = DialogInterface.BUTTON_POSITIVE;
    public static final int CANCEL_BUTTON = DialogInterface.BUTTON_NEGATIVE;
    public static final int NO_ICON_RES = 0;

    public interface OnFinishListener {

        /**
         * Receives the pressed button's which value, OK_BUTTON or CANCEL_BUTTON, boxed as an
         * Integer. The return value is ignored.
         */
        boolean onFinish(Object object);
    }

    /**
     * Display a confirmation prompt with a callback; onFinish is invoked
     * when a button is pressed. Falls back to the app name when no title is given.
     *
     * @param context
     * @param TITLE
     * @param msg
     * @param Str_Btn1
     * @param Str_Btn2
     * @param onFinishListener Result will be OK_BUTTON or CANCEL_BUTTON.
     */
    public static void confirm1(Context context, String TITLE, String msg, String Str_Btn1, String Str_Btn2, Boolean sShow_Second_Button, OnFinishListener onFinishListener) {

        // A null title is replaced by the app name, so confirm1 always shows a title.
        if (TITLE != null) {
            confirm(context, TITLE, msg, Str_Btn1, Str_Btn2, sShow_Second_Button, onFinishListener);

        } else {

            confirm(context, context.getResources().getString(R.string.app_name), msg, Str_Btn1, Str_Btn2, sShow_Second_Button, onFinishListener);
        }
    }

    /**
     * Show prompt with optional title.
     *
     * @param context
     * @param title
     * @param msg
     * @param onFinishListener
     */
    public static void confirm(Context context, String title, String msg, String Str_Btn1, String Str_Btn2, Boolean sShow_Second_Button, OnFinishListener
            onFinishListener) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        if (title != null)
            alertDialog.setTitle(title);
        alertDialog.setMessage(msg);

        // Dismisses before notifying. A null onFinishListener throws only when a button is
        // clicked.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                onFinishListener.onFinish(which);

            }
        };

        alertDialog.setButton(OK_BUTTON, Str_Btn1, click);

        // The second button is added only when sShow_Second_Button is true. A null value throws on
        // unboxing.
        if (sShow_Second_Button) {
            alertDialog.setButton(CANCEL_BUTTON, Str_Btn2, click);
        }

        alertDialog.setIcon(com.evnotia.swasam.R.drawable.ic_alert);
        // Back presses do not close the dialog, so it closes only through its buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }
}
