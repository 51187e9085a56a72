/*
 * Defines fixed colour constants: blue, neutral and neutral-variant ramps plus two error reds.
 * Every value has an alpha byte of FF, so all are fully opaque.
 */
package org.telvara.android.ui.theme

import androidx.compose.ui.graphics.Color

// Blue
val Blue10 = Color(0xFF001A33)
val Blue20 = Color(0xFF003366)
val Blue30 = Color(0xFF004D99)
val Blue40 = Color(0xFF1976D2)
val Blue50 = Color(0xFF2196F3)
val Blue60 = Color(0xFF42A5F5)
val Blue70 = Color(0xFF64B5F6)
val Blue80 = Color(0xFF90CAF9)
val Blue90 = Color(0xFFBBDEFB)
val Blue95 = Color(0xFFE3F2FD)
val Blue99 = Color(0xFFF5F9FF)

// Neutral
val Neutral10 = Color(0xFF1A1C1E)
val Neutral20 = Color(0xFF2F3033)
val Neutral30 = Color(0xFF46474A)
val Neutral40 = Color(0xFF5E5F62)
val Neutral50 = Color(0xFF76777A)
val Neutral60 = Color(0xFF909194)
val Neutral70 = Color(0xFFABABAE)
val Neutral80 = Color(0xFFC7C6CA)
val Neutral90 = Color(0xFFE3E2E6)
val Neutral95 = Color(0xFFF1F0F4)
val Neutral99 = Color(0xFFFDFBFF)

// Neutral Variant
val NeutralVariant20 = Color(0xFF2D3135)
val NeutralVariant30 = Color(0xFF43474B)
val NeutralVariant40 = Color(0xFF5B5E63)
val NeutralVariant50 = Color(0xFF74777C)
val NeutralVariant60 = Color(0xFF8E9196)
val NeutralVariant70 = Color(0xFFA8ABB1)
val NeutralVariant80 = Color(0xFFC4C6CC)
val NeutralVariant90 = Color(0xFFE0E2E8)

/**
 * ColorSchemeGenerator uses this pair directly instead of deriving them from the hue, so error
 * colours stay the same whatever hue is chosen. The dark scheme swaps which one fills and which
 * one marks content.
 */
val ErrorRed = Color(0xFFBA1A1A)
val ErrorRedLight = Color(0xFFFFDAD6)
