package com.mitavik.mobile.ocr4.layout;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A recognized business card: its fields in the order the engine found them.
 */
public final class MocrBusinessCard {

	private final ArrayList<MocrBcrField> _bcrFields;

	/**
	 * Package-private: cards are built by the engine.
	 */
	MocrBusinessCard() {
		_bcrFields = new ArrayList<MocrBcrField>();
	}

	public Collection<MocrBcrField> getBcrFields() {
		return _bcrFields;
	}

	void addBcrField(MocrBcrField field) {
		_bcrFields.add(field);
	}
}
