/*
 * Guitar kinds, each carrying its string count and a label.
 */
package com.torbelix.loogar.app.logic

enum class GuitarType(val stringsCount: Int, val displayName:String){
    ThreeStrings(3, "Three-strings"),
    SixStrings(6, "Six-strings")
}
