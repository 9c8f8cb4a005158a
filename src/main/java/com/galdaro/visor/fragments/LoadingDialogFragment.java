/*
 * Provides a blocking loading dialog that is managed through static helpers keyed by its fragment
 * tag. show adds a non-cancelable instance and resets a static flag. dismissDialogFragment closes
 * the dialog found under the tag; if none is found yet, it sets the flag so the dialog closes
 * itself as soon as it is shown. The instance is retained across configuration changes, and its
 * dismiss message is cleared when its view is destroyed.
 */
package com.galdaro.visor.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.ImageView;

import com.galdaro.R;
import com.galdaro.visor.loginmanager.DialogLoginFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.wrappers.UIWrapper;

/**
 * Loading dialog
 * 
 */
public class LoadingDialogFragment extends DialogFragment {
    public static final String LOADING_DIALOG_TAG = "loadingDialog";

    private boolean mShowTitle = true;
    
    /**
     * Static, so all instances share it: it is set when a dismiss request found no dialog and
     * cleared by the next show.
     */
    private static boolean dismissWithDelay = false;


    public static LoadingDialogFragment show(FragmentManager fm) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();

        fragment.setCancelable(false);
        fragment.show(fm, LOADING_DIALOG_TAG);
        // Reset after show so that an earlier dismiss request does not close the new dialog. The
        // show transaction is committed asynchronously, so the dialog is not visible yet at this
        // point.
        dismissWithDelay = false;
        return fragment;
    }
    
    public static DialogFragment getDialogFragment(FragmentManager fm){
    	DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(LOADING_DIALOG_TAG);
    	// The login dialog is shown under the same tag: it is not the loading dialog.
    	return dialogFragment instanceof DialogLoginFragment ? null : dialogFragment;
    }

    public static void dismissDialogFragment(FragmentManager fm) {
        DialogFragment dialogFragment = getDialogFragment(fm);
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        } else {
        	// A dismiss request that arrives before the dialog can be found under its tag is
        	// remembered here instead of being lost.
        	dismissWithDelay = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog progressDialog = new Dialog(getActivity(), R.style.CustomDialogLoading);
        
        
        // mShowTitle defaults to true; setShowTitle only takes effect if it is called before the
        // dialog is created.
        if (!mShowTitle) {
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            UIWrapper.setBackground(progressDialog.findViewById(android.R.id.title), 
            		"dialog_loading_header_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
            progressDialog.setTitle(ResourceResolver.getTextByLevel("text_dialog_loading"));
        }

        progressDialog.setContentView(R.layout.dialog_loading);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// Honours a dismiss request that arrived before the dialog appeared.
				if (dismissWithDelay){
					dialog.dismiss();
				}
			}
		});
        
        
        UIWrapper.setRepeatedBackgroundByLevel(progressDialog.findViewById(R.id.dialog_loading_main_layout), 
        			"dialog_loading_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
        
        ImageView img = (ImageView)progressDialog.findViewById(R.id.dialog_loading_logo); 
        
        img.setImageBitmap(ResourceResolver.getImageByLevel(getActivity(), "dialog_loading_logo.png", ResourceResolver.Level.GLOBAL_PAYLOAD));
        return progressDialog;
    }
    
    public void setShowTitle(boolean showTitle){
        mShowTitle = showTitle;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog that is torn down
        // with the old view from dismissing the fragment itself, so the fragment survives
        // recreation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
