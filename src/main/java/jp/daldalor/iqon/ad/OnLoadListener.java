package jp.daldalor.iqon.ad;

/**
 * Result of Controller.load: an ad, no ad, or an error with its message.
 */
public interface OnLoadListener {
	void onSucess(Unit unit);

	void onEmpty(String message);

	void onFailed(String message);
}
