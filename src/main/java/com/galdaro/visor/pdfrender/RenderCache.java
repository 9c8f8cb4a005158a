package com.galdaro.visor.pdfrender;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.galdaro.visor.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Caché propia de bitmaps para el documento
 * 
 */
public class RenderCache {
	public static String LOG_TAG = "RenderCache";
	protected double BITMAP_MEM_PERCENT = 0.40;
	long countNewBitmaps = 0;
	protected int TILE_WIDTH; // pixels
	protected int TILE_HEIGHT; // pixels

	protected int NUM_BUFFERS;         //numero de bitmaps que se almacenan
	protected int BUFFER_SIZE;         // tamaño de tile (ancho * alto)

	private Bitmap[] mBufferList;                  //array de buffers
	private boolean[] mReleasedBuffer;             //array que indica si un buffer está libre
	/**
	 * La clave es el id calculado con la página, el zoom, la X y la Y;
	 * El valor asociado es la posición en mBufferList;
	 */
	private HashMap<String, Integer> mBufferCache;
	/**
	 * La clave es la posición en mBufferList;
	 * El valor es el id calculado con la página, el zoom, la X y la Y;
	 */
	private SparseArray<String> mReverseBufferCache;
	
	private LRUCache mIndexBufferLRU;
	private int mFreeBuffersCount;
	private final ReentrantLock mWaitEmptyBuffer;
	private final Condition notEmptyCondition;
	private int mMaxIndex;

	/**
	 * The tile sizes must be set before calculateNumBuffer runs, because tailBytes reads them.
	 */
	public RenderCache(int TILE_WIDTH, int TILE_HEIGHT) {
		this.TILE_WIDTH = TILE_WIDTH;
		this.TILE_HEIGHT = TILE_HEIGHT;
		NUM_BUFFERS= calculateNumBuffer();
		BUFFER_SIZE = (TILE_WIDTH * TILE_HEIGHT);
		mBufferList           = new Bitmap[NUM_BUFFERS];
		mReleasedBuffer     = new boolean[NUM_BUFFERS];
		mBufferCache = new HashMap<String, Integer>();
		mReverseBufferCache = new SparseArray<String>();
		mIndexBufferLRU = new LRUCache(NUM_BUFFERS);
		mFreeBuffersCount = NUM_BUFFERS;
		mWaitEmptyBuffer = new ReentrantLock(false);
		notEmptyCondition = mWaitEmptyBuffer.newCondition();
		mMaxIndex = -1;
	}
	
	/**
	 * Width and height must be non-zero, or the division throws. Example: 64 MiB free with 256x256
	 * tiles of 262144 bytes gives 256 tiles, times 0.40, which is 102 buffers.
	 */
	protected int calculateNumBuffer(){
		long availableMem = availableMem();
		long tailBytes = tailBytes();
		int num = (int)((availableMem/tailBytes)*BITMAP_MEM_PERCENT);
		return num;
	}
	
	private long availableMem() {
		Runtime runtime = Runtime.getRuntime();
		long usedMem = runtime.totalMemory() - runtime.freeMemory();
		long availableMem = runtime.maxMemory() - usedMem;
		return availableMem;
	}
	private long tailBytes(){
		//32bits 8 por color r-g-b-alpha
		return TILE_WIDTH * TILE_HEIGHT * 4;
	}
	/**
	 * The new size never drops mMaxIndex, the highest slot handed out so far. Slots up to
	 * mMaxIndex are copied; the dropped slots were never handed out, so they leave the free count.
	 */
	private void resample(int newLimit){
		int limit = Math.max(newLimit, mMaxIndex + 1); //para eliminar los leftOveros
		if(limit != NUM_BUFFERS){
			Bitmap[] newBufferList           = new Bitmap[limit];
			boolean[] newReleasedBuffer     = new boolean[limit];
			for(int i = 0; i < limit; i++){
				if(i<=mMaxIndex){
					newBufferList[i] = mBufferList[i];
					newReleasedBuffer[i] = mReleasedBuffer[i];
				} else {
					newBufferList[i] = null;
					newReleasedBuffer[i] = true;
				}

			}
			mIndexBufferLRU.resample(limit, mMaxIndex);
			mBufferList = newBufferList;
			mReleasedBuffer = newReleasedBuffer;
			mFreeBuffersCount -= NUM_BUFFERS - limit;
			NUM_BUFFERS = limit;
		}
	}
	protected String format(double number)
	{
		// Groups thousands for the size shown in toString.
		return (new DecimalFormat("###,###,###")).format(number);
	}

