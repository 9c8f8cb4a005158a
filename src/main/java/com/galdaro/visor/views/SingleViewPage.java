/*
 * Shows one publication issue as a page with a cover, a title, a price label and a circular
 * progress control, and drives its buy, download and read actions. The constructor picks the
 * default dummy and its download state, inflates the layout, then either treats the issue as owned
 * or asks the billing service whether it has been bought. Notifications from the three observables
 * it registers with arrive through update(), which changes mDummyState and redraws through
 * updateButtonStatus() on the UI thread. Billing results, purchase outcomes and cover taps end in
 * the same redraw, and onDetachedFromWindow() removes the observers the constructor added.
 */
package com.galdaro.visor.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galdaro.R;
import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.billing.BillingItems;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.DownloadStates;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.onepf.oms.appstore.googleUtils.IabResult;

public class SingleViewPage extends RelativeLayout implements Observer, View.OnClickListener
{

	private TextView mDescription;
	private ProgressWheel mDownloadProgress;
	private ImageView mCover;
	private TextView mTitleLabel;
	/**
	 * Dummy picked for the current edition in the constructor; its id and cover path feed the
	 * cover image, the download request and the selected-dummy id.
	 */
	private DummyType mDummy;
	/**
	 * Prefix joined directly with the dummy's cover path to form the image URL.
	 */
	private String mUrlTPU;

	private TextView mPriceLabel;
	private String mDatePubString;

	/**
	 * Download key of this issue; update() compares incoming ids with it, and it keys the lazy end
	 * metric and the download event.
	 */
	private String mKey;
	private Publication mPublication;
	private PublicationType mPublicationType;
	/**
	 * Billing data from the last successful billing check; stays null until one arrives, and
	 * updateButtonStatus() then shows the forbidden icon for a page that is not bought.
	 */
	private BillingItems mBillingItems;
	/**
	 * Purchase type from billing or from purchased(), passed on when a download event starts.
	 */
	private CabeceraActivity.PURCHASE_TYPE mDownloadType = null;

	private static final String LOG_TAG = "SingleViewPage";

	private Activity mParentActivity;
	/**
	 * Current download state that drives which icon is drawn; update(), onClick() and
	 * startDownload() all change it.
	 */
	private ProgressiveDownload.DownloadStates mDummyState;
	/**
	 * Three-state flag: null means not yet known, which hides the progress control; isPurchased()
	 * reads null as false.
	 */
	private Boolean mIsPurchase;

	private Drawable mDownloadIcon;
	private Drawable mReadIcon;
	private Drawable mResumeIcon;
	private Drawable mForbiddenIcon;
	private Drawable mBuyIcon;
	private int mRimColor;
	private int mBarColor;

	/**
	 * Static, so it is built by the first page and shared by every later instance.
	 */
	private static DisplayImageOptions mDisplayImageOptions;

	// Se marca tras la primera actualización completa del estado del botón
	boolean wasNoneAtLeastOnce = false;

	public SingleViewPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SingleViewPage(String key, Activity activity, PublicationType pubType, Publication publication, String urlTPU,
			DownloadStates downloadStates)
	{
		super(activity);
		mParentActivity = activity;
		// The current edition code picks which of the publication's dummies this page shows.
		mDummy = publication.getDummyByDefault(VisorApp.getManager().getCurrentContext().getCurrentEdc());
		mUrlTPU = urlTPU;
		mDummyState = downloadStates;
		mKey = key;
		mDatePubString = publication.getDate();
		mPublicationType = pubType;
		mPublication = publication;

		LoginManager.getInstance().addObserver(this);
		ProgressiveDownload.getInstance().addObserver(this);
		// Asks for the stored progress of this key up front so the progress wheel starts at the
		// bytes already on disk.
		ProgressiveDownload.FilesDescriptorStatus fdStatus = ProgressiveDownload.getInstance().start(mKey, null, null);
		VisorApp.getManager().addBookstoreObserver(this);

		if (mDisplayImageOptions == null)
		{
			mDisplayImageOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.place_holder_singleview).cacheInMemory(true).cacheOnDisc(true).build();
		}
		// initView() inflates the layout, so initImages() must run after it because it looks up a
		// view from that layout.
		initView(fdStatus);

		// init images for sombra and publication_progress item (download, read or forbidden)
		initImages();

