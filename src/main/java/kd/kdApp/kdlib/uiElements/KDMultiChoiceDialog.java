package kd.kdApp.kdlib.uiElements;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import kd.kdApp.kdlib.R;

/**
 * Simple dialog designed to display a collection of choices. You need to call
 * {@link KDMultiChoiceDialog#show(androidx.fragment.app.FragmentManager, String)} and to
 * listen to the selected item with a
 * {@link KDMultiChoiceDialog.KDMultiChoiceDialogListener}
 * 
 */
public class KDMultiChoiceDialog extends DialogFragment implements View.OnClickListener {
	/*
	 * Internal classes
	 */

    /**
     * Class that represents the callback receiving the choice.
     */
	public interface KDMultiChoiceDialogListener {
		/**
		 * pos is the index into the items array given to getInstance.
		 */
		void onClick(Dialog dialog, int pos);

		void onClickCancel(Dialog dialog);
	}

    /**
     * Constants used to determine intent to extract the arguments
     * @see androidx.fragment.app.Fragment#getArguments()
     */
	private static final String TITLE_INTENT_KEY = "title";
	private static final String ITEMS_INTENT_KEY = "items";

    /**
     * Get a new fragment initialized with the right arguments.
     *
     * @param title Title of the dialog
     * @param items list of the choices to display
     * @return the new fragment
     */
	public static KDMultiChoiceDialog getInstance(String title, String[] items) {
		KDMultiChoiceDialog dialog = new KDMultiChoiceDialog();
		Bundle arguments = new Bundle();
		arguments.putString(TITLE_INTENT_KEY, title);
		arguments.putStringArray(ITEMS_INTENT_KEY, items);
		dialog.setArguments(arguments);
		return dialog;
	}

	// Fields
	private KDMultiChoiceDialogListener listener;
	private String[] items;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// Get the arguments
		items = getArguments().getStringArray(ITEMS_INTENT_KEY);

		// The dialog has no fragment view yet, so getView() is null here and the layout is
		// inflated without a parent.
		View v = inflater.inflate(R.layout.kdmultichoicedialog, (ViewGroup) this.getView(), false);

        // Title
		String title = getArguments().getString(TITLE_INTENT_KEY);
		((TextView) v.findViewById(R.id.tv_kdmcd_title)).setText(title);

        // Add the choices
		LinearLayout llItems = v.findViewById(R.id.kdmcd_ll_items);
		// A separator follows every item, including the last one, so the list ends with a
		// separator above the cancel button.
		for (int i = 0; i < items.length; i++) {
			TextView tv_item = (TextView) inflater.inflate(R.layout.kdmultichoicedialog_item, llItems, false);
			tv_item.setText(items[i]);
			// The index stored in the tag is what onClick reads back, so the tag must stay an
			// Integer.
			tv_item.setTag(i);
			tv_item.setOnClickListener(this);

			llItems.addView(tv_item);

            // Add the separator
			View sep = inflater.inflate(R.layout.separator, llItems, false);
			llItems.addView(sep);
		}

		// Bind the cancel button
		v.findViewById(R.id.tv_kdmcd_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cancel button only notifies the listener and does not dismiss the dialog. A
				// touch outside, however, cancels the dialog without calling onClickCancel.
				if (listener != null)
					listener.onClickCancel(KDMultiChoiceDialog.this.getDialog());
			}
		});

		b.setView(v);

		AlertDialog dialog = b.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

    /**
     * Set the listener to listen to the choice of the user
     * @param listener the listener
     */
	public void setListener(KDMultiChoiceDialogListener listener) {
		// The listener is a plain field and is not kept in the arguments, so it is lost when the
		// fragment is recreated and has to be set again.
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();

		// The dialog is not dismissed here; closing it after a choice is left to the listener.
		if (listener != null)
			listener.onClick(getDialog(), pos);
	}

}
