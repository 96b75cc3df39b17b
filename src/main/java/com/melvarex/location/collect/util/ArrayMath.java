/*
 * Averages lists of float vectors, either their first components or their first three components,
 * and returns zeros for a null or empty list.
 */
package com.melvarex.location.collect.util;

import java.util.List;

public class ArrayMath {

    /**
     * Entries that are null or empty add nothing but still count in the divisor, so [[2], null,
     * [4]] gives 6 / 3 = 2, not 3.
     */
    public static float averageFirstComponent(List<float[]> vectors) {
        if (vectors != null && !vectors.isEmpty()) {
            float sum = 0.0F;
            int count = vectors.size();

            for(int i = 0; i < count; ++i) {
                float[] vector = vectors.get(i);
                if (null != vector && vector.length > 0) {
                    sum += vector[0];
                }
            }

            return sum / count;
        } else {
            return 0.0F;
        }
    }

    public static float[] averageVector(List<float[]> vectors) {
        if (vectors != null && !vectors.isEmpty()) {
            float sumX = 0.0F;
            float sumY = 0.0F;
            float sumZ = 0.0F;
            int count = vectors.size();

            for(int i = 0; i < count; ++i) {
                float[] vector = vectors.get(i);
                // Vectors shorter than three elements are skipped the same way but still counted,
                // and elements past index 2 are ignored.
                if (null != vector && vector.length >= 3) {
                    sumX += vector[0];
                    sumY += vector[1];
                    sumZ += vector[2];
                }
            }

            return new float[]{sumX / count, sumY / count, sumZ / count};
        } else {
            return new float[3];
        }
    }
}
