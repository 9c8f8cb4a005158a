/*
 * Shows a single-choice dialog of the current publication's edition names and reports the pick to
 * a listener. The static show method shows the dialog under a fixed tag and stores the listener in
 * a static field; choosing an item calls onEditionSelected, then dismisses. Every dismissal calls
 * onDismiss and clears the listener. The fragment is retained, so the list survives configuration
 * changes.
 */
package com.galdaro.visor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.xml.objects.DummyType;

import java.util.List;

public class EditionsDialogFragment extends DialogFragment {

    private String[] editions;
    private int selectedEdition;
    /**
     * Static, so it is shared by all instances: showing another dialog replaces the listener, and
     * any dismissal clears it.
     */
    private static EditionsDialogListener mListener;

    private static final String EDITIONS_DIALOG_TAG = "editionsDialog";

    public static EditionsDialogFragment show(FragmentManager fm, EditionsDialogListener listener) {
        EditionsDialogFragment dialogFragment = new EditionsDialogFragment();
        dialogFragment.show(fm, EDITIONS_DIALOG_TAG);
        // Setting the listener right after show still works, since show only commits a transaction
        // and the dialog's callbacks run later.
        mListener = listener;
        return dialogFragment;
    }

    public static DialogFragment getDialogFragment(FragmentManager fm) {
        // Returns null when no dialog is shown under the tag.
        return (DialogFragment) fm.findFragmentByTag(EDITIONS_DIALOG_TAG);
    }

    public static void dismissDialogFragment(FragmentManager fm) {
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(EDITIONS_DIALOG_TAG);
        if (fragment != null) {
            // Allowing state loss lets the dialog be dismissed even after the activity has saved
            // its state.
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlowContext context = VisorApp.getContext();

        // The array is sized from the unsorted dummies list and filled from the sorted one. Names
        // are always filled, and selectedEdition stays 0 when no current edition exists or no name
        // matches.
        List<DummyType> dummiesSorted = SingleViewFragment.sortEditions(context.getCurrentPublication().getDummiesList(), context.getCurrentTPU().getEditions());

        editions = new String[context.getCurrentPublication().getDummiesList().size()];
        String currEdition = VisorApp.getContext().getCurrentEdc();
        for (int i = 0; i < editions.length; i++) {
            editions[i] = dummiesSorted.get(i).getName();
            if (currEdition != null && currEdition.compareTo(editions[i]) == 0) {
                selectedEdition = i;
            }
        }
        // Retaining the instance keeps the computed names and selection across a configuration
        // change without rebuilding them.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog));

        View title = LayoutInflater.from(getActivity()).inflate(R.layout.edition_dialog_title, null);

        TextView titlelbl = (TextView) title.findViewById(R.id.edition_dialog_titlelbl);
        titlelbl.setText(ResourceResolver.getTextByLevel("selecciona_edicion"));
        builder.setCustomTitle(title).
                setSingleChoiceItems(editions, selectedEdition, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (mListener != null) {
                            // which indexes the editions array in the order shown, which is the
                            // sorted order.
                            mListener.onEditionSelected(editions[which]);
                        }
                        dismiss();
                    }
                });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss();
        }
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // For a retained dialog, clearing the dismiss message keeps view destruction during a
        // configuration change from running onDismiss, which would notify and clear the listener.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    public interface EditionsDialogListener {
        void onEditionSelected(String selectedEdition);

        void onDismiss();
    }
}
