/*
 * Runs a subclass's network action on a background thread, stores any exception it throws rather
 * than letting it escape, and reports the outcome on the UI thread. Before running, onPreExecute
 * checks connectivity; if there is none, it notifies the network-unavailable listener and aborts.
 * After running, onPostExecute calls one hook and its listeners: the IOException path, the
 * other-exception path, or the success path. Once the task is cancelled or aborted, none of these
 * result callbacks run.
 */
package com.galdaro.visor.resourcesmanager;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;

import com.galdaro.visor.utils.NetworkUtils;

import java.io.IOException;

public abstract class NetworkTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private boolean mIsComplete = false;
	private boolean mIsAborted = false;
	
	private OnCompleteListener<Result> mCompleteListener;
	private OnExceptionListener mExceptionListener;
	private OnExceptionListener mGenericExceptionListener;
	private OnIOExceptionListener mIoExceptionListener;
	private OnNetworkUnavailableListener mNetworkUnavailableListener;
	
	private IOException mIoException;
	private Exception mException;
	
	public interface OnCompleteListener<Result> {
	    void onComplete(Result result);
	}

	public interface OnExceptionListener {
	    void onException(Exception e);
	}
	
	public interface OnIOExceptionListener {
	    void onIOException(IOException e);
	}

	public interface OnNetworkUnavailableListener {
	    void onNetworkException(NetworkErrorException e);
	}
	
	/**
	 * Runs on the background thread. An IOException it throws takes a separate reporting path from
	 * any other exception.
	 */
	protected abstract Result doNetworkAction() throws IOException, Exception;

	public void abort() {
		mIsAborted = true;
		cancel(true);
	}
	
	@Override
	protected Result doInBackground(Params... params) {
		Result result = null;
		
		// When onPreExecute has already aborted, the action is skipped and null is returned.
		if(!isCancelled()) {
			try {
				result = doNetworkAction();
			} catch (IOException e) {
				mIoException = e;
			} catch (Exception e) {
				mException = e;
			}
		}
		
		return result;
	}
	
	public void execute(){
		// Passes two null Params, which doInBackground ignores.
		execute(null, null);
	}
	
	public boolean isAborted() {
		return mIsAborted;
	}

	public boolean isComplete() {
		return mIsComplete;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Set before the cancel check, so the task counts as complete even when no callbacks
		// follow.
		mIsComplete = true;
		
		if (isCancelled() || isAborted()) {
			return;
		}
		
		if (mIoException != null) {
			// On each path the subclass hook runs before the listeners. The generic listener
			// always comes last.
			onPostFault(mIoException);
			if (mIoExceptionListener != null) {
				mIoExceptionListener.onIOException(mIoException);
			}
			if (mGenericExceptionListener != null) {
				mGenericExceptionListener.onException(mIoException);
			}
		} else if (mException != null) {
			onPostFault(mException);
			if (mExceptionListener != null) {
				mExceptionListener.onException(mException);
			}
			if (mGenericExceptionListener != null) {
				mGenericExceptionListener.onException(mException);
			}
		} else {
			onPostSuccess(result);
			if (mCompleteListener != null) {
				mCompleteListener.onComplete(result);
			}
		}
	}
	
	/**
	 * Empty hook for subclasses, called for both exception kinds.
	 */
	protected void onPostFault(Exception e) {
		
	}
	
	protected void onPostSuccess(Result result) {
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		mIsComplete = false;
		mIsAborted = false;
		
		// Check if the internet connection is not available
		boolean hasNetworkConnection = NetworkUtils.isConnected();
		if (!hasNetworkConnection) {
			if (mNetworkUnavailableListener != null) {
				// The listener is told before abort() cancels the task.
				mNetworkUnavailableListener.onNetworkException(new NetworkErrorException("Internet connection unavailable"));
			}
			abort();
		}
	}
	
	public void setOnCompleteListener(OnCompleteListener<Result> completeListener) {
		mCompleteListener = completeListener;
	}

	public void setOnExceptionListener(OnExceptionListener onExceptionListener) {
		mExceptionListener = onExceptionListener;
	}
	
	public void setOnGenericExceptionListener(OnExceptionListener onGenericExceptionListener) {
		mGenericExceptionListener = onGenericExceptionListener;
	}
	
	public void setOnIOExceptionListener(OnIOExceptionListener onIoExceptionListener) {
		mIoExceptionListener = onIoExceptionListener;
	}
	
	public void setOnNetworkUnavailableListener(OnNetworkUnavailableListener networkUnavailableListener) {
		mNetworkUnavailableListener = networkUnavailableListener;
	}
}
