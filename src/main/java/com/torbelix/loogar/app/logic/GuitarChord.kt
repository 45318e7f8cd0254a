/*
 * Twelve chord roots, one per semitone, starting from A.
 */
package com.torbelix.loogar.app.logic

enum class GuitarChord {
        A,
        BFlat,
        B,
        C,
        CSharp,
        D,
        DSharp,
        E ,
        F,
        FSharp,
        G,
        GSharp
    }
