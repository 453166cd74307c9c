/*
 * Lists the three kinds of notify condition, which NotifyCondition stores and parses by constant
 * name.
 */
package eu.ralnerix.tub.ngsi;

public enum NotifyConditionType {
	ONTIMEINTERVAL, ONVALUE, ONCHANGE
}
