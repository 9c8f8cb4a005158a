package com.galdaro.visor.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galdaro.visor.activities.CabeceraActivity;
import com.galdaro.visor.application.Constants;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Servicio de compras sobre OpenIAB. Una instancia por pantalla de publicación:
 * getInstance(Activity) la crea y arranca el helper de la tienda, unbindService lo libera.
 * Las consultas que llegan antes de terminar el arranque esperan a que termine.
 */
public class VisorBillingService {

	private static final String LOG_TAG = "VisorBillingService";

	private static VisorBillingService sInstance;

	/** Helper de la tienda (package-private: los tests ponen aquí una tienda que responde pagado). */
	IabHelperSynchronized mHelper;
	private Activity mActivity;
	private List<Publication> mPublications;
	/** Resultado del arranque del helper; null mientras no ha terminado. */
	private IabResult mSetupResult;
	private final List<Runnable> mPendingChecks = new ArrayList<Runnable>();
	private Inventory mInventory;

	/**
	 * Callback con cuerpos vacíos: cada llamador sobrescribe lo que necesita.
	 */
	public static class AdapterBillingServiceCallback {
		public void onSuccess() {
		}

		public void onError(IabResult result, String m, Throwable exception) {
		}

		public void onSuccessIsPurchase(boolean isPurchase, String price, BillingItems billingItems,
				CabeceraActivity.PURCHASE_TYPE type) {
		}
	}

