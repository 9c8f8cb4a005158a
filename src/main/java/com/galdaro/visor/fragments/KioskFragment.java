/*
 * Base kiosk fragment that turns a tap on a publication type into a request for that type's
 * publications, then opens the header activity. onItemClick shows the loading dialog and asks the
 * shared flow manager for the selected type's publications. The callback then switches to the UI
 * thread and either opens the next screen or handles the error. Subclasses own the list and
 * implement applyPauseOnScrollListener and notifyDataSetChange; the lifecycle methods here call
 * the latter to refresh the list on resume and after state restoration.
 */
package com.galdaro.visor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.activities.MetricFragmentActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.parser.InvalidateXMLException;

/**
 * Base fragment for the kiosk of publication types
 *
 */
public abstract class KioskFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Wraps the kiosk-interaction metric runnable. Subclasses call its run() when scrolling stops,
     * so the event is sent synchronously on the caller's thread.
     */
    protected Thread mThread;
    private Runnable mSendKioskInterEvent = new Runnable() {

        @Override
        public void run() {
            MetricFragmentActivity.sendEventKioskInteraction(false, "mosaic");
        }
    };
    public static final String TAG = "KioskFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Thread can be started only once, but run() may be called any number of times, which is
        // how subclasses use this one.
        mThread = new Thread(mSendKioskInterEvent);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The flow manager's context is restored from the bundle before the list is refreshed
            // below.
            VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
        }
        notifyDataSetChange();
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyDataSetChange();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A no-connection message still on screen is cleared when state is saved; the handset
        // subclass shows it again in onCreateView if the device is still offline.
        if (VisorApp.getInstance().isShowingNoConnectionMessage()) {
            VisorApp.getInstance().clearMessage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        LoadingDialogFragment.show(getFragmentManager());
        // position indexes the flow manager's publication-type list directly, so the list shown
        // must be in the same order as that list.
        final PublicationType tpuSelected = (PublicationType) VisorApp.getInstance().manager.getPublicationTypes().get(position);

        //TODO use this with handset only
        final FragmentActivity myActivity = getActivity();
        // The activity was captured above because these callbacks run later, possibly after the
        // fragment has left it, when getActivity() could return null.
        VisorApp.getInstance().manager.getPublicationsForTPU(tpuSelected.getId(), new IFlowManager.AdapterFlowManagerCallback() {

            @Override
            public void onError(final Throwable exception) {
                myActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A network failure restarts the current activity with its own intent. A
                        // not-found response is also logged first.
                        if (NetworkUtils.isNetworkException(exception)) {
                            if (NetworkUtils.isNotFoundException(exception)) {
                                LogUtils.wtf(TAG, "ipad_publications not found", exception);
                            }

                            Intent intent = myActivity.getIntent();
                            myActivity.finish();
                            myActivity.startActivity(intent);
                        } else if (exception instanceof InvalidateXMLException) {
                            // Invalid XML still opens the header screen, adding the oldVersion
                            // flag alongside SHOW_BACK.
                            Intent intent = new Intent(myActivity, CabeceraActivity.class);
                            intent.putExtra("SHOW_BACK", true);
                            intent.putExtra("oldVersion", true);
                            myActivity.startActivity(intent);
                        } else {
                            LogUtils.wtf(TAG, "Exception was not caught", exception);
                            String text = ResourceResolver.getTextByLevel("literal_login_error_http");
                            Toast.makeText(myActivity, text, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every error branch, so the loading dialog is either removed
                        // or flagged to close as soon as it shows.
                        LoadingDialogFragment.dismissDialogFragment(myActivity.getSupportFragmentManager());
                    }
                });

            }

            @Override
            public void onSuccess() {
                myActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FragmentManager manager = myActivity.getSupportFragmentManager();
                        final DialogFragment dialogFragment = LoadingDialogFragment.getDialogFragment((manager));
                        // The next screen is opened only if the loading dialog is still present
                        // under its tag. If the dialog has already gone, the success result is
                        // ignored.
                        if (dialogFragment != null) {
                            final Intent intent = new Intent(myActivity, CabeceraActivity.class);
                            intent.putExtra("SHOW_BACK", true);
                            myActivity.startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }
                });
            }
        });
    }

    abstract void applyPauseOnScrollListener();

    abstract void notifyDataSetChange();
}
