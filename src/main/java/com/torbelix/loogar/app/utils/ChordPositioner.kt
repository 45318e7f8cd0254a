/*
 * Turns chord fingerings into image coordinates on a detected guitar neck.
 * getCornerPointsForKeypoints fits least-squares lines through triples of eight keypoints and
 * intersects them into four corners. getNotePositions then interpolates each ModelUtils finger
 * indication between those corners using per-type string and fret fractions. getCoordinatesFor
 * relies on the corner order produced here, so the two must stay in step.
 */
package com.torbelix.loogar.app.utils

import android.graphics.PointF
import com.torbelix.loogar.app.logic.FingerIndication
import com.torbelix.loogar.app.logic.FingerPosition
import com.torbelix.loogar.app.logic.GuitarChord
import com.torbelix.loogar.app.logic.GuitarType
import com.torbelix.loogar.app.logic.ModelUtils
import com.torbelix.loogar.app.logic.Variant

class ChordPositioner {
    companion object {
        /**
         * Holds per-type fractions across the neck, indexed by string number and used as the first
         * interpolation weight. Left-handed lookups read each array backwards.
         */
        private val stringDistances: Map<GuitarType, DoubleArray> = mapOf(
            Pair(GuitarType.ThreeStrings, doubleArrayOf(
                    0.196,
                    0.5,
                    0.804
            )),
            Pair(GuitarType.SixStrings, doubleArrayOf(
                    0.080,
                    0.253,
                    0.425,
                    0.598,
                    0.770,
                    0.947
            ))
        )

        /**
         * Holds per-type fractions along the neck, indexed by fret number, so only frets 0 to 7
         * are valid. Values above 1 make getCoordinatesFor extrapolate past the corners.
         */
        private val fretDistances = mapOf(
                Pair(GuitarType.ThreeStrings, doubleArrayOf(
                        0.121,
                        0.306,
                        0.486,
                        0.644,
                        0.795,
                        0.943,
                        1.078,
                        1.208
                )),
                Pair(GuitarType.SixStrings, doubleArrayOf(
                        0.117,
                        0.292,
                        0.468,
                        0.643,
                        0.789,
                        0.936,
                        1.082,
                        1.205
                ))
        )

        /**
         * Needs at least eight keypoints. Returns four corners in this order: line(0,1,2) with
         * line(0,4,7), line(0,1,2) with line(2,4,6), line(3,4,5) with line(1,5,7), and line(3,4,5)
         * with line(1,3,6).
         */
        fun getCornerPointsForKeypoints(keypoints: List<PointF>): ArrayList<PointF> {

            val cornerPoints = ArrayList<PointF>()
            // We have to fit a linear function (least squares)
            val forLinearCoefficients = listOf(
                    Triple(keypoints[0], keypoints[1], keypoints[2]),
                    Triple(keypoints[3], keypoints[4], keypoints[5])
            )

            val linearCoefficients = forLinearCoefficients.map {
                linearCoefficientsForPoints(it)
            }

            val secondGroupForLinearCoefficients = listOf(
                    Triple(keypoints[0], keypoints[4], keypoints[7]),
                    Triple(keypoints[1], keypoints[5], keypoints[7]),

                    Triple(keypoints[2], keypoints[4], keypoints[6]),
                    Triple(keypoints[1], keypoints[3], keypoints[6])
            )

            val secondGroupCoefficients = secondGroupForLinearCoefficients.map {
                linearCoefficientsForPoints(it)
            }

            // X line is the first one X1
            linearCoefficients.forEachIndexed { index, x ->
                secondGroupCoefficients.slice(
                        listOf(
                                index,
                                index + 2
                        )
                ).forEach {
                    cornerPoints.add(
                            intersectionBetweenLines(
                                    x,
                                    it
                            )
                    )
                }
            }
            return cornerPoints
        }

        /**
         * Solves the normal equations for y = slope*x + intercept and returns PointF(slope,
         * intercept). For example, the points (0,1), (1,3) and (2,5) give sumXX 5, sumX 3, sumXY
         * 13, sumY 9 and A 6, which yield slope 2 and intercept 1.
         */
        private fun linearCoefficientsForPoints(points: Triple<PointF, PointF, PointF>): PointF {
            //No matter the point order it should work.
            //(M^T * M)
            val sumXX =
                    Math.pow(points.first.x.toDouble(), 2.0) + Math.pow(points.second.x.toDouble(),
                            2.0) + Math.pow(points.third.x.toDouble(), 2.0)
            val sumX = points.first.x + points.second.x + points.third.x
            val sumXY = (points.first.x * points.first.y) + (points.second.x * points.second.y) + (points.third.x * points.third.y)
            val sumY = points.first.y + points.second.y + points.third.y

            //A^-1
            val M = 3
            // A is the determinant of M^T*M. If all three x values are equal, A is zero and the
            // coefficients come out infinite or NaN.
            val A = M * sumXX - Math.pow(sumX.toDouble(), 2.0)
            val B = -sumX.toDouble()
            val C = -sumX.toDouble()
            val D = sumXX

            //M^T * y
            val E = sumXY
            val F = sumY.toDouble()
            //(M^T * M)^-1 * M^T * y
            val Y1 = ((M * E) + (B * F)) / A
            val Y2 = ((D * F) + (C * E)) / A

            return PointF(Y1.toFloat(), Y2.toFloat())
        }

        /**
         * Both arguments are (slope, intercept) pairs. For example, (2,1) and (-1,4) give
         * x=(4-1)/(2+1)=1 and y=3. Equal slopes divide by zero.
         */
        fun intersectionBetweenLines(line1: PointF, line2: PointF): PointF {
            val x = (line2.y - line1.y) / (line1.x - line2.x)
            val y = (line1.x * x) + line1.y
            return PointF(x, y)
        }

        /**
         * Returns null when ModelUtils has no indications for the chord and variant. Indications
         * on strings this type lacks are dropped, so the list can be shorter than the indications
         * or empty.
         */
        fun getNotePositions(chord: GuitarChord, variant: Variant, corners: List<PointF>, guitarType: GuitarType, isRightHanded: Boolean): List<FingerPosition>? {
            val indications: List<FingerIndication>? = ModelUtils.getFingerIndications(chord, variant)

            if (indications != null) {
                return indications.map {
                    getFingerPosition(it, corners, guitarType, isRightHanded)
                }.filterNotNull()
            }
            return null
        }

        private fun getFingerPosition(indication: FingerIndication, corners: List<PointF>, guitarType: GuitarType, isRightHanded: Boolean): FingerPosition? {
            // This lookup runs before the skip check, so a fret outside 0 to 7 throws even when
            // the indication would be skipped.
            val fretDistance = fretDistances[guitarType]!![indication.fret]
            // Skip indications on strings this guitar type doesn't have
            if (!indication.isFullFinger && indication.fromString!! >= guitarType.stringsCount) {
                return null
            }
            val fromStringDistance = getStringDistance(indication.fromString, guitarType, isRightHanded)
            // For a full finger, a missing or out-of-range fromString falls back to 0.0 and
            // toString to 1.0, spanning the whole width.
            val initialPosition: PointF = getCoordinatesFor(fromStringDistance ?: 0.0, fretDistance, corners)
            var lastPosition: PointF? = null
            if (indication.isFullFinger) {
                val toStringDistance = getStringDistance(indication.toString, guitarType, isRightHanded)
                lastPosition = getCoordinatesFor(toStringDistance ?: 1.0, fretDistance, corners)
            }
            return FingerPosition(indication, initialPosition, lastPosition)
        }

        /**
         * Mirrors the index for left-handed players: on six strings, string 0 reads index 5, which
         * is 0.947. Null or too-large strings give null, and a negative string throws on the array
         * access.
         */
        private fun getStringDistance(string: Int?, guitarType: GuitarType, isRightHanded: Boolean): Double? {
            if (string != null && string < guitarType.stringsCount) {
                val distances = stringDistances[guitarType]!!
                return if (isRightHanded) distances[string] else distances[guitarType.stringsCount - string - 1]
            }
            return null;
        }

        /**
         * Interpolates across the width on both edges, from corner 1 toward corner 3 and from
         * corner 0 toward corner 2. It then moves from the first of those points toward the second
         * by the fret fraction.
         */
        private fun getCoordinatesFor(stringDistance: Double, fretDistance: Double, corners: List<PointF>): PointF {
            //Formula X=(1−θ)*p+p'θ
            val firstPointInFret = pointBetween(Pair(corners[1], corners[3]), stringDistance)
            val lastPointInFret = pointBetween(Pair(corners[0], corners[2]), stringDistance)
            return pointBetween(Pair(firstPointInFret, lastPointInFret), fretDistance)
        }

       /**
        * Weight 0 gives the first point, weight 1 the second, and larger weights extrapolate. For
        * example, (0,0) to (10,20) at 0.25 gives (2.5,5).
        */
       private fun pointBetween(points: Pair<PointF, PointF>, distance: Double): PointF {
            return PointF(points.first.x + ((points.second.x - points.first.x) * distance.toFloat()), points.first.y + ((points.second.y - points.first.y)* distance.toFloat()))
        }

    }
}
