package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.solnevan.mtl.osharetenki.R;

/**
 * Asks the user to update the app when a newer version is published (RemoteConfigHandler). The
 * update button opens the app's page in the Play store; the other button only closes.
 */
public class AppUpdateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(requireActivity())
				.setTitle(R.string.popup_sds_update_title)
				.setPositiveButton(R.string.popup_sds_update_button_ok, this)
				.setNegativeButton(R.string.popup_sds_update_button_cancel, null)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + requireActivity().getPackageName())));
	}
}