	/**
	 * Crea un ID con el formato: pageId_zoom_tileX_tileY
	 * 
	 * @param pageId
	 * @param zoom
	 * @param tileX
	 * @param tileY
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String createID(String pageId, float zoom, int tileX, int tileY)
	{
		String pID = (pageId != null) ? pageId : "";
		// The zoom is rounded to two decimals in the default locale, so zooms closer than 0.005
		// share an ID. Example: ("3", 1.5f, 2, 4) gives "3_1.50_2_4" where the locale uses a dot.
		String zoomString = String.format(Locale.getDefault(), "%.2f", zoom);

		return pID + "_" + zoomString + "_" + tileX + "_" + tileY;
	}
	/**
	 * Inicializa la caché de bitmaps
	 */
	public void initCache(){
		// Marks every slot released and adds each index to the LRU in order, so slot 0 is picked
		// first.
		for(Integer i = 0; i < NUM_BUFFERS; ++i){
			mBufferList[i] = null;
			mReleasedBuffer[i] = true;
			mIndexBufferLRU.addToCache(i);
		}
	}
	/**
	 * Obtiene el próximo buffer vacío para escribir el bitmap. 
	 * Pasa a matenerlo memoria con clave pageId_zoom_tileX_tileY 
	 * 
	 * @param pageId ID de la página
	 * @param zoom nivel de zoom
	 * @param tileX posición tile en horizontal
	 * @param tileY posición tile en vertical
	 * @return
	 */
	public Bitmap getEmptyBuffer(String pageId, float zoom, int tileX, int tileY) {
		Bitmap ret = null;
		final ReentrantLock lock = mWaitEmptyBuffer;
		lock.lock();
		try {
			// The cache shrinks when free memory no longer covers the current number of buffers.
			int numBuff = calculateNumBuffer();
			if(numBuff + countNewBitmaps < NUM_BUFFERS){
				resample(numBuff);
			}
			//esperamos si no hay más vacios
			while (mFreeBuffersCount<=0)
			{
				try {
					notEmptyCondition.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return null;
				}
			}
			
			// The free count drops before the search. If no released slot is found, it is
			// restored and null is returned.
			mFreeBuffersCount--;
						
			String newId = createID(pageId, zoom, tileX, tileY);
			//newBufferNumber nos indicará el buffer a utilizar
			Integer newBufferNumber = null;
			Object[] values = mIndexBufferLRU.getValues();
			// The LRU order is walked from least to most recent, and the first released slot is
			// taken.
			for(Integer i = 0; i < values.length; ++i){
				Integer value = (Integer)values[i];
				if(mReleasedBuffer[value]){
					//Se comprueba que el recurso está liberado
					newBufferNumber = value;
					mMaxIndex = Math.max(mMaxIndex, newBufferNumber);
					// A reused bitmap still holds the previous tile's pixels; the caller has to
					// draw over it.
					ret = mBufferList[newBufferNumber];
					//Si no existe lo creamos
					if(ret == null){
						ret = Bitmap.createBitmap(TILE_WIDTH, TILE_HEIGHT, Bitmap.Config.ARGB_8888);
						
						mBufferList[newBufferNumber] = ret;
						countNewBitmaps++;
					}
					
					//marcamos el buffer como no libre
					mReleasedBuffer[newBufferNumber] = false;
					//movemos al final el buffer para que no se use de nuevo
					mIndexBufferLRU.markNew(newBufferNumber);
					//Obtenemos el identificador del buffer (por si está usado por otro)
					String oldId = mReverseBufferCache.get(newBufferNumber);
					//lo quitamos de la caché de buscar el buffer mediante el identificador
					mBufferCache.remove(oldId);
					
					//Se guarda el valor en la caché
					mBufferCache.put(newId, newBufferNumber);
					//Se guarda el valor en la caché invertida
					mReverseBufferCache.put(newBufferNumber, newId);
					break;
				}
			}
			if(newBufferNumber == null){
				mFreeBuffersCount++;
				LogUtils.wtf(LOG_TAG, "La llamada a getEmptyBuffer a devuelto un bitmap null.\n");
			}
		} finally{
			lock.unlock();
		}
		return ret;
	}
	
	/**
	 * Obtiene el buffer con pageId_zoom_tileX_tileY
	 * Si no existiese el buffer devuelve null
	 * @param pageId ID de la página
	 * @param zoom nivel de zoom
	 * @param tileX posición tile en horizontal
	 * @param tileY posición tile en vertical
	 * @return Bitmap[number]->bitmap
	 */
	public Bitmap getBuffer(String pageId, float zoom, int tileX, int tileY) {
		// A hit marks the slot in use and lowers the free count. Each hit must be paired with
		// releaseBuffer.
		Bitmap ret = null;
		String id = createID(pageId, zoom, tileX, tileY);
		
		//Se obtiene la clave
		final ReentrantLock lock = mWaitEmptyBuffer;
		lock.lock();
		try
		{
			Integer num = mBufferCache.get(id);
			if (num != null)
			{
				mReleasedBuffer[num] = false;
				ret = mBufferList[num];
				mFreeBuffersCount--;
				
				mIndexBufferLRU.markNew(num);
			}
		}
		finally
		{
			lock.unlock();
		}
		return ret;
	}
	
