/*
 * Wraps one native ad, taken either straight from the Audience Network SDK or from a MoPub static
 * native ad, and classifies it once at construction into a Type. Every getter then branches on
 * which source is set and on that Type to choose the field shown in each slot. Most getters catch
 * any exception and return null instead. isDuplicated and isValid build on these getters to drop
 * repeated ads or ads whose text contains "&#".
 */
package jp.co.solnevan.mtl.osharetenki.ad;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.mopub.nativeads.FacebookNative;
import com.mopub.nativeads.IqonStaticNativeAd;
import com.mopub.nativeads.StaticNativeAd;

import java.util.List;

public class AdNetworkData {
    private static final String KEY_LABEL = "Label";
    private static final String KEY_LAYOUT = "Layout";
	/**
	 * Extras key holding the simple class name of the adapter that served the MoPub ad; checkType
	 * matches it against FacebookNative and IqonStaticNativeAd.
	 */
	private static final String SOURCE_NAME = "sourceName";
	/** IQON広告のURLに含まれるドメイン */
	private static final String IQON_DOMAIN = "iqon.jp/";

	private NativeAd fan;
	private StaticNativeAd mopub;
    public boolean sentDisplayGA;

	/**
	 * Stays null if neither ad is set or if classification throws, which makes isDuplicated return
	 * false and the type-specific branches in the getters never match.
	 */
	private Type type;

    public static class Layout {
        public static final String WIDE_IMAGE = "image_wide";
    }

	public  enum Type {
        FAN,
        MOPUB_CREATIVE,
        MOPUB_CREATIVE_WIDE,
		MOPUB_FAN,
		MOPUB_MARKET,
        MOPUB_IQON;

	}

	public AdNetworkData(NativeAd fan) {
		this.fan = fan;

		checkType();
	}

	public AdNetworkData(com.mopub.nativeads.NativeAd mopub) {
		// The cast sits outside any try, so a base ad that is not a StaticNativeAd throws from
		// this constructor.
		this.mopub = (StaticNativeAd) mopub.getBaseNativeAd();

		checkType();
	}

	/**
	 * The order of checks matters: sourceName wins over label and layout, and a missing Label wins
	 * over layout. For example, a non-adapter ad with Label "x" and Layout "image_wide" becomes
	 * MOPUB_CREATIVE_WIDE, while the same ad without a Label becomes MOPUB_MARKET.
	 */
	private void checkType() {
		try {
			if (fan != null) {
				type = Type.FAN;
			} else if (mopub != null) {
				String sourceName = (String) mopub.getExtra(SOURCE_NAME);
                String label = (String) mopub.getExtra(KEY_LABEL);
                String layout = (String) mopub.getExtra(KEY_LAYOUT);
				if (sourceName != null && sourceName.equals(FacebookNative.class.getSimpleName())) {
					type = Type.MOPUB_FAN;
				} else if (sourceName != null && sourceName.equals(IqonStaticNativeAd.class.getSimpleName())) {
                    type = Type.MOPUB_IQON;
                } else if (label == null) {
					// BANARIとMarket/PRENOとMarketは同レイアウトを使用するからクリエイティブサイズで表示
					type = Type.MOPUB_MARKET;
                } else if (AdNetworkData.Layout.WIDE_IMAGE.equals(layout)) {
                    // ワイドクリエイティブ
                    type = Type.MOPUB_CREATIVE_WIDE;
                } else  {
					// 通常クリエイティブ
					type = Type.MOPUB_CREATIVE;
				}
			}
		} catch (Exception ignore) {

		}
	}

	public Type getType() {
		return type;
	}

	/*
	 * FAN・Market・ワイドクリエイティブでは渡されたタイトル、それ以外はmopubのタイトルを返す
	 */
	public String getItemTitle(String defaultTitle) {
		try {
			if (this.fan != null) {
				return defaultTitle;
			} else if (mopub != null) {
				// MOPUB_FAN, MARKET and CREATIVE_WIDE use the caller's fallback title, and the
				// ad's own title moves to getItemMessage. CREATIVE and IQON show the MoPub title
				// here.
				return Type.MOPUB_FAN.equals(type)
						|| Type.MOPUB_MARKET.equals(type)
                        || Type.MOPUB_CREATIVE_WIDE.equals(type)
						? defaultTitle : mopub.getTitle();
			}
		} catch (Exception ignore) {

		}

		return null;
	}

    /**
     * fan広告、mopub経由のfan広告のソーシャルコンテキストを返す
     * @return ソーシャルコンテキスト、それ以外の広告ではnull
     */
    public String getInnerTitle() {
        try {
            if (fan != null) {
                return fan.getAdSocialContext();
            } else if (mopub != null &&
                    Type.MOPUB_FAN.equals(type)) {
                return (String) mopub.getExtra("socialContextForAd");
            }
        } catch (Exception ignore) {
        }

        return null;
    }

	public String getInnerMessage() {
		try {
			if (fan != null) {
				return fan.getAdBody().trim();
			} else if (mopub != null &&
					(Type.MOPUB_FAN.equals(type) || Type.MOPUB_MARKET.equals(type)
                            || Type.MOPUB_CREATIVE_WIDE.equals(type))) {
				// Turns literal backslash-n sequences sent in the ad text into real line breaks.
				String text = mopub.getText().replace("\\n", "\n");
				return (text != null) ? text.trim() : null;
			}
		} catch (Exception ignore) {

		}

		return null;
	}

	public String getItemMessage() {
		try {
			if (fan != null) {
				return fan.getAdTitle();
			} else if (mopub != null) {
				// Mirrors getItemTitle: types that show the caller's title put the MoPub title
				// here, and the rest put the body text.
				return Type.MOPUB_FAN.equals(type) || Type.MOPUB_MARKET.equals(type)
                        || Type.MOPUB_CREATIVE_WIDE.equals(type)
						? mopub.getTitle() : mopub.getText();
			}
		} catch (Exception ignore) {

		}

		return null;
	}

