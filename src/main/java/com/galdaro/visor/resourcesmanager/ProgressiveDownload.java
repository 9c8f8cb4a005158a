package com.galdaro.visor.resourcesmanager;

import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.security.PDFSecurity;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the files of an edition (the item and resource zips), one edition at a time, and
 * unzips each into the edition's folder, locking every PDF with the current PDFSecurity. Progress
 * is kept in the database (PubDescriptors), so a stopped download resumes with the files still
 * missing. Observers receive ObserverValues: WAITING, STARTING_OPERATION, TOTAL_SIZE (long[]{done,
 * total}), DOWNLOADING (Hashtable "bytes_downloaded": bytes done so far) after each file,
 * READY_FOR_READING after the first one, then FINISHED_SUCCESS or FINISHED_FAILED (the Throwable).
 */
public class ProgressiveDownload extends Observable {

	private static final String LOG_TAG = "ProgressiveDownload";

	public static final String BYTES_DOWNLOADED = "bytes_downloaded";

	public enum FileTypeEnum {
		ITEM, OTHERS
	}

	public enum DownloadStates {
		NONE, READ, NEED_RESUME, DOWNLOADING, DOWNLOADING_AND_READY_FOR_READING
	}

	/**
	 * Supplies the files of a new download and stores its record.
	 */
	public interface ProviderFilesDescriptor {
		/** Adds the files to download to the status' list. */
		void newFilesDescriptor(FilesDescriptorStatus fDescriptorNew) throws Throwable;
		/** Stores the download's record (table Descargas). */
		void saveDataBase(FilesDescriptorStatus fDescriptorStatus);
		void downloadCover();
	}

	public static class FilesDescriptorStatus {
		private final String mCallId;
		private final String mRelativeDir;
		private final ProviderFilesDescriptor mProvider;
		private final List<FileDescriptor> mListFileDescriptor = new ArrayList<FileDescriptor>();
		private volatile long mTotalBytesForDownload = 0;
		private volatile long mBytesDownloaded = 0;
		private volatile boolean mReadyForReading = false;

		FilesDescriptorStatus(String callId, String relativeDir, ProviderFilesDescriptor provider) {
			mCallId = callId;
			mRelativeDir = relativeDir;
			mProvider = provider;
		}

		public List<FileDescriptor> getListFileDescriptor() {
			return mListFileDescriptor;
		}

		public String getCallId() {
			return mCallId;
		}

		public long getTotalBytesForDownload() {
			return mTotalBytesForDownload;
		}

		public long getBytesDownloaded() {
			return mBytesDownloaded;
		}
	}

	public static class ObserverValue {

		public enum Status {
			WAITING, STARTING_OPERATION, TOTAL_SIZE, DOWNLOADING, READY_FOR_READING, FINISHED_SUCCESS, FINISHED_FAILED
		}

		private final String mId;
		private final Status mStatus;
		private final Object mValue;

		ObserverValue(String id, Status status, Object value) {
			mId = id;
			mStatus = status;
			mValue = value;
		}

		public String getId() {
			return mId;
		}

		public Status getStatus() {
			return mStatus;
		}

		public Object getValue() {
			return mValue;
		}
	}

	/**
	 * A download stopped before its end.
	 */
	public static class DownloadAbortException extends Exception {
		private static final long serialVersionUID = 1L;

		public DownloadAbortException(String message) {
			super(message);
		}
	}

	private static ProgressiveDownload _instance = null;

	/** Downloads waiting or running, by call id. */
	private final Map<String, FilesDescriptorStatus> mDownloads = new LinkedHashMap<String, FilesDescriptorStatus>();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static synchronized ProgressiveDownload getInstance() {
		if (_instance == null) {
			_instance = new ProgressiveDownload();
		}
		return _instance;
	}

	private ProgressiveDownload() {
	}