	/**
	 * Libera un buffer para que pueda ser usado por otro posterior;
	 * pero seguirá almacenado con su identificado por si se llama a
	 * otro getBuffer con su mismo id.
	 * 
	 * @param page
	 * @param zoom
	 * @param tileX
	 * @param tileY
	 */
	public void releaseBuffer(String page, float zoom, int tileX, int tileY)
	{
		final ReentrantLock lock = mWaitEmptyBuffer;
		lock.lock();
		try {
			String id = createID(page, zoom, tileX, tileY);
			
			Integer num = mBufferCache.get(id);
			if (num != null)
			{
				// The ID mapping stays, so a later getBuffer with the same ID gets the bitmap back
				// until the slot is reused.
				mReleasedBuffer[num] = true;
				mFreeBuffersCount++;
				// Wakes one thread waiting in getEmptyBuffer.
				notEmptyCondition.signal();
			}
			else
			{
				LogUtils.wtf(LOG_TAG, "No se encuentra el ID (" + id + ") en mBufferCache");
			}
		} finally{
			lock.unlock();
		}
	}
	/**
	 * Limpia la caché
	 */
	public void resetAll(){
		// Forgets every ID but keeps the bitmaps in mBufferList, so they are reused instead of
		// created again.
		mBufferCache = new HashMap<String, Integer>();
		mReverseBufferCache = new SparseArray<String>();
		mIndexBufferLRU = new LRUCache(NUM_BUFFERS);
		mFreeBuffersCount = NUM_BUFFERS;
		for(Integer i = 0; i < NUM_BUFFERS; ++i){
			mReleasedBuffer[i] = true;
			mIndexBufferLRU.addToCache(i);
		}
	}
	/**
	 * Destruye el caché y limpia la memoria
	 */
	public void clear()
	{
		// Recycles every bitmap. The cache cannot be used after this, because the LRU is set to
		// null.
		for (int i = 0; i < NUM_BUFFERS; ++i)
		{
			if (mBufferList[i] != null)
			{
				mBufferList[i].recycle();
				mBufferList[i] = null;
			}
		}
		
		mBufferCache.clear();
		mReverseBufferCache.clear();
		mIndexBufferLRU = null;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
				
		sb.append("NUM_BUFFERS: ").append(NUM_BUFFERS).append("\n")
				.append("BUFFER_SIZE: ").append(format(BUFFER_SIZE)).append(" bytes\n")
				.append("TILE_WIDTH: ").append(TILE_WIDTH).append(" TILE_HEIGHT: ").append(TILE_HEIGHT)
				.append("\n");
		
		sb.append("\n");
		sb.append("mFreeBuffersCount: ").append(mFreeBuffersCount).append("\n");
		sb.append("mReleaseBuffer: [");
		for(int i = 0; mReleasedBuffer != null && i < mReleasedBuffer.length; ++i){
			sb.append((mReleasedBuffer[i]) ? "_" : "X");
		}
		sb.append("]\n");
		if(mBufferCache != null)
		{
			sb.append("mBufferCache: ").append(((mBufferCache != null) ? ("(" + mBufferCache.size() + ") [") : "[" ));
			
			for(String id : mBufferCache.keySet())
			{
				sb.append("{" + id + "}=" + mBufferCache.get(id));
			}
			sb.append("]\n");
		}
		sb.append("mReverseBufferCache: ").append(((mReverseBufferCache != null) ? ("(" + mReverseBufferCache.size() + ") [") : "[" ));
		for(int i = 0; mReverseBufferCache != null && i < mReverseBufferCache.size(); ++i){
			sb.append(((i != 0) ? " " : "") + mReverseBufferCache.keyAt(i) + "={").append(mReverseBufferCache.valueAt(i)).append("}");
		}
		sb.append("]\n");
		sb.append("mIndexBufferLRU: -[");
		Object[] indexLRUValues = (mIndexBufferLRU != null) ? mIndexBufferLRU.getValues() : null;
		for(int i = 0; indexLRUValues != null && i < indexLRUValues.length; ++i){
			sb.append(((i != 0) ? " ," : "") + indexLRUValues[i]);
		}
		sb.append("]+\n");
		
		return sb.toString();
	}
}
