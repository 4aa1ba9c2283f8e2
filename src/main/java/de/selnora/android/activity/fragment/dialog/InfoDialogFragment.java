package de.selnora.android.activity.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.selnora.android.R;

/**
 * Shows a notice with an OK button. The text is kept in the arguments, so it survives recreation.
 */
public class InfoDialogFragment extends DialogFragment {

	private static final String ARG_INFO_TEXT = "info_text";

	/**
	 * Must be called before show().
	 */
	public void setInfoText(String text) {
		Bundle args = new Bundle();
		args.putString(ARG_INFO_TEXT, text);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.notice_title)
				.setMessage(getArguments().getString(ARG_INFO_TEXT))
				.setPositiveButton(R.string.ok, null)
				.create();
	}

}
