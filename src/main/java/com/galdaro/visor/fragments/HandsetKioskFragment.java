/*
 * Shows the publication types in a single list for handsets and sends each row tap to the base
 * kiosk click handling. onCreateView builds the list, the adapter and the scroll listener. The
 * adapter is attached only when a network connection exists; otherwise a permanent no-connection
 * bar is shown, and tapping it resets the app. The base class later calls notifyDataSetChange on
 * resume and after state restoration, so mAdapter must already have been created here.
 */
package com.galdaro.visor.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.MessageBar;
import com.galdaro.visor.views.adapters.HandsetKioskAdapter;
import com.galdaro.visor.wrappers.UIWrapper;

/**
 * Kiosk fragment showing the publication types in a list
 *
 */
public class HandsetKioskFragment extends KioskFragment {

    private ListView mListView;
    private HandsetKioskAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ListView) inflater.inflate(R.layout.fragment_kiosklist, container, false);

        //TODO check with this restoration
        if (savedInstanceState != null) {
            VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
        }

        UIWrapper.setRepeatedBackgroundByLevel(mListView, "background_kiosco.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
        // Row taps come through the adapter's own listener. The base onItemClick reads only the
        // position, so a null parent and view with id 0 are enough.
        mAdapter = new HandsetKioskAdapter(VisorApp.getManager().getPublicationTypes(), new HandsetKioskAdapter.KioskListAdapterListener() {
            @Override
            public void onClick(int position) {
                onItemClick(null, null, position, 0);
            }
        });

        applyPauseOnScrollListener();

        if (!NetworkUtils.isConnected()) {
            if (VisorApp.getInstance().isShowingNoConnectionMessage()) {
                VisorApp.getInstance().clearMessage();
            }
            VisorApp.getInstance().showNoConnectionMessagePermanently(getActivity(), new MessageBar.OnMessageClickListener() {
                @Override
                public void onMessageClick(Parcelable token) {
                    VisorApp.getInstance().resetApp(getActivity(), true);
                }
            });
            // Offline, the list gets no adapter and stays empty, while mAdapter still exists for
            // later notifyDataSetChange and clear calls.
            mListView.setAdapter(null);
        } else {
            mListView.setAdapter(mAdapter);
        }

        return mListView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.clear();
    }

    @Override
    void applyPauseOnScrollListener() {
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoaderWrapper.getInstance(), true, true) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // 0 is AbsListView's idle scroll state. When scrolling stops, run() executes the
                // metric runnable directly on this UI thread; it does not start mThread as a
                // separate thread.
                if (scrollState == 0) {
                    mThread.run();
                }
            }
        });
    }

    @Override
    void notifyDataSetChange() {
        mAdapter.notifyDataSetChanged();
    }

}
