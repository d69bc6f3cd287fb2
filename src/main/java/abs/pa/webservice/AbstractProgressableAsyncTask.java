package abs.pa.webservice;

import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.webservices.WebServiceUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An AsyncTask that invokes a SOAP web service in the background and
 * optionally shows a progress dialog while doing so.
 * 
 * @param <P> The type of parameters sent to the task upon execution.
 * @param <R> The type of the result.
 */
public abstract class AbstractProgressableAsyncTask<P, R> extends
		AsyncTask<P, Void, R> implements IProgressTracker {
	private static final String TAG = AbstractProgressableAsyncTask.class
			.getName();
    /**
     * The SOAP envelope of the current call.
     */
	protected SoapSerializationEnvelope envelope; 
	/**
	 * This can be used to define whether we want to show the progress or not.
	 */
    protected ProgressDialog progressDialog;
	protected final String wsMethodName;

	private IProgressTracker progressTracker;
	private OnAsyncTaskCompleteListener<R> taskCompletionListener;
	private Exception mostRecentException;
	private final Lock lock = new ReentrantLock();
	/**
	 * Guards paused and cancelled. Background work that calls waitIfPaused blocks here until
	 * resume() signals it.
	 */
	private Condition pauseCondition = lock.newCondition();
	private boolean paused = false;
	private boolean cancelled = false;

	protected SoapObject request = null;
	protected SoapObject mobileDeviceInfo = null;

	protected Context requesterContext;

	public AbstractProgressableAsyncTask(String methodName, Context requesterContext) {
		this(methodName, requesterContext, true);
	}

	public AbstractProgressableAsyncTask(String methodName,
			 Context requesterContext, boolean showProgress) {
		this.wsMethodName = methodName;
		this.requesterContext = requesterContext;
		if (showProgress) {
			progressDialog = new ProgressDialog(requesterContext);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		// we set the progress tracker to "this" by default
		setProgressTracker(this);

		request = new SoapObject(WebServiceBasic.WS_NAMESPACE, wsMethodName);
		mobileDeviceInfo = WebServiceUtil.getMobileDeviceInfo();
	}

	
	/**
	 * @return the requesterContext
	 */
	public Context getRequesterContext() {
		return requesterContext;
	}

	/**
	 * @param requesterContext the requesterContext to set
	 */
	public void setRequesterContext(Context requesterContext) {
		this.requesterContext = requesterContext;
	}

	/**
	 * Sets the listener who will be notified of the task completion event.
	 * 
	 * @param completeListener
	 *            - The listener to be notified of the task completion event.
	 */
	final public void setOnTaskCompletionListener(
			OnAsyncTaskCompleteListener<R> completeListener) {
		this.taskCompletionListener = completeListener;
	}

	/**
	 * Sets the progress tracker. 
	 * 
	 * @param tracker
	 *            - Progress tracker.
	 */
	final public void setProgressTracker(IProgressTracker tracker) {
		// A null tracker is ignored, so the previous tracker (by default this task) stays in
		// place.
		if (tracker != null) {
			progressTracker = tracker;
		}
	}
	
	/**
	 * Creates a new {@link SoapObject} upon which you may add properties for
	 * SOAP input.
	 * 
	 */
	public SoapObject createRequest() {
		return new SoapObject(WebServiceBasic.WS_NAMESPACE, wsMethodName);
	}



	/**
	 * Starts the progress tracking before the task is executed. Please
	 * note that this method should not be called directly.
	 */
	@Override
	protected final void onPreExecute() {
		if (progressTracker != null) {
			progressTracker.onStartProgress();
		}
	}

	/**
	 * Sets the progress message.
	 * @param message
	 *            - The message to be displayed within the dialog as progress message, 
	 *            if the dialog is not null.
	 */
	public void setMessage(final String message) {
		if (progressDialog != null) {
			// Posts to the UI thread because the task may call this from doInBackground.
			// requesterContext has to be an Activity.
			synchronized (this) {
				((Activity)requesterContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.setMessage(message);
					}
				});
			}
		}
	}

	/**
	 * 
	 * @return the progressDialog
	 */
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Calls the web service and returns the parsed result. This method is
	 * executed on a background thread. Please note that this method should
	 * not be called directly.
	 * 
	 * @return The result of the task being performed.
	 */
	@Override
	protected final R doInBackground(P... params) {
		R parsedResult = null;
		mostRecentException = null;

		try {
			// Only the first parameter is sent as the SOAP body. Calling execute() with no
			// arguments throws here, and that failure is reported to onTaskFailed.
			createSoapSerializationEnvelope(params[0]);
			parsedResult = performTaskInBackground();
		} catch (Exception e) {
			Log.e(TAG, "Failed to invoke the web service: ", e);
			mostRecentException = e;
		}
		return parsedResult;
	}

	/**
	 * This attempts to parse the SOAP response and it assumes that all the SOAP
	 * faults were correctly parsed and detected.
	 * 
	 * @return the parsed SOAP result
	 * @throws Exception
	 */
	protected R performTaskInBackground() throws Exception {
		R parsedResult;
		// A SoapFault body becomes an exception, so doInBackground reports it as a failure. Any
		// other body type gives a null result.
		if (envelope.bodyIn instanceof SoapObject) {
			parsedResult = parseSOAPResponse((SoapObject) envelope.bodyIn);
		} else if (envelope.bodyIn instanceof SoapFault) {
			SoapFault fault = (SoapFault) envelope.bodyIn;
			// in case of a SoapFault being detected we should abort further
			// processing
			throw new Exception(fault.getMessage());
		} else {
			parsedResult = null;
		}
		return parsedResult;
	}

	/**
	 * Notifies the listener upon task completion with a result. The parameter 'result'
	 * is the object which is returned from doInBackground() method. Please
	 * note that this method should not be called directly.
	 * 
	 * @param result - The result of the operation.
	 */
	@Override
	protected final void onPostExecute(R result) {
		if (progressTracker != null) {
			progressTracker.onStopProgress();
		}
		if (taskCompletionListener != null) {
			// A null result counts as failure even without an exception. In that case onTaskFailed
			// gets null.
			if (result != null && mostRecentException == null) {
				taskCompletionListener.onTaskCompleteSuccess(result);
			} else {
				taskCompletionListener.onTaskFailed(mostRecentException);
			}
		}

		// Clearing both references makes the callbacks fire at most once and stops the task
		// holding on to the listener.
		progressTracker = null;
		taskCompletionListener = null;
	}

	/**
	 * Can be used to pause the task when it is being executed.
	 */
	public void pause() {
		lock.lock();
		try {
			Log.d("ThreadControl", "Pausing");
			paused = true;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Can be used to resume the task when it was paused previously.
	 */
	public void resume() {
		lock.lock();
		try {
			Log.d("ThreadControl", "Resuming");
			if (!paused)
				return;
			paused = false;
			// Unblocks all waiting threads
			pauseCondition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public void waitIfPaused() throws InterruptedException {
		lock.lock();
		try {
			// Cancelled stops the wait even while still paused. This class never sets it, though.
			while (paused && !cancelled) {
				Log.d("ThreadControl", "Going to wait");
				pauseCondition.await();
				Log.d("ThreadControl", "Done waiting");
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Prepares the entity, sends it to the remote server and stores the
	 * response in the envelope.
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	protected void createSoapSerializationEnvelope(P params)
			throws IOException, XmlPullParserException {
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.setOutputSoapObject(params);
		envelope.implicitTypes = true;

		int wsTimeout = WebServiceBasic.WS_TIMEOUT;
		// The connection test uses the short timeout, so a dead server is reported quickly. Every
		// other call waits the long timeout.
		if (wsMethodName.equals(WebServiceBasic.WS_TEST_CONNECTION)) {
			wsTimeout = WebServiceBasic.WS_TIMEOUT_TEST;
		}
		final HttpTransportSE androidHttpTransport = new HttpTransportSE(
				PackingAssistantApp.getWsdlUrl(), wsTimeout);

		// (optional) enabling debug allows the developer to see additional information
		androidHttpTransport.debug = true;
		try {
			// A broken connection (EOF or socket error) gets exactly one retry. A second failure,
			// or any other exception, propagates.
			androidHttpTransport.call(WebServiceBasic.WS_NAMESPACE
					+ wsMethodName, envelope);
		} catch (EOFException | SocketException e) {
			// retry once on a broken connection
			androidHttpTransport.call(WebServiceBasic.WS_NAMESPACE
					+ wsMethodName, envelope);
		}
			
		PackingAssistantLog.d(requesterContext.getClass().getName(), "HTTP REQUEST:\n"
				+ androidHttpTransport.requestDump);
		PackingAssistantLog.d(requesterContext.getClass().getName(), "HTTP RESPONSE:\n"
				+ androidHttpTransport.responseDump);
	}
	
	/**
	 * Parses the Server's response.
	 * 
	 * @param result
	 *            - the SOAP response body.
	 * @return - The "parsed" response.
	 */
	protected abstract R parseSOAPResponse(SoapObject result) throws Exception;
	
	@Override
	public void onStartProgress() {
		// put your code here and it will be invoked as soon as the 'onPreExecute()' is called
		if (progressDialog != null) {
            progressDialog.show();
        }
	}

	@Override
	public void onStopProgress() {
		// put your code here and it will be invoked as soon as the
		// 'onPostExecute(R)' is called
		if (progressDialog != null) {
			try{
				progressDialog.dismiss();
			}catch(Exception e){
				PackingAssistantLog.e(TAG, "Error on onStartProgress"
						+ e.getMessage()
						+ (progressDialog.getContext() != null ? progressDialog.getContext().toString() : "Context NULL"), e);
			}
		}
	}
}
