/*
 * Composable OutlinedButton content that shows the text of the string resource actionRes, looked
 * up with stringResource on each composition. The generic invoke unboxes the RowScope, Composer
 * and flags and delegates to the typed invoke, which skips when allowed and otherwise draws one
 * Text.
 */
package org.telvara.market.ui.account;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

final class SellerStatusCardAction implements Function3 {
    final int actionRes;

    @Override
    public Object invoke(Object rowScope, Object composer, Object changed) {
        invoke((RowScope) rowScope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope rowScope, Composer composer, int changed) {
        // A null RowScope throws here before anything is drawn.
        Intrinsics.checkNotNullParameter(rowScope, "$this$OutlinedButton");
        // The mask 0x11 keeps bits 0 and 4: changed=16 gives 16 and may skip, while changed=17
        // gives 17 and always redraws.
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-958540812, changed, -1,
                        "org.telvara.market.ui.account.SellerStatusCard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AccountSettingsScreen.kt:453)");
            }
            // Only the text is given, and the remaining Text arguments are passed as nulls and
            // zeros.
            TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(actionRes, composer, 0), null, 0L, 0L, null,
                    null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    SellerStatusCardAction(int actionRes) {
        this.actionRes = actionRes;
    }
}