		// Context menu registration needs the activity, which is why the Activity is stored
		// instead of only the Context.
		mParentActivity.registerForContextMenu(this);
		// Si la dummy ya se ha descargado o se está descargando se considera como compra
		if (mDummyState == DownloadStates.READ
				|| mDummyState == DownloadStates.DOWNLOADING_AND_READY_FOR_READING)
		{
			mIsPurchase = true;
			// initView() already drew once before the icons were loaded; this second pass redraws
			// READ or DOWNLOADING_AND_READY_FOR_READING with the real icons.
			updateButtonStatus();
		}
		else
		{
			mIsPurchase = false;
			// Not owned yet: the price label and icon wait for the billing callback.
			checkBillingPublication(mPublicationType, mPublication);
		}
		// While the billing check is pending mIsPurchase is false, so add-ons stay blocked until
		// the callback calls this again.
		setAllowDownloadAddons(mIsPurchase);
	}

	/**
	 * Chooses the price label text from the first rule that matches. For example, with billing
	 * data holding items, not bought, not the first publication and a price of "1,99", the label
	 * shows "1,99". When purchased() passes (true, null, null), the label becomes empty because
	 * the price is empty. Zero billing items always give the cannot-download text, even for a
	 * bought issue.
	 */
	private void updateDatePubLabel(boolean isPurchase, String singlePrice, BillingItems billingItems)
	{

		formatDate();
		String text = null;
		mIsPurchase = isPurchase;
		if (billingItems != null)
		{
			if (billingItems.getItemCount() == 0)
				text = ResourceResolver.getTextByLevel("text_can_not_download");
			else if (mIsPurchase && TextUtils.isEmpty(singlePrice))
				text = "";
			else if (mIsPurchase)
				text = ResourceResolver.getTextByLevel("text_shop") + ".";
			else if (billingItems.publicationIsFirst() && billingItems.areThereSuscription())
				text = "";
			else if (singlePrice != null)
				text = singlePrice;
			else
				text = ResourceResolver.getTextByLevel("text_only_subscription");
		}
		else if (mIsPurchase && TextUtils.isEmpty(singlePrice))
			text = "";
		else if (mIsPurchase)
			text = ResourceResolver.getTextByLevel("text_shop") + ".";
		else
			text = "";

		// A null text never reaches here, because every branch above assigns one.
		mPriceLabel.setText(text);
	}

	/**
	 * Habilita o deshabilita la descarga de complementos de la publicacion.
	 */
	private void setAllowDownloadAddons(boolean allow)
	{
		// Builds the internal id from the system id, type id and publication id with an empty
		// suffix, so all dummies of one publication share the same add-on switch.
		String idPublicationType = IDUtils.generatedInternalId(VisorApp.getManager().getCurrentContext().getIdSys(),
				mPublicationType.getId(), mPublication.getId(), "");
		VisorApp.getManager().downloadAddonAllowed(allow, idPublicationType);
	}

	private void checkBillingPublication(PublicationType pubType, Publication publication)
	{
		LogUtils.debugLog(LOG_TAG, "checkBillingPublication: " + publication);
		// The callback keeps a reference to this page, so results can still arrive after it has
		// been detached.
		VisorBillingService.getInstance().checkBillingPublication(pubType, publication,
				new VisorBillingService.AdapterBillingServiceCallback()
				{
					@Override
					public void onSuccessIsPurchase(boolean isPurchase, String singlePrice, BillingItems billingItems,
							CabeceraActivity.PURCHASE_TYPE type)
					{
						// Billing data is stored before updateButtonStatus(), because that method
						// chooses between the forbidden and buy icons from it.
						mBillingItems = billingItems;
						updateDatePubLabel(isPurchase, singlePrice, billingItems);
						updateButtonStatus();
						setAllowDownloadAddons(mIsPurchase);
						setDownloadType(type);
					}

					@Override
					public void onError(IabResult result, final String m, final Throwable t)
					{
						// UI changes are posted to the main thread because this error callback may
						// arrive on another thread.
						mParentActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								LogUtils.wtf("View", "Error conectando a Google play " + m, t);
								mPriceLabel.setText(ResourceResolver.getTextByLevel("text_can_not_download"));
								setAllowDownloadAddons(false);
								mIsPurchase |= false;
								updateButtonStatus();
							}
						});
					}
				});
	}

	// init images for sombra, download, read or buy forbidden item
	private void initImages()
	{
		// The shadow image is looked up at publication-type level, while the action icons below
		// are looked up at issue level.
		ImageView sombra = (ImageView) findViewById(R.id.single_sombra);
		sombra.setImageBitmap(ResourceResolver.getImageByLevel(getContext(), "sombra_grande.png",
				ResourceResolver.Level.PUBLICATION_TYPE));

		mDownloadIcon = ResourceResolver.getDrawableByLevel(getContext(), "publicacion_download_icon.png",
				ResourceResolver.Level.ISSUE);
		mReadIcon = ResourceResolver.getDrawableByLevel(getContext(), "publicacion_read_icon.png",
				ResourceResolver.Level.ISSUE);
		mResumeIcon = ResourceResolver.getDrawableByLevel(getContext(), "publicacion_resume_icon.png",
				ResourceResolver.Level.ISSUE);
		mForbiddenIcon = ResourceResolver.getDrawableByLevel(getContext(),
				"publicacion_forbidden_icon.png", ResourceResolver.Level.ISSUE);
		mBuyIcon = ResourceResolver.getDrawableByLevel(getContext(), "publicacion_buy_icon.png",
				ResourceResolver.Level.ISSUE);
	}

	private void initView(ProgressiveDownload.FilesDescriptorStatus fdStatus)
	{
		// Inflating with attach set to true makes this RelativeLayout the parent, so findViewById
		// below searches the inflated children.
		LayoutInflater.from(getContext()).inflate(R.layout.single_page, this, true);

		mPriceLabel = (TextView) findViewById(R.id.single_price);
		ResourceResolver
				.setStyleToTextViewByLevel(mPriceLabel, "single_price", ResourceResolver.Level.PUBLICATION_TYPE);

		mTitleLabel = (TextView) findViewById(R.id.single_title);
		// Title fallback order: publication name, then formatted date, then dummy name. For
		// example, a publication with two dummies and a non-empty edition code ends up as "<title>
		// <edc>".
		String title = getPubNameOrDate();
		// Si no tiene nombre ni fecha, se usa el nombre del dummy
		if (TextUtils.isEmpty(title))
			title = mDummy.getName();
		if (mPublication.getDummiesList().size() > 1 && !TextUtils.isEmpty(VisorApp.getContext().getCurrentEdc()))
			title += " " + VisorApp.getContext().getCurrentEdc();
		mTitleLabel.setText(title);
		ResourceResolver.setStyleToTextViewByLevel(mTitleLabel, "single_date", ResourceResolver.Level.PUBLICATION_TYPE);

		mDescription = (TextView) findViewById(R.id.single_description);
		ResourceResolver.setStyleToTextViewByLevel(mDescription, "single_description",
				ResourceResolver.Level.PUBLICATION_TYPE);
		mDescription.setVisibility(View.GONE);

		mCover = (ImageView) findViewById(R.id.single_cover);
		// The cover URL is the TPU prefix joined with the dummy's cover or thumbnail path, with no
		// separator added.
		ImageLoaderWrapper.displayImage(mUrlTPU + mDummy.getCoverOrCoverThumb(), mCover);

		mDownloadProgress = (ProgressWheel) findViewById(R.id.single_progress_download);
		mDownloadProgress.setVisibility(View.GONE);

		String downloadProgressBGColor = AppConfig.getInstance().getBackgroundValueById(
				"publicacion_download_icon_bg", ResourceResolver.Level.ISSUE);

		// Without this configured value the wheel keeps its layout background; Color.parseColor
		// throws IllegalArgumentException on a malformed value.
		if (downloadProgressBGColor != null)
			mDownloadProgress.setBgColor(Color.parseColor(downloadProgressBGColor));

		// A null status leaves the wheel at its default max and progress.
		if (fdStatus != null)
		{
			mDownloadProgress.setMaxProgress(fdStatus.getTotalBytesForDownload());
			mDownloadProgress.setProgress(fdStatus.getBytesDownloaded());
		}

		mCover.setOnClickListener(this);

		String rimColor = AppConfig.getInstance().getBackgroundValueById("publicacion_rim_download_color",
				ResourceResolver.Level.ISSUE, "#330097D6");
		// The default "#330097D6" is ARGB, so alpha 0x33 (51 of 255) makes the rim about 20%
		// opaque.
		mRimColor = Color.parseColor(rimColor);

		String barColor = AppConfig.getInstance().getBackgroundValueById("publicacion_progress_download_color",
				ResourceResolver.Level.ISSUE, "#FFFF0000");
		mBarColor = Color.parseColor(barColor);
		// Runs before the icons are loaded; with mIsPurchase still null it hides the wheel unless
		// the state is READ or DOWNLOADING_AND_READY_FOR_READING.
		updateButtonStatus();
	}

	private String getPubNameOrDate()
	{
		String pubName = mPublication.getName();
		if (TextUtils.isEmpty(pubName))
			pubName = formatDate();
		return pubName;
	}

	/**
	 * Reads mDatePubString as yyyyMMdd and formats it in the device's medium date style; a parse
	 * failure is logged and yields an empty string.
	 */
	private String formatDate()
	{
		String s = "";
		SimpleDateFormat simpleFormater;
		try
		{
			simpleFormater = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		}
		catch (Exception ex)
		{
			return s;
		}
		Date date;
		try
		{
			date = simpleFormater.parse(mDatePubString);
		}
		catch (ParseException e)
		{
			LogUtils.info("View", "mDatePubString [" + mDatePubString + "]", e);
			return "";
		}
		DateFormat formater = android.text.format.DateFormat.getMediumDateFormat(getContext());
		s = formater.format(date);
		return s;
	}

	/**
	 * Draws the progress wheel and enables the cover from mDummyState and mIsPurchase. For
	 * example, with state NONE, not bought and billing data that has an original id, it shows the
	 * buy icon and returns before the latch is set. Once purchased() sets mIsPurchase to true, the
	 * next call falls through to NONE and shows the download icon with the cover enabled.
	 */
	public void updateButtonStatus()
	{
		boolean enableCover = false;
		// Once any call gets past this block, later calls skip the purchase checks and always
		// redraw from mDummyState, until a login change clears the latch (update).
		if (!wasNoneAtLeastOnce)
		{
			if (mDummyState != DownloadStates.READ
					&& mDummyState != DownloadStates.DOWNLOADING_AND_READY_FOR_READING)
			{
				if (mIsPurchase == null)
				{
					// Purchase status unknown: hide the control until billing answers.
					mDownloadProgress.setVisibility(View.GONE);
					return;
				}
				else if (!mIsPurchase
						&& (mBillingItems == null || mBillingItems.getOriginalIdForType(null) == null))
				{
					// sin artículo de compra: se muestra el icono de prohibido
					mDownloadProgress.setVisibility(View.VISIBLE);
					mDownloadProgress.setDrawable(mForbiddenIcon);
					return;
				}
				else if (!mIsPurchase)
				{
					// a la venta: se muestra el icono de compra
					mDownloadProgress.setVisibility(View.VISIBLE);
					mDownloadProgress.setDrawable(mBuyIcon);
					return;
				}
			}
			else
			{
				// Si es uno terminado en disco o en progreso las marcamos como compradas
				mIsPurchase = true;
			}
		}
		// Set before the switch, so every later call skips the purchase checks above.
		wasNoneAtLeastOnce = true;
		switch (mDummyState)
		{
			case READ:
				// READ shows a plain read icon with the rim and bar cleared, unlike
				// DOWNLOADING_AND_READY_FOR_READING, which keeps the download colours.
				mDownloadProgress.setRimColor(android.R.color.transparent);
				mDownloadProgress.setBarColor(android.R.color.transparent);
				mDownloadProgress.setVisibility(View.VISIBLE);
				mDownloadProgress.setDrawable(mReadIcon);
				enableCover = true;
				mIsPurchase = true;
				break;
			// An interrupted partial download shows a resume icon; tapping the cover restarts the
			// download and sends a retry metric.
			case NEED_RESUME:
				mDownloadProgress.setRimColor(mRimColor);
				mDownloadProgress.setBarColor(mBarColor);
				mDownloadProgress.setVisibility(View.VISIBLE);
				mDownloadProgress.stopSpinning();
				mDownloadProgress.setDrawable(mResumeIcon);
				enableCover = true;
				mIsPurchase = true;
				break;
			case DOWNLOADING_AND_READY_FOR_READING:
				mDownloadProgress.setRimColor(mRimColor);
				mDownloadProgress.setBarColor(mBarColor);
				mDownloadProgress.setVisibility(View.VISIBLE);
				mDownloadProgress.setDrawable(mReadIcon);
				enableCover = true;
				mIsPurchase = true;
				break;
			case DOWNLOADING:
				mDownloadProgress.setRimColor(mRimColor);
				mDownloadProgress.setBarColor(mBarColor);
				mDownloadProgress.setVisibility(View.VISIBLE);
				// No icon while downloading, so the spinning wheel is the only indicator; the
				// cover is disabled so a second tap cannot start another download.
				mDownloadProgress.setDrawable(null);
				if (!mDownloadProgress.isSpinning())
					mDownloadProgress.spin();
				enableCover = false;
				mIsPurchase = true;
				break;
			case NONE:
				wasNoneAtLeastOnce = true;
				mDownloadProgress.setRimColor(android.R.color.transparent);
				mDownloadProgress.setBarColor(android.R.color.transparent);
				// Clears any earlier progress so a fresh download starts from zero.
				mDownloadProgress.resetCount();
				mDownloadProgress.setVisibility(View.VISIBLE);
				mDownloadProgress.stopSpinning();
				mDownloadProgress.setDrawable(mDownloadIcon);
				enableCover = true;
				mIsPurchase = true;
				break;
			default:
				break;
		}
		// The early returns above skip this, so in the buy and forbidden cases the cover keeps
		// whatever enabled state it had.
		mCover.setEnabled(enableCover);
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// The payload type selects the handling: a String id means a state change for some key, an
		// Integer resets purchase state, and anything else is treated as a
		// ProgressiveDownload.ObserverValue.
		if (data instanceof String)
		{
			String id = (String) data;
			// Case-insensitive match, unlike the equals() check used for ObserverValue ids below.
			if (mParentActivity != null && id.equalsIgnoreCase(mKey))
			{
				mParentActivity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						mDummyState = ProgressiveDownload.getInstance().getStateForId(mKey);
						updateButtonStatus();
					}
				});
			}
		}
		else if (data instanceof Integer)
		{
			mParentActivity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// Resets purchase status and the latch so the purchase checks run again,
					// reloads the stored state from the database, and starts a new billing check.
					mIsPurchase = false;
					wasNoneAtLeastOnce = false;
					mDummyState = DBWrapper.getStateForDownload(mKey);
					updateButtonStatus();
					checkBillingPublication(mPublicationType, mPublication);
				}
			});
			LoginManager.getInstance().addObserver(this);
		}
		else
		{
			// Any payload that is not a String or an Integer is cast here.
			final ProgressiveDownload.ObserverValue obsVal = (ProgressiveDownload.ObserverValue) data;

			if (obsVal.getId().equals(mKey))
			{
				switch (obsVal.getStatus())
				{
				case FINISHED_FAILED:
					// A failed download falls back to NONE if nothing is readable yet, or to
					// NEED_RESUME if part of it could already be read.
					if (mDummyState == DownloadStates.DOWNLOADING)
						mDummyState = DownloadStates.NONE;
					else if (mDummyState == DownloadStates.DOWNLOADING_AND_READY_FOR_READING)
						mDummyState = DownloadStates.NEED_RESUME;

					mParentActivity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// The failure payload is a Throwable; network errors show a single
							// persistent no-connection bar instead of resetting the state.
							final Throwable t = (Throwable) obsVal.getValue();
							if (NetworkUtils.isNetworkException(t))
							{
								if (!VisorApp.getInstance().isShowingNoConnectionMessage())
								{
									VisorApp.getInstance().showNoConnectionMessagePermanently(mParentActivity,
											new MessageBar.OnMessageClickListener()
											{
												@Override
												public void onMessageClick(Parcelable token)
												{
													// Reinicia la aplicación
													VisorApp.getInstance().resetApp(mParentActivity, false);
												}
											});
								}
							}
							else if (t instanceof ProgressiveDownload.DownloadAbortException)
							{
								mDummyState = DownloadStates.NONE;
								LogUtils.info(LOG_TAG, "Descarga cancelada");
							}
							else
							{
								mDummyState = DownloadStates.NONE;
								LogUtils.errorLog(LOG_TAG, "Error en la descarga de la publicación.", t);
							}
							updateButtonStatus();
						}
					});
					break;
				case FINISHED_SUCCESS:
					mDummyState = DownloadStates.READ;
					mParentActivity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							updateButtonStatus();
						}
					});
					break;
				case TOTAL_SIZE:
					mParentActivity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							mDownloadProgress.setDrawable(null);
							mDownloadProgress.setRimColor(mRimColor);
							mDownloadProgress.setBarColor(mBarColor);
							// The values array holds bytes downloaded at index 0 and the total at
							// index 1; a non-zero first value means part of the issue can already
							// be read, so the state moves to DOWNLOADING_AND_READY_FOR_READING
							// unless it is already READ.
							long[] values = (long[]) obsVal.getValue();
							if (values[0] != 0)
							{
								mDownloadProgress.setEnabled(true);
								mDownloadProgress.setDrawable(mReadIcon);

								mDownloadProgress.setMaxProgress(values[1]);
								mDownloadProgress.setProgress(values[0]);
								if (mDummyState != DownloadStates.READ)
									mDummyState = DownloadStates.DOWNLOADING_AND_READY_FOR_READING;
							}
							else
							{
								mDownloadProgress.setMaxProgress(values[1]);
							}
						}
					});
					break;
				case READY_FOR_READING:
					mDummyState = DownloadStates.DOWNLOADING_AND_READY_FOR_READING;
					mParentActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							updateButtonStatus();
						}
					});
					break;
				case DOWNLOADING:
					mParentActivity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// The payload is a Hashtable whose "bytes_downloaded" entry holds the
							// running byte count.
							Hashtable<String, Long> valueHash = (Hashtable<String, Long>) (Hashtable) obsVal.getValue();
							Long value = valueHash.get("bytes_downloaded");

							// The first progress report ends the indeterminate spin that
							// DOWNLOADING started and resets the bar before showing real progress.
							if (mDownloadProgress.isSpinning())
							{
								mDownloadProgress.stopSpinning();
								mDownloadProgress.setProgress(0L);
							}

							mDownloadProgress.setProgress(value.intValue());
						}
					});

					break;
				default:
					break;
				}
			}
		}
	}

	private boolean isPurchased()
	{
		boolean isPurchase = false;
		if (mIsPurchase != null)
			isPurchase = mIsPurchase;
		return isPurchase;
	}

	@Override
	public void onClick(View v)
	{
		// The cover is disabled at once so repeated taps do nothing; each branch below re-enables
		// it or leaves that to updateButtonStatus().
		mCover.setEnabled(false);
		// The selected dummy is recorded before the branches, so the billing dialog and the reader
		// both see it.
		VisorApp.getManager().setIdDummySelected(mDummy.getId());
		if (!isPurchased())
		{
			LogUtils.info(LOG_TAG, "Comprar la publicación");
			((CabeceraActivity) mParentActivity).showDialogBilling(this, mBillingItems);
			mCover.setEnabled(true);
		}
		else
		{
			if (mDummyState == DownloadStates.DOWNLOADING)
			{
				mCover.setEnabled(true);
				return;
			}
			boolean sendmetric = false;
			switch (mDummyState)
			{
			case READ:
			case DOWNLOADING_AND_READY_FOR_READING:
				// Opening the reader passes the stored PDF security version of the current dummy
				// as an extra, then marks that dummy as read.
				Intent i = new Intent(mParentActivity, IPVDualPagerActivity.class);
				int pdfSecurityType = DBWrapper.getSecurityVersionFor(VisorApp.getContext()
						.getUniqueKeyOfCurrentDummy());
				i.putExtra("pdf_security_version", pdfSecurityType);
				mParentActivity.startActivity(i);
				DBWrapper.markDummyAsRead(VisorApp.getContext().getUniqueKeyOfCurrentDummy());
				break;
			case NEED_RESUME:
				// NEED_RESUME sends a retry metric and sets sendmetric, so the NONE code below
				// does not start a second download event.
				sendMetricEventIssueDownload("retry");
				sendmetric = true;
				// sin break: continúa con la descarga como en NONE
			case NONE:
				mDummyState = DownloadStates.DOWNLOADING;
				// A new download event is started only once per key, and only when this is not a
				// resume.
				if (!sendmetric && !VisorMASHelper.existsDownloadEvent(mKey))
				{
					PubCtx pubCtx = VisorApp.getContext().getPubCtx();
					VisorMASHelper.startDownloadEvent(mKey, pubCtx, mDownloadType);
					sendMetricEventIssueDownload(null);
				}
				// Re-registers for download progress before starting, in case the observer was
				// removed.
				ProgressiveDownload.getInstance().addObserver(this);
				startDownload();
				break;
			default:
				SystemUtils.sendHandledException("Estado no contemplado: " + mDummyState.name());
				break;
			}
			updateButtonStatus();
		}
	}

	private void startDownload()
	{
		// Only the error callback is overridden: on failure the state returns to NONE and the page
		// is redrawn, and network errors show the no-connection bar once.
		VisorApp.getManager().getIssueItemsForDummy(mDummy.getId(), false, new IFlowManager.AdapterFlowManagerCallback()
		{
			@Override
			public void onError(final Throwable exception)
			{
				mDummyState = DownloadStates.NONE;
				mParentActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (NetworkUtils.isNetworkException(exception))
						{
							if (!VisorApp.getInstance().isShowingNoConnectionMessage())
							{
								VisorApp.getInstance().showNoConnectionMessagePermanently(mParentActivity,
										new MessageBar.OnMessageClickListener()
										{
											@Override
											public void onMessageClick(Parcelable token)
											{
												// Reinicia la aplicación
												VisorApp.getInstance().resetApp(mParentActivity, false);
											}
										});
							}
						}
						updateButtonStatus();
					}
				});
			}
		});
	}

	/**
	 * Sends an ISSUEDOWNLOAD event with the current publication context and registers a clone,
	 * retyped as ISSUEDOWNLOADEND, as a lazy event under mKey. The optional text becomes the
	 * event's "what" data, for example "retry" for a resume.
	 */
	private void sendMetricEventIssueDownload(String whatMessage)
	{
		PubCtx pubCtx = VisorApp.getManager().getCurrentContext().getPubCtx();
		MetricEvent startEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.ISSUEDOWNLOAD)
				.setPubCtx(pubCtx);
		// The clone is taken before the "what" data is set, so the end event never carries it.
		MetricEvent endLazyEvent = startEvent.cloneEvent();
		endLazyEvent.setType(MetricEvent.EventType.ISSUEDOWNLOADEND);
		MetricManager.getInstance().addLazyEvent(mKey, endLazyEvent);
		if (whatMessage != null)
			startEvent.setEventData(new EventDataWhat(whatMessage));
		startEvent.send();
	}

	/**
	 * Called with the result of a billing attempt. Success marks the issue as bought, clears the
	 * price label and shows a confirmation dialog; a failure shows a warning only when a message
	 * is given. In both cases the add-on switch and the button are updated.
	 */
	public void purchased(boolean success, String m, CabeceraActivity.PURCHASE_TYPE type)
	{
		if (success)
		{
			mIsPurchase = true;
			setDownloadType(type);
			// Null price and billing data take the no-billing branch, and with an empty price that
			// yields an empty label.
			updateDatePubLabel(success, null, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
			builder.setTitle(ResourceResolver.getTextByLevel("text_dialog_billing_success_title"))
					.setMessage(ResourceResolver.getTextByLevel("text_dialog_billing_success")).setCancelable(true)
					.setPositiveButton("Ok", null).create().show();
		}
		else
		{
			if (m != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
				builder.setTitle(ResourceResolver.getTextByLevel("text_dialog_billing_warning")).setMessage(m)
						.setCancelable(true).setPositiveButton("Ok", null).create().show();
			}
		}
		setAllowDownloadAddons(success);
		updateButtonStatus();
	}

	public void setDownloadType(CabeceraActivity.PURCHASE_TYPE type)
	{
		mDownloadType = type;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Removes the three observers added in the constructor and cancels any pending cover load,
		// so a page that is off screen stops receiving updates.
		ProgressiveDownload.getInstance().deleteObserver(this);
		LoginManager.getInstance().deleteObserver(this);
		VisorApp.getManager().removeBookstoreObserver(this);
		if (mCover != null)
			ImageLoaderWrapper.cancelDisplayTask(mCover);
		super.onDetachedFromWindow();
	}
}
