/*
 * Composable content that draws an IconButton whose click pops the back stack of the captured
 * NavController. The generic invoke unboxes the Composer and flags and hands them to the typed
 * invoke, which either skips or emits the button. The click lambda lives in the composition's
 * remembered slot, so recompositions with the same controller reuse one instance, and the icon
 * comes from a shared lambda on ComposableSingletons$AccountSettingsScreenKt.
 */
package org.telvara.market.ui.account;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

final class AccountSettingsScreenBackButton implements Function2 {
    final NavController navController;

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // Low two bits equal to 2 mean nothing changed, so with skipping allowed the earlier
        // output stays: changed=2 skips, changed=3 redraws.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(704165040, changed, -1,
                        "org.telvara.market.ui.account.AccountSettingsScreen.<anonymous>.<anonymous> (AccountSettingsScreen.kt:103)");
            }
            // The click handler is remembered and only rebuilt when the controller changes.
            composer.startReplaceGroup(-1563750849);
            boolean controllerChanged = composer.changedInstance(navController);
            NavController controller = navController;
            Object remembered = composer.rememberedValue();
            // On first composition the slot holds the Empty marker, so the lambda is built then as
            // well.
            if (controllerChanged || remembered == Composer.Companion.getEmpty()) {
                remembered = (Function0<Unit>) () -> {
                    // The Boolean from popBackStack is dropped, and the lambda returns Unit.
                    controller.popBackStack();
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(remembered);
            }
            Function0 onClick = (Function0) remembered;
            composer.endReplaceGroup();
            IconButtonKt.IconButton(onClick, null, false, null, null,
                    ComposableSingletons$AccountSettingsScreenKt.INSTANCE.getLambda_2$market_release(), composer,
                    196608, 30);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    AccountSettingsScreenBackButton(NavController navController) {
        this.navController = navController;
    }
}
