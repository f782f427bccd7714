/*
 * Draws the touch layout's top bar as one row: a 28 dp logo, the app name, a weighted spacer, then
 * a search button and a profile button that only forward their clicks to the caller's callbacks.
 * The bar holds no state of its own. isProfileSelected only picks the profile icon's tint, so the
 * caller must recompose it with a new value when the profile tab opens or closes.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.R

/**
 * The solid top bar of the touch layout: the logo and name, then search and the profile, which is
 * tinted while the profile tab is open.
 */
@Composable
fun DalroTixTopBar(onSearchClick: () -> Unit, onProfileClick: () -> Unit, isProfileSelected: Boolean) {
    // Padding is 12 dp at the sides and 6 dp above and below. Vertical centring lines up the logo,
    // the text and the icon buttons, which have different heights.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null contentDescription, accessibility services skip the logo, and the app name
        // text beside it is read instead.
        Image(
            painter = painterResource(id = R.drawable.dalrotix_logo),
            contentDescription = null,
            modifier = Modifier.size(28.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text("DalroTix", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The weight takes all width the other children leave over. This keeps the two buttons at
        // the right edge whatever the name's width or the screen's width.
        Spacer(Modifier.weight(1f))
        IconButton(onClick = onSearchClick) {
            Icon(Icons.Default.Search, contentDescription = "Buscar", tint = Color.White)
        }
        // The tint is the only sign of selection. While isProfileSelected is true, the icon is
        // drawn in the orange colour instead of white.
        IconButton(onClick = onProfileClick) {
            Icon(
                Icons.Default.Person,
                contentDescription = "Perfil",
                tint = if (isProfileSelected) Color(0xFFFF9500) else Color.White
            )
        }
    }
}
