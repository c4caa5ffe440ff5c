/*
 * Callback that passes a picked country or region id upward.
 */
package app.menu;

public interface OnCountrySelectedListener {
	void onCountrySelected(long countryRegionId);
}
