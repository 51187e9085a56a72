/*
 * Adds no members; it only re-exposes PlacePickerEntryPoint under this type.
 */
package org.telvara.android.ui.components;

public interface HiltWrapper_PlacePickerEntryPoint extends PlacePickerEntryPoint {
}
