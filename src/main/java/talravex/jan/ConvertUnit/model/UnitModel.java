/*
 * Describes one unit with its position, a name key and a constant string. The name is shown
 * through StringCase.
 */
package talravex.jan.ConvertUnit.model;

import talravex.jan.ConvertUnit.helpers.StringCase;

public class UnitModel {
	private int position;
	private String nameKey;
	private String constant;

	public UnitModel(int position, String key, String value) {
		this.position = position;
		this.nameKey = key;
		this.constant = value;
	}

	public String getConstant() {
		return this.constant;
	}

	public String getName() {
		// The key passes through StringCase.capitalizeFirst on each call, while toString prints
		// the raw key.
		return StringCase.capitalizeFirst(nameKey);
	}

	public int getPosition() {
		return this.position;
	}

	@Override
	public String toString() {
		return "ModelUnit{" +
				"position=" + this.position +
				", name='" + this.nameKey + '\'' +
				", constant='" + this.constant + '\'' +
				'}';
	}
}
