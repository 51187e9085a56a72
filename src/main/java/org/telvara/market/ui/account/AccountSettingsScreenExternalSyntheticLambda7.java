/*
 * Stores the seven address strings, their seven change callbacks and two change masks so the same
 * content can be drawn again later. When invoked with a Composer and flags, it passes every stored
 * value, in the order stored, to AccountSettingsScreenKt.AccountSettingsScreen$lambda$14 and
 * returns that call's result.
 */
package org.telvara.market.ui.account;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Recomposition callback that forwards the captured fields and change flags.
public final class AccountSettingsScreenExternalSyntheticLambda7 implements Function2 {
    public final String name;
    public final String line1;
    public final String line2;
    public final String city;
    public final String region;
    public final String postcode;
    public final String country;
    /**
     * The callbacks are raw Function1, so their argument type is not checked here.
     */
    public final Function1 onNameChange;
    public final Function1 onLine1Change;
    public final Function1 onLine2Change;
    public final Function1 onCityChange;
    public final Function1 onRegionChange;
    public final Function1 onPostcodeChange;
    public final Function1 onCountryChange;
    /**
     * The changed and changed1 masks are kept from construction and passed apart from the flags
     * given to invoke.
     */
    public final int changed;
    public final int changed1;

    public AccountSettingsScreenExternalSyntheticLambda7(String name, String line1, String line2, String city,
            String region, String postcode, String country, Function1 onNameChange, Function1 onLine1Change,
            Function1 onLine2Change, Function1 onCityChange, Function1 onRegionChange, Function1 onPostcodeChange,
            Function1 onCountryChange, int changed, int changed1) {
        this.name = name;
        this.line1 = line1;
        this.line2 = line2;
        this.city = city;
        this.region = region;
        this.postcode = postcode;
        this.country = country;
        this.onNameChange = onNameChange;
        this.onLine1Change = onLine1Change;
        this.onLine2Change = onLine2Change;
        this.onCityChange = onCityChange;
        this.onRegionChange = onRegionChange;
        this.onPostcodeChange = onPostcodeChange;
        this.onCountryChange = onCountryChange;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        // The order must match the parameter list of AccountSettingsScreen$lambda$14, because
        // swapping two same-typed values such as line1 and line2 would still compile and cross the
        // fields.
        return AccountSettingsScreenKt.AccountSettingsScreen$lambda$14(name, line1, line2, city, region, postcode,
                country, onNameChange, onLine1Change, onLine2Change, onCityChange, onRegionChange, onPostcodeChange,
                onCountryChange, changed, changed1, (Composer) composer, (Integer) changedFlags);
    }
}
