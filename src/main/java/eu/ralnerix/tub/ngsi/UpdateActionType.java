/*
 * Enumerates three update actions: UPDATE, APPEND and DELETE.
 */
package eu.ralnerix.tub.ngsi;

public enum UpdateActionType {
    UPDATE,
    APPEND,
    DELETE
}
