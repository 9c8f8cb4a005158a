/*
 * Launches background parsing of addon dummy files for a publication type, publication or dummy,
 * tracks how many parses are pending per pager position, and feeds the results into an
 * AddonsCompacter for later lookup. Each parse method raises the position's pending count by the
 * number of addons and queues one AddonParserTask per addon on a single-thread executor, so tasks
 * run one after another. The publication and dummy methods also mark their level as launched.
 * Tasks call back onSuccess or onError on that executor thread, and both lower the count.
 * onSuccess also files the dummies by level and, when the count reaches zero, tells the app
 * manager that the addons for that position are complete.
 */
package com.galdaro.visor.flowmanager.addonsmanager;

import android.util.SparseIntArray;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Addons;
import com.galdaro.visor.xml.objects.DummyType;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddonsManager implements AddonParserTask.AddonParserTaskListener{

	private static String LOG_TAG = "AddonsManager";
	
	private boolean LOG_FLOW = true;
	/**
	 * Cada entrada tiene la posición actual como clave (viewpager) y el número de tareas de addons lanzadas que están en curso como valor.
	 */
	private SparseIntArray mCounter;
	
	/**
	 * Launch flags keyed "idPub_position" for the publication level and "position_edc_idDummy" for
	 * the dummy level; a missing key means not launched.
	 */
	private ConcurrentHashMap<String, Boolean> mStatus;
	
	/**
	 * Pool de tareas de suplementos
	 */
	private ExecutorService mPoolExecutor;

	/**
	 * Compactador de suplementos
	 */
	private AddonsCompacter mCompacter;

	

	public AddonsManager() {
		mCounter = new SparseIntArray();
		mStatus = new ConcurrentHashMap<String, Boolean>();
		// One worker thread, so parses and their callbacks into the compacter and the counter run
		// in submission order.
		mPoolExecutor = Executors.newSingleThreadExecutor();
		mCompacter = new AddonsCompacter();
	}
	
	public void moveTo(int position){
	}

	public void parseAddonsOfPublicationType(String idTPU, List<Addons> addons, String urlBase,int position){
		
		if(LOG_FLOW)LogUtils.debugLog(LOG_TAG, "¿Inciar descarga suplementos para tpu: "+idTPU+" ? Si.");
		AddonParserTask pTask = null;
		// The size check skips empty lists; every task shares the same
		// position.
		if(addons.size()>0)addedTasksAt(position, addons.size());
		for (Addons addon : addons) {
			pTask = new AddonParserTask(idTPU,"-1", idTPU, position, AddonParserTask.AddonParserLevel.TPU_LEVEL, urlBase, addon, this);
			mPoolExecutor.execute(pTask);
		}
	}
	
	public void parseAddonsOfPublication(String idTPU,String idPub, List<Addons> addons, String urlBase,int position){
		
		// The flag is set when the tasks are queued, before any of them has run, so alreadyAdded
		// reports launch rather than completion.
		setAddonsOfPublicationDone(position,idPub);
		if(LOG_FLOW)LogUtils.debugLog(LOG_TAG, "¿Inciar descarga suplementos para sup: "+idPub+" ? Si.");
		AddonParserTask pTask = null;
		if(addons.size()>0)addedTasksAt(position, addons.size());
		for (Addons addon : addons) {
			pTask = new AddonParserTask(idTPU,"-1", idPub, position, AddonParserTask.AddonParserLevel.PUB_LEVEL, urlBase, addon, this);
			mPoolExecutor.execute(pTask);
		}
	}
	
	public void parseAddonsOfDummy(String idTPU,String idPub, String idDummy, List<Addons> addons, String urlBase,String edc,int position){
		
		setAddonsOfDummyDone(position,edc,idDummy);
		if(LOG_FLOW)LogUtils.debugLog(LOG_TAG, "¿Inciar descarga suplementos para dummy: "+idDummy+" ? Si.");
		AddonParserTask pTask = null;
		if(addons.size()>0)addedTasksAt(position, addons.size());
		for (Addons addon : addons) {
			pTask = new AddonParserTask(idTPU,idPub, idDummy, position, AddonParserTask.AddonParserLevel.DUMMY_LEVEL, urlBase, addon, this);
			mPoolExecutor.execute(pTask);
		}
	}
	
	public List<DummyTypeListWrapper> getAddonsFor(String tpuId,String pubId,String dummyId,String edc){
		return mCompacter.get(tpuId,pubId,dummyId,edc);
	}

	

	public void setAddonsOfPublicationDone(int position,String idPub){
		mStatus.put(idPub+"_"+position, true);
	}
	
	public void setAddonsOfDummyDone(int position,String edc,String idDummy){
		mStatus.put(position+"_"+edc+"_"+idDummy, true);
	}

	/**
	 * Tasks already queued keep running after this; their callbacks find no counter entry, and
	 * taskFinishedAt returns -1 for them.
	 */
	public void reset(){
		mCompacter.clear();
		mStatus.clear();
		synchronized (mCounter) {
			mCounter.clear();
		}
		if(LOG_FLOW)LogUtils.debugLog(LOG_TAG, "Reset mQueue ");
	}


	/**
	 * Returns the count after decrementing, or -1 when the position has no entry. For example, 1
	 * pending becomes 0, which onSuccess takes as the signal that the position is done.
	 */
	private int taskFinishedAt(int position){
		int previous = -1;
		synchronized (mCounter) {
			previous = mCounter.get(position,-1);
			if(previous>-1)mCounter.put(position, --previous);
		}
		return previous;
	}
	
	/**
	 * Adds to any count already pending; for example, 2 pending plus 3 new tasks gives 5.
	 */
	private void addedTasksAt(int position,int numberOfTasks){
		int previous = 0;
		synchronized (mCounter) {
			previous = mCounter.get(position,0);
			mCounter.put(position,previous+numberOfTasks);
		}
	}
	
	/**
	 * A missing entry reads as -1, so positions that were never launched, or were cleared by
	 * reset, report false.
	 */
	public boolean isParsing(int position){
		synchronized (mCounter) {
			return mCounter.get(position,-1)>0;
		}
	}
	
	/**
	 * 
	 * @param position Recibe la posición desde la que se le va a preguntar
	 * @param edc Recibe la edición desde donde se le va a preguntar
	 * @param idPub Recibe la publicación desde donde se le va a preguntar
	 * @param idDummy Recibe el dummy desde donde se le va a preguntar
	 * @return true si se ha acabado de parsear los addons de la publicación y del dummy
	 */
	public boolean alreadyAdded(int position,String edc,String idPub,String idDummy){
		Boolean pubAdded = mStatus.get(idPub+"_"+position);
		if(pubAdded==null)pubAdded = false;
		Boolean dummyAdded = mStatus.get(position+"_"+edc+"_"+idDummy);
		if(dummyAdded==null)dummyAdded = false;
		if(LOG_FLOW){
			LogUtils.debugLog(LOG_TAG,"¿Se añadieron los addos de la posicion "+position+" y edc "+edc+"?");
			LogUtils.debugLog(LOG_TAG,"Los Addons de la pub "+idPub+": "+pubAdded);
			LogUtils.debugLog(LOG_TAG,"Los addons del dummy "+idDummy+": "+dummyAdded);
		}
		return (pubAdded&&dummyAdded);
	}
	
	@Override
	public void onSuccess(AddonParserTask t, List<DummyType> dummies) {
		// Edition and name come from the Addons section the task was built with, not from the
		// parsed dummies.
		String edicion = t.getAddons().getEdc();
		String name = t.getAddons().getName();
		switch (t.getLevel()) {
		case TPU_LEVEL:
			mCompacter.addAddonsForTPU(t.getId(), edicion, name, dummies);
			break;
		case PUB_LEVEL:
			mCompacter.addAddonsForPub(t.getId(), edicion, name, dummies);
			break;
		case DUMMY_LEVEL:
		default:
			// The key joins the publication id and the dummy id with "_", the same form
			// AddonsCompacter.get builds for its dummy lookup.
			mCompacter.addAddonsForDummy(t.getPubId()+"_"+t.getId(), name, dummies);
			break;
		}
		int count = taskFinishedAt(t.getPosition());
		if(LOG_FLOW)LogUtils.debugLog(LOG_TAG, "Terminado posicion "+t.getPosition()+" Restantes: "+count+" Dummy: "+t.toString());
		// Only a count of exactly zero triggers the call; the -1 returned for a position cleared
		// by reset does not.
		if(count==0){
			if(LOG_FLOW)LogUtils.debugLog(LOG_TAG, "Llamando a FlowManager para la posición "+t.getPosition());
			VisorApp.getManager().onAddonsCompleted(t.getPosition(), t.getTPUId());
		}
	}
	
	@Override
	public void onError(AddonParserTask t, Throwable exception) {
		// Lowers the pending count so that isParsing treats the failed task as finished; no
		// completion call is made from here.
		int count = taskFinishedAt(t.getPosition());
		if(LOG_FLOW)LogUtils.errorLog(LOG_TAG, "Acabado con error la posición "+t.getPosition()+" Restantes: "+count,exception);
	}
}
