/*
 * Compares WxH strings by parsing the numbers on each side of "x". A malformed string throws
 * NumberFormatException or ArrayIndexOutOfBoundsException.
 */
package com.garnevan.camera;

import java.util.Comparator;

/*
* Orders resolutions such as 1920x1080 by pixel count, largest first
* */
class ResolutionComparator implements Comparator<String> {
    public int compareResolutions(String res1, String res2) {
        String size1[] = res1.split("x");
        int width1 = Integer.parseInt(size1[0]);
        int height1 = Integer.parseInt(size1[1]);

        String size2[] = res2.split("x");
        int width2 = Integer.parseInt(size2[0]);

        // Second area minus first: comparing 1280x720 with 1920x1080 gives 2073600 - 921600, which
        // is positive, so 1920x1080 sorts first.
        return Integer.parseInt(size2[1]) * width2 - height1 * width1;
    }

    @Override
    public int compare(String lhs, String rhs) {
        return compareResolutions(lhs, rhs);
    }
}
