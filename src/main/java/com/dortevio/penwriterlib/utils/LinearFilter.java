/*
 * Smooths float arrays in place by convolving them with a fixed normalized kernel; each array
 * passed is processed independently, so x and y coordinates can be smoothed in one call.
 */
package com.dortevio.penwriterlib.utils;

/**
 * 线性滤波, 用于平滑笔画的点
 */
public class LinearFilter {

    public enum Filter {
        /** 11点二次Savitzky-Golay平滑 */
        KERNEL_SAVITZKY_GOLAY_11(429, -36, 9, 44, 69, 84, 89, 84, 69, 44, 9, -36);

        private final float[] mKernel;

        /**
         * The weights sum to 429, so dividing by norm makes the kernel sum to 1 and a constant run
         * of values stays unchanged.
         */
        Filter(float norm, float... weights) {
            mKernel = new float[weights.length];
            for (int i = 0; i < weights.length; i++) {
                mKernel[i] = weights[i] / norm;
            }
        }
    }

    /**
     * 用滤波核就地平滑每个数组, 每个输出都由原始值计算; 两端各半个核长的点保持不变
     */
    public static void smooth(Filter filter, float[]... data) {
        float[] kernel = filter.mKernel;
        int half = kernel.length / 2;
        for (float[] values : data) {
            if (values.length < kernel.length) continue;
            // Reading from a copy keeps already smoothed outputs from feeding into later ones.
            float[] origin = values.clone();
            for (int i = half; i < values.length - half; i++) {
                float sum = 0;
                for (int k = 0; k < kernel.length; k++) {
                    sum += kernel[k] * origin[i - half + k];
                }
                values[i] = sum;
            }
        }
    }
}
