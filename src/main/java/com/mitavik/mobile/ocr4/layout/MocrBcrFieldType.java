package com.mitavik.mobile.ocr4.layout;

/**
 * The kind of a business card field.
 */
public enum MocrBcrFieldType {
	Name,
	Company,
	Job,
	Phone,
	Fax,
	Mobile,
	Email,
	Web,
	Address,
	/**
	 * Text that fits no other kind.
	 */
	Text
}
