package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the support library's AlertDialog: its Builder builds a framework AlertDialog. */
public class AlertDialog
{
    public static class Builder
    {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context)
        {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** setIcon */
        public Builder a(int iconId)
        {
            builder.setIcon(iconId);
            return this;
        }

        /** setTitle */
        public Builder a(CharSequence title)
        {
            builder.setTitle(title);
            return this;
        }

        /** setMessage */
        public Builder b(CharSequence message)
        {
            builder.setMessage(message);
            return this;
        }

        /** setPositiveButton */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener)
        {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener)
        {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** show */
        public android.app.AlertDialog c()
        {
            return builder.show();
        }
    }
}
