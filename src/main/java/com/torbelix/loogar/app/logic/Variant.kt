/*
 * Chooses between the minor and major finger-indication tables in ModelUtils.
 */
package com.torbelix.loogar.app.logic

enum class Variant {
    Minor,
    Major
}
