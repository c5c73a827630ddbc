package com.zenmebex.enhanced_camera;

/**
 * Ordered by the number in the first 14 characters of the file name, smaller first.
 */
public class VideoFile implements Comparable {

    private String fileName;

    public VideoFile(String fName) {
        this.fileName = fName;
    }


    /**
     * Returns -1, 0 or 1. A name shorter than 14 characters or not numeric there is compared by the
     * whole name, on either side.
     */
    public int compareTimestamp(VideoFile another) {
        try {
            Long leftNumber = Long.valueOf(this.getFileName().substring(0, 14));
            Long rightNumber = Long.valueOf(another.getFileName().substring(0, 14));

            if (rightNumber > leftNumber) {
                return -1;
            }
            if (!rightNumber.equals(leftNumber)) {
                return 1;
            }
            return 0;
        } catch (Exception e) {
            return Integer.signum(this.getFileName().compareTo(another.getFileName()));
        }
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * The cast means only other VideoFile objects can be compared.
     */
    @Override
    public int compareTo(Object another) {
        return compareTimestamp((VideoFile) another);
    }
}