	public String getIconUrl() {
		try {
			if (fan != null) {
				return fan.getAdIcon().getUrl();
			} else if (mopub != null) {
				return mopub.getIconImageUrl();
			}
		} catch (Exception ignore) {

		}

		return null;
	}

	public String getImageUrl() {
		try {
			if (fan != null) {
				return fan.getAdCoverImage().getUrl();
			} else if (mopub != null) {
				return mopub.getMainImageUrl();
			}
		} catch (Exception ignore) {

		}

		return null;
	}

	public String getLabel() {
		try {
			if (mopub != null) {
				// A direct Audience Network ad yields null because only the MoPub branch returns a
				// label. MARKET and MOPUB_FAN get fixed labels, and the others get the raw Label
				// extra.
				return Type.MOPUB_MARKET.equals(type) ? "market"
						: (Type.MOPUB_FAN.equals(type) ? "fan" : (String) mopub.getExtra("Label"));
			}
		} catch (Exception ignore) {

		}

		return null;
	}

    public String getLayout() {
        try {
            if (mopub != null) {
                return (String) mopub.getExtra(KEY_LAYOUT);
            }
        } catch (Exception ignore) {

        }

        return null;
    }

	public String getCallToAction() {
		try {
			if (fan != null) {
				return fan.getAdCallToAction();
			} else if (Type.MOPUB_FAN.equals(type)
					|| Type.MOPUB_CREATIVE.equals(type)
                    || Type.MOPUB_CREATIVE_WIDE.equals(type)) {
				return mopub.getCallToAction();
			}
		} catch (Exception ignore) {

		}

		return null;
	}

    public boolean isNeedPRIcon() {
        String label = getLabel();

        // The PR icon is hidden only when the label contains "preno". A null label, as for a
        // direct Audience Network ad, keeps the icon.
        return label == null || !label.contains("preno");
    }

	public void setFanListener(View view, List<View> btns, AdListener listener) {
		try {
			if (fan != null) {
				fan.registerViewForInteraction(view, btns);
				fan.setAdListener(listener);
			}
		} catch (Exception ignore) {

		}
	}

    public void setMoPubImpressionView(View view) {
        try {
            if (mopub != null) {
                // Ads served through the Audience Network and IQON adapters are prepared on the
                // view before the impression is recorded; other MoPub types only record the
                // impression.
                if (Type.MOPUB_FAN.equals(getType()) || Type.MOPUB_IQON.equals(getType())) {
                    mopub.prepare(view);
                }
                mopub.recordImpression(view);
            }
        } catch (Exception ignore) {
        }
    }

    public void handleClick(View view) {
        try {
            if (mopub != null) {
                mopub.handleClick(view);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Two ads of different types are never duplicates, and a direct FAN ad or an unclassified one
     * always yields false. Creative types match on their label. The other MoPub types match on any
     * one of IQON advertiser id, title, body, icon URL or image URL.
     */
    public boolean isDuplicated(AdNetworkData other) {
		Type type = getType();
		if (type != null && !type.equals(other.getType())) {
			return false;
		}

        if (type != null && (Type.MOPUB_CREATIVE.equals(type) || Type.MOPUB_CREATIVE_WIDE.equals(type))) {
            return getLabel() != null && getLabel().equals(other.getLabel());
        } else if (type != null &&
				(Type.MOPUB_FAN.equals(type)
						|| Type.MOPUB_MARKET.equals(type)
                        || Type.MOPUB_IQON.equals(type))) {
			String iconUrl = getIconUrl();
			// iqon広告第一判定します
			if (Type.MOPUB_IQON.equals(type)
					&& iconUrl != null && iconUrl.contains(IQON_DOMAIN)) {
				String adOwnerId = getIqonAdOwnerId(iconUrl);
				String otherAdOwnerId = getIqonAdOwnerId(other.getIconUrl());
				if (adOwnerId != null && otherAdOwnerId != null && adOwnerId.equals(otherAdOwnerId)) {
					return true;
				}
			}

			// toptitle, bottomtitle, とアイコンURL, カバーURL比較します
			String otherTitle = other.getItemMessage();
			String otherMessage = other.getInnerMessage();

			if (getItemMessage() != null && getItemMessage().equals(otherTitle)) {
				return true;
			} else if (getInnerMessage() != null && getInnerMessage().equals(otherMessage)) {
				return true;
			} else if (iconUrl != null && iconUrl.equals(other.getIconUrl())) {
				return true;
			}  else if (getImageUrl() != null && getImageUrl().equals(other.getImageUrl())) {
				return true;
			}
		}

		return false;
	}

	/**
	   * iqon広告のURLのパースから広告の出稿者のidを取り，返り値とします
	   *
	   * @param iconUrl 　アイコンのURL
	   * @return 　広告主のid
	   */
    public String getIqonAdOwnerId(String iconUrl) {
		try {
            String[] data = iconUrl.split("/");
			if (data != null && 5 <= data.length && !TextUtils.isEmpty(data[4])) {
				return data[4];
			}
		} catch (Exception ignore) {
		}

		return null;
	}

	/**
	   * titleまたはmessageに "&#" という特殊文字がある場合，この広告は使用しない
	   *
	   * @return trueが問題ないです
	   */
	public boolean isValid() {
		String title = getItemMessage();
		String message = getInnerMessage();

		// Missing title or body counts as valid; only text containing "&#" rejects the ad.
		return (title == null || !title.contains("&#")) && (message == null || !message.contains("&#"));
	}
}