	private VisorBillingService(Activity activity) {
		mActivity = activity;
		mHelper = new IabHelperSynchronized(activity, new OpenIabHelper.Options());
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				LogUtils.debugLog(LOG_TAG, "Arranque de la tienda: " + result.getMessage());
				mSetupResult = result;
				List<Runnable> pending = new ArrayList<Runnable>(mPendingChecks);
				mPendingChecks.clear();
				for (Runnable check : pending) {
					check.run();
				}
			}
		});
	}

	/**
	 * @return el servicio de la pantalla de publicación actual; null si no hay ninguno.
	 */
	public static VisorBillingService getInstance() {
		return sInstance;
	}

	public static VisorBillingService getInstance(Activity activity) {
		sInstance = new VisorBillingService(activity);
		return sInstance;
	}

	/**
	 * @return true si el resultado era de la tienda.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void unbindService() {
		mHelper.dispose();
		mPendingChecks.clear();
		if (sInstance == this) {
			sInstance = null;
		}
	}

	public void setPublications(List<Publication> publications) {
		mPublications = publications;
	}

	/**
	 * @return el último inventario de la tienda; null si aún no se ha consultado.
	 */
	public Inventory getInventory() {
		return mInventory;
	}

	/**
	 * Consumible es el SKU consumid de la publicación (una compra por número).
	 */
	public static boolean skuIsConsumable(String sku, Publication publication) {
		return sku != null && sku.equalsIgnoreCase(publication.getConsumid());
	}

	/**
	 * Dice al callback si la publicación se puede descargar y con qué tipo de compra:
	 * gratis (tipo libre o app sin tiendas), por los productos del login, o por una compra de la
	 * tienda (suscripción o número). Si no, devuelve los artículos a la venta y el precio del número.
	 */
	public void checkBillingPublication(final PublicationType pubType, final Publication publication,
			final AdapterBillingServiceCallback callback) {
		if (pubType.isFree() || AppConfig.ignoreAllShops()) {
			callback.onSuccessIsPurchase(true, null, null, CabeceraActivity.PURCHASE_TYPE.FREE);
		} else if (isEntitled(pubType, publication)) {
			callback.onSuccessIsPurchase(true, null, null, CabeceraActivity.PURCHASE_TYPE.INT_SUBSCRIPTION);
		} else if (AppConfig.ignoreMarketShops()) {
			// Solo suscripciones internas: no hay nada a la venta en la tienda
			callback.onSuccessIsPurchase(false, null, null, null);
		} else if (mSetupResult == null) {
			mPendingChecks.add(new Runnable() {
				@Override
				public void run() {
					checkBillingPublication(pubType, publication, callback);
				}
			});
		} else if (mSetupResult.isFailure()) {
			callback.onError(mSetupResult, mSetupResult.getMessage(), null);
		} else {
			checkStore(pubType, publication, callback);
		}
	}

	/**
	 * Productos del login (en minúsculas en la respuesta): el productid de la publicación o las
	 * suscripciones de la publicación y de su tipo.
	 */
	private static boolean isEntitled(PublicationType pubType, Publication publication) {
		List<String> ids = new ArrayList<String>();
		addSku(ids, publication.getProductid());
		addSkus(ids, publication.getStoreProductIdList());
		addSkus(ids, pubType.getStoreProductIdList());
		LoginManager login = LoginManager.getInstance();
		for (String id : ids) {
			if (login.isAccessible(id)) {
				return true;
			}
		}
		return false;
	}

	private void checkStore(PublicationType pubType, Publication publication, AdapterBillingServiceCallback callback) {
		List<String> inApp = new ArrayList<String>();
		addSku(inApp, publication.getConsumid());
		addSku(inApp, publication.getStoreproductid());
		List<String> subs = new ArrayList<String>();
		addSkus(subs, publication.getStoreProductIdList());
		addSkus(subs, pubType.getStoreProductIdList());

		Inventory inv;
		try {
			inv = mHelper.queryInventory(true, inApp, subs);
		} catch (IabException e) {
			LogUtils.errorLog(LOG_TAG, "Error consultando la tienda", e);
			callback.onError(e.getResult(), e.getMessage(), e);
			return;
		}
		mInventory = inv;

		List<String> skus = new ArrayList<String>(inApp);
		skus.addAll(subs);
		BillingItems items = new BillingItems(skus, inv, publication, pubType,
				mPublications != null ? mPublications : Collections.singletonList(publication));

		CabeceraActivity.PURCHASE_TYPE type = null;
		if (containsIgnoreCase(inv.getAllOwnedSkus(IabHelper.ITEM_TYPE_SUBS), subs)) {
			type = CabeceraActivity.PURCHASE_TYPE.STORE_SUBSCRIPTION;
		} else {
			for (String sku : inApp) {
				if (containsIgnoreCase(inv.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP), Collections.singletonList(sku))
						|| DBWrapper.selectPurchased(sku, publication.getDate()) != null) {
					type = skuIsConsumable(sku, publication) ? CabeceraActivity.PURCHASE_TYPE.INAPP_CONSUMABLE
							: CabeceraActivity.PURCHASE_TYPE.INAPP_NONCONSUMABLE;
					break;
				}
			}
		}

		// Precio del número suelto: el primer artículo inapp que la tienda conoce
		String price = null;
		for (String sku : inApp) {
			SkuDetails details = inv.getSkuDetails(sku);
			if (details != null) {
				price = details.getPrice();
				break;
			}
		}
		callback.onSuccessIsPurchase(type != null, price, items, type);
	}

	/**
	 * Lanza la compra del SKU en la tienda. Una compra terminada se guarda en la BD (fecha, SKU y
	 * fecha de la publicación) antes de avisar al callback.
	 */
	public void purchaseSKU(SkuDetails details, final Publication publication,
			final AdapterBillingServiceCallback callback, String originalId) {
		if (details == null || mSetupResult == null || mSetupResult.isFailure()) {
			callback.onError(mSetupResult, "La tienda no puede vender " + originalId, null);
			return;
		}
		final String itemType = details.getType() != null ? details.getType() : details.getItemType();
		mHelper.launchPurchaseFlow(mActivity, details.getSku(), itemType, Constants.REQUEST_CODE_BILLING,
				new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase info) {
						if (result.isFailure()) {
							LogUtils.info(LOG_TAG, "Compra no realizada: " + result.getMessage());
							callback.onError(result, result.getMessage(), null);
						} else {
							DBWrapper.BillingPurchase bp = new DBWrapper.BillingPurchase();
							bp.setDate(System.currentTimeMillis());
							bp.setSKU(info.getSku());
							bp.setPubDateStr(publication.getDate());
							bp.setJSON(info.getOriginalJson());
							bp.setSignature(info.getSignature());
							bp.setType(itemType);
							DBWrapper.insertPurchased(bp);
							callback.onSuccess();
						}
					}
				}, originalId);
	}

	private static boolean containsIgnoreCase(List<String> owned, List<String> skus) {
		for (String o : owned) {
			for (String sku : skus) {
				if (o.equalsIgnoreCase(sku)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void addSkus(List<String> skus, List<String> more) {
		if (more != null) {
			for (String sku : more) {
				addSku(skus, sku);
			}
		}
	}

	private static void addSku(List<String> skus, String sku) {
		if (!TextUtils.isEmpty(sku) && !skus.contains(sku)) {
			skus.add(sku);
		}
	}
}
