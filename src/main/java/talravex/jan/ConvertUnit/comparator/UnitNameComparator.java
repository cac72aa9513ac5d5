/*
 * Orders unit categories by title, using the collation rules of the default locale.
 */
package talravex.jan.ConvertUnit.comparator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import talravex.jan.ConvertUnit.model.UnitCategory;

public class UnitNameComparator implements Comparator<UnitCategory> {
	private final Collator collator = Collator.getInstance(Locale.getDefault());

	public UnitNameComparator() {
		// SECONDARY strength ignores case but keeps accents significant, e.g. "apple" and "Apple"
		// compare equal.
		collator.setStrength(Collator.SECONDARY);
	}

	public int compare(UnitCategory o1, UnitCategory o2) {
		return collator.compare(o1.getTitle(), o2.getTitle());
	}
}
