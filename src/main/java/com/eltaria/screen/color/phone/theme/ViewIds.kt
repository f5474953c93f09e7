package com.eltaria.screen.color.phone.theme

/**
 * The view ids the screens look up, each the R.id of the same name.
 */
typealias ViewIds = R.id
