/*
 * Adds a settings row that, when tapped, swaps in the notification fragment supplied by
 * MASClient.MAS() inside the hosting FragmentActivity. On large layouts the fragment replaces the
 * content_menu_details container. Otherwise it replaces content_menu_container, with slide
 * animations. Both paths add the transaction to the back stack, so Back undoes the replacement.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;

public class NotificationsPushPreference extends Preference {

    public NotificationsPushPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotificationsPushPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets the title and summary; the XML-inflated constructors leave them
     * to whatever the attributes give.
     */
    public NotificationsPushPreference(Context context) {
        super(context);
        setTitle(ResourceResolver.getTextByLevel("text_pref_configure_push_title"));
        setSummary(ResourceResolver.getTextByLevel("text_pref_configure_push_summary"));
    }

    @Override
    protected void onClick() {
        showDialog();
    }

    /**
     * Does nothing when the context is not a FragmentActivity, since the support fragment manager
     * is needed. Both branches use the tag "Details".
     */
    void showDialog() {
        if (getContext() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getContext();
            if (DeviceUtils.isUsingLargeLayout()) {
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_menu_details, MASClient.MAS().getNotificationFragmentSupport(), "Details").addToBackStack(null).commit();
            } else {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // The arguments are the enter, exit, popEnter and popExit animations, so popping
                // the entry with Back plays the same slide-in and slide-out pair.
                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                ft.replace(R.id.content_menu_container, MASClient.MAS().getNotificationFragmentSupport(), "Details");
                ft.addToBackStack(null);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        // Styling runs after super binds the views, so the named fonts override the default look.
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        ResourceResolver.setStyleToTextViewByLevel(title, "preferencesItemTitleFont", ResourceResolver.Level.GLOBAL_PAYLOAD, false);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        ResourceResolver.setStyleToTextViewByLevel(summary, "preferencesItemSummaryFont", ResourceResolver.Level.GLOBAL_PAYLOAD, false);
    }
}
