// Stands in for AHBottomNavigation's AHBottomNavigationItem: one item of the bottom bar (title,
// icon and colour resources).
package com.aurelhubert.ahbottomnavigation

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * colorRes is kept but never read in this stub, unlike the library, whose coloured mode paints the
 * bar with the item's colour.
 */
class AHBottomNavigationItem(@StringRes val titleRes: Int, @DrawableRes val drawableRes: Int, @ColorRes val colorRes: Int)
