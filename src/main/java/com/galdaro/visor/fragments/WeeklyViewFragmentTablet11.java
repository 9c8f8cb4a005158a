/*
 * Builds the weekly publication screen for large layouts on Honeycomb and later. Two edge buttons
 * slide out side panels, one for addons and one listing editions, over a dimmed full-screen
 * overlay. newInstance picks the concrete fragment class by layout size and API level.
 * onCreateView reads the panel size, adds the overlay, then wires both buttons and the editions
 * list. The open flags are shared by the click handlers, forceClosePanels and the overlay's touch
 * handling, and every close goes through a button's click handler, so each flag and its animation
 * stay in step.
 */
package com.galdaro.visor.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.HorizontalListView;
import com.galdaro.visor.views.adapters.EditionsListAdapter;
import com.galdaro.visor.wrappers.UIWrapper;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;

import java.util.List;

public class WeeklyViewFragmentTablet11 extends SingleViewFragment {

    /**
     * Image names resolved through ResourceResolver at the publication-type level, for the two
     * buttons and the editions panel background.
     */
    private static final String IMG_ADDON = "publicacion_boton_suplementos_vertical_tablet.png";
    private static final String IMG_EDITION = "publicacion_boton_ediciones_vertical_tablet.png";
    private static final String IMG_PANEL = "ediciones_horiz.9.png";

    protected ImageView mAddonButton;
    protected ImageView mEditionButton;

    protected View mEmptyView;
    protected LinearLayout mEditionsPanel;
    protected EditionsListAdapter mEditionsAdapter;

    /**
     * Panel size in pixels, read from dimensions in onCreateView; mPanelWidth is also the distance
     * that panels and buttons slide.
     */
    protected int mPanelHeight;
    protected int mPanelWidth;
    protected float mAddonsPanelWidth;

    /**
     * Flipped by the button handlers just after their animation starts; the overlay and
     * forceClosePanels read them to decide what to close.
     */
    private boolean mIsOpenAddon = false;
    private boolean mIsOpenEdition = false;

    /**
     * Large layouts get the weekly layout and a tablet class, other layouts the single layout and
     * a handset class; in both cases pre-Honeycomb devices get the "8" variant. The list is stored
     * as given.
     */
    public static SingleViewFragment newInstance(List<Publication> pubs) {
        SingleViewFragment res;
        if (DeviceUtils.isUsingLargeLayout()) {
            if (VersionUtils.isBeforeHoneycomb()) {
                res = new WeeklyViewFragmentTablet8();
            } else {
                res = new WeeklyViewFragmentTablet11();
            }
            res.mLayoutId = R.layout.weekly;
        } else {
            if (VersionUtils.isBeforeHoneycomb()) {
                res = new SingleViewFragmentHandset8();
            } else {
                res = new SingleViewFragmentHandset11();
            }
            res.mLayoutId = R.layout.single;
        }
        res.mPublications = pubs;
        return res;
    }

    /**
     * Sets the static weekly flag, then stores in the static mIdPublicationSelected the position
     * of the publication whose id string equals idPubSelected; ids ["5","9"] with 9 give 1, while
     * an absent id or an empty list gives 0.
     */
    public static SingleViewFragment newInstance(List<Publication> pubs, int idPubSelected) {
        SingleViewFragment.isWeekly = true;
        SingleViewFragment fragment;
        fragment = newInstance(pubs);
        int totalPub = fragment.mPublications.size();
        int i = 0;
        for (; i < totalPub; i++) {
            if (fragment.mPublications.get(i).getId().equals(String.valueOf(idPubSelected))) {
                break;
            }
        }
        if (i == totalPub) i = 0;
        mIdPublicationSelected = i;
        return fragment;
    }