	/**
	 * Starts (or resumes) the download callId into the folder relativeDir (relative to the data
	 * folder). A download already waiting or running is not started again; with a null provider
	 * only that running download is looked up.
	 * @return the status of the download, null if there is none and no provider was given
	 */
	public FilesDescriptorStatus start(String callId, String relativeDir, ProviderFilesDescriptor provider) {
		final FilesDescriptorStatus status;
		synchronized (mDownloads) {
			if (mDownloads.containsKey(callId) || provider == null) {
				return mDownloads.get(callId);
			}
			status = new FilesDescriptorStatus(callId, relativeDir, provider);
			mDownloads.put(callId, status);
		}
		notifyStatus(callId, ObserverValue.Status.WAITING, null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(status);
			}
		});
		return status;
	}

	public DownloadStates getStateForId(String callId) {
		synchronized (mDownloads) {
			FilesDescriptorStatus status = mDownloads.get(callId);
			if (status != null) {
				return status.mReadyForReading ? DownloadStates.DOWNLOADING_AND_READY_FOR_READING : DownloadStates.DOWNLOADING;
			}
		}
		return DBWrapper.getStateForDownload(callId);
	}

	public String[] getPublicationsDownloading() {
		synchronized (mDownloads) {
			return mDownloads.keySet().toArray(new String[mDownloads.size()]);
		}
	}

	private void download(FilesDescriptorStatus status) {
		String callId = status.mCallId;
		try {
			notifyStatus(callId, ObserverValue.Status.STARTING_OPERATION, null);
			List<FileDescriptor> files = status.mListFileDescriptor;
			// Una descarga ya empezada se reanuda con sus ficheros de la base de datos
			DBWrapper.selectFileDescriptors(callId, files);
			if (files.isEmpty()) {
				status.mProvider.newFilesDescriptor(status);
				DBWrapper.insertFileDescriptors(callId, files);
				status.mProvider.saveDataBase(status);
				status.mProvider.downloadCover();
			}

			for (FileDescriptor file : files) {
				status.mTotalBytesForDownload += file.getPrecalculatedSize();
				if (file.isDownloaded()) {
					status.mBytesDownloaded += file.getPrecalculatedSize();
				}
			}
			status.mReadyForReading = status.mBytesDownloaded != 0;
			notifyStatus(callId, ObserverValue.Status.TOTAL_SIZE,
					new long[] { status.mBytesDownloaded, status.mTotalBytesForDownload });

			ResourcesManager resManager = ResourcesManager.getInstance();
			PDFSecurity security = PDFSecurityFactory.createDefaultSecurity();
			for (FileDescriptor file : files) {
				if (file.isDownloaded()) {
					continue;
				}
				File zip = resManager.getResourceFromURL(file.getIdent(), status.mRelativeDir);
				for (File unzipped : IOUtils.unzip(zip, zip.getParentFile())) {
					if (unzipped.getName().toLowerCase().endsWith(".pdf")) {
						security.lock(unzipped.getAbsolutePath());
					}
				}
				zip.delete();

				file.setDownloaded(true);
				DBWrapper.update(file);
				status.mBytesDownloaded += file.getPrecalculatedSize();

				Hashtable<String, Long> progress = new Hashtable<String, Long>();
				progress.put(BYTES_DOWNLOADED, status.mBytesDownloaded);
				notifyStatus(callId, ObserverValue.Status.DOWNLOADING, progress);

				if (!status.mReadyForReading) {
					status.mReadyForReading = true;
					notifyStatus(callId, ObserverValue.Status.READY_FOR_READING, null);
				}
			}

			finish(callId);
			notifyStatus(callId, ObserverValue.Status.FINISHED_SUCCESS, null);
		} catch (Throwable t) {
			LogUtils.errorLog(LOG_TAG, "Error en la descarga " + callId, t);
			finish(callId);
			notifyStatus(callId, ObserverValue.Status.FINISHED_FAILED, t);
		}
	}

	private void finish(String callId) {
		synchronized (mDownloads) {
			mDownloads.remove(callId);
		}
	}

	private void notifyStatus(String callId, ObserverValue.Status status, Object value) {
		setChanged();
		notifyObservers(new ObserverValue(callId, status, value));
	}
}
