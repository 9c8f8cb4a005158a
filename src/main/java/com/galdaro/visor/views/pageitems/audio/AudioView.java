/*
 * Plays an audio page item when it is tapped or autoplayed. Local audio is read from the current
 * output folder, and remote audio uses its source as given. With no network and non-local audio, a
 * disconnection toast is shown instead. isPlaying records that playback was started. Restart and
 * network changes use that flag and the item's autoplay and controls settings to decide whether to
 * stop playback. The view never accepts vertical or horizontal scrolls.
 */
package com.galdaro.visor.views.pageitems.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Audio;

@SuppressLint("ViewConstructor")
public class AudioView extends PageItemView<Audio> {
	public static final String AUDIO_PLAY = "audioplay";
	private boolean isPlaying = false;
	/** 
	 * Para las métricas, el evento de play en el audio no viene definido en el XML. Hay que crear un evento para este tipo de acciones.
	 */
	private EventDataPlay mEventDataPlay = new EventDataPlay(String.valueOf(mPageItem.getId().intValue()),mPageItem.getSource(), mPageItem.getAutoplay() == 1);

	public AudioView(Context context, Audio obj, ViewPagerPage.ParentInfo parentInfo) {
		super(context, obj, parentInfo);
	}

	// PMTouchHandler callbacks
	@Override
	public void onTapConfirmed() {
		playSound();
	}

	private void playSound() {

		// Local audio plays even when offline, while remote audio needs a connection.
		if( NetworkUtils.isConnected() || mPageItem.getLocal() ){
			
			String audioPath;
			
			if( mPageItem.getLocal() ){
				// The folder and source are joined with no separator, so the source must supply
				// any leading path separator itself.
				audioPath = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getSource();
			}else{
				audioPath = mPageItem.getSource();
			}
			
			startPlaySound(audioPath, mPageItem.getShowControls(), mPageItem.getLoop(), mEventDataPlay);
			// The flag is set once playback has been requested, whatever startPlaySound did with
			// the path.
			isPlaying = true;
		}else{
			Toast.makeText(getContext(), ResourceResolver.getTextByLevel("text_disconnected_info"), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void stopPlaybak() {
		super.stopPlaybak();
	}

	@Override
	protected void onPageLeave() {
	}

	@Override
	protected void onAutoplay() {
		playSound();
	}

	@Override
	public void onRestart() {
		// Only autoplay audio or audio without controls is stopped. Audio with visible controls
		// and no autoplay keeps playing across a restart.
		if (mPageItem.getAutoplay() == 1 || !mPageItem.getShowControls()) {
			stopPlaybak();
			isPlaying = false;
		}
	}

	// La siguientes funciones de gestionan cuando difieren los audios locales de los no locales
	@Override
	protected void onNetworkDisconnected() {
		// Local audio does not depend on the network, so only non-local audio that was started is
		// stopped.
		if( !mPageItem.getLocal() && isPlaying ){
			stopPlaybak();
		}
		
	}


	@Override
	protected void onNetworkReEstablished() {
		// Nothing resumes on reconnect; this only applies the restart rule, which stops autoplay
		// or control-less audio.
		onRestart();
	}

	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dy, int pointers) {
		return false;
	}
	
	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int pointers) {
		return false;
	}
}
