/*
 * Shows one addon as a row with its cover, an optional name and a progress bar, and turns taps
 * into reading, ignoring or starting a download depending on the current download state. The
 * constructor stores that state, inflates the layout, registers with the bookstore manager and
 * loads the cover. click() and update() both change mDummyState and then refresh the progress bar
 * through updateButtonStatus(). update() accepts either a String id, which means the state should
 * be re-read from ProgressiveDownload, or an ObserverValue carrying progress, and posts view
 * changes to the parent activity's UI thread. On detach it drops its ProgressiveDownload and
 * LoginManager registrations and cancels the cover load.
 */
package com.galdaro.visor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.fragments.SingleViewFragment;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.xml.objects.DummyType;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

public class AddonsRowView extends RelativeLayout implements Observer {

    private TextView mName;
    AutoCropImageView mCover;
    /**
     * Addon shown by this row; click() takes its id for selection and requests, initView() takes
     * its name, and the constructor takes its cover path.
     */
    public DummyType mDummy;
    private Activity mParentActivity;
    ProgressBar mProgressBar;
    /**
     * Drives both click() and updateButtonStatus(); set from the constructor, taps and observer
     * notifications.
     */
    private ProgressiveDownload.DownloadStates mDummyState;
    /**
     * Download key used to match observer notifications, look up the PDF security version and
     * start downloads.
     */
    private String mKey;
    /**
     * Running byte total shown as progress; reset to 0 each time a download is started from
     * click().
     */
    private int mAmountDownload;

    /**
     * Inflates nothing and leaves mDummy, mDummyState and the child views null.
     */
    public AddonsRowView(Context context) {
        super(context);
    }

    public AddonsRowView(Context context, String key, Activity parentActivity, DummyType mDummy, ProgressiveDownload.DownloadStates dbState) {
        super(context);
        this.mDummy = mDummy;
        this.mParentActivity = parentActivity;
        this.mKey = key;
        this.mAmountDownload = 0;
        this.mDummyState = dbState;

        // Must follow the field assignments, because initView() ends with updateButtonStatus(),
        // which switches on mDummyState and uses mKey.
        initView();

        VisorApp.getInstance().manager.addBookstoreObserver(this);
        // The cover URL is the application's base URL with the thumbnail path appended; mCover
        // exists only after initView().
        ImageLoaderWrapper.displayImage(VisorApp.getContext().getUrlBase() + mDummy.getCoverthmb(), mCover);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.addons_row, this, true);
        mName = (TextView) findViewById(R.id.addons_row_name);
        if (AppConfig.getInstance().showAddonsName()) {
            mName.setText(mDummy.getName());
            ResourceResolver.setStyleToTextViewByLevel(mName, "single_addon_page_title",
                    ResourceResolver.Level.PUBLICATION_TYPE);
        } else {
            mName.setVisibility(View.GONE);
        }
        // Cover size is picked from the static SingleViewFragment.isWeekly flag as it stands when
        // the row is built.
        int coverWidth = (int) getResources().getDimension(
                SingleViewFragment.isWeekly ? R.dimen.weekly_addon_cover_width : R.dimen.single_addon_cover_width);
        int coverHeight = (int) getResources().getDimension(
                SingleViewFragment.isWeekly ? R.dimen.weekly_addon_cover_height : R.dimen.single_addon_cover_height);
        // These params replace the cover's XML layout params, so the cover sits below the name
        // only when the name is shown.
        RelativeLayout.LayoutParams toDeliver = new RelativeLayout.LayoutParams(coverWidth, coverHeight);
        if (AppConfig.getInstance().showAddonsName()) {
            toDeliver.addRule(RelativeLayout.BELOW, mName.getId());
        }
        mCover = (AutoCropImageView) findViewById(R.id.addons_row_cover);
        mCover.setLayoutParams(toDeliver);
        mProgressBar = (ProgressBar) findViewById(R.id.addons_row_progress);

