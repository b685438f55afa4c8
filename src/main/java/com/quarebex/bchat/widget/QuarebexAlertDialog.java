/*
 * Builds and shows an alert dialog with a fixed title resource and up to three positional strings.
 * Button presses go to the single DialogClickListener set on this object, if any.
 */
package com.quarebex.bchat.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quarebex.bchat.R;

public class QuarebexAlertDialog {
    private Context context;

    private DialogClickListener clickListener;

    public QuarebexAlertDialog(Context context) {
        super();
        this.context = context;
    }

    /**
     * Strings are positional: index 0 is the message, 1 the positive button text and 2 the
     * negative button text, and extra entries are ignored. For example, showDialog(3, "Delete?",
     * "OK") shows a message and only a positive button.
     */
    public void showDialog(final int id, String... nestring) {
        // The buttons of each dialog report the id it was shown for.
        int lenght = nestring.length;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.tishi));
        if (lenght > 0) {
            builder.setMessage(nestring[0]);
        }

        if (lenght > 1) {
            builder.setPositiveButton(nestring[1], new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int which) {

                    // The listener is read when the button is pressed, not when the dialog is
                    // built, so a listener set after showDialog still receives the click.
                    if (clickListener != null) {
                        clickListener.onPositive(dialog, id);
                    }
                }

            });
        }

        if (lenght > 2) {
            builder.setNegativeButton(nestring[2], new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int which) {
                    if (clickListener != null) {
                        clickListener.onNegative(dialog,id);
                    }
                }

            });
        }
        AlertDialog dialog = builder.show();
        // Only touches outside the dialog are blocked from closing it; cancelability itself is
        // left as the builder's default.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setDialogClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface DialogClickListener {

         void onPositive(DialogInterface dialog, int id);

         void onNegative(DialogInterface dialog, int id);

    }
}
