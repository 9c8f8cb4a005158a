package com.galdaro.visor.loginmanager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.CustomLoginFragment;
import com.galdaro.visor.fragments.LoadingDialogFragment;
import com.galdaro.visor.fragments.LoginFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;

/**
 * Fragment que muestra el formulario de Login en un Dialog
 * Al autenticarse correctamente, 
 * mantiene un callback al objeto que implementa la interfaz DialogLoginFragmentCallback para avisarle.
 */
public class DialogLoginFragment extends LoadingDialogFragment {

	// Activity para gestionar el login desde los Fragment
	private Activity mActivity;

	// Interfaz para implementar por el Fragment que implementa el dialog y por tanto podrá mostrar la segunda parte de la pantalla.
	public interface DialogLoginFragmentCallback {
		public void onLogin();
	}
	
	// Solo puede haber un dialog abierto
	private static DialogFragment mCurrentDialog = null;
	
	private static DialogLoginFragmentCallback mCallback;
	
	public static DialogLoginFragment newInstance( Activity activity, DialogLoginFragmentCallback callback ){
		DialogLoginFragment fragment = null;
		// With no entitlementsService URL configured this returns null, and callers must handle
		// that.
		if( !isThereLoginTab() ){
			// No hacemos nada no se muestra un dialog para un servicio que no existe.
		}
		else {
			// Both the callback and the current dialog are static, so each new instance replaces
			// those of the previous one.
			mCallback = callback;
			fragment = new DialogLoginFragment();
			mCurrentDialog = fragment;
			fragment.mActivity = activity;
		}
		
		return fragment;
	}
	
	/**
	 * True only for a non-null, non-empty entitlementsService URL.
	 */
	private static boolean isThereLoginTab() {
		String url = AppConfig.getInstance().getURLService("entitlementsService");
		return ( !TextUtils.isEmpty(url) );
	}

	/**
	 * El dialog de login abierto con la etiqueta del dialog de carga, o null si no lo hay.
	 */
	public static DialogLoginFragment getDialogFragment(FragmentManager fm){
		Fragment fragment = fm.findFragmentByTag(LOADING_DIALOG_TAG);
		return (fragment instanceof DialogLoginFragment) ? (DialogLoginFragment) fragment : null;
	}

	public DialogLoginFragment() {
		super();
		setShowTitle(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fragment, container, false);
		
		v.findViewById(R.id.dialogContainer);

		// Touching outside the dialog closes it.
		getDialog().setCanceledOnTouchOutside(true);
		// The window resizes when the soft keyboard opens, so the form stays visible.
		getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		
	    // The child fragment manager is only used while this fragment is attached.
	    if( isAdded() ) {
	    	FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment newFragment = null;

			// Miramos la configuracion para determinar si usar el login custom o el de entitlements
			if (AppConfig.getInstance()
					.getOptionValueBolean("customLogin", ResourceResolver.Level.GLOBAL_PAYLOAD)){
				// The custom login draws its own background, so the dialog window is made
				// transparent.
				getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				newFragment = new CustomLoginFragment();
			} else {
				newFragment = new LoginFragment();
			}

			Bundle bundle = new Bundle();
			if (AppConfig.getInstance()
					.getOptionValueBolean("customLogin", ResourceResolver.Level.GLOBAL_PAYLOAD)){
			}
			// Both login fragments get the same arguments marking them as shown inside a dialog.
			bundle.putBoolean("AUTO_DIALOG", true);
			if (AppConfig.getInstance()
					.getOptionValueBolean("customLogin", ResourceResolver.Level.GLOBAL_PAYLOAD)){
			}
			bundle.putBoolean("IS_DIALOG", true);
			newFragment.setArguments(bundle);
		    ft.add(R.id.dialogContainer, newFragment);
		    // The child can be added even after state was saved; in that case the add may not
		    // survive a restore.
		    ft.commitAllowingStateLoss();
	    }
		
		return v;
	}

}