        // For DOWNLOADING_AND_READY_FOR_READING this already registers with ProgressiveDownload
        // and starts the download during construction.
        updateButtonStatus();
    }

    /*
     * -------------------------------------------------------------------------
     * CLICK EVENTS BUSINESS LOGIC
     * -------------------------------------------------------------------------
     */
    public void click() {
        // The selected addon id is recorded before the switch, so it is set even when a tap in the
        // DOWNLOADING state is ignored.
        VisorApp.getManager().setIdAddonSelected(this.mDummy.getId());

        switch (mDummyState) {
            case READ:
            case DOWNLOADING_AND_READY_FOR_READING:
                Intent i = new Intent(mParentActivity, IPVDualPagerActivity.class);
                // The security version is looked up by mKey and handed to the reader as an extra.
                int pdfSecurityType = DBWrapper.getSecurityVersionFor(mKey);
                i.putExtra("pdf_security_version", pdfSecurityType);
                mParentActivity.startActivity(i);
                // Marks as read the key of the app's current dummy, not mKey.
                DBWrapper.markDummyAsRead(VisorApp.getContext().getUniqueKeyOfCurrentDummy());
                updateButtonStatus();
                break;
            case DOWNLOADING:
                return;
            case NONE:
                // NONE has no break: when a download is allowed it sends the MAS start event and
                // falls through into NEED_RESUME; otherwise the tap does nothing and the state
                // stays NONE.
                if (VisorApp.getManager().canDownloadAddon()) {
                    PubCtx mMasEventData = VisorApp.getManager().getCurrentContext().getPubCtx();
                    // Send Event: MAS analytics
                    VisorMASHelper.startDownloadEvent(mKey, mMasEventData, CabeceraActivity.PURCHASE_TYPE.FREE);
                } else {
                    return;
                }
            case NEED_RESUME:
                // Switching to DOWNLOADING before the request makes any further tap land in the
                // DOWNLOADING case and return.
                mDummyState = ProgressiveDownload.DownloadStates.DOWNLOADING;
                mAmountDownload = 0;
                // Registered before the request so the TOTAL_SIZE and DOWNLOADING notifications
                // that follow reach update().
                ProgressiveDownload.getInstance().addObserver(this);
                VisorApp.getInstance().manager.getIssueItemsForDummy(mDummy.getId(), true, new IFlowManager.AdapterFlowManagerCallback() {

                    @Override
                    public void onError(Throwable exception) {
                        // Network failures also show a persistent no-connection message, once,
                        // whose tap resets the app.
                        if (NetworkUtils.isNetworkException(exception)) {
                            mParentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!VisorApp.getInstance().isShowingNoConnectionMessage()) {
                                        VisorApp.getInstance().showNoConnectionMessagePermanently(mParentActivity,
                                                new MessageBar.OnMessageClickListener() {
                                                    @Override
                                                    public void onMessageClick(Parcelable token) {
                                                        VisorApp.getInstance().resetApp(mParentActivity, false);
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                        // Every failure returns the row to NONE so the next tap starts over.
                        mParentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDummyState = ProgressiveDownload.DownloadStates.NONE;
                                updateButtonStatus();
                            }
                        });
                    }
                });
                // With the state now DOWNLOADING this shows the progress bar at 0.
                updateButtonStatus();
                break;
            default:
                SystemUtils.sendHandledException("Estado no contemplado: " + mDummyState);
                updateButtonStatus();
                break;
        }
    }

    public void updateButtonStatus() {
        switch (mDummyState) {
            case READ:
            case NONE:
                // READ and NONE hide the bar and remove any lazy MAS event still pending for mKey.
                mProgressBar.setVisibility(View.INVISIBLE);
                if (MASClient.MAS().hasEventLazy(mKey)) {
                    MASClient.MAS().popEventLazy(mKey);
                }
                break;
            // NEED_RESUME leaves the progress bar as it is.
            case NEED_RESUME:
                // break esadrede
                break;
            case DOWNLOADING:
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case DOWNLOADING_AND_READY_FOR_READING:
                // Registers before calling start so progress notifications for mKey are received.
                ProgressiveDownload.getInstance().addObserver(this);
                ProgressiveDownload.getInstance().start(mKey, null, null);
                break;
            default:
                SystemUtils.sendHandledException("Estado no contemplado: " + mDummyState);
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // A String payload is an id whose state changed; the state is re-read from
        // ProgressiveDownload and the view refreshed on the UI thread.
        if (data instanceof String) {
            String id = (String) data;
            // The id match ignores case here, while the ObserverValue branch compares exactly.
            if (mParentActivity != null && id.equalsIgnoreCase(mKey)) {
                Runnable update = new Runnable() {

                    @Override
                    public void run() {
                        mDummyState = ProgressiveDownload.getInstance().getStateForId(mKey);
                        updateButtonStatus();
                    }
                };
                mParentActivity.runOnUiThread(update);
            }

        } else {
            // Any payload that is not a String is cast to ObserverValue.
            final ProgressiveDownload.ObserverValue obsVal = (ProgressiveDownload.ObserverValue) data;
            if (obsVal.getId().equals(mKey)) {

                switch (obsVal.getStatus()) {
                    case READY_FOR_READING:
                        // Set on the notifying thread without refreshing the view; the next tap
                        // opens the reader instead of being ignored.
                        mDummyState = ProgressiveDownload.DownloadStates.DOWNLOADING_AND_READY_FOR_READING;
                        break;
                    case WAITING:
                    case STARTING_OPERATION:
                        break;
                    case TOTAL_SIZE:
                        mParentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The value is a long array whose second element becomes the bar
                                // maximum, e.g. {_, 5000000} gives max 5000000; intValue()
                                // truncates sizes beyond the int range.
                                long[] values = (long[]) obsVal.getValue();
                                mProgressBar.setMax(Long.valueOf(values[1]).intValue());
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    case DOWNLOADING:
                        mParentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each event carries the bytes of one chunk under
                                // "bytes_downloaded", added to the running total; three events of
                                // 4096 bytes give progress 12288.
                                Hashtable<String, Long> val = (Hashtable<String, Long>) obsVal.getValue();
                                Long bytesPerSession = val.get("bytes_downloaded");
                                mAmountDownload = mAmountDownload + bytesPerSession.intValue();
                                mProgressBar.setProgress(mAmountDownload);
                            }
                        });
                        break;
                    case FINISHED_FAILED:
                        mParentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure resets to NONE and hides the bar directly instead of
                                // calling updateButtonStatus().
                                mDummyState = ProgressiveDownload.DownloadStates.NONE;
                                mProgressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;
                    case FINISHED_SUCCESS:
                        mParentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the final state comes from the manager, looked up by
                                // the addon id.
                                mDummyState = VisorApp.getManager().getStateOfDummy(mDummy.getId());
                                mProgressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;
                    default:
                        SystemUtils.sendHandledException("Estado no contemplado: " + obsVal.getStatus());
                        break;

                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ProgressiveDownload.getInstance().deleteObserver(this);
        LoginManager.getInstance().deleteObserver(this);
        // Cancels a pending cover load so it does not write into a detached view.
        if (mCover != null) {
            ImageLoaderWrapper.cancelDisplayTask(mCover);
        }
        super.onDetachedFromWindow();
    }
}
