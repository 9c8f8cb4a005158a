package com.galdaro.visor.flowmanager.addonsmanager;

import com.galdaro.visor.pdfrender.ViewPagerRunnable;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Addons;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.parser.dummies.PublicationDummiesParserSax2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * 
 * Tarea de parseo de un suplemento
 *
 */
public class AddonParserTask extends ViewPagerRunnable {
	
	/**
	 * Etiqueta para el log
	 */
	private static final String LOG_TAG = "AddonParserTask";
	
	/**
	 * Modo verboso para log
	 */
	private static final boolean verbose = true;
	
	/**
	 * Listener de la tarea de parseo de suplementos
	 */
	protected AddonParserTaskListener mListener;
	
	/**
	 * Receives the result of run on the thread that executes the task; for an IOException or
	 * SAXException exactly one of the two methods is called.
	 */
	public interface AddonParserTaskListener {
		/**
		 * Notifica a la tarea como completada con éxito
		 * @param t Tarea
		 * @param dummies Dummies parseados
		 */
		void onSuccess(AddonParserTask t, List<DummyType> dummies);
		
		/**
		 * Notifica a la tarea como completada inexito
		 * @param t Tarea
		 * @param exception Error producido
		 */
		void onError(AddonParserTask t, Throwable exception);
	}
	
	/**
	 * Indica el tipo de suplemento, si es del tpu, de la publicación o de un dummy
	 */
	public static enum AddonParserLevel{
		TPU_LEVEL,PUB_LEVEL,DUMMY_LEVEL;
	}
	
	/**
	 * Nivel en el que se encuentra el suplemento en la edición
	 */
	private AddonParserLevel mLevel;
	
	/**
	 * Sección del suplemento
	 */
	private Addons mAddon;
	
	/**
	 * url de los recursos de la edición
	 */
	private String mUrlBase;
	
	/**
	 * Identificador del tipo de publicación
	 */
	private String mTPUId;
	
	/**
	 * Identificador de la publicación
	 */
	private String mPubId;
	
	/**
	 * Identificador según el nivel del suplemento: del TPU, de la publicación o del dummy
	 */
	private String mId;

	/**
	 * position goes to the superclass and is read back through getPosition to count pending tasks
	 * per page; what id identifies depends on level.
	 */
	public AddonParserTask(
					String idTpu,
					String pubId,
					String id,
					int position,
					AddonParserLevel level,
					String urlBase,
					Addons addons,
					AddonParserTaskListener listener
					)
	{
		super(position);
		mTPUId		= idTpu;
		mPubId 		= pubId;
		mId 		= id;
		mLevel 		= level;
		mUrlBase	= urlBase;
		mAddon 		= addons;
		mListener 	= listener;
		if (verbose)LogUtils.debugLog(LOG_TAG, "Task Created ("+getPosition()+") "+mId);
	}
	
	public AddonParserLevel getLevel() {
		return mLevel;
	}
	
	public Addons getAddons(){
		return mAddon;
	}
	
	public String getId(){
		return mId;
	}
	
	public String getTPUId(){
		return mTPUId;
	}

	@Override
	public String toString() {
		return "AddonParserTask [mLevel=" + mLevel + ", mAddon=" + mAddon
				+ "]";
	}

	@Override
	public void run() {
		ResourcesManager resManager = ResourcesManager.getInstance();
		InputStream inputStream = null;
		try {
			// The address is urlBase and the addon's dummies path joined as they are, with no
			// separator added.
			inputStream = resManager.getResourceFromURL(mUrlBase+mAddon.getDummies());
			PublicationDummiesParserSax2 parserAddon = new PublicationDummiesParserSax2(inputStream);
			// The listener runs while the stream is still open; it is closed in finally only after
			// the listener returns.
			mListener.onSuccess(this,parserAddon.parse());
			if (verbose)LogUtils.debugLog(LOG_TAG, "Task Completed ("+getPosition()+") "+mId);
		} catch (IOException e) {
			mListener.onError(this, e);
			e.printStackTrace();
		} catch (SAXException e) {
			mListener.onError(this, e);
			e.printStackTrace();
		}finally{
			IOUtils.silentClose(inputStream);
		}
		
	}
	
	public String getPubId(){
		return mPubId;
	}
}
