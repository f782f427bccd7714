package com.dalrotix.app.ui.theme

import androidx.compose.ui.graphics.Color

// The screens import the brand orange and the background under these names. They live in their own
// file because their JVM getters would clash with OrangePrimary's and DarkBackground's in Theme.kt.
val orangePrimary: Color = OrangePrimary
val darkBackground: Color = DarkBackground
