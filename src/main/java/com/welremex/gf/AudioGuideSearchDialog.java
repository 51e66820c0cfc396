/*
 * Builds a dialog with one text field whose OK button passes the typed text, unchanged and
 * possibly empty, to the listener set through setListener. The listener is a plain field, so it
 * must be set before OK is pressed; with none set, OK only closes the dialog.
 */
package com.welremex.gf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for a track code and hands it to the listener when OK is pressed.
 */
public class AudioGuideSearchDialog extends DialogFragment {

    public interface AudioGuideSearchListener {
        void onSearch(String query);
    }

    private AudioGuideSearchListener listener;

    public void setListener(AudioGuideSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is the dialog's whole view with no layout around it, and AudioGuideTest casts
        // the dialog's view straight to EditText, so wrapping it would break that test.
        final EditText etCode = new EditText(getActivity());
        etCode.setHint("Code");
        etCode.setSingleLine(true);

        return new AlertDialog.Builder(getActivity())
                .setView(etCode)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onSearch(etCode.getText().toString());
                    }
                })
                .create();
    }
}
