/*
 * Holds a promotion's link, color and localized texts, and picks the text to show for a given
 * language or country.
 */
package talravex.jan.ConvertUnit.model;

import android.graphics.Color;
import android.text.TextUtils;

public class PromoConfig {
	private int id;

	private String url;

	private String color;

	private PromoText[] promoTexts;

	public String getColor() {
		return color;
	}

	/**
	 * One pass over all texts: a language match wins, then a text flagged as default, otherwise
	 * null. promoTexts must be non-null here. When several texts qualify, the last in the array
	 * wins, so texts [en, default, de] with "de" return the third.
	 */
	public PromoText findPromoText(String languageOrCountry) {

		int foundPromo = -1;
		int defaultPromo = -1;

		PromoText[] promoTexts = this.getPromoTexts();

		for (int a = 0; a < promoTexts.length; a++) {
			PromoText t = promoTexts[a];
			if (t.isDefault()) {
				defaultPromo = a;
			}
			// A text with a null or empty language never matches, even when languageOrCountry is
			// empty.
			if (!TextUtils.isEmpty(t.getLanguage()) && t.getLanguage().equals(languageOrCountry)) {
				foundPromo = a;
			}
		}

		if (foundPromo != -1) {
			return getPromoTexts()[foundPromo];
		}

		if (defaultPromo != -1) {
			return getPromoTexts()[defaultPromo];
		}

		return null;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPromoTexts(PromoText[] promoTexts) {
		this.promoTexts = promoTexts;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public PromoText[] getPromoTexts() {
		return promoTexts;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isColorValid() {
		try {
			// parseColor throws on a null or unrecognized string, and the catch turns that into
			// false.
			Color.parseColor(getColor());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean hasPromoTexts() {
		// Needs both a non-empty url and at least one text.
		return !TextUtils.isEmpty(url) && getPromoTexts() != null && getPromoTexts().length > 0;
	}

	@Override
	public String toString() {
		return "ModelPromo{" +
				"id=" + this.id +
				", url='" + this.url + '\'' +
				", color='" + this.color + '\'' +
				", promoText=" + (this.promoTexts != null ? this.promoTexts.length : "IS NULL") +
				'}';
	}
}
