/*
 * Holds ready-made composable lambdas, each drawing one fixed Text label for dialog titles, button
 * contents and a text-field placeholder. As object vals, each lambda is created once and the same
 * instance is passed wherever it is used. The RowScope-receiver lambdas fit Material button
 * content slots, which lay out their children in a Row.
 */
package com.dalrotix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared composable content for the app screen's dialogs and buttons
internal object `ComposableSingletons$DalroTixAppKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(text = "Entendido")
    }

    internal val lambda_2: @Composable () -> Unit = {
        Text(text = "Ops!")
    }

    /**
     * Small muted grey text, styled as a placeholder hint; the coupon code in it is only an
     * example.
     */
    internal val lambda_3: @Composable () -> Unit = {
        Text(
            text = "Cupom de desconto (ex: FOXVIP)",
            color = Color(0xFF6B7280),
            fontSize = 12.sp
        )
    }

    /**
     * White extra-bold text stays readable only on a dark or coloured button background.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(text = "Aplicar", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
    }

    /**
     * Bold orange marks this as the primary action, while the next label uses plain grey for the
     * secondary one.
     */
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(text = "Ir para Meu Perfil", color = Color(0xFFFF9500), fontWeight = FontWeight.Bold)
    }

    internal val lambda_6: @Composable RowScope.() -> Unit = {
        Text(text = "Voltar ao Catálogo", color = Color(0xFF9CA3AF))
    }
}
