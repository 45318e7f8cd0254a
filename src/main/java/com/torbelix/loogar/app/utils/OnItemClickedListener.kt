/*
 * Declares a single-method callback that hands its implementer an Int position.
 */
package com.torbelix.loogar.app.utils

interface OnItemClickedListener {
    fun onItemClicked(position: Int)
}
