package talravex.jan.ConvertUnit.model;

/**
 * One localized set of strings for a promotion dialog: language, icon, title, description and the
 * two button labels. It also carries a flag that marks it as the fallback text.
 */
public class PromoText {
	private String language;
	/**
	 * The flag is stored as an int, and only the value 1 makes isDefault true, so 0, 2 or -1 all
	 * read as not default.
	 */
	private int defaultFlag;
	private String iconUrl;
	private String title;
	private String description;
	private String btnCancel;
	private String btnDownload;

	public String getBtnCancel() {
		return btnCancel;
	}

	/**
	 * Takes the raw int flag; pass 1 to make this the default text.
	 */
	public void setDefault(int defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public void setBtnCancel(String btnCancel) {
		this.btnCancel = btnCancel;
	}

	public String getBtnDownload() {
		return btnDownload;
	}

	public void setBtnDownload(String btnDownload) {
		this.btnDownload = btnDownload;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDefault() {
		return defaultFlag == 1;
	}

	@Override
	public String toString() {
		return "ModelPromoText{" +
				"language='" + this.language + '\'' +
				", isDefault=" + this.defaultFlag +
				", iconUrl='" + this.iconUrl + '\'' +
				", title='" + this.title + '\'' +
				", description='" + this.description + '\'' +
				", btnCancel='" + this.btnCancel + '\'' +
				", btnDownload='" + this.btnDownload + '\'' +
				'}';
	}
}
