/*
 * Edits the signed-in user's pseudo, email and country, and lets the user delete the account. The
 * validate button starts a chain of three server wrappers: the pseudo request runs first, its
 * success sends the email, and the email's success sends the country code. A failing step stops
 * the later ones and shows its own error. Deletion asks for confirmation and disconnects on
 * success. update refills the fields from the locally stored user.
 */
package com.torberex.app.include;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.ConnexionActivity.InscriptionCreateAccountFragment;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;
import com.torberex.wrapper.WrapperApi.OnEventDataReceived;
import com.torberex.wrapper.WrapperDeleteAccount;
import com.torberex.wrapper.WrapperSetCodePays;
import com.torberex.wrapper.WrapperSetEmail;
import com.torberex.wrapper.WrapperSetPseudo;

public class ParamPersonnal {

	EditText et_email,et_pseudo;
	TextView tv_error_pseudo, tv_delete_account;
	TextView tv_error_email;
	Spinner spinner_pays;
	Button bt_validation;
	GestionActivity mGestionActivity;
	/**
	 * The wrappers are created after the click listeners in the constructor. The listeners only
	 * read them when clicked, and by then all four are set.
	 */
	WrapperDeleteAccount wda;
	WrapperSetPseudo wsp;
	WrapperSetEmail wse;
	WrapperSetCodePays wscp;
	
	
	public ParamPersonnal(final GestionActivity mGestionActivity, View include) {
		this.mGestionActivity=mGestionActivity;
		
		MyFonts.setFontForAll(include, mGestionActivity.getMyFonts().getLatoReg());
		tv_delete_account = (TextView) include.findViewById(R.id.tv_delete_account);
		et_email = (EditText) include.findViewById(R.id.et_email);
		et_pseudo = (EditText) include.findViewById(R.id.et_pseudo);
		tv_error_pseudo = (TextView) include.findViewById(R.id.tv_error_pseudo);
		tv_error_email = (TextView) include.findViewById(R.id.tv_error_email);
		spinner_pays = (Spinner) include.findViewById(R.id.spinner_pays);
		bt_validation = (Button) include.findViewById(R.id.bt_validation);
		bt_validation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the text as typed, with no trimming; an empty field is passed on as an
				// empty string.
				wsp.execute(et_pseudo.getText().toString());
			}
		});

		tv_delete_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mGestionActivity);
				builder.setTitle(mGestionActivity.getString(R.string.confirm));
				builder.setMessage(mGestionActivity.getString(R.string.are_you_sur));
				builder.setPositiveButton(mGestionActivity.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The dialog closes right after the request starts; the outcome
								// arrives through the wda listener.
								wda.execute();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(mGestionActivity.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		// delete account wrapper
		wda = new WrapperDeleteAccount(mGestionActivity._bddParam, mGestionActivity._api);
		wda.SetOnEventListenerCall(new OnEventDataReceived() {
			@Override
			public void OnGetData(Object data) {
				// On failure the dialog is already gone, so only a toast reports the error.
				mGestionActivity.deconnection();
			}
			@Override
			public void OnError(String error, int code) {
				Toast.makeText(mGestionActivity, error, Toast.LENGTH_SHORT).show();
			}
		});	
		
		// set pseudo wrapper
		wsp = new WrapperSetPseudo(mGestionActivity._bddParam, mGestionActivity._api);
		wsp.SetOnEventListenerCall(new OnEventDataReceived() {
			@Override
			public void OnGetData(Object data) {
				setErreurPseudo("");	
				// Casts data to InfosUser, so the wrapper must deliver that type or this throws
				// ClassCastException.
				mGestionActivity.updateViaUser((InfosUser)data);
				wse.execute(et_email.getText().toString());
			}
			@Override
			public void OnError(String error, int code) {
				// Leaves the email label untouched, so an error from an earlier attempt can stay
				// visible.
				setErreurPseudo(error);
			}
		});	
		
		// set email wrapper
		wse = new WrapperSetEmail(mGestionActivity._bddParam, mGestionActivity._api);
		wse.SetOnEventListenerCall(new OnEventDataReceived() {
			@Override
			public void OnGetData(Object data) {
				setErreurEmail("");	
				// The country code is read from the spinner now, not at click time. A change made
				// while the earlier requests run is the one that gets sent.
				wscp.execute(InscriptionCreateAccountFragment.getCodePaysFromSpinner(spinner_pays));
			}
			@Override
			public void OnError(String error, int code) {
				setErreurEmail(error);
			}
		});	
		
		// codePays set wrapper
		wscp = new WrapperSetCodePays(mGestionActivity._bddParam, mGestionActivity._api);
		wscp.SetOnEventListenerCall(new OnEventDataReceived() {
			@Override
			public void OnGetData(Object data) {
				Toast.makeText(mGestionActivity, mGestionActivity.getString(R.string.done), Toast.LENGTH_SHORT).show();
			}
			// A country error shows its message instead of the "done" toast.
			@Override
			public void OnError(String error, int code) {
				Toast.makeText(mGestionActivity, error, Toast.LENGTH_SHORT).show();
			}
		});	
		
		

		
		// Fills the fields and collapses both error labels before the user can interact.
		update();
		setErreurPseudo("");
		setErreurEmail("");
	}



	/**
	 * An empty string collapses the label to zero height so it takes no space; any other text
	 * restores WRAP_CONTENT. The params object is changed in place, and setLayoutParams is what
	 * makes the view lay out again with it. A null error throws at equals.
	 */
	private void setErreurPseudo(String error) {
		tv_error_pseudo.setText(error);
		
		if (error.equals("")) 
			tv_error_pseudo.getLayoutParams().height = 0;
		else
			tv_error_pseudo.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		tv_error_pseudo.setLayoutParams(tv_error_pseudo.getLayoutParams());
		tv_error_pseudo.invalidate();
	}
	
	/**
	 * Uses the same collapse-or-show rule as setErreurPseudo, applied to the email label.
	 */
	private void setErreurEmail(String error) {
		tv_error_email.setText(error);
		
		if (error.equals("")) 
			tv_error_email.getLayoutParams().height = 0;
		else
			tv_error_email.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		tv_error_email.setLayoutParams(tv_error_email.getLayoutParams());
		tv_error_email.invalidate();
	}

	
	/**
	 * Reads InfosUser from local storage, not from the server, and passes its stored country code
	 * to spinnerPays for the spinner. It overwrites any unsaved edits in the two text fields.
	 */
	public void update() {
		InfosUser user = mGestionActivity._bddParam.getInfosUser();
		InscriptionCreateAccountFragment.spinnerPays(mGestionActivity, mGestionActivity.getResources(), spinner_pays, mGestionActivity.getMyFonts(), user.CODE_PAYS);
		et_pseudo.setText(user.getPseudoFull());
		et_email.setText(user.EMAIL);
		
	}
}
