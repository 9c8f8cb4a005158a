package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.MASInitializer;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.wrappers.UIWrapper;

@SuppressLint("ValidFragment")
public class AboutFragment extends Fragment {

	private static final String LOG_TAG = "AboutFragment";

	public AboutFragment ()  {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      	View v = inflater.inflate(R.layout.fragment_about, container, false);
		UIWrapper.setRepeatedBackgroundByLevel(v, "menu_details_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

		TextView text = (TextView) v.findViewById(R.id.fragment_about_protecmedia_text_legal);
		text.setText(ResourceResolver.getTextByLevel("text_about_protecmedia_copyright"));
		TextView version = (TextView) v.findViewById(R.id.fragment_about_text_version);

		
		// logo superior
		Bitmap bmp = ResourceResolver.getImageByLevel(getActivity(),
				"menu_about_client_icon.png",
				ResourceResolver.Level.GLOBAL_PAYLOAD);
		if (bmp != null) {
			ImageView img = (ImageView) v.findViewById(R.id.fragment_about_icon_client);
			img.setVisibility(View.VISIBLE);
			img.setImageBitmap(bmp);
		}
		
		// Copyright del cliente
		String clientCopyright = ResourceResolver.getTextByLevel("text_about_client_copyright");
		if (clientCopyright.compareTo("literal_derechos_cliente") != 0) { 
		
			text = (TextView) v.findViewById(R.id.fragment_about_client_text_legal);
			text.setVisibility(View.VISIBLE);
			text.setText(clientCopyright);
		}
	   	
	   	ResourceResolver.setStyleToTextViewByLevel(text,
				"aboutCopyRightFont", ResourceResolver.Level.GLOBAL_PAYLOAD);

	   	// version
		String packageName = VisorApp.getInstance().getPackageName();
		try {
			PackageInfo pInfo = VisorApp.getInstance().getPackageManager()
					.getPackageInfo(packageName, 0);
			// The resolved label is concatenated directly with versionName, so any spacing or
			// separator must come from the label text.
			version.setText(ResourceResolver.getTextByLevel("text_about_version") + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the version view keeps its layout text but is still
			// styled below.
			LogUtils.wtf(LOG_TAG, e);
		}		
		ResourceResolver.setStyleToTextViewByLevel(version, "aboutCopyRightFont",
				ResourceResolver.Level.GLOBAL_PAYLOAD);
		
		ImageView logo =(ImageView) v.findViewById(R.id.content_menu_tiles_row_icon);
		
		// Five touches on the logo enable the debug log
		logo.setOnTouchListener(new View.OnTouchListener() {
			// The counter lives in this anonymous listener, so it resets each time the view is
			// recreated.
			int numClicks = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					numClicks++;
					// Equality means initDebugger runs only on the fifth press and not on later
					// ones.
					if (numClicks == 5) {
						Log.d("MASClient", "Habilitamos el log");
						MASInitializer.initDebugger();
					}
				}
				// Returning false leaves the touch unconsumed, so the logo's other touch handling
				// still runs.
				return false;
			}
		});
		return v;
	}

}
