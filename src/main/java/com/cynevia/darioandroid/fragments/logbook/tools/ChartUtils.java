/*
 * Sorts chart values in place and spreads them so that neighbours end up at least minD apart
 * inside 0 to maxValue, where room allows. Each pair that is too close is widened by pushing a
 * growing block of points on each side outward. Each side takes a share in proportion to the free
 * room beyond its block.
 */
package com.cynevia.darioandroid.fragments.logbook.tools;

import java.util.Collections;
import java.util.List;

public final class ChartUtils {
    public static List<Float> repelPoints_MirashHeuristic(List<Float> points, float minD, float maxValue) {
        Collections.sort(points);
        // Index -1 reads as 0 and index size reads as maxValue + minD, acting as walls. The last
        // point is thus too close when it lies above maxValue, and the first point can only move
        // left while staying at least minD above 0.
        class RepelHelper {
            float get(int i) {
                if (i < 0)
                    return 0;
                else if (i >= points.size())
                    return maxValue + minD;
                else
                    return points.get(i);
            }

            void change(int i, float diff) {
                if (i < 0 || i >= points.size() || Math.abs(diff) <= 0)
                    return;
                float oldValue = get(i);
                points.set(i, oldValue + diff);
            }

            float getAvailableRange(int i/*left*/) {
                float leftValue = get(i);
                float prevLeftValue = get(i - 1);
                return Math.max(0, leftValue - prevLeftValue - minD);
            }

            int size() {
                return points.size();
            }
        }
        RepelHelper helper = new RepelHelper();
        for (int left = 0; left < helper.size(); ++left) {
            float dD = helper.get(left + 1) - helper.get(left);
            // E.g. points 0.5 and 1.0 with minD 1 and maxValue 10: diffD is 0.5, the room left of
            // 0.5 is max(0, 0.5 - 0 - 1) = 0 and the room right of 1.0 is 11 - 1 - 1 = 9, so only
            // the right point moves, by 0.5 to 1.5.
            if (dD < minD) {
                int distance = Math.max(left, helper.size() - 1 - left);
                float diffD = minD - dD;
                int currentDistance = 0;
                while (diffD > 0 && currentDistance <= distance) {
                    // At distance d the left block is left-d..left and the right block is
                    // left+1..left+1+d, each shifted as a whole; if even the widest blocks lack
                    // room, the pair stays closer than minD.
                    float leftBound = helper.getAvailableRange(left - currentDistance);
                    float rightBound = helper.getAvailableRange(left + 1 + 1 + currentDistance);
                    float sum = leftBound + rightBound;
                    if (sum >= diffD) {
                        float leftShift = (diffD * leftBound) / sum;
                        float rightShift = (diffD * rightBound) / sum;
                        for (int k = 0; k <= currentDistance; ++k) {
                            helper.change(left - k, -leftShift);
                            helper.change(left + 1 + k, rightShift);
                        }
                        diffD = 0;
                    } else {
                        diffD -= sum;
                        for (int k = 0; k <= currentDistance; ++k) {
                            helper.change(left - k, -leftBound);
                            helper.change(left + 1 + k, rightBound);
                        }
                    }
                    ++currentDistance;
                }
            }
        }
        return points;
    }

}