    /**
     * Puts both panels in their closed, off-screen place, then wires each button to toggle its
     * panel. changeBackground is true only when the other panel is closed, so the overlay fades in
     * with the first open panel and out with the last.
     */
    protected void initAddonsViews(View view) {
        setPositionAddonsPanel();
        setPositionEditionsPanel();

        mAddonButton = (ImageView) view.findViewById(R.id.single_addons_button);
        if (mAddonButton != null) {
            ResourceResolver.setImageBitmapByLevel(mAddonButton, IMG_ADDON, ResourceResolver.Level.PUBLICATION_TYPE);
            mAddonButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    animateOpenTransition(mIsOpenAddon, !mIsOpenEdition, mAddonButton, mAddonsPanel);
                    // Flipped after the call, so animateOpenTransition receives the state before
                    // this click.
                    mIsOpenAddon = !mIsOpenAddon;
                }
            });
        }

        mEditionButton = (ImageView) view.findViewById(R.id.single_edition_button);
        if (mEditionButton != null) {
            ResourceResolver.setImageBitmapByLevel(mEditionButton, IMG_EDITION, ResourceResolver.Level.PUBLICATION_TYPE);
            mEditionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    animateOpenTransition(mIsOpenEdition, !mIsOpenAddon, mEditionButton, mEditionsPanel);
                    mIsOpenEdition = !mIsOpenEdition;
                }
            });
        }

        // Must follow both lookups above, since it reads and changes both buttons' enabled state.
        setVisibilityAddonsView(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Read before initAddonsViews, whose panel positioning uses these sizes.
        mPanelWidth = (int) getResources().getDimension(R.dimen.weekly_addon_panel_width);
        mPanelHeight = (int) getResources().getDimension(R.dimen.weekly_addon_panel_height);

        mEditionsPanel = (LinearLayout) v.findViewById(R.id.weekly_editions_panel);

        ViewGroup mainLayout = (ViewGroup) v.findViewById(R.id.single_main_layout);

        // Full-screen, partly transparent black overlay inserted at child index 3, so it draws
        // above the children before it; setVisibilityAddonsView sets its alpha to 0 at first.
        mEmptyView = new ViewClickListener(v.getContext());
        mEmptyView.setBackgroundColor(0x99000000);
        mEmptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(mEmptyView, 3);

        initAddonsViews(v);
        initEditionsViews();

        setVisibilityAddonsView(false);

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Open panels are closed before the detach/attach pair rebuilds the views, and
        // commitAllowingStateLoss lets the rebuild run even after state has been saved.
        forceClosePanels();
        if (!isDetached()) {
            getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        }
    }

    /**
     * Fills the list from the current publication's dummies, sorted against the current TPU's
     * editions.
     */
    void initEditionsViews() {
        mEditionsAdapter = new EditionsListAdapter();
        mEditionsAdapter.setEditions(sortEditions(VisorApp.getContext().getCurrentPublication().getDummiesList(), VisorApp.getContext().getCurrentTPU().getEditions()));

        UIWrapper.setBackground(mEditionsPanel, IMG_PANEL, ResourceResolver.Level.PUBLICATION_TYPE);

        HorizontalListView l = (HorizontalListView) mEditionsPanel.findViewById(R.id.editions_list_view);

        l.setAdapter(mEditionsAdapter);
        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Closes panels first, then switches to the edition named by the item's tag,
                // refreshes the main adapter and reloads addons, which also refills this list.
                forceClosePanels();
                VisorApp.getContext().setEdition((String) view.getTag());
                mSingleViewAdapter.notifyDataSetChanged();
                updateAddons();
            }
        });
    }

    @Override
    protected void updateVisibilityAddonsView() {
        // Waits for the vertical addons adapter to exist, since setVisibilityAddonsView reads its
        // count.
        if (mVertAddonsAdapter != null) {
            setVisibilityAddonsView(true);
        }
    }

    @Override
    protected void updateAddons() {
        super.updateAddons();
        mEditionsAdapter.setEditions(sortEditions(VisorApp.getContext().getCurrentPublication().getDummiesList(), VisorApp.getContext().getCurrentTPU().getEditions()));
        mEditionsAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the overlay at once. Each button's enabled state and alpha change only when the state
     * differs, so repeated calls start no animation. The addon button needs at least one addon.
     * The edition button needs a current publication with more than one dummy: two dummies enable
     * it, one or none disable it. animate chooses 350 ms or instant.
     */
    void setVisibilityAddonsView(boolean animate) {
        boolean noAddons = mVertAddonsAdapter.getCount() == 0;
        ObjectAnimator.ofFloat(mEmptyView, "alpha", 0).setDuration(0).start();

        if (mAddonButton.isEnabled() != !noAddons) {
            mAddonButton.setEnabled(!noAddons);
            ObjectAnimator.ofFloat(mAddonButton, "alpha", noAddons ? 0 : 1).setDuration(animate ? 350 : 0).start();
        }

        boolean hasEdtions = false;
        FlowContext fContext = VisorApp.getContext();
        if (fContext != null) {
            Publication trNoticia = fContext.getCurrentPublication();
            if (trNoticia != null) {
                List<DummyType> dummiesList = trNoticia.getDummiesList();
                if (dummiesList != null && dummiesList.size() > 1) {
                    hasEdtions = true;
                }
            }
        }

        if (mEditionButton.isEnabled() != hasEdtions) {
            mEditionButton.setEnabled(hasEdtions);
            ObjectAnimator.ofFloat(mEditionButton, "alpha", hasEdtions ? 1 : 0).setDuration(animate ? 350 : 0).start();
        }
    }

    /**
     * Closing by performClick runs each handler, which animates the panel away and clears its
     * flag.
     */
    void forceClosePanels() {
        if (mIsOpenAddon) mAddonButton.performClick();
        if (mIsOpenEdition) mEditionButton.performClick();
    }

    /**
     * Anchors the panel at the top right below a dimension margin, then offsets it right by its
     * own width so it starts fully past the right edge; it is kept invisible while the instant
     * offset is applied.
     */
    protected void setPositionAddonsPanel() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPanelWidth, mPanelHeight);
        lp.topMargin = (int) getResources().getDimension(R.dimen.weekly_addon_panel_top_margin);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mAddonsPanel.setLayoutParams(lp);

        mAddonsPanel.setVisibility(View.INVISIBLE);
        ObjectAnimator.ofFloat(mAddonsPanel, "translationX", mPanelWidth).setDuration(0).start();
        mAddonsPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Same closed placement for the editions panel, aligned with the top of the edition button.
     */
    protected void setPositionEditionsPanel() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPanelWidth, mPanelHeight);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.single_edition_button);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mEditionsPanel.setLayoutParams(lp);
        mEditionsPanel.setVisibility(View.INVISIBLE);
        ObjectAnimator.ofFloat(mEditionsPanel, "translationX", mPanelWidth).setDuration(0).start();
        mEditionsPanel.setVisibility(View.VISIBLE);

    }

    /**
     * isOpen is the state before the click. Closing slides the button back to 0 and the panel out
     * to +mPanelWidth. Opening moves the button left by mPanelWidth while the panel slides in to
     * 0, both over 350 ms; with width 300 the open panel covers the rightmost 300 px and the
     * button is drawn 300 px left of its layout place.
     */
    protected void animateOpenTransition(boolean isOpen, boolean changeBackground, final View button, View panel) {

        if (isOpen) {
            ObjectAnimator.ofFloat(button, "translationX", 0).setDuration(350).start();
            ObjectAnimator.ofFloat(panel, "translationX", mPanelWidth).setDuration(350).start();

            if (changeBackground) {
                ObjectAnimator.ofFloat(mEmptyView, "alpha", 0).setDuration(350).start();
            }
        } else {

            ObjectAnimator.ofFloat(button, "translationX", -mPanelWidth).setDuration(350).start();
            ObjectAnimator.ofFloat(panel, "translationX", 0).setDuration(350).start();

            if (changeBackground) {
                ObjectAnimator.ofFloat(mEmptyView, "alpha", 1).setDuration(350).start();
            }
        }
    }

    /**
     * Overlay view. While any panel is open it takes every touch, and a finger lifted outside each
     * open panel's hit rectangle closes both panels. Otherwise touches get default View handling.
     */
    class ViewClickListener extends View {

        Rect mAddonsRect = new Rect();
        Rect mEditionsRect = new Rect();

        public ViewClickListener(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mIsOpenAddon || mIsOpenEdition) {
                // Rectangles are refetched on each event because the panels move while animating.
                mAddonsPanel.getHitRect(mAddonsRect);
                mEditionsPanel.getHitRect(mEditionsRect);

                if (!(mIsOpenAddon && mAddonsRect.contains((int) event.getX(), (int) event.getY())) &&
                        !(mIsOpenEdition && mEditionsRect.contains((int) event.getX(), (int) event.getY()))) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            forceClosePanels();
                            break;
                    }
                }
                // Returning true keeps the rest of the gesture on this overlay and away from the
                // views beneath.
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
    }

}
