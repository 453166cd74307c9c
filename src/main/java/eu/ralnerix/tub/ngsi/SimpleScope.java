/*
 * Holds a single simple scope expression string and has no JSON conversion of its own.
 */
package eu.ralnerix.tub.ngsi;

public class SimpleScope {
	public String simpleScopeExpression;
}
