/*
 * Sends a single VOD purchase request in the background and hands the resulting purchase data to
 * the loader's client. The item, series, price, currency, billing code and asset flag are all
 * fixed at construction. The result is cached, so restarting the loader redelivers it rather than
 * purchasing again, unless a content change was flagged or the loader was reset.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.PurchaseData;

public class VodPurchaseLoader extends AsyncTaskLoader<PurchaseData> {

	public static final String TAG = VodPurchaseLoader.class.getSimpleName();

	private PurchaseData mPurchaseData;

	private int mVodId;
	private int mVodSeriesId;
	private double mPrice;
	private String mCurrency;
	private String mBillingAuthCode;

	/**
	 * Passed as the last argument of the purchase call.
	 */
	private boolean mIncludeAssets;

	/**
	 * Constructor.
	 */
	public VodPurchaseLoader(Context context, int vodId, int vodSeriesId,
			double price, String currency, String billingAuthCode,
			boolean includeAssets) {

		super(context);

		mVodId = vodId;
		mVodSeriesId = vodSeriesId;
		mPrice = price;
		mCurrency = currency;
		mBillingAuthCode = billingAuthCode;
		mIncludeAssets = includeAssets;
	}

	@Override
	public PurchaseData loadInBackground() {

		PurchaseData purchaseData = new RestClient(getContext()).purchaseVod(
				mVodId, mVodSeriesId, mPrice, mCurrency, mBillingAuthCode,
				mIncludeAssets);

		return purchaseData;
	}

	@Override
	public void deliverResult(PurchaseData purchaseData) {

		// A result that arrives after reset is dropped; one that arrives while stopped is kept for
		// the next start.
		if (isReset()) {

			return;
		}

		mPurchaseData = purchaseData;

		if (isStarted()) {
			super.deliverResult(purchaseData);
		}
	}

	@Override
	protected void onStartLoading() {

		// A cached result blocks a new request, so the same loader repeats the purchase only after
		// a reset or a flagged content change.
		if (takeContentChanged() || mPurchaseData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {

		cancelLoad();
	}

	@Override
	protected void onReset() {

		// Clearing the cache here means the next start sends the purchase request again.
		super.onReset();

		onStopLoading();

		if (mPurchaseData != null) {

			mPurchaseData = null;
		}
	}

	@Override
	public void onCanceled(PurchaseData purchaseData) {

		super.onCanceled(purchaseData);
	}
}
