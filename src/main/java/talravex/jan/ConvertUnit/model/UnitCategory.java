package talravex.jan.ConvertUnit.model;

/**
 * One converter category. It has no setters, so its fields never change after construction.
 */
public class UnitCategory {
	private int id;
	private int unitValuesArrayId;
	private int unitNamesArrayId;
	private String title;

	/**
	 * The id is the category's index in units_list_array; both array ids point at parallel
	 * arrays of unit constants and unit names.
	 */
	public UnitCategory(int id, int unitValuesArrayId, int unitNamesArrayId, String title) {
		this.id = id;
		this.unitValuesArrayId = unitValuesArrayId;
		this.unitNamesArrayId = unitNamesArrayId;
		this.title = title;
	}

	public int getId() {
		return this.id;
	}

	public int getUnitValuesArrayId() {
		return this.unitValuesArrayId;
	}

	public int getUnitNamesArrayId() {
		return this.unitNamesArrayId;
	}

	public String getTitle() {
		return this.title;
	}
}
